package jalriren;

/**
 * Entry point of the jalriren package: the generated proxies call touch() from their static
 * initialisers, and the app gets its Xtream API client here.
 */
public abstract class Jalriren {

    /**
     * Called only so that this class is initialised first; it has nothing to load.
     */
    public static void touch() {}

    /**
     * Every call returns a new client with no URL. setUrl must be called before it builds URLs or
     * fetches anything.
     */
    public static ApiClient newApiClient() {
        return new ApiClient();
    }
}
