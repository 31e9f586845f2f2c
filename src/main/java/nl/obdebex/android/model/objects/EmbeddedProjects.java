/*
 * Wrapper around a nested _embedded holder whose inner list contains Project items. getProjects
 * reaches through the holder and returns that list, or null when _embedded is null; the inner list
 * may itself be null.
 */
package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedProjects {
    private Projects _embedded;

    public final List<Project> getProjects() {
        Projects projects = _embedded;
        if (projects != null) {
            return projects.getProjects();
        }
        return null;
    }

    private static final class Projects {
        private List<? extends Project> projects;

        public Projects() {
        }

        public final List<Project> getProjects() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<Project>) this.projects;
        }

        public final void setProjects(List<? extends Project> list) {
            this.projects = list;
        }
    }

}
