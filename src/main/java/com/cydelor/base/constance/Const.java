/*
 * Holds the app's shared string keys, numeric codes, ratios and time spans as static constants,
 * next to a few mutable static fields and helpers that build storage paths. The path helpers take
 * a Context and only compose strings: getSaveDir picks getCachedDir or externalDir, and
 * externalDir uses the app-specific DCIM folder from API level 30 on and the public DCIM folder
 * from getExportDir below that. The mv/temp helpers build file names under the app's internal
 * files directory and create nothing on disk. ImageCompress keeps a static path that stays empty
 * until its init runs, so init must be called before the path is read.
 */
package com.cydelor.base.constance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;

import com.cydelor.base.StringRes;
import com.cydelor.common.utils.PathNameUtils;

import java.io.File;

/**
 * Turns off warning inspections for the whole class, including those for the lower-case and
 * underscore-led constant names and the non-final public statics further down.
 */
@SuppressWarnings("ALL")
public class Const {

    /**
     * Android package names kept as plain literals; nothing checks them, so an equality test
     * against a real package name only succeeds on an exact character-for-character match.
     */
    public static final String PACKAGE_NAME_FACESHOW = "com.picastory.ins.editor";

    public static final String PACKAGE_NAME_BEAT = "vinkle.video.editor";
    public static final String PACKAGE_NAME_BEAT_LITE = "beatly.lite.tiktok";
    public static final String PACKAGE_NAME_MIVILITE = "com.mivii.mvlite.editor";
    public static final String PACKAGE_NAME_NEW_FACESHOW = "picaloop.vidos.motion.leap";
    public static final String PACKAGE_NAME_MIVI = "com.picslab.neon.editor";
    public static final String PACKAGE_NAME_MIVO = "ins.story.unfold";
    public static final String PACKAGE_NAME_VIDSHOW = "music.video.photo.slideshow.maker";     //  VidShow
    public static final String PACKAGE_NAME_VIDMIX = "com.vidmix.music.maker";

    /**
     * A boxed Integer rather than an int, so any arithmetic with it unboxes first; the value is
     * zero.
     */
    public static final Integer STATUS_HEIGHT_DEFAULT = 0;                                    // status bar height
    /**
     * Status codes 1 through 4 are distinct, so they can serve as switch labels; none of them is
     * zero, so an int field that was never set matches none.
     */
    public static final int BEAT_HOME_STATUS_RETURN = 1;
    public static final int BEAT_HOME_STATUS_NO_NET_AND_DATA = 2; //无网且无缓存数据
    public static final int BEAT_HOME_STATUS_NO_NET = 3;    //完全无网络
    public static final int BEAT_HOME_STATUS_OTHER = 4;    //其他情况

    public static final String EDIT_PAGE = "edit_page";
    public static final String PREVIEW_PAGE = "preview_page";

    public static final String BEAT_REMOTE_KEY_HOME_BANNER_CONFIG = "home_Banner_ad";

    /**
     * The two ids share one meaning per their comments but are different strings, so each has to
     * be matched on its own.
     */
    public static final String BEAT_SKU_REMOVE_WATERMARK = "remove_watermark_year";         // 全局去水印
    public static final String BEAT_SKU_REMOVE_WATERMARK_OLD = "remove_watermark";          // 全局去水印
    public static final String MIVO_SKU_WEEKLY_30PERCENT_OFF_NO_TRIAL = "weekly_30percent_off_no_trial"; // mivo
    public static final String MIVO_SKU_LIFETIME = "lifetime";

    public static final String BEAT_INTENT_EXTRA_KEY_PROMOTION = "intent_extra_key_promotion";
    public static final String EXTRA_HAS_FLOATING = "has_floating";
    public static final String EVENT_HOME_SERVICE_CALL = "event_home_service_call";
    public static final String KEY_ALBUM_BANNER_AD = "album_banner_ad";
    public static final String EVENT_HOME_LIST_TO_FILMORA_DIVERSION = "home_list_to_filmora_diversion";
    public static final String SCAN_DUPLICATE = "type_duplicate_scan";  //重复资源扫描
    public static final String SCAN_OLD = "type_old_scan";              //无用资源扫描

    public static final String ACCELERATE = "accelerate";
    public static final String CLIP = "clip";
    public static final String AUDIO = "audio";       //音频

    /**
     * The music source labels are capitalized words and equals() is case-sensitive, so a
     * lower-case "local" does not match MUSIC_LOCAL.
     */
    public static final String MUSIC_NONE = "None";
    public static final String MUSIC_DEFAULT = "Default";
    public static final String MUSIC_LIBRARY = "Library";                               // 音乐库音乐

    public static final String MUSIC_LOCAL = "Local";                                   // 本地音乐
    public static final String MUSIC_EXTRACT = "Extracted";                                 //提取音乐
    /**
     * The number is part of each key string, so a sixth feedback key needs its own constant;
     * nothing builds these names by concatenation here.
     */
    public static final String EVENT_ID_KEY_FEEDBACK_NAME_1 = "feedback_name1";
    public static final String EVENT_ID_KEY_FEEDBACK_NAME_2 = "feedback_name2";
    public static final String EVENT_ID_KEY_FEEDBACK_NAME_3 = "feedback_name3";
    public static final String EVENT_ID_KEY_FEEDBACK_NAME_4 = "feedback_name4";
    public static final String EVENT_ID_KEY_FEEDBACK_NAME_5 = "feedback_name5";
    public static final String QUESTION = "question";
    public static final String ANSWER = "answer";

    public static final String KEY_INIT_TYPE = "KEY_INIT_TYPE";
    /**
     * A fully qualified class name held as a string, so code can name the component without a
     * compile-time reference to it; moving or renaming that class does not update this value.
     */
    public static final String NAME_INIT_ACTIVITY = "com.cydelor.home.InitActivity";

    public static final String KEY_TEMPLATE = "templates";
    public static final String FILTER_ORIGIN = "Origin";
    public static final String FILTER_ORIGIN_PATH = "filters/origin";
    /**
     * The same string as the key under which the support fragment framework keeps fragment state
     * in an Activity's saved Bundle.
     */
    public static final String FRAGMENTS_TAG = "android:support:fragments";
    public static final String DCIM = "DCIM";
    /**
     * The leading dot is part of the value, so a base name is joined directly: "clip" + MP4 gives
     * "clip.mp4".
     */
    public static final String JPG = ".jpg";
    public static final String MP4 = ".mp4";
    public static final String AIVIDEO = "AIVideo";

