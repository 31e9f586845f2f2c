/*
 * Shows a picker that lists either every incident type or every incident cause, chosen by the
 * "option" extra, and returns the id of the tapped entry to the caller. onCreate reads the extras,
 * opens a Realm that it keeps in a field while the list is shown, and gives the RecyclerView a
 * TypeAdapter or a CauseAdapter over all stored rows; onDestroy closes that Realm. A row tap runs
 * the lambda passed to the adapter, which calls selectOption to put the id and the echoed option
 * string into the result and finish. Views are fetched through findCachedViewById, which remembers
 * each findViewById result by id.
 */
package nl.obdebex.android.ui.incident;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.HashMap;

import nl.obdebex.android.activity.StartupActivity;
import nl.obdebex.android.extensions.ExtensionsKt;
import nl.obdebex.android.model.objects.Incident;
import nl.obdebex.android.model.objects.IncidentCause;
import nl.obdebex.android.model.objects.IncidentType;
import nl.obdebex.android.wl.witteveenbos.R;

public final class IncidentChooseActivity extends StartupActivity {

    public static final Companion Companion = new Companion(null);

    /**
     * Result extra key that carries the chosen row's id as an int.
     */
    private static final String EXTRA_INCIDENT_OPTION_SELECTED = "option_selected";
    /**
     * Key used both to read the requested list kind from the launching intent and to copy that
     * same value back into the result.
     */
    private static final String EXTRA_INCIDENT_OPTION = "option";

    /**
     * Incoming extra with the incident's database id; the default of -1 skips the lookup.
     */
    private static final String EXTRA_INCIDENT_ID = "incident_id";

    /**
     * Accepted values of the option extra; any other value, or none, leaves the list without an
     * adapter.
     */
    private static final String TYPE_INCIDENT_OPTION = "type";
    private static final String CAUSE_INCIDENT_OPTION = "cause";

    private Incident incident;
    /** Backs the option list; closed in onDestroy. */
    private Realm realm;
    /**
     * Set only when the option extra is "type"; it alone decides the title in onCreate.
     */
    private boolean typeMode;
    private boolean causeMode;
    /**
     * Created lazily by findCachedViewById and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * A null id finishes without calling setResult, so the caller gets the default RESULT_CANCELED
     * and no data. Otherwise the result carries the id and the option string the activity was
     * started with; for example, option "cause" and id 3 come back as option_selected=3 and
     * option="cause".
     */
    private void selectOption(Integer optionId) {
        if (optionId != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_INCIDENT_OPTION_SELECTED, optionId.intValue());
            resultIntent.putExtra(EXTRA_INCIDENT_OPTION, getIntent().getStringExtra(EXTRA_INCIDENT_OPTION));
            setResult(Activity.RESULT_OK, resultIntent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incident_picker);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        }

        // The incident is read with a short-lived Realm that is opened and closed right here,
        // apart from the Realm that backs the list.
        long id = getIntent().getLongExtra(EXTRA_INCIDENT_ID, -1L);
        if (id >= 0) {
            // This local variable shadows the realm field, so closing it does not touch the Realm
            // the adapter reads from.
            Realm realm = Realm.getDefaultInstance();
            if (realm != null) {
                incident = realm.where(Incident.class).equalTo(Incident.Companion.getID(), id).findFirst();
                realm.close();
            }
        }

        String option = getIntent().getStringExtra(EXTRA_INCIDENT_OPTION);
        if (TYPE_INCIDENT_OPTION.equals(option)) {
            typeMode = true;
            // Stored in the field because the adapter's live RealmResults need this Realm to stay
            // open.
            realm = Realm.getDefaultInstance();
            if (realm != null) {
                RecyclerView incidentOptionView = (RecyclerView) findCachedViewById(R.id.incidentOptionView);
                incidentOptionView.setAdapter(new TypeAdapter(
                        realm.where(IncidentType.class).findAll(),
                        type -> {
                            selectOption(type.getId());
                            return Unit.INSTANCE;
                        }));
            }
        } else if (CAUSE_INCIDENT_OPTION.equals(option)) {
            causeMode = true;
            realm = Realm.getDefaultInstance();
            if (realm != null) {
                RecyclerView incidentOptionView = (RecyclerView) findCachedViewById(R.id.incidentOptionView);
                incidentOptionView.setAdapter(new CauseAdapter(
                        realm.where(IncidentCause.class).findAll(),
                        cause -> {
                            selectOption(cause.getId());
                            return Unit.INSTANCE;
                        }));
            }
        }

