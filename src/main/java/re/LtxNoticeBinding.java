/*
 * Binds the ltx_notice layout: a LinearLayout root with a status-bar view, a back image, a
 * LinearLayoutCompat that holds the examples, a tip text and a confirm text. inflate inflates the
 * layout without attaching it, adds it to the parent when asked, and passes the root to bind. bind
 * checks the five ids in order and returns a binding only when all of them resolve. Otherwise it
 * throws a NullPointerException with the resource name of the first id that is missing.
 */
package re;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for ltx_notice: back, the example row, the tip and the confirm button.
 */
public final class LtxNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayoutCompat llExamples;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvConfirm;

  private LtxNoticeBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar, @NonNull ImageView ivBack, @NonNull LinearLayoutCompat llExamples, @NonNull TextView tvTip, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.ivBack = ivBack;
    this.llExamples = llExamples;
    this.tvTip = tvTip;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LtxNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LtxNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching it lets the root take the parent's layout
    // params. A true attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.ltx_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LtxNoticeBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup jumps from here to the error path, and id names the view that was not found.
    missingId: {
      id = R.id.face_notice_status_bar;
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      id = R.id.face_notice_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.face_notice_examples;
      // findChildViewById is generic, so the view with id face_notice_examples must be a
      // LinearLayoutCompat or a subclass of it; any other type throws ClassCastException at this
      // assignment.
      LinearLayoutCompat llExamples = ViewBindings.findChildViewById(rootView, id);
      if (llExamples == null) {
        break missingId;
      }

      id = R.id.face_notice_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.face_notice_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LtxNoticeBinding((LinearLayout) rootView, viewStatusBar, ivBack, llExamples, tvTip, tvConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