    public static final String ARG_FROM_FACEAIGC_CHOOSE_STYLE = "ARG_FROM_AIGCFACE_CHOOSE_STYLE";
    public static final String ARG_FACEAIGC_PARAMS = "ARG_FACEAIGC_PARAMS";
    public static final String ARG_FROM_FACEAIGC_RESULT = "ARG_FROM_FACEAIGC_RESULT";
    public static final String ARG_BACK_TO_DETAIL = "backToDetail";
    public static final String ARG_COMPOUND_TEMPLATE_ID = "compound_template_id";
    public static final String ARG_COMPOUND_CATEGORY = "compound_category";
    public static final String ARG_COMPOUND_RESOURCE = "compound_resource";
    public static final String ARG_COMPOUND_RATIO = "compound_ratio";
    public static final String ARG_COMPOUND_ELEMENTS_LIST = "compound_elements_list";      // mulit compound
    public static final String FILE_MATERIAL_INFO = "material.json";
    public static final String ARG_FROM_HOME_OR_DETAIL_TO_PRE_EDIT_MV = "arg_from_home_or_detail_to_pre_edit_mv";
    public static final String ARG_FROM_HOME_OR_DETAIL_TO_PRE_EDIT_ALBUM_MV = "arg_from_home_or_detail_to_pre_edit_album_mv";
    public static final String ARG_TO_PRE_EDIT = "arg_to_pre_edit";
    public static final String FUSION_PATH = "fusionPath";
    public static final String DETAIL_POSITION = "detail_position";
    public static final String OPEN_FROM = "open_from";
    public static final String OPEN_FROM_CLOUD_MUSIC = "cloud_music";
    public static final String SPLASH = "splash";
    public static final String PATH_OPEN_CAMERA = "path_open_camera";
    public static final String INTENT_AI_FACE_FROM = "face_fusion_from";
    public static final String VIBE = "Mivo";
    public static final String COMBINESHARE = "COMBINESHARE";

    public static final String homepage = "homepage";
    public static final String AIGC_CREATION = "aigc_creation";
    public static final String REF_TO_VIDEO = "ref_to_video";
    public static final String main = "main";
    public static final int COUNT_AD_DETAIL = 5;
    /**
     * Android API level 34, meant for comparison with Build.VERSION.SDK_INT, in the same way
     * isScopeStorageEnabled below compares against the literal 30.
     */
    public static final int VERSION_UPSIDE_DOWN_CAKE = 34;
    /**
     * album
     */
    public static final String KEY_BANNER_DATA = "key_banner_single_data";
    public static final String KEY_GALLERY_RPDATA = "key_gallery_rp_data";
    public static final String KEY_GALLERY_PROPERTY = "key_gallery_property";
    public static final String KEY_GALLERY_TEMPLATE = "key_gallery_template";
    public static final String KEY_CROP_IMAGE_RECT = "key_crop_image_rect";
    public static final String KEY_NORMALIZED_CROP_RECT = "key_normalized_crop_rect";
    public static final String KEY_SUPPORT_FREE_CROP = "key_support_free_crop";
    public static final String KEY_GALLERY_OPT = "key_gallery_opt";
    public static final String PRESET_GROUP_NAME = "home_preset_group_name";             // 预设模板组名
    public static final String TEMPLATE_THUMB_NAME = "template_thumb.jpg";
    public static final String FACE_RESOURCE_PATH = "face_resource_path";
    public static final String FACE_VIDEO_HD = "face_video_hd";
    public static final String FUSION_RESOURCE_PATH = "fusion_resource_path";
    public static final String TEMPLATE_RATIO = "template_ratio";
    public static final String template_duration = "template_duration";
    public static final String gitbox = "gitbox";
    public static final String TEMPLATE_START_DOWNLOAD = "template_start_download";
    public static final String IS_HOME_TO_EDIT_SAVE_PATH = "is_home_to_edit_save_path";
    public static final String video_preview_resolution = "video_preview_resolution";
    public static final String INTENT_AIGC_TASK_ID = "intent_aigc_task_id";
    public static final String GLOBAL_BIDDING_REWARD_THRESHOLD = "bid_rv_template_num";
    public static final String GLOBAL_BIDDING_ENABLE_SWITCH = "overall_biding";
    public static final String INTENT_FACE_DRIVEN_SAVE_PATH = "face_driven_save_path";
    public static final String KEY_SHOWED_GUIDE_AI_PHOTO_NOTICE = "key_ai_photo_guide_notice";    // 展示过AI写真的提示
    public static final String KEY_SHOWED_GUIDE_AIGC_NOTICE = "key_aigc_guide_notice";
    public static final String KEY_SHOWED_GUIDE_AIGC_RACIAL = "key_aigc_guide_racial";
    public static final String KEY_SHOWED_GUIDE_ROOP_NOTICE = "key_roop_guide_notice";
    public static final String KEY_LANGUAGE_CHOOSE = "language_choose";                      // 语种选择配置
    public static final String KEY_SWITCH_ALBUM_TAB_PORTRAIT = "album_tab_face_open";          // 开启相册中的人像抠图
    /**
     * The two model codes are 0 and 1; an int that was never set defaults to 0 and so reads as
     * MODEL_AI_ROBOT.
     */
    public static final int MODEL_AI_ROBOT = 0;                                           // 机器人
    public static final int MODEL_AI_GIRL = 1;                                            // 女孩
    public static final int ROOP_GROUP_TYPE = 121;                                            //  roop 组
    public static final String REMOTE_KEY_AD_SCENE_TOUCH_CONFIG_STRING = "ad_scene_touch_config_string";
    public static final String HOMEPAGE = "homepage";
    public static final String AIGC_CREATION1 = "aigc_creation";
    public static final String AI_TOOL_ENHANCE = "AI_Enhance";
    public static final String AI_TOOL_ERASE = "AI_Erase";
    public static final String AI_TOOL_EXPAND = "AI_Expand";
    public static final String AI_TOOL_REF_TO_IMAGE = "Ref_to_Image";
    public static final String AI_TOOL_REF_TO_VIDEO = "Ref_to_Video";
    public static final String AI_TOOL_CUSTOM_AIVIDEO = "Custom_Ai_Video";  // 自定义Ai视频
    public static final String AI_TOOL_IMAGE_TO_VIDEO = "Custom_Ai_Video";       // 图生视频
    public static final String REMOTE_KEY_DIVERSION_LADING_PAGE = "diversion_lading_page";
    public static final String REMOTE_KEY_DIVERSION_SWITCH = "diversion_switch";
    public static final String SP_KEY_FACE_PHOTO_PERMISSION = "sp_key_face_photo_permission";
    public static final String SECPAGE_VIP_TEMPLATE = "secpage_vip_template";
    public static final String INTENT_KEY_AIGC_CREATION_DATA = "intent_key_aigc_creation_data";
    public static final String INTENT_KEY_REF_TO_VIDEO_TASK_ITEM = "intent_key_ref_to_video_task_item";
    public static final String CUSTOM_AIVIDEO = "custom_aivideo";
    /**
     * The int form of an effect type; CUSTOM_AIVIDEO_EFFECTS_TYPE further down is a String holding
     * "6209", a different number, so the two are not interchangeable.
     */
    public static final int CUSTOM_AIVIDEO_EFFECT_TYPE = 6092;
    public static final int REQUEST_CODE_FILMORAGO_DIVERSION = 581;                     // 分流
    public static final int REQUEST_CODE_LOCAL_AUDIO = 561;
    public static final String KEY_DIVERSION_SWITCH = "diversion_switch";
    public static final String PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID = "PROCESS_END_AFTER_DOWNLOAD_SUCCESS_ID";
    public static final String CUTOUT_EDIT_LAYER_ID = "cutout_edit_layer_id";
    /**
     * Not final, so any code can reassign it and every later reader in the process sees the new
     * value; the starting 0.5625 equals 9 / 16, the same as _9_16.
     */
    public static float MODEL_RATIO = 0.5625f;

