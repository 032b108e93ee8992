/*
 * Binds a ConstraintLayout card that shows a title, a description, a rounded image, four plain
 * image views and a relative-layout group. inflate builds the tree and passes its root to bind.
 * bind looks up the eight children one after another and stops at the first absent one, naming its
 * resource in a NullPointerException. The constructor receives the views in a different order from
 * the lookups, so match arguments to fields by their position in the constructor signature.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.view.RoundedImageView;
import com.cydelor.edit.R;

public final class ConstraintRoundedBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final ImageView imageA;

    public final ImageView imageB;

    public final ImageView imageC;

    public final ImageView imageD;

    public final TextView descriptionText;

    public final RoundedImageView roundedImage;

    public final TextView titleText;

    public final RelativeLayout relativeLayout;

    private ConstraintRoundedBinding(ConstraintLayout rootLayout,
            ImageView imageA,
            ImageView imageB,
            ImageView imageC,
            ImageView imageD,
            TextView descriptionText,
            RoundedImageView roundedImage,
            TextView titleText,
            RelativeLayout relativeLayout) {
        this.rootLayout = rootLayout;
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.imageD = imageD;
        this.descriptionText = descriptionText;
        this.roundedImage = roundedImage;
        this.titleText = titleText;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ConstraintRoundedBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater apply the root's layout params
        // without adding the view. addView then attaches it only when requested, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.layout_constraint_rounded, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is title, image A, image B, relative layout, image C, image D, description,
     * rounded image. If both image B and the description are absent, the message names
     * roundedImageB because its check runs first.
     */
    public static ConstraintRoundedBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.roundedTitleText;
            // findChildViewById is generic, so the view's type comes from the variable it is
            // assigned to. A view with this ID but of another class fails with ClassCastException
            // and not with the missing-ID error.
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.roundedImageA;
            ImageView imageA = ViewBindings.findChildViewById(rootView, id);
            if (imageA == null) {
                break missingId;
            }

            id = R.id.roundedImageB;
            ImageView imageB = ViewBindings.findChildViewById(rootView, id);
            if (imageB == null) {
                break missingId;
            }

            id = R.id.relativeLayout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = R.id.roundedImageC;
            ImageView imageC = ViewBindings.findChildViewById(rootView, id);
            if (imageC == null) {
                break missingId;
            }

            id = R.id.imageD;
            ImageView imageD = ViewBindings.findChildViewById(rootView, id);
            if (imageD == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.roundedImage;
            RoundedImageView roundedImage = ViewBindings.findChildViewById(rootView, id);
            if (roundedImage == null) {
                break missingId;
            }

            // The root is cast only here, after all children are found, so a wrong root type shows
            // up as ClassCastException only when every child ID is present.
            return new ConstraintRoundedBinding((ConstraintLayout) rootView,
                    imageA, imageB, imageC, imageD, descriptionText,
                    roundedImage, titleText, relativeLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
