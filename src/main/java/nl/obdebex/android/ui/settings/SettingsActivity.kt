/*
 * Settings screen with two actions, changing the app language and logging out, plus a version
 * line. onCreate wires both rows to this activity as click listener, fills their texts and hides
 * the account section when no session token exists. onClick routes taps to the language dialog or
 * to logout, which on Keycloak builds first ends the OpenID session. Child views are looked up
 * through findCachedView, which keeps each found view in viewCache.
 */
package nl.obdebex.android.ui.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import nl.obdebex.android.BuildConfig
import nl.obdebex.android.activity.UpdateCheckActivity
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.ui.dashboard.MainActivity
import nl.obdebex.android.ui.intro.OpenIdAuthHelper
import nl.obdebex.android.wl.witteveenbos.R

class SettingsActivity : UpdateCheckActivity(), View.OnClickListener {

    private var viewCache : HashMap<Int, View?>? = null

    private fun showLanguageDialog() {
        // The dialog labels are built from this same filtered list in the same order, so the index
        // which picks the matching language.
        val languages = LanguageManager.Language.values().filter { it.isEnabled }
        val languageArray = languages.map { getString(it.title) }
        AlertDialog.Builder(this, R.style.ObdeBexDialogTheme)
                .setTitle(R.string.settings_language_dialog_title)
                .setItems(languageArray.toTypedArray()) { _, which ->
                    LanguageManager.setLanguage(languages[which])
                    // CLEAR_TASK with NEW_TASK drops every activity in the task and starts
                    // MainActivity fresh, so all screens are rebuilt under the chosen language.
                    startActivity(Intent(this, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }.create().show()
    }//private fun showLanguageDialog

    /**
     * Clears the stored session, closes this screen and shows a confirmation toast.
     */
    private fun logout() {
        AuthManager.SessionManager.clearSession(this)
        finish()
        Toast.makeText(this, R.string.settings_logout_success, Toast.LENGTH_SHORT).show()
    }//private fun logout

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 1001 logs out, whatever resultCode is.
        if (requestCode == 1001) { logout() }
    }//override fun onActivityResult

    override fun onClick(view: View?) {
        // Rows are matched by identity against the cached views, so a click from any other view
        // does nothing.
        if (view == findCachedView<ActionSetting>(R.id.changeLanguageSetting)) {
            showLanguageDialog()
        } else if (view == findCachedView<ActionSetting>(R.id.logoutSetting)) {
            if (BuildConfig.USE_KEYCLOAK) {
                // Local logout waits for the OpenID end-session callback.
                OpenIdAuthHelper(this).endSession { logout() }
            } else {
                logout()
            }
        }//if
    }//override fun onClick

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_toolbar_title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (findCachedView<ActionSetting>(R.id.changeLanguageSetting))!!.setOnClickListener(this)
        (findCachedView<ActionSetting>(R.id.logoutSetting))!!.setOnClickListener(this)

        (findCachedView<TextView>(R.id.versionText))!!.text =
                getString(R.string.settings_app_version, BuildConfig.APP_NAME, "release 1.6.5", "45")

        (findCachedView<ActionSetting>(R.id.changeLanguageSetting))!!.findCachedView<TextView>(R.id.value)?.text =
                getString(LanguageManager.getCurrentLanguage().title)

        // Remove the header strings from ui if no options make sense
        (findCachedView<SettingHeader>(R.id.logoutSettingHeader))!!.setHeaderTitle(
                getString(R.string.settings_header_account, BuildConfig.APP_NAME))
        // A null or empty token means no signed-in user, so the account header and logout row are
        // hidden.
        if (AuthManager.SessionManager.getSession().token.isNullOrEmpty()) {
            (findCachedView<SettingHeader>(R.id.logoutSettingHeader))!!.visibility = View.GONE
            (findCachedView<ActionSetting>(R.id.logoutSetting))!!.visibility = View.GONE
        }//if
        if ("en,nl".split(",").size == 1) {
            (findCachedView<SettingHeader>(R.id.generalPreferencesHeader))!!.visibility = View.GONE
            (findCachedView<ActionSetting>(R.id.changeLanguageSetting))!!.visibility = View.GONE
        }//if
    }//override fun onCreate

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar up arrow just closes this screen.
            android.R.id.home -> { finish(); return true }
        }//when
        return super.onOptionsItemSelected(item)
    }//override fun onOptionsItemSelected

    /**
     * Same caching lookup as ActionSetting.findCachedView, searching the activity's whole content
     * view.
     */
    fun <T : View>findCachedView(id : Int) : T? {
        if (viewCache == null) { viewCache = HashMap() }
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view as T?
    }
}
