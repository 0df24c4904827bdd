/*
 * Registers RNGeocoderModule with React Native through the ReactPackage interface;
 * createNativeModules builds it from the application context, and createViewManagers contributes
 * no views.
 */
package com.evmenex.geocoder;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNGeocoderPackage implements ReactPackage {

  public RNGeocoderPackage() { }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // Arrays.asList gives a fixed-size list, and each call builds a new module bound to the given
    // context.
    return Arrays.asList(new RNGeocoderModule(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
