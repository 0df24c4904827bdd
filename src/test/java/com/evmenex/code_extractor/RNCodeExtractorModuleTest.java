/*
 * Robolectric tests of RNCodeExtractor's scanForCode, driven through the ReactNativeBridge helper.
 * Each call opens the module's scanner activity, the helper feeds it image frames as if from the
 * camera, and the promise's outcome is checked. Frames are PNG files under
 * src/test/resources/frames or images the frame helper draws: a Code 128 barcode above an optional
 * picture. The first argument names a code kind, VIN or ALL, and the second is a list of regex
 * text patterns.
 */
package com.evmenex.code_extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.evmenex.stubs.CameraStandIn;
import com.evmenex.stubs.ReactNativeBridge;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RNCodeExtractorModuleTest {
  private static final String FRAMES = "src/test/resources/frames/";
  /**
   * A 17-character VIN that the barcode and text frames are expected to yield.
   */
  private static final String VIN = "1M8GDM9AXKP042788";
  private ReactNativeBridge bridge;

  @Before
  public void setUp() throws Exception {
    bridge = ReactNativeBridge.load(RuntimeEnvironment.getApplication());
  }

  /** Scans the frames and returns the value the promise resolved with. */
  private Object scan(String args, String... frames) throws Exception {
    // Set before the call, because the bridge hands these frames over only when it runs the
    // started activity; with none, nothing is found and the bridge presses dismiss.
    bridge.cameraFrames = Arrays.asList(frames);
    ReactNativeBridge.Answer answer = bridge.call("RNCodeExtractor.scanForCode", args);
    // The answer is passed as the failure message, so a reject or timeout shows what came back.
    assertEquals(answer.toString(), "resolve", answer.kind);
    return answer.value;
  }

  /** A frame holding a Code 128 barcode of the value above the picture in the named frame, either left out when null. */
  private static String frame(String barcode, String picture) throws Exception {
    BufferedImage frame = new BufferedImage(640, 280, BufferedImage.TYPE_INT_RGB);
    frame.getGraphics().fillRect(0, 0, 640, 280);
    if (barcode != null) {
      // Asked for at 560 by 120, so it fits the 640-wide canvas and stays above y=150, where the
      // picture goes.
      BitMatrix bars = new MultiFormatWriter().encode(barcode, BarcodeFormat.CODE_128, 560, 120);
      for (int y = 0; y < bars.getHeight(); y++) {
        for (int x = 0; x < bars.getWidth(); x++) {
          // Set modules become black and the rest white, copied pixel by pixel into the top-left
          // corner.
          frame.setRGB(x, y, bars.get(x, y) ? 0 : 0xffffff);
        }
      }
    }
    if (picture != null) {
      frame.getGraphics().drawImage(ImageIO.read(new File(FRAMES + picture)), 0, 150, null);
    }
    // Written to a temporary PNG because frames reach the scanner as file paths; deleteOnExit
    // removes it when the JVM ends.
    File file = File.createTempFile("frame", ".png");
    file.deleteOnExit();
    ImageIO.write(frame, "png", file);
    return file.getPath();
  }

  @Test
  public void scanForCodeResolvesWithTheVinOfABarcode() throws Exception {
    assertEquals(VIN, scan("[\"VIN\",[]]", FRAMES + "vin-barcode.png"));
  }

  @Test
  public void vinsAreTrimmedCorrectedAndCheckedBeforeTheyAreReturned() throws Exception {
    // The barcode in bad-vin-barcode.png yields null, so an invalid VIN is not returned.
    assertNull(scan("[\"VIN\",[]]", FRAMES + "bad-vin-barcode.png"));
    // Stray characters at either end are trimmed away to leave the 17 that form the VIN.
    assertEquals(VIN, scan("[\"VIN\",[]]", frame("X" + VIN + "Y", null)));
    assertEquals(VIN, scan("[\"VIN\",[]]", frame("XX" + VIN + "Y", null)));
    assertEquals(VIN, scan("[\"VIN\",[]]", frame("IM8GDM9AXKPO42788", null)));
    // A leading VIN: label is dropped as well.
    assertEquals(VIN, scan("[\"VIN\",[]]", frame("VIN:" + VIN, null)));
  }

  @Test
  public void textIsReadForAVinOrAPatternAfterTheBarcodes() throws Exception {
    // vin-text.png is expected to yield the VIN by reading its text.
    assertEquals(VIN, scan("[\"VIN\",[]]", FRAMES + "vin-text.png"));
    // The barcode HELLO-42 does not match the pattern, so the invoice text in the picture below it
    // gives INV-123456.
    assertEquals("INV-123456", scan("[\"ALL\",[\"INV-[0-9]{6}\"]]", frame("HELLO-42", "invoice-text.png")));
    // When the barcode matches the pattern, its value wins over the picture's text, since barcodes
    // are tried first.
    assertEquals("INV-654321", scan("[\"ALL\",[\"INV-[0-9]{6}\"]]", frame("INV-654321", "invoice-text.png")));
  }

  @Test
  public void withoutPatternsAnyBarcodeIsReturnedAndNoTextIsRead() throws Exception {
    // With an empty pattern list, any barcode value resolves.
    assertEquals("HELLO-42", scan("[\"ALL\",[]]", FRAMES + "plain-barcode.png"));
    // A frame with only text gives null, because without patterns no text is read.
    assertNull(scan("[\"ALL\",[]]", FRAMES + "invoice-text.png"));
  }

  @Test
  public void badTextFormatsRejectWithoutOpeningTheScanner() throws Exception {
    // One case is a non-string pattern and the other a regex that does not compile; both must
    // reject.
    for (String args : new String[] {"[\"ALL\",[3]]", "[\"ALL\",[\"INV-(\"]]"}) {
      ReactNativeBridge.Answer answer = bridge.call("RNCodeExtractor.scanForCode", args);
      assertEquals("reject", answer.kind);
      // A null here means no activity was started for a result.
      assertNull(shadowOf(bridge.hostActivity).peekNextStartedActivityForResult());
    }
    assertEquals("Text formats must only be string regex patterns",
        ((ReadableMap) bridge.call("RNCodeExtractor.scanForCode", "[\"ALL\",[3]]").value).getString("message"));
  }

  @Test
  public void withoutACurrentActivityTheScanRejects() throws Exception {
    // onHostDestroy leaves the context without a current activity, so there is nothing to start
    // the scanner from.
    bridge.context.onHostDestroy();

    ReactNativeBridge.Answer answer = bridge.call("RNCodeExtractor.scanForCode", "[\"VIN\",[]]");
    assertEquals(answer.toString(), "reject", answer.kind);
  }

  @Test
  public void dismissingTheScannerResolvesWithNull() throws Exception {
    // No frames are given, so the bridge presses dismiss and the promise resolves with null.
    assertNull(scan("[\"ALL\",[]]"));
  }

  @Test
  public void aRefusedCameraShowsAToastAndBindsNoCamera() throws Exception {
    // The bridge then answers the permission request with PERMISSION_DENIED instead of granting
    // CAMERA.
    bridge.cameraPermission = false;

    assertNull(scan("[\"ALL\",[]]", FRAMES + "plain-barcode.png"));
    assertEquals("Need photo permissions to continue", ShadowToast.getTextOfLatestToast());
    // No camera is bound even though a frame was supplied.
    assertFalse(CameraStandIn.bound());
  }
}
