/*
 * Holds string constants for analytics: event names and click or trigger identifiers, most of them
 * prefixed parent_app_, plus a few property keys and process values. The class has no behaviour.
 * Each value is the exact string that gets reported, so editing one changes what is sent under
 * that name while the Java constant keeps its name.
 */
package com.cyvonex.app.playback.sensor;

/**
 * Every member is a public static final String, so the class is reached only through these
 * constant names.
 */
public class SensorsConfig {
    /**
     * These four action strings, down to UPGRADE_TIP_DIALOG_SHOW_ACTION, carry no parent_app_
     * prefix, unlike most identifiers further down.
     */
    public  static final String APK_DOWNLOAD_FAILURE_ACTION = "apk_download_failure_action";

    public  static final String APK_DOWNLOAD_SUCCESS_ACTION = "apk_download_success_action";

    public  static final String APK_DETECTION_ACTION = "apk_detection_action";

    public  static final String UPGRADE_TIP_DIALOG_SHOW_ACTION = "upgrade_tip_dialog_show_action";


    // 引导页登录
    public static final String GUIDE_LOGIN_CLICK = "parent_app_guide_login_click";

    /**
     * The signup values keep camelCase segments such as phoneNumber, verificationCode and babyAge.
     * These segments are part of the string itself, so lowercasing them would produce different
     * identifiers.
     */
    public static final String SIGNUP_PHONENUMBER_BUTTON_CLICK = "parent_app_signup_phoneNumber_button_click";
    public static final String SIGNUP_VERIFICATIONCODE_BUTTON_CLICK = "parent_app_signup_verificationCode_button_click";
    public static final String SIGNUP_REFEREE_CLICK = "parent_app_signup_referee_click";
    /**
     * Grouped with the signup clicks although its value ends in _trigger rather than _click.
     */
    public static final String SIGNUP_BABYAGE_SELECT_TRIGGER = "parent_app_signup_babyAge_select_trigger";
    public static final String SIGNUP_SUCCES = "parent_app_signup_success";
    public static final String SIGNUP_FAIL = "parent_app_signup_fail";



    // 登录
    public static final String PARENT_APP_LOGIN = "parent_app_login";

    // 伴学卡片
    public static final String VALUA_ACCOMPANY_CARD_CHECK_THE_COURSEWARE ="parent_app_accompany_card_check_the_courseware";

    // 伴学点击事件
    public static final String VALUE_CLICK_ID_ACCOMPANY_CLASS_ACTION_CLICK = "parent_app_accompany_class_action_click";
    //课程报告入口
    public static final String VALUE_CLICK_ID_LESSON_REPORT_CLICK = "parent_app_lesson_report_click";
    //预习视频
    public static final String VALUE_CLICK_ID_PREVIEW_VIDEO_CLICK = "parent_app_accompany_preclass_video_click";

    //拓展视频
    public static final String VALUE_CLICK_ID_EXTEND_VIDEO_CLICK = "parent_app_accompany_extend_video_click";

    //预习书本列表
    public static final String VALUE_CLICK_ID_ACCOMPANY_CENTER_BOOK_CLICK = "parent_app_accompany_center_book_click";


    //伴学历史入口
    public static final String VALUE_CLICK_ID_ACCOMPANY_HISTORY= "parent_app_accompany_history_click";

    //跳转我的老师列表
    public static final String VALUE_CLICK_ID_MY_TEACHER_ENTER_CLICK = "parent_app_followedteacher_enter_click";
    //changeteachergroup
    public static final String VALUE_TRIGGER_ID_CHANGE_TEACHER_GROUP = "parent_app_changeteachergroup";
    //跳过老师
    public static final String VALUE_CLICK_ID_SKIP_TEACHER_CLICK = "parent_app_skipteacher_click";
    //老师伴学详情
    public static final String VALUE_CLICK_ID_TEACHER_DETAIL_CLICK = "parent_app_teacherdetail_click";
    //发现伴学页面的伴学书籍
    public static final String VALUE_CLICK_ID_DISCOVER_TEACHER_BOOK_CLICK = "parent_app_discoverteacher_book_click";
    //老师切换组
    public static final String VALUE_CLICK_ID_DISCOVER_TEACHER_GROUP_SWITCH_CLICK = "parent_app_discoverteacher_click";
    //回到首页
    public static final String VALUE_CLICK_ID_DISCOVER_TEACHER_RETURN_CLICK = "parent_app_discoverteacher_return_click";
    //点击老师切换组
    public static final String VALUE_CLICK_ID_DISCOVER_TEACHER_GROUP_CLICK = "parent_app_discoverteacher_group_click";

    // 短视频
    public static final String VALUE_TRIGGER_ID_SHORT_VIDEO_PLAY_SUCCESS = "parent_app_shortvideo_play_success";
    //发现伴学页面的上下滑动
    public static final String VALUE_CLICK_ID_DISCOVER_TEACHER_SLIDING_CLICK = "parent_app_discoverteacher_sliding_click";
    //关注老师
    public static final String VALUE_TRIGGER_ID_FOLLOW_TEACHER_SUCCESS= "parent_app_followteacher_success";
    //取消老师
    public static final String VALUE_TRIGGER_ID_CANCEL_TEACHER_SUCCESS = "parent_app_findteacher_cancel_success_trigger";


