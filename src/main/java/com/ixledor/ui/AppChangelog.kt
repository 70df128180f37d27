package com.ixledor.ui

/** The release notes What's new lists: current releases, then the archive. None are recorded yet. */
object AppChangelog {
    data class Release(val version: String, val title: String, val date: String, val items: List<String>)

    val releases: List<Release> = emptyList()
    val archive: List<Release> = emptyList()
}
