/*
 * Sets the Application on Model before restoring the session, since reading the stored session
 * needs it.
 */
package nl.obdebex.android

import android.app.Application
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.data.Model

class ObdeBexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Model.init(this)
        AuthManager.restoreSession()
    }
}