    //观看历史
    public static final String VALUE_TRIGGER_ID_ACCOMPANY_HISTORY_MENU="parent_app_accompany_history_menu_trigger";

    //回放播放完成
    public static final String VALUE_CLICK_ID_PLAYBACK_COMPLETE_CLICK ="parent_app_playback_play_complete_trigger";
    //回放退出播放
    public static final String VALUE_CLICK_ID_PLAYBACK_QUIT_CLICK="parent_app_playback_quit_click";

    //下载详情 列表入口
    public static final String VALUE_CLICK_ID_DOWNLOAD_LIST_ENTERANCE_CLICK = "parent_app_download_list_entrance_click";
    //下载 --详情页面视频
    public static final String VALUE_CLICK_ID_DOWNLOAD_LIST_VIDEO_PLAY = "parent_app_download_list_video_play_click";
    //下载视频
    public static final String VALUE_CLICK_ID_VIDEO_PLAYER_DOWNLOAD = "parent_app_video_player_download_click";
    //版本检测 下载重试
    public static final String VALUE_VERSION_CHECK_DOWNLOAD_RETRY_CLICK = "parent_app_version_check_download_retry_click";
    //立即升级
    public static final String VALUE_VERSION_CHECK_IMMEDIETELY_UPGRADE_CLICK = "parent_app_version_check_immedietely_upgrade_click";
    //延迟升级
    public static final String VALUE_VERSION_CHECK_DELAY_UPGRADE_CLICK = "parent_app_version_check_delay_upgrade_click";
    //手动检查进入
    public static final String VALUE_VERSION_CHECK_MANUALLY_CHECK_CLICK = "parent_app_version_check_manually_check_click";

    //冬令营ktv
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_DOWNLOAD="download";
    /**
     * These node values are plain words with no prefix. They are told apart from other strings
     * only by the key they are sent under, not by their text.
     */
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_TAKEPHOTO="takephoto";
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_RECORDING="recording";
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_UPLOAD="upload";
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_ENTER="enter";
    public static final String VALUE_WINTERCAMP_MAIN_PROCESS_NODE_SUCCESS="success";
    //冬令营ktv分享
    public static final String VALUE_CLICK_ID_WINTERCAMP_KTV_SHARE_CLICK = "parent_app_wintercamp_ktv_share_click";
    /**
     * A process id rather than an event name. Like the node values above, it lacks the parent_app_
     * prefix.
     */
    public static final String VALUE_PROCESS_ID_WINTERCAMP_MAIN_PROCESS = "wintercamp_main_process";



    /***
     *  page_lifecycle_track
     */
    //页面生命周期埋点
    public static final String EVENT_PAGE_LIFECYCLE_TRACK = "parent_app_page_lifecycle_track";
    /**
     * Property keys rather than event names: page_name and lifecycle are field names inside a
     * payload, not values stored in one.
     */
    public static final String KEY_PAGE_LIFECYCLE_TRACK_PAGE_NAME = "page_name";
    public static final String KEY_PAGE_LIFECYCLE_TRACK_LIFECYCLE = "lifecycle";

    /***
     * process_chain_record
     */
    //进程链路埋点
    public static final String EVENT_PROCESS_CHAIN_RECORD = "parent_app_process_track";
    /**
     * Keys for a process id and node. They differ from the plain process key that SensorsDataUtils
     * writes into its work_flow payloads, so the two kinds of payload do not share field names.
     */
    public static final String KEY_PROCESS_ID = "process_id";
    public static final String KEY_PROCESS_NODE = "process_node";


    /***
     * version_check_event
     */
    //版本检测事件埋点
    public static final String EVENT_VERSION_CHECK_EVENT = "parent_app_version_check_event";

    /***
     *  Access to the menu
     */
    //个人信息入口埋点
    public static final String VALUA_ME_BABYINFO_MENU_CLICK ="parent_app_me_babyInfo_menu_click";
    /**
     * The VALUE_CLICK_ID_* strings have the same form as the values that
     * SensorsClickHelper.Builder and SensorsDataUtils.setClickSensorData store under click_id.
     * Passing one of them there puts it under that key.
     */
    public static final String VALUE_CLICK_ID_ME_MENU_CLICK = "parent_app_me_menu_click";
    //消息入口埋点
    public static final String VALUE_CLICK_ID_MESSAGE_HOME_ENTERANCE = "parent_app_message_home_entrance_click";
    //分类入口埋点
    public static final String VALUE_CLICK_ID_MESSAGE_SUB_TYPE = "parent_app_messagesub_type_click";
   //减少2g/3g流量
    public static final String VALUE_CLICK_ID_SETTINGS_4G_SWITCH = "parent_app_settings_4G_switch_click";
}
