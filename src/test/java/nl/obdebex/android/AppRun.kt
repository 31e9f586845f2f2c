/*
 * Runs the app in Robolectric against a local StandInServer on port 8765 loaded with sample data.
 * It signs in through a login deep link sent to MainActivity. It waits until a user is loaded and
 * the dashboard pager has an adapter, then prints the welcome text and, for each page, its title,
 * date, description and button label. The server is stopped in finally, also when a step fails.
 */
package nl.obdebex.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.File
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.ui.dashboard.MainActivity
import nl.obdebex.android.wl.witteveenbos.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * Starts the app as its host would (see README, "Start"); prints what the dashboard shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val server = StandInServer.start(8765, File("stubs/server/sample-data.json"))
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("nl.obdebex.android.wl.witteveenbos://login?aid=JAN-1234"))
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val pager = activity.findViewById<ViewPager>(R.id.viewPager)
            TestSupport.waitUntil { SessionManager.currentUser != null && pager.adapter != null }
            println("\n${activity.findViewById<TextView>(R.id.welcomeText).text}")
            for (position in 0 until pager.adapter!!.count) {
                pager.currentItem = position
                // Running the main looper's pending tasks lets the pager create the fragment for
                // the new position before it is read.
                shadowOf(Looper.getMainLooper()).idle()
                // instantiateItem returns the fragment the adapter already holds for that
                // position, so its view can be read without creating a new one.
                val page = ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, position) as Fragment).requireView()
                val text = { id: Int -> page.findViewById<TextView>(id).text }
                println("${position + 1}. ${text(R.id.title)} | ${text(R.id.date)} | ${text(R.id.description)} [${text(R.id.executeButton)}]")
            }
        } finally {
            server.stop()
        }
    }
}
