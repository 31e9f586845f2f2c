/*
 * Keeps the chosen type and cause ids in two fields, which picker results or the read-only
 * incident fill and showOptions turns into labels by looking them up in Realm. Saving builds an
 * Incident with the next local id, stores it under the current user, posts a JSON copy, then
 * closes the screen. The post's answer later updates the stored state by id.
 */
package nl.obdebex.android.ui.incident

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.realm.Realm
import java.util.Date
import nl.obdebex.android.activity.StartupActivity
import nl.obdebex.android.data.Model
import nl.obdebex.android.extensions.getStringByName
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.Incident
import nl.obdebex.android.model.objects.IncidentCause
import nl.obdebex.android.model.objects.IncidentType
import nl.obdebex.android.wl.witteveenbos.R

/**
 * A new incident, its type and cause picked in IncidentChooseActivity, saved to the current
 * user's incidents. With "intent_read_only" it shows SessionManager.incident instead.
 */
class IncidentActivity : StartupActivity() {
    companion object {
        private const val REQUEST_OPTION = 1
    }

    /**
     * Null until picked, or when the shown incident's text holds no number; showOptions then
     * leaves that label empty.
     */
    private var typeId: Int? = null
    private var causeId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val typeView = findViewById<TextView>(R.id.incidentTypeView)
        val causeView = findViewById<TextView>(R.id.incidentCauseView)
        val descriptionView = findViewById<EditText>(R.id.incidentDescriptionView)
        val saveButton = findViewById<View>(R.id.incidentSaveButton)

        if (intent.getBooleanExtra("intent_read_only", false)) {
            setTitle(R.string.incident_title)
            // Without a handed-over incident the fields stay empty.
            SessionManager.incident?.let {
                // toIntOrNull gives null for missing or non-numeric text, so that label shows
                // blank.
                typeId = it.type?.toIntOrNull()
                causeId = it.cause?.toIntOrNull()
                descriptionView.setText(it.description)
            }
            // No click listeners are set in this mode, so nothing can change the ids.
            typeView.isEnabled = false
            causeView.isEnabled = false
            descriptionView.isEnabled = false
            saveButton.visibility = View.GONE
        } else {
            setTitle(R.string.incident_new_title)
            typeView.setOnClickListener { choose("type") }
            causeView.setOnClickListener { choose("cause") }
            saveButton.setOnClickListener { save(descriptionView.text.toString()) }
        }
        // Runs in both modes after the ids are set, so the labels show the loaded or empty choice.
        showOptions()
    }

    /**
     * Opens the picker for "type" or "cause"; the result arrives in onActivityResult.
     */
    private fun choose(option: String) =
            startActivityForResult(Intent(this, IncidentChooseActivity::class.java).putExtra("option", option), REQUEST_OPTION)

    /**
     * The picker echoes its option, so one request code serves both; a cancelled pick changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_OPTION && resultCode == Activity.RESULT_OK && data != null) {
            // A result without the extra gives -1 as the id.
            val id = data.getIntExtra("option_selected", -1)
            // Any option other than "type", including none, sets the cause.
            if (data.getStringExtra("option") == "type") typeId = id else causeId = id
            showOptions()
        }
    }

    /**
     * Looks both ids up each time, so one call refreshes both labels.
     */
    private fun showOptions() {
        val realm = Realm.getDefaultInstance()
        val type = typeId?.let { realm.where(IncidentType::class.java).equalTo(IncidentType.ID, it).findFirst() }
        val cause = causeId?.let { realm.where(IncidentCause::class.java).equalTo(IncidentCause.ID, it).findFirst() }
        // The ?: falls back to the plain name when the localised lookup yields null.
        findViewById<TextView>(R.id.incidentTypeView).text = resources.getStringByName(type?.locKey) ?: type?.name
        findViewById<TextView>(R.id.incidentCauseView).text = resources.getStringByName(cause?.locKey) ?: cause?.name
    }

    /**
     * Stored as modified: changed on this device and not yet received by the server. Then it is
     * posted, and the server's answer marks it received or failed.
     */
    private fun save(description: String) {
        val realm = Realm.getDefaultInstance()
        val incident = Incident().also {
            // One above the highest stored incident id, or 1 on an empty table: ids 3 and 7 give
            // 8. Incidents loaded from the server count too, since the query covers all incidents.
            it.id = (realm.where(Incident::class.java).findAll().mapNotNull { i -> i.id }.maxOrNull() ?: 0L) + 1
            it.type = typeId?.toString()
            it.cause = causeId?.toString()
            it.description = description
            it.state = Incident.STATE_MODIFIED
            it.date = Date()
        }
        val json = Model.gson.toJson(incident)
        // With no current user nothing is stored locally, yet the incident is still posted and
        // setState then finds nothing to update.
        realm.executeTransaction { SessionManager.currentUser?.incidents?.add(incident) }
        // Passes the id, not the object, so the answer can find the stored copy by a later Realm
        // lookup.
        send(incident.id, json)
        // Closes at once; the post's answer arrives on the main thread after this and touches only
        // Realm, not the views.
        finish()
    }

    private fun send(id: Long?, json: String) {
        // The token is read at send time; a missing or empty one sends no Authorization header, as
        // Model.request skips it.
        val token = SessionManager.getSession().token
        Model.requestAsync("api/incidents", token, json)
                .subscribe({ setState(id, Incident.STATE_RECEIVED) }, { setState(id, Incident.STATE_FAILED) })
    }

    /**
     * If the incident was deleted meanwhile, for example by a logout clearing user data, findFirst
     * gives null and nothing changes.
     */
    private fun setState(id: Long?, state: String) = Realm.getDefaultInstance().executeTransaction { realm ->
        realm.where(Incident::class.java).equalTo(Incident.ID, id).findFirst()?.state = state
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen instead of navigating to a parent.
        if (item.itemId == android.R.id.home) { finish(); return true }
        return super.onOptionsItemSelected(item)
    }
}
