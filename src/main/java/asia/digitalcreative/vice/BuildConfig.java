package asia.digitalcreative.vice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "asia.digitalcreative.vice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhuo";
  public static final int VERSION_CODE = 108015;
  public static final String VERSION_NAME = "2.1.8";
  public static final String BASE_APP_URL = "http://newappcms.example/";
  public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
  public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
}
