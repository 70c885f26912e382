/*
 * Builds the desktop window content: it loads a classpath icon, opens a window with a minimum
 * size, and creates the HTTP APIs, file-backed stores and JVM printer port once, handing them to
 * Root inside IxnetraTheme along with environment-variable dev shortcuts. The window's alwaysOnTop
 * flag is local Compose state seeded from IXNETRA_DEV_ONTOP, and Root flips it through its
 * callback, which recomposes Window with the new value.
 */
package com.ixnetra.pos.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState

import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.api.HttpPrintStationsApi
import com.ixnetra.pos.core.printing.FileSettingsStore
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.Root

import java.awt.Desktop
import java.awt.Dimension
import java.net.URI

import javax.imageio.ImageIO

/**
 * Desktop entry point content.
 *
 * Dev-only: when IXNETRA_EMAIL and IXNETRA_PASSWORD are both set (non-blank), they are
 * passed to Root as dev credentials.
 */
object `ComposableSingletons$MainKt` {
  /**
   * The lambda is an ApplicationScope extension, which makes exitApplication available for
   * onCloseRequest.
   */
  internal val `lambda$-422712458`: @Composable ApplicationScope.() -> Unit = {
    val iconPainter = remember {
      // If reading or decoding the icon fails, including when ImageIO.read returns null, the
      // result is null rather than a crash.
      runCatching {
        val stream = Thread.currentThread().contextClassLoader.getResourceAsStream("ixnetra.png")
        // A missing resource gives a null stream, and so a null painter; use closes the stream
        // after decoding.
        stream?.use { BitmapPainter(ImageIO.read(it).toComposeImageBitmap()) }
      }.getOrNull()
    }
    // `IXNETRA_DEV_ONTOP=1` arranca la ventana siempre-on-top; sin la env var
    // arranca desactivado y se puede cambiar desde la app.
    val devOnTopDefault = remember { System.getenv("IXNETRA_DEV_ONTOP") == "1" }
    var alwaysOnTop by remember { mutableStateOf(devOnTopDefault) }
    Window(
      onCloseRequest = ::exitApplication,
      state = rememberWindowState(
        width = 1180.dp, height = 760.dp,
      ),
      title = "Ixnetra POS",
      icon = iconPainter,
      alwaysOnTop = alwaysOnTop,
    ) {
      // Keyed on Unit, this runs once when the window first composes, stopping the 1180x760 window
      // from shrinking below 1024x700.
      LaunchedEffect(Unit) {
        window.minimumSize = Dimension(1024, 700)
      }
      IxnetraTheme {
        val devCreds = remember {
          val e = System.getenv("IXNETRA_EMAIL")
          val p = System.getenv("IXNETRA_PASSWORD")
          if (!e.isNullOrBlank() && !p.isNullOrBlank()) e to p else null
        }
        // Each dependency is remembered so that recompositions, such as an alwaysOnTop toggle,
        // reuse the same instances.
        val ixnetraApi = remember { HttpIxnetraApi() }
        val printStationsApi = remember { HttpPrintStationsApi() }
        val pendingStore = remember { FilePendingStore() }
        val printerPort = remember { JvmPrinterPort() }
        val settingsStore = remember { FileSettingsStore() }
        // Atajos dev: IXNETRA_DEV_VENUE y IXNETRA_DEV_TAB se pasan tal cual a Root.
        val devVenueId = System.getenv("IXNETRA_DEV_VENUE")
        // These reads are not remembered, so they repeat on every recomposition; unset variables
        // pass null.
        val devStartTab = System.getenv("IXNETRA_DEV_TAB")
        // Inside onOpenExternalUrl, runCatching swallows errors such as a malformed URI or
        // unsupported browsing.
        Root(
          ixnetraApi = ixnetraApi,
          pendingStore = pendingStore,
          printerPort = printerPort,
          settingsStore = settingsStore,
          printStationsApi = printStationsApi,
          devCredentials = devCreds,
          devVenueId = devVenueId,
          devStartTab = devStartTab,
          // initialAlwaysOnTop refleja IXNETRA_DEV_ONTOP; el callback sincroniza
          // el toggle con el estado alwaysOnTop de la ventana.
          initialAlwaysOnTop = devOnTopDefault,
          onOpenExternalUrl = { url -> runCatching { Desktop.getDesktop().browse(URI(url)) } },
          onAlwaysOnTopChange = { alwaysOnTop = it },
        )
      }
    }
  }
}
