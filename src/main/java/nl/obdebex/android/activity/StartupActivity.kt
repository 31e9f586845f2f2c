package nl.obdebex.android.activity

import android.content.Intent
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.ui.intro.IntroActivity

/**
 * Base of the screens that need a session: without one the intro opens.
 */
abstract class StartupActivity : UpdateCheckActivity() {
    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a session cleared on another screen sends the user back to
        // the intro.
        if (AuthManager.SessionManager.getSession().token.isNullOrEmpty()) {
            startActivity(Intent(this, IntroActivity::class.java))
        }
    }
}
