/*
 * Wraps the view tree of the LayoutIds.editorPanel layout and exposes 55 views inside it as final,
 * typed, non-null fields, so callers reach them without their own findViewById calls. Creation
 * runs one way. inflate or inflateWithParent builds the tree, then bind searches below the root
 * for each required ID in a fixed order and passes the results, with the root, to the private
 * constructor. Lookup fails fast: the first ID with no view ends the chain, and bind throws a
 * NullPointerException naming that resource. The instance keeps only these final references, so a
 * binding never changes after it is built and always refers to the one tree it came from.
 */
package app.edit.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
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

public final class EditorPanelBinding2 implements ViewBinding {
    /**
     * Holds the view given to bind, cast to ConstraintLayout, and is reached only through getRoot.
     * Its own ID is never checked, because every lookup in bind searches the views below it and
     * never the root itself.
     */
    @NonNull
    private final ConstraintLayout root;

    /**
     * Filled by the first lookup in bind, under ResourceIds.contentLayout. If this view is absent,
     * the error names that ID and none of the other 54 lookups run.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Looked up under ResourceIds.cardContainer. The FrameLayout type is enforced by the cast on
     * assignment in bind, so a view there that is not a FrameLayout or a subclass makes bind throw
     * ClassCastException instead of returning.
     */
    @NonNull
    public final FrameLayout cardContainer;

    /**
     * cardOne, cardTwo and cardThree are filled in that order, each from its own ID constant. Each
     * must exist and be a CardView or subclass, and a gap at cardOne stops bind before the other
     * two are tried.
     */
    @NonNull
    public final CardView cardOne;

    /**
     * Second of the three CardView lookups, searched only once cardOne has been found.
     */
    @NonNull
    public final CardView cardTwo;

    /**
     * Last CardView lookup; once it is found, bind moves on to the first RecyclerView.
     */
    @NonNull
    public final CardView cardThree;

    /**
     * First of two RecyclerView fields. This one comes from ResourceIds.listView near the start of
     * the chain, while listViewTwo uses a separate constant and is looked up after the three
     * LinearLayoutCompat fields.
     */
    @NonNull
    public final RecyclerView listView;

    /**
     * Typed as AppCompatEditText rather than the framework EditText, so the view under
     * ResourceIds.editText must be that class or a subclass. A plain EditText there passes the
     * null check but fails the cast in bind.
     */
    @NonNull
    public final AppCompatEditText editText;

    /**
     * frameOne to frameThree are three FrameLayout references looked up one after another. The
     * second set, frameFour to frameSix, comes much later, after imageFifteen.
     */
    @NonNull
    public final FrameLayout frameOne;

    /**
     * Searched only when frameOne was found; the same FrameLayout type rule applies.
     */
    @NonNull
    public final FrameLayout frameTwo;

    /**
     * Closes the first run of frames; the chain then turns to imageOne.
     */
    @NonNull
    public final FrameLayout frameThree;

    /**
     * imageOne to imageThree are typed as plain ImageView, so the layout may supply ImageView or
     * any subclass, AppCompatImageView included, without a cast failure.
     */
    @NonNull
    public final ImageView imageOne;

    /**
     * Searched only after imageOne is found; the same ImageView rule applies.
     */
    @NonNull
    public final ImageView imageTwo;

    /**
     * Third of the first image run; once it is found, bind moves on to the text views.
     */
    @NonNull
    public final ImageView imageThree;

    /**
     * textOne to textThree use the framework TextView type, so any TextView subclass under their
     * IDs is accepted, AppCompatTextView included.
     */
    @NonNull
    public final TextView textOne;

    /**
     * Like textOne, found under its own constant and searched only once textOne is present.
     */
    @NonNull
    public final TextView textTwo;

    /**
     * Last of the first three text views; the next lookup is buttonOne, which has a stricter type.
     */
    @NonNull
    public final TextView textThree;

    /**
     * Narrower than the image fields around it. The type is AppCompatImageView, so a plain
     * ImageView under ResourceIds.buttonOne is found but rejected by the cast in bind.
     */
    @NonNull
    public final AppCompatImageView buttonOne;

    /**
     * imageFour to imageSix sit between the two AppCompatImageView fields in lookup order and
     * accept any ImageView.
     */
    @NonNull
    public final ImageView imageFour;

    @NonNull
    public final ImageView imageFive;

    @NonNull
    public final ImageView imageSix;

