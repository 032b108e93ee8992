/*
 * Binds an existing ConstraintLayout row that holds three image views and a title text. There is
 * no inflate method, so the caller must supply a view that is already built. bind checks each
 * child in order and fails at the first missing ID. The constructor stores both the generic field
 * names and the alias names the callers use.
 */
package app.edit.binding;

import androidx.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class ConstraintImageTextBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageView imageA;

    public final ImageView imageB;

    public final ImageView imageC;

    public final ConstraintLayout container;

    public final TextView titleText;
    /** The names the callers use, for the same views. */
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final ConstraintLayout titleBar;

    /**
     * backIcon, rightIcon and titleBar are set to the same objects as imageA, imageC and
     * container, so each alias and its field refer to one view. imageB has no alias.
     */
    private ConstraintImageTextBinding(ConstraintLayout rootLayout, ImageView imageA
            , ImageView imageB, ImageView imageC
            , ConstraintLayout container, TextView titleText) {
        this.rootLayout = rootLayout;
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.container = container;
        this.titleText = titleText;
        this.backIcon = imageA;
        this.rightIcon = imageC;
        this.titleBar = container;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ConstraintImageTextBinding bind(View rootView) {
        int id;
missingId:
        {
            id = R.id.imageA;
            ImageView imageA = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (imageA == null) {
                break missingId;
            }

            id = R.id.imageB;
            ImageView imageB = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (imageB == null) {
                break missingId;
            }

            id = R.id.imageC;
            ImageView imageC = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (imageC == null) {
                break missingId;
            }

            // The root serves as both container and root layout. A root that is not a
            // ConstraintLayout throws ClassCastException before the title lookup runs.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.itemTitleText;
            TextView titleText = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ConstraintImageTextBinding((ConstraintLayout) rootView, imageA, imageB, imageC,
                    container, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
