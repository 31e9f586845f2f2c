/*
 * Edits one Realm-stored Remark: its text, its unsafe flag and its photos, with an inspection
 * item's title shown when one is bound. The create function sets the display flags and close
 * callback before the fragment starts. onStart applies those flags, wires the toolbar, photo
 * picker and delete menu, then calls refreshViews. bind swaps in a remark and calls refreshViews,
 * which fills the views and attaches a text subscription and a switch listener; both write each
 * change back to Realm in a transaction. The subscription is disposed when the remark is replaced
 * or the fragment stops.
 */
package nl.obdebex.android.ui.inspection

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jakewharton.rxbinding3.widget.textChanges

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import io.realm.Realm

import nl.obdebex.android.extensions.letIfBothValid
import nl.obdebex.android.extensions.onKeyboardToggle
import nl.obdebex.android.helpers.PhotoRealmHelper
import nl.obdebex.android.model.objects.Remark
import nl.obdebex.android.model.objects.inspection.InspectionItem
import nl.obdebex.android.ui.shared.photoselection.PhotoPickerView
import nl.obdebex.android.ui.shared.photoselection.PhotoSelectionFragment
import nl.obdebex.android.wl.witteveenbos.R

class RemarkFragment : PhotoSelectionFragment() {

    var closeCallback: () -> Unit = {  }
    var hideHeader: Boolean = false
    var completed: Boolean = false
    var showTextInput: Boolean = true
    private var remarkSubscription: Disposable? = null

    /**
     * The setter disposes the current text subscription, which was built around the previous
     * remark, so later typing can no longer be written into that remark.
     */
    var remark: Remark? = null
        set(value) {
            remarkSubscription?.dispose()
            field = value
        }

    private var inspectionItem: InspectionItem? = null

    /**
     * bind may run before the view exists; refreshViews then changes no views, and the call from
     * onStart fills them in later.
     */
    fun bind(inspectionItem: InspectionItem? = null, remark: Remark) {
        this.inspectionItem = inspectionItem
        this.remark = remark

        refreshViews()
    }

