/*
 * Holds the edit module's int resource constants in two blocks. The first gives literal values,
 * listed in ascending order with no value repeated. The second gives readable names, each copied
 * from an R.drawable field. Several readable names point at one drawable, while names that differ
 * only in case or separators can point at different ones, so the right-hand side, not the field
 * name, decides what a caller gets.
 */
package com.cydelor.edit;

/**
 * Resource ids of the edit module.
 */
public final class EditResourceIds {

    /**
     * Each field in this block is a static final int set from a literal, so it is a compile-time
     * constant. javac copies the number into every class that reads it and accepts it as a switch
     * case label, and a changed value reaches those classes only after they are recompiled.
     */
    public static final int resId7f0800a0 = 2131230880;
    public static final int resId7f0801b9 = 2131231161;
    public static final int resId7f0801ba = 2131231162;
    public static final int resId7f08033f = 2131231551;
    public static final int resId7f080340 = 2131231552;
    public static final int resId7f080341 = 2131231553;
    public static final int resId7f0803be = 2131231678;
    public static final int resId7f0803c1 = 2131231681;
    public static final int resId7f080466 = 2131231846;
    public static final int resId7f080473 = 2131231859;
    public static final int resId7f080474 = 2131231860;
    /**
     * From this field through resId7f08051f the values rise by exactly one each, 2131232016 to
     * 2131232031; the three after it skip 2131232032 and 2131232034.
     */
    public static final int resId7f080510 = 2131232016;
    public static final int resId7f080511 = 2131232017;
    public static final int resId7f080512 = 2131232018;
    public static final int resId7f080513 = 2131232019;
    public static final int resId7f080514 = 2131232020;
    public static final int resId7f080515 = 2131232021;
    public static final int resId7f080516 = 2131232022;
    public static final int resId7f080517 = 2131232023;
    public static final int resId7f080518 = 2131232024;
    public static final int resId7f080519 = 2131232025;
    public static final int resId7f08051a = 2131232026;
    public static final int resId7f08051b = 2131232027;
    public static final int resId7f08051c = 2131232028;
    public static final int resId7f08051d = 2131232029;
    public static final int resId7f08051e = 2131232030;
    public static final int resId7f08051f = 2131232031;
    public static final int resId7f080521 = 2131232033;
    public static final int resId7f080523 = 2131232035;
    public static final int resId7f080524 = 2131232036;
    public static final int resId7f0805b6 = 2131232182;
    public static final int resId7f0805b7 = 2131232183;
    /**
     * Another unbroken run starts here, 2131232208 through 2131232231, one value per field down to
     * resId7f0805e7.
     */
    public static final int resId7f0805d0 = 2131232208;
    public static final int resId7f0805d1 = 2131232209;
    public static final int resId7f0805d2 = 2131232210;
    public static final int resId7f0805d3 = 2131232211;
    public static final int resId7f0805d4 = 2131232212;
    public static final int resId7f0805d5 = 2131232213;
    public static final int resId7f0805d6 = 2131232214;
    public static final int resId7f0805d7 = 2131232215;
    public static final int resId7f0805d8 = 2131232216;
    public static final int resId7f0805d9 = 2131232217;
    public static final int resId7f0805da = 2131232218;
    public static final int resId7f0805db = 2131232219;
    public static final int resId7f0805dc = 2131232220;
    public static final int resId7f0805dd = 2131232221;
    public static final int resId7f0805de = 2131232222;
    public static final int resId7f0805df = 2131232223;
    public static final int resId7f0805e0 = 2131232224;
    public static final int resId7f0805e1 = 2131232225;
    public static final int resId7f0805e2 = 2131232226;
    public static final int resId7f0805e3 = 2131232227;
    public static final int resId7f0805e4 = 2131232228;
    public static final int resId7f0805e5 = 2131232229;
    public static final int resId7f0805e6 = 2131232230;
    public static final int resId7f0805e7 = 2131232231;
    /**
     * Eight consecutive values follow, 2131232260 to 2131232267, before the gaps widen again.
     */
    public static final int resId7f080604 = 2131232260;
    public static final int resId7f080605 = 2131232261;
    public static final int resId7f080606 = 2131232262;
    public static final int resId7f080607 = 2131232263;
    public static final int resId7f080608 = 2131232264;
    public static final int resId7f080609 = 2131232265;
    public static final int resId7f08060a = 2131232266;
    public static final int resId7f08060b = 2131232267;
    /**
     * This run climbs from 2131232304 to 2131232308, skips 2131232309, then resumes up to
     * 2131232314.
     */
    public static final int resId7f080630 = 2131232304;
    public static final int resId7f080631 = 2131232305;
    public static final int resId7f080632 = 2131232306;
    public static final int resId7f080633 = 2131232307;
    public static final int resId7f080634 = 2131232308;
    public static final int resId7f080636 = 2131232310;
    public static final int resId7f080637 = 2131232311;
    public static final int resId7f080638 = 2131232312;
    public static final int resId7f080639 = 2131232313;
    public static final int resId7f08063a = 2131232314;
    public static final int resId7f080642 = 2131232322;
    public static final int resId7f08066e = 2131232366;
    public static final int resId7f08068b = 2131232395;
    public static final int resId7f08069f = 2131232415;
    public static final int resId7f0806a0 = 2131232416;
    public static final int resId7f0806b6 = 2131232438;
    public static final int resId7f0806f8 = 2131232504;
    public static final int resId7f08070d = 2131232525;
    public static final int resId7f08077c = 2131232636;
    public static final int resId7f08077d = 2131232637;
    public static final int resId7f080780 = 2131232640;
    public static final int resId7f080783 = 2131232643;
    public static final int resId7f080785 = 2131232645;
    public static final int resId7f080788 = 2131232648;
    public static final int resId7f0807a1 = 2131232673;
    public static final int resId7f0807a3 = 2131232675;
    public static final int resId7f0807a6 = 2131232678;
    public static final int resId7f0807a7 = 2131232679;
    public static final int resId7f0807ae = 2131232686;
    public static final int resId7f0807b0 = 2131232688;
    public static final int resId7f0807b4 = 2131232692;
    public static final int resId7f0807c2 = 2131232706;
    public static final int resId7f0807c6 = 2131232710;
    public static final int resId7f0807ce = 2131232718;
    public static final int resId7f0807cf = 2131232719;
    public static final int resId7f080806 = 2131232774;
    public static final int resId7f080808 = 2131232776;
    public static final int resId7f08081e = 2131232798;
    public static final int resId7f080848 = 2131232840;
    public static final int resId7f08084b = 2131232843;
    public static final int resId7f080881 = 2131232897;
    public static final int resId7f080886 = 2131232902;
    public static final int resId7f08088e = 2131232910;
    public static final int resId7f080890 = 2131232912;
    public static final int resId7f0808d5 = 2131232981;
    public static final int resId7f0808fa = 2131233018;
    public static final int resId7f0808fc = 2131233020;
    public static final int resId7f08091f = 2131233055;
    public static final int resId7f080941 = 2131233089;
    public static final int resId7f0809fb = 2131233275;
    // The readable names callers use; res/values/public.xml gives each the value of a field above.
    public static final int PROMPT_HEADER_ICON = R.drawable.edit_prompt_header_icon;
    public static final int badgeIcon = R.drawable.edit_badge_icon;
    public static final int ctaProIcon = R.drawable.edit_cta_pro_icon;
    /**
     * Most edit_ drawables are found by turning the field name into snake case and prefixing
     * edit_, which is why this one reads edit_edit_icon_ratio_11; icAddImage becomes
     * edit_ic_add_image the same way.
     */
    public static final int edit_icon_ratio_11 = R.drawable.edit_edit_icon_ratio_11;
    public static final int edit_icon_ratio_169 = R.drawable.edit_edit_icon_ratio_169;
    public static final int edit_icon_resolution_11 = R.drawable.edit_edit_icon_resolution_11;
    public static final int exampleDuo = R.drawable.edit_example_duo;
    public static final int exampleSingle = R.drawable.edit_example_single;
    public static final int exampleSolo = R.drawable.edit_example_solo;
    public static final int hugFooterOverlay = R.drawable.edit_hug_footer_overlay;
    /**
     * These ic-prefixed edit_ drawables are separate from the aiphoto_ ones further down even
     * where the words match: icCrop reads edit_ic_crop, while ic_slot_crop reads
     * aiphoto_ic_slot_crop.
     */
    public static final int icAddImage = R.drawable.edit_ic_add_image;
    public static final int icCrop = R.drawable.edit_ic_crop;
    public static final int icDelete = R.drawable.edit_ic_delete;
    public static final int icLimitedPopup = R.drawable.edit_ic_limited_popup;
    public static final int icPreview = R.drawable.edit_ic_preview;
    /**
     * Each icRatio icon has a Selected twin with the same stem, icRatio11 and icRatio11Selected,
     * and likewise for 169, 34, 43 and 916.
     */
    public static final int icRatio11 = R.drawable.edit_ic_ratio11;
    public static final int icRatio11Selected = R.drawable.edit_ic_ratio11_selected;
    public static final int icRatio169 = R.drawable.edit_ic_ratio169;
    public static final int icRatio169Selected = R.drawable.edit_ic_ratio169_selected;
    public static final int icRatio34 = R.drawable.edit_ic_ratio34;
    public static final int icRatio34Selected = R.drawable.edit_ic_ratio34_selected;
    public static final int icRatio43 = R.drawable.edit_ic_ratio43;
    public static final int icRatio43Selected = R.drawable.edit_ic_ratio43_selected;
    public static final int icRatio916 = R.drawable.edit_ic_ratio916;
    public static final int icRatio916Selected = R.drawable.edit_ic_ratio916_selected;
    public static final int icReplace = R.drawable.edit_ic_replace;
    /**
     * These six ic_ names draw from aiphoto_ resources instead of edit_ ones, and each keeps the
     * drawable's own snake-case name without the aiphoto_ prefix.
     */
    public static final int ic_back = R.drawable.aiphoto_ic_back;
    public static final int ic_help = R.drawable.aiphoto_ic_help;
    public static final int ic_primary_button = R.drawable.aiphoto_ic_primary_button;
    public static final int ic_slot_crop = R.drawable.aiphoto_ic_slot_crop;
    public static final int ic_slot_placeholder = R.drawable.aiphoto_ic_slot_placeholder;
    public static final int ic_slot_replace = R.drawable.aiphoto_ic_slot_replace;
    /**
     * The iconRatio names reuse the drawables of the later ratio…Icon names: iconRatio16x9 and
     * ratio16to9Icon both read aiphoto_ratio_16_9, and likewise for 1x1, 2x3, 3x4, 4x3 and 9x16.
     */
    public static final int iconRatio16x9 = R.drawable.aiphoto_ratio_16_9;
    public static final int iconRatio1x1 = R.drawable.aiphoto_ratio_1_1;
    public static final int iconRatio2x3 = R.drawable.aiphoto_ratio_2_3;
    public static final int iconRatio3x4 = R.drawable.aiphoto_ratio_3_4;
    public static final int iconRatio4x3 = R.drawable.aiphoto_ratio_4_3;
    public static final int iconRatio9x16 = R.drawable.aiphoto_ratio_9_16;
    /**
     * iconRatioFree has no drawable of its own; it reads aiphoto_ratio_1_1 exactly as iconRatio1x1
     * and ratio1to1Icon do, so all three always hold the same value.
     */
    public static final int iconRatioFree = R.drawable.aiphoto_ratio_1_1;
    public static final int icon_ai_cha0_ref = R.drawable.edit_icon_ai_cha0_ref;
    public static final int limitDialogIcon = R.drawable.edit_limit_dialog_icon;
    public static final int limitedIcon = R.drawable.edit_limited_icon;
    public static final int multiModeIcon = R.drawable.edit_multi_mode_icon;
    /**
     * The music icons come in plain and Selected pairs for extracted, library, local and none,
     * each Selected drawable being the plain name with _selected appended.
     */
    public static final int musicExtracted = R.drawable.edit_music_extracted;
    public static final int musicExtractedSelected = R.drawable.edit_music_extracted_selected;
    public static final int musicLibrary = R.drawable.edit_music_library;
    public static final int musicLibrarySelected = R.drawable.edit_music_library_selected;
    public static final int musicLocal = R.drawable.edit_music_local;
    public static final int musicLocalSelected = R.drawable.edit_music_local_selected;
    public static final int musicNone = R.drawable.edit_music_none;
    public static final int musicNoneSelected = R.drawable.edit_music_none_selected;
    public static final int previewDefaultImage = R.drawable.edit_preview_default_image;
    public static final int promptClear = R.drawable.edit_prompt_clear;
    public static final int promptIcon = R.drawable.edit_prompt_icon;
    /**
     * The To names and the to…Icon names are separate families: ratio16To9 reads edit_ratio16_to9,
     * ratio16to9Icon reads aiphoto_ratio_16_9, and only the …Icon names have …SelectedIcon twins.
     */
    public static final int ratio16To9 = R.drawable.edit_ratio16_to9;
    public static final int ratio16to9Icon = R.drawable.aiphoto_ratio_16_9;
    public static final int ratio16to9SelectedIcon = R.drawable.aiphoto_ratio_16_9_selected;
    public static final int ratio1To1 = R.drawable.edit_ratio1_to1;
    public static final int ratio1to1Icon = R.drawable.aiphoto_ratio_1_1;
    public static final int ratio1to1SelectedIcon = R.drawable.aiphoto_ratio_1_1_selected;
    /**
     * The x names form a third family: ratio1x1 reads edit_ratio1x1, a different drawable from
     * ratio1To1's edit_ratio1_to1, and ratio2x3 has no To form at all.
     */
    public static final int ratio1x1 = R.drawable.edit_ratio1x1;
    public static final int ratio2to3Icon = R.drawable.aiphoto_ratio_2_3;
    public static final int ratio2to3SelectedIcon = R.drawable.aiphoto_ratio_2_3_selected;
    public static final int ratio2x3 = R.drawable.edit_ratio2x3;
    public static final int ratio3To4 = R.drawable.edit_ratio3_to4;
    public static final int ratio3to4Icon = R.drawable.aiphoto_ratio_3_4;
    public static final int ratio3to4SelectedIcon = R.drawable.aiphoto_ratio_3_4_selected;
    public static final int ratio3x4 = R.drawable.edit_ratio3x4;
    public static final int ratio4To3 = R.drawable.edit_ratio4_to3;
    public static final int ratio4to3Icon = R.drawable.aiphoto_ratio_4_3;
    public static final int ratio4to3SelectedIcon = R.drawable.aiphoto_ratio_4_3_selected;
    /**
     * ratio4to5Icon and its Selected twin have no counterpart in the iconRatio, To or x families.
     */
    public static final int ratio4to5Icon = R.drawable.aiphoto_ratio_4_5;
    public static final int ratio4to5SelectedIcon = R.drawable.aiphoto_ratio_4_5_selected;
    public static final int ratio9To16 = R.drawable.edit_ratio9_to16;
    public static final int ratio9to16Icon = R.drawable.aiphoto_ratio_9_16;
    public static final int ratio9to16SelectedIcon = R.drawable.aiphoto_ratio_9_16_selected;
    public static final int ratio9x16 = R.drawable.edit_ratio9x16;
    /**
     * The ref_label names keep their numeric suffix unchanged in the drawable name; the suffixes
     * 0002, 0005 and 0009 are not contiguous.
     */
    public static final int ref_label_0002 = R.drawable.edit_ref_label_0002;
    public static final int ref_label_0005 = R.drawable.edit_ref_label_0005;
    public static final int ref_label_0009 = R.drawable.edit_ref_label_0009;
    /**
     * replaceIcon and replace_icon are two spellings for the single drawable edit_replace_icon and
     * always hold the same value; icReplace, by contrast, reads edit_ic_replace.
     */
    public static final int replaceIcon = R.drawable.edit_replace_icon;
    public static final int replace_icon = R.drawable.edit_replace_icon;
    public static final int slotBottomEndIcon = R.drawable.edit_slot_bottom_end_icon;
    public static final int slotBottomStartIcon = R.drawable.edit_slot_bottom_start_icon;
    /**
     * Among the fields whose names start with slot, only this one reads an aiphoto_ drawable; the
     * other slot icons read edit_ ones.
     */
    public static final int slotPreviewIcon = R.drawable.aiphoto_ic_slot_preview;
    public static final int slotTopEndIcon = R.drawable.edit_slot_top_end_icon;
    public static final int soloModeIcon = R.drawable.edit_solo_mode_icon;
    /**
     * Style items have separate normal and selected backgrounds, plus a foreground drawable
     * defined only for the selected state.
     */
    public static final int styleItemNormalBackground = R.drawable.edit_style_item_normal_background;
    public static final int styleItemSelectedBackground = R.drawable.edit_style_item_selected_background;
    public static final int styleItemSelectedForeground = R.drawable.edit_style_item_selected_foreground;
    public static final int tabIndicator = R.drawable.edit_tab_indicator;
    /**
     * The upload icons split into other and primary variants, and the slot icons into a plain and
     * a main variant, each with its own drawable.
     */
    public static final int uploadIconOther = R.drawable.edit_upload_icon_other;
    public static final int uploadIconPrimary = R.drawable.edit_upload_icon_primary;
    public static final int uploadSlotIcon = R.drawable.edit_upload_slot_icon;
    public static final int uploadSlotMainIcon = R.drawable.edit_upload_slot_main_icon;
}
