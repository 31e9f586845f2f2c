package nl.obdebex.android.ui.intro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import nl.obdebex.android.data.Model
import nl.obdebex.android.extensions.sharedPreferences
import nl.obdebex.android.managers.SessionManager

/**
 * The OpenID sign-in through AppAuth: the authorization request in the browser, the code
 * exchange, and the end of the server's session at logout.
 */
class OpenIdAuthHelper(private val activity: Activity) {
    // The sign-in server publishes no discovery document, and may be plain http on loopback,
    // which AppAuth's default connection refuses.
    private val service = AuthorizationService(activity, AppAuthConfiguration.Builder()
            .setConnectionBuilder { URL(it.toString()).openConnection() as HttpURLConnection }
            .setSkipIssuerHttpsCheck(true)
            .build())

    /**
     * Joined straight onto serverUrl, so the base must end in "/" for the paths to come out as
     * ".../auth/authorize" and ".../auth/token".
     */
    private val configuration = AuthorizationServiceConfiguration(
            Uri.parse("${Model.serverUrl}auth/authorize"), Uri.parse("${Model.serverUrl}auth/token"))

    /**
     * Opens the sign-in page; the answer comes back to the activity's onActivityResult (RC_AUTH).
     */
    fun startAuthorization() {
        // Code flow with the "openid" scope, so the token answer also carries the id token that
        // endSession needs.
        val request = AuthorizationRequest.Builder(configuration, CLIENT_ID, ResponseTypeValues.CODE, Uri.parse(REDIRECT_URI))
                .setScope("openid")
                .build()
        activity.startActivityForResult(service.getAuthorizationRequestIntent(request), RC_AUTH)
    }

    /**
     * Exchanges the code of an auth response for the session; an intent without a response is
     * ignored.
     */
    fun handleAuthResult(intent: Intent?, onError: () -> Unit) {
        // Null when the intent carries no authorization response.
        val response = intent?.let { AuthorizationResponse.fromIntent(it) }
        if (response != null) {
            // A missing access token, whether from an error or an empty answer, ends in onError.
            service.performTokenRequest(response.createTokenExchangeRequest()) { token, _ ->
                token?.accessToken?.let {
                    // Stored before the session starts, so a later logout can send it as a hint.
                    activity.sharedPreferences().edit().putString(ID_TOKEN_KEY, token.idToken).apply()
                    SessionManager.startSession(activity, it)
                } ?: onError()
            }
        } else if (intent?.let { AuthorizationException.fromIntent(it) } != null) {
            onError()
        }
    }

    /**
     * Ends the server's session in the browser (its result arrives as RC_END_SESSION); without a
     * sign-in to end, onDone is called directly.
     */
    fun endSession(onDone: () -> Unit) {
        // Without a stored id token there is no sign-in from this helper to end.
        val idToken = activity.sharedPreferences().getString(ID_TOKEN_KEY, null) ?: return onDone()
        // Removed before the browser opens, so a second logout goes straight to onDone.
        activity.sharedPreferences().edit().remove(ID_TOKEN_KEY).apply()
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("${Model.serverUrl}auth/logout").buildUpon()
                .appendQueryParameter("id_token_hint", idToken)
                .appendQueryParameter("post_logout_redirect_uri", REDIRECT_URI)
                .build()), RC_END_SESSION)
    }

    /**
     * Call this when the owning activity is done with the helper.
     */
    fun dispose() = service.dispose()

    companion object {
        // Both codes arrive in the same onActivityResult, so they must differ from each other and
        // from the activity's other codes.
        const val RC_AUTH = 1000
        const val RC_END_SESSION = 1001
        const val CLIENT_ID = "obdebex-app"
        // This is also the post-logout target, so sign-in and logout return through the same URI.
        const val REDIRECT_URI = "nl.obdebex.android.wl.witteveenbos://oauth2redirect"
        private const val ID_TOKEN_KEY = "id_token"
    }
}
