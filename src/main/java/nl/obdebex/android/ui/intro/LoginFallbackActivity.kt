/*
 * Lets the user sign in by typing an access code, which SessionManager checks. An invalid code
 * shows a short message, and a valid one closes the screen.
 */
package nl.obdebex.android.ui.intro

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import nl.obdebex.android.activity.UpdateCheckActivity
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The alternative login: the access code from the email, typed in.
 */
class LoginFallbackActivity : UpdateCheckActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_fallback)
        setTitle(R.string.menu_alternative_login)

        findViewById<Button>(R.id.loginCodeButton).setOnClickListener {
            // Surrounding spaces are trimmed before the check; the callback's flag is true when
            // the code is invalid, as SessionTest also expects.
            SessionManager.validateAccessToken(this, findViewById<EditText>(R.id.loginCodeText).text.toString().trim()) { invalid ->
                if (invalid) Toast.makeText(this, R.string.login_popup_not_valid, Toast.LENGTH_SHORT).show()
                else finish()
            }
        }
    }
}
