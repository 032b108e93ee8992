/*
 * Binds the frameImage layout, whose root FrameLayout holds one required ImageView. inflate
 * creates the root detached, optionally attaches it, and passes it to bind.
 */
package app.edit.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameImageBinding implements ViewBinding {
    private final FrameLayout rootView;
    /**
     * Refers to the same FrameLayout as rootView, since bind passes the root for both.
     */
    public final FrameLayout frameContainer;

    public final ImageView imageView;
    /** The names the callers use, for the same views. */
    @NonNull
    public final FrameLayout flRefToImageStyleContainer;
    @NonNull
    public final ImageView ivRefToImageStyleItem;

    /**
     * The alias fields copy fields assigned just above, so they must stay after those assignments.
     */
    private FrameImageBinding(FrameLayout frameLayout, FrameLayout frameLayout2, ImageView imageView) {
        this.rootView = frameLayout;
        this.frameContainer = frameLayout2;
        this.imageView = imageView;
        this.flRefToImageStyleContainer = frameContainer;
        this.ivRefToImageStyleItem = imageView;
    }

    /**
     * Getter.
     */
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Create from inflater.
     */
    public static FrameImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // There is no parentless overload, so callers must supply viewGroup, and it must be
        // non-null when attachToParent is true.
        View inflate = layoutInflater.inflate(LayoutIds.frameImage, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static FrameImageBinding bind(View view) {
        // The cast comes before the lookup, so a root that is not a FrameLayout throws
        // ClassCastException even if the image is present.
        FrameLayout frameLayout = (FrameLayout) view;
        int i = ResourceIds.frameImageView;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            return new FrameImageBinding(frameLayout, frameLayout, imageView);
        }
        // Only one lookup exists, so i always names frameImageView when this throws.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
