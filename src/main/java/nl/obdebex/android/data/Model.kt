package nl.obdebex.android.data

import android.app.Application
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.realm.Realm
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import me.leolin.shortcutbadger.ShortcutBadger
import nl.obdebex.android.BuildConfig
import nl.obdebex.android.extensions.saveBoolean
import nl.obdebex.android.extensions.saveString
import nl.obdebex.android.extensions.sharedPreferences
import nl.obdebex.android.managers.SessionManager
import nl.obdebex.android.model.objects.EmbeddedEmployees
import nl.obdebex.android.model.objects.EmbeddedIncidentCauses
import nl.obdebex.android.model.objects.EmbeddedIncidentTypes
import nl.obdebex.android.model.objects.EmbeddedIncidents
import nl.obdebex.android.model.objects.EmbeddedInspections
import nl.obdebex.android.model.objects.EmbeddedProjects
import nl.obdebex.android.model.objects.EmbeddedPublicInspections
import nl.obdebex.android.model.objects.EmbeddedToolboxes
import nl.obdebex.android.model.objects.User
import nl.obdebex.android.model.objects.help.FAQCategory

/**
 * The app's data: the session token, and the loading of the server's lists into Realm.
 */
object Model {
    /**
     * Keys in the shared preferences file, which is also used for the session and the language.
     */
    private const val PUSH_TOKEN_KEY = "push_token"
    private const val SENT_TO_SERVER_KEY = "sent_to_server"

    /**
     * The session token that requests send; empty after logout.
     */
    val token: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Read on every request, so setting the property at runtime redirects all later calls.
     */
    val serverUrl: String
        get() = System.getProperty("obdebex.server.url") ?: BuildConfig.SERVER_URL

    /**
     * XXX reads a zone offset such as +01:00 or Z.
     */
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create()

    lateinit var application: Application
        private set

    /**
     * distinctUntilChanged sits before the filter, so the sequence "a", "", "a" (login, logout,
     * same login) loads twice, while "a", "a" loads once.
     */
    init {
        // Each new session token loads that user's data.
        token.distinctUntilChanged().filter { it.isNotEmpty() }.subscribe { load(it) }
    }

    /**
     * The FAQ loads at every start, with or without a session.
     */
    fun init(application: Application) {
        this.application = application
        loadFaq()
    }

    /**
     * Body of a GET, or of a POST when a body is given; any answer but 200 throws.
     */
    @Throws(IOException::class)
    fun request(path: String, token: String?, body: String? = null): String {
        // The path is appended as is, so it takes no leading slash after the URL's trailing "/".
        val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
        try {
            // Requests without a session, such as the FAQ and the access code login, send no
            // Authorization header.
            if (!token.isNullOrEmpty()) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The body is encoded as UTF-8.
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Any status but 200 throws, other 2xx codes included; the message holds the path and
            // the status.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("$path: ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // The connection is released whether the read succeeded or threw.
            connection.disconnect()
        }
    }

    /**
     * The request on an io thread, answered on the main thread.
     */
    fun requestAsync(path: String, token: String?, body: String? = null): Single<String> =
            Single.fromCallable { request(path, token, body) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * The paths are fetched one after another on a single io thread. If any fails, store never
     * runs and the error is only logged, so stored data stays as it was.
     */
    private fun <T> fetch(paths: List<String>, token: String?, store: (List<String>) -> T) {
        Single.fromCallable { paths.map { request(it, token) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ store(it) }, { Log.e("Model", "Loading failed", it) })
    }

    /**
     * The FAQ needs no session, so the intro's login help can show it.
     */
    fun loadFaq() = fetch(listOf("api/faq"), null) { (faq) ->
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(FAQCategory::class.java).findAll().deleteAllFromRealm()
            // A parse failure cancels the transaction, so the old FAQ stays.
            realm.copyToRealm(gson.fromJson(faq, Array<FAQCategory>::class.java).toList())
        }
    }

    /**
     * The json list follows the path order: 0 is projects, 1 is me, up to 8 for employees.
     * Inserting a path shifts every later index.
     */
    private fun load(token: String) = fetch(listOf("api/projects", "api/me", "api/inspections", "api/toolboxes",
            "api/publicinspections", "api/incidents", "api/incidenttypes", "api/incidentcauses", "api/employees"), token) { json ->
        // A logout or another login while this was loading makes it stale.
        if (this.token.value != token) return@fetch
        // Clearing and refilling happen in one transaction, so readers never see a half-loaded
        // user.
        Realm.getDefaultInstance().executeTransaction { realm ->
            clearUserData(realm)
            // Projects first: the inspections are linked to them by project number.
            gson.fromJson(json[0], EmbeddedProjects::class.java).projects?.let { realm.copyToRealm(it) }
            val user = gson.fromJson(json[1], User::class.java)
            // SessionManager.currentUser finds the logged-in user by this flag.
            user.isCurrent = true
            // Inspections, toolboxes and incidents are attached before the user is copied, so
            // copyToRealm stores them with it.
            gson.fromJson(json[2], EmbeddedInspections::class.java).inspections?.let { user.toDoItems.addAll(it) }
            gson.fromJson(json[3], EmbeddedToolboxes::class.java).toolboxes?.let { user.toDoItems.addAll(it) }
            gson.fromJson(json[4], EmbeddedPublicInspections::class.java).publicInspections?.let { realm.copyToRealm(it) }
            gson.fromJson(json[5], EmbeddedIncidents::class.java).incidents?.let { user.incidents.addAll(it) }
            realm.copyToRealm(user)
            gson.fromJson(json[6], EmbeddedIncidentTypes::class.java).incidentTypes?.let { realm.copyToRealm(it) }
            gson.fromJson(json[7], EmbeddedIncidentCauses::class.java).incidentCauses?.let { realm.copyToRealm(it) }
            gson.fromJson(json[8], EmbeddedEmployees::class.java).employees?.let { realm.copyToRealm(it) }
        }
        // Runs after the commit, so the count sees the new items.
        updateBadgeCount()
    }

    /**
     * Deletes everything but the FAQ. Runs inside a transaction.
     */
    fun clearUserData(realm: Realm) {
        // Copied out first, since deleteAll also removes the FAQ.
        val faq = realm.copyFromRealm(realm.where(FAQCategory::class.java).findAll())
        realm.deleteAll()
        realm.copyToRealm(faq)
    }

    /**
     * The launcher badge shows the current user's open to-do items.
     */
    fun updateBadgeCount() {
        // Only items not completed are counted; with no current user the count is 0.
        ShortcutBadger.applyCount(application, SessionManager.currentUser?.toDoItems?.count { !it.isCompleted } ?: 0)
    }

    /**
     * Keeps the push token until it has been sent to the server.
     */
    fun saveToken(application: Application, token: String) {
        // The flag is reset so a new token is sent even if an older one already was.
        application.sharedPreferences().saveString(PUSH_TOKEN_KEY, token)
        application.sharedPreferences().saveBoolean(SENT_TO_SERVER_KEY, false)
    }
}
