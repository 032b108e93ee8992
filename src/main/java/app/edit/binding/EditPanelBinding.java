/*
 * Turns the edit panel layout into typed fields. inflate builds the view tree, bind locates each
 * required descendant by resource ID, and the private constructor stores the results, along with
 * six extra fields that point to views already held under other names. The lookups run one after
 * another inside nested null checks, and a shared id variable tracks the ID being searched so the
 * failure path after the nesting can report it. There is no static state, so each bind call
 * searches the tree again and returns a new object.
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

import com.cydelor.edit.LayoutIds;
import com.cydelor.edit.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the edit panel layout: 60 required child views under a ConstraintLayout root. Every field
 * is final and set once by the private constructor, so a binding either has all of them or is
 * never built.
 */
public final class EditPanelBinding implements ViewBinding {

    /**
     * Holds the view given to bind, cast to ConstraintLayout; getRoot returns it, and after
     * inflate it is the inflated layout root, never the parent.
     */
    @NonNull
    private final ConstraintLayout root;

    /**
     * The seven AppCompatTextView fields are declared alphabetically, but bind finds them at
     * scattered points in its sequence, so declaration order here says nothing about which absent
     * view is reported first.
     */
    @NonNull
    public final AppCompatTextView appTextFive;

    @NonNull
    public final AppCompatTextView appTextFour;

    @NonNull
    public final AppCompatTextView appTextOne;

    @NonNull
    public final AppCompatTextView appTextSeven;

    @NonNull
    public final AppCompatTextView appTextSix;

    @NonNull
    public final AppCompatTextView appTextThree;

    @NonNull
    public final AppCompatTextView appTextTwo;

    /**
     * Declared as AppCompatImageView, so the view at this ID must be that class or a subclass for
     * the assignment in bind to succeed.
     */
    @NonNull
    public final AppCompatImageView appImageOne;

    @NonNull
    public final AppCompatImageView appImageTwo;

    /**
     * The three cards are searched consecutively as the third to fifth checks, so an absent
     * cardTwo is reported only when contentLayout, frameLayout and cardOne all exist.
     */
    @NonNull
    public final CardView cardOne;

    @NonNull
    public final CardView cardThree;

    @NonNull
    public final CardView cardTwo;

    /**
     * frameEight, frameNine and frameTen are searched as one run late in bind, while frameStart,
     * frameMiddle and frameEnd run early, right after editText.
     */
    @NonNull
    public final FrameLayout frameEight;

    @NonNull
    public final FrameLayout frameEnd;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final FrameLayout frameMiddle;

    @NonNull
    public final FrameLayout frameNine;

    @NonNull
    public final FrameLayout frameStart;

    @NonNull
    public final FrameLayout frameTen;

    /**
     * imageOne through imageFifteen are searched mostly in number order, interleaved with text and
     * AppCompat lookups; imageSixteen is searched apart from them, between appTextTwo and
     * textFive.
     */
    @NonNull
    public final ImageView imageEight;

    @NonNull
    public final ImageView imageEleven;

    @NonNull
    public final ImageView imageFifteen;

    @NonNull
    public final ImageView imageFive;

    @NonNull
    public final ImageView imageFour;

    @NonNull
    public final ImageView imageFourteen;

    @NonNull
    public final ImageView imageNine;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageSeven;

    @NonNull
    public final ImageView imageSix;

    @NonNull
    public final ImageView imageSixteen;

    @NonNull
    public final ImageView imageTen;

    @NonNull
    public final ImageView imageThirteen;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final ImageView imageTwelve;

    @NonNull
    public final ImageView imageTwo;

    /**
     * Also exposed as counter, and both fields hold the same reference, so a change made through
     * one is visible through the other.
     */
    @NonNull
    public final LinearLayoutCompat linearOne;

    @NonNull
    public final LinearLayoutCompat linearThree;

    @NonNull
    public final LinearLayoutCompat linearTwo;

