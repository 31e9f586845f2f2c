/*
 * Lists the self-assignable to-do items the signed-in user does not already have, and opens a
 * tapped one in InspectionActivity by its id. The adapter reads the inspections field. The Realm
 * subscription started in onResume replaces that field on every change and then asks the list to
 * redraw. onPause disposes of the subscription, so the list is refreshed only while the screen is
 * in front.
 */
package nl.obdebex.android.ui.inspection.public_

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import io.realm.Realm
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.ui.inspection.InspectionActivity
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The inspections anyone may take on; one opens as a dashboard item does.
 */
class PublicInspectionsActivity : StartupActivity() {
    /**
     * Starts empty, so the adapter shows no rows until the first emission.
     */
    private var inspections: List<ToDoItem> = emptyList()
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_inspections)
        setTitle(R.string.menu_public_inspections)

        findViewById<RecyclerView>(R.id.publicInspectionsView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = inspections.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                        object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.row_inspection, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = inspections[position]
                    holder.itemView.findViewById<TextView>(R.id.rowTitleView).text = item.title
                    holder.itemView.findViewById<TextView>(R.id.rowSubtitleView).text = item.description
                    holder.itemView.setOnClickListener {
                        // Passes the to-do item's id under the key InspectionActivity reads.
                        startActivity(Intent(this@PublicInspectionsActivity, InspectionActivity::class.java).putExtra("inspectionId", item.id))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Model stores them self-assignable beside the user's own items, which are left out.
        subscription = Realm.getDefaultInstance().where(ToDoItem::class.java).equalTo(ToDoItem::selfAssignable.name, true).findAll().asChangesetObservable().subscribe { change ->
            val own = SessionManager.currentUser?.toDoItems
            // An item is kept unless the current user's list holds it; with no current user, own
            // is null and every self-assignable item is kept. For example, four self-assignable
            // items of which one is the user's give three rows.
            inspections = change.collection.filter { own?.contains(it) != true }
            // The whole list is redrawn, because the changeset's indices count the unfiltered
            // results and would not match the filtered list.
            findViewById<RecyclerView>(R.id.publicInspectionsView).adapter?.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so each time the screen is in front there is one live
        // subscription.
        subscription?.dispose()
    }
}
