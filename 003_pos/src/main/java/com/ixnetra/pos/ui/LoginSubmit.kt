/*
 * Exposes doLogin as a suspend call, passing a no-op first lambda and the form's state holders
 * through unchanged.
 */
package com.ixnetra.pos.ui

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.LoginRes
import com.ixnetra.pos.ui.login.doLogin

/**
 * Returns whatever doLogin returns; email and password go by name.
 */
suspend fun loginSubmit(
    onLoggedIn: (LoginRes) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: IxnetraApi,
    email: MutableState<String>,
    password: MutableState<String>,
) = doLogin({}, onLoggedIn, loading, error, api, email = email, password = password)
