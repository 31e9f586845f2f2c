package nl.obdebex.android.ui.incident

import androidx.appcompat.app.AppCompatActivity

class IncidentActivity : AppCompatActivity()
