/*
 * Wrapper around a nested _embedded holder whose inner list contains Employee items. getEmployees
 * reaches through the holder and returns that list, or null when _embedded is null; the inner list
 * may itself be null.
 */
package nl.obdebex.android.model.objects;

import java.util.List;

public final class EmbeddedEmployees {
    private Employees _embedded;

    public final List<Employee> getEmployees() {
        Employees employees = _embedded;
        if (employees != null) {
            return employees.getEmployees();
        }
        return null;
    }

    private static final class Employees {
        private List<? extends Employee> employees;

        public Employees() {
        }

        public final List<Employee> getEmployees() {
            // Unchecked cast that changes only the static type; the same list object is returned.
            return (List<Employee>) this.employees;
        }

        public final void setEmployees(List<? extends Employee> list) {
            this.employees = list;
        }
    }

}
