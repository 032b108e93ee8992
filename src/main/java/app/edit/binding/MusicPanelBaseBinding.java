/*
 * Declares the views of the music panel data-binding layout and a bindable musicPanel variable:
 * three images, the root and header layouts, a divider line and the list. inflate and bind go
 * through DataBindingUtil, which creates the concrete subclass registered for the layout and
 * returns it as this type. That subclass supplies setMusicPanel. The view fields are fixed at
 * construction and point into the bound hierarchy.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.view.MusicPanel;

/**
 * Holds the views of the music panel data-binding layout and its musicPanel variable; the
 * subclass finds the views and sets the click listeners.
 */
public abstract class MusicPanelBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView thirdImage;
    @NonNull
    public final ImageView firstImage;
    @NonNull
    public final ImageView secondImage;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final View lineView;
    @NonNull
    public final RecyclerView listView;

    @Bindable
    protected MusicPanel musicPanel;

    protected MusicPanelBaseBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView thirdImage, ImageView firstImage, ImageView secondImage, ConstraintLayout rootLayout,
            RelativeLayout headerLayout, View lineView, RecyclerView listView) {
        // The base class must be set up with the count of observed local fields before the
        // subclass's view references are stored.
        super(bindingComponent, root, localFieldCount);
        this.thirdImage = thirdImage;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.lineView = lineView;
        this.listView = listView;
    }

    public abstract void setMusicPanel(@Nullable MusicPanel musicPanel);

    @Nullable
    public MusicPanel getMusicPanel() {
        return musicPanel;
    }

    @NonNull
    public static MusicPanelBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // DataBindingUtil inflates by layout id and returns the binding class registered for that
        // layout. The assignment to this type holds because that layout is the music panel.
        return DataBindingUtil.inflate(inflater, LayoutIds.layout_music_panel, root, attachToRoot);
    }

    @NonNull
    public static MusicPanelBaseBinding bind(@NonNull View view) {
        // Binds a view hierarchy already inflated from the music panel layout instead of inflating
        // a new one.
        return DataBindingUtil.bind(view);
    }
}
