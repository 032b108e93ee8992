/*
 * Concrete data binding for the text layout. mapBindings fills a six-slot array: slot 0 holds the
 * root and slots 1 to 5 come from the ID table. The constructor passes those views up to
 * TextViewsBinding. There are no variables or observed fields, so binding passes only clear the
 * dirty flag.
 */
package app.edit.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cydelor.edit.R;

public class TextViewsBindingImpl extends TextViewsBinding {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.tv_opacity, 1);
        viewsWithIds.put(R.id.tv_rotate, 2);
        viewsWithIds.put(R.id.tv_rotate_num, 3);
        viewsWithIds.put(R.id.tv_scale, 4);
        viewsWithIds.put(R.id.tv_scale_num, 5);
    }

    /**
     * Starts at -1, with all bits set, and invalidateAll resets it to 1 in the constructor before
     * any rebind runs.
     */
    private long dirtyFlags = -1;

    private final LinearLayout rootLayout;

    public TextViewsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6,
                includedLayouts, viewsWithIds));
    }

    private TextViewsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the ID table: firstText gets tv_rotate_num (slot 3), gradientText
        // tv_scale_num (5), secondText tv_opacity (1), thirdText tv_scale (4) and fourthText
        // tv_rotate (2).
        super(bindingComponent, root, 0, (TextView) bindings[3]
                , (com.cydelor.base.view.GradientColorWithingDrawableTextView) bindings[5]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[2]
        );

        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit marks the one rebind needed. executeBindings resets it to 0, and
            // until then hasPendingBindings reports true.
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
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
