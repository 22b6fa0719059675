package com.cymetro.wankasportwristlet;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean HIDE_K1=Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cymetro.wankaoverseas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wankaForeign";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "3.6.9.wanka.r";
  public static final boolean SHOW_SCALE = true;
  public static final boolean NEED_UPGRADE = true;
  public static final boolean SHOW_THRID_PARTY_SERVICE = false;
  public static final boolean UNIT_IS_MILE = Boolean.parseBoolean("false");
  public static final boolean is_version_cloud = true;
  public static final String DEFAULT_LANG = "en";
  public static final String[] OPTIONAL_LANG = new String[]{"zh","en","es","de"};
  public static final String FLAVOR_company = "wanka";
  public static final String FLAVOR_service = "foreign";
  public static final boolean IS_FOREIGN = Boolean.parseBoolean("true");
  public static final boolean HIDE_MAP_VOICE = Boolean.parseBoolean("true");

}
