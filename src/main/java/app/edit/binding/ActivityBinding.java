/*
 * Gives typed handles to the views of the layout named by LayoutIds.aiToolVideoHug, so a screen
 * can reach each child without calling findViewById itself. Callers go through inflate, which
 * inflates the layout and optionally attaches it, then hands the root to bind; bind may also be
 * called directly on a root that is already inflated. bind looks up every listed child by id under
 * the root, in one fixed order, and only when all are found passes them to the private
 * constructor, which fills the final fields once. The first child that cannot be found stops the
 * lookup, and bind throws a NullPointerException naming that view's resource.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Binding for ai_tool_video_hug: the AI tool video screen (single / duo photo slots, prompt, quality switch, generate bar).
 */
public final class ActivityBinding implements ViewBinding {
  /**
   * The root that bind received, cast to ConstraintLayout; getRoot returns it, and it is the only
   * view here that was not found by a child-id lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class in the layout under this id is accepted and callers get
   * only View methods on it.
   */
  @NonNull
  public final View statusBarSpace;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDesc;

  @NonNull
  public final ImageView ivGuide;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvSingleTab;

  @NonNull
  public final TextView tvDuoTab;

  @NonNull
  public final ConstraintLayout clImages;

  @NonNull
  public final LinearLayout llSingleImage;

  @NonNull
  public final CardView cvSingleImage;

  @NonNull
  public final FrameLayout flSingleImage;

  @NonNull
  public final Space singleBottomSpace;

  /**
   * The first two duo slots each have a CardView field plus a FrameLayout, a crop ImageView and a
   * replace ImageView. These groups are held separately per slot, so each must be present in the
   * layout.
   */
  @NonNull
  public final CardView cvDuoImage1;

  @NonNull
  public final FrameLayout flCropSlot1;

  @NonNull
  public final ImageView ivDuoCrop1;

  @NonNull
  public final ImageView ivReplaceSlot1;

  @NonNull
  public final CardView cvDuoImage2;

  @NonNull
  public final FrameLayout flCropSlot2;

  @NonNull
  public final ImageView ivDuoCrop2;

  @NonNull
  public final ImageView ivReplaceSlot2;

  /**
   * Slots 3 and 4 have the FrameLayout, crop ImageView and replace ImageView fields but no
   * CardView field, unlike slots 1 and 2.
   */
  @NonNull
  public final FrameLayout flCropSlot3;

  @NonNull
  public final ImageView ivCropSlot3;

  @NonNull
  public final ImageView ivReplaceSlot3;

  @NonNull
  public final FrameLayout flCropSlot4;

  @NonNull
  public final ImageView ivCropSlot4;

  @NonNull
  public final ImageView ivReplaceSlot4;

  @NonNull
  public final Space multiBottomSpace;

  /**
   * A RecyclerView handle only; its adapter and layout manager are not set here and must be
   * attached by the screen before it shows items.
   */
  @NonNull
  public final RecyclerView duoRatioListRv;

  @NonNull
  public final LinearLayout llUpload;

  @NonNull
  public final TextView tvUploadTip;

  @NonNull
  public final ConstraintLayout clPrompt;

  /**
   * AppCompatEditText rather than EditText, so the layout must declare a view of that class or a
   * subclass under this id; bind's typed assignment would otherwise fail with a ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public final AppCompatEditText etPrompt;

  @NonNull
  public final ImageView ivClearPrompt;

  @NonNull
  public final TextView tvPromptCount;

  @NonNull
  public final TextView tvPromptChip1;

  @NonNull
  public final TextView tvPromptChip2;

  @NonNull
  public final TextView tvPromptChip3;

  @NonNull
  public final FrameLayout flPromptSpace;

  @NonNull
  public final TextView tvQualityTitle;

  @NonNull
  public final TextView tvQualityDesc;

  /**
   * SwitchButton comes from the kyleduo switchbutton library, so that library must be on the
   * classpath for the layout and this binding to load.
   */
  @NonNull
  public final SwitchButton switchQuality;

