/*
 * Draws icons through Material3 Icon so that screens can keep passing Material ImageVectors while
 * a bundled drawable is shown wherever a matching one exists. The vector overload turns the icon's
 * name into a drawable resource id through a fixed table. It then draws either that drawable or,
 * when the table has no entry, the original vector. The Painter overload skips the lookup and
 * draws whatever painter it is given. Both overloads pass contentDescription, modifier and tint
 * through unchanged, and no state is shared between calls.
 */
package com.ixledor.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import com.ixledor.R

// Swaps a Material icon for a bundled drawable by its simple name; unknown names keep the vector.
@Composable
fun HealthYantraIcon(
    imageVector: ImageVector,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // Material icon names carry a style prefix, so for example "Outlined.Person" becomes "Person"
    // and maps to fa_user. As a result the Filled, Outlined and Rounded forms of one icon all draw
    // the same drawable. A name with no dot is matched whole. Matching is exact and
    // case-sensitive, so "person" falls through to null. Several names deliberately share one
    // drawable: "Straighten" and "Height" both give fa_ruler, and "Favorite" and "FavoriteBorder"
    // both give fa_heart_pulse, so filled and outline states look the same here.
    val iconRes = when (imageVector.name.substringAfterLast('.')) {
        "Person", "AccountCircle" -> R.drawable.fa_user
        "Search" -> R.drawable.fa_magnifying_glass
        "Checklist", "List", "ViewList" -> R.drawable.fa_list
        "Schedule", "History", "AccessTime", "WatchLater" -> R.drawable.fa_clock
        "Timer", "Timelapse" -> R.drawable.fa_stopwatch
        "Sensors", "Bluetooth", "BluetoothConnected", "Link" -> R.drawable.fa_link
        "BluetoothDisabled", "LinkOff" -> R.drawable.fa_link_slash
        "HomeFilled", "Home" -> R.drawable.fa_house
        "Add", "AddCircle", "AddCircleOutline" -> R.drawable.fa_plus
        "Remove" -> R.drawable.fa_minus
        "Refresh", "Sync" -> R.drawable.fa_arrows_rotate
        "ChevronRight", "KeyboardArrowRight" -> R.drawable.fa_chevron_right
        "ChevronLeft", "KeyboardArrowLeft" -> R.drawable.fa_chevron_left
        "KeyboardArrowDown" -> R.drawable.fa_chevron_down
        "KeyboardArrowUp" -> R.drawable.fa_chevron_up
        "ArrowForward", "ArrowForwardIos" -> R.drawable.fa_arrow_right
        "ArrowBack", "ArrowBackIos" -> R.drawable.fa_arrow_left
        "ArrowUpward" -> R.drawable.fa_arrow_up
        "ArrowDownward" -> R.drawable.fa_arrow_down
        "DeviceThermostat", "Thermostat" -> R.drawable.fa_thermometer
        "RestaurantMenu", "Restaurant" -> R.drawable.fa_utensils
        "FitnessCenter" -> R.drawable.fa_dumbbell
        "DirectionsWalk" -> R.drawable.fa_person_walking
        "DirectionsRun" -> R.drawable.fa_person_running
        "Bolt", "ElectricBolt" -> R.drawable.fa_bolt
        "NightsStay", "DarkMode", "Bedtime" -> R.drawable.fa_moon
        "LightMode", "WbSunny" -> R.drawable.fa_sun
        "MonitorHeart" -> R.drawable.fa_heart_pulse
        "Cloud", "CloudSync" -> R.drawable.fa_cloud
        "CloudUpload" -> R.drawable.fa_cloud_arrow_up
        "Upload", "FileUpload" -> R.drawable.fa_upload
        "CloudDownload" -> R.drawable.fa_cloud_arrow_down
        "CheckCircleOutline", "CheckCircle", "Verified" -> R.drawable.fa_circle_check
        "InfoOutline", "Info" -> R.drawable.fa_circle_info
        "WarningAmber", "Warning" -> R.drawable.fa_triangle_exclamation
        "ErrorOutline", "Error" -> R.drawable.fa_circle_exclamation
        "HelpOutline", "Help" -> R.drawable.fa_circle_question
        "MoreVert", "MoreHoriz" -> R.drawable.fa_ellipsis
        "Edit", "EditNote" -> R.drawable.fa_pen
        "ContentCopy" -> R.drawable.fa_copy
        "Share" -> R.drawable.fa_share_nodes
        "Download", "FileDownload", "GetApp" -> R.drawable.fa_download
        "Opacity", "WaterDrop" -> R.drawable.fa_droplet
        "FilterList", "Tune" -> R.drawable.fa_sliders
        "Notifications", "NotificationsNone", "Alarm" -> R.drawable.fa_bell
        "Folder", "FolderOpen" -> R.drawable.fa_folder
        "InsertDriveFile", "Description", "Article" -> R.drawable.fa_file
        "Storage" -> R.drawable.fa_database
        "Science", "Biotech" -> R.drawable.fa_flask
        "HealthAndSafety" -> R.drawable.fa_shield_heart
        "Straighten" -> R.drawable.fa_ruler
        "Height" -> R.drawable.fa_ruler
        "Scale" -> R.drawable.fa_weight_scale
        "Lock", "LockOutline" -> R.drawable.fa_lock
        "LockOpen" -> R.drawable.fa_unlock
        "BatteryFull", "BatteryStd", "BatteryChargingFull" -> R.drawable.fa_battery_full
        "Eco", "Spa" -> R.drawable.fa_leaf
        "Air" -> R.drawable.fa_wind
        "Chat", "Forum" -> R.drawable.fa_comments
        "ChatBubble" -> R.drawable.fa_comments
        "Email", "MailOutline" -> R.drawable.fa_envelope
        "BarChart", "ShowChart", "Insights", "AutoGraph" -> R.drawable.fa_chart_simple
        "Timeline", "GraphicEq" -> R.drawable.fa_wave_square
        "TrendingUp" -> R.drawable.fa_chart_simple
        "CalendarToday", "CalendarMonth", "Event", "DateRange" -> R.drawable.fa_calendar
        "AutoAwesome", "Psychology" -> R.drawable.fa_wand_magic_sparkles
        "DeleteOutline", "DeleteForever", "Delete" -> R.drawable.fa_trash
        "BookmarkBorder" -> R.drawable.fa_bookmark
        "FavoriteBorder" -> R.drawable.fa_heart_pulse
        "Favorite" -> R.drawable.fa_heart_pulse
        "PlayArrow", "PlayCircle" -> R.drawable.fa_play
        "StopCircle", "Stop" -> R.drawable.fa_stop
        "Pause", "PauseCircle" -> R.drawable.fa_pause
        "ExpandMore" -> R.drawable.fa_chevron_down
        "ExpandLess" -> R.drawable.fa_chevron_up
        "Menu" -> R.drawable.fa_bars
        "Close", "Cancel" -> R.drawable.fa_xmark
        "Done", "Check" -> R.drawable.fa_check
        "Bookmark" -> R.drawable.fa_bookmark
        "PersonOutline" -> R.drawable.fa_user
        "Visibility" -> R.drawable.fa_eye
        "VisibilityOff" -> R.drawable.fa_eye_slash
        "Send" -> R.drawable.fa_paper_plane
        "Settings" -> R.drawable.fa_gear
        else -> null
    }

    // A null id means the table has no entry for this name. Falling back to the vector means every
    // icon still renders, only without the bundled look.
    if (iconRes != null) {
        // The tint is applied over the drawable, which replaces its own colours with a single
        // colour. Passing Color.Unspecified leaves the drawable's colours as they are. The default
        // tint, LocalContentColor, follows whatever colour the surrounding component provides.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint,
        )
    } else {
        // This branch is taken for names missing from the table, for example "Filled.Star" giving
        // "Star". The caller's vector is drawn with the same description, modifier and tint, so
        // the only visible difference is the icon artwork.
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = tint,
        )
    }
}

/**
 * This overload is for callers that already hold a Painter, such as one from painterResource, so
 * no name lookup takes place. Unlike the vector overload, contentDescription has no default and
 * must be passed explicitly, even if the value is null.
 */
@Composable
fun HealthYantraIcon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // The painter is forwarded unchanged, so any tint the caller passes is applied to it exactly
    // as in the drawable branch above.
    Icon(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}
