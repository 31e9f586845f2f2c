package nl.obdebex.android.managers

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import io.realm.Realm
import nl.obdebex.android.data.Model
import nl.obdebex.android.extensions.saveString
import nl.obdebex.android.extensions.sharedPreferences
import nl.obdebex.android.model.objects.Incident
import nl.obdebex.android.model.objects.User

/**
 * The login session, the current user and the incident handed to IncidentActivity.
 */
object SessionManager {
    private const val SESSION_TOKEN_KEY = "session_token"

    class Session(val token: String?)

    /**
     * The incident that IncidentActivity shows read-only.
     */
    var incident: Incident? = null

    /**
     * Null when no user is marked current, as after a logout clears the data.
     */
    val currentUser: User?
        get() = Realm.getDefaultInstance().where(User::class.java).equalTo(User.ISCURRENT, true).findFirst()

    /**
     * Reads the stored token, not Model.token; after clearSession it is null.
     */
    fun getSession() = Session(Model.application.sharedPreferences().getString(SESSION_TOKEN_KEY, null))

    /**
     * Stores the session and sets the token, which loads the user's data.
     */
    fun startSession(context: Context, token: String) {
        // Stored before the push, so getSession already sees the token when loading starts.
        context.sharedPreferences().saveString(SESSION_TOKEN_KEY, token)
        Model.token.onNext(token)
    }

    /**
     * Trades an emailed access code for a session; the callback says whether the code was invalid.
     */
    fun validateAccessToken(activity: Activity, code: String, callback: (invalid: Boolean) -> Unit) {
        // Sent without a session token. Any failure, such as network, a status other than 200, or
        // a reply lacking "token", reports the code as invalid.
        Model.requestAsync("api/login/accesscode", null, Model.gson.toJson(mapOf("code" to code)))
                .map { Model.gson.fromJson(it, JsonObject::class.java).get("token").asString }
                .subscribe({ token -> startSession(activity, token); callback(false) }, { callback(true) })
    }

    /**
     * Forgets the session and deletes the user's data.
     */
    fun clearSession(context: Context) {
        context.sharedPreferences().edit().remove(SESSION_TOKEN_KEY).apply()
        // Empty rather than no value, so the next login differs from it and loads again.
        Model.token.onNext("")
        incident = null
        // The FAQ is kept.
        Realm.getDefaultInstance().executeTransaction { Model.clearUserData(it) }
    }
}
