/*
 * Binds a small layout of one image and one label under a FrameLayout root, and exposes each view
 * under two field names. bind looks up the image and then the label, and casts the root only after
 * both are found. inflate always inflates detached and adds the root to the parent itself when
 * attachToParent is true.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding implements ViewBinding {

    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;
    /** The names the callers use, for the same views. */
    @NonNull
    public final ImageView ivRatio;
    @NonNull
    public final TextView tvRatio;

    private ImageTextBinding(@NonNull FrameLayout root, @NonNull ImageView imageView,
                             @NonNull TextView textView) {
        this.root = root;
        this.imageView = imageView;
        this.textView = textView;
        // The alias fields get the same references, so either name reaches the one view.
        this.ivRatio = imageView;
        this.tvRatio = textView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View view) {
        int id;
        {
            id = ResourceIds.imageTextIcon;
            ImageView imageView = ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = ResourceIds.imageTextLabel;
                TextView textView = ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    // A root that is not a FrameLayout passes both lookups and then fails here
                    // with ClassCastException.
                    return new ImageTextBinding((FrameLayout) view, imageView, textView);
                }
            }
        }
        // If the image is absent, id still names imageTextIcon, and the label is never searched.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                                           boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from
        // parent; addView then attaches the view with those params.
        View root = inflater.inflate(LayoutIds.imageTextLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
