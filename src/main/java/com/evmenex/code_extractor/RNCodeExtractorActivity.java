/*
 * Runs a full-screen camera scan, returns the first accepted code to the caller as a result extra,
 * and finishes. onCreate reads the requested format, then either starts the camera or asks for
 * camera permission; a grant also leads to startCamera. Once the camera provider is ready,
 * bindPreview ties a back-camera preview and a frame analyzer to the activity lifecycle. Each
 * frame goes to ML Kit barcode scanning first. When no barcode value passes, and only if regex
 * text formats were supplied, the frame goes to text recognition. A candidate passes through the
 * optional patterns and, for the VIN format, through a cleanup and check-digit test before the
 * listener sets the result.
 */
package com.evmenex.code_extractor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.evmenex.databinding.ActivityRncodeExtractorBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RNCodeExtractorActivity extends AppCompatActivity {

    // Specify the format you are trying to scan for
    public static final Integer CODE_VIN_FORMAT = 1;
    /**
     * A missing CODE_FORMAT_PARAM extra yields CODE_ANY_FORMAT. Any value other than
     * CODE_VIN_FORMAT is treated the same as CODE_ANY_FORMAT by processCandidate and codeIsValid.
     */
    public static final Integer CODE_ANY_FORMAT = 0;

    // Specify the result param that will contain the code
    public static final String CODE_RESULT_PARAM = ".code";

    // Specify the intent param that sets the code format
    public static final String CODE_FORMAT_PARAM = ".code_format";

    // Specify text formats and patterns to scan for in the bundle
    public static final String TEXT_FORMATS_PARAM = ".text_formats";

    private ActivityRncodeExtractorBinding binding;

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    private View mControlsView;
    private PreviewView mContentView;
    /**
     * Single-thread executor created in onCreate. The frame analyzer runs on it, so analyze calls
     * never overlap and never run on the main thread.
     */
    private Executor mCameraExecutor;
    /**
     * Overwritten in onCreate before startCamera can run, so the analyzer built in bindPreview
     * always gets the intent's value.
     */
    private Integer mScanFormat = CODE_ANY_FORMAT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        binding = ActivityRncodeExtractorBinding.inflate(getLayoutInflater());
        
        setContentView(binding.getRoot());

        mControlsView = binding.fullscreenContentControls;
        mContentView = binding.previewView;
        // Create a single threaded executor for the camera
        mCameraExecutor = Executors.newSingleThreadExecutor();
        Intent intent = getIntent();
        mScanFormat = intent.getIntExtra(CODE_FORMAT_PARAM, CODE_ANY_FORMAT);

        final Activity activity = this;
        // The dismiss button finishes without calling setResult, so the caller receives the
        // default canceled result.
        binding.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
        });
        // With permission already granted, the camera starts at once. Otherwise the request uses
        // code 1, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            this.startCamera();
        } else {
            // Request code 1 identifies the camera permission request
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    1);
        }

    }

    protected void startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor only after the future has completed, so get()
        // returns without blocking.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = this.cameraProviderFuture.get();
                this.bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                // Ignored: without a camera provider there is nothing to bind.
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 1:
                // Both arrays are length-checked because they can arrive empty when the permission
                // dialog is interrupted. Only the first entry, the camera, is examined.
                if (permissions.length >= 1 && grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.startCamera();
                }
                else {
                    // On denial no camera is bound and the activity stays open; the dismiss button
                    // still closes it.
                    Toast.makeText(this, "Need photo permissions to continue", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder()
            .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build();
        
        preview.setSurfaceProvider(this.mContentView.getSurfaceProvider());

        // With KEEP_ONLY_LATEST, frames that arrive while one is still open are dropped, and the
        // next frame comes only after the current ImageProxy is closed. Every path in the analyzer
        // therefore has to close it.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build();

        final ArrayList<String> textFormats = getIntent().getStringArrayListExtra(TEXT_FORMATS_PARAM);
        ArrayList<Pattern> patterns = null;
        // A null or empty extra leaves patterns null. That turns text recognition off and lets any
        // non-null barcode display value through unchanged, even in VIN format, because the VIN
        // steps run only on pattern matches.
        if (textFormats != null && textFormats.size() > 0) {
          patterns = new ArrayList<Pattern>();
          for (String format : textFormats) {
            // Patterns are compiled in list order, which is the order extractCode tries them.
            Pattern pattern = Pattern.compile(format);
            patterns.add(pattern);
          }
        }
        final Activity activityToClose = this;
        imageAnalysis.setAnalyzer(this.mCameraExecutor, new CodeExtractorAnalyzer(new CodeExtractorListener() {
            
            @Override
            public void codeFound(String code) {
                // Reached from ML Kit task listeners. It can run more than once for one frame when
                // several text lines match.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CODE_RESULT_PARAM,code);
                activityToClose.setResult(Activity.RESULT_OK,returnIntent);
                activityToClose.finish();
            }

        }, mScanFormat, patterns));

        // Ties the preview and analysis use cases to this activity's lifecycle, so camera use
        // stops with the activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        
    }

    /**
     * Cleans text read as a VIN and tests its check digit. Each of the 17 characters is mapped to
     * a number and multiplied by the weight for its position, and the sum modulo 11 must equal the
     * ninth character, with 10 written as X.
     */
    private class VINValidator {
          /**
           * Index 8 weighs zero because it holds the check digit itself.
           */
          private final int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};


          // ASCII character codes
          private final int ascii9 = 0x39;
          private final int ascii0 = 0x30;
          private final int asciiI = 0x49;
          private final int asciiO = 0x4F;
          private final int asciiQ = 0x51;
          private final int asciiA = 0x41;
          private final int asciiR = 0x52;
          private final int asciiJ = 0x4A;
          private final int asciiS = 0x53;

          public String process(String vin) {
            if (vin == null) {
                return null;
            }
            if(vin.length() != 17) {
                if (vin.length() == 18) {
                    vin = vin.substring(1);
                } else if(vin.length() == 19) {
                    vin = vin.substring(1,18);
                } else if (vin.length() == 20) {
                    vin = vin.substring(2,19);
                } else {
                    vin = null;
                }
            }
            if (vin != null) {
                return vin.replace('O','0').replace('Q','0').replace('I','1');
            }
            return null;
          }

          /**
           * Worked example: for seventeen '1's the sum is 1 times the weights' total of 89, and 89
           * mod 11 is 1, so the check character '1' matches the ninth character. A zero sum, as
           * from all zeros, is rejected outright. A remainder of 10 requires 'X'.
           */
          public boolean valid(String vin) {
            if (vin == null) {
                return false;
            }
            if(vin.length() != 17) {
                return false;
            }
            // Uppercasing first lets lowercase letters map through the same ranges in charToNum.
            String upperCaseVin = vin.toUpperCase();
            if(upperCaseVin.length() != 17) {
                return false;
            }

            int sum = 0;
            for(int i = 0; i < 17; i++) {
                sum += charToNum(upperCaseVin.charAt(i)) * weights[i];
            }
            if (sum == 0) {
                return false;
            }
            char check = 'X';
            int remainder = sum % 11;
            if (remainder != 10) {
                check = (char) (ascii0 + remainder);
            }

            return check == upperCaseVin.charAt(8);
          }

          /**
           * Digits keep their value. A–H map to 1–8, J–R map to 1–9 by position, and S–Z map to
           * 2–9, while I, O and Q give 0. Characters below '0' also give 0. The punctuation
           * between '9' and 'A' falls into the A–H branch and yields zero or a negative number,
           * and characters above 'Z' give values above 9.
           */
          private int charToNum(char current) {
            if (current < ascii0) {
                // sentinel for control characters
                return 0;
            }
            if (current <= ascii9) {
                return current - ascii0;
            } else if (current < asciiI) {
                return current - asciiA + 1;
            } else if (current == asciiI || current == asciiO ||
                current == asciiQ) {
                // I, O & Q are not suposed to be in a vin code
                return 0;
            } else if (current <= asciiR) {
                return current - asciiJ + 1;
            }
            return current - asciiS + 2;
          }
    }

    /**
     * Callback the analyzer uses to hand each accepted code back to the activity.
     */
    private interface CodeExtractorListener {
        public void codeFound(String code);
    }

    /**
     * Per-frame analyzer that tries barcodes first and falls back to text lines, sending each
     * value that extractCode accepts to the listener.
     */
    private class CodeExtractorAnalyzer implements ImageAnalysis.Analyzer {
    
        private BarcodeScanner mBarcodeScanner;
        private TextRecognizer mTextRecognizer;
        private CodeExtractorListener mListener;
        private Integer mCodeFormat = CODE_ANY_FORMAT;
        private boolean mScanningText;
        private ArrayList<Pattern> mTextPatterns;
        private VINValidator vinValidator = new VINValidator();

        CodeExtractorAnalyzer(CodeExtractorListener listener, Integer format, 
            ArrayList<Pattern> textPatterns) {
            this.mListener = listener;
            this.mCodeFormat = format;
            this.mBarcodeScanner = BarcodeScanning.getClient();
            this.mTextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            // Text recognition is on only when at least one pattern was supplied.
            if (textPatterns == null || textPatterns.size() == 0) {
                    mScanningText = false;
                    mTextPatterns = null;
            } else {
                mScanningText = true;
                mTextPatterns = textPatterns;
            }
        } 

        /**
         * For each pattern in order, only the first match in the text is tried. That match is
         * cleaned by processCandidate and checked by codeIsValid, and if it fails the next pattern
         * is tried. The first candidate that passes is returned, or null if none does. With no
         * patterns the text is returned unchanged, skipping the format steps.
         */
        private String extractCode(String text) {
          if (text == null) {
              return null;
          }
          // Without patterns any value is accepted as is
          if (mTextPatterns == null || mTextPatterns.size() == 0) {
              return text;
          }
          for (Pattern pattern : mTextPatterns) {
            Matcher m = pattern.matcher(text);
            if (m.find()) {
              String candidate = m.group();
              // If we pass the pattern, lets test it 
              candidate = processCandidate(candidate);
              if(candidate != null && codeIsValid(candidate)) {
                return candidate;
              }
            }
          }
          return null;
        }

        /**
         * Only the VIN format alters the candidate, and it may turn it into null. Every other
         * format returns it as is.
         */
        private String processCandidate(String candidate) {
            if (mCodeFormat == CODE_VIN_FORMAT) {
                return vinValidator.process(candidate);
            } else if (mCodeFormat == CODE_ANY_FORMAT) {
                return candidate;
            }
            return candidate;
        }

        /**
         * Only the VIN format is checked; any other format accepts every code.
         */
        private boolean codeIsValid(String code) {
            if (mCodeFormat == CODE_VIN_FORMAT) {
                return vinValidator.valid(code);
            }
            return true;
        }

        /**
         * Closes the frame on every path: at once when text scanning is off, otherwise in the
         * completion listener, which runs after either success or failure. Every line of every
         * block is tested and each accepted line is reported, so one frame can yield several
         * codes.
         */
        private void analyzeText(ImageProxy imageProxy, InputImage image) {
            if (!mScanningText) {
                imageProxy.close();
                return;
            }
            mTextRecognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    @Override
                    public void onSuccess(Text text) {
                        if (text!= null && text.getTextBlocks().size() > 0) {
                            Iterator<Text.TextBlock> textBlocks = text.getTextBlocks().iterator();
                            while (textBlocks.hasNext()) {
                                Text.TextBlock current = textBlocks.next();
                                for (Text.Line currentLine : current.getLines()) {
                                    String code = extractCode(currentLine.getText());
                                    if (code != null) {
                                        mListener.codeFound(code);
                                    }
                                } 
                            }
                        } else {
                            Log.i("ANALYSIS", "No text found");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("ANALYSIS", "Text failure", e);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Text>() {
                    @Override
                    public void onComplete(@NonNull Task<Text> task) {
                        imageProxy.close();
                    }
                });

        }

      /**
       * Runs barcode scanning first. The first barcode whose display value extractCode accepts is
       * reported, the frame is closed and text recognition is skipped. When no barcode passes, or
       * scanning fails, the same frame goes to analyzeText, which closes it. Cancellation closes
       * the frame directly.
       */
      @SuppressLint("UnsafeOptInUsageError")
      @Override
      public void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        // Frames without an underlying media image are not analysed.
        if (mediaImage != null) {
            // Passing the rotation lets ML Kit read the frame upright whatever the device
            // orientation.
            final InputImage image =
                    InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
            // Pass image to an ML Kit Vision API
            mBarcodeScanner.process(image)
                    .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                        @Override
                        public void onSuccess(List<Barcode> barcodes) {
                            if (barcodes != null && barcodes.size() > 0) {
                                Iterator<Barcode> iter = barcodes.iterator();
                                while (iter.hasNext()) {
                                    Barcode currentBarcode = iter.next();
                                    String barcodeValue = currentBarcode.getDisplayValue();
                                    String safeValue = extractCode(barcodeValue);
                                    if (safeValue != null) {
                                      mListener.codeFound(safeValue);
                                      imageProxy.close();
                                      return;
                                    }
                                }
                            } 
                            analyzeText(imageProxy, image);
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            imageProxy.close();
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                  Log.e("ANALYSIS", "Barcode failure, trying text", e);
                                  analyzeText(imageProxy, image);
                                }
                            });

        }


      }
    }
}