        // Only typeMode picks the type title; a "cause" option, an unknown option or a missing one
        // all get the cause title.
        setTitle(getString(typeMode ? R.string.incident_choose_type : R.string.incident_choose_cause));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when no known option arrived, since only those two branches assign it.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the close icon set in onCreate; tapping it finishes without
        // setting a result.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null from findViewById is stored as well, but it reads back like a miss, so that id is
     * looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final class OptionViewHolder extends RecyclerView.ViewHolder {
        public OptionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows all incident types live: the true flag passed to super turns on auto-update, so
     * changes to the results refresh the rows while the Realm stays open.
     */
    public final class TypeAdapter extends RealmRecyclerViewAdapter<IncidentType, OptionViewHolder> {
        private final RealmResults<IncidentType> data;
        private final Function1<IncidentType, Unit> onClick;

        @SuppressWarnings("unchecked")
        public TypeAdapter(RealmResults<IncidentType> data, Function1<? super IncidentType, Unit> onClick) {
            super(data, true);
            this.data = data;
            // The cast narrows ? super IncidentType to IncidentType; the function is only ever
            // invoked with IncidentType rows.
            this.onClick = (Function1<IncidentType, Unit>) onClick;
        }

        public final Function1<IncidentType, Unit> getOnClick() {
            return onClick;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_incident_option, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // A null item leaves the row unbound, with neither its text nor its click listener
            // set.
            IncidentType type = getItem(position);
            if (type != null) {
                View itemView = holder.itemView;
                if (itemView != null) {
                    TextView optionTextView = itemView.findViewById(R.id.optionTextView);
                    if (optionTextView != null) {
                        Resources resources = IncidentChooseActivity.this.getResources();
                        // The label comes from the string resource named by locKey; when
                        // getStringByName gives null, the stored name is shown instead.
                        String text = ExtensionsKt.getStringByName(resources, type.getLocKey());
                        optionTextView.setText(text == null ? type.getName() : text);
                    }
                }

                View clickView = holder.itemView;
                if (clickView != null) {
                    // The listener is set on every bind, so a recycled holder always reports the
                    // row it now shows.
                    clickView.setOnClickListener(v -> getOnClick().invoke(type));
                }
            }
        }
    }

    /**
     * Works like TypeAdapter but over IncidentCause rows, using the same row layout and the same
     * label fallback from locKey to name.
     */
    public final class CauseAdapter extends RealmRecyclerViewAdapter<IncidentCause, OptionViewHolder> {
        private final RealmResults<IncidentCause> data;
        private final Function1<IncidentCause, Unit> onClick;

        @SuppressWarnings("unchecked")
        public CauseAdapter(RealmResults<IncidentCause> data, Function1<? super IncidentCause, Unit> onClick) {
            super(data, true);
            this.data = data;
            this.onClick = (Function1<IncidentCause, Unit>) onClick;
        }

        public final Function1<IncidentCause, Unit> getOnClick() {
            return onClick;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_incident_option, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            IncidentCause cause = getItem(position);
            if (cause != null) {
                View itemView = holder.itemView;
                if (itemView != null) {
                    TextView optionTextView = itemView.findViewById(R.id.optionTextView);
                    if (optionTextView != null) {
                        Resources resources = IncidentChooseActivity.this.getResources();
                        String text = ExtensionsKt.getStringByName(resources, cause.getLocKey());
                        optionTextView.setText(text == null ? cause.getName() : text);
                    }
                }

                View clickView = holder.itemView;
                if (clickView != null) {
                    clickView.setOnClickListener(v -> getOnClick().invoke(cause));
                }
            }
        }
    }

    /**
     * Holds no members; the marker constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
