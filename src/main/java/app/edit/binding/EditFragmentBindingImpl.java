/*
 * Maps the filter layout's views into an array once, hands them to the parent, then keeps two
 * LiveData values in step with two views. Each setter or observed LiveData change ORs a bit into
 * dirtyFlags and asks for a rebind; executeBindings later takes and clears the flags under the
 * lock and updates only the views whose bits are set. Bit 0x1 is progressState, 0x2 loadingState,
 * and 0x4 forces both updates.
 */
package app.edit.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.DataBindingBr;
import com.cydelor.edit.R;
import com.cydelor.edit.filter.MvFilterListView;
import com.cydelor.edit.filter.MvFilterPhotoLayout;
import com.cydelor.edit.filter.MvFilterRenderLayout;
import com.cydelor.edit.filter.VideoProgressSeekBar;

/**
 * Binds activity_mv_filter: while progressState is true the filter list takes no clicks; the play
 * icon shows loadingState as its selected state. Slot 0 is the root, 1 to 12 the views below.
 */
public class EditFragmentBindingImpl extends EditFragmentBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its array slot for mapBindings; views left out here have to be found by
     * tag.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.filterBottomDivider, 1);
        viewsWithIds.put(R.id.filterHeader, 2);
        // Slots 3 and 4, the render layouts, go by their tags binding_3 / binding_4: a render
        // layout gives itself its own id when it is made.
        viewsWithIds.put(R.id.filterThumbnail, 5);
        viewsWithIds.put(R.id.filterLottieView, 6);
        viewsWithIds.put(R.id.filterProgressBar, 7);
        viewsWithIds.put(R.id.filterPhotoLayout, 8);
        viewsWithIds.put(R.id.filterList, 9);
        viewsWithIds.put(R.id.filterTitleText, 10);
        viewsWithIds.put(R.id.filterPlayIcon, 11);
    }

    /**
     * Starts with every bit set; the constructor's call to invalidateAll then replaces it with
     * 0x4.
     */
    private long dirtyFlags = -1;

    public EditFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 12-entry array with slot 0 for the root; the private constructor
        // below casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includedLayouts, viewsWithIds));
    }

    private EditFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2, (View) bindings[1], LabelItemBinding.bind((View) bindings[2]),
                (MvFilterRenderLayout) bindings[3], (MvFilterRenderLayout) bindings[4], (ImageView) bindings[5],
                (LottieAnimationView) bindings[6], (VideoProgressSeekBar) bindings[7], (MvFilterPhotoLayout) bindings[8],
                (MvFilterListView) bindings[9], (TextView) bindings[10], (ImageView) bindings[11]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Schedules a first pass so both views get their values before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside both masks in executeBindings, 0x5 and 0x6, so one pass updates
            // both the list and the icon.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setProgressState(@Nullable LiveData<Boolean> progressState) {
        // Slot 0 moves observation onto the new LiveData, so later changes of its value arrive in
        // onFieldChange with localFieldId 0.
        updateLiveDataRegistration(0, progressState);
        this.progressState = progressState;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(DataBindingBr.progressState);
        super.requestRebind();
    }

    @Override
    public void setLoadingState(@Nullable LiveData<Boolean> loadingState) {
        updateLiveDataRegistration(1, loadingState);
        this.loadingState = loadingState;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(DataBindingBr.loadingState);
        super.requestRebind();
    }

    /** A change of either observed LiveData marks its bit. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the two LiveData slots count; any other id returns false and marks nothing.
        if (localFieldId != 0 && localFieldId != 1) return false;
        synchronized (this) {
            // Slot number and flag bit line up: slot 0 sets 0x1 and slot 1 sets 0x2.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Flags are read and cleared together under the lock, so a change that arrives while
            // the views are being updated leaves a fresh bit for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x5L) != 0) {
            // A null LiveData or a null value counts as false, which leaves the list enabled; a
            // value of true disables it.
            boolean loading = progressState != null && ViewDataBinding.safeUnbox(progressState.getValue());
            filterList.setEnabled(!loading);
        }
        if ((flags & 0x6L) != 0) {
            boolean all = loadingState != null && ViewDataBinding.safeUnbox(loadingState.getValue());
            playIcon.setSelected(all);
        }
    }
}
