/*
 * Keeps a progress view in sync with three LiveData values through the data binding machinery.
 * Each setter registers its LiveData in its own slot and marks a dirty bit, and a change from a
 * registered LiveData reaches onFieldChange, which sets the same bit. executeBindings then reads
 * the current values and updates only the views whose inputs are dirty. Values read as null, shown
 * as 0 progress, until a setter supplies a LiveData.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.R;
import com.cydelor.base.view.FaceFusionProgressView;

/**
 * Data binding for view_face_fusion_progress. Three LiveData variables drive it: progressData sets
 * the bar and the percent text, avatarData loads the avatar through
 * FaceFusionProgressView.loadAvatar, and tipsData (with the progress) sets the tips line through
 * FaceFusionProgressView.setTipsText. The LiveData are observed once a lifecycle owner is set.
 */
public final class FaceFusionProgressBinding extends ViewDataBinding {
  /**
   * Slot numbers for the three observed LiveData. They double as bit positions in mDirtyFlags, so
   * slot 2 maps to mask 4.
   */
  private static final int FIELD_PROGRESS = 0;
  private static final int FIELD_AVATAR = 1;
  private static final int FIELD_TIPS = 2;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTips;

  @Nullable
  private MutableLiveData<Integer> mProgressData;

  @Nullable
  private MutableLiveData<String> mAvatarData;

  @Nullable
  private MutableLiveData<String> mTipsData;

  /** Bits 0-2: the LiveData fields; bit 3: everything. */
  private long mDirtyFlags = -1;

  private FaceFusionProgressBinding(@Nullable Object bindingComponent, @NonNull View root,
      @NonNull ImageView ivAvatar, @NonNull ProgressBar progressBar, @NonNull TextView tvProgress,
      @NonNull TextView tvTips) {
    // The 3 reserves three observer slots, matching FIELD_PROGRESS through FIELD_TIPS;
    // invalidateAll then schedules a first pass over every view.
    super(bindingComponent, root, 3);
    this.ivAvatar = ivAvatar;
    this.progressBar = progressBar;
    this.tvProgress = tvProgress;
    this.tvTips = tvTips;
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static FaceFusionProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_face_fusion_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root, null);
  }

  @NonNull
  public static FaceFusionProgressBinding bind(@NonNull View rootView,
      @Nullable Object component) {
    int id;
    missingId: {
      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      return new FaceFusionProgressBinding(component, (LinearLayout) rootView, ivAvatar,
          progressBar, tvProgress, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Nullable
  public MutableLiveData<Integer> getProgressData() {
    return mProgressData;
  }

  public void setProgressData(@Nullable MutableLiveData<Integer> progressData) {
    // Registering before storing replaces whatever observer this slot held, so a previous LiveData
    // stops triggering rebinds. Passing null clears the slot.
    updateLiveDataRegistration(FIELD_PROGRESS, progressData);
    mProgressData = progressData;
    markDirty(1L << FIELD_PROGRESS);
  }

  @Nullable
  public MutableLiveData<String> getAvatarData() {
    return mAvatarData;
  }

  public void setAvatarData(@Nullable MutableLiveData<String> avatarData) {
    updateLiveDataRegistration(FIELD_AVATAR, avatarData);
    mAvatarData = avatarData;
    markDirty(1L << FIELD_AVATAR);
  }

  @Nullable
  public MutableLiveData<String> getTipsData() {
    return mTipsData;
  }

  public void setTipsData(@Nullable MutableLiveData<String> tipsData) {
    updateLiveDataRegistration(FIELD_TIPS, tipsData);
    mTipsData = tipsData;
    markDirty(1L << FIELD_TIPS);
  }

  /**
   * Sets the bit under the same lock executeBindings uses, then requests a rebind pass from
   * ViewDataBinding.
   */
  private void markDirty(long flag) {
    synchronized (this) {
      mDirtyFlags |= flag;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0xF sets bits 0 to 3, so all three update branches in executeBindings run on the next
      // pass.
      mDirtyFlags = 0xFL;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable ids are handled; the LiveData values can only be supplied through the typed
    // setters.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots outside 0 to 2 are ignored. Returning true makes ViewDataBinding request a rebind for
    // the bit set here.
    if (localFieldId < FIELD_PROGRESS || localFieldId > FIELD_TIPS) {
      return false;
    }
    synchronized (this) {
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copying and clearing under the lock means a change arriving during this pass sets a fresh
      // bit and gets its own later pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MutableLiveData<Integer> progressData = mProgressData;
    MutableLiveData<String> avatarData = mAvatarData;
    MutableLiveData<String> tipsData = mTipsData;
    // safeUnbox maps a missing LiveData or a null value to 0, so the bar shows 0 and the text
    // reads 0%. A value of 42 gives progress 42 and the text 42%.
    int progress = safeUnbox(progressData != null ? progressData.getValue() : null);
    String tips = tipsData != null ? tipsData.getValue() : null;

    if ((dirtyFlags & (1L << FIELD_PROGRESS)) != 0) {
      progressBar.setProgress(progress);
      tvProgress.setText(progress + "%");
    }
    if ((dirtyFlags & (1L << FIELD_AVATAR)) != 0) {
      // loadAvatar receives null when no avatar LiveData is set or its value is null.
      FaceFusionProgressView.loadAvatar(ivAvatar, avatarData != null ? avatarData.getValue() : null);
    }
    // The tips line depends on both the tips text and the progress, so a progress-only change also
    // refreshes it. For example, progress moving from 10 to 20 reruns setTipsText with the same
    // text.
    if ((dirtyFlags & ((1L << FIELD_PROGRESS) | (1L << FIELD_TIPS))) != 0) {
      FaceFusionProgressView.setTipsText(tvTips, tips, progress);
    }
  }
}
