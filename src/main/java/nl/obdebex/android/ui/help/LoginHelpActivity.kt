/*
 * Reuses the FAQ screen but keeps only the category whose id is "login", under its own title; if
 * none is stored the list is empty.
 */
package nl.obdebex.android.ui.help

import io.realm.RealmQuery
import nl.obdebex.android.model.objects.help.FAQCategory
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The FAQ's login category, for the intro.
 */
class LoginHelpActivity : HelpActivity() {
    override val titleId = R.string.menu_help_login

    override fun categories(query: RealmQuery<FAQCategory>): RealmQuery<FAQCategory> = query.equalTo(FAQCategory.ID, "login")
}