    public static final String REMOTE_KEY_IAA_SDK_UPDATE = "IAA_sdk_update";
    public static final String REMOTE_KEY_GOOGLE_DYNAMIC_FLOOR = "google_dynamic_floor";
    public static final String REMOTE_KEY_OPEN_AD = "open_ad";
    public static final String TEMPLATE_IMAGE_SIZE = "template_image_size";
    public static final String INTENT_MAGIC_STYLE_ITEM_POS = "intent_magic_style_item_pos";
    public static final String INTENT_FROM_TEMPLATE = "from_template";
    /**
     * In the #AARRGGBB form that Color.parseColor accepts: alpha FF is fully opaque and the three
     * channels of 0x23 give a dark grey.
     */
    public static final String RECOMMEND_COLOR = "#FF232323";
    public static final String PAGE_COVER = "page_cover";
    public static final String DETAIL_GROUP_NAME = "detail_group_name";
    public static final String ALBUM_LIST = "albumList";
    public static final String HISTORY = "history";
    public static final String KEY_QUESTION_SAMPLE = "questionSample";
    public static final String ELEMENT_LIST = "elementList";
    public static final String DES_KEY = "YOUR_KEY";
    public static final String GALLERYLIST = "gallerylist";
    public static final String INTENT_SHARE_KEY_FROM = "key_mv_from";
    public static final String INTENT_FROM_MYSTORY = "from_mystory";
    public static final String INTENT_SHARE_KEY_PATH = "key_mv_path";
    public static final String WATERMARK_DELETE = "watermark_delete";
    public static final String DIALOG_VIPEXPORT = "dialog_vipexport";
    public static final String SKU_PAYAD_PACKAGE_D = "1000d";
    public static final String SECOND_BANNER = "main";
    public static final String SHARE_DONE = "sharedone";
    public static final String BANNER = "banner";
    public static final String REMOTE_KEY_SPLASH_GUIDE = "New_guidance";
    public static final String RESOURCE = "resource";
    /**
     * A boxed Long, like MS and MS_WAIT_TIP, so passing it where a primitive long is expected
     * unboxes it; 250 is a quarter of the 1000 in MS.
     */
    public static final Long PB_VALUE_UPDATE_TIME = 250L;                               // ProgressBar值更新间隔
    /**
     * Multiplying a count of seconds by this gives milliseconds: 5 * 1000 = 5000, which is the
     * value of MS_WAIT_TIP.
     */
    public static final Long MS = 1000L;                                                 // For conversion seconds
    public static final String EVENT_REFRESH_DISLIKE = "event_refresh_dislike";
    public static final String REMOTE_KEY_AD_SAVE_CHOOSE = "ad_save_choose";
    public static final String REMOTE_KEY_AD_EDIT_CHOOSE = "ad_edit_choose";
    public static final String REMOTE_KEY_SAVE_BOOT_POPUP = "save_boot_popup";
    public static final String REMOTE_KEY_RESULT_IAP_POPUP = "result_iap_popup";           // 结果页IAP弹窗配置
    /**
     * subscription key
     */
    public static final String REMOTE_KEY_SHOW_SUBSCRIBE_CLOSE = "IAP_show";
    public static final String REMOTE_KEY_GIFTBOX_SUBSCRIBE_CLOSE = "IAP_gift";
    public static final String KEY_IAP_SKIP = "IAP_switch";                  //IAP跳过策略

    public static final String REMOTE_KEY_CUSTOM_AIVIDEO_LOADING_AD_REFRESH_TIME_STRING = "imagetovideo_loading_adrefresh_time";
    public static final String REMOTE_KEY_AIVIDEO_MAKE_DAILYTIMES = "aivideo_make_dailytimes";
    public static final String REMOTE_KEY_AIPHOTO_MAKE_DAILYTIMES = "aiphoto_make_dailytimes";
    public static final String REMOTE_KEY_IMAGETOVIDEO_MAKE_DAILYTIMES = "imagetovideo_make_dailytimes";
    public static final String REMOTE_KEY_ROOP_START_GUIDE_SHOW = "roop_start_guide_show";
    /**
     * A JSON object whose cn and en entries both hold the plain text in LOCAL_RECENT_STR, so a
     * parser reading either language key gets "Recent".
     */
    public static final String LOCAL_RECENT = "{\"cn\":\"Recent\",\"en\":\"Recent\"}";
    public static final String REMOTE_KEY_VERTICAL_DETAIL = "sce_form";
    public static final int CATEGORY_NANO_TYPE = 161;
    /**
     * Built the same way as LOCAL_RECENT: both language entries equal LOCAL_STORE_STR, so either
     * key yields "LocalStore".
     */
    public static final String LOCAL_STORE = "{\"cn\":\"LocalStore\",\"en\":\"LocalStore\"}";
    public static final String LOCAL_RECENT_STR = "Recent";
    public static final String LOCAL_STORE_STR = "LocalStore";
    /**
     * A relative path with no leading or trailing slash, so joining it to a base needs exactly one
     * separator between the two parts.
     */
    public static final String CLOUDALGO_PATH = "algo/v1/pic/style";
    public static final String FROM_PROMOTION = "from_promotion";
    public static final String AIGC_PARAMS = "aigc_params";
    public static final String DIALOG_NOADS = "dialog_noads";
    public static final String INTENT_KEY_CATEGORY_TYPE = "key_intent_category_type";
    public static final int CATEGORY_TYPE_AIGC_PICTURE = 110;
    public static final int REQUEST_CODE_LOCAL_FROMSHARE = 569;

