package nl.obdebex.android.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import nl.obdebex.android.extensions.LanguageManager

/**
 * Base of every screen: it shows the language chosen in the settings. Screens that need no
 * session use it directly.
 */
abstract class UpdateCheckActivity : AppCompatActivity() {
    /**
     * The locale is applied only when a screen is created, so a changed language shows only in
     * screens created afterwards.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageManager.wrapContext(base))
    }
}
