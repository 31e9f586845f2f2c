package nl.obdebex.android.ui.shared.photoselection

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import nl.obdebex.android.model.objects.Photo
import nl.obdebex.android.model.objects.Remark

class PhotoPickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var remark: Remark? = null
    var completed: Boolean = false
    var onAddClickListener: () -> Unit = { }
    var onPhotoClickListener: (remark: Remark, photo: Photo) -> Unit = { _, _ -> }
}
