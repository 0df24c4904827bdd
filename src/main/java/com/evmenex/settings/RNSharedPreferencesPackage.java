/*
 * Registers RNSharedPreferencesModule with React Native as a ReactPackage; React Native asks
 * createNativeModules for its modules and createViewManagers for views, of which there are none.
 */
package com.evmenex.settings;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNSharedPreferencesPackage implements ReactPackage {

  public RNSharedPreferencesPackage() { }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // Each call makes a new module for the context it is handed, inside a fixed-size list.
    return Arrays.asList(new RNSharedPreferencesModule(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
