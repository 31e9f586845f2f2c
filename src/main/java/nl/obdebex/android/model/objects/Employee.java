/*
 * Realm-persisted employee with an Integer id and first, middle and last name parts, which Gson
 * maps from the lowercase JSON keys in @SerializedName. getFullName and getFullNameReverse rebuild
 * display strings from the stored parts on each call, leaving out a null or blank middle name. The
 * getters and setters go through the realmGet$/realmSet$ accessors. The Companion returns the
 * class name and field names as strings.
 */
package nl.obdebex.android.model.objects;

import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.nl_obdebex_android_model_objects_EmployeeRealmProxyInterface;

import nl.obdebex.android.interfaces.CascadeDeletable;

public class Employee extends RealmObject implements CascadeDeletable, nl_obdebex_android_model_objects_EmployeeRealmProxyInterface {

    /**
     * Static name strings reached only through the nested Companion. They hold the Java field
     * names, not the JSON keys; for example, FIRSTNAME is "firstName" while the JSON key is
     * "firstname".
     */
    private static String _NAME;
    private static String ID;
    private static String FIRSTNAME;
    private static String MIDDLENAME;
    private static String LASTNAME;

    static {
        _NAME = "Employee";
        ID = "id";
        FIRSTNAME = "firstName";
        LASTNAME = "lastName";
        MIDDLENAME = "middleName";
    }

    private Integer id;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("middlename")
    private String middleName;
    @SerializedName("lastname")
    private String lastName;

    /**
     * Marked transient, so Gson skips them when reading or writing JSON. They are written by the
     * constructor and the two setters below.
     */
    private transient String fullName;
    private transient String fullNameReverse;

    public final String getFirstName() {
        return realmGet$firstName();
    }

    public final void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    /**
     * Builds the name on each call. For example, first "A", middle "B", last "C" gives "A B C",
     * and the same with middle null or "  " gives "A C". A null first or last name is formatted as
     * the text "null".
     */
    public final String getFullName() {
        String fullName;
        // A null middle name, or one that StringsKt.isBlank accepts, uses the two-part format so
        // that no double space appears.
        if (realmGet$middleName() == null || StringsKt.isBlank(realmGet$middleName())) {
            fullName = String.format("%s %s", realmGet$firstName(), realmGet$lastName());
        } else {
            fullName = String.format("%s %s %s", realmGet$firstName(), realmGet$middleName(), realmGet$lastName());
        }
        return fullName;
    }

    /**
     * Puts the last name first, followed by a comma. For example, A/B/C gives "C, A B", and with
     * no middle name it gives "C, A". A blank middle name is dropped as in getFullName.
     */
    public final String getFullNameReverse() {
        String fullNameReverse;
        if (realmGet$middleName() == null || StringsKt.isBlank(realmGet$middleName())) {
            fullNameReverse = String.format("%s, %s", realmGet$lastName(), realmGet$firstName());
        } else {
            fullNameReverse = String.format("%s, %s %s", realmGet$lastName(), realmGet$firstName(), realmGet$middleName());
        }
        return fullNameReverse;
    }

    public final Integer getId() {
        return realmGet$id();
    }

    public final void setId(Integer id) {
        realmSet$id(id);
    }

    public final String getLastName() {
        return realmGet$lastName();
    }

    public final void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public final String getMiddleName() {
        return realmGet$middleName();
    }

    public final void setMiddleName(String middleName) {
        realmSet$middleName(middleName);
    }

    /**
     * checkNotNullParameter throws NullPointerException on null. Only the transient field is set.
     */
    public final void setFullName(String fullName) {
        Intrinsics.checkNotNullParameter(fullName, "<set-?>");
        this.fullName = fullName;
    }

    public final void setFullNameReverse(String fullNameReverse) {
        Intrinsics.checkNotNullParameter(fullNameReverse, "<set-?>");
        this.fullNameReverse = fullNameReverse;
    }

    /**
     * On a Realm proxy, the object context is injected first. Then id defaults to 0 and both
     * full-name fields to "", while the three name parts stay null.
     */
    public Employee() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(0);
        this.fullName = "";
        this.fullNameReverse = "";
    }

    /**
     * Empty, because an employee holds only scalar fields and no child objects to delete.
     */
    @Override
    public void deleteCascade() {
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    @Override
    public String realmGet$middleName() {
        return this.middleName;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$middleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Returns the static name strings; for example, getMIDDLENAME() returns "middleName".
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String get_NAME() {
            return Employee._NAME;
        }

        public final String getID() {
            return Employee.ID;
        }

        public final String getFIRSTNAME() {
            return Employee.FIRSTNAME;
        }

        public final String getLASTNAME() {
            return Employee.LASTNAME;
        }

        public final String getMIDDLENAME() {
            return Employee.MIDDLENAME;
        }
    }

    public static final Companion Companion = new Companion(null);
}
