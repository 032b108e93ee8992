/*
 * Binds a crop layout that is inflated straight into a caller's parent. inflate attaches the
 * layout's views to that parent, and bind then searches the parent for six required descendants.
 * The binding stores them, plus three alias fields that point to three of them. The parent itself
 * becomes the root, so the binding has no container of its own. Each lookup runs only if the one
 * before it succeeded, and a shared id variable names the first absent view in the exception.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.crop.AiVideoAddImageCropWidget;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AddImageCropBinding implements ViewBinding {

    /**
     * Typed as plain View because bind accepts any view; after inflate it is the caller's parent,
     * not a view created by this class.
     */
    @NonNull
    private final View root;

    @NonNull
    public final AppCompatImageView appImageOne;

    @NonNull
    public final AppCompatImageView appImageTwo;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AiVideoAddImageCropWidget cropWidget;

    @NonNull
    public final View dividerView;
    /** The names the callers use, for the same views. */
    @NonNull
    public final AppCompatImageView vCropImage;
    @NonNull
    public final AppCompatImageView vReplaceImage;
    @NonNull
    public final View vBrowseImage;

    /**
     * appImageOne and appImageTwo share a type, so swapping them at the call in bind compiles but
     * binds each field to the other view.
     */
    private AddImageCropBinding(@NonNull View root, @NonNull AppCompatImageView appImageOne,
            @NonNull AppCompatImageView appImageTwo, @NonNull CardView cardView,
            @NonNull ImageView imageView, @NonNull AiVideoAddImageCropWidget cropWidget,
            @NonNull View dividerView) {
        this.root = root;
        this.appImageOne = appImageOne;
        this.appImageTwo = appImageTwo;
        this.cardView = cardView;
        this.imageView = imageView;
        this.cropWidget = cropWidget;
        this.dividerView = dividerView;
        this.vCropImage = appImageOne;
        this.vReplaceImage = appImageTwo;
        this.vBrowseImage = dividerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static AddImageCropBinding bind(@NonNull View view) {
        // Kept outside the block so the throw below can read it; for example, if the card and
        // image exist but cropWidget does not, id holds ResourceIds.cropWidget there.
        int id;
        {
            id = ResourceIds.cropCardView;
            CardView cardView = ViewBindings.findChildViewById(view, id);
            if (cardView != null) {
                id = ResourceIds.cropImageView;
                ImageView imageView = ViewBindings.findChildViewById(view, id);
                if (imageView != null) {
                    id = ResourceIds.cropWidget;
                    AiVideoAddImageCropWidget cropWidget = ViewBindings.findChildViewById(view, id);
                    if (cropWidget != null) {
                        id = ResourceIds.cropImageOne;
                        AppCompatImageView appImageOne = ViewBindings.findChildViewById(view, id);
                        if (appImageOne != null) {
                            id = ResourceIds.cropImageTwo;
                            AppCompatImageView appImageTwo = ViewBindings.findChildViewById(view, id);
                            if (appImageTwo != null) {
                                id = ResourceIds.cropDividerView;
                                View dividerView = ViewBindings.findChildViewById(view, id);
                                if (dividerView != null) {
                                    // The argument order follows the constructor, not the search
                                    // order.
                                    return new AddImageCropBinding(view, appImageOne, appImageTwo, cardView,
                                            imageView, cropWidget, dividerView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int into a package:type/entry string, or throws
        // Resources.NotFoundException if the ID is not a known resource.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AddImageCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The views are always attached to parent, so a null parent is rejected before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the layout to a non-null parent and returns that
        // parent, so the result is ignored and parent is bound instead.
        inflater.inflate(LayoutIds.addImageCropLayout, parent);
        // The lookups search every child of parent in order, so a view with one of these IDs that
        // parent already held before the new ones is found first.
        return bind(parent);
    }
}
