/*
 * Concrete data binding for the image layout. mapBindings walks the inflated tree once and fills a
 * five-slot array: slot 0 holds the root and slots 1 to 4 come from the ID table. The constructor
 * hands those views to ImageViewsBinding. There are no variables or observed fields, so the dirty
 * flags only track whether the first rebind has run.
 */
package app.edit.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.edit.R;

public class RelativeImagesBindingImpl extends ImageViewsBinding {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.imageView, 1);
        viewsWithIds.put(R.id.labelLayout, 2);
        viewsWithIds.put(R.id.relativeLabelText, 3);
        viewsWithIds.put(R.id.badgeImage, 4);
    }

    private long dirtyFlags = -1;

    private final RelativeLayout rootLayout;

    public RelativeImagesBindingImpl(DataBindingComponent bindingComponent,
            View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
                includedLayouts, viewsWithIds));
    }

    private RelativeImagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the ID table. imageView receives the view with ID labelLayout (slot 2),
        // roundedImage the view with ID imageView (slot 1), badgeImage slot 4 and labelText slot
        // 3.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (com.cydelor.base.view.RoundedImageView) bindings[1]
                , (ImageView) bindings[4]
                , (TextView) bindings[3]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared and this binding is recorded on the root. invalidateAll then
        // sets the flag and requests the first rebind.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, a pass only clears the flag. After that, hasPendingBindings
        // returns false until invalidateAll runs again.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
