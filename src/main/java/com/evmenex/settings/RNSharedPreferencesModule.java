/*
 * React Native module, registered as "RNSharedPreferences", that gives JavaScript a read-only
 * snapshot of the app's default SharedPreferences. The store is looked up once when the module is
 * built. getAll copies each supported entry into a bridge map and resolves a promise with it. The
 * activity event callbacks do nothing.
 */
package com.evmenex.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

public class RNSharedPreferencesModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private SharedPreferences preferences;

    public RNSharedPreferencesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The default preferences belong to the application context, so every call reads the same
        // store for the module's lifetime.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(reactContext);
    }

    @Override
    public String getName() {
        return "RNSharedPreferences";
    }

    @ReactMethod
    public void getAll(Promise promise) {
        Map<String, ?> prefs = preferences.getAll();
        WritableMap map = Arguments.createMap();
        // Empty preferences give an empty map. Only Boolean, String, Integer, Double and Float
        // values are copied, and entries of any other stored type are left out with no error.
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                Boolean value = (Boolean) entry.getValue();
                map.putBoolean(entry.getKey(), value);
            } else if (entry.getValue() instanceof String) {
                String value = (String) entry.getValue();
                map.putString(entry.getKey(), value);
            } else if (entry.getValue() instanceof Integer) {
                Integer value = (Integer) entry.getValue();
                map.putInt(entry.getKey(), value);
            } else if (entry.getValue() instanceof Double) {
                Double value = (Double) entry.getValue();
                map.putDouble(entry.getKey(), value);
            } else if (entry.getValue() instanceof Float) {
                Float value = (Float) entry.getValue();
                // The bridge map has no float type, so the Float is widened to a double. Widening
                // does not round: 0.1f reaches JavaScript as about 0.10000000149011612.
                map.putDouble(entry.getKey(), value.floatValue());
            }
        }
        // The promise is always resolved and never rejected.
        promise.resolve(map);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
