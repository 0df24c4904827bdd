/*
 * Robolectric tests of RNGeocoderModule's bridge methods reverseGeocodeLocation and
 * geocodeLocation, and of two of its static helpers. Calls go through ReactNativeBridge, which
 * parses the JSON argument list and reports whether the promise resolved or rejected. Each result
 * is a list of maps, each holding an address map and a location map. The tests expect Fifth Avenue
 * places near the Flatiron Building. The last test reaches the module's reverseExecutor field to
 * show that a newer reverse call cancels one still queued.
 */
package com.evmenex.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import com.evmenex.stubs.ReactNativeBridge;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class RNGeocoderModuleTest {
  /**
   * Used as a region centre; the result for 175 5th Avenue carries this same latitude.
   */
  private static final String FLATIRON = "{\"latitude\":40.741061,\"longitude\":-73.989699}";
  private ReactNativeBridge bridge;

  @Before
  public void setUp() throws Exception {
    bridge = ReactNativeBridge.load(RuntimeEnvironment.getApplication());
  }

  /**
   * Fails with the answer's text unless the promise resolved, then casts the value to the list of
   * places.
   */
  private ReadableArray resolved(String call, String args) throws Exception {
    ReactNativeBridge.Answer answer = bridge.call(call, args);
    assertEquals(answer.toString(), "resolve", answer.kind);
    return (ReadableArray) answer.value;
  }

  private static String address(ReadableArray results, int index) {
    return results.getMap(index).getMap("address").getString("address");
  }

  @Test
  public void reverseGeocodeLocationResolvesTheNearestPlacesFirst() throws Exception {
    // The second argument, 2, caps the number of places, and the nearest one must come first.
    ReadableArray results = resolved("RNGeocoder.reverseGeocodeLocation", "[{\"latitude\":40.7425,\"longitude\":-73.988},2]");

    assertEquals(2, results.size());
    assertEquals("175 5th Avenue", address(results, 0));
    assertEquals("350 5th Avenue", address(results, 1));
    ReadableMap first = results.getMap(0);
    assertEquals("New York", first.getMap("address").getString("city"));
    // Coordinates come back in the separate location map, compared to within 1e-9.
    assertEquals(40.741061, first.getMap("location").getDouble("latitude"), 1e-9);
  }

  @Test
  public void reverseGeocodeLocationTakesTheDefaultCountAndRejectsAMapWithoutCoordinates() throws Exception {
    // A count of -1 takes the module's default; here 18 places come back.
    assertEquals(18, resolved("RNGeocoder.reverseGeocodeLocation", "[" + FLATIRON + ",-1]").size());

    // The map has lat instead of latitude and no longitude, so the promise rejects with the
    // message below.
    ReactNativeBridge.Answer answer = bridge.call("RNGeocoder.reverseGeocodeLocation", "[{\"lat\":1},3]");
    assertEquals("reject", answer.kind);
    assertEquals("The map does not contain a latitude and longitude key", ((ReadableMap) answer.value).getString("message"));
  }

  @Test
  public void geocodeLocationResolvesTheMatchingPlacesInsideTheRegion() throws Exception {
    // A null region with -1 for the last two arguments still finds both places, and lowercase
    // avenue still matches.
    assertEquals(2, resolved("RNGeocoder.geocodeLocation", "[\"5th avenue\",null,-1,-1]").size());
    // The Empire State Building lies about 900 m from the Flatiron Building, inside the default 8046.72 m
    ReadableArray small = resolved("RNGeocoder.geocodeLocation", "[\"5th Avenue\"," + FLATIRON + ",300,-1]");
    // With only 300 m around the Flatiron, the farther place drops out and 175 5th Avenue is left.
    assertEquals(1, small.size());
    assertEquals("175 5th Avenue", address(small, 0));
    // A radius of -1 takes the default, wide enough for both places.
    assertEquals(2, resolved("RNGeocoder.geocodeLocation", "[\"5th Avenue\"," + FLATIRON + ",-1,-1]").size());
    // Nothing matching Washington lies in the region, so the promise resolves with an empty list
    // rather than rejecting.
    assertEquals(0, resolved("RNGeocoder.geocodeLocation", "[\"Washington\"," + FLATIRON + ",-1,-1]").size());
  }

  @Test
  public void boundsFromCenterAndRadiusSpanTheRadiusEachWay() {
    LatLng center = new LatLng(40.741061, -73.989699);
    LatLngBounds bounds = RNGeocoderModule.boundsFromCenterAndRadius(center, 1000);

    // The distance from the centre to the northeast corner's latitude, and to the southwest
    // corner's longitude, must each be 1000 m within 1 m.
    assertEquals(1000, SphericalUtil.computeDistanceBetween(center, new LatLng(bounds.northeast.latitude, center.longitude)), 1);
    assertEquals(1000, SphericalUtil.computeDistanceBetween(center, new LatLng(center.latitude, bounds.southwest.longitude)), 1);
  }

  @Test
  public void formattedAddressTakesNumberAndStreetThenStreetThenNameThenCity() {
    // Each setter adds a more specific part, and the address text must switch to it: locality,
    // feature name, thoroughfare, then sub-thoroughfare, with a space before the thoroughfare, so
    // 1 and Broadway give 1 Broadway.
    Address address = new Address(Locale.US);
    address.setLatitude(40.7);
    address.setLongitude(-74.0);
    address.setLocality("Jersey City");
    assertEquals("Jersey City", RNGeocoderModule.convertAddressToReadableMap(address).getMap("address").getString("address"));
    address.setFeatureName("Battery Park");
    assertEquals("Battery Park", RNGeocoderModule.convertAddressToReadableMap(address).getMap("address").getString("address"));
    address.setThoroughfare("Broadway");
    assertEquals("Broadway", RNGeocoderModule.convertAddressToReadableMap(address).getMap("address").getString("address"));
    address.setSubThoroughfare("1");
    assertEquals("1 Broadway", RNGeocoderModule.convertAddressToReadableMap(address).getMap("address").getString("address"));
  }

  @Test
  public void aNewerCallCancelsTheQueuedOne() throws Exception {
    RNGeocoderModule module = (RNGeocoderModule) bridge.module("RNGeocoder");
    // The latch keeps the executor's worker busy, so both calls below wait behind this task.
    CountDownLatch busy = new CountDownLatch(1);
    ((Executor) ReflectionHelpers.getField(module, "reverseExecutor")).execute(() -> {
      try {
        busy.await();
      } catch (InterruptedException ignored) {
      }
    });
    Object[] answers = new Object[4];
    // In the first call, answers[0] records a resolve and answers[1] a reject; the second call
    // uses slots 2 and 3.
    module.reverseGeocodeLocation(JavaOnlyMap.of("latitude", 40.7, "longitude", -74.0), 1,
        new PromiseImpl(values -> answers[0] = values[0], values -> answers[1] = values[0]));
    module.reverseGeocodeLocation(JavaOnlyMap.of("latitude", 40.7, "longitude", -74.0), 1,
        new PromiseImpl(values -> answers[2] = values[0], values -> answers[3] = values[0]));
    // The worker is freed only after both calls are queued.
    busy.countDown();
    // Runs the main looper until the second promise resolves, in case the answers are posted
    // there.
    ReactNativeBridge.idleUntil(() -> answers[2] != null);

    // The first call never resolved; it rejected as cancelled, while the second resolved with one
    // place.
    assertNull(answers[0]);
    assertEquals("Geocode cancelled", ((ReadableMap) answers[1]).getString("message"));
    assertEquals(1, ((ReadableArray) answers[2]).size());
  }
}
