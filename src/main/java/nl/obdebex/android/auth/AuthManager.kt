package nl.obdebex.android.auth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import nl.obdebex.android.data.Model

object AuthManager {
    /**
     * The session lives in managers.SessionManager.
     */
    val SessionManager = nl.obdebex.android.managers.SessionManager

    /**
     * Sets the token of a stored session.
     */
    fun restoreSession() {
        // Only a non-empty stored token is pushed, so nothing loads without a session.
        SessionManager.getSession().token?.takeIf { it.isNotEmpty() }?.let { Model.token.onNext(it) }
    }

    /**
     * Replays the latest token to each new subscriber.
     */
    fun observeToken(): Observable<String> = Model.token.observeOn(AndroidSchedulers.mainThread())
}
