/*
 * Shows one to-do item as a dashboard card with certificate badges, a date, title, description,
 * author, category image and an execute button. The item comes only through newInstance, and the
 * card is filled in onStart, not onCreateView. If the item's toolbox has a meeting block with a
 * date, the card shows the meeting. Otherwise it shows the inspection deadline or a relative date.
 * The host context must implement OnToDoActionListener: onAttach stores it, onDetach clears it,
 * and the button passes the item to it.
 */
package nl.obdebex.android.ui.dashboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import org.ocpsoft.prettytime.PrettyTime
import java.text.SimpleDateFormat
import java.util.Date
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.model.objects.ToDoItem
import nl.obdebex.android.services.images.CategoryImageService
import nl.obdebex.android.services.images.CertificateImageService
import nl.obdebex.android.wl.witteveenbos.R

class ToDoItemFragment : Fragment() {
    /**
     * Set only by newInstance. While null, onStart binds nothing and the button click does
     * nothing.
     */
    private var toDoItem: ToDoItem? = null
    private var listener: OnToDoActionListener? = null

    private fun createDateFormat(): SimpleDateFormat {
        // Day, full month name and four-digit year, with month names in the locale LanguageManager
        // has saved.
        return SimpleDateFormat("d MMMM yyyy", LanguageManager.getSavedLocale(context))
    }

    private fun createDateTimeFormat(): SimpleDateFormat {
        return SimpleDateFormat("d MMMM yyyy HH:mm", LanguageManager.getSavedLocale(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_item, container, false)
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<Button>(R.id.executeButton).setOnClickListener {
            toDoItem?.let {
                listener?.onExecute(it)
            }
        }

        toDoItem?.let { todoitem ->
            requireView().findViewById<LinearLayout>(R.id.certificatesLayout).removeAllViews()

            todoitem.certified?.forEach { certified ->
                val imageView = ImageView(context)
                imageView.adjustViewBounds = true
                // If the service returns no resource for a certificate, an empty ImageView is
                // still added.
                CertificateImageService.getImageResource(certified)?.let {
                    imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, it, null))
                }
                // The margin is set after addView because the view only gets LinearLayout's layout
                // params, which extend MarginLayoutParams, once it is added.
                requireView().findViewById<LinearLayout>(R.id.certificatesLayout).addView(imageView)
                (imageView.layoutParams as ViewGroup.MarginLayoutParams).marginStart = imageView.resources.getDimensionPixelSize(R.dimen.medium_margin)
            }

            // A toolbox meeting is shown with its meeting date, location and a fixed title
            val meetingDate = toDoItem?.toolbox?.blocks?.firstOrNull { it.meetingBlock != null }?.meetingBlock?.meetingDate
            // The let block ends with an assignment, so it yields Unit, which is not null. That
            // means the run fallback runs only when no dated meeting block exists.
            meetingDate?.let { date ->
                if (Date().before(date)) {
                    (requireView().findViewById<Button>(R.id.executeButton)).text = getString(R.string.toolbox_meeting_show_meeting_button_title)
                }
                (requireView().findViewById<TextView>(R.id.date)).text = "${createDateTimeFormat().format(date)} ${getString(R.string.toolbox_meeting_hour_def)}"
                requireView().findViewById<ImageView>(R.id.categoryImage).setImageResource(R.drawable.cat_toolbox_meeting)
                // Reads the meeting block of the first block in the list, not the block found
                // above. The location shows only when that first block has one.
                val meetingBlock = toDoItem?.toolbox?.blocks?.first()?.meetingBlock
                meetingBlock?.let { block ->
                    if ( !block.location.isNullOrEmpty()) {
                        (requireView().findViewById<TextView>(R.id.description)).text = getString(R.string.toolbox_meeting_location_label) + " " + block.location
                    }
                }
                (requireView().findViewById<TextView>(R.id.title)).text = getString(R.string.toolbox_meeting_title)
            } ?:
            run {
                // Inspection items show their absolute deadline, or leave the date as it is if
                // there is no deadline. Other items show a relative time from PrettyTime.
                if (toDoItem?.inspection != null) {
                    toDoItem?.deadline?.let {
                        (requireView().findViewById<TextView>(R.id.date)).text = createDateFormat().format(it)
                    }
                }
                else {
                (requireView().findViewById<TextView>(R.id.date)).text = PrettyTime(LanguageManager.getSavedLocale(context)).format(toDoItem?.date)
                }
                (requireView().findViewById<TextView>(R.id.author)).text = toDoItem?.author
                (requireView().findViewById<TextView>(R.id.title)).text = toDoItem?.title
                (requireView().findViewById<TextView>(R.id.description)).text = toDoItem?.description

                if (toDoItem?.inspection != null) {
                    requireView().findViewById<ImageView>(R.id.categoryImage).setImageResource(R.drawable.cat_werkplekinspectie)
                }
                // This runs after the inspection image, so a non-null category resource replaces
                // it.
                CategoryImageService.getImageResource(toDoItem?.category)?.let {
                    requireView().findViewById<ImageView>(R.id.categoryImage).setImageDrawable(ResourcesCompat.getDrawable(resources, it, null))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the interface fails on attach rather than when clicked.
        if (context is OnToDoActionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnToDoActionListener {
        fun onExecute(toDoItem: ToDoItem)
    }

    companion object Factory {
        /**
         * The item is kept in a field, not in the fragment's arguments.
         */
        fun newInstance(item: ToDoItem) : ToDoItemFragment {
            return ToDoItemFragment().apply {
                toDoItem = item
            }
        }
    }
}
