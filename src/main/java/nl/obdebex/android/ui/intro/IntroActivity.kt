/*
 * Shows a paged introduction and starts login, in one of two modes chosen by
 * BuildConfig.USE_KEYCLOAK. With Keycloak, an OpenIdAuthHelper starts authorization from the last
 * page and handles the auth response, both from the launching intent and from onActivityResult
 * with RC_AUTH. Without it, the skip button returns RESULT_OK to the caller. While the activity is
 * resumed, it watches AuthManager's token stream and closes once a non-empty token arrives. The
 * login help menu item is shown only when the "login" FAQ category has items, and a Realm change
 * stream rebuilds the menu when that changes.
 */
package nl.obdebex.android.ui.intro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.viewpagerindicator.CirclePageIndicator

import io.reactivex.disposables.Disposable

import io.realm.Realm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nl.obdebex.android.BuildConfig
import nl.obdebex.android.activity.UpdateCheckActivity
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.model.objects.help.FAQCategory
import nl.obdebex.android.ui.help.LoginHelpActivity
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Initial screen which explains the purpose of the app and allows the
 * user to login.
 */
class IntroActivity : UpdateCheckActivity() {

    /**
     * Holds the token subscription made in onResume; onPause disposes it, so the subscription
     * lives only while the screen is in front.
     */
    private var disposable: Disposable? = null

    /**
     * Assigned only when USE_KEYCLOAK is set, so onDestroy checks isInitialized before disposing
     * it.
     */
    private lateinit var openIdConnect: OpenIdAuthHelper

    /**
     * These getters look the view up again on each access and only resolve after setContentView
     * has run in onCreate.
     */
    private val introViewPager: ViewPager get() = findViewById(R.id.introViewPager)
    private val introPageIndicator: CirclePageIndicator get() = findViewById(R.id.introPageIndicator)
    private val introSkipButton: Button get() = findViewById(R.id.introSkipButton)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        LanguageManager.initLanguageOnFirstRun(this)

        if (BuildConfig.USE_KEYCLOAK) {
            openIdConnect = OpenIdAuthHelper(this)
        }

        // The session is restored on a background dispatcher without waiting for it, so onCreate
        // carries on at once.
        GlobalScope.launch(Dispatchers.Default) {
            AuthManager.restoreSession()
        }
        // Maps each changeset of the login FAQ items to whether the list is empty.
        // distinctUntilChanged means the menu is rebuilt only when that flips, for example from
        // zero to three items but not from three to four. onPrepareOptionsMenu then reads the
        // visibility again.
        Realm.getDefaultInstance()?.let { realm ->
            realm
                .where(FAQCategory::class.java)
                .equalTo(FAQCategory.ID, "login")
                .findFirst()?.items
                ?.asChangesetObservable()
                ?.map { it.collection.isEmpty() }
                ?.distinctUntilChanged()
                ?.subscribe { _ -> invalidateOptionsMenu() }
        }

        if (BuildConfig.USE_KEYCLOAK) {
            // The launching intent can carry an authorization response, so it is handled here, and
            // a failure shows a short toast.
            openIdConnect.handleAuthResult(intent, onError = {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
            })
        }

        supportActionBar?.setIcon(R.drawable.ic_task_description)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.title = getString(R.string.login_welcome_title, "Acme Engineering")

        // The BACK_ENABLED extra is used here only without Keycloak; when it is true, the up arrow
        // is shown and the skip button is hidden.
        if (!BuildConfig.USE_KEYCLOAK) {
            intent?.getBooleanExtra(BACK_ENABLED_KEY, false)?.let {
                if (it) {
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    introSkipButton.visibility = View.GONE
                }
            }
        }

        introViewPager.adapter = IntroPagerAdapter(this)
        introPageIndicator.setViewPager(introViewPager)
        introViewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) { }

                override fun onPageScrollStateChanged(state: Int) { }

                // On the last page, for example position 3 when count is 4, the skip button
                // becomes the login button; any other page restores the skip label.
                override fun onPageSelected(position: Int) {
                    if (position == (introViewPager.adapter as IntroPagerAdapter).count - 1) {
                        introSkipButton.setText(R.string.login_button_title)
                    } else {
                        introSkipButton.setText(R.string.intro_skip_button_title)
                    }
                }
            }
        )
        // With Keycloak, a tap on the last page starts authorization, and on any other page it
        // moves the pager ahead; without Keycloak it returns RESULT_OK and closes.
        introSkipButton.setOnClickListener {
            if (BuildConfig.USE_KEYCLOAK) {
                if (introViewPager.currentItem == (introViewPager.adapter as IntroPagerAdapter).count - 1) {
                    openIdConnect.startAuthorization()
                } else {
                    introViewPager.currentItem = 4
                }
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(
            if (BuildConfig.USE_KEYCLOAK) R.menu.menu_keycloak_login
            else R.menu.menu_login,
            menu
        )
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is never assigned when USE_KEYCLOAK is off, so disposing it without this
        // check would throw.
        if (::openIdConnect.isInitialized) {
            openIdConnect.dispose()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RC_AUTH results that carry data go to the helper; anything else goes straight to
        // the superclass.
        if (requestCode == RC_AUTH && data != null) {
            openIdConnect.handleAuthResult(data, onError = {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
            })
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home acts like an enabled back press, returning RESULT_OK and closing the screen.
            android.R.id.home -> {
                setResult(Activity.RESULT_OK)
                finish()
                true
            }
            R.id.menu_help_login -> {
                startActivity(Intent(this, LoginHelpActivity::class.java))
                true
            }
            R.id.menu_alternative_login -> {
                startActivity(Intent(this, LoginFallbackActivity::class.java))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        disposable?.dispose()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The help item is visible only when the login category exists and has at least one item;
        // a missing category or null items hide it.
        Realm.getDefaultInstance()?.run {
            menu?.findItem(R.id.menu_help_login)?.apply {
                isVisible = where(FAQCategory::class.java)
                    .equalTo(FAQCategory.ID, "login")
                    .findFirst()?.items
                    ?.isNotEmpty() == true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // Any non-empty token shows the logged-in toast and closes the screen, while null or empty
        // tokens are ignored.
        disposable = AuthManager.observeToken()
            .subscribe { token ->
                if (!token.isNullOrEmpty()) {
                    Toast.makeText(this, getString(R.string.login_logged_in_popup_message), Toast.LENGTH_LONG).show()

                    finish()
                }
            }
    }

    companion object {

        private const val RC_AUTH = 1000

        val BACK_ENABLED_KEY = "BACK_ENABLED"
    }

    /**
     * Unlike onCreate, this reads BACK_ENABLED in both modes; without it, finishAffinity closes
     * this activity and those below it in the same task.
     */
    override fun onBackPressed() {
        if (intent != null && intent.getBooleanExtra(BACK_ENABLED_KEY, false)) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            finishAffinity()
        }
    }
}
