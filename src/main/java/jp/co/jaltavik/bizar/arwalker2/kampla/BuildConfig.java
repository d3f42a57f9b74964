package jp.co.jaltavik.bizar.arwalker2.kampla;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.jaltavik.bizar.arwalker2.ttg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "laterra";
  public static final int VERSION_CODE = 1500;
  public static final String VERSION_NAME = "1.5.0";
}
