package nl.obdebex.android;

/**
 * The build's settings (Gradle would generate this class).
 */
public final class BuildConfig {
    public static final boolean SHOW_INCIDENTS = true;
    public static final boolean USE_KEYCLOAK = true;
    public static final String APP_NAME = "Acme Engineering";
    /**
     * The app's server; the system property obdebex.server.url points it elsewhere.
     */
    public static final String SERVER_URL = "http://127.0.0.1:8765/";
}
