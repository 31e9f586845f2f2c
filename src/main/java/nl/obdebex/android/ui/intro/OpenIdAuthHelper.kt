package nl.obdebex.android.ui.intro

import android.app.Activity
import android.content.Intent

class OpenIdAuthHelper(private val activity: Activity) {
    fun startAuthorization() { }

    fun handleAuthResult(intent: Intent?, onError: () -> Unit) { }

    fun endSession(onDone: () -> Unit) { }

    fun dispose() { }
}
