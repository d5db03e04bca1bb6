package com.brarofen.ads.sdk;

import android.content.Context;

/**
 * Values that the app sets once when it starts, read by the SDK's utilities.
 */
public final class EventBusRegistry {

  /**
   * The application context, read by NetworkUtil.getNetworkType().
   */
  public static Context context;

  /**
   * The publisher id sent as "pid" with every ad request.
   */
  public static String pid;
}
