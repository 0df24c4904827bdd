/*
 * Robolectric tests of RNSharedPreferences.getAll. Values are written to the app's default shared
 * preferences before the module is loaded, and the resolved map is checked for each key with its
 * type kept. A second test expects an empty map, not a rejection, when nothing is stored.
 */
package com.evmenex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evmenex.stubs.ReactNativeBridge;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNSharedPreferencesModuleTest {

  @Test
  public void getAllResolvesWithTheStoredPreferencesAndTheirTypes() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // storePreferences puts true as a boolean, Ann as a string and 3 as an int.
    ReactNativeBridge.storePreferences(application, "{\"darkMode\":true,\"name\":\"Ann\",\"count\":3}");
    // The float is written directly and is expected back as the double 0.25.
    PreferenceManager.getDefaultSharedPreferences(application).edit().putFloat("ratio", 0.25f).commit();

    ReactNativeBridge.Answer answer = ReactNativeBridge.load(application).call("RNSharedPreferences.getAll", "[]");

    assertEquals("resolve", answer.kind);
    ReadableMap map = (ReadableMap) answer.value;
    // Exactly four keys, so nothing beyond the stored values appears in the map.
    assertEquals(4, map.toHashMap().size());
    assertEquals(true, map.getBoolean("darkMode"));
    assertEquals("Ann", map.getString("name"));
    assertEquals(3, map.getInt("count"));
    assertEquals(0.25, map.getDouble("ratio"), 0);
  }

  @Test
  public void getAllResolvesWithAnEmptyMapWithoutPreferences() throws Exception {
    ReactNativeBridge.Answer answer =
        ReactNativeBridge.load(RuntimeEnvironment.getApplication()).call("RNSharedPreferences.getAll", "[]");

    assertEquals("resolve", answer.kind);
    // An iterator with no next key means the resolved map is empty.
    assertFalse(((ReadableMap) answer.value).keySetIterator().hasNextKey());
  }
}
