package hk.edu.garderio.aic.basic_lr_provider;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "hk.edu.garderio.aic.basic_dhs_provider";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.04.3";
}
