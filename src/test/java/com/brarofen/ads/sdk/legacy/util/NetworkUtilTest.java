/*
 * Checks NetworkUtil.getNetworkType against Robolectric's ConnectivityManager shadow. The test
 * points EventBusRegistry.context at the test application, takes the connectivity service from
 * that same context, then swaps the active network the shadow reports and reads the code back
 * after each swap.
 */
package com.brarofen.ads.sdk.legacy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarofen.ads.sdk.EventBusRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

  /**
   * Builds a NetworkInfo through the shadow factory, with the detailed state derived from the
   * coarse one so the two always agree; for example, DISCONNECTED gives
   * DetailedState.DISCONNECTED. The 0 is the subtype and true marks the network as available.
   */
  private static NetworkInfo network(int type, NetworkInfo.State state) {
    NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
    return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
  }

  @Test
  public void getNetworkTypeTellsNoneMobileOrOther() {
    // Set before the service is fetched, so the shadowed manager below belongs to the same context
    // that getNetworkType reads.
    EventBusRegistry.context = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) EventBusRegistry.context
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    shadowOf(cm).setActiveNetworkInfo(
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
    // Connected Wi-Fi gives 1 and connected mobile gives 0. A disconnected network and no active
    // network at all both give -1.
    assertEquals(1, NetworkUtil.getNetworkType());
    shadowOf(cm).setActiveNetworkInfo(
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
    assertEquals(0, NetworkUtil.getNetworkType());
    shadowOf(cm).setActiveNetworkInfo(
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
    assertEquals(-1, NetworkUtil.getNetworkType());
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(-1, NetworkUtil.getNetworkType());
  }
}
