/*
 * Wraps an inflated layout whose root is a ConstraintLayout and keeps direct references to its
 * icon, divider and label views. Callers either inflate the layout through inflate, which then
 * hands the new root to bind, or pass an existing view to bind. bind looks up each child by ID
 * once, so later access is a plain field read.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class ConstraintImageBinding implements ViewBinding {
    private final ConstraintLayout rootLayout;

    public final View dividerView;

    public final ConstraintLayout container;

    public final TextView labelText;

    public final ImageView iconView;

    private ConstraintImageBinding(ConstraintLayout rootLayout,
            ImageView iconView,
            View dividerView,
            ConstraintLayout container,
            TextView labelText) {
        this.rootLayout = rootLayout;
        this.dividerView = dividerView;
        this.container = container;
        this.labelText = labelText;
        this.iconView = iconView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static ConstraintImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Parent is passed with attach set to false so the inflater can build layout params from
        // it without adding the view. Attachment happens below only when asked for, and then
        // parent must not be null.
        View root = inflater.inflate(R.layout.layout_constraint_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConstraintImageBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of the labelled block with id still holding the ID that
        // had no view. The error below therefore names the first missing view in the order icon,
        // divider, label.
        missingId: {
            id = R.id.imageIconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.dividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // The root itself serves as container, so getRoot and container return the same
            // object. A root of another type fails here with ClassCastException.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            return new ConstraintImageBinding(container, iconView, dividerView, container, labelText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
