package nl.obdebex.android.ui.dashboard

import android.app.ActivityManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.viewpagerindicator.CirclePageIndicator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import io.realm.Realm

import nl.obdebex.android.BuildConfig
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.auth.AuthManager
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.extensions.hideKeyboard
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.User
import nl.obdebex.android.ui.dashboard.completed.BottomSheetFragment
import nl.obdebex.android.ui.help.HelpActivity
import nl.obdebex.android.ui.incident.IncidentOverviewActivity
import nl.obdebex.android.ui.inspection.InspectionActivity
import nl.obdebex.android.ui.inspection.public_.PublicInspectionsActivity
import nl.obdebex.android.ui.settings.SettingsActivity
import nl.obdebex.android.ui.toolbox.ToolboxActivity
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Main starting activity class
 */
class MainActivity : StartupActivity(), ToDoItemFragment.OnToDoActionListener {

        /**
         * Holds the dashboard pager's adapter, which setupViewPager replaces with a fresh one each
         * time it runs.
         */
        private var pagerAdapter: DashboardPagerAdapter? = null
        /**
         * Drives the bottom-sheet container; onBackPressed and the toolbar navigation listener
         * read and set its state.
         */
        private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
        /**
         * Pager page index: onCreate restores it from saved state, onPause records it, and
         * setupViewPager reapplies it to each new adapter.
         */
        private var currentItem: Int = 0
        private var sheetFragment: BottomSheetFragment? = null
        /**
         * Realm instance opened in onCreate and closed in onDestroy; the user query in onResume
         * runs on it.
         */
        private var realm: Realm? = null
        /**
         * Live query of users, started in onResume and disposed in onPause, so current-user
         * updates only arrive while the activity is resumed.
         */
        private var userSubscription: Disposable? = null
        /**
         * Change stream of the current user's to-do list. Each setupViewPager call replaces it,
         * and onDestroy disposes it.
         */
        private var todoItemsSubscription: Disposable? = null
        private val pushTokenKey = "push_token"
        private val sentToServerKey = "sent_to_server"

