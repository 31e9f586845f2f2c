package nl.obdebex.android.ui.intro

import androidx.appcompat.app.AppCompatActivity

class LoginFallbackActivity : AppCompatActivity()
