/*
 * Holds the app's shared constants: integer codes for activity results and permission requests,
 * base addresses for server images and videos, string keys that callers pair with values, and the
 * short codes the server uses for course types, banner slots and order states. Nothing here is
 * computed, and every member is a compile-time constant, so callers inline the values and must be
 * rebuilt when one changes.
 */
package com.ps.gsp.gatherstudypithy.utils;

public class Constant {
    /**
     * Each int code in this class, from 1 up to 1008, differs from the others, so a caller that
     * gets one back can tell which it received; keep any new code distinct from all of them.
     */
    public static final int GET_LOCATION_REQUEST_CODE = 1008;
    public static final int DELETE_MY_CHILD_SUCCESS = 1007;
    public static final int UPDATE_MY_CHILD_INFO = 1006;
    public static final int NEW_ADD_CHILD = 1005;
    public static final int VIEW_USER_INFO_REQUEST_CODE = 1004;
    public static final int USERINFO_UPDATE_AVATAR_REQUEST_CODE = 1003;
    public static final int UPDATE_CHILD_INFO_REQUEST_CODE = 1002;
    public static final int NEW_ADD_CHILD_REQUEST_CODE = 1001;
    /**
     * The home banner base uses a different host from IMAGE_BASE_URL, so banner pictures and other
     * pictures are built from different bases.
     */
    public static final String HOME_BANNER_BASE_URL = "http://manage.study-app.example/imageServer";
    public static final String IMAGE_BASE_URL = "http://app.study-app.example/imageServer";
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final String VIDEO_BASE_URL = "http://app.study-app.example/videoServer";
    /**
     * Plain string keys: only their spelling matters, and the writing side and the reading side
     * must use the same constant.
     */
    public static final String HELP_ID = "help_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_PHONE = "student_phone";
    public static final String AGENCY_ID = "agency_id";
    public static final String COURSE_TYPE_T000 = "T000";//入学指导
    public static final String COURSE_TYPE_T001 = "T001";//在线答疑
    public static final String COURSE_TYPE_T002 = "T002";//一对一家教
    public static final String BANNER_TYPE_T01 = "T01";//首页海报栏
    public static final String BANNER_TYPE_T02 = "T02";//首页banner
    public static final String BANNER_TYPE_T03 = "T03";//精选banner
    public static final String BANNER_TYPE_T04 = "T04";//搜索banner
    public static final String COURSE_INFO = "course_info";
    public static final String COURSE_CATEGORY_ID = "course_category_id";
    public static final String INSTITUTION_ID = "institution_id";
    public static final String INSTITUTION_NAME = "institution_name";//机构名称
    public static final String ORDER_INFO = "order_info";//订单信息
    public static final String PINTUAN_PRE_ORDER_INFO = "pintuan_pre_order_info";//拼团购课页面信息
    public static final String PINTUAN_COURSE_DETAIL = "pintuan_course_detail";//拼团详情页信息
    public static final String LESSON_ID = "lesson_id";
    public static final String WEB_URL = "web_url";
    public static final String WX_ACTION_LOGIN = "wx_action_login";
    public static final String WX_ACTION_WEBPAGE = "wx_action_webpage";
    public static final String WX_ACTION_OAUTH = "wx_action_oauth";
    /**
     * PictureSelectorUtils.createSinglePhoto passes this to ActivityCompat.requestPermissions when
     * camera, audio or storage access is missing.
     */
    public static final int REQUEST_CODE_REQUEST_CAMERA_PERMISSION = 999;
    /**
     * 申请退款界面request code
     */
    public static final int REQUEST_CODE_APPLY_REFUND = 109;

    public static final String GO_TO_NEW_ADD_INTENT = "go_to_new_add_intent";
    public static final int ERROR_CODE_400 = 400;
    public static final String UPDATE_DATA_MY_ORDER_ALL = "update_data_my_order_all";
    public static final String MY_ORDER_TYPE = "my_order_type";
    public static final String MY_ORDER_STATUS = "my_order_status";
    public static final String MY_ORDER_CODE = "my_order_code";
    public static final String MY_ORDER_NO = "my_order_no";
    public static final String MY_ORDER_AMOUNT = "my_order_amount";
    public static final String MY_ORDER_INDEX = "my_order_index";
    //我的订单状态
    public static final String MY_ORDER_STATUS_WAIT_PAY = "S01";//待付款
    /**
     * Order states start with S and refund states with R. S00, S01 and S0A are reused below for
     * group-buy orders, so a status string alone does not say which meaning applies without the
     * order type.
     */
    public static final String MY_ORDER_STATUS_PAYING = "S02";//待开课
    public static final String MY_ORDER_STATUS_COMPLETE = "S0A";//已完成
    public static final String MY_ORDER_STATUS_LOSE = "S00";//失效
    public static final String MY_ORDER_STATUS_REFUND = "S0R";//已退款
    public static final String MY_ORDER_STATUS_REFUND_LOADING = "R01";//退款中
    public static final String MY_ORDER_STATUS_REFUND_COMPLETE = "R0A";//退款完成
    public static final String MY_ORDER_STATUS_REFUND_CANCLE = "R00";//驳回
    //拼团订单状态，多了一个待分享
    public static final String MY_ZL_ORDER_STATUS_COMPLETE = "S0A";//已完成
    /**
     * S01 means waiting to share here but waiting to pay for ordinary orders, so compare these
     * constants only against group-buy orders.
     */
    public static final String MY_ZL_ORDER_STATUS_WAIT_SHARE = "S01";//待分享
    public static final String MY_ZL_ORDER_STATUS_LOSE = "S00";//失效

    //loginActivity finish type
    public static final String LOGINACTIVITY_FINISH_TYPE = "login_finish_type";
    public static final int LOGINACTIVITY_FINISH_TYPE_UNREGIST = 1;
    public static final String HISTORY_SEARCH_RECORD_LIST = "history_search_record_list";


}
