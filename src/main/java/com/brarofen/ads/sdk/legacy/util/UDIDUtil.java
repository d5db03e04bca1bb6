package com.brarofen.ads.sdk.legacy.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UDIDUtil {

  private static final String PREFS_NAME = "ads_sdk";
  private static final String KEY_UDID = "udid";

  /**
   * Returns the id made on the first call and kept in the app's preferences, so it stays the same
   * after a restart.
   */
  public static synchronized String getUDID(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String udid = prefs.getString(KEY_UDID, null);
    if (udid == null) {
      udid = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_UDID, udid).commit();
    }
    return udid;
  }
}
