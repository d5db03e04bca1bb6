/*
 * Reports the device's connectivity as -1 (not connected), 0 (mobile) or 1 (any other connected
 * type), reading the active network through the context held in EventBusRegistry.
 */
package com.brarofen.ads.sdk.legacy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarofen.ads.sdk.EventBusRegistry;

public final class NetworkUtil {

  private static boolean initialized = false;

  public static int getNetworkType() {
    final ConnectivityManager connectivityManager =
        (ConnectivityManager) EventBusRegistry.context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork;
    // A NullPointerException here, as when the service lookup returned null, is printed and mapped
    // to the not-connected value -1.
    try {
      activeNetwork = connectivityManager.getActiveNetworkInfo();
    } catch (NullPointerException e) {
      e.printStackTrace();
      return -1;
    }

    return getNetworkType(activeNetwork);
  }

  /**
   * Returns -1 when not connected, 0 for a mobile connection and 1 for any other type.
   */
  public static int getNetworkType(NetworkInfo info) {
    if (info != null && info.isConnected()) {

      if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        return 0;
      }
      return 1;
    }
    return -1;
  }
}
