/*
 * Declares the four views shared by the data-binding class for this image layout, and the concrete
 * subclass supplies them from its mapped view array. The fields are final and set once in the
 * constructor, which forwards the binding component, root and observed-field count to
 * ViewDataBinding.
 */
package app.edit.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.base.view.RoundedImageView;

public abstract class ImageViewsBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final RoundedImageView roundedImage;
    public final ImageView badgeImage;
    public final TextView labelText;
    protected ImageViewsBinding(Object bindingComponent, View root, int localFieldCount,
                                ImageView imageView, RoundedImageView roundedImage,
                                ImageView badgeImage, TextView labelText) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.roundedImage = roundedImage;
        this.badgeImage = badgeImage;
        this.labelText = labelText;
    }
}
