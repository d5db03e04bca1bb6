/*
 * Exercises SystemUtil against Robolectric shadows. setUp points the shared EventBusRegistry
 * values at the test application and a fixed pid, and setDevice plants a device id and a Wi-Fi MAC
 * in the telephony and Wi-Fi shadows. Each test then reads back request parameters, manifest
 * version data or device facts.
 */
package com.brarofen.ads.sdk.legacy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.brarofen.ads.sdk.EventBusRegistry;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

  private Application context;

  /**
   * Runs before each test, so every fillCommonParams call sees this pid and context.
   */
  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    EventBusRegistry.context = context;
    EventBusRegistry.pid = "pid-42";
  }

  /**
   * Each call replaces both values; a null device id stands for a phone that reports none.
   */
  private void setDevice(String deviceId, String mac) {
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
        .setDeviceId(deviceId);
    WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
    shadowOf(wifiInfo).setMacAddress(mac);
    shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
        .setConnectionInfo(wifiInfo);
  }

  @Test
  public void fillCommonParamsAddsTheRequestFields() {
    setDevice("356938035643809", "02:11:22:33:44:55");
    // A null map makes fillCommonParams build a new one. The imei and mac come back as fixed
    // encoded strings, not as the raw values planted by setDevice.
    Map<String, String> params = SystemUtil.fillCommonParams(context, null);
    assertEquals("pid-42", params.get("pid"));
    // 36 is the length of a random UUID's string form: 32 hex digits plus 4 hyphens.
    assertEquals(36, params.get("udid").length());
    assertEquals("MzU2OTM4MDM1NjQzODA5", params.get("imei"));
    assertEquals("MDI6MTE6MjI6MzM6NDQ6NTU=", params.get("mac"));
    assertEquals("1.6.6", params.get("adsdk_version"));
    assertEquals("com.teltator.strategy.doudizhu", params.get("media_pn"));

    Map<String, String> given = new HashMap<String, String>();
    given.put("slot", "banner");
    // A given map is filled in place and returned as the same object, keeping its own entries. Its
    // udid matches the first call's because the id is stored in preferences once it has been made.
    assertSame(given, SystemUtil.fillCommonParams(context, given));
    assertEquals("banner", given.get("slot"));
    assertEquals(params.get("udid"), given.get("udid"));

    // Without a context nothing is added: a null map comes back as null, and a given map stays
    // empty.
    assertNull(SystemUtil.fillCommonParams(null, null));
    Map<String, String> untouched = new HashMap<String, String>();
    SystemUtil.fillCommonParams(null, untouched);
    assertTrue(untouched.isEmpty());

    // A null device id leaves the imei key out entirely rather than adding an empty value.
    setDevice(null, "02:11:22:33:44:55");
    assertFalse(SystemUtil.fillCommonParams(context, null).containsKey("imei"));
    // Without the phone-state permission the device id is left out.
    setDevice("356938035643809", "02:11:22:33:44:55");
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
        .setReadPhoneStatePermission(false);
    assertFalse(SystemUtil.fillCommonParams(context, null).containsKey("imei"));
  }

  @Test
  public void versionComesFromTheManifest() {
    // Expects the version values from the test application's own manifest. A package that is not
    // installed gives null rather than an exception.
    assertEquals(1, SystemUtil.getVersionCode(context));
    assertEquals("1.0", SystemUtil.getVersionName(context));
    assertNull(SystemUtil.getPackageInfo2(context, "com.example.not.installed", 0));
  }

  @Test
  public void deviceFactsComeFromTheSystem() {
    // Pinned to API level 35, the level this test runs at. isSdkAtLeast is checked on both sides
    // of that boundary.
    assertEquals(35, SystemUtil.getSdkVersion());
    assertTrue(SystemUtil.isSdkAtLeast(35));
    assertFalse(SystemUtil.isSdkAtLeast(36));

    setDevice("356938035643809", "02:11:22:33:44:55");
    // These getters hand back the planted values raw, without the encoding used in the request
    // parameters.
    assertEquals("356938035643809", SystemUtil.getDeviceId2(context));
    assertEquals("02:11:22:33:44:55", SystemUtil.getMacAddress(context));

    // Only the mounted state counts; a removed card reads as false.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    assertTrue(SystemUtil.isExternalStorageMounted());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    assertFalse(SystemUtil.isExternalStorageMounted());
  }
}