    /**
     * One of three RecyclerView fields; each is bound from its own ID, so they are three distinct
     * lookups even though they share a type.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView recyclerViewTwo;

    /**
     * Also exposed as generateButton; both names reach one object.
     */
    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final ScrollView scrollView;

    /**
     * The assignment in bind requires the view at this ID to be an android.widget.Space.
     */
    @NonNull
    public final Space spaceView;

    /**
     * Found by its own ID among the root's descendants, so it is a different object from root even
     * though both are ConstraintLayouts; callers also reach it as clImages.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Also exposed as tipText, the same reference.
     */
    @NonNull
    public final TextView textEight;

    @NonNull
    public final TextView textFive;

    @NonNull
    public final TextView textFour;

    /**
     * Also exposed as counterText, the same reference.
     */
    @NonNull
    public final TextView textNine;

    @NonNull
    public final TextView textOne;

    @NonNull
    public final TextView textSeven;

    @NonNull
    public final TextView textSix;

    @NonNull
    public final TextView textThree;

    @NonNull
    public final TextView textTwo;

    /**
     * Plain View type, so any view class at this ID passes the assignment in bind.
     */
    @NonNull
    public final View dividerView;

    /**
     * Also exposed as etPrompt; the view at this ID must be an AppCompatEditText or subclass.
     */
    @NonNull
    public final AppCompatEditText editText;

    /** The names the callers use, for the same views. */
    @NonNull
    public final ConstraintLayout clImages;
    @NonNull
    public final AppCompatEditText etPrompt;
    @NonNull
    public final LinearLayoutCompat counter;
    @NonNull
    public final TextView counterText;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final RelativeLayout generateButton;

    /**
     * Unlike the six fields just above, this and the four after it are not aliases: each has its
     * own constructor parameter and its own lookup.
     */
    @NonNull
    public final RecyclerView duoRatioListRv;

    @NonNull
    public final TextView textExample;

    @NonNull
    public final TextView textTen;

    /**
     * Plain View, so any view class at this ID passes the check in bind.
     */
    @NonNull
    public final View statusBarView;

