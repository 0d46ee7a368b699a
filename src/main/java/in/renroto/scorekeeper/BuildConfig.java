package in.renroto.scorekeeper;

/**
 * Automatic build config file.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "in.renroto.scorekeeper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "renroto";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "2.11";
  public static final int BUILD_TYPE_INT = 3;
}
