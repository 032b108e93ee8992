/*
 * Holds typed references to the views of the activity_preview_fusion layout, so a screen can reach
 * them without its own lookups. inflate builds the layout from its resource and passes the root to
 * bind. bind finds each child by id and creates the instance through the private constructor. A
 * screen calls getRoot to set its content and then uses the public fields. Every field is set once
 * in the constructor and never changes, so a binding stays tied to the one view tree it was bound
 * from.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.base.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Binding for activity_preview_fusion: the top bar (back, help, report, VIP), the result (image with its original for compare, or the video surface), the watermark, and the retry / save row.
 */
public final class ActivityPreviewFusionBinding implements ViewBinding {
  /**
   * The layout's top-level view. It is private and handed out only through getRoot; bind casts the
   * root it receives to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View statusBarSpace;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final FrameLayout mvPreviewFusionLayout;

  /**
   * Bound from the id preview_fusion_image_container, so the field name and the id do not match.
   */
  @NonNull
  public final FrameLayout mvShareVideoContainer;

  @NonNull
  public final ImageView ivOrigin;

  @NonNull
  public final ImageView ivResult;

  /**
   * The ExoPlayer UI aspect-ratio layout, bound from preview_fusion_aspect.
   */
  @NonNull
  public final AspectRatioFrameLayout aspectLayout;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final FrameLayout watermarkLayout;

  @NonNull
  public final ImageView ivWatermark;

  @NonNull
  public final ImageView ivWatermarkDelete;

  @NonNull
  public final ImageView ivCompare;

  @NonNull
  public final FrameLayout flBanner;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvSaveCustom;

  /**
   * Bound from preview_fusion_export_custom_ad, another field whose name differs from its id.
   */
  @NonNull
  public final ImageView ivExportCustomAivideoAd;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final ImageView ivExportAd;

  /**
   * Only bind calls this, and only after every lookup has found its view, so none of these
   * arguments is null.
   */
  private ActivityPreviewFusionBinding(@NonNull LinearLayout rootView, @NonNull View statusBarSpace, @NonNull ImageView ivBack, @NonNull ImageView ivHelp, @NonNull ImageView ivReport, @NonNull ImageView ivVip, @NonNull FrameLayout mvPreviewFusionLayout, @NonNull FrameLayout mvShareVideoContainer, @NonNull ImageView ivOrigin, @NonNull ImageView ivResult, @NonNull AspectRatioFrameLayout aspectLayout, @NonNull SurfaceView surfaceView, @NonNull ImageView ivPlay, @NonNull FrameLayout watermarkLayout, @NonNull ImageView ivWatermark, @NonNull ImageView ivWatermarkDelete, @NonNull ImageView ivCompare, @NonNull FrameLayout flBanner, @NonNull TextView tvRetry, @NonNull TextView tvSaveCustom, @NonNull ImageView ivExportCustomAivideoAd, @NonNull TextView tvSave, @NonNull ImageView ivExportAd) {
    this.rootView = rootView;
    this.statusBarSpace = statusBarSpace;
    this.ivBack = ivBack;
    this.ivHelp = ivHelp;
    this.ivReport = ivReport;
    this.ivVip = ivVip;
    this.mvPreviewFusionLayout = mvPreviewFusionLayout;
    this.mvShareVideoContainer = mvShareVideoContainer;
    this.ivOrigin = ivOrigin;
    this.ivResult = ivResult;
    this.aspectLayout = aspectLayout;
    this.surfaceView = surfaceView;
    this.ivPlay = ivPlay;
    this.watermarkLayout = watermarkLayout;
    this.ivWatermark = ivWatermark;
    this.ivWatermarkDelete = ivWatermarkDelete;
    this.ivCompare = ivCompare;
    this.flBanner = flBanner;
    this.tvRetry = tvRetry;
    this.tvSaveCustom = tvSaveCustom;
    this.ivExportCustomAivideoAd = ivExportCustomAivideoAd;
    this.tvSave = tvSave;
    this.ivExportAd = ivExportAd;
  }