    @NonNull
    public final ImageView ivBack;
    /**
     * Parameters are grouped by type and then by name, not in bind's search order. Many share a
     * type, with sixteen ImageView parameters alone, so two swapped arguments compile without
     * error and bind the wrong view. Any change here has to be matched in the argument list in
     * bind.
     */
    private EditPanelBinding(@NonNull ConstraintLayout root, @NonNull AppCompatTextView appTextFive,
            @NonNull AppCompatTextView appTextFour, @NonNull AppCompatTextView appTextOne,
            @NonNull AppCompatTextView appTextSeven, @NonNull AppCompatTextView appTextSix,
            @NonNull AppCompatTextView appTextThree, @NonNull AppCompatTextView appTextTwo,
            @NonNull AppCompatImageView appImageOne, @NonNull AppCompatImageView appImageTwo,
            @NonNull CardView cardOne, @NonNull CardView cardThree, @NonNull CardView cardTwo,
            @NonNull FrameLayout frameEight, @NonNull FrameLayout frameEnd,
            @NonNull FrameLayout frameLayout, @NonNull FrameLayout frameMiddle,
            @NonNull FrameLayout frameNine, @NonNull FrameLayout frameStart,
            @NonNull FrameLayout frameTen, @NonNull ImageView imageEight,
            @NonNull ImageView imageEleven, @NonNull ImageView imageFifteen,
            @NonNull ImageView imageFive, @NonNull ImageView imageFour,
            @NonNull ImageView imageFourteen, @NonNull ImageView imageNine,
            @NonNull ImageView imageOne, @NonNull ImageView imageSeven, @NonNull ImageView imageSix,
            @NonNull ImageView imageSixteen, @NonNull ImageView imageTen,
            @NonNull ImageView imageThirteen, @NonNull ImageView imageThree,
            @NonNull ImageView imageTwelve, @NonNull ImageView imageTwo,
            @NonNull LinearLayoutCompat linearOne, @NonNull LinearLayoutCompat linearThree,
            @NonNull LinearLayoutCompat linearTwo, @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView recyclerViewTwo, @NonNull RelativeLayout relativeLayout,
            @NonNull ScrollView scrollView, @NonNull Space spaceView,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView textEight,
            @NonNull TextView textFive, @NonNull TextView textFour, @NonNull TextView textNine,
            @NonNull TextView textOne, @NonNull TextView textSeven, @NonNull TextView textSix,
            @NonNull TextView textThree, @NonNull TextView textTwo, @NonNull View dividerView,
            @NonNull AppCompatEditText editText, @NonNull RecyclerView duoRatioListRv,
            @NonNull TextView textExample, @NonNull TextView textTen, @NonNull View statusBarView,
            @NonNull ImageView ivBack) {
        this.root = root;
        this.appTextFive = appTextFive;
        this.appTextFour = appTextFour;
        this.appTextOne = appTextOne;
        this.appTextSeven = appTextSeven;
        this.appTextSix = appTextSix;
        this.appTextThree = appTextThree;
        this.appTextTwo = appTextTwo;
        this.appImageOne = appImageOne;
        this.appImageTwo = appImageTwo;
        this.cardOne = cardOne;
        this.cardThree = cardThree;
        this.cardTwo = cardTwo;
        this.frameEight = frameEight;
        this.frameEnd = frameEnd;
        this.frameLayout = frameLayout;
        this.frameMiddle = frameMiddle;
        this.frameNine = frameNine;
        this.frameStart = frameStart;
        this.frameTen = frameTen;
        this.imageEight = imageEight;
        this.imageEleven = imageEleven;
        this.imageFifteen = imageFifteen;
        this.imageFive = imageFive;
        this.imageFour = imageFour;
        this.imageFourteen = imageFourteen;
        this.imageNine = imageNine;
        this.imageOne = imageOne;
        this.imageSeven = imageSeven;
        this.imageSix = imageSix;
        this.imageSixteen = imageSixteen;
        this.imageTen = imageTen;
        this.imageThirteen = imageThirteen;
        this.imageThree = imageThree;
        this.imageTwelve = imageTwelve;
        this.imageTwo = imageTwo;
        this.linearOne = linearOne;
        this.linearThree = linearThree;
        this.linearTwo = linearTwo;
        this.recyclerView = recyclerView;
        this.recyclerViewTwo = recyclerViewTwo;
        this.relativeLayout = relativeLayout;
        this.scrollView = scrollView;
        this.spaceView = spaceView;
        this.contentLayout = contentLayout;
        this.textEight = textEight;
        this.textFive = textFive;
        this.textFour = textFour;
        this.textNine = textNine;
        this.textOne = textOne;
        this.textSeven = textSeven;
        this.textSix = textSix;
        this.textThree = textThree;
        this.textTwo = textTwo;
        this.dividerView = dividerView;
        this.editText = editText;
        // The six alias fields take the same references as contentLayout, editText, linearOne,
        // textNine, textEight and relativeLayout, so no view is duplicated and no extra lookup
        // runs for them.
        this.clImages = contentLayout;
        this.etPrompt = editText;
        this.counter = linearOne;
        this.counterText = textNine;
        this.tipText = textEight;
        this.generateButton = relativeLayout;
        // These five come straight from their own parameters, which bind passes last, in the same
        // order as they are declared.
        this.duoRatioListRv = duoRatioListRv;
        this.textExample = textExample;
        this.textTen = textTen;
        this.statusBarView = statusBarView;
        this.ivBack = ivBack;
    }

