/*
 * Builds the view of one content block from an inflated layout, filling title, subtitle, HTML
 * text, a video link, a bulleted list, meeting details and a row of photos. Each text goes through
 * show, which reveals its view only for non-empty text and returns it, so a caller can add HTML or
 * a click handler. Views it skips keep the visibility the layout gives them. A tapped photo opens
 * the full-screen slider at that photo.
 */
package nl.obdebex.android.ui.toolbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import nl.obdebex.android.extensions.LanguageManager
import nl.obdebex.android.extensions.setHtmlText
import nl.obdebex.android.model.objects.ContentBlock
import nl.obdebex.android.ui.shared.photofullscreenslider.PhotoSliderActivity
import nl.obdebex.android.wl.witteveenbos.R

/**
 * Shows the parts a content block holds; parts it lacks stay hidden.
 */
class ContentBlockView(context: Context, val block: ContentBlock) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_content_block, this, true)
        val margin = resources.getDimensionPixelSize(R.dimen.medium_margin)
        setPadding(margin, margin, margin, margin)
        // Only highlighted blocks get the light grey background.
        if (block.highlighted) setBackgroundColor(ContextCompat.getColor(context, R.color.dividerGreyLight))

        show(R.id.blockTitle, block.title)
        show(R.id.blockSubtitle, block.subtitle)
        // show first sets the plain text, and setHtmlText then replaces it with the HTML
        // rendering.
        block.textBlock?.text?.let { show(R.id.blockText, it)?.setHtmlText(it) }
        block.videoBlock?.url?.let { url ->
            show(R.id.blockVideo, url)?.setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
        // For example, items a and b become "• a" and "• b" on two lines; an empty list joins to
        // an empty string and stays hidden.
        show(R.id.blockList, block.listBlock?.items?.joinToString("\n") { "• $it" })
        block.meetingBlock?.let { meeting ->
            show(R.id.blockMeeting, listOfNotNull(
                    meeting.meetingDate?.let { "${SimpleDateFormat("d MMMM yyyy HH:mm", LanguageManager.getSavedLocale(context)).format(it)} ${context.getString(R.string.toolbox_meeting_hour_def)}" },
                    meeting.location?.let { context.getString(R.string.toolbox_meeting_location_label) + " " + it }
            ).joinToString("\n"))
        }
        block.photosBlock?.photos?.let { photos ->
            photos.forEachIndexed { index, photo ->
                findViewById<LinearLayout>(R.id.blockPhotos).addView(ImageView(context).apply {
                    adjustViewBounds = true
                    // Each photo fills the strip's height, keeps its aspect ratio through
                    // adjustViewBounds, and is spaced by the same margin as the padding.
                    layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply { marginEnd = margin }
                    photo.display(this)
                    setOnClickListener { context.startActivity(PhotoSliderActivity.newIntent(context, photos, index)) }
                })
            }
            // Without a photos block this line is not reached, and the layout's own visibility
            // stands.
            findViewById<View>(R.id.blockPhotosScroll).visibility = if (photos.isEmpty()) GONE else VISIBLE
        }
    }

    /**
     * Shows an empty or missing text as nothing.
     */
    private fun show(id: Int, text: String?): TextView? =
            if (text.isNullOrEmpty()) null else findViewById<TextView>(id).apply { this.text = text; visibility = VISIBLE }
}
