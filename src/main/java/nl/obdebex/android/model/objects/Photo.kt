/*
 * Stores a photo as a Realm record that can point to a local image file through `file`, to a
 * server-side photo id through `photo`, or to both. It can also delete its file and draw itself
 * into an ImageView. A local file is decoded with BitmapFactory, optionally downsampled, then
 * rotated by its EXIF orientation. A server id is loaded through Glide with a bearer token from
 * Model. When both are set, the local bitmap is shown first and the Glide request into the same
 * view starts afterwards.
 */
package nl.obdebex.android.model.objects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.ImageView
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import io.realm.RealmObject
import io.realm.RealmResults
import java.io.File
import kotlin.math.min
import nl.obdebex.android.data.Model
import nl.obdebex.android.extensions.letIfBothNotNull
import nl.obdebex.android.interfaces.CascadeDeletable
import nl.obdebex.android.interfaces.Tracked

open class Photo : RealmObject(), CascadeDeletable {
    companion object {
        /**
         * Property names are taken from property references, so these query field-name strings
         * follow any rename of the properties.
         */
        val PHOTO = Photo::photo.name
        val TITLE = Photo::title.name
        val FILE = Photo::file.name
        val ISINVALID = Photo::isInvalid.name
        val isModified = Photo::isModified.name
    }

    val remark: RealmResults<Remark>? = null
    var title: String? = null
    @Tracked
    var file: String? = null
    var photo: String? = null
    @Tracked
    var isInvalid: Boolean = false
    @Tracked
    var isModified: Boolean = false

    /**
     * Removes only the local image file and ignores the result of `delete()`; the Realm fields
     * themselves are left untouched.
     */
    override fun deleteCascade() {
        val imageFile = file?.let { File(it) }

        if (imageFile?.exists() == true) {
            imageFile.delete()
        }
    }

    /**
     * With either requested dimension at zero, the file is decoded at full resolution and
     * `qualityPercentage` is ignored.
     */
    fun display(view: ImageView, requestedWidth: Int = 0, requestedHeight: Int = 0, qualityPercentage: Int = 100) {
        if (file != null) {
            val imageFile = File(file!!)

            if (imageFile.exists()) {
                var bitmap: Bitmap?
                val options = BitmapFactory.Options()

                // Only use low quality if explicitly requested
                if (requestedWidth > 0 && requestedHeight > 0) {
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file!!, options)
                    val actualWidth = options.outWidth
                    val actualHeight = options.outHeight
                    // Integer division: a 4000x3000 file requested at 1000x1000 gives ratios 4 and
                    // 3, so ratio 3; with quality 50, qualityRatio is 2 and inSampleSize becomes
                    // 6. A request larger than the file gives 0, which BitmapFactory treats as 1.
                    val widthRatio = actualWidth / requestedWidth
                    val heightRatio = actualHeight / requestedHeight
                    val ratio = min(widthRatio, heightRatio)
                    // A quality of 0 is mapped to 1 to avoid dividing by zero, so it gives the
                    // coarsest sampling (factor 100).
                    val qualityRatio = (100 / (if (qualityPercentage == 0) 1 else qualityPercentage))
                    options.inSampleSize = ratio * qualityRatio
                    options.inJustDecodeBounds = false
                }

                // After a real decode, `options.outWidth`/`outHeight` hold the sampled bitmap's
                // size, which the rotation below relies on. The result is null if decoding fails.
                bitmap = BitmapFactory.decodeFile(file!!, options)

                // Rotate the bitmap according to the EXIF orientation of the file
                letIfBothNotNull(ExifInterface(imageFile.absolutePath), bitmap) { ex, bt ->
                    val orientation = ex.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt()
                            ?: ExifInterface.ORIENTATION_NORMAL

                    // A missing tag counts as normal, no rotation.
                    val rotationAngle = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                        else -> 0
                    }

                    val matrix = Matrix()
                    // The rotation pivots around the bitmap centre, and `createBitmap` with
                    // filtering produces a new rotated bitmap of the rotated size.
                    matrix.setRotate(rotationAngle.toFloat(), bt.width.toFloat() / 2, bt.height.toFloat() / 2)
                    bitmap = Bitmap.createBitmap(bt, 0, 0, options.outWidth, options.outHeight, matrix, true)
                }

                view.setImageBitmap(bitmap)
            }
        }

        if (photo != null) {
            // The URL is plain concatenation, so `Model.serverUrl` must end with a slash; the
            // token is read at call time.
            val imageUrl = GlideUrl("${Model.serverUrl}api/photo/$photo", LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer ${Model.token.value}")
                    .build()
            )

            // Caps the decoded size at 1080x1920 and scales the image down to fit the view without
            // cropping.
            val options = RequestOptions().centerInside().override(1080, 1920)

            Glide.with(view.context)
                    .load(imageUrl)
                    .apply(options)
                    .into(view)
        }
    }
}
