/*
 * Binds the views of the edit layout to typed final fields, so callers reach each child without
 * looking it up themselves. A caller either uses an inflate method, which creates the layout and
 * hands the new view to bind, or calls bind on a view it already has. bind finds every required
 * child by its ResourceIds constant, stops with an exception at the first one absent, and
 * otherwise passes them all to the private constructor. The object keeps only these references,
 * and getRoot returns the view bind was given.
 */
package app.edit.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

/**
 * Instances can only be built by bind, directly or through inflate, so every public view field is
 * set to a view that was found. No field is reassigned after construction.
 */
public final class EditBinding implements ViewBinding {
    /**
     * Set from the child with id ResourceIds.editCardFirst; cardSecond, cardThird and cardFourth
     * below come from the matching editCard ids and are looked up in that same order.
     */
    public final CardView cardFirst;

    public final CardView cardFourth;

    public final CardView cardSecond;

    public final CardView cardThird;

    /**
     * Looked up as the TextView under ResourceIds.editCaptionText, one of the last lookups bind
     * makes.
     */
    public final TextView captionText;

    /**
     * Comes from ResourceIds.editContentLayout, the first id bind looks up, so a layout lacking it
     * is reported before any other missing view. clImages holds this same object.
     */
    public final ConstraintLayout contentLayout;

    /**
     * Kept as a plain View, since bind does no cast for it, so any view type under
     * ResourceIds.dividerView is accepted. ProgressBinding reads the same id.
     */
    public final View dividerView;

    /**
     * The frame fields come from the editFrame ids: frameMain right after contentLayout, frameOne
     * to frameFour after listMain, and frameFive and frameSix after imageFifteen.
     */
    public final FrameLayout frameFour;

    public final FrameLayout frameFive;

    /**
     * frameMain is the second lookup in bind, after contentLayout.
     */
    public final FrameLayout frameMain;

    public final FrameLayout frameOne;

    /**
     * Also reachable as flSingleImage; both names hold the same FrameLayout.
     */
    public final FrameLayout frameSix;

    public final FrameLayout frameThree;

    public final FrameLayout frameTwo;

    /**
     * Unlike the other edit views, this one is found under the shared ResourceIds.iconImage id,
     * which ProgressBinding also uses for its imageView.
     */
    public final AppCompatImageView iconFirst;

    /**
     * Found under ResourceIds.editIconSecond. It must be an AppCompatImageView, or the cast in
     * bind throws ClassCastException.
     */
    public final AppCompatImageView iconSecond;

    /**
     * Each imageX field comes from the editImage id with the same word. They are looked up in
     * numeric order, except that imageFive sits between iconFirst and iconSecond, and imageSixteen
     * and imageSeventeen come later among the frames, tool rows and texts.
     */
    public final ImageView imageEight;

    public final ImageView imageEleven;

    public final ImageView imageFifteen;

    public final ImageView imageFive;

    public final ImageView imageFour;

    public final ImageView imageFourteen;

    public final ImageView imageNine;

    public final ImageView imageOne;

    public final ImageView imageSeven;

    public final ImageView imageSeventeen;

    public final ImageView imageSix;

    public final ImageView imageSixteen;

    public final ImageView imageTen;

    public final ImageView imageThirteen;

    public final ImageView imageThree;

    public final ImageView imageTwelve;

    public final ImageView imageTwo;

    /**
     * labelFirst, labelSecond and labelThird must be AppCompatTextView instances, which is
     * narrower than the plain TextView used for the title, subtitle, caption and footer.
     */
    public final AppCompatTextView labelFirst;

    public final AppCompatTextView labelSecond;

    public final AppCompatTextView labelThird;

    /**
     * Found under ResourceIds.editListMain, right after the four cards.
     */
    public final RecyclerView listMain;

    /**
     * Found under ResourceIds.editListSecond. duoRatioListRv refers to this same RecyclerView.
     */
    public final RecyclerView listSecond;

