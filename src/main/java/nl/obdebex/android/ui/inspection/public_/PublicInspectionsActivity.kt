package nl.obdebex.android.ui.inspection.public_

import androidx.appcompat.app.AppCompatActivity

class PublicInspectionsActivity : AppCompatActivity()
