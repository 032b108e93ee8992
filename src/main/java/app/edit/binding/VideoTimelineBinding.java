/*
 * Binds the video timeline screen, a ConstraintLayout root with playback controls, time labels, a
 * seek bar, a cover image and an included toolbar. Either inflate overload creates the layout and
 * passes the root to bind, which looks up fourteen children by ID in order. The toolbar child is
 * not stored as a view: its subtree is handed to ToolbarBinding.bind, and the resulting nested
 * binding is kept in toolbarBinding. As in the sibling bindings, the first missing ID aborts with
 * a NullPointerException naming it.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.base.view.CircleRingView;
import com.cydelor.base.view.SafeImageView;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.filter.VideoProgressSeekBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoTimelineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View anchorView;

  @NonNull
  public final SafeImageView coverImage;

  @NonNull
  public final ImageView pauseIcon;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final CircleRingView ringView;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final ConstraintLayout controlLayout;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView totalTimeText;

  /**
   * Looked up under the ID timeline_frame.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final VideoProgressSeekBar progressBar;

  /**
   * Nested binding for the included toolbar, built during bind from the view with the ID toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbarBinding;

  private VideoTimelineBinding(@NonNull ConstraintLayout rootView, @NonNull View anchorView,
      @NonNull SafeImageView coverImage, @NonNull ImageView pauseIcon,
      @NonNull ConstraintLayout bottomLayout, @NonNull TextView currentTimeText,
      @NonNull CircleRingView ringView, @NonNull LinearLayout buttonRow,
      @NonNull ConstraintLayout controlLayout, @NonNull ImageView playIcon,
      @NonNull View bottomDivider, @NonNull TextView totalTimeText,
      @NonNull FrameLayout frameLayout, @NonNull VideoProgressSeekBar progressBar,
      @NonNull ToolbarBinding toolbarBinding) {
    this.rootView = rootView;
    this.anchorView = anchorView;
    this.coverImage = coverImage;
    this.pauseIcon = pauseIcon;
    this.bottomLayout = bottomLayout;
    this.currentTimeText = currentTimeText;
    this.ringView = ringView;
    this.buttonRow = buttonRow;
    this.controlLayout = controlLayout;
    this.playIcon = playIcon;
    this.bottomDivider = bottomDivider;
    this.totalTimeText = totalTimeText;
    this.frameLayout = frameLayout;
    this.progressBar = progressBar;
    this.toolbarBinding = toolbarBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root is created detached, without parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated timeline as the view handed to bind; attaching to the
    // parent is a separate addView call.
    View root = inflater.inflate(LayoutIds.video_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoTimelineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.anchor_view;
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = ResourceIds.control_layout;
      ConstraintLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      // The toolbar is first found as a plain View, so its absence is reported with this binding's
      // message before ToolbarBinding is involved.
      id = ResourceIds.toolbar;
      View toolbarBinding = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBinding == null) {
        break missingId;
      }
      // Delegates the toolbar's own children to ToolbarBinding.bind. Any exception it throws
      // propagates out of this bind, and id is not updated for the lookups it makes.
      ToolbarBinding binding_toolbarBinding = ToolbarBinding.bind(toolbarBinding);

      // The lookups from here on run only after the nested toolbar binding has been built.
      id = ResourceIds.timeline_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = ResourceIds.cover_image;
      SafeImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ResourceIds.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = ResourceIds.pause_icon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = ResourceIds.button_row;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = ResourceIds.bottom_layout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      VideoProgressSeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.current_time_text;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = ResourceIds.total_time_text;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = ResourceIds.ring_view;
      CircleRingView ringView = ViewBindings.findChildViewById(rootView, id);
      if (ringView == null) {
        break missingId;
      }

      // divider_view is the same ID constant the animated overlay and image item bindings use;
      // here the view is stored as bottomDivider.
      id = ResourceIds.divider_view;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // Passes the nested ToolbarBinding as the last argument, not the raw toolbar view.
      return new VideoTimelineBinding((ConstraintLayout) rootView, anchorView, coverImage,
          pauseIcon, bottomLayout, currentTimeText, ringView, buttonRow, controlLayout, playIcon,
          bottomDivider, totalTimeText, frameLayout, progressBar, binding_toolbarBinding);
    }
    // Example: if every lookup up to ring_view succeeds and divider_view is missing, id equals
    // divider_view and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
