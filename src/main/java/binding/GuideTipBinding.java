/*
 * Gives typed access to the guide tip's legend text and close button. inflate inflates the tip
 * layout, adds it to the parent only when asked, and passes it to bind. bind finds the legend and
 * then the close button by id, casts the root to LinearLayout, and throws naming the first id it
 * cannot find.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

/**
 * Binding for ref_guide_tip: the prompt guide's legend line and its close button.
 */
public final class GuideTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView legendText;

  @NonNull
  public final ImageView closeButton;

  private GuideTipBinding(@NonNull LinearLayout rootView, @NonNull TextView legendText, @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.legendText = legendText;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflation only borrows the parent's layout params. Attaching
    // happens below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.ref_guide_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The labelled block is left on the first failed lookup with id still set to the missing
      // one, so the message names the legend before the close button.
      id = R.id.ref_guide_legend;
      TextView legendText = ViewBindings.findChildViewById(rootView, id);
      if (legendText == null) {
        break missingId;
      }

      id = R.id.ref_guide_close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The cast assumes the tip layout's root is a LinearLayout; another root type fails here
      // with ClassCastException.
      return new GuideTipBinding((LinearLayout) rootView, legendText, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
