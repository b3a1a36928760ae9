package uni.UNI2770E01;

public final class BuildConfig {
  public static final String APPLICATION_ID = "uni.UNI2770E01";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "1.5.2";
  public static final int VERSION_CODE = 152;
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String UTSVersion = "31423244413634";
  
}
