/*
 * Lists the signed-in user's incidents, newest first, and shows an empty-state icon and label when
 * there are none. onCreate sorts the user's incident list by date, wraps it in an auto-updating
 * IncidentAdapter, and passes a callback that the adapter's getItemCount calls to show or hide the
 * empty views. Each row shows the incident's type name, state text and date; tapping a row stores
 * the incident in SessionManager and opens IncidentActivity read-only, while the floating button
 * opens IncidentActivity with no extras. onResume asks the adapter to rebind every row.
 */
package nl.obdebex.android.ui.incident;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Objects;

import nl.obdebex.android.activity.StartupActivity;
import nl.obdebex.android.extensions.ExtensionsKt;
import nl.obdebex.android.extensions.LanguageManager;
import nl.obdebex.android.managers.SessionManager;
import nl.obdebex.android.model.objects.Incident;
import nl.obdebex.android.model.objects.IncidentType;
import nl.obdebex.android.model.objects.User;
import nl.obdebex.android.wl.witteveenbos.R;

public final class IncidentOverviewActivity extends StartupActivity {

    public static final class IncidentViewHolder extends RecyclerView.ViewHolder {
        public IncidentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds Incident rows; the true flag passed to super turns on auto-update, so Realm changes
     * redraw the list.
     */
    public static final class IncidentAdapter extends RealmRecyclerViewAdapter<Incident, IncidentViewHolder> {
        private final Context context;
        private final Function1<Integer, Unit> countCallback;
        private final SimpleDateFormat dateFormat;

        @SuppressWarnings("unchecked")
        public IncidentAdapter(Context context, RealmResults<Incident> data,
                Function1<? super Integer, Unit> countCallback) {
            super(data, true);
            this.context = context;
            this.countCallback = (Function1<Integer, Unit>) countCallback;
            // The pattern prints the day without padding, the full month name in the saved locale,
            // a four-digit year and a 24-hour time; a date on day 5 at 14:07 prints as "5 <month
            // name> <year>, 14:07".
            this.dateFormat = new SimpleDateFormat("d MMMM yyyy, HH:mm",
                    LanguageManager.INSTANCE.getSavedLocale(context));
        }

        public final Context getContext() {
            return context;
        }

        @Override
        public IncidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the stored context rather than the parent's.
            View view = LayoutInflater.from(context).inflate(R.layout.row_incident, parent, false);
            return new IncidentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IncidentViewHolder holder, int position) {
            Incident incident = getItem(position);
            if (incident != null) {

                String incidentType = incident.getType();
                // A null or empty type goes to the else branch and shows the fixed no-type title.
                if (incidentType != null && incidentType.length() > 0) {

                    // Each bind of a row that has a type opens its own Realm and closes it after
                    // the lookup.
                    Realm realm = Realm.getDefaultInstance();
                    if (realm != null) {
                        // Look up the incident type to show its (localised) name as title
                        realm.executeTransaction(transaction -> {
                            // The incident's type is a string, so it must parse as an int;
                            // Integer.parseInt throws NumberFormatException for anything else. If
                            // no IncidentType matches, type is null.
                            IncidentType type = realm.where(IncidentType.class)
                                    .equalTo(IncidentType.Companion.getID(),
                                            Integer.parseInt(incident.getType()))
                                    .findFirst();
                            if (holder != null) {
                                View itemView = holder.itemView;
                                if (itemView != null) {
                                    TextView incidentTitleView = itemView.findViewById(R.id.incidentTitleView);
                                    if (incidentTitleView != null) {
                                        String text = ExtensionsKt.getStringByName(getContext().getResources(),
                                                type != null ? type.getLocKey() : null);
                                        // Localised text comes first, then the stored name; with
                                        // no matching type both are null, and the title is set to
                                        // null.
                                        incidentTitleView.setText(text == null
                                                ? (type != null ? type.getName() : null)
                                                : text);
                                    }
                                }
                            }
                        });
                        realm.close();
                    }
                } else {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        TextView incidentTitleView = itemView.findViewById(R.id.incidentTitleView);
                        if (incidentTitleView != null) {
                            incidentTitleView.setText(context.getString(R.string.incident_overview_item_title_no_type));
                        }
                    }
                }

                View stateItemView = holder.itemView;
                if (stateItemView != null) {
                    TextView incidentStateView = stateItemView.findViewById(R.id.incidentStateView);
                    if (incidentStateView != null) {
                        String state = incident.getState();
                        // Objects.equals allows a null state; any state other than the three known
                        // ones shows an empty label.
                        incidentStateView.setText(Objects.equals(state, Incident.Companion.getSTATE_RECEIVED())
                                ? context.getString(R.string.incident_state_received)
                                : Objects.equals(state, Incident.Companion.getSTATE_MODIFIED())
                                ? context.getString(R.string.incident_state_modified)
                                : Objects.equals(state, Incident.Companion.getSTATE_FAILED())
                                ? context.getString(R.string.incident_state_failed)
                                : "");
                    }
                }

                View dateItemView = holder.itemView;
                if (dateItemView != null) {
                    TextView incidentDateView = dateItemView.findViewById(R.id.incidentDateView);
                    if (incidentDateView != null) {
                        incidentDateView.setText(dateFormat.format(incident.getDate()));
                    }
                }

                View clickView = holder.itemView;
                if (clickView != null) {
                    clickView.setOnClickListener(v -> {
                        // The intent carries only the read-only flag, and the incident itself is
                        // passed through SessionManager.
                        SessionManager.INSTANCE.setIncident(incident);
                        Intent intent = new Intent(getContext(), IncidentActivity.class);
                        intent.putExtra("intent_read_only", true);
                        getContext().startActivity(intent);
                    });
                }
            }
        }

