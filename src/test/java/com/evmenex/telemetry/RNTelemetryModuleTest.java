/*
 * Robolectric tests of RNTelemetry's two bridge methods. systemInformation answers through a
 * callback with a list of memory name and value pairs, and crash throws. The bridge helper reports
 * an exception thrown by the method as an answer of kind exception.
 */
package com.evmenex.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmenex.stubs.ReactNativeBridge;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNTelemetryModuleTest {

  @Test
  public void systemInformationHandsTheCallbackMemoryFigures() throws Exception {
    ReactNativeBridge.Answer answer =
        ReactNativeBridge.load(RuntimeEnvironment.getApplication()).call("RNTelemetry.systemInformation", "[]");

    assertEquals("callback", answer.kind);
    // The callback's first argument is the list; each entry is a two-element array of a name
    // followed by a number.
    ReadableArray info = ((ReadableArray) answer.value).getArray(0);
    String[] names = {"usedMem", "maxHeapSize", "availHeapSize", "availSystemMem", "totalSystemMem", "systemLowMemory"};
    assertEquals(names.length, info.size());
    for (int i = 0; i < names.length; i++) {
      // Names must appear in exactly this order.
      assertEquals(names[i], info.getArray(i).getString(0));
    }
    double used = info.getArray(0).getDouble(1);
    double max = info.getArray(1).getDouble(1);
    assertTrue(used > 0);
    // availHeapSize must equal maxHeapSize minus usedMem exactly; for example, 256 minus 100 gives
    // 156.
    assertEquals(max - used, info.getArray(2).getDouble(1), 0);
  }

  @Test
  public void crashThrowsTheTestError() throws Exception {
    ReactNativeBridge.Answer answer =
        ReactNativeBridge.load(RuntimeEnvironment.getApplication()).call("RNTelemetry.crash", "[]");

    assertEquals("exception", answer.kind);
    // The exception's own message must reach the caller unchanged.
    assertEquals("Test native Java error", ((Exception) answer.value).getMessage());
  }
}
