/*
 * Holds typed references to the six views of the aigc_face_notice layout, whose root is a
 * LinearLayout. Both inflate overloads inflate the layout without attaching it, add it to the
 * parent only when asked, and then pass the root to bind. bind looks up each view by id in a fixed
 * order and builds the binding only when all six are found. At the first missing id the lookup
 * stops and throws a NullPointerException that names that id, so a caller gets either a complete
 * binding or an exception.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;

/**
 * Binding for aigc_face_notice: back, the good and bad example lists, the tip and the confirm button.
 */
public final class AigcFaceNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvGoodNoticeExample;

  @NonNull
  public final RecyclerView rvBadNoticeExample;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvConfirm;

  private AigcFaceNoticeBinding(@NonNull LinearLayout rootView, @NonNull View viewStatusBar, @NonNull ImageView ivBack, @NonNull RecyclerView rvGoodNoticeExample, @NonNull RecyclerView rvBadNoticeExample, @NonNull TextView tvTip, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.viewStatusBar = viewStatusBar;
    this.ivBack = ivBack;
    this.rvGoodNoticeExample = rvGoodNoticeExample;
    this.rvBadNoticeExample = rvBadNoticeExample;
    this.tvTip = tvTip;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AigcFaceNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's XML
    // layout params are not applied and the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AigcFaceNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToParent is false gives the root the parent's layout params
    // but still returns the layout's own root. With attachToParent true the parent must be
    // non-null, because addView below is called on it.
    View root = inflater.inflate(R.layout.aigc_face_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AigcFaceNoticeBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error path below, with id
    // still holding the id that was not found.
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

      id = R.id.face_notice_good_examples;
      RecyclerView rvGoodNoticeExample = ViewBindings.findChildViewById(rootView, id);
      if (rvGoodNoticeExample == null) {
        break missingId;
      }

      id = R.id.face_notice_bad_examples;
      RecyclerView rvBadNoticeExample = ViewBindings.findChildViewById(rootView, id);
      if (rvBadNoticeExample == null) {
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

      // The cast requires the layout's root to be a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new AigcFaceNoticeBinding((LinearLayout) rootView, viewStatusBar, ivBack, rvGoodNoticeExample, rvBadNoticeExample, tvTip, tvConfirm);
    }
    // getResourceName turns the int id into its full package:type/name form for the message, so a
    // missing good-examples list is reported by its face_notice_good_examples name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
