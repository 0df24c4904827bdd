package com.evmenex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evmenex.MainApplication;
import com.evmenex.R;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start. Stand-in for React Native's JavaScript side and bridge, which cannot run on the
 * JVM: under Robolectric it starts the app from its manifest, creates the native modules of the
 * packages that MainApplication's ReactNativeHost hands React Native, and calls one of their
 * {@code @ReactMethod}s as the bridge would:
 * {@code mvn -q test -Dtest=ReactNativeBridge -Dcall=Module.method -Dargs='[...]' [-Dprefs='{...}']}.
 * Without -Dcall it lists the modules and their methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBridge {
  private static final long TIMEOUT_MS = 20000;

  public BridgeReactContext context;
  public Activity hostActivity;
  /** The frames the camera stand-in shows a scanner that a module opens, and whether the user lets it use the camera. */
  public List<String> cameraFrames = System.getProperty("camera.frames", "").isEmpty()
      ? Collections.<String>emptyList() : Arrays.asList(System.getProperty("camera.frames").split(","));
  public boolean cameraPermission = !"refused".equals(System.getProperty("camera.permission"));
  public final List<NativeModule> modules = new ArrayList<>();

  /** What a call handed back to JavaScript. */
  public static class Answer {
    public final String kind;
    public final Object value;

    Answer(String kind, Object value) {
      this.kind = kind;
      this.value = value;
    }

    @Override
    public String toString() {
      return kind + ": " + value;
    }
  }

  /** Loads the app's packages and creates their native modules, with a resumed host activity. */
  public static ReactNativeBridge load(Application application) throws Exception {
    ReactNativeHost host = ((MainApplication) application).getReactNativeHost();
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    ReactNativeBridge bridge = new ReactNativeBridge();
    bridge.context = new BridgeReactContext(application);
    bridge.hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
    bridge.context.onHostResume(bridge.hostActivity);
    for (Object item : (List<?>) getPackages.invoke(host)) {
      // React Native creates the modules of a BaseReactPackage lazily, when JavaScript asks for them
      if (!(item instanceof BaseReactPackage)) {
        bridge.modules.addAll(((ReactPackage) item).createNativeModules(bridge.context));
      }
    }
    return bridge;
  }

  public NativeModule module(String name) {
    for (NativeModule module : modules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    throw new IllegalArgumentException("No native module " + name);
  }

  /** The module's methods that JavaScript may call. */
  private static List<Method> reactMethods(NativeModule module) {
    List<Method> methods = new ArrayList<>();
    for (Method method : module.getClass().getMethods()) {
      if (method.isAnnotationPresent(ReactMethod.class)) {
        methods.add(method);
      }
    }
    return methods;
  }

  /** Calls "Module.method" with the JSON array of arguments, and waits for its answer. */
  public Answer call(String call, String jsonArgs) throws Exception {
    String[] names = call.split("\\.");
    NativeModule module = module(names[0]);
    Method method = null;
    for (Method candidate : reactMethods(module)) {
      if (candidate.getName().equals(names[1])) {
        method = candidate;
      }
    }
    if (method == null) {
      throw new IllegalArgumentException("No @ReactMethod " + call);
    }
    JSONArray json = new JSONArray(jsonArgs == null ? "[]" : jsonArgs);
    Class<?>[] types = method.getParameterTypes();
    Object[] args = new Object[types.length];
    final Answer[] answer = new Answer[1];
    int next = 0;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Promise.class) {
        args[i] = new PromiseImpl(
            values -> answer[0] = new Answer("resolve", values[0]),
            values -> answer[0] = new Answer("reject", values[0]));
      } else if (types[i] == Callback.class) {
        args[i] = (Callback) values -> answer[0] = new Answer("callback", JavaOnlyArray.of(values));
      } else {
        args[i] = convert(json.opt(next++), types[i]);
      }
    }
    try {
      method.invoke(module, args);
    } catch (InvocationTargetException e) {
      return new Answer("exception", e.getCause());
    }
    idleUntil(() -> {
      ShadowActivity.IntentForResult started = shadowOf(hostActivity).getNextStartedActivityForResult();
      if (started != null) {
        runStartedActivity(started);
      }
      return answer[0] != null;
    });
    return answer[0] != null ? answer[0] : new Answer("timeout", TIMEOUT_MS + " ms");
  }

  /** Runs the main looper, as Android's main thread would, until the condition holds or TIMEOUT_MS have passed. */
  public static void idleUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (!condition.call() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * Runs the activity that a module started for a result, with the camera stand-in, as the user
   * would: when no frame gave a code, the user presses dismiss. Its result goes back to the React
   * context as React Native's activity hands it on.
   */
  private void runStartedActivity(ShadowActivity.IntentForResult started) throws Exception {
    Application application = hostActivity.getApplication();
    if (cameraPermission) {
      shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
    }
    CameraStandIn.install(application);
    Activity activity = Robolectric.buildActivity(
        Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent)
        .setup().get();
    if (cameraPermission) {
      CameraStandIn.deliver(activity, cameraFrames);
    } else {
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
          new int[] {PackageManager.PERMISSION_DENIED});
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
    if (!activity.isFinishing()) {
      activity.findViewById(R.id.dismiss_button).performClick();
    }
    context.onActivityResult(hostActivity, started.requestCode, shadowOf(activity).getResultCode(),
        shadowOf(activity).getResultIntent());
  }

  /** Turns a JSON value into what the bridge hands Java: JavaScript numbers are doubles. */
  private static Object convert(Object value, Class<?> type) throws Exception {
    if (value instanceof JSONObject) {
      List<Object> keysAndValues = new ArrayList<>();
      for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
        String key = keys.next();
        keysAndValues.add(key);
        keysAndValues.add(convert(((JSONObject) value).get(key), Object.class));
      }
      return JavaOnlyMap.of(keysAndValues.toArray());
    } else if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) value).length(); i++) {
        list.add(convert(((JSONArray) value).get(i), Object.class));
      }
      return JavaOnlyArray.of(list.toArray());
    } else if (value instanceof Number) {
      return type == int.class ? (Object) ((Number) value).intValue() : ((Number) value).doubleValue();
    }
    return value == JSONObject.NULL ? null : value;
  }

  /** Stores the JSON object's keys in the app's default shared preferences. */
  public static void storePreferences(Application application, String json) throws Exception {
    JSONObject prefs = new JSONObject(json);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
    for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = prefs.get(key);
      if (value instanceof Boolean) {
        editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        editor.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        editor.putFloat(key, ((Number) value).floatValue());
      } else {
        editor.putString(key, String.valueOf(value));
      }
    }
    editor.commit();
  }

  @Test
  public void start() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    if (System.getProperty("prefs") != null) {
      storePreferences(application, System.getProperty("prefs"));
    }
    ReactNativeBridge bridge = load(application);
    String call = System.getProperty("call");
    if (call == null) {
      for (NativeModule module : bridge.modules) {
        List<String> methods = new ArrayList<>();
        for (Method method : reactMethods(module)) {
          methods.add(method.getName());
        }
        System.out.println(module.getName() + ": " + methods);
      }
      return;
    }
    System.out.println(bridge.call(call, System.getProperty("args")));
  }
}