  /**
   * Returns the same LinearLayout that bind received, which is the view inflate created.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must add it to a window or view itself.
   */
  @NonNull
  public static ActivityPreviewFusionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewFusionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned view is the layout root rather than
    // the parent. The parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_preview_fusion, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds every required id. The root itself must be a LinearLayout,
   * or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityPreviewFusionBinding bind(@NonNull View rootView) {
    // Keeps the id being looked up, so that after a break the error can name the id that was
    // missing.
    int id;
    // Each lookup breaks out of this labelled block at the first view it cannot find. Reaching the
    // return means all of them were found.
    missingId: {
      id = R.id.preview_fusion_status_bar;
      View statusBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpace == null) {
        break missingId;
      }

      id = R.id.preview_fusion_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.preview_fusion_help;
      ImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.preview_fusion_report;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.preview_fusion_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.preview_fusion_layout;
      FrameLayout mvPreviewFusionLayout = ViewBindings.findChildViewById(rootView, id);
      if (mvPreviewFusionLayout == null) {
        break missingId;
      }

      id = R.id.preview_fusion_image_container;
      FrameLayout mvShareVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (mvShareVideoContainer == null) {
        break missingId;
      }

      id = R.id.preview_fusion_origin;
      ImageView ivOrigin = ViewBindings.findChildViewById(rootView, id);
      if (ivOrigin == null) {
        break missingId;
      }

      id = R.id.preview_fusion_result;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.preview_fusion_aspect;
      AspectRatioFrameLayout aspectLayout = ViewBindings.findChildViewById(rootView, id);
      if (aspectLayout == null) {
        break missingId;
      }

      id = R.id.preview_fusion_surface;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.preview_fusion_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.preview_fusion_watermark_layout;
      FrameLayout watermarkLayout = ViewBindings.findChildViewById(rootView, id);
      if (watermarkLayout == null) {
        break missingId;
      }

      id = R.id.preview_fusion_watermark;
      ImageView ivWatermark = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermark == null) {
        break missingId;
      }

      id = R.id.preview_fusion_watermark_delete;
      ImageView ivWatermarkDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermarkDelete == null) {
        break missingId;
      }

      id = R.id.preview_fusion_compare;
      ImageView ivCompare = ViewBindings.findChildViewById(rootView, id);
      if (ivCompare == null) {
        break missingId;
      }

      id = R.id.preview_fusion_banner;
      FrameLayout flBanner = ViewBindings.findChildViewById(rootView, id);
      if (flBanner == null) {
        break missingId;
      }

      id = R.id.preview_fusion_retry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.preview_fusion_save_custom;
      TextView tvSaveCustom = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveCustom == null) {
        break missingId;
      }

      id = R.id.preview_fusion_export_custom_ad;
      ImageView ivExportCustomAivideoAd = ViewBindings.findChildViewById(rootView, id);
      if (ivExportCustomAivideoAd == null) {
        break missingId;
      }

      id = R.id.preview_fusion_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.preview_fusion_export_ad;
      ImageView ivExportAd = ViewBindings.findChildViewById(rootView, id);
      if (ivExportAd == null) {
        break missingId;
      }

      // Every lookup succeeded. The root is cast to LinearLayout and the found views are passed to
      // the constructor in field order.
      return new ActivityPreviewFusionBinding((LinearLayout) rootView, statusBarSpace, ivBack, ivHelp, ivReport, ivVip, mvPreviewFusionLayout, mvShareVideoContainer, ivOrigin, ivResult, aspectLayout, surfaceView, ivPlay, watermarkLayout, ivWatermark, ivWatermarkDelete, ivCompare, flBanner, tvRetry, tvSaveCustom, ivExportCustomAivideoAd, tvSave, ivExportAd);
    }
    // Reached only through a break. getResourceName turns the last id tried into its full name, in
    // the form package:id/name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout without one of these views fails here at bind time rather than leaving a null field
    // to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
