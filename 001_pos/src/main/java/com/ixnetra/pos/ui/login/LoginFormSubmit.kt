/*
 * Passes a login form submission to doLogin, forwarding every argument unchanged and in order.
 */
package com.ixnetra.pos.ui.login

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.LoginRes

/**
 * Returns nothing, so outcomes surface only through the callbacks and MutableState holders.
 */
suspend fun loginFormSubmit(onEmailRemembered: (String)->Unit, onLoggedIn: (LoginRes)->Unit, loading: MutableState<Boolean>, error: MutableState<String?>, api: IxnetraApi, email: MutableState<String>, password: MutableState<String>) {
    doLogin(onEmailRemembered, onLoggedIn, loading, error, api, email, password)
}