    /**
     * The three tool rows come from the editToolsLayout ids and are looked up in the order base,
     * Two, Three. llSingleImage holds this first one.
     */
    public final LinearLayoutCompat toolsLayout;

    public final LinearLayoutCompat toolsLayoutThree;

    public final LinearLayoutCompat toolsLayoutTwo;

    /**
     * Found under the shared ResourceIds.footerText id rather than an edit-specific one, just as
     * ProgressBinding does.
     */
    public final TextView footerText;

    /**
     * Found under ResourceIds.editHeaderLayout, between the title and subtitle lookups.
     */
    public final RelativeLayout headerLayout;

    public final TextView subtitleText;

    /**
     * Private and exposed only through getRoot. It is the view handed to bind, cast to
     * ConstraintLayout, not a child found by id.
     */
    private final ConstraintLayout rootView;

    /**
     * Also exposed as singleBottomSpace.
     */
    public final Space spaceFirst;

    /**
     * Also exposed as multiBottomSpace.
     */
    public final Space spaceSecond;

    /**
     * Found under ResourceIds.editTitleText, the first of the text lookups.
     */
    public final TextView titleText;

    /** The names the callers use, for the same views. */
    @NonNull
    public final ConstraintLayout clImages;
    /**
     * Same object as listSecond.
     */
    @NonNull
    public final RecyclerView duoRatioListRv;
    /**
     * Same object as frameSix.
     */
    @NonNull
    public final FrameLayout flSingleImage;
    /**
     * Same object as toolsLayout.
     */
    @NonNull
    public final LinearLayoutCompat llSingleImage;
    /**
     * Same object as spaceFirst.
     */
    @NonNull
    public final Space singleBottomSpace;
    /**
     * Same object as spaceSecond.
     */
    @NonNull
    public final Space multiBottomSpace;
    /**
     * The parameters follow the order in which bind finds the views, which differs from the field
     * declaration order. A new view therefore has to be added both here and at the matching place
     * in bind's return call.
     */
    private EditBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, FrameLayout frameMain, CardView cardFirst,
            CardView cardSecond, CardView cardThird, CardView cardFourth, RecyclerView listMain, FrameLayout frameOne, FrameLayout frameTwo,
            FrameLayout frameThree, FrameLayout frameFour, ImageView imageOne, ImageView imageTwo, ImageView imageThree, ImageView imageFour,
            AppCompatImageView iconFirst, ImageView imageFive, AppCompatImageView iconSecond, ImageView imageSix, ImageView imageSeven,
            ImageView imageEight, ImageView imageNine, ImageView imageTen, ImageView imageEleven, ImageView imageTwelve, ImageView imageThirteen,
            ImageView imageFourteen, ImageView imageFifteen, FrameLayout frameFive, FrameLayout frameSix, ImageView imageSixteen,
            LinearLayoutCompat toolsLayout, LinearLayoutCompat toolsLayoutTwo, LinearLayoutCompat toolsLayoutThree, Space spaceFirst,
            RecyclerView listSecond, Space spaceSecond, TextView titleText, RelativeLayout headerLayout, TextView subtitleText,
            AppCompatTextView labelFirst, ImageView imageSeventeen, TextView captionText, AppCompatTextView labelSecond,
            AppCompatTextView labelThird, TextView footerText, View dividerView) {
        // No argument is checked here. The constructor relies on bind having already rejected any
        // missing view.
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.frameMain = frameMain;
        this.cardFirst = cardFirst;
        this.cardSecond = cardSecond;
        this.cardThird = cardThird;
        this.cardFourth = cardFourth;
        this.listMain = listMain;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.frameThree = frameThree;
        this.frameFour = frameFour;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.iconFirst = iconFirst;
        this.imageFive = imageFive;
        this.iconSecond = iconSecond;
        this.imageSix = imageSix;
        this.imageSeven = imageSeven;
        this.imageEight = imageEight;
        this.imageNine = imageNine;
        this.imageTen = imageTen;
        this.imageEleven = imageEleven;
        this.imageTwelve = imageTwelve;
        this.imageThirteen = imageThirteen;
        this.imageFourteen = imageFourteen;
        this.imageFifteen = imageFifteen;
        this.frameFive = frameFive;
        this.frameSix = frameSix;
        this.imageSixteen = imageSixteen;
        this.toolsLayout = toolsLayout;
        this.toolsLayoutTwo = toolsLayoutTwo;
        this.toolsLayoutThree = toolsLayoutThree;
        this.spaceFirst = spaceFirst;
        this.listSecond = listSecond;
        this.spaceSecond = spaceSecond;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.labelFirst = labelFirst;
        this.imageSeventeen = imageSeventeen;
        this.captionText = captionText;
        this.labelSecond = labelSecond;
        this.labelThird = labelThird;
        this.footerText = footerText;
        this.dividerView = dividerView;
        // The six alias fields are filled from parameters already stored above, so each pair of
        // names points to one view instance and changes made through either name show on the same
        // widget.
        this.clImages = contentLayout;
        this.duoRatioListRv = listSecond;
        this.flSingleImage = frameSix;
        this.llSingleImage = toolsLayout;
        this.singleBottomSpace = spaceFirst;
        this.multiBottomSpace = spaceSecond;
    }

    /**
     * Looks up each required child of view in a fixed order, nesting one null check per lookup,
     * and builds the binding only when all are present. A wrong widget type under an id throws
     * ClassCastException at its cast, and a root that is not a ConstraintLayout fails the final
     * cast.
     */
    public static EditBinding bind(View view) {
        // Holds the id of the lookup in progress. Because nothing reassigns it after a lookup
        // returns null, it still names the missing view when control falls out of the nesting.
        int id;
        id = ResourceIds.editContentLayout;
        // ViewBindings.findChildViewById searches below view, not view itself, and yields null
        // when no child carries the id; that null is what sends control to the error path.
        ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = ResourceIds.editFrameMain;
            FrameLayout frameMain = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameMain != null) {
                id = ResourceIds.editCardFirst;
                CardView cardFirst = (CardView) ViewBindings.findChildViewById(view, id);
                if (cardFirst != null) {
                    id = ResourceIds.editCardSecond;
                    CardView cardSecond = (CardView) ViewBindings.findChildViewById(view, id);
                    if (cardSecond != null) {
                        id = ResourceIds.editCardThird;
                        CardView cardThird = (CardView) ViewBindings.findChildViewById(view, id);
                        if (cardThird != null) {
                            id = ResourceIds.editCardFourth;
                            CardView cardFourth = (CardView) ViewBindings.findChildViewById(view, id);
                            if (cardFourth != null) {
                                id = ResourceIds.editListMain;
                                RecyclerView listMain = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                if (listMain != null) {
                                    id = ResourceIds.editFrameOne;
                                    FrameLayout frameOne = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                    if (frameOne != null) {
                                        id = ResourceIds.editFrameTwo;
                                        FrameLayout frameTwo = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                        if (frameTwo != null) {
                                            id = ResourceIds.editFrameThree;
                                            FrameLayout frameThree = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                            if (frameThree != null) {
                                                id = ResourceIds.editFrameFour;
                                                FrameLayout frameFour = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                if (frameFour != null) {
                                                    id = ResourceIds.editImageOne;
                                                    ImageView imageOne = (ImageView) ViewBindings.findChildViewById(view, id);
                                                    if (imageOne != null) {
                                                        id = ResourceIds.editImageTwo;
                                                        ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(view, id);
                                                        if (imageTwo != null) {
                                                            id = ResourceIds.editImageThree;
                                                            ImageView imageThree = (ImageView) ViewBindings.findChildViewById(view, id);
                                                            if (imageThree != null) {
                                                                id = ResourceIds.editImageFour;
                                                                ImageView imageFour = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                if (imageFour != null) {
                                                                    // Shared id: in a layout that contains both this
                                                                    // binding's views and a progress layout, whichever
                                                                    // view the search meets first under iconImage is the
                                                                    // one returned.
                                                                    id = ResourceIds.iconImage;
                                                                    AppCompatImageView iconFirst = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                                                    if (iconFirst != null) {
                                                                        id = ResourceIds.editImageFive;
                                                                        ImageView imageFive = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                        if (imageFive != null) {
                                                                            id = ResourceIds.editIconSecond;
                                                                            AppCompatImageView iconSecond = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                                                                            if (iconSecond != null) {
                                                                                id = ResourceIds.editImageSix;
                                                                                ImageView imageSix = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                if (imageSix != null) {
                                                                                    id = ResourceIds.editImageSeven;
                                                                                    ImageView imageSeven = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                    if (imageSeven != null) {
                                                                                        id = ResourceIds.editImageEight;
                                                                                        ImageView imageEight = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                        if (imageEight != null) {
                                                                                            id = ResourceIds.editImageNine;
                                                                                            ImageView imageNine = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                            if (imageNine != null) {
                                                                                                id = ResourceIds.editImageTen;
                                                                                                ImageView imageTen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                if (imageTen != null) {
                                                                                                    id = ResourceIds.editImageEleven;
                                                                                                    ImageView imageEleven = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                    if (imageEleven != null) {
                                                                                                        id = ResourceIds.editImageTwelve;
                                                                                                        ImageView imageTwelve = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                        if (imageTwelve != null) {
                                                                                                            id = ResourceIds.editImageThirteen;
                                                                                                            ImageView imageThirteen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                            if (imageThirteen != null) {
                                                                                                                id = ResourceIds.editImageFourteen;
                                                                                                                ImageView imageFourteen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                if (imageFourteen != null) {
                                                                                                                    id = ResourceIds.editImageFifteen;
                                                                                                                    ImageView imageFifteen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                    if (imageFifteen != null) {
                                                                                                                        id = ResourceIds.editFrameFive;
                                                                                                                        FrameLayout frameFive = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                        if (frameFive != null) {
                                                                                                                            id = ResourceIds.editFrameSix;
                                                                                                                            FrameLayout frameSix = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                            if (frameSix != null) {
                                                                                                                                id = ResourceIds.editImageSixteen;
                                                                                                                                ImageView imageSixteen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                                if (imageSixteen != null) {
                                                                                                                                    id = ResourceIds.editToolsLayout;
                                                                                                                                    LinearLayoutCompat toolsLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
                                                                                                                                    if (toolsLayout != null) {
                                                                                                                                        id = ResourceIds.editToolsLayoutTwo;
                                                                                                                                        LinearLayoutCompat toolsLayoutTwo = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
                                                                                                                                        if (toolsLayoutTwo != null) {
                                                                                                                                            id = ResourceIds.editToolsLayoutThree;
                                                                                                                                            LinearLayoutCompat toolsLayoutThree = (LinearLayoutCompat) ViewBindings.findChildViewById(view, id);
                                                                                                                                            if (toolsLayoutThree != null) {
                                                                                                                                                id = ResourceIds.editSpaceFirst;
                                                                                                                                                Space spaceFirst = (Space) ViewBindings.findChildViewById(view, id);
                                                                                                                                                if (spaceFirst != null) {
                                                                                                                                                    id = ResourceIds.editListSecond;
                                                                                                                                                    RecyclerView listSecond = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                    if (listSecond != null) {
                                                                                                                                                        id = ResourceIds.editSpaceSecond;
                                                                                                                                                        Space spaceSecond = (Space) ViewBindings.findChildViewById(view, id);
                                                                                                                                                        if (spaceSecond != null) {
                                                                                                                                                            id = ResourceIds.editTitleText;
                                                                                                                                                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                            if (titleText != null) {
                                                                                                                                                                id = ResourceIds.editHeaderLayout;
                                                                                                                                                                RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                if (headerLayout != null) {
                                                                                                                                                                    id = ResourceIds.editSubtitleText;
                                                                                                                                                                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                    if (subtitleText != null) {
                                                                                                                                                                        id = ResourceIds.editLabelFirst;
                                                                                                                                                                        AppCompatTextView labelFirst = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                        if (labelFirst != null) {
                                                                                                                                                                            id = ResourceIds.editImageSeventeen;
                                                                                                                                                                            ImageView imageSeventeen = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                            if (imageSeventeen != null) {
                                                                                                                                                                                id = ResourceIds.editCaptionText;
                                                                                                                                                                                TextView captionText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                                if (captionText != null) {
                                                                                                                                                                                    id = ResourceIds.editLabelSecond;
                                                                                                                                                                                    AppCompatTextView labelSecond = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                                    if (labelSecond != null) {
                                                                                                                                                                                        id = ResourceIds.editLabelThird;
                                                                                                                                                                                        AppCompatTextView labelThird = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                                        if (labelThird != null) {
                                                                                                                                                                                            id = ResourceIds.footerText;
                                                                                                                                                                                            TextView footerText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                                                                                                                            if (footerText != null) {
                                                                                                                                                                                                id = ResourceIds.dividerView;
                                                                                                                                                                                                // No cast here, matching the plain View type of
                                                                                                                                                                                                // dividerView.
                                                                                                                                                                                                View dividerView = ViewBindings.findChildViewById(view, id);
                                                                                                                                                                                                if (dividerView != null) {
                                                                                                                                                                                                    // Reached only when all lookups above succeeded. For
                                                                                                                                                                                                    // example, if every view up to cardSecond exists but
                                                                                                                                                                                                    // cardThird does not, id is still editCardThird and
                                                                                                                                                                                                    // this line is skipped.
                                                                                                                                                                                                    return new EditBinding((ConstraintLayout) view, contentLayout, frameMain, cardFirst,
                                                                                                                                                                                                            cardSecond, cardThird, cardFourth, listMain, frameOne, frameTwo, frameThree,
                                                                                                                                                                                                            frameFour, imageOne, imageTwo, imageThree, imageFour, iconFirst, imageFive,
                                                                                                                                                                                                            iconSecond, imageSix, imageSeven, imageEight, imageNine, imageTen, imageEleven,
                                                                                                                                                                                                            imageTwelve, imageThirteen, imageFourteen, imageFifteen, frameFive, frameSix,
                                                                                                                                                                                                            imageSixteen, toolsLayout, toolsLayoutTwo, toolsLayoutThree, spaceFirst,
                                                                                                                                                                                                            listSecond, spaceSecond, titleText, headerLayout, subtitleText, labelFirst,
                                                                                                                                                                                                            imageSeventeen, captionText, labelSecond, labelThird, footerText, dividerView);
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the id of the first missing view into its full resource name for the message. Only
        // the first missing view in lookup order is reported, even if several are absent.
        // getResources().getResourceName throws Resources.NotFoundException if the id has no name.
        String resourceName = view.getResources().getResourceName(id);
        // Signals a missing view with NullPointerException carrying the resource name, not by
        // returning null, so callers never receive a half-filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates with no parent and no attaching, so the new view gets no layout params from a
     * parent until someone adds it to one.
     */
    public static EditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent, since parent.addView is then called on it.
     */
    public static EditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater, even when attaching. The parent is used only to
        // build layout params, and the explicit addView below does the attaching.
        View view = inflater.inflate(LayoutIds.edit, parent, false);
        if (attachToParent) {
            // The view is attached before bind runs, so if bind throws, the view stays in parent.
            parent.addView(view);
        }

        // Returns the binding for the freshly inflated view; its getRoot is that same view.
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        // The view originally passed to bind, including when bind was called through inflate.
        return rootView;
    }
}
