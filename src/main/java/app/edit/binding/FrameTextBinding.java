/*
 * Binds a FrameLayout that wraps a single text view. inflate creates the layout and passes it to
 * bind, which finds the child with ID textView and throws a NullPointerException naming that ID if
 * it is absent.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class FrameTextBinding implements ViewBinding {
    private final FrameLayout rootLayout;

    public final TextView textView;

    private FrameTextBinding(FrameLayout rootLayout, TextView textView) {
        this.rootLayout = rootLayout;
        this.textView = textView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootLayout;
    }

    public static FrameTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_frame_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrameTextBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root is cast only after the child is found, so a root of another type raises
            // ClassCastException here and not the missing-ID error.
            return new FrameTextBinding((FrameLayout) rootView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
