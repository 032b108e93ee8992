/*
 * Connects the music panel layout to a MusicPanel variable and routes taps on two images to it.
 * The constructor maps seven views through mapBindings, then invalidateAll requests a full rebind
 * so that the first executeBindings attaches both click listeners. setMusicPanel only stores the
 * variable and marks it dirty. onClick reads the variable at tap time, so the listeners never need
 * re-attaching. mDirtyFlags is guarded by synchronized(this).
 */
package app.edit.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.DataBindingBr;
import com.cydelor.edit.ResourceIds;
import com.cydelor.edit.view.MusicPanel;

import listener.EditClickListener;

public class MusicPanelBinding extends MusicPanelBaseBinding implements EditClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps four view ids to slots 3 to 6 of the array that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final View.OnClickListener mClickListener1;
    private final View.OnClickListener mClickListener2;
    /**
     * The bit with value 1 means the musicPanel variable changed. The bit with value 2 means a
     * full rebind was requested.
     */
    private long mDirtyFlags;

    public MusicPanelBinding(DataBindingComponent dataBindingComponent, View[] viewArr) {
        this(dataBindingComponent, viewArr, ViewDataBinding.mapBindings(dataBindingComponent, viewArr, 7, sIncludes, sViewsWithIds));
    }

    private MusicPanelBinding(DataBindingComponent dataBindingComponent, View[] viewArr, Object[] objArr) {
        super(dataBindingComponent, viewArr[0], 0, (ImageView) objArr[3], (ImageView) objArr[1], (ImageView) objArr[2], (ConstraintLayout) objArr[0], (RelativeLayout) objArr[6], (View) objArr[5], (RecyclerView) objArr[4]);
        // -1 sets every bit, and invalidateAll below replaces it with 2.
        this.mDirtyFlags = -1L;
        firstImage.setTag(null);
        secondImage.setTag(null);
        thirdImage.setTag(null);
        setRootTag(viewArr);
        mClickListener1 = new EditClickListener(this, 1);
        mClickListener2 = new EditClickListener(this, 2);
        // Called last, after both listeners exist, because the rebind it requests attaches them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so only the full-rebind bit remains, which is the bit
            // executeBindings checks.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (DataBindingBr.musicPanel == variableId) {
            setMusicPanel((MusicPanel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    @Override
    public void setMusicPanel(MusicPanel musicPanel) {
        this.musicPanel = musicPanel;
        synchronized (this) {
            // Sets the bit with value 1, which executeBindings does not act on. The listeners read
            // musicPanel when tapped, so no re-attaching is needed.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(DataBindingBr.musicPanel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long j2;
        synchronized (this) {
            // Reads and clears the flags in one locked step, so a change made during binding
            // leaves its bit set for the next pass.
            j2 = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((j2 & 2) != 0) {
            firstImage.setOnClickListener(mClickListener1);
            secondImage.setOnClickListener(mClickListener2);
        }
    }

    @Override
    public final void onClick(int i, View view) {
        boolean z = false;
        if (i != 1) {
            if (i == 2) {
                MusicPanel musicPanel = this.musicPanel;
                if (musicPanel != null) {
                    z = true;
                }
                if (z) {
                    musicPanel.onSecondImageClick();
                    return;
                }
                return;
            }
            return;
        }
        MusicPanel musicPanel2 = this.musicPanel;
        if (musicPanel2 != null) {
            z = true;
        }
        if (z) {
            musicPanel2.onFirstImageClick();
        }
    }

    static {
        sViewsWithIds.put(ResourceIds.musicPanelIcon, 3);
        sViewsWithIds.put(ResourceIds.musicPanelList, 4);
        sViewsWithIds.put(ResourceIds.musicPanelLine, 5);
        sViewsWithIds.put(ResourceIds.musicPanelHeader, 6);
    }
}
