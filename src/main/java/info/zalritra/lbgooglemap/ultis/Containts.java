package info.zalritra.lbgooglemap.ultis;

/**
 * Keys and base address for Google's Places, Geocoding, Directions and Distance Matrix web
 * services. The keys are placeholders to be replaced with real ones.
 */
public class Containts {
    /**
     * System property that points the web services at another server, for example
     * -Dmaps.api.base=http://127.0.0.1:PORT. Without it Google's own address is used.
     */
    public static final String API_BASE_PROPERTY = "maps.api.base";
    public static final String DEFAULT_API_BASE = "https://maps.googleapis.com";

    /**
     * Scheme, host and port only, with no trailing "/"; the callers append "/maps/api/...".
     */
    public static String getApiBase() {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.trim().equals("")) {
            return DEFAULT_API_BASE;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Nearby search, place details, distance matrix and the routes of the place search screen.
     */
    public static String getApiKey() {
        return "YOUR_PLACES_API_KEY";
    }

    public static String getApiKeyTextSearch() {
        return "YOUR_TEXT_SEARCH_API_KEY";
    }

    public static String getApiKeyAutoTextSearch() {
        return "YOUR_AUTOCOMPLETE_API_KEY";
    }

    /**
     * Routes of the text search screen, and the reverse geocoding of the place search screen.
     */
    public static String getApiKeyRouteTextSearch() {
        return "YOUR_DIRECTIONS_API_KEY";
    }
}