    /**
     * A request code passed when starting an activity comes back unchanged with its result, and
     * the caller matches it by plain int equality, so each code is only useful while its value
     * stays unchanged.
     */
    public static final int REQUEST_CODE_CHOSE_IMG = 2;
    public static final int REQUEST_CODE_SAVE_RES_TO_SUB = 569;
    public static final int REQUEST_CODE_SHARE_VIDEO = 3;
    public static final int REQUEST_CODE_SUBSCRIBE = 4;
    public static final int REQUEST_CODE_LOCAL_FROMMV = 567;
    public static final int REQUEST_CODE_SAVE_RES_TO_SHARE = 568;
    public static final int REQUEST_CODE_LOCAL_MVFILTER = 564;
    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 256;                  // 消息通知，通知栏权限
    public static final String HOME = "home";
    /**
     * Receivers match these names by exact string, including the capital C in
     * finishFullSCreenPage.
     */
    public static final String finishSplashLoading = "finishSplashLoading";
    public static final String finishGuide1 = "finishGuide1";
    public static final String finishGuide2 = "finishGuide2";
    public static final String finishGuide3 = "finishGuide3";
    public static final String finishFullSCreenPage = "finishFullSCreenPage";
    public static final String finishResultPage = "finishResultPage";
    public static final String finishAiCrop = "finishAiCrop";
    public static final String finishAiExpand = "finishAiExpand";

    public static final String REMOTE_KEY_HOME_MP4_OPEN = "home_mp4_open";
    public static final String REMOTE_KEY_HOME_MP4_OPEN_LEVEL = "home_mp4_switch_deviceLevel";
    public static final String REMOTE_KEY_HOME_TEMPLATES_RECOMMEND_DATA = "home_templates_recommend_data";    // 首页推荐位模板
    public static final String REMOTE_KEY_RI_AD_SWITCH = "reward_interstitial_ad_switch";    //激励插屏开关
    public static final String REMOTE_KEY_HOME_DETAIL_INT_AD_SWITCH = "home_detail_int_ad_switch";    //首页模板详情页插屏开关
    public static final String REMOTE_KEY_SAVE_BACK_DETAIL_INT_AD_SWITCH = "save_back_detail_int_ad_switch";    //保存页返回详情页插屏开关
    public static final String REMOTE_KEY_SEC_BACK_HOME_INT_AD_SWITCH = "sec_back_home_int_ad_switch";    //二级首页返回插屏开关
    public static final String REMOTE_KEY_EDIT_SAVE_INT_AD_SWITCH = "edit_save_int_ad_switch";
    public static final String VALUE_FACE = "face";
    public static final String VALUE_MV = "MV";
    public static final String VALUE_INS_URL = "http://instagram.com/_u/";
    public static final String VALUE_INS_PAGKAGE = "com.instagram.android";
    public static final int MAX_MUSIC_ITEM_lEFT_MARGIN = 40;
    public static final String VALUE_TIKTOK_PAGKAGE = "com.ss.android.ugc.trill";
    public static final String VALUE_TIKTOK_PAGKAGE1 = "com.zhiliaoapp.musically";
    /**
     * Two-letter upper-case country codes in the form Locale.getCountry() returns; a lower-case
     * source needs equalsIgnoreCase to match.
     */
    public static final String COUNTRYCODE_IN = "IN";
    public static final String US_COUNTRY_CODE = "US";
    public static final String DIALOG_LIMITED = "dialog_limited";
    public static final String URL_KEY = "http";
    public static final String REMOTE_KEY_SEC_REBUILD = "sec_rebuild";
    public static final float RATIO_EDIT = 0.72f;
    public static final String VIP_LIVE_BUS_CHANGE = "vip_live_bus_change";
    public static final String RES_LIVE_BUS_CHARGE = "res_live_bus_charge";
    public static final String SKU_YEAR = "1_year_subscribe";
    public static final String FORM_MV_EDITOR = "mv_editor";

