/*
 * Holds typed references to the scanner screen's views from the activity_rncode_extractor layout.
 * inflate builds the view tree and hands it to bind, which looks up the dismiss button, the
 * controls container and the camera preview by ID, and throws at once if any of them is absent.
 * The root view must be a FrameLayout, because bind casts it to one.
 */
package com.evmenex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmenex.R;

public final class ActivityRncodeExtractorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  @NonNull
  public final PreviewView previewView;

  private ActivityRncodeExtractorBinding(@NonNull FrameLayout rootView,
      @NonNull Button dismissButton, @NonNull LinearLayout fullscreenContentControls,
      @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.fullscreenContentControls = fullscreenContentControls;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRncodeExtractorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the caller must attach the returned root view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRncodeExtractorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root by hand afterward, so the returned binding
    // wraps the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_rncode_extractor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRncodeExtractorBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path while id still
    // holds the ID that was not found. For example, if only previewView is missing, the thrown
    // message carries the resource name of R.id.previewView.
    missingId: {
      id = R.id.dismiss_button;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      return new ActivityRncodeExtractorBinding((FrameLayout) rootView, dismissButton,
          fullscreenContentControls, previewView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
