/*
 * Gives typed access to a music row's icon and name views. inflate builds the row from its layout
 * and passes it to bind. bind looks up both children by id and casts the root to ConstraintLayout.
 * It throws a NullPointerException naming the first id it cannot find, so no binding exists with a
 * missing view.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.R;

/**
 * Binding for music_item: a music row with its icon and name.
 */
public final class MusicItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView musicNormalIcon;

  @NonNull
  public final TextView musicNameTxt;

  private MusicItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView musicNormalIcon, @NonNull TextView musicNameTxt) {
    this.rootView = rootView;
    this.musicNormalIcon = musicNormalIcon;
    this.musicNameTxt = musicNameTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params. The row is added
    // by hand below when asked, so a non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds.musicItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block. At that point id still holds the id
    // that was missing, which the code after the block turns into the exception message.
    missingId: {
      id = R.id.musicNormalIcon;
      ImageView musicNormalIcon = ViewBindings.findChildViewById(rootView, id);
      if (musicNormalIcon == null) {
        break missingId;
      }

      id = R.id.musicNameTxt;
      TextView musicNameTxt = ViewBindings.findChildViewById(rootView, id);
      if (musicNameTxt == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new MusicItemBinding((ConstraintLayout) rootView, musicNormalIcon, musicNameTxt);
    }
    // getResourceName turns the int id back into its package:type/name form, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
