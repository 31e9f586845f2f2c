package nl.obdebex.android.ui.dashboard.completed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The sheet below the dashboard with the current user's completed to-do items.
 */
class BottomSheetFragment : Fragment() {
    /**
     * Created once per fragment, so every view that onCreateView inflates shows the same adapter
     * and its last items.
     */
    private val adapter = CompletedAdapter()

    /**
     * Looked up in the current view on each read. It is null before onCreateView and after the
     * view is destroyed.
     */
    val toolbar: Toolbar?
        get() = view?.findViewById(R.id.bottomSheetToolbar)

    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.completedRecyclerView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false).apply {
            findViewById<RecyclerView>(R.id.completedRecyclerView).let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, because nothing else updates the list when an item becomes
        // completed.
        refresh()
    }

    /**
     * Reads the completed items again, since completion is not a stored field that Realm can watch.
     */
    fun refresh() {
        // No current user, or a user without items, gives an empty list rather than keeping the
        // old one.
        adapter.items = SessionManager.currentUser?.toDoItems?.filter { it.isCompleted } ?: emptyList()
        adapter.notifyDataSetChanged()
    }

    /**
     * A collapsed sheet starts at the top of the list again when it is next opened.
     */
    fun setExpanded(expanded: Boolean) {
        // Expanding keeps the scroll position. Only collapsing resets it.
        if (!expanded) recyclerView?.scrollToPosition(0)
    }

    class CompletedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows each item's title and the date it was carried out (an inspection's result date, else
     * the item's date).
     */
    class CompletedAdapter : RecyclerView.Adapter<CompletedViewHolder>() {
        var items: List<ToDoItem> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                CompletedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_completed_item, parent, false))

        override fun onBindViewHolder(holder: CompletedViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.completedTitle).text = item.title
            // An inspection's result date takes precedence over the item's own date. If both are
            // null, the text is set to null and the row shows no date.
            holder.itemView.findViewById<TextView>(R.id.completedDate).text = (item.inspection?.results?.date ?: item.date)?.let {
                // Day without a leading zero, the full month name in the saved locale, and a
                // four-digit year.
                SimpleDateFormat("d MMMM yyyy", LanguageManager.getSavedLocale(holder.itemView.context)).format(it)
            }
        }
    }

    companion object {
        fun newInstance() = BottomSheetFragment()
    }
}
