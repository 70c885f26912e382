/*
 * Starts the desktop point-of-sale window: it loads an optional icon, builds the API client,
 * pending, printer and settings stores once, and reads optional developer values from environment
 * variables. All of these, plus a URL opener, go to Root inside the app theme; closing the window
 * exits the application.
 */
package com.ixnetra.pos.desktop

import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.printing.FileSettingsStore
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.printing.SettingsStore
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.PendingStore
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.Root
import java.awt.Desktop
import java.net.URI
import javax.imageio.ImageIO

fun main() = application {
    val iconImage = remember {
        // A missing resource gives null through the safe calls, and any failure while reading is
        // caught, so the window simply opens with no custom icon.
        runCatching {
            Thread.currentThread().contextClassLoader?.getResourceAsStream("ixnetra.png")
                ?.use { BitmapPainter(ImageIO.read(it).toComposeImageBitmap()) }
        }.getOrNull()
    }
    Window(
        onCloseRequest = ::exitApplication,
        title = "Ixnetra POS",
        icon = iconImage,
        state = rememberWindowState(width = 1180.dp, height = 760.dp),
        // Set IXNETRA_DEV_ONTOP=1 to keep this window above others.
        alwaysOnTop = System.getenv("IXNETRA_DEV_ONTOP") == "1",
    ) {
        // Dev login credentials from env; null unless both are set.
        val devLogin = remember {
            val e = System.getenv("IXNETRA_EMAIL"); val p = System.getenv("IXNETRA_PASSWORD")
            // Blank counts as unset, so an email with an empty password still yields null.
            if (e.isNullOrBlank() || p.isNullOrBlank()) null else e to p
        }
        // remember keeps one instance across recompositions, so Root always receives the same
        // client and stores.
        val api: IxnetraApi = remember { HttpIxnetraApi() }
        val pendingStore: PendingStore = remember { FilePendingStore() }
        val printerPort: PrinterPort = remember { JvmPrinterPort() }
        val settingsStore: SettingsStore = remember { FileSettingsStore() }
        // Optional dev venue and tab from env.
        val devVenue = System.getenv("IXNETRA_DEV_VENUE")
        val devTab = System.getenv("IXNETRA_DEV_TAB")
        // Browse failures are swallowed, so a URL that cannot be opened does nothing.
        val openUrl: (String) -> Unit = { url -> runCatching { Desktop.getDesktop().browse(URI(url)) }; Unit }
        IxnetraTheme {
            Root(api, pendingStore, printerPort, settingsStore, devLogin, devVenue, devTab, openUrl)
        }
    }
}
