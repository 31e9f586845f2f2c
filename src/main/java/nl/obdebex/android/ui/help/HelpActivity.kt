/*
 * Builds the FAQ screen once in onCreate from the FAQ categories in Realm, adding a header row per
 * category and a row per question into one linear layout. Subclasses narrow the list by overriding
 * categories and change the title through titleId. The views are not refreshed, so categories
 * stored after the screen opens show only when it is created again.
 */
package nl.obdebex.android.ui.help

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import io.realm.Realm
import io.realm.RealmQuery
import nl.obdebex.android.activity.UpdateCheckActivity
import nl.obdebex.android.model.objects.help.FAQCategory
import nl.obdebex.android.wl.witteveenbos.R

/**
 * The FAQ: each category's title above its questions with their answers.
 */
open class HelpActivity : UpdateCheckActivity() {
    protected open val titleId = R.string.menu_help

    /**
     * The query unchanged, so every category shows.
     */
    protected open fun categories(query: RealmQuery<FAQCategory>) = query

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setTitle(titleId)

        val list = findViewById<LinearLayout>(R.id.helpList)
        categories(Realm.getDefaultInstance().where(FAQCategory::class.java)).findAll().forEach { category ->
            list.addView((layoutInflater.inflate(R.layout.setting_header, list, false) as TextView).apply { text = category.title })
            category.items.forEach { item ->
                list.addView(layoutInflater.inflate(R.layout.row_faq, list, false).apply {
                    findViewById<TextView>(R.id.faqQuestion).text = item.question
                    findViewById<TextView>(R.id.faqAnswer).text = item.answer
                })
            }
        }
    }
}
