package com.evmenex.code_extractor;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Bridges the code scanner activity to JavaScript. It listens for activity results so the
 * scanner's answer can settle the promise from scanForCode.
 */
public class RNCodeExtractorModule extends ReactContextBaseJavaModule implements ActivityEventListener {

  /**
   * This request code marks results coming back from the scanner activity. onActivityResult
   * ignores every other request code.
   */
  private static final int CODE_SCAN_REQUEST = 100;

  /**
   * This field is not final, so it is compiled again before each VIN scan. It matches 17 to 20
   * upper-case letters or digits.
   */
  public static String VIN_FORMAT = "[A-Z0-9]{17,20}";
  /**
   * Holds at most one pending scan. It is set just before the activity starts and cleared once it
   * is settled, so only the most recent scan is answered.
   */
  private Promise _mLastScanPromise;

  public RNCodeExtractorModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Without this registration onActivityResult is never called and the scan promise never
    // settles.
    reactContext.addActivityEventListener(this);
  }


  /**
   * @return the name of this module. This will be the name used to {@code require()} this module
   * from javascript.
   */
  @NonNull
  @Override
  public String getName() {
    return "RNCodeExtractor";
  }

  /**
   * Opens the code scanner activity and resolves with the code it returns.
   *
   * @param promise React promise method that resolves or rejects back into javascript
   */
  @ReactMethod
  public void scanForCode(String codeFormat, ReadableArray textFormats, Promise promise) {
    // Reset the last promise
    _mLastScanPromise = null;
    // Attempt to bring up the code scanner view brought up above the current activity
    Activity currentActivity = this.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject("Fail", "No current activity to bring the code scanner up above");
      return;
    }
    Intent intent = new Intent(currentActivity, RNCodeExtractorActivity.class);

    // Aggregate the text formats
    ArrayList<String> textFormatsArray = new ArrayList<>();
    // A non-string, null or invalid pattern rejects the whole call and no activity starts. A null
    // or empty array just means no extra formats.
    if (textFormats != null && textFormats.size() > 0) {
      for (int i = 0; i < textFormats.size(); i++) {
        // Check if the type is not a string
        if (textFormats.getType(i) != ReadableType.String) {
          promise.reject("Fail", "Text formats must only be string regex patterns");
          return;
        }
        // Get format for this iteration
        String format = textFormats.getString(i);
        // Check if format is null
        if (format == null) {
          promise.reject("Fail", "Text formats cannot be null");
          return;
        }
        // Validate and throw away regular expression
        try {
          // The pattern is compiled only to catch syntax errors before the activity starts. The
          // raw string is what gets passed on.
          Pattern.compile(format);
          textFormatsArray.add(format);
        } catch (PatternSyntaxException exception) {
          promise.reject(exception);
          return;
        }
      }
    }

    // Matching is case-insensitive. A null format means any code, and "VIN" adds the VIN pattern
    // after the caller's formats. Any other value puts no format extra on the intent at all.
    if (codeFormat != null) {
      if (codeFormat.equalsIgnoreCase("VIN")) {
        // Validate and throw away regular expression
        try {
          Pattern.compile(RNCodeExtractorModule.VIN_FORMAT);
          textFormatsArray.add(RNCodeExtractorModule.VIN_FORMAT);
        } catch (PatternSyntaxException exception) {
          promise.reject(exception);
          return;
        }

        intent.putExtra(RNCodeExtractorActivity.CODE_FORMAT_PARAM, RNCodeExtractorActivity.CODE_VIN_FORMAT);
     }
     else if (codeFormat.equalsIgnoreCase("ALL")) {
        intent.putExtra(RNCodeExtractorActivity.CODE_FORMAT_PARAM, RNCodeExtractorActivity.CODE_ANY_FORMAT);
      }
    } else {
      intent.putExtra(RNCodeExtractorActivity.CODE_FORMAT_PARAM, RNCodeExtractorActivity.CODE_ANY_FORMAT);
    }

    // This is always sent, even when empty, so the activity receives a list whether or not formats
    // were given.
    intent.putExtra(RNCodeExtractorActivity.TEXT_FORMATS_PARAM, textFormatsArray);

    // Capture promise
    _mLastScanPromise = promise;
    // Start activity
    currentActivity.startActivityForResult(intent, CODE_SCAN_REQUEST);
  }

  /**
   * Results for every activity reach this listener, so only the scanner's request code with a
   * pending promise is handled. A cancelled scan, any other result code, or a missing code
   * resolves with null. This path never rejects.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    // Check the request code to see origin
    if (requestCode != CODE_SCAN_REQUEST || _mLastScanPromise == null) {
      return;
    }

    // Attempt to return results back via promise
    // if no results, just return a null result
    // Check result code for live result
    if (resultCode == Activity.RESULT_OK) {
      String code = intent.getStringExtra(RNCodeExtractorActivity.CODE_RESULT_PARAM);
      if (code != null) {
        // Resolve promise
        _mLastScanPromise.resolve(code);
        // Remove promise
        _mLastScanPromise = null;
        return;
      }
    }
    // No results, resolve with a null result
    _mLastScanPromise.resolve(null);
    // Remove promise
    _mLastScanPromise = null;
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Not in use
  }

}
