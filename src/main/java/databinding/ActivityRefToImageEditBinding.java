/*
 * Looks up every view of the reference-to-image editor layout by id and exposes each as a typed
 * final field. bind walks the IDS table in order, fills a View array of the same length and stops
 * at the first id it cannot find. The private constructor then casts each array slot to its
 * field's type by fixed index. IDS and the constructor's indices must therefore stay in the same
 * order, and both inflate overloads end in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

/**
 * Binding for activity_ref_to_image_edit: the reference-to-image editor's top bar, its three photo
 * slots, mode, ratio, prompt and style rows, and the generate bar.
 */
public final class ActivityRefToImageEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final ImageView ivDesc;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final TextView tvSingleMode;

  @NonNull
  public final TextView tvDuoMode;

  @NonNull
  public final FrameLayout flImage1;

  @NonNull
  public final ImageView ivStyleHint1;

  @NonNull
  public final TextView tvStyleHint1;

  @NonNull
  public final View vCover1;

  @NonNull
  public final TextView tvImageLabel1;

  @NonNull
  public final ImageView ivReplace1;

  @NonNull
  public final ImageView ivDelete1;

  @NonNull
  public final FrameLayout cvAdd1;

  @NonNull
  public final FrameLayout flImage2;

  @NonNull
  public final ImageView ivStyleHint2;

  @NonNull
  public final TextView tvStyleHint2;

  @NonNull
  public final View vCover2;

  @NonNull
  public final TextView tvImageLabel2;

  @NonNull
  public final ImageView ivReplace2;

  @NonNull
  public final ImageView ivDelete2;

  @NonNull
  public final FrameLayout cvAdd2;

  @NonNull
  public final FrameLayout flImage3;

  @NonNull
  public final ImageView ivStyleHint3;

  @NonNull
  public final TextView tvStyleHint3;

  @NonNull
  public final View vCover3;

  @NonNull
  public final TextView tvImageLabel3;

  @NonNull
  public final ImageView ivReplace3;

  @NonNull
  public final ImageView ivDelete3;

  @NonNull
  public final FrameLayout cvAdd3;

  @NonNull
  public final ConstraintLayout clImages;

  @NonNull
  public final RecyclerView duoRatioListRv;

  @NonNull
  public final LinearLayout layoutRatio;

  @NonNull
  public final TextView tvExampleTitle;

  @NonNull
  public final AppCompatEditText etPrompt;

  @NonNull
  public final TextView tvPromptCount;

  @NonNull
  public final ImageView ivClearPrompt;

  @NonNull
  public final LinearLayout layoutPrompt;

  @NonNull
  public final TextView tvStyleTitle;

  @NonNull
  public final RecyclerView rvStyles;

  @NonNull
  public final View emptyView;

  @NonNull
  public final LinearLayout layoutEditor;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView layoutFreeTimes;

  @NonNull
  public final TextView btnGenerate;

  @NonNull
  public final LinearLayout layoutActions;

  /**
   * Index i must hold the view found for IDS[i]; with 47 entries the indices run 0 to 46. Each
   * image slot uses eight consecutive entries in the same pattern (frame, style hint icon and
   * text, cover, label, replace, delete, add), starting at 7, 15 and 23, so for slot 2 ivDelete2
   * is 15 + 6 = 21. A view of the wrong class at an index throws ClassCastException on its cast.
   */
  private ActivityRefToImageEditBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.viewStatusBar = (View) views[0];
    this.ivBack = (ImageView) views[1];
    this.tvGuide = (TextView) views[2];
    this.ivDesc = (ImageView) views[3];
    this.layoutTop = (LinearLayout) views[4];
    this.tvSingleMode = (TextView) views[5];
    this.tvDuoMode = (TextView) views[6];
    // Slot 1 block, indices 7 to 14.
    this.flImage1 = (FrameLayout) views[7];
    this.ivStyleHint1 = (ImageView) views[8];
    this.tvStyleHint1 = (TextView) views[9];
    this.vCover1 = (View) views[10];
    this.tvImageLabel1 = (TextView) views[11];
    this.ivReplace1 = (ImageView) views[12];
    this.ivDelete1 = (ImageView) views[13];
    this.cvAdd1 = (FrameLayout) views[14];
    this.flImage2 = (FrameLayout) views[15];
    this.ivStyleHint2 = (ImageView) views[16];
    this.tvStyleHint2 = (TextView) views[17];
    this.vCover2 = (View) views[18];
    this.tvImageLabel2 = (TextView) views[19];
    this.ivReplace2 = (ImageView) views[20];
    this.ivDelete2 = (ImageView) views[21];
    this.cvAdd2 = (FrameLayout) views[22];
    this.flImage3 = (FrameLayout) views[23];
    this.ivStyleHint3 = (ImageView) views[24];
    this.tvStyleHint3 = (TextView) views[25];
    this.vCover3 = (View) views[26];
    this.tvImageLabel3 = (TextView) views[27];
    this.ivReplace3 = (ImageView) views[28];
    this.ivDelete3 = (ImageView) views[29];
    this.cvAdd3 = (FrameLayout) views[30];
    // clImages, at 31, follows the last slot block, which ends with cvAdd3 at 30.
    this.clImages = (ConstraintLayout) views[31];
    this.duoRatioListRv = (RecyclerView) views[32];
    this.layoutRatio = (LinearLayout) views[33];
    this.tvExampleTitle = (TextView) views[34];
    this.etPrompt = (AppCompatEditText) views[35];
    this.tvPromptCount = (TextView) views[36];
    this.ivClearPrompt = (ImageView) views[37];
    this.layoutPrompt = (LinearLayout) views[38];
    this.tvStyleTitle = (TextView) views[39];
    this.rvStyles = (RecyclerView) views[40];
    this.emptyView = (View) views[41];
    this.layoutEditor = (LinearLayout) views[42];
    this.scrollView = (ScrollView) views[43];
    this.layoutFreeTimes = (TextView) views[44];
    this.btnGenerate = (TextView) views[45];
    // layoutActions is the last entry, index 46, matching the final id in IDS.
    this.layoutActions = (LinearLayout) views[46];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRefToImageEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRefToImageEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so addView below runs only when attachToParent is true; the
    // parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.activity_ref_to_image_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** The ids in the order of the fields. */
  private static final int[] IDS = {
      R.id.rti_view_status_bar,
      R.id.rti_iv_back,
      R.id.rti_tv_guide,
      R.id.rti_iv_desc,
      R.id.rti_layout_top,
      R.id.rti_tv_single_mode,
      R.id.rti_tv_duo_mode,
      R.id.rti_fl_image_1,
      R.id.rti_iv_style_hint_1,
      R.id.rti_tv_style_hint_1,
      R.id.rti_v_cover_1,
      R.id.rti_tv_image_label_1,
      R.id.rti_iv_replace_1,
      R.id.rti_iv_delete_1,
      R.id.rti_cv_add_1,
      R.id.rti_fl_image_2,
      R.id.rti_iv_style_hint_2,
      R.id.rti_tv_style_hint_2,
      R.id.rti_v_cover_2,
      R.id.rti_tv_image_label_2,
      R.id.rti_iv_replace_2,
      R.id.rti_iv_delete_2,
      R.id.rti_cv_add_2,
      R.id.rti_fl_image_3,
      R.id.rti_iv_style_hint_3,
      R.id.rti_tv_style_hint_3,
      R.id.rti_v_cover_3,
      R.id.rti_tv_image_label_3,
      R.id.rti_iv_replace_3,
      R.id.rti_iv_delete_3,
      R.id.rti_cv_add_3,
      R.id.rti_cl_images,
      R.id.rti_duo_ratio_list_rv,
      R.id.rti_layout_ratio,
      R.id.rti_tv_example_title,
      R.id.rti_et_prompt,
      R.id.rti_tv_prompt_count,
      R.id.rti_iv_clear_prompt,
      R.id.rti_layout_prompt,
      R.id.rti_tv_style_title,
      R.id.rti_rv_styles,
      R.id.rti_empty_view,
      R.id.rti_layout_editor,
      R.id.rti_scroll_view,
      R.id.rti_layout_free_times,
      R.id.rti_btn_generate,
      R.id.rti_layout_actions
  };

  /**
   * Adding a view means adding its id to IDS and reading it at the matching index in the
   * constructor. The array size follows IDS.length automatically, but the constructor reads fixed
   * indices.
   */
  @NonNull
  public static ActivityRefToImageEditBinding bind(@NonNull View rootView) {
    View[] views = new View[IDS.length];
    for (int i = 0; i < IDS.length; i++) {
      // Each child is searched for by id under rootView. Ids are checked in IDS order, so when
      // several are missing the exception names the earliest one in the table.
      views[i] = ViewBindings.findChildViewById(rootView, IDS[i]);
      if (views[i] == null) {
        // getResourceName turns the numeric id back into its package:type/entry name, so the
        // message identifies the absent view.
        String missingId = rootView.getResources().getResourceName(IDS[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Reached only when every lookup succeeded, so the constructor never sees a null slot; the
    // root must be a LinearLayout or the cast throws.
    return new ActivityRefToImageEditBinding((LinearLayout) rootView, views);
  }
}
