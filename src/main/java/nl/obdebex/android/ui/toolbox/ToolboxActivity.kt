package nl.obdebex.android.ui.toolbox

import androidx.appcompat.app.AppCompatActivity

class ToolboxActivity : AppCompatActivity()