    /**
     * Second AppCompatImageView field, with the same stricter type rule as buttonOne. It is looked
     * up right after imageSix.
     */
    @NonNull
    public final AppCompatImageView buttonTwo;

    /**
     * imageSeven through imageFifteen form a run of nine ImageView lookups. If, for example,
     * imageTen is absent, imageEleven onward and everything after them are never searched, and the
     * error names ResourceIds.imageTen.
     */
    @NonNull
    public final ImageView imageSeven;

    @NonNull
    public final ImageView imageEight;

    @NonNull
    public final ImageView imageNine;

    @NonNull
    public final ImageView imageTen;

    @NonNull
    public final ImageView imageEleven;

    @NonNull
    public final ImageView imageTwelve;

    @NonNull
    public final ImageView imageThirteen;

    @NonNull
    public final ImageView imageFourteen;

    /**
     * Ends the run of nine images; frameFour is the next lookup.
     */
    @NonNull
    public final ImageView imageFifteen;

    /**
     * frameFour to frameSix are the second set of FrameLayout references, each with its own
     * constant separate from those of frameOne to frameThree.
     */
    @NonNull
    public final FrameLayout frameFour;

    @NonNull
    public final FrameLayout frameFive;

    @NonNull
    public final FrameLayout frameSix;

    /**
     * toolbarOne to toolbarThree use the AndroidX LinearLayoutCompat, which is not a LinearLayout
     * subclass. The layout must therefore declare LinearLayoutCompat, or a subclass of it, under
     * these IDs.
     */
    @NonNull
    public final LinearLayoutCompat toolbarOne;

    @NonNull
    public final LinearLayoutCompat toolbarTwo;

    /**
     * Third LinearLayoutCompat field; once it is found, bind turns to listViewTwo.
     */
    @NonNull
    public final LinearLayoutCompat toolbarThree;

    /**
     * Second RecyclerView, looked up after toolbarThree from ResourceIds.listViewTwo. It is filled
     * by its own search, independent of listView.
     */
    @NonNull
    public final RecyclerView listViewTwo;

    /**
     * Framework ScrollView type. AndroidX NestedScrollView is not a ScrollView subclass, so using
     * it under this ID would fail the cast in bind.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * A Space takes up room in its layout but draws nothing. It is still a required lookup, and
     * bind fails if it is absent.
     */
    @NonNull
    public final Space spacer;

    /**
     * RelativeLayout looked up right after the spacer. A ConstraintLayout or any other group under
     * this ID would fail the cast.
     */
    @NonNull
    public final RelativeLayout relativeLayout;

    /**
     * labelOne through labelSeven are typed AppCompatTextView, which is stricter than the TextView
     * fields. A framework TextView under any of their IDs is found but rejected by the cast.
     */
    @NonNull
    public final AppCompatTextView labelOne;

    /**
     * textFour sits between labelOne and labelTwo in lookup order and accepts any TextView.
     */
    @NonNull
    public final TextView textFour;

    /**
     * Same stricter AppCompatTextView rule as labelOne; it follows textFour in lookup order.
     */
    @NonNull
    public final AppCompatTextView labelTwo;

    /**
     * Last image lookup, placed among the text views; any ImageView subclass is accepted.
     */
    @NonNull
    public final ImageView imageSixteen;

    /**
     * textFive to textEight are four consecutive TextView lookups after imageSixteen.
     */
    @NonNull
    public final TextView textFive;

    @NonNull
    public final TextView textSix;

    @NonNull
    public final TextView textSeven;

    @NonNull
    public final TextView textEight;

    /**
     * labelThree to labelSeven are five AppCompatTextView lookups in a row. The first one missing
     * is the ID the error reports.
     */
    @NonNull
    public final AppCompatTextView labelThree;

    @NonNull
    public final AppCompatTextView labelFour;

    @NonNull
    public final AppCompatTextView labelFive;

    @NonNull
    public final AppCompatTextView labelSix;

    /**
     * Last of the label fields; only textNine and divider remain after it in the chain.
     */
    @NonNull
    public final AppCompatTextView labelSeven;

    /**
     * Second-to-last lookup; any TextView subclass is accepted.
     */
    @NonNull
    public final TextView textNine;

    /**
     * Typed as plain View, so whatever class the layout uses here passes the cast. bind fills it
     * from the view under ResourceIds.overlay, the last lookup in the chain.
     */
    @NonNull
    public final View divider;

