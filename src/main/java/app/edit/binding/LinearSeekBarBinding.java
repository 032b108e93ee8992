/*
 * Binds a LinearLayout that combines a title, a subtitle, an icon, a seek bar and a list. inflate
 * builds the view tree and passes the root to bind. bind looks up the five children in a fixed
 * order and throws a NullPointerException naming the first ID with no view. On success it casts
 * the root to LinearLayout and holds every reference in a final field.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

public final class LinearSeekBarBinding implements ViewBinding {
    private final LinearLayout rootLayout;

    public final ImageView iconView;

    public final RecyclerView itemList;

    public final SeekBar seekBar;

    public final TextView subtitleText;

    public final TextView titleText;

    private LinearSeekBarBinding(LinearLayout rootLayout,
            ImageView iconView,
            RecyclerView itemList,
            SeekBar seekBar,
            TextView subtitleText,
            TextView titleText) {
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.itemList = itemList;
        this.seekBar = seekBar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static LinearSeekBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, supplies layout params while attach is false. addView then
        // attaches the view only on request, so attachToParent true with a null parent throws.
        View root = inflater.inflate(R.layout.layout_linear_seek_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LinearSeekBarBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookup order is title, seek bar, icon, subtitle, list, which decides the ID reported
            // when several are missing. The IDs seekTitleText and seekItemList fill the fields
            // titleText and itemList.
            id = R.id.seekTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.seekBar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.seekItemList;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList == null) {
                break missingId;
            }

            // The root cast comes last, so when all children are present a root that is not a
            // LinearLayout fails here with ClassCastException.
            return new LinearSeekBarBinding((LinearLayout) rootView, iconView, itemList, seekBar,
                    subtitleText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
