package nl.obdebex.android.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.ui.intro.IntroActivity

/**
 * Base of the screens that need a session: without one the intro opens.
 */
abstract class StartupActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageManager.wrapContext(base))
    }

    override fun onResume() {
        super.onResume()
        if (AuthManager.SessionManager.getSession().token.isNullOrEmpty()) {
            startActivity(Intent(this, IntroActivity::class.java))
        }
    }
}
