/*
 * Unlike Android's Geocoder, which asks a platform service, these methods search the rows of
 * places.csv, reread on every call, and check neither the latitude nor the longitude ranges that
 * Geocoder rejects with IllegalArgumentException.
 */
package com.evmenex.stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's geocoding service (a server): a Robolectric shadow of
 * android.location.Geocoder, listed in robolectric.properties, that answers from the places in
 * places.csv beside it (name, street number, street, city, state, postal code, country code,
 * country, latitude, longitude).
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

  /** The places nearest the point first, at most maxResults. */
  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
    List<Address> places = places();
    places.sort(Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
    return places.subList(0, Math.min(maxResults, places.size()));
  }

  /** The places whose address holds the name, ignoring case, at most maxResults. */
  @Implementation
  protected List<Address> getFromLocationName(String locationName, int maxResults) throws Exception {
    return getFromLocationName(locationName, maxResults, -90, -180, 90, 180);
  }

  /** As above, inside the box only. */
  @Implementation
  protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
      double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws Exception {
    List<Address> found = new ArrayList<>();
    for (Address place : places()) {
      // A name matches only as a case-insensitive substring of the joined first eight fields, with
      // no geocoding of the query.
      if (found.size() < maxResults
          && place.getAddressLine(0).toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))
          && place.getLatitude() >= lowerLeftLatitude && place.getLatitude() <= upperRightLatitude
          && place.getLongitude() >= lowerLeftLongitude && place.getLongitude() <= upperRightLongitude) {
        found.add(place);
      }
    }
    return found;
  }

  private static float distance(Address place, double latitude, double longitude) {
    float[] results = new float[1];
    Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), results);
    return results[0];
  }

  private static List<Address> places() throws Exception {
    List<Address> places = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        ShadowGeocoder.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
      reader.readLine();
      for (String line; (line = reader.readLine()) != null; ) {
        String[] field = line.split(",", -1);
        Address place = new Address(Locale.US);
        place.setAddressLine(0, String.join(" ", Arrays.copyOf(field, 8)));
        for (int i = 0; i < field.length; i++) {
          field[i] = field[i].isEmpty() ? null : field[i];
        }
        place.setFeatureName(field[0]);
        place.setSubThoroughfare(field[1]);
        place.setThoroughfare(field[2]);
        place.setLocality(field[3]);
        place.setAdminArea(field[4]);
        place.setPostalCode(field[5]);
        place.setCountryCode(field[6]);
        place.setCountryName(field[7]);
        place.setLatitude(Double.parseDouble(field[8]));
        place.setLongitude(Double.parseDouble(field[9]));
        places.add(place);
      }
    }
    return places;
  }
}