    /**
     * The return type narrows ViewBinding's View to ConstraintLayout, so callers get the layout
     * type without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Checks each required child in a fixed sequence and stops at the first null result. Success
     * needs all 60; there is no partial binding. On failure it throws NullPointerException
     * carrying the resource name of the missing ID and returns nothing.
     */
    @NonNull
    public static EditPanelBinding bind(@NonNull View view) {
        // Declared outside the block so the code after the nesting can read it. Each step writes
        // the next ID before searching, so on failure id still holds the ID that came back null.
        // For example, with contentLayout, frameLayout and cardOne present and cardTwo absent,
        // control leaves the nesting with id equal to ResourceIds.cardTwo.
        int id;
        {
            // First check. findChildViewById is generic, so each result is cast to the declared
            // local type on assignment. A view of the wrong class at a present ID therefore throws
            // ClassCastException at that line instead of producing the missing-view message.
            id = ResourceIds.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout != null) {
                // Second check; an absent frameLayout is reported only when contentLayout was
                // found.
                id = ResourceIds.frameLayout;
                FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
                if (frameLayout != null) {
                    id = ResourceIds.cardOne;
                    CardView cardOne = ViewBindings.findChildViewById(view, id);
                    if (cardOne != null) {
                        id = ResourceIds.cardTwo;
                        CardView cardTwo = ViewBindings.findChildViewById(view, id);
                        if (cardTwo != null) {
                            id = ResourceIds.cardThree;
                            CardView cardThree = ViewBindings.findChildViewById(view, id);
                            if (cardThree != null) {
                                // Sixth check, directly after the three cards.
                                id = ResourceIds.recyclerView;
                                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                                if (recyclerView != null) {
                                    // Seventh check; the view at this ID must be an
                                    // AppCompatEditText or a subclass.
                                    id = ResourceIds.editText;
                                    AppCompatEditText editText = ViewBindings.findChildViewById(view, id);
                                    if (editText != null) {
                                        // frameStart, frameMiddle and frameEnd are searched as the
                                        // eighth to tenth checks, right after editText.
                                        id = ResourceIds.frameStart;
                                        FrameLayout frameStart = ViewBindings.findChildViewById(view, id);
                                        if (frameStart != null) {
                                            id = ResourceIds.frameMiddle;
                                            FrameLayout frameMiddle = ViewBindings.findChildViewById(view, id);
                                            if (frameMiddle != null) {
                                                id = ResourceIds.frameEnd;
                                                FrameLayout frameEnd = ViewBindings.findChildViewById(view, id);
                                                if (frameEnd != null) {
                                                    // Images one to three are the 11th to 13th checks;
                                                    // an absent imageTwo means the 11 earlier lookups
                                                    // all succeeded.
                                                    id = ResourceIds.imageOne;
                                                    ImageView imageOne = ViewBindings.findChildViewById(view, id);
                                                    if (imageOne != null) {
                                                        id = ResourceIds.imageTwo;
                                                        ImageView imageTwo = ViewBindings.findChildViewById(view, id);
                                                        if (imageTwo != null) {
                                                            id = ResourceIds.imageThree;
                                                            ImageView imageThree = ViewBindings.findChildViewById(view, id);
                                                            if (imageThree != null) {
                                                                // textOne to textThree are the 14th to 16th checks;
                                                                // textTwo is reported only when the 14 views before
                                                                // it were found.
                                                                id = ResourceIds.textOne;
                                                                TextView textOne = ViewBindings.findChildViewById(view, id);
                                                                if (textOne != null) {
                                                                    id = ResourceIds.textTwo;
                                                                    TextView textTwo = ViewBindings.findChildViewById(view, id);
                                                                    if (textTwo != null) {
                                                                        id = ResourceIds.textThree;
                                                                        TextView textThree = ViewBindings.findChildViewById(view, id);
                                                                        if (textThree != null) {
                                                                            // The 17th check sits between plain ImageView
                                                                            // lookups but needs an AppCompatImageView at this
                                                                            // ID.
                                                                            id = ResourceIds.appImageOne;
                                                                            AppCompatImageView appImageOne = ViewBindings.findChildViewById(view, id);
                                                                            if (appImageOne != null) {
                                                                                id = ResourceIds.imageFour;
                                                                                ImageView imageFour = ViewBindings.findChildViewById(view, id);
                                                                                if (imageFour != null) {
                                                                                    id = ResourceIds.imageFive;
                                                                                    ImageView imageFive = ViewBindings.findChildViewById(view, id);
                                                                                    if (imageFive != null) {
                                                                                        id = ResourceIds.imageSix;
                                                                                        ImageView imageSix = ViewBindings.findChildViewById(view, id);
                                                                                        if (imageSix != null) {
                                                                                            // The 21st check, again requiring an
                                                                                            // AppCompatImageView rather than a plain ImageView.
                                                                                            id = ResourceIds.appImageTwo;
                                                                                            AppCompatImageView appImageTwo = ViewBindings.findChildViewById(view, id);
                                                                                            if (appImageTwo != null) {
                                                                                                // imageSeven to imageFifteen then run without
                                                                                                // interruption as the 22nd to 30th checks.
                                                                                                id = ResourceIds.imageSeven;
                                                                                                ImageView imageSeven = ViewBindings.findChildViewById(view, id);
                                                                                                if (imageSeven != null) {
                                                                                                    id = ResourceIds.imageEight;
                                                                                                    ImageView imageEight = ViewBindings.findChildViewById(view, id);
                                                                                                    if (imageEight != null) {
                // The indentation drops back here, but the nesting continues; the closing braces
                // after the constructor call are split to match this shift.
                id = ResourceIds.imageNine;
                ImageView imageNine = ViewBindings.findChildViewById(view, id);
                if (imageNine != null) {
                    id = ResourceIds.imageTen;
                    ImageView imageTen = ViewBindings.findChildViewById(view, id);
                    if (imageTen != null) {
                        id = ResourceIds.imageEleven;
                        ImageView imageEleven = ViewBindings.findChildViewById(view, id);
                        if (imageEleven != null) {
                            id = ResourceIds.imageTwelve;
                            ImageView imageTwelve = ViewBindings.findChildViewById(view, id);
                            if (imageTwelve != null) {
                                id = ResourceIds.imageThirteen;
                                ImageView imageThirteen = ViewBindings.findChildViewById(view, id);
                                if (imageThirteen != null) {
                                    id = ResourceIds.imageFourteen;
                                    ImageView imageFourteen = ViewBindings.findChildViewById(view, id);
                                    if (imageFourteen != null) {
                                        id = ResourceIds.imageFifteen;
                                        ImageView imageFifteen = ViewBindings.findChildViewById(view, id);
                                        if (imageFifteen != null) {
                                            // frameEight, frameNine and frameTen are the 31st to
                                            // 33rd checks.
                                            id = ResourceIds.frameEight;
                                            FrameLayout frameEight = ViewBindings.findChildViewById(view, id);
                                            if (frameEight != null) {
                                                id = ResourceIds.frameNine;
                                                FrameLayout frameNine = ViewBindings.findChildViewById(view, id);
                                                if (frameNine != null) {
                                                    id = ResourceIds.frameTen;
                                                    FrameLayout frameTen = ViewBindings.findChildViewById(view, id);
                                                    if (frameTen != null) {
                                                        // The 34th check; this view is also exposed as
                                                        // counter.
                                                        id = ResourceIds.linearOne;
                                                        LinearLayoutCompat linearOne = ViewBindings.findChildViewById(view, id);
                                                        if (linearOne != null) {
                                                            id = ResourceIds.linearTwo;
                                                            LinearLayoutCompat linearTwo = ViewBindings.findChildViewById(view, id);
                                                            if (linearTwo != null) {
                                                                id = ResourceIds.linearThree;
                                                                LinearLayoutCompat linearThree = ViewBindings.findChildViewById(view, id);
                                                                if (linearThree != null) {
                                                                    // The 37th check, after linearTwo and linearThree.
                                                                    id = ResourceIds.recyclerViewTwo;
                                                                    RecyclerView recyclerViewTwo = ViewBindings.findChildViewById(view, id);
                                                                    if (recyclerViewTwo != null) {
                                                                        id = ResourceIds.scrollView;
                                                                        ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                                                                        if (scrollView != null) {
                                                                            id = ResourceIds.spaceView;
                                                                            Space spaceView = ViewBindings.findChildViewById(view, id);
                                                                            if (spaceView != null) {
                                                                                // The 40th check, after scrollView and spaceView;
                                                                                // this view is also exposed as generateButton.
                                                                                id = ResourceIds.relativeLayout;
                                                                                RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, id);
                                                                                if (relativeLayout != null) {
                                                                                    // The 41st check; appTextTwo follows two steps
                                                                                    // later, with textFour between them.
                                                                                    id = ResourceIds.appTextOne;
                                                                                    AppCompatTextView appTextOne = ViewBindings.findChildViewById(view, id);
                                                                                    if (appTextOne != null) {
                                                                                        id = ResourceIds.textFour;
                                                                                        TextView textFour = ViewBindings.findChildViewById(view, id);
                                                                                        if (textFour != null) {
                                                                                            id = ResourceIds.appTextTwo;
                                                                                            AppCompatTextView appTextTwo = ViewBindings.findChildViewById(view, id);
                                                                                            if (appTextTwo != null) {
                                                                                                // The 44th check, apart from the other image
                                                                                                // lookups.
                                                                                                id = ResourceIds.imageSixteen;
                                                                                                ImageView imageSixteen = ViewBindings.findChildViewById(view, id);
                                                                                                if (imageSixteen != null) {
                                                                                                    id = ResourceIds.textFive;
                                                                                                    TextView textFive = ViewBindings.findChildViewById(view, id);
                                                                                                    if (textFive != null) {
                                                                                                        id = ResourceIds.textSix;
                                                                                                        TextView textSix = ViewBindings.findChildViewById(view, id);
                                                                                                        if (textSix != null) {
                                                                                                            id = ResourceIds.textSeven;
                                                                                                            TextView textSeven = ViewBindings.findChildViewById(view, id);
                                                                                                            if (textSeven != null) {
                                                                                                                // The 48th check; this view is also exposed as
                                                                                                                // tipText.
                                                                                                                id = ResourceIds.textEight;
                                                                                                                TextView textEight = ViewBindings.findChildViewById(view, id);
                                                                                                                if (textEight != null) {
                                                                                                                    // appTextThree through appTextSeven run as the 49th
                                                                                                                    // to 53rd checks.
                                                                                                                    id = ResourceIds.appTextThree;
                                                                                                                    AppCompatTextView appTextThree = ViewBindings.findChildViewById(view, id);
                                                                                                                    if (appTextThree != null) {
                                                                                                                        id = ResourceIds.appTextFour;
                                                                                                                        AppCompatTextView appTextFour = ViewBindings.findChildViewById(view, id);
                                                                                                                        if (appTextFour != null) {
                                                                                                                            id = ResourceIds.appTextFive;
                                                                                                                            AppCompatTextView appTextFive = ViewBindings.findChildViewById(view, id);
                                                                                                                            if (appTextFive != null) {
                                                                                                                                id = ResourceIds.appTextSix;
                                                                                                                                AppCompatTextView appTextSix = ViewBindings.findChildViewById(view, id);
                                                                                                                                if (appTextSix != null) {
                                                                                                                                    id = ResourceIds.appTextSeven;
                                                                                                                                    AppCompatTextView appTextSeven = ViewBindings.findChildViewById(view, id);
                                                                                                                                    if (appTextSeven != null) {
                                                                                                                                        // The 54th check and the last before dividerView;
                                                                                                                                        // this view is also exposed as counterText.
                                                                                                                                        id = ResourceIds.textNine;
                                                                                                                                        TextView textNine = ViewBindings.findChildViewById(view, id);
                                                                                                                                        if (textNine != null) {
                                                                                                                                            id = ResourceIds.dividerView;
                                                                                                                                            // Five more children follow; only when all are non-null
                                                                                                                                            // does control reach the constructor; otherwise id
                                                                                                                                            // holds the ID of the first one missing.
                                                                                                                                            View dividerView = ViewBindings.findChildViewById(view, id);
                                                                                                                                            if (dividerView != null) {
                                                                                                                                                // The root cast comes after all 60 child checks. A
                                                                                                                                                // root that is not a ConstraintLayout fails with the
                                                                                                                                                // missing-view message if a child is absent, and
                                                                                                                                                // with ClassCastException here if every child is
                                                                                                                                                // present. Arguments are listed in constructor
                                                                                                                                                // order, not in the order the views were found.
                                                                                                                                                id = ResourceIds.duoRatioListRv;
                                                                                                                                                // The 56th check; duoRatioListRv is searched only
                                                                                                                                                // when dividerView was found.
                                                                                                                                                RecyclerView duoRatioListRv = ViewBindings.findChildViewById(view, id);
                                                                                                                                                if (duoRatioListRv != null) {
                                                                                                                                                    id = ResourceIds.textExample;
                                                                                                                                                    TextView textExample = ViewBindings.findChildViewById(view, id);
                                                                                                                                                    if (textExample != null) {
                                                                                                                                                        id = ResourceIds.textTen;
                                                                                                                                                        TextView textTen = ViewBindings.findChildViewById(view, id);
                                                                                                                                                        if (textTen != null) {
                                                                                                                                                            // The 59th check; any view class passes because the
                                                                                                                                                            // local is a plain View.
                                                                                                                                                            id = ResourceIds.statusBarView;
                                                                                                                                                            View statusBarView = ViewBindings.findChildViewById(view, id);
                                                                                                                                                            if (statusBarView != null) {
                                                                                                                                                                // The final check; if ivBack is absent, id holds
                                                                                                                                                                // ResourceIds.ivBack at the throw.
                                                                                                                                                                id = ResourceIds.ivBack;
                                                                                                                                                                ImageView ivBack = ViewBindings.findChildViewById(view, id);
                                                                                                                                                                if (ivBack != null) {
                                                                                                                                                                    return new EditPanelBinding((ConstraintLayout) view, appTextFive,
                                                                                                                                                                            appTextFour, appTextOne, appTextSeven, appTextSix, appTextThree, appTextTwo,
                                                                                                                                                                            appImageOne, appImageTwo, cardOne, cardThree, cardTwo, frameEight, frameEnd,
                                                                                                                                                                            frameLayout, frameMiddle, frameNine, frameStart, frameTen, imageEight,
                                                                                                                                                                            imageEleven, imageFifteen, imageFive, imageFour, imageFourteen, imageNine,
                                                                                                                                                                            imageOne, imageSeven, imageSix, imageSixteen, imageTen, imageThirteen,
                                                                                                                                                                            imageThree, imageTwelve, imageTwo, linearOne, linearThree, linearTwo,
                                                                                                                                                                            recyclerView, recyclerViewTwo, relativeLayout, scrollView, spaceView,
                                                                                                                                                                            contentLayout, textEight, textFive, textFour, textNine, textOne, textSeven,
                                                                                                                                                                            textSix, textThree, textTwo, dividerView, editText,
                                                                                                                                                                            duoRatioListRv, textExample, textTen, statusBarView, ivBack);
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
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the stored int into a
        // package:type/entry string, or throws Resources.NotFoundException if the ID is not a
        // known resource.
        String missingId = view.getResources().getResourceName(id);
        // An unchecked exception, so callers need no throws clause; the message is the fixed
        // prefix followed by the full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent. By LayoutInflater's rules, the layout root's layout_ attributes
     * then produce no LayoutParams, and the returned root is detached.
     */
    @NonNull
    public static EditPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because the root is added to it with
     * addView.
     */
    @NonNull
    public static EditPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached even when attaching. With a non-null parent, the inflater still builds
        // LayoutParams for the root from the parent, so addView below keeps the layout's sizing.
        View root = inflater.inflate(LayoutIds.editPanelLayout, parent, false);
        // When this is false, a caller with a parent gets a root that carries the parent's
        // LayoutParams but has not been added anywhere.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binds the inflated root, not the parent, so getRoot returns the layout's own
        // ConstraintLayout.
        return bind(root);
    }
}
