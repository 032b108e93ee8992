/*
 * Binds the radiusCard layout. inflate creates the RadiusCardView root detached and optionally
 * attaches it. bind then resolves two images and a title, failing on the first one that is absent.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.base.view.RadiusCardView;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * XML 对应java 类
 */
public final class RadiusCardBinding implements ViewBinding {

    /**
     * Typed as RadiusCardView, so bind requires the layout root to be one.
     */
    private final RadiusCardView rootView;

    public final ImageView primaryImage;

    public final ImageView secondaryImage;

    public final TextView titleText;

    private RadiusCardBinding(RadiusCardView radiusCardView, ImageView imageView, ImageView imageView2,
            TextView textView) {
        this.rootView = radiusCardView;
        this.primaryImage = imageView;
        this.secondaryImage = imageView2;
        this.titleText = textView;
    }

    /**
     * Getter.
     */
    @Override
    public RadiusCardView getRoot() {
        return this.rootView;
    }

    /**
     * Create from inflater.
     */
    public static RadiusCardBinding inflate(LayoutInflater layoutInflater) {
        // A null parent means no parent layout params are applied to the root, and the root is not
        // attached.
        return inflate(layoutInflater, null, false);
    }

    /**
     * Create from inflater.
     */
    public static RadiusCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated detached and added afterwards only when attachToParent is true. A
        // true attachToParent with a null viewGroup fails.
        View inflate = layoutInflater.inflate(LayoutIds.radiusCard, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static RadiusCardBinding bind(View view) {
        // Lookups run in the order primaryImage, secondaryImage, cardTitleText. i keeps the id
        // being tried, so the exception names the first missing view.
        int i = ResourceIds.primaryImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = ResourceIds.secondaryImage;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView2 != null) {
                i = ResourceIds.cardTitleText;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView != null) {
                    // The root cast happens only after all three children are found, so a wrong
                    // root type surfaces as ClassCastException rather than as the missing-view
                    // message.
                    return new RadiusCardBinding((RadiusCardView) view, imageView, imageView2, textView);
                }
            }
        }
        // Reached only when a lookup returned null. For example, with no secondaryImage present, i
        // equals ResourceIds.secondaryImage.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
