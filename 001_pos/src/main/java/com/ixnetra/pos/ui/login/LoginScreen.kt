/*
 * Renders the point-of-sale sign-in screen and runs the sign-in request. LoginScreen keeps email,
 * password, loading and error in remembered state and hands plain values and change callbacks to
 * the stateless LoginForm. It picks a side-by-side or stacked layout from the available width. A
 * submit or an automatic sign-in launches the top-level doLogin on the screen's coroutine scope.
 * doLogin writes loading and error back through the same MutableState holders, calls the API on
 * the IO dispatcher, and reports success through the caller's callbacks.
 */
package com.ixnetra.pos.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.LoginRes
import com.ixnetra.pos.designsystem.components.IxnetraPillTextField
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import com.ixnetra.pos.designsystem.theme.nitidoCanvas

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fixed dark ink that does not follow the theme; the white header and tagline text rely on it for
 * contrast in both layouts.
 */
private val BrandInk = Color(0xFF1C1C1E)
private val BrandAccent = com.ixnetra.pos.designsystem.theme.nitidoDark.accent
private val WideBreakpoint = 900.dp // from this width on, brand panel and form sit side by side

/**
 * POS email/password login.
 *
 * Responsive: on wide displays the brand panel and the form are side by side, the form centred
 * at full height. On narrow screens a dark background holds the brand header above a bounded card
 * with the form; the content width is capped and the whole column scrolls when space is short.
 */
@Composable
fun LoginScreen(
    api: IxnetraApi,
    /** Optional (email, password) pair that pre-fills the form and signs in automatically. */
    devLogin: Pair<String, String>? = null,
    /** Email to pre-fill so returning staff only type their password. */
    initialEmail: String = "",
    onEmailRemembered: (String) -> Unit = {},
    onLoggedIn: (LoginRes) -> Unit,
) {
    // The MutableState holders are kept as well as the delegated vars so that doLogin can write
    // loading and error back into this composable's state. Dev credentials take priority over
    // initialEmail when both are given.
    val emailState = remember { mutableStateOf(devLogin?.first ?: initialEmail) }
    var email by emailState
    val passwordState = remember { mutableStateOf(devLogin?.second ?: "") }
    var password by passwordState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scope = rememberCoroutineScope()

    // The top-level function is called by its fully qualified name because this local function has
    // the same name; an unqualified call would recurse into itself.
    suspend fun doLogin() = com.ixnetra.pos.ui.login.doLogin(onEmailRemembered, onLoggedIn, loadingState, errorState, api, emailState, passwordState)

    // Signs in automatically when dev credentials are supplied.
    LaunchedEffect(devLogin) {
        // This runs once per distinct devLogin value, reading the field values at launch. The
        // blank checks skip the request when the supplied pair holds an empty email or password.
        if (devLogin != null && email.isNotBlank() && password.isNotBlank()) doLogin()
    }

    // Both layouts share one lambda and the same remembered state, so crossing the breakpoint
    // while resizing or rotating keeps whatever was typed. Editing either field clears the shown
    // error.
    val form: @Composable (Modifier) -> Unit = { modifier ->
        LoginForm(
            email = email,
            onEmailChange = { email = it; error = null },
            password = password,
            onPasswordChange = { password = it; error = null },
            error = error,
            loading = loading,
            canSubmit = password.isNotBlank() && email.isNotBlank(),
            onSubmit = { scope.launch { doLogin() } },
            displayHost = api.displayHost,
            modifier = modifier,
        )
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Copies the measured bounds into locals, which the nested layout lambdas then read.
        val maxWidth = this.maxWidth; val maxHeight = this.maxHeight
        // At exactly 900dp the wide layout is used, since the comparison is inclusive.
        if (maxWidth >= WideBreakpoint) {
            // ── WIDE: brand panel + form side by side ──
            // The brand panel fills the full height; the form is centered vertically in the remaining
            // weighted slot.
            Row(Modifier.fillMaxSize()) {
                // The panel takes the larger of 380dp and 45% of the width; at 1000dp that is
                // 450dp, leaving 550dp for the form slot. From 1200dp the tagline grows from
                // 30/38sp to 38/46sp.
                BrandPanel(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(maxOf(380.dp, maxWidth * 0.45f)),
                    taglineSize = if (maxWidth >= 1200.dp) 38.sp else 30.sp,
                    taglineLineHeight = if (maxWidth >= 1200.dp) 46.sp else 38.sp,
                )
                // weight(1f) gives this box all of the row width the brand panel leaves.
                Box(
                    Modifier.weight(1f).fillMaxHeight().background(nitidoCanvas(MaterialTheme.colorScheme)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The order of the modifiers matters: the minimum height is applied inside the
                    // scroll, and the padding is applied inside that minimum.
                    Column(
                        // heightIn(min) keeps centering when short but lets the form scroll up to the
                        // top when the keyboard shrinks the window, so the email field never clips under it.
                        Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .heightIn(min = maxHeight)
                            .padding(horizontal = 48.dp, vertical = 32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) { form(Modifier.widthIn(max = 400.dp)) }
                }
            }
        } else {
            // ── NARROW: dark background, brand header above a bounded card ──
            val colors = MaterialTheme.colorScheme
            // Darker card tier on dark backgrounds.
            val cardColor = if (colors.background.luminance() < 0.5f) {
                colors.surfaceContainer
            } else {
                colors.surface
            }
            val cardShape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg)
            // The background is always BrandInk here, whatever the theme; only the card colour
            // follows the theme.
            Box(Modifier.fillMaxSize().background(BrandInk), contentAlignment = Alignment.TopStart) {
                Column(
                    // heightIn(min) keeps the content centered when short but lets the whole column
                    // scroll to keep the email field above the keyboard.
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .heightIn(min = maxHeight)
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Caps the header and card at 440dp; the parent's horizontal centring places
                    // this column in the middle on wider phones.
                    Column(
                        Modifier.widthIn(max = 440.dp).fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The same monogram-and-name header as in BrandPanel, kept inline for the
                        // narrow layout.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            BrandMonogram()
                            Spacer(Modifier.width(12.dp))
                            Text("Ixnetra POS", color = Color.White, style = MaterialTheme.typography.titleMedium)
                        }
                        Spacer(Modifier.height(24.dp))
                        Tagline(24.sp, 32.sp)
                        Spacer(Modifier.height(24.dp))
                        // Clip, background and border all use cardShape so the fill and the faint
                        // white outline share the rounded corners; the padding comes last, so it
                        // sits inside the border.
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(cardShape)
                                .background(cardColor)
                                .border(1.dp, Color.White.copy(alpha = 0.10f), cardShape)
                                .padding(24.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) { form(Modifier.fillMaxWidth()) }
                    }
                }
            }
        }
    }
}

