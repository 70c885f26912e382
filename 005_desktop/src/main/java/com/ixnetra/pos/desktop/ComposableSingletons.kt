/*
 * Builds the desktop POS window and hands the shared UI its services. The lambda loads the app
 * icon, reads developer environment variables and creates the HTTP APIs, file-backed stores and
 * printer port once through remember, then passes them all into Root. The always-on-top flag
 * leaves Root through a callback that sets onTop, which the Window reads on its next
 * recomposition. The render API details are read only after the window exists, because they come
 * from the window object itself.
 */
package com.ixnetra.pos.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.rememberWindowState
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.api.HttpPrintStationsApi
import com.ixnetra.pos.core.model.GraphicsEngineInfo
import com.ixnetra.pos.core.printing.FileSettingsStore
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.ui.Root
import java.awt.Dimension
import javax.imageio.ImageIO

@Suppress("ktlint:standard:property-naming", "UnusedReceiverParameter")
internal object `ComposableSingletons$MainKt` {
    /**
     * Runs as an extension on ApplicationScope so that exitApplication can serve as the close
     * handler, meaning that closing this window ends the whole application.
     */
    val `lambda$-422712458`: @Composable ApplicationScope.() -> Unit =
        {
            // App icon loaded from the classpath; null when missing or unreadable.
            val appIcon = remember {
                // A missing resource gives null through the safe call. A read error or a null
                // image from ImageIO.read throws inside runCatching instead, so every failure ends
                // as no icon rather than a crash.
                runCatching {
                    // The resource is looked up through the context class loader of the composing
                    // thread, and use closes the stream once the bitmap has been built.
                    Thread.currentThread().contextClassLoader
                        .getResourceAsStream("ixnetra.png")
                        ?.use { BitmapPainter(ImageIO.read(it).toComposeImageBitmap()) }
                }.getOrNull()
            }
            // IXNETRA_DEV_ONTOP=1 starts the window always-on-top; the flag is also held as
            // state so it can be toggled at runtime.
            val devOnTop = remember { System.getenv("IXNETRA_DEV_ONTOP") == "1" }
            var onTop by remember { mutableStateOf(devOnTop) }
            androidx.compose.ui.window.Window(
                onCloseRequest = ::exitApplication,
                state = rememberWindowState(width = 1180.dp, height = 760.dp),
                title = "Ixnetra POS",
                icon = appIcon,
                alwaysOnTop = onTop,
                content = {
                    LaunchedEffect(Unit) { window.minimumSize = Dimension(1024, 700) }
                    // Which render API draws this window; null until read, refreshed whenever
                    // the render API changes.
                    var graphicsInfo by remember { mutableStateOf<GraphicsEngineInfo?>(null) }
                    LaunchedEffect(Unit) {
                        // If reading the render API fails, graphicsInfo stays null instead of the
                        // failure aborting the window content.
                        graphicsInfo = runCatching {
                            GraphicsEngineInfo(
                                api = window.renderApi.name,
                                forcedBy = forcedRenderApiBy,
                            )
                        }.getOrNull()
                        // The listener is registered once, because LaunchedEffect(Unit) runs only
                        // on the first composition of this window content.
                        window.onRenderApiChanged {
                            graphicsInfo = runCatching {
                                GraphicsEngineInfo(window.renderApi.name, forcedRenderApiBy)
                            }.getOrNull()
                        }
                    }
                    IxnetraTheme {
                        // Dev auto-login from the shell env; only used when both values are set.
                        val devLogin = remember {
                            val email = System.getenv("IXNETRA_EMAIL")
                            val password = System.getenv("IXNETRA_PASSWORD")
                            // Blank counts as unset. For example, IXNETRA_EMAIL=a@b with
                            // IXNETRA_PASSWORD="" gives null, so no auto-login happens.
                            if (!email.isNullOrBlank() && !password.isNullOrBlank()) email to password else null
                        }
                        // Each remember keeps one instance across recompositions, so Root always
                        // receives the same API, store and port objects.
                        val api = remember { HttpIxnetraApi() }
                        val printApi = remember { HttpPrintStationsApi() }
                        val store = remember { FilePendingStore() }
                        val port = remember { JvmPrinterPort() }
                        val settings = remember { FileSettingsStore() }
                        // Dev convenience: optional venue and tab to open directly.
                        val devVenue = System.getenv("IXNETRA_DEV_VENUE")
                        // Unlike the other environment reads, these two are not remembered and are
                        // read again on every recomposition of the theme content.
                        val devTab = System.getenv("IXNETRA_DEV_TAB")
                        // Opens a URL in the system browser; failures are ignored.
                        val openUrl = remember(this@Window) {
                            { url: String -> runCatching { java.awt.Desktop.getDesktop().browse(java.net.URI(url)) }; Unit }
                        }
                        // Root receives only the starting always-on-top flag; later changes come
                        // back through onAlwaysOnTopChange, which updates onTop and so the
                        // window.
                        Root(
                            api = api,
                            pendingStore = store,
                            printer = port,
                            settingsStore = settings,
                            printStationsApi = printApi,
                            devLogin = devLogin,
                            devVenueName = devVenue,
                            devStartTab = devTab,
                            openUrl = openUrl,
                            devAlwaysOnTop = devOnTop,
                            onAlwaysOnTopChange = { onTop = it },
                        )
                    }
                },
            )
        }
}
