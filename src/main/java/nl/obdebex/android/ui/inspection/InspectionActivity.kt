/*
 * Shows the items of one inspection, reached through a to-do item that is looked up in Realm by
 * the id passed in the intent, and opens a remark fragment over the list when a row is tapped.
 * onCreate loads the to-do item once and hands its inspection's live item list to ItemAdapter.
 * Each row's click goes through openRemark, which makes sure the item has a Remark before binding
 * the fragment to it. The fragment is pushed on the back stack, and its close callback pops it
 * again.
 */
package nl.obdebex.android.ui.inspection

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.model.objects.Remark
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.model.objects.inspection.InspectionItem
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The items of one inspection; an item opens its remark over the list.
 */
class InspectionActivity : StartupActivity() {
    /**
     * Stays null when no to-do item has the given id; then the title is null and no adapter is
     * set.
     */
    private var toDoItem: ToDoItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection)

        // The extra is the to-do item's id, not the id of its inspection.
        toDoItem = Realm.getDefaultInstance().where(ToDoItem::class.java).equalTo(ToDoItem.ID, intent.getStringExtra("inspectionId")).findFirst()
        title = toDoItem?.title
        findViewById<RecyclerView>(R.id.inspectionItemsView).apply {
            layoutManager = LinearLayoutManager(context)
            // No adapter is set when the to-do item, its inspection or its item list is missing,
            // so the list stays empty.
            adapter = toDoItem?.inspection?.items?.let { ItemAdapter(it) }
        }
    }

    /**
     * A missing to-do item counts as not completed here.
     */
    private fun openRemark(item: InspectionItem) {
        // The remark is created and linked inside a Realm transaction, so item.remark is set by
        // the time the bind below reads it with !!.
        if (item.remark == null) Realm.getDefaultInstance().executeTransaction { item.remark = it.createObject(Remark::class.java) }

        // Bound after the transaction: binding starts the text consumer, whose write inside it
        // would be a nested transaction.
        val fragment = RemarkFragment.create(completed = toDoItem?.isCompleted == true, closeCallback = { supportFragmentManager.popBackStack() })
        fragment.bind(item, item.remark!!)
        // The fragment is added over android.R.id.content, so the list stays beneath it;
        // addToBackStack lets popBackStack in the close callback, or the back button, remove it.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
    }

    /**
     * The second argument turns on automatic updates, so rows follow changes to the Realm list.
     */
    private inner class ItemAdapter(items: RealmList<InspectionItem>) : RealmRecyclerViewAdapter<InspectionItem, RecyclerView.ViewHolder>(items, true) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.row_inspection, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)!!
            holder.itemView.findViewById<TextView>(R.id.rowTitleView).text = item.title
            // The subtitle is empty while the item has no remark.
            holder.itemView.findViewById<TextView>(R.id.rowSubtitleView).text = item.remark?.text
            // The listener is set on every bind because a holder is reused for other items.
            holder.itemView.setOnClickListener { openRemark(item) }
        }
    }
}