    /**
     * Starts with an underscore so it can be appended to another identifier: "abc" + this value
     * gives "abc_download_finish".
     */
    public static final String ACTION_DOWNLOAD_FINISH = "_download_finish";
    public static final int ACTIVITY_REQUEST_CODE = 100;
    public static final String AD_SCENE_CONFIG_STRING = "ad_scene_config_string";
    public static final String AD_TYPE_BANNER = "Banner";
    public static final String AD_TYPE_REWARD_INTER = "RewardedInterstitial";
    public static final String AIFACE_LOADING = "AIface_Loading";
    public static final String AIFACE_WATERMARK = "AIfaceWatermark";
    public static final String AI_PHOTO = "ai_photo";
    public static final String AI_VIDEO = "ai_video";
    public static final String APP_REMOTE_HOST = "app_remote_host";
    /**
     * getCategoryName below tests the literals 110, 501 and 100 rather than these names, so
     * changing CATEGORY_AIGC_DRIVEN, CATEGORY_AIGC_ROOP_FACESWAP or CATEGORY_TYPE_MV here leaves
     * its mapping as it was.
     */
    public static final int CATEGORY_AIGC_DRIVEN = 110;
    public static final int CATEGORY_AIGC_ROOP_FACESWAP = 501;
    public static final int CATEGORY_AITOOLS = 1402;
    public static final int CATEGORY_AIVIDEO_LTX = 112;
    public static final int CATEGORY_AI_EFFECT_V2 = 150;
    public static final int CATEGORY_AI_LAB = 1401;
    public static final int CATEGORY_AI_PHOTOGRAPH = 1800;
    public static final int CATEGORY_DETAIL_TYPE_AIGC = 10;
    public static final int CATEGORY_DETAIL_TYPE_BABY_PREDICTION = 26;
    public static final int CATEGORY_DETAIL_TYPE_FACE_DRIVEN = 21;
    public static final int CATEGORY_DETAIL_TYPE_MULTI_ROOP = 25;
    public static final int CATEGORY_DETAIL_TYPE_MV_NORMAL = 1;
    public static final int CATEGORY_DETAIL_TYPE_TENCENT_FACE_DRIVEN = 22;
    public static final int CATEGORY_DETAIL_TYPE_TENCENT_FACE_FUSION = 23;
    public static final int CATEGORY_DETAIL_TYPE_TENCENT_MULTI_FACE_FUSION = 23;
    public static final int CATEGORY_FACE_DRIVEN_ALG = 106;
    public static final int CATEGORY_FACE_FUSION = 103;
    public static final int CATEGORY_GX_AIVIDEO = 1414;
    public static final int CATEGORY_LIVE_PORTRAIT = 111;
    public static final int CATEGORY_MULTI_FACE_FUSION = 105;
    public static final int CATEGORY_OWN_FACE_SWAP = 130;
    public static final int CATEGORY_TENCENT_DRIVEN = 104;
    public static final int CATEGORY_TENCENT_FACE_SWAP_DOUBLE = 109;
    public static final int CATEGORY_TENCENT_FACE_SWAP_SINGEL = 108;
    public static final int CATEGORY_TYPE_FACE = 101;
    public static final int CATEGORY_TYPE_MV = 100;
    /**
     * CATEGORY_TYPE_FACE (101) has no branch of its own in getCategoryName; it reaches "face" only
     * through that method's fallback.
     */
    public static final String COMPRESS = "compress";
    public static final String CUSTOM_AIVIDEO_EFFECTS_TYPE = "6209";
    public static final int DEFAULT_CANVAS_WIDTH = 460;
    public static final int DEFAULT_FREE_TRIAL_TIMES = 3;
    public static final String DETAIL_HEIGHT = "detail_height";
    public static final String DOWNLOAD_FAILED_ID = "failed_id";
    public static final String DOWNLOAD_PROGRESS_ID = "progress_id";
    public static final String DOWNLOAD_SUCCESS_ID = "success_id";
    public static final String EDIT_AIGC_ROOP = "aigc_roop_edit";
    /**
     * The six option codes run from 1 to 6 with no gaps; they are listed here alphabetically, not
     * by value.
     */
    public static final int EDIT_POP_WINDOW_OPT_ADJUST_IMAGE = 4;
    public static final int EDIT_POP_WINDOW_OPT_ADVANCE = 6;
    public static final int EDIT_POP_WINDOW_OPT_CAMERA = 1;
    public static final int EDIT_POP_WINDOW_OPT_CROP_VIDEO = 3;
    public static final int EDIT_POP_WINDOW_OPT_FILTER = 5;
    public static final int EDIT_POP_WINDOW_OPT_GALLERY = 2;
    public static final String EVENT_FACE_FUSION_BACK_HOME = "event_face_fusion_back_home";
    public static final String EVENT_REFRESH_RECENT = "event_refresh_recent";
    public static final String FACEDRIVEN = "FaceDriven";
    public static final String FACEFUSION = "FaceFusion";
    public static final String FILMORA_PACKAGENAME = "com.wondershare.filmorago";
    public static final String FINISH_COMBINE_EDIT = "finish_combine_edit";
    public static final String FIRST_OPEN_TIME = "first_open_time";
    public static final String FROM_AICHAT = "aichat";
    public static final String FROM_AI_TOOL = "from_ai_tool";
    public static final String FROM_CLEAN = "clean";
    public static final String FROM_DIALOG = "open_face_fusion_from_dialog";
    public static final String FROM_HOME = "Mainpage_FaceFusion";
    public static final String FROM_PREVIEW = "Preview_FaceFusion";
    public static final String FROM_ROOP_SPEED = "roop_speed";
    public static final String FROM_SHARE = "from_share";
    public static final int HISTORY_MESSAGE_COUNT = 5;
    public static final String INTENT_AUDIOINFO = "audioInfo";
    public static final String INTENT_EXTRA_KEY_ADJUST_ABORT = "key_mv_adjust_abort";
    public static final String INTENT_EXTRA_KEY_ADJUST_CANCEL = "key_mv_adjust_cancel";
    public static final String INTENT_EXTRA_KEY_CLIP_AREA = "key_clip_area";
    public static final String INTENT_EXTRA_KEY_CLIP_PADDING = "key_clip_padding";
    public static final String INTENT_EXTRA_KEY_CLIP_PATH = "key_clip_path";
    public static final String INTENT_EXTRA_KEY_CLIP_START = "key_clip_start";
    public static final String INTENT_EXTRA_KEY_CROP_DEFAULT_RATIO = "intent_extra_key_crop_default_ratio";
    public static final String INTENT_EXTRA_KEY_CROP_SUPPORT_RATIOS = "intent_extra_key_crop_support_ratios";
    public static final String INTENT_EXTRA_KEY_DANCE_INFO = "key_dance_info_process";
    public static final String INTENT_EXTRA_KEY_DURATION = "key_clip_duration";
    public static final String INTENT_EXTRA_KEY_ERP_NAME = "key_template_erp_name";
    public static final String INTENT_EXTRA_KEY_FILEPATH = "key_intent_filepath";
    public static final String INTENT_EXTRA_KEY_INDEX = "key_index";
    public static final String INTENT_EXTRA_KEY_LAYER = "key_mv_layer";
    public static final String INTENT_EXTRA_KEY_MVENTRYINFO = "key_mv_entry_info";
    public static final String INTENT_EXTRA_KEY_MVRQ_ELEMENTS = "key_element";
    public static final String INTENT_EXTRA_KEY_NANO_EXAMPLA = "key_intent_nano_template_example";
    public static final String INTENT_EXTRA_KEY_SET_ANIMATE_DOWN = "animate";
    public static final String INTENT_EXTRA_KEY_STRQ_ELEMENTS = "key_element";
    public static final String INTENT_EXTRA_KEY_TRACE = "key_aigc_or_face_trace";
    public static final String INTENT_EXTRA_KEY_VALIDE0 = "key_valide0";
    public static final String INTENT_EXTRA_KEY_WITCH_NEED_RESET_CROP = "witch_need_reset_crop";
    public static final String INTENT_EXTRA_PERSONAL_INFO = "intent_extra_personal_info";
    public static final String INTENT_EXTRA_TEMPLATE_ID_REMAINDER = "intent_extra_template_id_remainder";
    public static final String INTENT_KEY_EDIT_PAGE_FROM = "key_edit_page_from";
    public static final String INTENT_KEY_FROM = "key_extra_from";
    public static final String INTENT_KEY_FROM_AIFACE = "key_intent_from_aiface";
    public static final String INTENT_KEY_FROM_STORYEDIT_START_SUBSCRIBE_FLAG = "from_storyedit_start_subscribe_flag";
    public static final String INTENT_KEY_HOME_FROM = "key_home_from";
    public static final String INTENT_KEY_IF_FACE = "key_intent_if_face";
    public static final String INTENT_KEY_REQUEST_CODE = "key_intent_request_code";
    public static final String INTENT_MAGIC_STYLE_GENDER = "intent_magic_style_gender";
    public static final String INTENT_MAGIC_STYLE_IMG_PATH = "intent_magic_style_image_path";
    public static final String INTENT_MAGIC_STYLE_SKIN = "intent_magic_style_skin";
    public static final String INTENT_PHOTO_PATH = "intent_photo_path";
    public static final String INTENT_PREVIEW_KEY_FROM = "key_preview_from";
    public static final String INTENT_SHARE_TO_HOME_KEY_TEMPLATE = "share_template_to_home_key";
    public static final String INTENT_SINGLEGALLERY_KEY_EFFECT_PATH = "key_singlegallery_effect_path";
    public static final String INTENT_SINGLEGALLERY_KEY_ELEMENT = "key_singlegallery_element";
    public static final String INTENT_SINGLEGALLERY_KEY_PATH = "key_singlegallery_path";
    public static final String INTENT_SINGLEGALLERY_KEY_PORTRAIT = "key_singlegallery_portrait";
    public static final String INTENT_SINGLEGALLERY_KEY_PORTRAIT_PATH = "key_singlegallery_portrait_path";
    public static final String INTENT_SINGLEGALLERY_KEY_THUMB_PATH = "key_singlegallery_thumb_path";
    public static final String KEY_AIFACE_RV_SPEED = "AIface_rv_speed";
    public static final String KEY_AIFACE_RV_SPEED_IS_FIRST = "AIface_rv_speed_is_first";
    public static final String KEY_AIFACE_VIP_TRAIL = "AIface_VIP_trail";
    public static final String KEY_ALBUM_CAMERA_SWITCH = "key_album_camera_open";
    public static final String KEY_FILE_NUM = "key_file_num";
    public static final String KEY_FILE_SPACE = "key_file_space";
    public static final String KEY_ROOP_AD_COUNT = "roop_ad_count";
    public static final String KEY_ROOP_AD_RAW_COUNT = "roop_ad_raw_count";
    public static final String KEY_SCAN_RESULT = "key_file_scan_result";
    public static final String KEY_SCAN_TYPE = "key_file_scan_type";
    public static final String KEY_SPEEDUP_TIME = "speed_show_time";
    public static final String KEY_SPEED_COUNT_TIME = "speed_count_time";
    public static final String KEY_TIME_LAUNCH_SUBS_PAGE = "key_launch_subs_value";
    public static final String LAYER_ID = "layerId";
    public static final String MAIN = "main";
    public static final String MAX_COUNT = "maxCount";
    public static final int MAX_MUSIC_LIMIT_TIME = 15000;
    /**
     * The sticker limits rise in steps of two: LOW 2, MIDDLE 4, MIDDLE2 6 and HIGH 8.
     */
    public static final int MAX_STICKER_HIGH = 8;
    public static final int MAX_STICKER_LOW = 2;
    public static final int MAX_STICKER_MIDDLE = 4;
    public static final int MAX_STICKER_MIDDLE2 = 6;
    /**
     * The four MSG codes ending in SPEED_UP, SHADOW and REWARD_INTERSTITIAL_SHADOW take 1, 2, 3
     * and 4, while MSG_UPDATE_PROGRESS_VALUE_SPEED stands apart at 30.
     */
    public static final int MSG_UPDATE_PROGRESS_SPEED_UP = 1;
    public static final int MSG_UPDATE_PROGRESS_SPEED_UP_SHADOW = 2;
    public static final int MSG_UPDATE_PROGRESS_VALUE_SPEED = 30;
    public static final int MSG_UPDATE_PROGRESS_VALUE_SPEED_UP_SHADOW = 3;
    public static final int MSG_WAIT_TIP_REWARD_INTERSTITIAL_SHADOW = 4;
    public static final String MYMV = "my_videos";
    public static final String MYSTORY = "my_story";
    public static final String MY_STORY_JSON = "my_story.json";
    public static final String OUTPUTRATIO = "outputRatio";
    public static final String PREVIEW = "preview";
    public static final String PREVIEW_FUSION = "face_fusion";
    public static final String PREVIEW_SPEEDUP = "speed_fusion";
    public static final String PROMPTS = "prompts";
    public static final float RATIO_MYSTORY = 0.41866666F;
    public static final String REMOTE_AI_WATERMARK = "ai_watermark";
    public static final String REMOTE_FULLSCREEN_POPUP_TIME = "fullscreen_popup_time";
    public static final String REMOTE_H265_VIDEO_ENABLE = "h265_video_enable";
    public static final String REMOTE_KEY_AIGC_CREATION_GENERATE_ACTION = "aigc_creation_generate_action";
    public static final String REMOTE_KEY_AIPHOTO_LOADING_AD_REFRESH_TIME_STRING = "aiphoto_loading_adrefresh_time";
    public static final String REMOTE_KEY_DEFAULT_GROUP_FIXED = "default_group_fixed";
    public static final String REMOTE_KEY_DEVICE_LEVEL = "event_process_switch_deviceLevel";
    public static final String REMOTE_KEY_EVENT_PROCESS = "event_process";
    public static final String REMOTE_KEY_GIFT_ADS = "Gift_Ads";
    public static final String REMOTE_KEY_INS_FOLLOW = "Instagram_follow";
    public static final String REMOTE_KEY_LOADING_AD_REFRESH_TIME_STRING = "loading_adrefresh_time";
    public static final String REMOTE_KEY_MAKEVIDEO_INT = "makevideo_int";
    public static final String REMOTE_KEY_MATRIX_ENABLE = "threadHookEnableTragetSDK";
    public static final String REMOTE_KEY_NOTIFICATION_ASK_DIALOG_TIME = "ad_notice_control";
    public static final String REMOTE_KEY_PACKAGE_LOAD_FAILED_UPLOAD = "package_load_failed_upload";
    public static final String REMOTE_KEY_PATRONS_ENABLE = "patronsEnable";
    public static final String REMOTE_KEY_RECENT_GROUP = "recent_group_type";
    public static final String REMOTE_KEY_SHARE_RECOMMEND = "share_recommend";
    public static final String REMOTE_KEY_SHOW_TEMPLATE_NAME = "sc_key_liveportrait_name_open";
    public static final String REMOTE_KEY_SPLASH_AD_NEED_AB_TEST = "ab_new_guidance_v2";
    public static final String REMOTE_KEY_TEST_DOWNLOAD_URL = "test_download_url";
    public static final String REMOTE_KEY_TIKTOK_FOLLOW = "Tiktok_follow";
    public static final String REMOTE_KEY_TIKTOK_OFFICE = "tiktok_office";
    public static final String REMOTE_KEY_USER_NEXT_RECOMMEND = "user_next_effect_recommend";
    public static final String REMOTE_KEY_WEEK_AND_MONTH_SUBSCRIBE_CLOSE = "week_and_month_subscribe_close";
    public static final int REQUEST_CODE_CLIP_AUDIO = 582;
    public static final int REQUEST_CODE_DESIGNER = 5;
    public static final int REQUEST_CODE_EXTRACTED_AUDIO = 580;
    public static final int REQUEST_CODE_HUG_TO_GALLERY = 4673;
    public static final int REQUEST_CODE_JUMP_COMPONENT_TASK = 209714;
    public static final int REQUEST_CODE_LOCAL_ADJUST = 579;
    public static final int REQUEST_CODE_LOCAL_GCAMERA = 9010;
    public static final int REQUEST_CODE_LOCAL_GCROP_VIDEO = 577;
    public static final int REQUEST_CODE_LOCAL_GSINGLEGALLARY = 576;
    public static final int REQUEST_CODE_YUN_AUDIO = 578;
    public static final String RESULT_POPUP = "result_popup";
    public static final String SAVE = "save";
    public static final String SAVE_PROGRESS_PAGE = "preview_page";
    public static final String SKU_FOREVER_VIP = "forever_vip";
    public static final String SKU_HOT_FILTER = "filter_01";
    public static final String SKU_MONTH = "1_month_subscribe";
    public static final String SKU_YEAR_VIP = "year_vip_subscribe";
    /**
     * 100,000,000 fits well inside int range, whose maximum is about 2.1 billion; on this scale
     * halfway along the slide is 50,000,000.
     */
    public static final int SLIDE_MAX_PROGRESS = 100000000;
    public static final String SP_KEY_AI_PHOTO_HOME_LIST = "SP_KEY_AI_PHOTO_HOME_LIST";
    public static final String SP_KEY_AI_PHOTO_TOOLS_LIST = "SP_KEY_AI_PHOTO_TOOLS_LIST";
    public static final String SP_KEY_BEAT_YUN_MUSIC_RESOURCE = "sp_key_beat_yun_music_resource";
    public static final String SP_KEY_MUSIC_FAVORITE = "sp_key_music_favorite";
    public static final String SP_NAME = "config_pref";
    public static final int STICKER_OFFSET = 50;
    public static final float STICKER_RATIO = 0.8F;
    public static final String STYLE_INTERCEPT_SUBSCRIBE = "style_intercept_subscribe";
    /**
     * The three subscription layout codes are 0, 1 and 2, so an unset int field reads as
     * SUB_WEEK_AND_MONTH.
     */
    public static final int SUB_WEEK_AND_MONTH = 0;
    public static final int SUB_YEAR_AND_MONTH = 1;
    public static final int SUB_YEAR_AND_WEEK = 2;
    /**
     * Like JPG and MP4 above, the dot is included, so "pack" + SUFFIX gives "pack.7z".
     */
    public static final String SUFFIX = ".7z";
    public static final String SUFFIX_STORY_CONFIG = "story_config.json";
    public static final String TAG_GALLERY_COMPRESS = "gallery_compress_media";
    public static final String TEMPLATE_CATEGORY = "template_category";
    public static final String TEMPLATE_CATEGORY_TYPE = "template_category_type";
    public static final String TEMPLATE_CATEGORY_TYPE_DETAIL = "template_category_type_detail";
    public static final String TEMPLATE_GROUP = "template_group";
    public static final String TEMPLATE_GROUP_NAME = "template_group_name";
    public static final String TEMPLATE_ID = "template_id";
    public static final String TEMPLATE_ID1 = "template_id";
    public static final String TEXT_KEY = "text";
    public static final String TIKTOK_OFFICE_SCHEME = "snssdk1233://user/profile/0000000000000000000";
    public static final long TIME_LOCALIZE_ANIMATIONFACE_DRIVEN = 300L;
    /**
     * One day is 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, and the three-day span below is
     * exactly three times that, 259,200,000; both need long, not int, only once they are
     * multiplied further.
     */
    public static final long TIME_MILLIS_ONE_DAY = 86400000L;
    public static final long TIME_MILLIS_THREE_DAY = 259200000L;
    public static final String TOOL_ENHANCE = "tool_enhance";
    public static final String TOOL_EXPAND = "tool_expand";
    public static final String TOOL_PARAMS = "tool_params";
    public static final String USERID = "userId";
    /**
     * The string ratios use a width:height form; the float forms below are the quotients, e.g.
     * "9:16" matches _9_16 = 9 / 16 = 0.5625.
     */
    public static final String VIDEO_RATIO_16_9 = "16:9";
    public static final String VIDEO_RATIO_1_1 = "1:1";
    public static final String VIDEO_RATIO_9_16 = "9:16";
    public static final String VIP_LIVE_BUS_CHANGE_BY_AD = "vip_live_bus_change_by_ad";
    public static final String WEB_OPEN_FROM = "from";
    /**
     * 16 / 9 = 1.7777...; 1.7777778F is its nearest float, so comparing a computed 16f / 9f
     * against it with == works, but a ratio computed in double does not match it exactly.
     */
    public static final float _16_9 = 1.7777778F;
    public static final float _3_4 = 0.75F;
    public static final float _9_16 = 0.5625F;
    /**
     * Public and non-final like MODEL_RATIO, so it is shared, writable state that starts at the
     * 16:9 value and holds whatever was last assigned to it.
     */
    public static float _RATIO = 1.7777778F;
    public static final String refToImageTemplateItemEffectsType = "7121";
    /**
     * A boxed Boolean fixed to TRUE; being final it can never change, so reading it always yields
     * true.
     */
    public static final Boolean FLAG_DISLIKE_CHANGE = Boolean.TRUE;
    /**
     * 5000 is 5 * MS, five seconds counted in milliseconds.
     */
    public static final Long MS_WAIT_TIP = 5000L;
    /**
     * Process-wide slots for Activity instances, each null until some code assigns it; being
     * static, an Activity stored here stays reachable until the slot is set back to null.
     */
    public static Activity homeActivity = null;
    public static Activity splashLoading = null;
    public static Activity splashguide1 = null;
    public static Activity splashguide2 = null;
    public static Activity splashguide3 = null;
    public static Activity splashnativead = null;
    public static Activity splashnativeadFirst = null;
    public static Activity previewFusionActivity = null;
    public static Activity aiPhotoCropActivity = null;
    /**
     * Writable flags that start false and keep any value written to them until the process ends;
     * they are plain statics with no synchronization.
     */
    public static boolean isRemoveWatermarkOnce = false;
    public static boolean isRemoveAiWatermarkOnce = false;

