package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedToolboxes {

    private Toolboxes _embedded;

    public final List<ToDoItem> getToolboxes() {
        Toolboxes toolboxes = _embedded;
        if (toolboxes != null) {
            return toolboxes.getToolboxes();
        }
        return null;
    }

    private static final class Toolboxes {

        private List<? extends ToDoItem> toolboxes;

        public Toolboxes() {
        }

        public final List<ToDoItem> getToolboxes() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<ToDoItem>) this.toolboxes;
        }

        public final void setToolboxes(List<? extends ToDoItem> list) {
            this.toolboxes = list;
        }
    }

}