  @NonNull
  public final Space spaceAnchorTop;

  @NonNull
  public final Space spaceAnchorBottom;

  @NonNull
  public final ConstraintLayout clGenerate;

  @NonNull
  public final ImageView ivGenerateIcon;

  @NonNull
  public final TextView tvGenerate;

  /**
   * Private, so instances come only from bind. The parameter order is the field order and must
   * match bind's return call exactly, because most parameters share a type; swapping two TextView
   * arguments, for example, would compile and silently bind the wrong views.
   */
  private ActivityBinding(@NonNull ConstraintLayout rootView, @NonNull View statusBarSpace, @NonNull ConstraintLayout clTopBar, @NonNull ImageView ivBack, @NonNull ImageView ivDesc, @NonNull ImageView ivGuide, @NonNull NestedScrollView scrollView, @NonNull TextView tvSingleTab, @NonNull TextView tvDuoTab, @NonNull ConstraintLayout clImages, @NonNull LinearLayout llSingleImage, @NonNull CardView cvSingleImage, @NonNull FrameLayout flSingleImage, @NonNull Space singleBottomSpace, @NonNull CardView cvDuoImage1, @NonNull FrameLayout flCropSlot1, @NonNull ImageView ivDuoCrop1, @NonNull ImageView ivReplaceSlot1, @NonNull CardView cvDuoImage2, @NonNull FrameLayout flCropSlot2, @NonNull ImageView ivDuoCrop2, @NonNull ImageView ivReplaceSlot2, @NonNull FrameLayout flCropSlot3, @NonNull ImageView ivCropSlot3, @NonNull ImageView ivReplaceSlot3, @NonNull FrameLayout flCropSlot4, @NonNull ImageView ivCropSlot4, @NonNull ImageView ivReplaceSlot4, @NonNull Space multiBottomSpace, @NonNull RecyclerView duoRatioListRv, @NonNull LinearLayout llUpload, @NonNull TextView tvUploadTip, @NonNull ConstraintLayout clPrompt, @NonNull AppCompatEditText etPrompt, @NonNull ImageView ivClearPrompt, @NonNull TextView tvPromptCount, @NonNull TextView tvPromptChip1, @NonNull TextView tvPromptChip2, @NonNull TextView tvPromptChip3, @NonNull FrameLayout flPromptSpace, @NonNull TextView tvQualityTitle, @NonNull TextView tvQualityDesc, @NonNull SwitchButton switchQuality, @NonNull Space spaceAnchorTop, @NonNull Space spaceAnchorBottom, @NonNull ConstraintLayout clGenerate, @NonNull ImageView ivGenerateIcon, @NonNull TextView tvGenerate) {
    this.rootView = rootView;
    this.statusBarSpace = statusBarSpace;
    this.clTopBar = clTopBar;
    this.ivBack = ivBack;
    this.ivDesc = ivDesc;
    this.ivGuide = ivGuide;
    this.scrollView = scrollView;
    this.tvSingleTab = tvSingleTab;
    this.tvDuoTab = tvDuoTab;
    this.clImages = clImages;
    this.llSingleImage = llSingleImage;
    this.cvSingleImage = cvSingleImage;
    this.flSingleImage = flSingleImage;
    this.singleBottomSpace = singleBottomSpace;
    this.cvDuoImage1 = cvDuoImage1;
    this.flCropSlot1 = flCropSlot1;
    this.ivDuoCrop1 = ivDuoCrop1;
    this.ivReplaceSlot1 = ivReplaceSlot1;
    this.cvDuoImage2 = cvDuoImage2;
    this.flCropSlot2 = flCropSlot2;
    this.ivDuoCrop2 = ivDuoCrop2;
    this.ivReplaceSlot2 = ivReplaceSlot2;
    this.flCropSlot3 = flCropSlot3;
    this.ivCropSlot3 = ivCropSlot3;
    this.ivReplaceSlot3 = ivReplaceSlot3;
    this.flCropSlot4 = flCropSlot4;
    this.ivCropSlot4 = ivCropSlot4;
    this.ivReplaceSlot4 = ivReplaceSlot4;
    this.multiBottomSpace = multiBottomSpace;
    this.duoRatioListRv = duoRatioListRv;
    this.llUpload = llUpload;
    this.tvUploadTip = tvUploadTip;
    this.clPrompt = clPrompt;
    this.etPrompt = etPrompt;
    this.ivClearPrompt = ivClearPrompt;
    this.tvPromptCount = tvPromptCount;
    this.tvPromptChip1 = tvPromptChip1;
    this.tvPromptChip2 = tvPromptChip2;
    this.tvPromptChip3 = tvPromptChip3;
    this.flPromptSpace = flPromptSpace;
    this.tvQualityTitle = tvQualityTitle;
    this.tvQualityDesc = tvQualityDesc;
    this.switchQuality = switchQuality;
    this.spaceAnchorTop = spaceAnchorTop;
    this.spaceAnchorBottom = spaceAnchorBottom;
    this.clGenerate = clGenerate;
    this.ivGenerateIcon = ivGenerateIcon;
    this.tvGenerate = tvGenerate;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so a caller can pass the result
   * straight to setContentView or use ConstraintLayout methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes produce no LayoutParams at inflation, and the
   * returned root is not attached anywhere; the caller adds it, for example through
   * setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only supplies LayoutParams built from the root's layout_* attributes;
   * attaching is done by hand afterwards, so the caller's flag decides whether the view joins the
   * parent.
   */
  @NonNull
  public static ActivityBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false on purpose: LayoutInflater returns the parent instead of
    // the new root when attaching, and bind must receive the layout's own root to cast it and
    // search its children.
    View root = inflater.inflate(LayoutIds.aiToolVideoHug, parent, false);
    // Adding after inflation keeps the same result as attaching during inflation while still
    // returning the layout's root to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable on any already inflated root, such as a view inflated elsewhere from the same layout;
   * the view must be the layout's root, since only its descendants are searched and it is cast to
   * ConstraintLayout.
   */
  @NonNull
  public static ActivityBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it names exactly the view
    // that was not found, which the error message below then reports.
    int id;
    // Labeled block: every failed lookup breaks out of it, skipping the constructor call and
    // falling through to the throw, so no partly filled binding is ever returned.
    missingId: {
      id = R.id.statusBarSpace;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, so an id on the root is never matched. Its generic result is cast to the declared
      // variable type at this assignment.
      View statusBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpace == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first missing view; if both clTopBar and
      // tvGenerate were missing, the error would name clTopBar only, and fixing it would then
      // reveal the next one.
      id = R.id.clTopBar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDesc;
      ImageView ivDesc = ViewBindings.findChildViewById(rootView, id);
      if (ivDesc == null) {
        break missingId;
      }

      id = R.id.ivGuide;
      ImageView ivGuide = ViewBindings.findChildViewById(rootView, id);
      if (ivGuide == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvSingleTab;
      TextView tvSingleTab = ViewBindings.findChildViewById(rootView, id);
      if (tvSingleTab == null) {
        break missingId;
      }

      id = R.id.tvDuoTab;
      TextView tvDuoTab = ViewBindings.findChildViewById(rootView, id);
      if (tvDuoTab == null) {
        break missingId;
      }

      id = R.id.clImages;
      ConstraintLayout clImages = ViewBindings.findChildViewById(rootView, id);
      if (clImages == null) {
        break missingId;
      }

      id = R.id.llSingleImage;
      LinearLayout llSingleImage = ViewBindings.findChildViewById(rootView, id);
      if (llSingleImage == null) {
        break missingId;
      }

      id = R.id.cvSingleImage;
      CardView cvSingleImage = ViewBindings.findChildViewById(rootView, id);
      if (cvSingleImage == null) {
        break missingId;
      }

      id = R.id.flSingleImage;
      FrameLayout flSingleImage = ViewBindings.findChildViewById(rootView, id);
      if (flSingleImage == null) {
        break missingId;
      }

      id = R.id.singleBottomSpace;
      Space singleBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (singleBottomSpace == null) {
        break missingId;
      }

      id = R.id.cvDuoImage1;
      CardView cvDuoImage1 = ViewBindings.findChildViewById(rootView, id);
      if (cvDuoImage1 == null) {
        break missingId;
      }

      id = R.id.flCropSlot1;
      FrameLayout flCropSlot1 = ViewBindings.findChildViewById(rootView, id);
      if (flCropSlot1 == null) {
        break missingId;
      }

      id = R.id.ivDuoCrop1;
      ImageView ivDuoCrop1 = ViewBindings.findChildViewById(rootView, id);
      if (ivDuoCrop1 == null) {
        break missingId;
      }

      id = R.id.ivReplaceSlot1;
      ImageView ivReplaceSlot1 = ViewBindings.findChildViewById(rootView, id);
      if (ivReplaceSlot1 == null) {
        break missingId;
      }

      id = R.id.cvDuoImage2;
      CardView cvDuoImage2 = ViewBindings.findChildViewById(rootView, id);
      if (cvDuoImage2 == null) {
        break missingId;
      }

      id = R.id.flCropSlot2;
      FrameLayout flCropSlot2 = ViewBindings.findChildViewById(rootView, id);
      if (flCropSlot2 == null) {
        break missingId;
      }

      id = R.id.ivDuoCrop2;
      ImageView ivDuoCrop2 = ViewBindings.findChildViewById(rootView, id);
      if (ivDuoCrop2 == null) {
        break missingId;
      }

      id = R.id.ivReplaceSlot2;
      ImageView ivReplaceSlot2 = ViewBindings.findChildViewById(rootView, id);
      if (ivReplaceSlot2 == null) {
        break missingId;
      }

      id = R.id.flCropSlot3;
      FrameLayout flCropSlot3 = ViewBindings.findChildViewById(rootView, id);
      if (flCropSlot3 == null) {
        break missingId;
      }

      id = R.id.ivCropSlot3;
      ImageView ivCropSlot3 = ViewBindings.findChildViewById(rootView, id);
      if (ivCropSlot3 == null) {
        break missingId;
      }

      id = R.id.ivReplaceSlot3;
      ImageView ivReplaceSlot3 = ViewBindings.findChildViewById(rootView, id);
      if (ivReplaceSlot3 == null) {
        break missingId;
      }

      id = R.id.flCropSlot4;
      FrameLayout flCropSlot4 = ViewBindings.findChildViewById(rootView, id);
      if (flCropSlot4 == null) {
        break missingId;
      }

      id = R.id.ivCropSlot4;
      ImageView ivCropSlot4 = ViewBindings.findChildViewById(rootView, id);
      if (ivCropSlot4 == null) {
        break missingId;
      }

      id = R.id.ivReplaceSlot4;
      ImageView ivReplaceSlot4 = ViewBindings.findChildViewById(rootView, id);
      if (ivReplaceSlot4 == null) {
        break missingId;
      }

      id = R.id.multiBottomSpace;
      Space multiBottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (multiBottomSpace == null) {
        break missingId;
      }

      // Like every other lookup, a missing view here aborts the whole bind; there are no optional
      // views in this binding, so the layout must keep every id listed.
      id = R.id.duoRatioListRv;
      RecyclerView duoRatioListRv = ViewBindings.findChildViewById(rootView, id);
      if (duoRatioListRv == null) {
        break missingId;
      }

      id = R.id.llUpload;
      LinearLayout llUpload = ViewBindings.findChildViewById(rootView, id);
      if (llUpload == null) {
        break missingId;
      }

      id = R.id.tvUploadTip;
      TextView tvUploadTip = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTip == null) {
        break missingId;
      }

      id = R.id.clPrompt;
      ConstraintLayout clPrompt = ViewBindings.findChildViewById(rootView, id);
      if (clPrompt == null) {
        break missingId;
      }

      id = R.id.etPrompt;
      AppCompatEditText etPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etPrompt == null) {
        break missingId;
      }

      id = R.id.ivClearPrompt;
      ImageView ivClearPrompt = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPrompt == null) {
        break missingId;
      }

