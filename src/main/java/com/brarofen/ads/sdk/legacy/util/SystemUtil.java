/*
 * Gathers device and app facts for the SDK: platform level, package info, telephony device id,
 * Wi-Fi MAC, storage state, and the app's version code and name, which are cached in static fields
 * after lookup. fillCommonParams combines several of these into one request parameter map. It
 * relies on getDeviceId2 and getMacAddress returning null rather than throwing when a permission
 * or service is missing.
 */
package com.brarofen.ads.sdk.legacy.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.ads.sdk.EventBusRegistry;

import java.util.HashMap;
import java.util.Map;

public class SystemUtil {

  /**
   * Null means not yet looked up; once set, even to an empty string, it is never looked up again.
   */
  private static String cachedVersionName = null;
  /**
   * Zero means not yet cached, so a failed lookup is retried on the next call.
   */
  private static int cachedVersionCode = 0;

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * Returns null when the package is not found or the package manager throws a RuntimeException;
   * both are only printed.
   */
  public static PackageInfo getPackageInfo2(Context context, String packageName, int flags) {
    PackageManager pm = context.getPackageManager();
    PackageInfo pkgInfo = null;
    try {
      pkgInfo = pm.getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return pkgInfo;
  }

  /**
   * A SecurityException, thrown when the phone-state permission is missing, is logged and yields
   * null.
   */
  public static String getDeviceId2(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return tm.getDeviceId();
    } catch (SecurityException e) {
      Log.e("Ads_SystemUtil", "get device id", e);
    }
    return null;
  }

  /**
   * Creates a HashMap when params is null. With a null context nothing is added and params,
   * possibly null, is returned as given. Existing entries under the same keys are overwritten.
   */
  public static Map<String, String> fillCommonParams(Context context, Map<String, String> params) {
    if (context != null) {
      if (params == null) {
        params = new HashMap<String, String>();
      }
      params.put("pid", EventBusRegistry.pid);
      params.put("udid", UDIDUtil.getUDID(context));
      String imei = getDeviceId2(context);
      // The device id and MAC are added, passed through IdentifierEncoder.encode, only when
      // non-empty, so a missing permission just leaves those keys out.
      if (!TextUtils.isEmpty(imei)) {
        params.put("imei", IdentifierEncoder.encode(imei));
      }
      String mac = getMacAddress(context);
      if (!TextUtils.isEmpty(mac)) {
        params.put("mac", IdentifierEncoder.encode(mac));
      }
      params.put("adsdk_version", "1.6.6");
      params.put("media_pn", context.getPackageName());
    }
    return params;
  }

  public static boolean isSdkAtLeast(int sdkVersion) {
    return getSdkVersion() >= sdkVersion;
  }

  /**
   * Any Throwable, such as a missing service or permission, is logged and yields null; a null
   * connection info also yields null.
   */
  public static String getMacAddress(Context context) {
    try {
      WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
      if (wifiInfo != null) {
        return wifiInfo.getMacAddress();
      }
    } catch (Throwable e) {
      Log.e("Ads_SystemUtil", "get mac address", e);
    }
    return null;
  }

  /**
   * Tells if the external storage is ready (mounted).
   *
   * @return true if the external storage is mounted, false otherwise
   */
  public static boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Returns the app's version code, cached after the first successful lookup; 0 on failure.
   */
  public static int getVersionCode(Context context) {
    // Zero doubles as "not cached", so an app whose version code really is 0 looks it up on every
    // call.
    if (cachedVersionCode != 0) {
      return cachedVersionCode;
    }

    try {
      PackageInfo info =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      cachedVersionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    return cachedVersionCode;
  }

  public static String getVersionName(Context context) {
    // A failed lookup caches an empty string, so later calls return it without retrying.
    if (cachedVersionName == null) {
      PackageInfo pkgInfo = getPackageInfo2(context, context.getPackageName(), 0);
      if (pkgInfo != null) {
        cachedVersionName = pkgInfo.versionName;
      } else {
        cachedVersionName = "";
      }
    }
    return cachedVersionName;
  }
}
