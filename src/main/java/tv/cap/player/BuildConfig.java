package tv.cap.player;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "tv.cap.player";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.2.1";
    public static final Boolean PRODUCTION = true;
    public static final String API_URL = "https://api.service.example";
}
