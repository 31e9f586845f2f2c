/*
 * Picks the interface language from a code stored in shared preferences, falling back to the
 * device language when the app offers it and to English otherwise. wrapContext copies the given
 * configuration with that locale set, so resources load in the chosen language. setLanguage only
 * stores the code, so it takes effect on contexts wrapped afterwards.
 */
package nl.obdebex.android.extensions

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import nl.obdebex.android.data.Model
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The language the user chose in the settings; screens wrap their context with it.
 */
object LanguageManager {
    private const val LANGUAGE_KEY = "language"

    enum class Language(val code: String, val title: Int, val isEnabled: Boolean = true) {
        ENGLISH("en", R.string.settings_language_english),
        DUTCH("nl", R.string.settings_language_dutch)
    }

    /**
     * Only enabled entries count; a device set to German, which no entry matches, gives ENGLISH.
     */
    private fun defaultLanguage() =
            Language.values().firstOrNull { it.isEnabled && it.code == Locale.getDefault().language } ?: Language.ENGLISH

    /**
     * Null for a null context, no stored code, or a code that no entry has.
     */
    private fun savedLanguage(context: Context?) =
            context?.sharedPreferences()?.getString(LANGUAGE_KEY, null)?.let { code -> Language.values().firstOrNull { it.code == code } }

    fun getCurrentLanguage(): Language = savedLanguage(Model.application) ?: defaultLanguage()

    fun setLanguage(language: Language) = Model.application.sharedPreferences().saveString(LANGUAGE_KEY, language.code)

    fun getSavedLocale(context: Context?): Locale = Locale((savedLanguage(context) ?: defaultLanguage()).code)

    /**
     * Stores the device's language, when the app offers it, as the first choice.
     */
    fun initLanguageOnFirstRun(context: Context) {
        if (savedLanguage(context) == null) context.sharedPreferences().saveString(LANGUAGE_KEY, defaultLanguage().code)
    }

    fun wrapContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getSavedLocale(context))
        return context.createConfigurationContext(configuration)
    }
}
