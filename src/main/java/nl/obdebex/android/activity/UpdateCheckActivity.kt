package nl.obdebex.android.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import nl.obdebex.android.extensions.LanguageManager

/**
 * Base of the screens that work without a session.
 */
abstract class UpdateCheckActivity : AppCompatActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageManager.wrapContext(base))
    }
}
