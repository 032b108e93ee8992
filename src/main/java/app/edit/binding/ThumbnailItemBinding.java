/*
 * Binds a thumbnail layout that is inflated straight into a caller-supplied parent, so the
 * binding's root is that parent rather than a new view. bind resolves a card, an image, three
 * icons and an overlay beneath the root, throwing with the id of the first one that is missing.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThumbnailItemBinding implements ViewBinding {
    /**
     * A plain View, because it is the parent passed to inflate or whatever view is passed to bind.
     */
    private final View rootView;

    public final CardView cardView;

    public final ImageView thumbnailImage;

    public final AppCompatImageView iconImageOne;

    public final AppCompatImageView iconImageTwo;

    public final AppCompatImageView iconImageThree;
    public final View overlayView;

    private ThumbnailItemBinding(View view, CardView cardView, ImageView imageView,
            AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2,
            AppCompatImageView appCompatImageView3, View view2) {
        this.rootView = view;
        this.cardView = cardView;
        this.thumbnailImage = imageView;
        this.iconImageOne = appCompatImageView;
        this.iconImageTwo = appCompatImageView2;
        this.iconImageThree = appCompatImageView3;
        this.overlayView = view2;
    }

    /**
     * Getter.
     */
    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Create from inflater.
     */
    public static ThumbnailItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // A parent is mandatory. A null parent throws NullPointerException with the message
        // "parent" before anything is inflated.
        if (viewGroup != null) {
            // The two-argument inflate attaches the inflated views to viewGroup, so bind is given
            // the parent and searches its children.
            layoutInflater.inflate(LayoutIds.thumbnailItem, viewGroup);
            return bind(viewGroup);
        } else {
            throw new NullPointerException("parent");
        }
    }

    /**
     * No cast is applied to the root, so any view passes as long as the six children are found
     * beneath it.
     */
    public static ThumbnailItemBinding bind(View view) {
        // i tracks the id being looked up. The lookup order is cardView, thumbnailImage,
        // iconImageOne, iconImageTwo, iconImageThree, overlayView.
        int i = ResourceIds.cardView;
        CardView cardView = (CardView) ViewBindings.findChildViewById(view, i);
        if (cardView != null) {
            i = ResourceIds.thumbnailImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = ResourceIds.iconImageOne;
                AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                if (appCompatImageView != null) {
                    i = ResourceIds.iconImageTwo;
                    AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                    if (appCompatImageView2 != null) {
                        i = ResourceIds.iconImageThree;
                        AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(view, i);
                        if (appCompatImageView3 != null) {
                            i = ResourceIds.overlayView;
                            View findViewById = ViewBindings.findChildViewById(view, i);
                            if (findViewById != null) {
                                // The root passed here is the view given to bind, which after
                                // inflate is the parent ViewGroup.
                                return new ThumbnailItemBinding(view, cardView, imageView, appCompatImageView, appCompatImageView2,
                                        appCompatImageView3, findViewById);
                            }
                        }
                    }
                }
            }
        }
        // For example, with no iconImageTwo present, i equals ResourceIds.iconImageTwo and the
        // message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
