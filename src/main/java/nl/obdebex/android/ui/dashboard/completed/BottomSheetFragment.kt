package nl.obdebex.android.ui.dashboard.completed

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

class BottomSheetFragment : Fragment() {
    val toolbar: Toolbar? = null

    fun refresh() { }

    fun setExpanded(expanded: Boolean) { }

    companion object {
        fun newInstance() = BottomSheetFragment()
    }
}
