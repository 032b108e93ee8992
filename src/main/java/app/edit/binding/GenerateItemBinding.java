/*
 * Holds the ad tag icon found under a FrameLayout root; AiPhotoCropBinding builds it through bind
 * from its included generate bar view.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.R;

/**
 * Binding for the generate bar included by the AI crop screen: its ad tag icon.
 */
public final class GenerateItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAdTag;

  private GenerateItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAdTag) {
    this.rootView = rootView;
    this.ivAdTag = ivAdTag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenerateItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.generateAdTag;
      // Looked up by R.id.generateAdTag; when it is absent, bind throws a NullPointerException
      // whose message ends with that id's resource name.
      ImageView ivAdTag = ViewBindings.findChildViewById(rootView, id);
      if (ivAdTag == null) {
        break missingId;
      }

      // The cast requires the included bar's root view to be a FrameLayout.
      return new GenerateItemBinding((FrameLayout) rootView, ivAdTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
