package com.facebook.react;

import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The package list that React Native's Gradle plugin generates into each app. No library is
 * autolinked here, so it holds React Native's own MainReactPackage.
 */
public class PackageList {
  private MainPackageConfig mConfig;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.mConfig = null;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(mConfig)
    ));
  }
}