    private fun refreshViews() {
        remark?.let { r ->
            view?.findViewById<PhotoPickerView>(R.id.photoPickerView)?.let {
                // Views are only filled while the Realm object is still valid; a deleted or closed
                // remark leaves the views as they were.
                if (r.isValid()) {
                    view!!.findViewById<PhotoPickerView>(R.id.photoPickerView).remark = r
                    view!!.findViewById<PhotoPickerView>(R.id.photoPickerView).completed = completed

                    inspectionItem?.let {
                        if (it.isValid()) view!!.findViewById<TextView>(R.id.remarkTitle).text = it.title
                    }
                    val inputView = view!!.findViewById<EditText>(R.id.remarkText).apply {
                        setText(r.text)
                    }
                    val unsafeSwitch = view!!.findViewById<Switch>(R.id.unsafeSwith).apply {
                        // The previous remark's listener is taken off first, so setting the new
                        // remark's value doesn't write it into the previous remark.
                        setOnCheckedChangeListener(null)
                        isChecked = r.isUnsafe
                    }

                    // When completed, the text field stops taking keys and the switch stops taking
                    // taps, so the remark is shown read-only.
                    if (completed) {
                        inputView.isFocusable = false
                        inputView.keyListener = null

                        unsafeSwitch.isClickable = false
                    }

                    remarkSubscription?.dispose()
                    // RxBinding's textChanges emits the current text as soon as it is subscribed.
                    // RemarkTextConsumer skips that first value when it equals the stored text, so
                    // filling the field does not cause a write.
                    remarkSubscription = inputView.textChanges().subscribe(RemarkTextConsumer(r))

                    // The listener is attached only after isChecked has been set, so showing the
                    // stored value never writes it back.
                    unsafeSwitch.setOnCheckedChangeListener(UnsafeSwitchListener(r))
                }
            }
        }

        // While the soft keyboard is visible, the photo picker is hidden to make room for typing;
        // it is shown again when the keyboard closes.
        inspectionItem?.let {
            if (it.isValid()) {
                view?.let {
                    it.onKeyboardToggle { show ->
                        view?.findViewById<PhotoPickerView>(R.id.photoPickerView)?.let {
                            if (show) it.visibility = View.GONE else it.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * onStart runs on every start, so it applies the flags again and rebuilds all listeners on the
     * views each time.
     */
    override fun onStart() {
        super.onStart()

        view!!.findViewById<PhotoPickerView>(R.id.photoPickerView).completed = completed

        if (hideHeader) {
            view!!.findViewById<AppBarLayout>(R.id.remarkAppBarLayout).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.remarkTitle).visibility = View.GONE
        }

        if (!showTextInput) {
            view!!.findViewById<TextInputLayout>(R.id.textInputLayout).visibility = View.GONE
        }

        val toolbar = view!!.findViewById<Toolbar>(R.id.remarkToolbar)
        toolbar.apply {
            setNavigationOnClickListener {
                activity?.currentFocus?.let {
                    val imm = this@RemarkFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                }

                // closeCallback runs 300 ms after the keyboard hide request, posted on a Handler
                // for the current thread's looper.
                Handler().postDelayed({ closeCallback() }, 300)
            }

            title = getString(R.string.remark_remark)
        }

        view!!.findViewById<PhotoPickerView>(R.id.photoPickerView).onAddClickListener = {
            remark?.let {
                if (it.isValid()) showPhotoSourceDialog(it)
            }
        }

        view!!.findViewById<PhotoPickerView>(R.id.photoPickerView).onPhotoClickListener = { carrierObject, photo ->
            letIfBothValid(carrierObject, photo) { o, p ->
                openFullScreenPhoto(o, p, completed)
            }
        }

        // If the delete menu item wasn't already a option menu item, add it as one
        if (toolbar.menu?.findItem(R.id.menu_delete) == null) {
            toolbar.inflateMenu(R.menu.menu_remark_fragment)
        }

        // Every menu item click is reported as handled by returning true; only menu_delete has an
        // action.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_delete -> {
                    remark?.let {
                        // The remark is cleared rather than deleted: the unsafe flag becomes
                        // false, the text becomes null and its photos are removed through
                        // PhotoRealmHelper. closeCallback still runs when there is no valid
                        // remark.
                        if (it.isValid()) Realm.getDefaultInstance()?.let { realm ->
                            realm.executeTransaction(object : Realm.Transaction {
                                override fun execute(transactionRealm: Realm) {
                                    remark?.let {
                                        it.isUnsafe = false
                                        it.text = null
                                        it.photos?.let {
                                            PhotoRealmHelper.deletePhotos(it)
                                        }
                                    }
                                }
                            })
                        }
                    }

                    closeCallback()
                }
            }

            true
        }

        refreshViews()
    }

    override fun onStop() {
        super.onStop()

        // Stopping the fragment ends the text subscription; the refreshViews call in onStart
        // subscribes again.
        remarkSubscription?.dispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remark, container, false)
    }

    override fun onPhotosChanged(carrierObject: Remark?, photoAdded: Boolean) { }

    //region Helper classes
    private class RemarkTextConsumer(private val remark: Remark?) : Consumer<CharSequence> {
        /**
         * The write is skipped only when the stored text is non-null and equals the new text. For
         * example, stored "abc" with input "abc" writes nothing, while stored null with input ""
         * writes "".
         */
        override fun accept(t: CharSequence) {
            remark?.let {
                if (it.text != null && it.text!! == t.toString()) return
            }

            Realm.getDefaultInstance()?.let {
                it.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        remark?.let {
                            it.text = t.toString()
                        }
                    }
                })
            }
        }
    }

    /**
     * Example: if the stored isUnsafe is false and the switch turns on (isChecked true), then
     * false == !true holds, so the transaction sets isUnsafe to true.
     */
    private class UnsafeSwitchListener(private val remark: Remark?) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only writes when the stored value differs from the new switch state, so no
            // redundant write is made.
            if (remark != null && remark.isValid() && remark.isUnsafe == !isChecked) {
                Realm.getDefaultInstance()?.let {
                    it.executeTransaction(SetUnsafeTransaction(remark, isChecked))
                }
            }
        }

        /**
         * The transaction holds the remark and the target value, and runs inside the transaction
         * that executeTransaction opens.
         */
        private class SetUnsafeTransaction(
                private val remark: Remark,
                private val unsafe: Boolean
        ) : Realm.Transaction {

            override fun execute(transactionRealm: Realm) {
                remark.isUnsafe = unsafe
            }
        }
    }
    //endregion

    companion object {
        /**
         * The default values match the field defaults, so create() with no arguments gives a
         * header, editable input, a text field and a close callback that does nothing.
         */
        fun create(
                hideHeader: Boolean = false,
                completed: Boolean = false,
                showTextInput: Boolean = true,
                closeCallback: () -> Unit = {}
        ): RemarkFragment {
            val fragment = RemarkFragment()
            fragment.hideHeader = hideHeader
            fragment.completed = completed
            fragment.showTextInput = showTextInput
            fragment.closeCallback = closeCallback

            return fragment
        }
    }
}
