/*
 * Inflates the AI photo templates screen layout and resolves its five required child views into
 * final fields, so callers reach them without repeated lookups. inflate builds the view tree and
 * passes it to bind. bind looks up each id in a fixed order and either returns a filled binding or
 * throws, naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.home.R;

/**
 * Binding for home_activity_ai_photo_templates.
 */
public final class AiPhotoTemplatesBinding implements ViewBinding {
  /**
   * The layout's root, which bind casts to FrameLayout; getRoot returns it for use as a content
   * view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View statusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final ImageView ivTop;

  private AiPhotoTemplatesBinding(@NonNull FrameLayout rootView, @NonNull View statusBar, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull RecyclerView rvTemplates, @NonNull ImageView ivTop) {
    this.rootView = rootView;
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.rvTemplates = rvTemplates;
    this.ivTop = ivTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is attached
    // to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AiPhotoTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root take layout params from parent without
    // being added. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.home_activity_ai_photo_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AiPhotoTemplatesBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so a break leaves the first missing id in it. For
    // example, if tvTitle is absent, the message names the tvTitle resource.
    missingId: {
      id = R.id.statusBar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.rvTemplates;
      RecyclerView rvTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplates == null) {
        break missingId;
      }
      id = R.id.ivTop;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }
      // The cast requires the layout root to be a FrameLayout; any other root type raises
      // ClassCastException here.
      return new AiPhotoTemplatesBinding((FrameLayout) rootView, statusBar, ivBack, tvTitle, rvTemplates, ivTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