    /**
     * Private, so bind is the only way to build an instance, and every argument has already passed
     * its null check. Parameter order matches both the field order and the lookup order in bind.
     * Adding or removing a view therefore means editing the field, this list, the assignments and
     * the bind chain together.
     */
    private EditorPanelBinding2(@NonNull ConstraintLayout root, @NonNull ConstraintLayout contentLayout,
                                @NonNull FrameLayout cardContainer, @NonNull CardView cardOne,
                                @NonNull CardView cardTwo, @NonNull CardView cardThree,
                                @NonNull RecyclerView listView, @NonNull AppCompatEditText editText,
                                @NonNull FrameLayout frameOne, @NonNull FrameLayout frameTwo,
                                @NonNull FrameLayout frameThree, @NonNull ImageView imageOne,
                                @NonNull ImageView imageTwo, @NonNull ImageView imageThree,
                                @NonNull TextView textOne, @NonNull TextView textTwo,
                                @NonNull TextView textThree, @NonNull AppCompatImageView buttonOne,
                                @NonNull ImageView imageFour, @NonNull ImageView imageFive,
                                @NonNull ImageView imageSix, @NonNull AppCompatImageView buttonTwo,
                                @NonNull ImageView imageSeven, @NonNull ImageView imageEight,
                                @NonNull ImageView imageNine, @NonNull ImageView imageTen,
                                @NonNull ImageView imageEleven, @NonNull ImageView imageTwelve,
                                @NonNull ImageView imageThirteen, @NonNull ImageView imageFourteen,
                                @NonNull ImageView imageFifteen, @NonNull FrameLayout frameFour,
                                @NonNull FrameLayout frameFive, @NonNull FrameLayout frameSix,
                                @NonNull LinearLayoutCompat toolbarOne, @NonNull LinearLayoutCompat toolbarTwo,
                                @NonNull LinearLayoutCompat toolbarThree, @NonNull RecyclerView listViewTwo,
                                @NonNull ScrollView scrollView, @NonNull Space spacer,
                                @NonNull RelativeLayout relativeLayout, @NonNull AppCompatTextView labelOne,
                                @NonNull TextView textFour, @NonNull AppCompatTextView labelTwo,
                                @NonNull ImageView imageSixteen, @NonNull TextView textFive,
                                @NonNull TextView textSix, @NonNull TextView textSeven,
                                @NonNull TextView textEight, @NonNull AppCompatTextView labelThree,
                                @NonNull AppCompatTextView labelFour, @NonNull AppCompatTextView labelFive,
                                @NonNull AppCompatTextView labelSix, @NonNull AppCompatTextView labelSeven,
                                @NonNull TextView textNine, @NonNull View divider) {
        // These assignments only store references; nothing is copied or checked. The @NonNull
        // marks from androidx.annotation are compile-time hints with no run-time effect.
        this.root = root;
        this.contentLayout = contentLayout;
        this.cardContainer = cardContainer;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.listView = listView;
        this.editText = editText;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.frameThree = frameThree;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.buttonOne = buttonOne;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.buttonTwo = buttonTwo;
        this.imageSeven = imageSeven;
        this.imageEight = imageEight;
        this.imageNine = imageNine;
        this.imageTen = imageTen;
        this.imageEleven = imageEleven;
        this.imageTwelve = imageTwelve;
        this.imageThirteen = imageThirteen;
        this.imageFourteen = imageFourteen;
        this.imageFifteen = imageFifteen;
        this.frameFour = frameFour;
        this.frameFive = frameFive;
        this.frameSix = frameSix;
        this.toolbarOne = toolbarOne;
        this.toolbarTwo = toolbarTwo;
        this.toolbarThree = toolbarThree;
        this.listViewTwo = listViewTwo;
        this.scrollView = scrollView;
        this.spacer = spacer;
        this.relativeLayout = relativeLayout;
        this.labelOne = labelOne;
        this.textFour = textFour;
        this.labelTwo = labelTwo;
        this.imageSixteen = imageSixteen;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.textNine = textNine;
        // Final assignment. The constructor has no other logic, so a binding never changes after
        // bind returns it.
        this.divider = divider;
    }

