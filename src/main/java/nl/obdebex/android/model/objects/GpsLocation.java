/*
 * Realm-persisted latitude/longitude pair, which Gson reads from the JSON keys "lat" and "lon".
 * The getters and setters go through the realmGet$/realmSet$ accessors, so a managed proxy's
 * overrides handle storage. The Companion returns the two field names as strings.
 */
package nl.obdebex.android.model.objects;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import io.realm.nl_obdebex_android_model_objects_GpsLocationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import nl.obdebex.android.interfaces.CascadeDeletable;

public class GpsLocation extends RealmObject implements CascadeDeletable, nl_obdebex_android_model_objects_GpsLocationRealmProxyInterface {

    private static String LATITUDE;
    private static String LONGITUDE;

    static {
        LATITUDE = "latitude";
        LONGITUDE = "longitude";
    }

    /**
     * Primitive doubles, so neither can be null and both start at 0.0. A JSON object missing "lat"
     * leaves latitude at 0.0, which cannot be told apart from a real zero.
     */
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lon")
    private double longitude;

    public final double getLatitude() {
        return realmGet$latitude();
    }

    public final void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public final double getLongitude() {
        return realmGet$longitude();
    }

    public final void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    /**
     * Sets no field defaults; it only injects the Realm object context when this instance is a
     * proxy.
     */
    public GpsLocation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Empty, because a location has no child objects to delete.
     */
    @Override
    public void deleteCascade() {
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the Java field names, not the JSON keys; for example, getLATITUDE() returns
     * "latitude", not "lat".
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getLATITUDE() {
            return GpsLocation.LATITUDE;
        }

        public final String getLONGITUDE() {
            return GpsLocation.LONGITUDE;
        }
    }

    public static final Companion Companion = new Companion(null);
}
