package nl.obdebex.android.ui.inspection

import androidx.appcompat.app.AppCompatActivity

class InspectionActivity : AppCompatActivity()
