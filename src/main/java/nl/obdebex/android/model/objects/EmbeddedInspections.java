package nl.obdebex.android.model.objects;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.Date;
import java.util.List;

import nl.obdebex.android.model.objects.inspection.Inspection;
import nl.obdebex.android.model.objects.inspection.InspectionResults;

public final class EmbeddedInspections {
    private Inspections _embedded;

    public final List<ToDoItem> getInspections() {
        Inspections embedded = this._embedded;
        List<ToDoItem> inspections = embedded != null ? embedded.getInspections() : null;
        if (inspections != null) {
            for (ToDoItem toDoItem : inspections) {
                Inspection inspection = toDoItem.getInspection();
                String projectNumber = inspection != null ? inspection.getProjectNumber() : null;

                Inspection currentInspection;
                InspectionResults inspectionResults = null;
                // Linking happens only when the inspection has a project number and results;
                // otherwise setProjectId is not called and the existing value stays.
                if (projectNumber != null) {
                    currentInspection = toDoItem.getInspection();
                    InspectionResults results = currentInspection != null ? currentInspection.getResults() : null;
                    if (results != null) {
                        // Link the results to the locally stored project with this external id
                        Realm realm = Realm.getDefaultInstance();
                        RealmQuery<Project> query;
                        RealmQuery<Project> projectQuery;
                        Project project;
                        // Stays null when no Project matches, so the results' projectId is
                        // overwritten with null rather than kept.
                        String projectId = null;
                        if (realm != null && (query = realm.where(Project.class)) != null
                                && (projectQuery = query.equalTo(Project.Companion.getEXTERNAL_ID(), projectNumber)) != null
                                && (project = projectQuery.findFirst()) != null) {
                            projectId = project.getId();
                        }
                        // The Realm is closed before setProjectId, which receives only the id
                        // String copied out of the Project.
                        if (realm != null) {
                            realm.close();
                        }

                        results.setProjectId(projectId);
                    }
                }
                currentInspection = toDoItem.getInspection();

                if (currentInspection != null) {
                    inspectionResults = currentInspection.getResults();
                }

                if (inspectionResults != null) {
                    inspectionResults.setOmschrijving(toDoItem.getDescription());
                }

                currentInspection = toDoItem.getInspection();
                // A null inspection, null results and a null date all count as no date. For
                // example, an item without an inspection becomes not self-assignable, while an
                // item whose results have a date keeps its current flag.
                Date date = (currentInspection == null || (inspectionResults = currentInspection.getResults()) == null) ? null: inspectionResults.getDate();

                if (date == null) {
                    toDoItem.setSelfAssignable(false);
                }
            }
        }
        return inspections;
    }

    private static final class Inspections {
        private List<? extends ToDoItem> inspections;

        public Inspections() {
        }

        public final List<ToDoItem> getInspections() {
            return (List<ToDoItem>) this.inspections;
        }

        public final void setInspections(List<? extends ToDoItem> list) {
            this.inspections = list;
        }
    }

}
