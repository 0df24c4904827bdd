/*
 * React Native module, registered as "RNTelemetry", that reports memory diagnostics to JavaScript.
 * It also has a method that only throws, to test native error handling. systemInformation builds a
 * list of name and number pairs, heap figures from the Java runtime first, then system-wide
 * figures from ActivityManager. It passes that list to the JavaScript callback once. The activity
 * event callbacks do nothing.
 */
package com.evmenex.telemetry;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

/**
 * Provides diagnostics information about the host system.
 */
public class RNTelemetryModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    public RNTelemetryModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNTelemetry";
    }

    @ReactMethod
    public void crash() throws Exception {
        // Always throws and never calls back, so JavaScript gets no result from this call.
        throw new Exception("Test native Java error");
    }

    @ReactMethod
    public void systemInformation(final Callback callback) {
        final WritableArray info = Arguments.createArray();

        Runtime runtime = Runtime.getRuntime();
        // Used heap is the memory the runtime has claimed minus the free part of that claim.
        long usedMem = runtime.totalMemory() - runtime.freeMemory();
        long maxHeapSize = runtime.maxMemory();
        // Available heap counts room the runtime has not claimed yet. For example, a 256 MB max
        // with 64 MB claimed and 16 MB free gives 48 MB used and 208 MB available.
        long availHeapSize = maxHeapSize - usedMem;

        info.pushArray(diagnosticTuple("usedMem", usedMem));
        info.pushArray(diagnosticTuple("maxHeapSize", maxHeapSize));
        info.pushArray(diagnosticTuple("availHeapSize", availHeapSize));

        // If the activity service is null, the system entries are skipped. The callback then gets
        // only the three heap pairs.
        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager =
                    (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memInfo);
            info.pushArray(diagnosticTuple("availSystemMem", memInfo.availMem));
            info.pushArray(diagnosticTuple("totalSystemMem", memInfo.totalMem));
            // diagnosticTuple takes a long, so the flag is sent as 1 for low memory and 0
            // otherwise.
            info.pushArray(diagnosticTuple("systemLowMemory", memInfo.lowMemory ? 1 : 0));
        } catch (NullPointerException e) {
            // Ignore
        }

        // The list holds either three or six pairs, in the order they were pushed.
        callback.invoke(info);
    }

    /**
     * Each pair is a two-element array: the name string, then the value as a number.
     */
    private WritableArray diagnosticTuple(String key, long value) {
        WritableArray tuple = Arguments.createArray();
        tuple.pushString(key);
        // Byte counts can exceed the int range, so push as a double
        tuple.pushDouble(value);

        return tuple;
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
