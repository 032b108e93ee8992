/*
 * Binds the video crop screen. bind finds an included toolbar view and binds it through
 * ToolbarBinding, then casts the root and looks up the overlay, the timeline, the crop layout and
 * a footer view. The root fills both the root and cropContainer fields, so those two hold one
 * object. An absent toolbar or later view is reported by ID, but a root of the wrong class fails
 * at the cast once the toolbar has been bound.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.videocrop.VideoCropLayout;
import com.cydelor.edit.videocrop.VideoCropOverlay;
import com.cydelor.edit.videocrop.VideoTimeLineLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 视频裁剪视图绑定
 */
public final class VideoCropBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout root;

    /**
     * Holds the nested binding built from the included view, not the included view itself.
     */
    @NonNull
    public final ToolbarBinding includedLayout;

    @NonNull
    public final ConstraintLayout cropContainer;

    @NonNull
    public final VideoCropOverlay cropOverlay;

    @NonNull
    public final VideoTimeLineLayout timeLineLayout;

    @NonNull
    public final VideoCropLayout videoCropLayout;

    @NonNull
    public final View footerView;

    /**
     * bind passes the same object for root and cropContainer.
     */
    private VideoCropBinding(@NonNull ConstraintLayout root, @NonNull ToolbarBinding includedLayout,
                             @NonNull ConstraintLayout cropContainer,
                             @NonNull VideoCropOverlay cropOverlay, @NonNull VideoTimeLineLayout timeLineLayout,
                             @NonNull VideoCropLayout videoCropLayout, @NonNull View footerView) {
        this.root = root;
        this.includedLayout = includedLayout;
        this.cropContainer = cropContainer;
        this.cropOverlay = cropOverlay;
        this.timeLineLayout = timeLineLayout;
        this.videoCropLayout = videoCropLayout;
        this.footerView = footerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static VideoCropBinding bind(@NonNull View view) {
        int id;
        {
            id = ResourceIds.cropToolbar;
            View includedLayout = ViewBindings.findChildViewById(view, id);
            if (includedLayout != null) {
                // The nested binding is built before the remaining lookups. Any exception from
                // ToolbarBinding.bind propagates in place of this method's missing-view
                // message.
                ToolbarBinding toolbarBinding = ToolbarBinding.bind(includedLayout);
                // The cast runs before cropOverlay is searched, so a root that is not a
                // ConstraintLayout throws ClassCastException even when later views are also
                // absent.
                ConstraintLayout cropContainer = (ConstraintLayout) view;
                id = ResourceIds.cropOverlay;
                VideoCropOverlay cropOverlay = ViewBindings.findChildViewById(view, id);
                if (cropOverlay != null) {
                    id = ResourceIds.timeLineLayout;
                    VideoTimeLineLayout timeLineLayout = ViewBindings.findChildViewById(view, id);
                    if (timeLineLayout != null) {
                        id = ResourceIds.videoCropLayout;
                        VideoCropLayout videoCropLayout = ViewBindings.findChildViewById(view, id);
                        if (videoCropLayout != null) {
                            // The footer is looked up under the dividerView ID, so the view stored
                            // as footerView must carry that ID in the layout.
                            id = ResourceIds.dividerView;
                            View footerView = ViewBindings.findChildViewById(view, id);
                            if (footerView != null) {
                                // cropContainer is passed twice, as root and as the container
                                // field; there is no separate container lookup.
                                return new VideoCropBinding(cropContainer, toolbarBinding, cropContainer,
                                        cropOverlay, timeLineLayout, videoCropLayout, footerView);
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static VideoCropBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the inflated root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Always inflates detached; when attachToParent is true the root is added afterwards,
        // which requires a non-null parent.
        View root = inflater.inflate(LayoutIds.videoCropLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
