package nl.obdebex.android.model.objects;

import java.util.List;

import nl.obdebex.android.model.objects.inspection.Inspection;

public final class EmbeddedPublicInspections {

    private PublicInspections _embedded;

    public final List<ToDoItem> getPublicInspections() {
        List<ToDoItem> inspections = null;

        PublicInspections embedded = this._embedded;
        if (embedded != null) {
            inspections = embedded.getInspections();
        }

        if (inspections != null) {
            for (ToDoItem item : inspections) {
                // Set on every item unconditionally, unlike EmbeddedInspections, which clears the
                // flag when the results have no date.
                item.setSelfAssignable(true);

                Inspection inspection = item.getInspection();
                if (inspection != null) {
                    inspection.setResults(null);
                }
            }
        }

        PublicInspections holder = this._embedded;
        inspections = null;

        if (holder != null) {
            inspections = holder.getInspections();
        }

        return inspections;
    }

    private static final class PublicInspections {

        private List<? extends ToDoItem> inspections;

        public PublicInspections() {
        }

        public final List<ToDoItem> getInspections() {
            return (List<ToDoItem>) inspections;
        }

        public final void setInspections(List<? extends ToDoItem> list) {
            inspections = list;
        }
    }

}
