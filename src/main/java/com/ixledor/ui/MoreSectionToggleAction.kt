package com.ixledor.ui

// The section-header tap handler: flip the section's expanded flag, then
// persist the open-section set.
internal class MoreSectionToggleAction(
    private val expanded: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    private val group: DrawerGroup,
    private val isOpen: Boolean,
    private val context: android.content.Context,
) : () -> Unit {
    override fun invoke() {
        // This flips the isOpen value captured when the action was built, not the map's current
        // entry.
        expanded[group.header] = !isOpen
        // Saves every header that is set to true; missing or false entries count as closed.
        MoreSectionPrefs.write(
            NoopPrefs.of(context),
            drawerGroups.map { it.header }.filter { expanded[it] == true }.toSet(),
        )
    }
}
