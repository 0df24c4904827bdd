package com.evmenex.stubs;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.ExternalSoMapping;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for React Native's native side (its JNI libraries and Hermes run only on Android):
 * Robolectric shadows, listed in robolectric.properties, so that SoLoader loads nothing and the
 * maps and arrays handed to JavaScript are React Native's Java-only ones.
 */
public class ReactNativeShadows {

  @Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
  public static class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {}

    @Implementation
    protected static boolean loadLibrary(String name) {
      return true;
    }
  }

  @Implements(value = Arguments.class, isInAndroidSdk = false)
  public static class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
      return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
      return new JavaOnlyArray();
    }
  }

  /** PromiseImpl builds its error as a native map; this one is Java-only. */
  @Implements(value = PromiseImpl.class, isInAndroidSdk = false)
  public static class ShadowPromiseImpl {
    @RealObject private PromiseImpl promise;

    @Implementation
    protected void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
      if (message == null) {
        message = throwable != null ? throwable.getMessage() : "Error not specified.";
      }
      Callback reject = ReflectionHelpers.getField(promise, "mReject");
      reject.invoke(JavaOnlyMap.of("code", code != null ? code : "EUNSPECIFIED", "message", message));
    }
  }
}
