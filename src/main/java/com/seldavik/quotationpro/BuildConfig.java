package com.seldavik.quotationpro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.sampleco.brightfieldenergy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BrightfieldEnergy";
  public static final String APP_NAME = "Brightfield Energy";
  public static final String BASE_URL = "https://api.sampleco.example/api/web/v1/";
  public static final long FORCE_RESET_DATASTORE_VERSION = 10003L;
  public static final String NOTIFICATION_TITLE = "Brightfield Energy";
  public static final String CONTACT_US_INIT_MESSAGE = "Brightfield Energy - Android";
  public static final int VERSION_CODE = 10005;
  public static final String VERSION_NAME = "1.0.5";
}
