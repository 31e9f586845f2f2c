package nl.obdebex.android.ui.help

import androidx.appcompat.app.AppCompatActivity

class LoginHelpActivity : AppCompatActivity()
