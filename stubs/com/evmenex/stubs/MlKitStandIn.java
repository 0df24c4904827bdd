/*
 * Unlike ML Kit, these detectors read only InputImages built from a media Image, ignore the
 * recognizer options, and answer without bounding boxes, corner points or per-word elements.
 */
package com.evmenex.stubs;

import android.media.Image;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.internal.CommonComponentRegistrar;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for ML Kit's detectors, whose native libraries run only on Android: shadows of
 * BarcodeScanning and TextRecognition, listed in robolectric.properties, give detectors that decode
 * barcodes from the frame's luminance with ZXing and read its text with Debian's tesseract, and
 * answer through a Task as ML Kit does.
 */
public class MlKitStandIn {
  private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

  @Implements(className = "com.google.mlkit.vision.barcode.BarcodeScanning", isInAndroidSdk = false)
  public static class ShadowBarcodeScanning {
    @Implementation
    protected static BarcodeScanner getClient() {
      return detector(BarcodeScanner.class, MlKitStandIn::barcodes);
    }
  }

  @Implements(className = "com.google.mlkit.vision.text.TextRecognition", isInAndroidSdk = false)
  public static class ShadowTextRecognition {
    @Implementation
    protected static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
      return detector(TextRecognizer.class, MlKitStandIn::text);
    }
  }

  private interface Detection {
    Object detect(InputImage image) throws Exception;
  }

  /** A detector whose process(image) runs the detection on a worker and answers through a Task; ML Kit's context
   * is initialised first, as its init provider, which Robolectric does not start, would have done. */
  private static <T> T detector(Class<T> type, Detection detection) {
    MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication(),
        Arrays.asList(new CommonComponentRegistrar(), new VisionCommonRegistrar()));
    // Only process(image) is answered, and its Task completes on the single WORKER thread; every
    // other detector method gets null from the handler.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
        method.getName().equals("process")
            ? Tasks.call(WORKER, (Callable<Object>) () -> detection.detect((InputImage) args[0])) : null));
  }

  private static byte[] luminance(Image image) {
    byte[] bytes = new byte[image.getPlanes()[0].getRowStride() * image.getHeight()];
    image.getPlanes()[0].getBuffer().duplicate().get(bytes);
    return bytes;
  }

  static List<Barcode> barcodes(InputImage input) throws Exception {
    Image image = input.getMediaImage();
    Result result;
    try {
      // ZXing's decode gives at most one code per frame, so this answers an empty list or a single
      // Barcode, where ML Kit may report several.
      result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
          luminance(image), image.getPlanes()[0].getRowStride(), image.getHeight(), 0, 0,
          image.getWidth(), image.getHeight(), false))));
    } catch (NotFoundException e) {
      return Collections.emptyList();
    }
    int format;
    try {
      format = Barcode.class.getField("FORMAT_" + result.getBarcodeFormat()).getInt(null);
    } catch (NoSuchFieldException e) {
      format = Barcode.FORMAT_UNKNOWN;
    }
    int barcodeFormat = format;
    BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
        new Class<?>[] {BarcodeSource.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getDisplayValue":
            case "getRawValue": return result.getText();
            case "getRawBytes": return result.getRawBytes();
            case "getFormat": return barcodeFormat;
            // Every code is reported as plain text, whereas ML Kit sorts values such as URLs or
            // contact details into their own types.
            case "getValueType": return Barcode.TYPE_TEXT;
            default: return null;
          }
        });
    return Collections.singletonList(new Barcode(source));
  }

  static Text text(InputImage input) throws Exception {
    Image image = input.getMediaImage();
    int rowStride = image.getPlanes()[0].getRowStride();
    BufferedImage gray = new BufferedImage(rowStride, image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
    gray.getRaster().setDataElements(0, 0, rowStride, image.getHeight(), luminance(image));
    File file = File.createTempFile("frame", ".png");
    try {
      ImageIO.write(gray.getSubimage(0, 0, image.getWidth(), image.getHeight()), "png", file);
      Process tesseract = new ProcessBuilder("tesseract", file.getPath(), "stdout")
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      String output = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (tesseract.waitFor() != 0) {
        throw new IllegalStateException("tesseract failed");
      }
      List<Text.TextBlock> blocks = new ArrayList<>();
      for (String paragraph : output.split("\\n\\s*\\n")) {
        List<Text.Line> lines = new ArrayList<>();
        for (String line : paragraph.trim().split("\\n")) {
          lines.add(new Text.Line(line.trim(), null, Collections.emptyList(), "und", null,
              Collections.emptyList(), 1f, 0f));
        }
        if (!paragraph.isBlank()) {
          blocks.add(new Text.TextBlock(paragraph.trim(), null, Collections.emptyList(), "und", null, lines));
        }
      }
      return new Text(output, blocks);
    } finally {
      file.delete();
    }
  }
}
