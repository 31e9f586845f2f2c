package nl.obdebex.android.ui.toolbox

import android.content.Context
import android.widget.LinearLayout
import nl.obdebex.android.model.objects.ContentBlock

class ContentBlockView(context: Context, val block: ContentBlock) : LinearLayout(context)
