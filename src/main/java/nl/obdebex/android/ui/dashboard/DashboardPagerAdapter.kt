package nl.obdebex.android.ui.dashboard

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.User

/**
 * A page for each open to-do item of the user; each count is reported for the empty state.
 */
class DashboardPagerAdapter(
        private val context: Context,
        fm: FragmentManager,
        private val user: User,
        private val countCallback: (count: Int) -> Unit
) : FragmentStatePagerAdapter(fm) {
    /**
     * Recomputed on every access; a deleted user, as after logout, gives no pages.
     */
    private val openItems: List<ToDoItem>
        get() = if (user.isValid) user.toDoItems.filter { !it.isCompleted } else emptyList()

    /**
     * The callback runs each time the pager asks for the count, which can be often.
     */
    override fun getCount(): Int = openItems.size.also(countCallback)

    /**
     * position indexes the open items as they are at this moment.
     */
    override fun getItem(position: Int): Fragment = ToDoItemFragment.newInstance(openItems[position])

    // Pages are rebuilt on each change, since items come and go.
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