/**
 * Envía el correo y la contraseña del formulario; con éxito recuerda el correo y entrega la
 * respuesta a [onLoggedIn], si no deja el mensaje en [error].
 */
suspend fun doLogin(
    onEmailRemembered: (String) -> Unit,
    onLoggedIn: (LoginRes) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: IxnetraApi,
    email: MutableState<String>,
    password: MutableState<String>,
) {
    // The error is cleared before the request so a stale message never shows next to the spinner.
    loading.value = true; error.value = null
    // Any exception from the API becomes a failed LoginRes that carries the exception message, or
    // a fixed fallback when the message is null. This means the code below always has a response
    // to check.
    val res = withContext(Dispatchers.IO) {
        runCatching { api.login(email.value, password.value) }.getOrElse {
            LoginRes(success = false, message = it.message ?: "Sin conexión")
        }
    }
    // Loading is reset before either callback runs, on both the success and the failure path.
    loading.value = false
    // Success requires all three conditions: the success flag, a non-null access token and a
    // non-null user id. A response with success=true but no token is treated as a failure.
    if (res.success && res.accessToken != null && res.user?.id != null) {
        // The email is read again from state here and handed to the caller before onLoggedIn.
        onEmailRemembered(email.value)
        onLoggedIn(res)
    } else {
        // Uses the server's message when it sends one, otherwise a generic invalid-credentials
        // text.
        error.value = res.message ?: "Credenciales inválidas"
    }
}

/**
 * Full-height brand column for the wide layout: the header at the top and the accent bar plus
 * tagline at the bottom.
 */
@Composable
private fun BrandPanel(modifier: Modifier = Modifier, taglineSize: TextUnit, taglineLineHeight: TextUnit) {
    Column(
        modifier.background(BrandInk).padding(48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BrandMonogram()
            Spacer(Modifier.width(12.dp))
            Text("Ixnetra POS", color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
        // This weighted spacer takes up the free height, pushing the accent bar and tagline to the
        // bottom of the panel.
        Spacer(Modifier.weight(1f))
        // A 48×4dp accent bar with 2dp rounded ends.
        Box(Modifier.width(48.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(BrandAccent))
        Spacer(Modifier.height(16.dp))
        Tagline(taglineSize, taglineLineHeight)
    }
}

/**
 * Emits two Text nodes with no container of its own, so the caller's Column stacks them and
 * applies its own alignment.
 */
@Composable
private fun Tagline(size: TextUnit, lineHeight: TextUnit) {
    Text(
        "Empezó en tu barrio.", color = Color.White,
        fontSize = size, fontWeight = FontWeight.Light, lineHeight = lineHeight,
    )
    Text(
        "Terminó en todo México.", color = Color.White,
        fontSize = size, fontWeight = FontWeight.Light, lineHeight = lineHeight,
    )
}

/**
 * Only the box size can be changed; the 10dp corner radius and 22sp letter stay fixed, so other
 * sizes change their proportions.
 */
@Composable
private fun BrandMonogram(size: Dp = 44.dp) {
    // Rounded-square monogram.
    Box(Modifier.size(size).clip(RoundedCornerShape(10.dp)).background(Color(0xFFF2F2F5)), contentAlignment = Alignment.Center) {
        Text("A", color = Color(0xFF17171A), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Stateless form: it owns no state and reports every edit and the submit through its callbacks.
 */
@Composable
private fun LoginForm(
    email: String,
    onEmailChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    error: String?,
    loading: Boolean,
    canSubmit: Boolean,
    onSubmit: () -> Unit,
    displayHost: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a width cap such as widthIn(max = 400.dp) bounds this
    // fillMaxWidth.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            "Bienvenido de nuevo",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "Inicia sesión con tu cuenta",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(32.dp))
        // The email keyboard type only changes the soft keyboard; the text is not validated here.
        IxnetraPillTextField(
            value = email,
            onValueChange = onEmailChange,
            placeholder = "Correo",
            keyboardType = KeyboardType.Email,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation masks only what is displayed; the callback still receives
        // the plain text.
        IxnetraPillTextField(
            value = password,
            onValueChange = onPasswordChange,
            placeholder = "Contraseña",
            keyboardType = KeyboardType.Password,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        // The error line and its spacer appear only while a message is set, so the button moves
        // down while the error is shown.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            Text(error, color = IxnetraTheme.colors.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(24.dp))
        // The button is enabled only when both fields are non-blank, as computed by LoginScreen.
        PrimaryButton("Entrar", onClick = onSubmit, enabled = canSubmit, loading = loading, fullWidth = true)
        Spacer(Modifier.height(16.dp))
        // Shows the API's displayHost, centred below the button.
        Text(
            "Conecta a $displayHost",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
