/*
 * Robolectric tests of the app's start. The first test checks that the running Application is
 * MainApplication, that the default night mode is off, and that the bridge helper finds the app's
 * four native modules in order. The second test checks that onCreate gives the owner read and
 * write on a lib-main folder in the data directory.
 */
package com.evmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.evmenex.stubs.ReactNativeBridge;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void startsReactNativeAndHandsItTheAppsModules() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    assertTrue(application instanceof MainApplication);
    // The app's start is expected to have set the default night mode to MODE_NIGHT_NO.
    assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

    List<String> names = new ArrayList<>();
    for (NativeModule module : ReactNativeBridge.load(application).modules) {
      names.add(module.getName());
    }
    // List equality compares element by element, so the modules must come in this order as the
    // host's packages hand them out.
    assertEquals(Arrays.asList("RNGeocoder", "RNTelemetry", "RNSharedPreferences", "RNCodeExtractor"), names);
  }

  @Test
  public void makesLibMainReadableAndWritableByItsOwner() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    File folder = new File(application.getDataDir(), "lib-main");
    folder.mkdirs();
    // Only owner execute is left, so the checks below pass only if onCreate adds read and write
    // back.
    Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("--x------"));

    // onCreate runs again here, after the folder's permissions were narrowed.
    application.onCreate();

    Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(folder.toPath());
    assertTrue(permissions.contains(PosixFilePermission.OWNER_READ));
    assertTrue(permissions.contains(PosixFilePermission.OWNER_WRITE));
  }
}
