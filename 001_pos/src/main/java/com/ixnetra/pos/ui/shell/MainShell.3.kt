package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnetra.pos.core.model.UpdateInfo
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.VenueConfig
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.ixnetraOnPrimaryLight
import com.ixnetra.pos.designsystem.theme.ixnetraPrimaryLight

/** Callback de texto que no hace nada. */
private val ignoreText: (String) -> Unit = { }

/**
 * Reads and writes go straight to the state's value, so composables reading it recompose on
 * change.
 */
private var MutableState<ShellTab>.selectedTab: ShellTab
    get() = value
    set(tab) { value = tab }

/** Selecciona la pestaña indicada. */
private fun selectTab(selected: MutableState<ShellTab>, tab: ShellTab) {
    selected.selectedTab = tab
}

/** Settings vigentes (login o el inyectado). */
private val State<PosSettings>.currentSettings: PosSettings
    get() = value

/** Venue y menú que muestra el POS. */
private var MutableState<VenueConfig>.venueConfig: VenueConfig
    get() = value
    set(config) { value = config }

/** Error de vinculación del código. */
private var MutableState<String>.bindError: String
    get() = value
    set(s) { value = s }

/** Serie del dispositivo al vincular con éxito. */
private var MutableState<String>.bindSuccessSerial: String
    get() = value
    set(s) { value = s }

private var MutableState<Boolean>.showSync: Boolean
    get() = value
    set(z) { value = z }

/** Overlay con el monitor de impresión. */
private var MutableState<Boolean>.impresionOpen: Boolean
    get() = value
    set(z) { value = z }

/** Último momento con actividad. */
private var MutableState<Long>.lastActivity: Long
    get() = value
    set(l) { value = l }

private var MutableState<UpdateInfo>.updateInfo: UpdateInfo
    get() = value
    set(info) { value = info }

/** Se descartó este aviso de actualización. */
private var MutableState<Boolean>.updateBannerDismissed: Boolean
    get() = value
    set(z) { value = z }

@Composable
private fun ColumnScope.VenueBadge(venue: Venue) {
    val tokens = IxnetraTheme.spacing
    // Clip comes before background so the fill follows the 10.dp rounded corners; in the reverse
    // order the square corners would be painted.
    Box(
        modifier = Modifier.padding(top = tokens.md).size(36.dp)
            .clip(RoundedCornerShape(10.dp)).background(ixnetraOnPrimaryLight),
        contentAlignment = Alignment.Center,
    ) {
        // An empty venue name leaves the badge blank. uppercase() can turn one letter into two, so
        // the badge may show more than one character.
        Text(
            text = venue.name.take(1).uppercase(),
            fontSize = 18.sp, fontWeight = FontWeight.Black, color = ixnetraPrimaryLight,
        )
    }
}

@Composable
private fun TabIcon(tab: ShellTab, label: String) {
    // The label doubles as the content description, so screen readers announce the tab.
    Icon(tab.icon, contentDescription = label)
}

@Composable
private fun TabLabel(label: String) {
    Text(text = label, fontSize = 11.sp)
}

@Composable
private fun SyncStatusIcon(queued: Int, sync: SyncManager) {
    // The tint turns to the error color as soon as any sync has failed; otherwise it stays the
    // warning color, even when queued is zero. The count is only read aloud through the content
    // description.
    Icon(
        Icons.Filled.CloudOff,
        "Sincronización ($queued)",
        tint = if (sync.failedCount > 0) MaterialTheme.colorScheme.error
            else IxnetraTheme.colors.warning,
    )
}
