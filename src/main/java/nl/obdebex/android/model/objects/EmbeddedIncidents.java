/*
 * Wrapper around a nested _embedded holder whose inner list contains Incident items. getIncidents
 * reaches through the holder and returns that list, or null when _embedded is null; the inner list
 * may itself be null.
 */
package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedIncidents {

    private Incidents _embedded;

    public final List<Incident> getIncidents() {
        Incidents incidents = _embedded;
        if (incidents != null) {
            return incidents.getIncidents();
        }
        return null;
    }

    private static final class Incidents {

        private List<? extends Incident> incidents;

        public Incidents() {
        }

        public final List<Incident> getIncidents() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<Incident>) this.incidents;
        }

        public final void setIncidents(List<? extends Incident> list) {
            this.incidents = list;
        }
    }

}
