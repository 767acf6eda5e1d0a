package tv.galsalia.saonian;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sheben.SaoNian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a360_market";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
