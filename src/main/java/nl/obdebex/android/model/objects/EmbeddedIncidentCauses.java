/*
 * Wrapper around a nested _embedded holder whose inner incidentcause list contains IncidentCause
 * items. getIncidentCauses reaches through the holder and returns that list, or null when
 * _embedded is null; the inner list may itself be null.
 */
package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedIncidentCauses {

    private IncidentCauses _embedded;

    public final List<IncidentCause> getIncidentCauses() {
        IncidentCauses causes = _embedded;
        if (causes != null) {
            return causes.getIncidentcause();
        }
        return null;
    }

    private static final class IncidentCauses {

        private List<? extends IncidentCause> incidentcause;

        public IncidentCauses() {
        }

        public final List<IncidentCause> getIncidentcause() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<IncidentCause>) this.incidentcause;
        }

        public final void setIncidentcause(List<? extends IncidentCause> list) {
            this.incidentcause = list;
        }
    }

}
