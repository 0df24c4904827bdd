/*
 * Configures the React Native runtime for the app and starts it when the process launches. One
 * DefaultReactNativeHost, built with the application, supplies the autolinked packages plus four
 * native modules added by hand, the JS entry module, Hermes on, the new architecture off and
 * developer support off. getReactHost builds its ReactHost from that same host. onCreate first
 * restricts an existing lib-main data folder to owner read and write, then runs the platform
 * setup, forces light mode and loads React Native.
 */
package com.evmenex;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeApplicationEntryPoint;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.evmenex.code_extractor.RNCodeExtractorPackage;
import com.evmenex.geocoder.RNGeocoderPackage;
import com.evmenex.settings.RNSharedPreferencesPackage;
import com.evmenex.telemetry.RNTelemetryPackage;

import java.io.File;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once per application instance, and used by both getReactNativeHost and getReactHost,
   * so its settings reach either entry point.
   */
  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(new RNGeocoderPackage());
          packages.add(new RNTelemetryPackage());
          packages.add(new RNSharedPreferencesPackage());
          packages.add(new RNCodeExtractorPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // Module path the JS bundle is loaded from.
          return "packages/reporters-native/index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    return DefaultReactHost.getDefaultReactHost(getApplicationContext(), mReactNativeHost, null);
  }

  @Override
  public void onCreate() {
    try {
      // Make the lib-main directory readable and writable by the owner
      String folderPath = String.format("%s/lib-main", getApplicationContext().getDataDir());
      File folder = new File(folderPath);
      if (folder.exists() && folder.isDirectory()) {
        // The second argument limits each permission to the owner. The boolean results are not
        // checked.
        folder.setWritable(true, true);
        folder.setReadable(true, true);
      }
    } catch(Exception ex) {
      // Any failure is only logged, so startup carries on to super.onCreate.
      Log.e("TAG", "Exception trying to apply permissions: " + ex.getLocalizedMessage());
    }

    super.onCreate();
    // Forces light mode whatever the system setting is.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    /** this should initialize our application component * */
    ReactNativeApplicationEntryPoint.loadReactNative(this);
  }
}
