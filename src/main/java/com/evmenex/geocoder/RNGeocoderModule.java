package com.evmenex.geocoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Exposes Android's Geocoder to JavaScript. Each direction keeps only the newest request. A new
 * call rejects every pending one with "Geocode cancelled", and one worker thread per direction
 * answers only the last command it finds.
 */
public class RNGeocoderModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    // Constants
    private int geocodeDefaultSearchResultsReturned = 20;
    private int reverseGeocodeDefaultSearchResultsReturned = 20;
    /**
     * 5 × 1609.344 m. Used when radius is negative.
     */
    private double geocodeDefaultSearchRadius = 8046.72; // meters (5 miles)
    // Threads
    private Executor reverseExecutor = Executors.newSingleThreadExecutor();
    private Executor forwardExecutor = Executors.newSingleThreadExecutor();
    // Latest commands queue, which are fullfiled by the
    // runnable background thread
    private ConcurrentLinkedQueue<ReverseCommand> reverseQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ForwardCommand> forwardQueue = new ConcurrentLinkedQueue<>();

    /**
     * Constructor for this android module
     */
    public RNGeocoderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Parses the latitude and longitude fields out of the ReadableMap
     */
    public LatLng locationFromReadableMap(@NonNull ReadableMap location) throws Exception {
        // Both keys are required before either value is read.
        if (!location.hasKey("latitude") || !location.hasKey("longitude")) {
            throw new Exception("The map does not contain a latitude and longitude key");
        }
        return new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
    }

    /**
     * @return the name of this module. This will be the name used to {@code require()} this module
     * from javascript.
     */
    @Override
    public String getName() {
        return "RNGeocoder";
    }

    /**
     * Reverse geocodes the provided location
     *
     * @param location latitude,longitude object
     * @param maxResults max results
     * @param promise React promise method that resolves or rejects back into javascript
     */
    @ReactMethod
    public void reverseGeocodeLocation(@NonNull ReadableMap location, int maxResults, Promise promise) {
        // Defaults
        if (maxResults < 0) {
            maxResults = reverseGeocodeDefaultSearchResultsReturned;
        }
        // The location is parsed before earlier commands are rejected. A bad location therefore
        // fails only this call and leaves the pending command untouched.
        try {
            // Parse location data
            LatLng parsedLocation = this.locationFromReadableMap(location);

            // Reject all previous commands
            ReverseCommand previous;
            while ((previous = reverseQueue.poll()) != null) {
                previous.promise.reject(new Exception("Geocode cancelled"));
            }

            // Add into deque
            reverseQueue.add(new ReverseCommand(parsedLocation, promise, maxResults));
            // Execute the runnable and fulfill the last queued command
            reverseExecutor.execute(new ReverseRunner(reverseQueue, this.getReactApplicationContext()));
        } catch (Exception e) {
            // Reject the promise with the exception that was thrown
            promise.reject(e);
        }
    }

    /**
     * Forward geocodes the provided address
     *
     * @param address address to look up
     * @param inRegion region to look up into
     * @param radius radius in meters around the region center to look up into
     * @param maxResults max results
     * @param promise React promise method that resolves or rejects back into javascript
     */
    @ReactMethod
    public void geocodeLocation(String address, @Nullable ReadableMap inRegion, double radius, int maxResults, Promise promise) {
        // Defaults
        if (maxResults < 0) {
            maxResults = geocodeDefaultSearchResultsReturned;
        }
        if (radius < 0) {
            radius = geocodeDefaultSearchRadius;
        }
        // Unlike the reverse path, earlier commands are rejected before the region is parsed. A
        // bad region therefore cancels them as well as failing this call.
        try {
            // Reject all previous commands
            ForwardCommand previous;
            while ((previous = forwardQueue.poll()) != null) {
                previous.promise.reject(new Exception("Geocode cancelled"));
            }

            // Validate region data
            ForwardCommand command;
            if (inRegion != null) {
                // Parse location data
                LatLng parsedLocation = this.locationFromReadableMap(inRegion);
                command = new ForwardCommand(address, parsedLocation, maxResults, radius, promise);
            } else {
                command = new ForwardCommand(address, null, maxResults, radius, promise);
            }

            // Add into deque
            forwardQueue.add(command);
            // Execute the runnable and fulfill the last queued command
            forwardExecutor.execute(new ForwardRunner(forwardQueue, this.getReactApplicationContext()));
        } catch (Exception e) {
            // Reject the promise with the exception that was thrown
            promise.reject(e);
        }
    }

    /**
     * Converts a GPS address array to a react-native readable map array
     */
    public static WritableArray convertAddressesToReadableMaps(List<Address> addresses) {
        WritableArray responseArray = Arguments.createArray();
        for (Address address : addresses) {
            responseArray.pushMap(RNGeocoderModule.convertAddressToReadableMap(address));
        }
        return responseArray;
    }

    /**
     * Converts a GPS address to a react-native readable map
     */
    public static WritableMap convertAddressToReadableMap(Address address) {
        WritableMap responseMap = Arguments.createMap();

        WritableMap gpsLocation = Arguments.createMap();
        WritableMap gpsAddress = Arguments.createMap();
        // Format address parts
        String formattedAddress = null;
        // The street line falls back from number plus street, to street alone, to feature name, to
        // locality. It stays null if none of these is set. For example, "221" and "Main St" give
        // "221 Main St".
        if (address.getSubThoroughfare() != null && address.getThoroughfare() != null) {
            formattedAddress = String.format("%s %s", address.getSubThoroughfare(), address.getThoroughfare());
        } else if (address.getThoroughfare() != null) {
            formattedAddress = address.getThoroughfare();
        } else if (address.getFeatureName() != null) {
            formattedAddress = address.getFeatureName();
        } else if (address.getLocality() != null) {
            formattedAddress = address.getLocality();
        }

        // Attempt to add address parts
        gpsAddress.putString("address", formattedAddress);
        gpsAddress.putString("city", address.getLocality());
        gpsAddress.putString("state", address.getAdminArea());
        gpsAddress.putString("postalCode", address.getPostalCode());
        gpsAddress.putString("countryCode", address.getCountryCode());
        gpsAddress.putString("country", address.getCountryName());
        gpsAddress.putString("subAdministrativeArea", address.getSubAdminArea());
        gpsAddress.putString("subLocality", address.getSubLocality());
        gpsAddress.putString("subThoroughfare", address.getSubThoroughfare());
        gpsAddress.putString("street", address.getThoroughfare());

        // Add map pieces
        responseMap.putMap("address", gpsAddress);
        gpsLocation.putDouble("latitude", address.getLatitude());
        gpsLocation.putDouble("longitude", address.getLongitude());
        responseMap.putMap("location", gpsLocation);

        return responseMap;
    }

    /**
     * Take a radius and add up corners, then return the bounds in latlng format
     */
    public static LatLngBounds boundsFromCenterAndRadius(LatLng centerLatLng, double radius) {
        // Attempt to calculate corner latlngs
        double angleSouthwest = 225.0;
        double angleNortheast = 45.0;
        // This is the half-diagonal of a square whose half-side is radius, so corners at bearings
        // 225° and 45° give a box enclosing the circle. For example, a radius of 1000 m gives
        // 1414.2 m, placing the corners about 1000 m south-west and north-east of the centre.
        // Results near the corners can lie up to radius·√2 from the centre.
        double distance = radius * Math.sqrt(2.0);

        // Calculate lat lngs from diagonals
        LatLng southwestLatLng = SphericalUtil.computeOffset(centerLatLng, distance, angleSouthwest);
        LatLng northeastLatLng = SphericalUtil.computeOffset(centerLatLng, distance, angleNortheast);
        // Create bounds
        return new LatLngBounds(southwestLatLng, northeastLatLng);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Not in use
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Not in use
    }

    /* ==========================================================================
     *
     * Reverse Geocode Runner
     *
     * ==========================================================================
     */

    /**
     * Manages reverse commands
     */
    public class ReverseCommand {
        /**
         * Fields are set once on the calling thread and read on the worker after the command is
         * taken from the queue.
         */
        public LatLng location;
        public Promise promise;
        public int maxResults;

        public ReverseCommand(LatLng location, Promise promise, int maxResults) {
            this.location = location;
            this.promise = promise;
            this.maxResults = maxResults;
        }
    }

    /**
     * Reads the commands, processes the latest command,
     * and fulfills the promise by adding a callback in the main thread
     */
    public class ReverseRunner implements Runnable {

        private ConcurrentLinkedQueue<ReverseCommand> queue;
        private Context context;

        public ReverseRunner(ConcurrentLinkedQueue<ReverseCommand> queue, Context context) {
            this.queue = queue;
            this.context = context;
        }

        @Override
        public void run() {
            // Poll from the deque until the latest value is stored,
            // rejecting the older ones polled on the way
            ReverseCommand command = null;
            ReverseCommand next;
            // Drains everything queued so far. Only the last command is geocoded, and each one
            // passed over is rejected on the main thread.
            while ((next = this.queue.poll()) != null) {
                if (command != null) {
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, new Exception("Geocode cancelled")));
                }
                command = next;
            }

            // Unpack command
            if (command != null) {
                // Determine geocode method
                Geocoder geocoder = new Geocoder(this.context);
                try {
                    // This is a blocking lookup, which is why it runs on the worker thread. Any
                    // exception, including one thrown while converting the results, becomes a
                    // rejection.
                    List<Address> results = geocoder.getFromLocation(command.location.latitude, command.location.longitude, command.maxResults);
                    // Result will be sent back, but needs to be run in main thread
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, RNGeocoderModule.convertAddressesToReadableMaps(results), null));
                } catch (Exception e) {
                    // Reject the promise with the exception that was thrown
                    // Result will be sent back, but needs to be run in main thread
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, e));
                }
            }
        }
    }

    /* ==========================================================================
     *
     * Forward Geocode Runner
     *
     * ==========================================================================
     */

    /**
     * Manages forward commands
     */
    public class ForwardCommand {
        public String address;
        public LatLng searchLocation;
        public int maxResults;
        public double searchRadius;
        public Promise promise;

        public ForwardCommand(String address, LatLng searchLocation, int maxResults, double searchRadius, Promise promise) {
            this.address = address;
            this.searchLocation = searchLocation;
            this.maxResults = maxResults;
            this.searchRadius = searchRadius;
            this.promise = promise;
        }
    }

    /**
     * Reads the commands, processes the latest command,
     * and fulfills the promise by adding a callback in the main thread
     */
    public class ForwardRunner implements Runnable {

        private ConcurrentLinkedQueue<ForwardCommand> queue;
        private Context context;

        public ForwardRunner(ConcurrentLinkedQueue<ForwardCommand> queue, Context context) {
            this.queue = queue;
            this.context = context;
        }

        @Override
        public void run() {
            // Poll from the deque until the latest value is stored,
            // rejecting the older ones polled on the way
            ForwardCommand command = null;
            ForwardCommand next;
            // Same draining rule as the reverse runner. Only the newest command reaches the
            // geocoder.
            while ((next = this.queue.poll()) != null) {
                if (command != null) {
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, new Exception("Geocode cancelled")));
                }
                command = next;
            }

            // Unpack command
            if (command != null) {
                // Determine geocode method
                Geocoder geocoder = new Geocoder(this.context);
                try {
                    List<Address> results;
                    if (command.searchLocation != null) {
                        LatLngBounds bounds = RNGeocoderModule.boundsFromCenterAndRadius(command.searchLocation, command.searchRadius);
                        // The bounds are the square from boundsFromCenterAndRadius, passed as
                        // lower-left then upper-right latitude and longitude.
                        results = geocoder.getFromLocationName(command.address, command.maxResults, bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
                    } else {
                        // Without a region the search is unbounded, and the radius is ignored.
                        results = geocoder.getFromLocationName(command.address, command.maxResults);
                    }

                    // Result will be sent back, but needs to be run in main thread
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, results != null ? RNGeocoderModule.convertAddressesToReadableMaps(results) : null, null));
                } catch (Exception e) {
                    // Reject the promise with the exception that was thrown
                    // Result will be sent back, but needs to be run in main thread
                    new Handler(this.context.getMainLooper()).post(new PromiseFulfiller(command.promise, null, e));
                }
            }
        }
    }

    /* ==========================================================================
     *
     * Callback Result
     *
     * ==========================================================================
     */

    public class PromiseFulfiller implements Runnable {

        private Promise promise;
        private Object result;
        private Throwable error;

        public PromiseFulfiller(Promise promise, Object result, Throwable error) {
            this.promise = promise;
            this.result = result;
            this.error = error;
        }

        @Override
        public void run() {
            // Runs on the main looper. A non-null error always rejects, even if a result is
            // present. A null promise is ignored.
            if (this.promise != null) {
                if (this.error != null) {
                    this.promise.reject(this.error);
                } else {
                    // A null result resolves the promise with null.
                    this.promise.resolve(this.result);
                }
            }
        }
    }
}