      id = R.id.tvPromptCount;
      TextView tvPromptCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptCount == null) {
        break missingId;
      }

      id = R.id.tvPromptChip1;
      TextView tvPromptChip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptChip1 == null) {
        break missingId;
      }

      id = R.id.tvPromptChip2;
      TextView tvPromptChip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptChip2 == null) {
        break missingId;
      }

      id = R.id.tvPromptChip3;
      TextView tvPromptChip3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPromptChip3 == null) {
        break missingId;
      }

      id = R.id.flPromptSpace;
      FrameLayout flPromptSpace = ViewBindings.findChildViewById(rootView, id);
      if (flPromptSpace == null) {
        break missingId;
      }

      id = R.id.tvQualityTitle;
      TextView tvQualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityTitle == null) {
        break missingId;
      }

      id = R.id.tvQualityDesc;
      TextView tvQualityDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityDesc == null) {
        break missingId;
      }

      // The declared type is SwitchButton, so a plain platform Switch placed under this id in the
      // layout would be found but fail the assignment with a ClassCastException.
      id = R.id.switchQuality;
      SwitchButton switchQuality = ViewBindings.findChildViewById(rootView, id);
      if (switchQuality == null) {
        break missingId;
      }

      id = R.id.spaceAnchorTop;
      Space spaceAnchorTop = ViewBindings.findChildViewById(rootView, id);
      if (spaceAnchorTop == null) {
        break missingId;
      }

      id = R.id.spaceAnchorBottom;
      Space spaceAnchorBottom = ViewBindings.findChildViewById(rootView, id);
      if (spaceAnchorBottom == null) {
        break missingId;
      }

      id = R.id.clGenerate;
      ConstraintLayout clGenerate = ViewBindings.findChildViewById(rootView, id);
      if (clGenerate == null) {
        break missingId;
      }

      id = R.id.ivGenerateIcon;
      ImageView ivGenerateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGenerateIcon == null) {
        break missingId;
      }

      id = R.id.tvGenerate;
      TextView tvGenerate = ViewBindings.findChildViewById(rootView, id);
      if (tvGenerate == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast to ConstraintLayout here, so a
      // layout whose root is another class passes every child lookup and then fails with a
      // ClassCastException at this cast.
      return new ActivityBinding((ConstraintLayout) rootView, statusBarSpace, clTopBar, ivBack, ivDesc, ivGuide, scrollView, tvSingleTab, tvDuoTab, clImages, llSingleImage, cvSingleImage, flSingleImage, singleBottomSpace, cvDuoImage1, flCropSlot1, ivDuoCrop1, ivReplaceSlot1, cvDuoImage2, flCropSlot2, ivDuoCrop2, ivReplaceSlot2, flCropSlot3, ivCropSlot3, ivReplaceSlot3, flCropSlot4, ivCropSlot4, ivReplaceSlot4, multiBottomSpace, duoRatioListRv, llUpload, tvUploadTip, clPrompt, etPrompt, ivClearPrompt, tvPromptCount, tvPromptChip1, tvPromptChip2, tvPromptChip3, flPromptSpace, tvQualityTitle, tvQualityDesc, switchQuality, spaceAnchorTop, spaceAnchorBottom, clGenerate, ivGenerateIcon, tvGenerate);
    }
    // Reached only through a break. getResourceName returns the full name in package:type/entry
    // form, so a missing tvGenerate is reported with its own entry name rather than as a bare
    // number, which makes the failing view easy to find in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as a NullPointerException, not a checked exception, so
    // callers of inflate and bind are not forced to handle it, and an unhandled one ends the
    // current call chain.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
