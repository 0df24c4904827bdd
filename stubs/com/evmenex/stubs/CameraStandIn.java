/*
 * Unlike CameraX, where a bound ImageAnalysis gets frames from the camera, the analyzer here gets
 * only the frames that deliver builds from picture files: luminance from each pixel's RGB, colour
 * planes fixed at 128, zero timestamps and rotation, and odd sizes cut by one pixel.
 */
package com.evmenex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera: gives Robolectric's camera service a back camera that CameraX
 * binds to, and hands frames read from PNG files, as YUV_420_888 ImageProxy frames, to the analyzer
 * that the app sets on its ImageAnalysis (a shadow, listed in robolectric.properties, records it).
 */
public class CameraStandIn {
  private static Executor executor;
  private static ImageAnalysis.Analyzer analyzer;

  @Implements(value = ImageAnalysis.class, isInAndroidSdk = false)
  public static class ShadowImageAnalysis {
    @Implementation
    protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
      // The real setAnalyzer hands the analyzer to CameraX's frame pipeline; this one only stores
      // it with its executor, so nothing reaches it but what deliver sends.
      CameraStandIn.executor = executor;
      CameraStandIn.analyzer = analyzer;
    }
  }

  /** Adds the back camera to the camera service, once. */
  public static void install(Context context) throws Exception {
    analyzer = null;
    CameraManager cameras = context.getSystemService(CameraManager.class);
    if (cameras.getCameraIdList().length > 0) {
      return;
    }
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
    shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
    StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
    for (int format : new int[] {0x22, ImageFormat.YUV_420_888, 0x21}) {
      for (Size size : new Size[] {new Size(640, 480), new Size(320, 240), new Size(176, 144)}) {
        streams.addOutputSize(format, size);
      }
    }
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
    shadowOf(cameras).addCamera("0", characteristics);
  }

  /** Whether CameraX has bound the activity's analysis, once the main looper has run. */
  public static boolean bound() {
    shadowOf(Looper.getMainLooper()).idle();
    return analyzer != null;
  }

  /** Hands the frames to the analyzer one after another, each once the last is closed, until the activity finishes. */
  public static void deliver(Activity activity, List<String> files) throws Exception {
    ReactNativeBridge.idleUntil(() -> analyzer != null);
    for (String file : files) {
      if (activity.isFinishing() || analyzer == null) {
        return;
      }
      AtomicBoolean closed = new AtomicBoolean();
      ImageProxy frame = frame(ImageIO.read(new File(file)), closed);
      executor.execute(() -> analyzer.analyze(frame));
      ReactNativeBridge.idleUntil(() -> closed.get() || activity.isFinishing());
    }
  }

  /** A YUV_420_888 frame holding the picture's luminance, with neutral colour planes. */
  static ImageProxy frame(BufferedImage picture, AtomicBoolean closed) {
    int width = picture.getWidth() & ~1;
    int height = picture.getHeight() & ~1;
    byte[] luminance = new byte[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int rgb = picture.getRGB(x, y);
        luminance[y * width + x] =
            (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
      }
    }
    byte[] chroma = new byte[width * height / 4];
    Arrays.fill(chroma, (byte) 128);
    Image.Plane[] planes = {plane(luminance, width), plane(chroma, width / 2), plane(chroma.clone(), width / 2)};
    Image image = new Image() {
      @Override public int getFormat() { return ImageFormat.YUV_420_888; }
      @Override public int getWidth() { return width; }
      @Override public int getHeight() { return height; }
      @Override public long getTimestamp() { return 0; }
      @Override public int getTransform() { return 0; }
      @Override public int getScalingMode() { return 0; }
      @Override public Image.Plane[] getPlanes() { return planes; }
      @Override public void close() {}
    };
    return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
        new Class<?>[] {ImageProxy.class, ImageInfo.class}, (proxy, method, args) -> {
          // Other calls fall to the default branch, so getPlanes and getCropRect return null,
          // where CameraX gives the frame's planes and crop.
          switch (method.getName()) {
            case "getImage": return image;
            case "getImageInfo": return proxy;
            case "getFormat": return ImageFormat.YUV_420_888;
            case "getWidth": return width;
            case "getHeight": return height;
            case "getRotationDegrees": return 0;
            case "getTimestamp": return 0L;
            case "close": closed.set(true); return null;
            default: return null;
          }
        });
  }

  private static Image.Plane plane(byte[] bytes, int rowStride) {
    return new Image.Plane() {
      @Override public int getRowStride() { return rowStride; }
      @Override public int getPixelStride() { return 1; }
      @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
    };
  }
}
