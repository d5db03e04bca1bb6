package com.brarofen.ads.sdk.legacy.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class IdentifierEncoder {

  /**
   * Returns the Base64 of the identifier's UTF-8 bytes, on one line, for a request parameter.
   */
  public static String encode(String identifier) {
    return Base64.encodeToString(identifier.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }
}
