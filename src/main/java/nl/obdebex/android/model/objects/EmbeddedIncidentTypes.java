/*
 * Wrapper around a nested _embedded holder whose inner incidenttype list contains IncidentType
 * items. getIncidentTypes reaches through the holder and returns that list, or null when _embedded
 * is null; the inner list may itself be null.
 */
package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedIncidentTypes {

    private IncidentTypes _embedded;

    public final List<IncidentType> getIncidentTypes() {
        IncidentTypes types = _embedded;
        if (types != null) {
            return types.getIncidenttype();
        }
        return null;
    }

    private static final class IncidentTypes {

        private List<? extends IncidentType> incidenttype;

        public IncidentTypes() {
        }

        public final List<IncidentType> getIncidenttype() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<IncidentType>) this.incidenttype;
        }

        public final void setIncidenttype(List<? extends IncidentType> list) {
            this.incidenttype = list;
        }
    }

}
