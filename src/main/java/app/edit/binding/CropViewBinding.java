/*
 * Binds a layout whose root is a CropImageView with no named children, so the binding exposes only
 * that root. bind rejects a null view with a NullPointerException and casts any other view
 * directly, so a root of another type fails with ClassCastException.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.cydelor.edit.R;
import com.cydelor.editor.crop.CropImageView;

public final class CropViewBinding implements ViewBinding {
    private final CropImageView rootView_;

    private CropViewBinding(CropImageView rootView) {
        this.rootView_ = rootView;
    }

    @Override
    public CropImageView getRoot() {
        return rootView_;
    }

    public static CropViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CropViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Attachment is done separately so the returned root is always the crop view, never the
        // parent.
        View root = inflater.inflate(R.layout.layout_crop_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CropViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new CropViewBinding((CropImageView) rootView);
    }
}