    /**
     * Returns the view bind received, cast to ConstraintLayout, as the ViewBinding contract
     * requires. The narrowed return type saves callers a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes have no parent LayoutParams to
     * feed and are not applied. Callers that place the panel in a known container should use
     * inflateWithParent instead.
     */
    @NonNull
    public static EditorPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * Inflates the panel layout against an optional parent and binds it. The returned binding's
     * getRoot is the new panel root, never the parent.
     */
    @NonNull
    public static EditorPanelBinding2 inflateWithParent(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachParent) {
        // parent is passed only so the inflater can build LayoutParams of the parent's type for
        // the root. attachToRoot stays false so that inflate returns the panel root itself and
        // this method alone decides whether to add it.
        View root = inflater.inflate(LayoutIds.editorPanel, parent, false);
        // attachParent true needs a non-null parent. With null, addView is called on null and
        // throws NullPointerException before any binding happens.
        if (attachParent) {
            parent.addView(root);
        }
        // Binding runs after the add, so if a required view is missing, the exception is thrown
        // with the panel already attached to parent.
        return bind(root);
    }

    /**
     * Builds the binding from a tree that is already inflated. Each step writes the next ID into
     * id, searches for it, and nests the rest inside a null check, so the first failed search
     * drops out of every block with id still naming that view. Example: with contentLayout and
     * cardContainer present but cardOne absent, the third check fails, the 52 later lookups never
     * run, and the exception names ResourceIds.cardOne.
     */
    @NonNull
    public static EditorPanelBinding2 bind(@NonNull View rootView) {
        // Declared outside the nested block so the failure path after it can read the last ID
        // tried. When that path is reached, it holds the ID of the lookup that returned null.
        int id;
        {
            // The chain order decides which ID the error names when several views are absent. Only
            // the earliest one in this sequence is reported, not all of them.
            id = ResourceIds.contentLayout;
            // ViewBindings.findChildViewById searches the views below rootView, not rootView
            // itself, and gives null when none of them has the ID. The assignment then casts the
            // result to the local's declared type.
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = ResourceIds.cardContainer;
                // Each step repeats the same pattern: set id, search, and nest the rest inside the
                // non-null branch. No later local exists unless every earlier one is non-null.
                FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
                if (cardContainer != null) {
                    id = ResourceIds.cardOne;
                    CardView cardOne = ViewBindings.findChildViewById(rootView, id);
                    if (cardOne != null) {
                        id = ResourceIds.cardTwo;
                        CardView cardTwo = ViewBindings.findChildViewById(rootView, id);
                        if (cardTwo != null) {
                            id = ResourceIds.cardThree;
                            CardView cardThree = ViewBindings.findChildViewById(rootView, id);
                            if (cardThree != null) {
                                id = ResourceIds.listView;
                                // A view under this ID that is not a RecyclerView throws
                                // ClassCastException on this assignment instead of yielding null.
                                RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
                                if (listView != null) {
                                    id = ResourceIds.editText;
                                    // First cast to a type narrower than the usual framework
                                    // class. A plain EditText under this ID throws
                                    // ClassCastException here rather than yielding null.
                                    AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
                                    if (editText != null) {
                                        id = ResourceIds.frameOne;
                                        FrameLayout frameOne = ViewBindings.findChildViewById(rootView, id);
                                        if (frameOne != null) {
                                            id = ResourceIds.frameTwo;
                                            FrameLayout frameTwo = ViewBindings.findChildViewById(rootView, id);
                                            if (frameTwo != null) {
                                                id = ResourceIds.frameThree;
                                                FrameLayout frameThree = ViewBindings.findChildViewById(rootView, id);
                                                if (frameThree != null) {
                                                    id = ResourceIds.imageOne;
                                                    // Plain ImageView target, so AppCompatImageView and
                                                    // other subclasses pass this cast.
                                                    ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
                                                    if (imageOne != null) {
                                                        id = ResourceIds.imageTwo;
                                                        ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
                                                        if (imageTwo != null) {
                                                            id = ResourceIds.imageThree;
                                                            ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
                                                            if (imageThree != null) {
                                                                id = ResourceIds.textOne;
                                                                TextView textOne = ViewBindings.findChildViewById(rootView, id);
                                                                if (textOne != null) {
                                                                    id = ResourceIds.textTwo;
                                                                    TextView textTwo = ViewBindings.findChildViewById(rootView, id);
                                                                    if (textTwo != null) {
                                                                        id = ResourceIds.textThree;
                                                                        TextView textThree = ViewBindings.findChildViewById(rootView, id);
                                                                        if (textThree != null) {
                                                                            id = ResourceIds.buttonOne;
                                                                            // The cast to AppCompatImageView happens on this
                                                                            // assignment, so a framework ImageView with this ID
                                                                            // throws ClassCastException at this point.
                                                                            AppCompatImageView buttonOne = ViewBindings.findChildViewById(rootView, id);
                                                                            if (buttonOne != null) {
                                                                                id = ResourceIds.imageFour;
                                                                                ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
                                                                                if (imageFour != null) {
                                                                                    id = ResourceIds.imageFive;
                                                                                    ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (imageFive != null) {
                                                                                        id = ResourceIds.imageSix;
                                                                                        ImageView imageSix = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (imageSix != null) {
                                                                                            id = ResourceIds.buttonTwo;
                                                                                            AppCompatImageView buttonTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (buttonTwo != null) {
                                                                                                id = ResourceIds.imageSeven;
                                                                                                // Start of the nine consecutive ImageView lookups.
                                                                                                // id is overwritten before each one, so only the
                                                                                                // latest ID survives for the error path.
                                                                                                ImageView imageSeven = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (imageSeven != null) {
                                                                                                    id = ResourceIds.imageEight;
                                                                                                    ImageView imageEight = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (imageEight != null) {
                                                                                                        id = ResourceIds.imageNine;
                                                                                                        ImageView imageNine = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (imageNine != null) {
                                                                                                            id = ResourceIds.imageTen;
                                                                                                            ImageView imageTen = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (imageTen != null) {
                                                                                                                id = ResourceIds.imageEleven;
                                                                                                                ImageView imageEleven = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (imageEleven != null) {
                                                                                                                    id = ResourceIds.imageTwelve;
                                                                                                                    ImageView imageTwelve = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (imageTwelve != null) {
                                                                                                                        id = ResourceIds.imageThirteen;
                                                                                                                        ImageView imageThirteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (imageThirteen != null) {
                                                                                                                            id = ResourceIds.imageFourteen;
                                                                                                                            ImageView imageFourteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (imageFourteen != null) {
                                                                                                                                id = ResourceIds.imageFifteen;
                                                                                                                                // When this search returns null, id still holds
                                                                                                                                // ResourceIds.imageFifteen, and that is the name the
                                                                                                                                // message after the block reports.
                                                                                                                                ImageView imageFifteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (imageFifteen != null) {
                                                                                                                                    id = ResourceIds.frameFour;
                                                                                                                                    FrameLayout frameFour = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (frameFour != null) {
                                                                                                                                        id = ResourceIds.frameFive;
                                                                                                                                        FrameLayout frameFive = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (frameFive != null) {
                                                                                                                                            id = ResourceIds.frameSix;
                                                                                                                                            FrameLayout frameSix = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (frameSix != null) {
                                                                                                                                                id = ResourceIds.toolbarOne;
                                                                                                                                                // A framework LinearLayout under this ID is not a
                                                                                                                                                // LinearLayoutCompat and fails the cast on this
                                                                                                                                                // line.
                                                                                                                                                LinearLayoutCompat toolbarOne = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (toolbarOne != null) {
                                                                                                                                                    id = ResourceIds.toolbarTwo;
                                                                                                                                                    LinearLayoutCompat toolbarTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (toolbarTwo != null) {
                                                                                                                                                        id = ResourceIds.toolbarThree;
                                                                                                                                                        LinearLayoutCompat toolbarThree = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (toolbarThree != null) {
                                                                                                                                                            id = ResourceIds.listViewTwo;
                                                                                                                                                            // Searched from rootView again, not from the
                                                                                                                                                            // toolbars just found. Its position in the tree does
                                                                                                                                                            // not matter as long as it is somewhere below the
                                                                                                                                                            // root.
                                                                                                                                                            RecyclerView listViewTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (listViewTwo != null) {
                                                                                                                                                                id = ResourceIds.scrollView;
                                                                                                                                                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (scrollView != null) {
                                                                                                                                                                    id = ResourceIds.spacer;
                                                                                                                                                                    // A Space is matched like any other view; drawing
                                                                                                                                                                    // nothing does not make it optional.
                                                                                                                                                                    Space spacer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (spacer != null) {
                                                                                                                                                                        id = ResourceIds.relativeLayout;
                                                                                                                                                                        RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (relativeLayout != null) {
                                                                                                                                                                            id = ResourceIds.labelOne;
                                                                                                                                                                            // A framework TextView here is rejected by the cast;
                                                                                                                                                                            // the null check below covers only a missing view.
                                                                                                                                                                            AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (labelOne != null) {
                                                                                                                                                                                id = ResourceIds.textFour;
                                                                                                                                                                                TextView textFour = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (textFour != null) {
                                                                                                                                                                                    id = ResourceIds.labelTwo;
                                                                                                                                                                                    AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (labelTwo != null) {
                                                                                                                                                                                        id = ResourceIds.imageSixteen;
                                                                                                                                                                                        ImageView imageSixteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (imageSixteen != null) {
                                                                                                                                                                                            id = ResourceIds.textFive;
                                                                                                                                                                                            TextView textFive = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (textFive != null) {
                                                                                                                                                                                                id = ResourceIds.textSix;
                                                                                                                                                                                                TextView textSix = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (textSix != null) {
                                                                                                                                                                                                    id = ResourceIds.textSeven;
                                                                                                                                                                                                    TextView textSeven = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                    if (textSeven != null) {
                                                                                                                                                                                                        id = ResourceIds.textEight;
                                                                                                                                                                                                        TextView textEight = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                        if (textEight != null) {
                                                                                                                                                                                                            id = ResourceIds.labelThree;
                                                                                                                                                                                                            // From here, five AppCompatTextView casts run in a
                                                                                                                                                                                                            // row, and each rejects a framework TextView with
                                                                                                                                                                                                            // ClassCastException.
                                                                                                                                                                                                            AppCompatTextView labelThree = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                            if (labelThree != null) {
                                                                                                                                                                                                                id = ResourceIds.labelFour;
                                                                                                                                                                                                                AppCompatTextView labelFour = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                if (labelFour != null) {
                                                                                                                                                                                                                    id = ResourceIds.labelFive;
                                                                                                                                                                                                                    AppCompatTextView labelFive = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                    if (labelFive != null) {
                                                                                                                                                                                                                        id = ResourceIds.labelSix;
                                                                                                                                                                                                                        AppCompatTextView labelSix = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                        if (labelSix != null) {
                                                                                                                                                                                                                            id = ResourceIds.labelSeven;
                                                                                                                                                                                                                            AppCompatTextView labelSeven = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                            if (labelSeven != null) {
                                                                                                                                                                                                                                id = ResourceIds.textNine;
                                                                                                                                                                                                                                // Second-to-last search; once it succeeds, only the
                                                                                                                                                                                                                                // divider lookup stands between bind and the
                                                                                                                                                                                                                                // constructor call.
                                                                                                                                                                                                                                TextView textNine = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                if (textNine != null) {
                                                                                                                                                                                                                                    id = ResourceIds.overlay;
                                                                                                                                                                                                                                    // The last lookup uses ResourceIds.overlay and
                                                                                                                                                                                                                                    // stores the result in the local named divider,
                                                                                                                                                                                                                                    // which the constructor assigns to the divider
                                                                                                                                                                                                                                    // field.
                                                                                                                                                                                                                                    View divider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                                                    if (divider != null) {
                                                                                                                                                                                                                                        // rootView is cast to ConstraintLayout only here,
                                                                                                                                                                                                                                        // after all 55 lookups have succeeded. A root of
                                                                                                                                                                                                                                        // another class therefore throws ClassCastException
                                                                                                                                                                                                                                        // only once every child view has been found.
                                                                                                                                                                                                                                        return new EditorPanelBinding2((ConstraintLayout) rootView,
                                                                                                                                                                                                                                                contentLayout, cardContainer, cardOne, cardTwo, cardThree,
                                                                                                                                                                                                                                                listView, editText, frameOne, frameTwo, frameThree, imageOne,
                                                                                                                                                                                                                                                imageTwo, imageThree, textOne, textTwo, textThree, buttonOne,
                                                                                                                                                                                                                                                imageFour, imageFive, imageSix, buttonTwo, imageSeven,
                                                                                                                                                                                                                                                imageEight, imageNine, imageTen, imageEleven, imageTwelve,
                                                                                                                                                                                                                                                imageThirteen, imageFourteen, imageFifteen, frameFour, frameFive,
                                                                                                                                                                                                                                                frameSix, toolbarOne, toolbarTwo, toolbarThree, listViewTwo,
                                                                                                                                                                                                                                                scrollView, spacer, relativeLayout, labelOne, textFour, labelTwo,
                                                                                                                                                                                                                                                imageSixteen, textFive, textSix, textSeven, textEight, labelThree,
                                                                                                                                                                                                                                                labelFour, labelFive, labelSix, labelSeven, textNine, divider);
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
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, since the success path returns from inside
        // the block. getResourceName turns the numeric id into its full package:type/entry name,
        // and throws Resources.NotFoundException if id is not known to rootView's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException with the resource name appended, so
        // callers that want to recover must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
