/*
 * Declares the filter screen's views and two LiveData variables for data binding, leaving how
 * their values reach the views to a subclass such as EditFragmentBindingImpl. That subclass finds
 * the views, passes them to the constructor and implements both setters; the getters here only
 * return what those setters stored.
 */
package app.edit.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.edit.filter.MvFilterListView;
import com.cydelor.edit.filter.MvFilterPhotoLayout;
import com.cydelor.edit.filter.MvFilterRenderLayout;
import com.cydelor.edit.filter.VideoProgressSeekBar;

/**
 * Holds the views of the filter screen's data-binding layout (activity_mv_filter) and its two
 * variables: progressState (a filter is being loaded) and loadingState (the filter applies to
 * every photo).
 */
public abstract class EditFragmentBinding extends ViewDataBinding {
    @NonNull
    public final View bottomDivider;
    /**
     * The header include is held as its own binding, so its title and node bar are reached through
     * it.
     */
    @NonNull
    public final LabelItemBinding headerBinding;
    /**
     * renderLayout and tmpRenderLayout share one type; EditFragmentBindingImpl fills them from
     * separate slots, 3 and 4.
     */
    @NonNull
    public final MvFilterRenderLayout renderLayout;
    @NonNull
    public final MvFilterRenderLayout tmpRenderLayout;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final LottieAnimationView lottieView;
    @NonNull
    public final VideoProgressSeekBar progressBar;
    @NonNull
    public final MvFilterPhotoLayout photoLayout;
    @NonNull
    public final MvFilterListView filterList;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView playIcon;

    @Bindable
    protected LiveData<Boolean> progressState;
    @Bindable
    protected LiveData<Boolean> loadingState;

    /**
     * localFieldCount tells the base class how many observable fields the subclass tracks;
     * EditFragmentBindingImpl passes 2, one for each LiveData.
     */
    protected EditFragmentBinding(Object bindingComponent, View root, int localFieldCount,
            View bottomDivider, LabelItemBinding headerBinding, MvFilterRenderLayout renderLayout,
            MvFilterRenderLayout tmpRenderLayout, ImageView thumbnail, LottieAnimationView lottieView,
            VideoProgressSeekBar progressBar, MvFilterPhotoLayout photoLayout, MvFilterListView filterList,
            TextView titleText, ImageView playIcon) {
        super(bindingComponent, root, localFieldCount);
        this.bottomDivider = bottomDivider;
        this.headerBinding = headerBinding;
        this.renderLayout = renderLayout;
        this.tmpRenderLayout = tmpRenderLayout;
        this.thumbnail = thumbnail;
        this.lottieView = lottieView;
        this.progressBar = progressBar;
        this.photoLayout = photoLayout;
        this.filterList = filterList;
        this.titleText = titleText;
        this.playIcon = playIcon;
    }

    public abstract void setProgressState(@Nullable LiveData<Boolean> progressState);

    public abstract void setLoadingState(@Nullable LiveData<Boolean> loadingState);

    /**
     * Returns null until setProgressState has been called, or after null was passed to it.
     */
    @Nullable
    public LiveData<Boolean> getProgressState() {
        return progressState;
    }

    @Nullable
    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }
}