    /**
     * Hosts BottomSheetFragment in the bottomSheet container and ties the app bar colour,
     * navigation icon and the fragment's expanded flag to the sheet's state.
     */
    private fun setupBottomSheet() {
        sheetFragment = BottomSheetFragment.newInstance()
        // commit only schedules the transaction, so the fragment's view and toolbar may not exist
        // yet; every later access goes through safe calls.
        supportFragmentManager.beginTransaction().replace(R.id.bottomSheet, sheetFragment!!).commit()
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottomSheet)) as BottomSheetBehavior<LinearLayout>
        bottomSheetBehavior?.peekHeight = resources.getDimensionPixelSize(R.dimen.bottom_sheet_peek_height)
        bottomSheetBehavior?.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: android.view.View, newState: Int) { hideKeyboard()
                // Only the collapsed state gets the accent colour; expanded, dragging and settling
                // all get the tabs background colour.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetFragment?.view?.findViewById<AppBarLayout>(R.id.appBar)?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                } else {
                    sheetFragment?.view?.findViewById<AppBarLayout>(R.id.appBar)?.setBackgroundColor(ContextCompat.getColor(this@MainActivity, R.color.afgeronde_items_tabs_background))
                }
                // Every state change refreshes the fragment, and only STATE_EXPANDED marks it as
                // expanded.
                sheetFragment?.refresh()
                sheetFragment?.setExpanded(newState == BottomSheetBehavior.STATE_EXPANDED)
                sheetFragment?.toolbar?.setNavigationIcon(if (newState == BottomSheetBehavior.STATE_COLLAPSED) R.drawable.ic_afgerond_collapsed else R.drawable.ic_afgerond_expanded)
            }
            override fun onSlide(bottomSheet: android.view.View, slideOffset: Float) { }
        })
        // Sets the collapsed icon before any state callback fires.
        sheetFragment?.toolbar?.setNavigationIcon(R.drawable.ic_afgerond_collapsed)
    }

    /**
     * Rebuilds the pager for the given user. The adapter callback gets a count: 0 shows the
     * no-content image and text, and any other value hides both.
     */
    fun setupViewPager(user: User) {
        pagerAdapter = null
        // Detaches the old adapter before the new one is built.
        findViewById<ViewPager>(R.id.viewPager).adapter = null
        pagerAdapter = DashboardPagerAdapter(this, supportFragmentManager, user) { if (it == 0) { findViewById<ImageView>(R.id.noContentImage).visibility = View.VISIBLE; findViewById<TextView>(R.id.noContentText).visibility = View.VISIBLE } else { findViewById<ImageView>(R.id.noContentImage).visibility = View.GONE; findViewById<TextView>(R.id.noContentText).visibility = View.GONE } }
        // Disposes the previous to-do subscription so only one stays active across repeated calls.
        todoItemsSubscription?.dispose()
        todoItemsSubscription = user.toDoItems.asChangesetObservable().observeOn(AndroidSchedulers.mainThread())?.subscribe {
            findViewById<ViewPager>(R.id.viewPager).adapter?.notifyDataSetChanged()
            // Sets the launcher badge to the adapter's page count, so 3 pages gives a badge of 3.
            // The adapter may still be null at this point, in which case the badge is skipped.
            findViewById<ViewPager>(R.id.viewPager).adapter?.count?.let { me.leolin.shortcutbadger.ShortcutBadger.applyCount(this@MainActivity, it) }
        }

        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        // Reopens the page that was showing before the rebuild or restart.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(currentItem)
        // The indicator is bound only after the new adapter is attached, so it reads the current
        // page count.
        findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * A null full name becomes an empty string in the greeting. The pager is then rebuilt for this
     * user.
     */
    fun showWelcome(user: User) {
        findViewById<TextView>(R.id.welcomeText).text = getString(R.string.dashboard_welcome_user, user.fullname ?: "")
        setupViewPager(user)
    }

    /**
     * While the sheet is expanded, Back only collapses it; in any other state the default Back
     * handling runs.
     */
    override fun onBackPressed() {
        if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        else super.onBackPressed()
    }

    /**
     * The theme is set before super.onCreate and setContentView so the inflated views use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        realm = Realm.getDefaultInstance()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setTitle(R.string.dashboard_toolbar_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_main))
        setTaskDescription(ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(resources, R.drawable.ic_task_description), ContextCompat.getColor(this, R.color.colorPrimary)))
        // Placeholder greeting with an empty name until the user query delivers the current user.
        findViewById<TextView>(R.id.welcomeText).text = getString(R.string.dashboard_welcome_user, "")

        // Falls back to page 0 on a fresh start.
        currentItem = savedInstanceState?.getInt("currentItem") ?: 0

        setupBottomSheet()

        // Language setup runs only when the session token is non-null and non-empty.
        if (!AuthManager.SessionManager.getSession().token.isNullOrEmpty()) {
            LanguageManager.initLanguageOnFirstRun(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The build flag chooses between the menu with incident reports and the one without.
        if (BuildConfig.SHOW_INCIDENTS) {
            menuInflater.inflate(R.menu.menu_main, menu)
        } else {
            menuInflater.inflate(R.menu.menu_main_no_incidents, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The user subscription is already ended in onPause, so only the to-do stream and Realm are
     * released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        todoItemsSubscription?.dispose()
        realm?.close()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so onResume reads the "aid" parameter of the newest link
        // rather than the first one.
        this.intent = intent
    }

    /**
     * Each known item opens its activity, and the call still passes through to super for its
     * return value.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.menu_incidentmeldingen -> startActivity(Intent(this@MainActivity, IncidentOverviewActivity::class.java))
            R.id.menu_settings -> startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
            R.id.menu_help -> startActivity(Intent(this@MainActivity, HelpActivity::class.java))
            R.id.menu_public_inspections -> startActivity(Intent(this@MainActivity, PublicInspectionsActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        userSubscription?.dispose()
        // Records the visible page so setupViewPager can restore it after the next user update.
        currentItem = findViewById<ViewPager>(R.id.viewPager).currentItem
    }

    override fun onResume() {
        super.onResume()

        // Brings the icon in line with the sheet's state when returning to the activity.
        sheetFragment?.toolbar?.setNavigationIcon(if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) R.drawable.ic_afgerond_collapsed else R.drawable.ic_afgerond_expanded)

        // Tapping the navigation icon collapses an expanded sheet; any other state expands it.
        sheetFragment?.toolbar?.setNavigationOnClickListener { bottomSheetBehavior?.state = if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED }

        // A link with an "aid" parameter is validated once, then removed from the intent
        intent?.data?.getQueryParameter("aid")?.let {
            intent?.data = null
            // The callback reports whether the token is invalid; only true shows the toast.
            AuthManager.SessionManager.validateAccessToken(this@MainActivity, it) { invalid ->
                if (invalid) {
                    Toast.makeText(this@MainActivity, getString(R.string.login_popup_not_valid), Toast.LENGTH_SHORT).show()
                }
            }
        }

        realm?.let {
            // Watches all users and greets the first one flagged as current. If none is flagged,
            // nothing changes.
            userSubscription = it.where(User::class.java).findAll()?.asChangesetObservable()?.observeOn(AndroidSchedulers.mainThread())?.subscribe { users ->
                val currentUser: List<User> = users.collection.filter { user -> user.isCurrent }
                if (currentUser.isNotEmpty()) {
                    showWelcome(currentUser[0])
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Stores the page index under the key that onCreate reads back.
        super.onSaveInstanceState(outState!!)
        outState?.apply {
            putInt("currentItem", findViewById<ViewPager>(R.id.viewPager).currentItem)
        }
    }

    /**
     * An inspection takes priority over a toolbox. If neither is present and valid, nothing opens.
     * Both intents pass the to-do item's own id.
     */
    override fun onExecute(toDoItem: ToDoItem) {
        toDoItem.inspection?.let {
            if (it.isValid()) {
                val inspectionIntent = Intent(this, InspectionActivity::class.java)
                inspectionIntent.putExtra("inspectionId", toDoItem.id)
                startActivity(inspectionIntent)
                // Returns early so a valid inspection never also opens the toolbox screen.
                return
            }
        }

        toDoItem.toolbox?.let {
            if (it.isValid()) {
                val toolboxIntent = Intent(this, ToolboxActivity::class.java)
                toolboxIntent.putExtra("toolboxId", toDoItem.id)
                // Only the toolbox screen also receives the item's assignId.
                toolboxIntent.putExtra("assignId", toDoItem.assignId)
                startActivity(toolboxIntent)
                return
            }
        }
    }
}
