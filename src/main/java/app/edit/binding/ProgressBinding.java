/*
 * Binds the progress layout's ten required children, including a custom ProgressView, to final
 * fields, by the same nested lookup scheme as the other bindings. inflate creates the layout from
 * LayoutIds.progress and calls bind. bind fills the fields only if every child is found, and
 * otherwise throws a NullPointerException naming the first missing id. The icon, footer text and
 * divider ids are shared with EditBinding instead of being progress-specific.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.view.ProgressView;

/**
 * Every instance comes from bind, so none of its view fields is null.
 */
public final class ProgressBinding implements ViewBinding {
    public final TextView captionText;

    public final ImageView imageView;

    public final RelativeLayout footerLayout;

    public final TextView footerText;

    public final RelativeLayout headerLayout;

    public final RecyclerView listView;

    /**
     * Must be a com.cydelor.edit.view.ProgressView, or the cast in bind throws ClassCastException.
     */
    public final ProgressView progressView;

    public final TextView subtitleText;

    public final TextView titleText;

    public final View dividerView;

    /**
     * The view handed to bind, reached only through getRoot.
     */
    private final ConstraintLayout rootView;

    private ProgressBinding(ConstraintLayout rootView, ImageView imageView, ProgressView progressView, RelativeLayout headerLayout,
            RecyclerView listView, RelativeLayout footerLayout, TextView titleText, TextView subtitleText, TextView captionText,
            TextView footerText, View dividerView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.progressView = progressView;
        this.headerLayout = headerLayout;
        this.listView = listView;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.footerText = footerText;
        this.dividerView = dividerView;
    }

    /**
     * Checks the ids in the order imageView, progressView, headerLayout, listView, footerLayout,
     * titleText, subtitleText, captionText, footerText, dividerView. The first null stops the
     * search, and id keeps that missing id for the error below.
     */
    public static ProgressBinding bind(View view) {
        int id;
        // Uses the shared iconImage id that EditBinding binds to iconFirst, here typed as a plain
        // ImageView.
        id = ResourceIds.iconImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = ResourceIds.progressView;
            ProgressView progressView = (ProgressView) ViewBindings.findChildViewById(view, id);
            if (progressView != null) {
                id = ResourceIds.progressHeaderLayout;
                RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (headerLayout != null) {
                    id = ResourceIds.progressListView;
                    RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (listView != null) {
                        id = ResourceIds.progressFooterLayout;
                        RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                        if (footerLayout != null) {
                            id = ResourceIds.progressTitleText;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (titleText != null) {
                                id = ResourceIds.progressSubtitleText;
                                TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                                if (subtitleText != null) {
                                    id = ResourceIds.progressCaptionText;
                                    TextView captionText = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (captionText != null) {
                                        // footerText and dividerView use the shared ids also used
                                        // in EditBinding, and the divider is kept uncast as a
                                        // View.
                                        id = ResourceIds.footerText;
                                        TextView footerText = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (footerText != null) {
                                            id = ResourceIds.dividerView;
                                            View dividerView = ViewBindings.findChildViewById(view, id);
                                            if (dividerView != null) {
                                                // The root must be a ConstraintLayout or this cast
                                                // throws ClassCastException, even after every child
                                                // was found.
                                                return new ProgressBinding((ConstraintLayout) view, imageView, progressView, headerLayout,
                                                        listView, footerLayout, titleText, subtitleText, captionText, footerText, dividerView);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Names the first missing view by its resource name; getResourceName throws
        // Resources.NotFoundException for an id with no name.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates detached with no parent, so no parent layout params are applied.
     */
    public static ProgressBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. The inflater is always told not to
     * attach; addView does that before bind, so the view stays in parent if bind throws.
     */
    public static ProgressBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.progress, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