    /**
     * From API level 30 on, returns the app-specific DCIM folder on external storage, otherwise
     * the public DCIM subfolder from getExportDir. getExternalFilesDir can return null when shared
     * storage is not mounted, and the chained getAbsolutePath then throws NullPointerException, so
     * mounted storage is a precondition on that path.
     */
    public static String externalDir(Context context) {
        return isScopeStorageEnabled() ? context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath()
                : getExportDir(context);
    }

    /**
     * Joins the app's internal cache directory and the app name with every space character
     * removed, e.g. a name "My App" gives ".../cache/MyApp"; tabs and other whitespace are kept,
     * and the folder is not created.
     */
    public static String getCachedDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator
                + context.getResources().getString(StringRes.app_name).replace(" ", "");
    }

    /**
     * Maps a category code to a label: 110 or 501 gives "picture", 100 gives "MV", and any other
     * value, including negatives and unknown codes, gives "face". The "MV" and "face" results
     * equal VALUE_MV and VALUE_FACE.
     */
    public static String getCategoryName(int categoryType) {
        // The picture case is tested first by exclusion, so 100 is reached only for codes that are
        // neither 110 nor 501.
        if (categoryType != 110 && categoryType != 501) {
            if (categoryType == 100) {
                return "MV";
            }
            return "face";
        }
        return "picture";
    }

    /**
     * Builds the public DCIM path plus the space-free app name, e.g. ".../DCIM/MyApp" for "My
     * App"; it only composes the string and does not check or create the folder.
     */
    public static String getExportDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + context.getResources().getString(StringRes.app_name).replace(" ", "");
    }

    /**
     * Builds a unique-ish file name for a clip under files/mv/temp: start 1500 and duration 3000
     * give "clip_s1500_d3000_T.mp4", where T is the current time in milliseconds.
     */
    public static String getMvClipPath(Context context, long start, int duration) {
        // The directory part mixes a literal "/" with File.separator; both are "/" on Android, so
        // the result is a normal path. Two calls with the same arguments in the same millisecond
        // return the same name, and the mv/temp folder must already exist before anything writes
        // there.
        String absolutePath = context.getFilesDir().getAbsolutePath();
        String separator = File.separator;
        return absolutePath + "/mv" + separator + "temp" + separator + "clip_s" + start + "_d" + duration + "_"
                + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Names a compressed output after the target size and the current time: a Point of (720, 1280)
     * gives ".../mv/temp/compress_720_1280_T.mp4"; a null point throws NullPointerException when x
     * is read.
     */
    public static String getMvCompressPath(Context context, Point point) {
        String absolutePath = context.getFilesDir().getAbsolutePath();
        String separator = File.separator;
        return absolutePath + "/mv" + separator + "temp" + separator + "compress_" + point.x + "_" + point.y + "_"
                + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Unlike the clip and compress paths, this one has no timestamp, so the same source path
     * always maps to the same thumbnail file and a thumbnail made earlier can be found again.
     */
    public static String getMvVideoThumbPath(Context context, String path) {
        // The check that follows uses ==, which compares references: only when toFileName hands
        // back the very same String object is the plain file name used, and an equal but separate
        // String counts as converted.
        String converted = PathNameUtils.INSTANCE.toFileName(path);
        // the plain file name is used when the path comes back unchanged
        String fileName = converted == path ? new File(path).getName() : converted;
        String absolutePath = context.getFilesDir().getAbsolutePath();
        String separator = File.separator;
        // When the plain-name case applies, "/sdcard/a/clip.mp4" yields
        // ".../mv/temp/vid_thumb_clip.mp4.jpg": the source extension stays and ".jpg" is added
        // after it.
        return absolutePath + "/mv" + separator + "temp" + separator + "vid_thumb_" + fileName + ".jpg";
    }

    /**
     * A fixed "preEffect" entry inside the internal cache directory, which the system may clear
     * when storage runs low.
     */
    public static String getPreCloudEffectCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + "preEffect";
    }

    /**
     * true picks the internal cache folder from getCachedDir, false the DCIM location from
     * externalDir, with externalDir's mounted-storage precondition.
     */
    public static String getSaveDir(Context context, boolean useCache) {
        return useCache ? getCachedDir(context) : externalDir(context);
    }

    /**
     * True on API level 30 and above; externalDir relies on this single switch to choose between
     * app-specific and public storage.
     */
    public static boolean isScopeStorageEnabled() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Holds one shared cache path for compressed images; reading path before init returns the
     * empty string, which is a relative location rather than a cache folder.
     */
    public static class ImageCompress {
        /**
         * Public and writable, so any code can replace it, and a later init call overwrites it
         * again.
         */
        public static String path = "";

        /**
         * Sets path to the cache directory plus "image_compress"; it only builds the string, so
         * the folder has to be created before files are written there.
         */
        public static void init(Context context) {
            path = context.getCacheDir().getAbsolutePath() + File.separator + "image_compress";
        }
    }
}