        // Reports the item count so the activity can toggle its empty state
        @Override
        public int getItemCount() {
            // The callback runs each time RecyclerView asks for the count, so the empty views
            // track the current size without a separate change listener.
            int count = super.getItemCount();
            countCallback.invoke(count);
            return count;
        }
    }

    /**
     * Kept in a field so onResume can rebind the rows.
     */
    private IncidentAdapter adapter;
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incident_overview);
        // The toolbar must be installed first so that getSupportActionBar returns it and the up
        // button appears on it.
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbarView));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((FloatingActionButton) findCachedViewById(R.id.fab)).setOnClickListener(v ->
                startActivity(new Intent(this, IncidentActivity.class)));

        // With no user, or a user whose incident list is null, the adapter is given null data.
        User user = SessionManager.INSTANCE.getCurrentUser();
        RealmList<Incident> incidents;
        RealmResults<Incident> sortedIncidents;
        if (user != null && (incidents = user.getIncidents()) != null) {
            // Sorting the RealmList gives live RealmResults ordered by date, newest first.
            sortedIncidents = incidents.sort(Incident.Companion.getDATE(), Sort.DESCENDING);
        } else {
            sortedIncidents = null;
        }

        adapter = new IncidentAdapter(this, sortedIncidents, count -> {
            // A count of 3, for example, hides both empty views; a count of 0 shows them.
            if (count > 0) {
                ImageView emptyIncidentIconView = (ImageView) findCachedViewById(R.id.emptyIncidentIconView);
                if (emptyIncidentIconView != null) {
                    emptyIncidentIconView.setVisibility(View.GONE);
                }
                TextView emptyIncidentLabelView = (TextView) findCachedViewById(R.id.emptyIncidentLabelView);
                if (emptyIncidentLabelView != null) {
                    emptyIncidentLabelView.setVisibility(View.GONE);
                }
            } else {
                ImageView emptyIncidentIconView = (ImageView) findCachedViewById(R.id.emptyIncidentIconView);
                if (emptyIncidentIconView != null) {
                    emptyIncidentIconView.setVisibility(View.VISIBLE);
                }
                TextView emptyIncidentLabelView = (TextView) findCachedViewById(R.id.emptyIncidentLabelView);
                if (emptyIncidentLabelView != null) {
                    emptyIncidentLabelView.setVisibility(View.VISIBLE);
                }
            }
            return Unit.INSTANCE;
        });

        RecyclerView incidentRecyclerView = (RecyclerView) findCachedViewById(R.id.incidentRecyclerView);
        incidentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        incidentRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecyclerView.Adapter<IncidentViewHolder> currentAdapter = adapter;
        if (currentAdapter != null) {
            // Rebinding reruns each row's type lookup and the count callback, so titles and the
            // empty state reflect changes made while the activity was in the background, for
            // example an incident added from the floating button.
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A view id missing from the layout stores null, which reads back like a miss, so it is looked
     * up again on the next call.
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
}
