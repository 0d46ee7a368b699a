/*
 * Holds the base URLs for the scoring service and the overlay site in production, test and local
 * setups, plus the app's internal name.
 */
package in.renroto.scorekeeper;

public class AppConfig {
    /**
     * Every base URL here ends with a slash, so relative paths can be appended directly.
     */
    public static final String DOMAIN_PRODUCTION = "https://scoring.example/index.php/";
    public static final String DOMAIN_TEST = "https://test.scoring.example/index.php/";
    public static final String DOMAIN_LOCAL = "http://192.168.1.8:8080/index.php/";

    public static  final String OVERLAY_DOMAIN_PRODUCTION = "https://overlays.example/";
    public static  final String OVERLAY_DOMAIN_TEST = "https://test.overlays.example/";
    public static  final String OVERLAY_DOMAIN_LOCAL = "http://192.168.1.8:8081/";

    public static final String APP_INTERNAL_NAME = "renroto";
}
