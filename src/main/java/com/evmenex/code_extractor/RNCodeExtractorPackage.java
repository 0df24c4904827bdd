/*
 * Registers the code extractor with React Native. Each call to createNativeModules builds one
 * RNCodeExtractorModule bound to the given context, and no view managers are supplied.
 */
package com.evmenex.code_extractor;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNCodeExtractorPackage implements ReactPackage {

  public RNCodeExtractorPackage() { }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    return Arrays.asList(new RNCodeExtractorModule(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No native UI components are exposed, so an empty list is returned.
    return Collections.emptyList();
  }
}
