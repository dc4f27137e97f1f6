/*
 * Collects the server base addresses and the relative endpoint paths that IGSPithy names in its
 * @POST annotations. The paths have no leading slash, so resolving one against a base that ends in
 * a slash appends it instead of replacing the base's path. Some paths are shared by two constants
 * or are easy to confuse; these are noted below.
 */
package com.ps.gsp.gatherstudypithy.api;

public class APIManage {
    /**
     * Ends with a slash, which lets the slash-less relative paths below append under it when
     * resolved.
     */
    public static final String BASE_URL = "https://api.learning-app.example/";
    /**
     * Unlike BASE_URL, the image and video bases end without a slash.
     */
    public static final String BASE_IMAGE_URL = "http://api.learning-app.example/imageServer";
    public static final String BASE_VIDEO_URL = "http://api.learning-app.example/videoServer";

    /**
     * Every path is a compile-time string literal, which Java requires for it to serve as an
     * annotation value in IGSPithy.
     */
    public static final String RECORD_USER_ACTIVE_NUMBER = "app/userLoginController/insertUserLogin.do";
    public static final String GET_AUTH_CODE = "app/smsVerifyController/getVerifyCode.do";
    public static final String LOGIN = "app/userController/parentVerifyCodeLogin.do";
    /**
     * Same path as GET_CITY, so both constants reach one endpoint.
     */
    public static final String LOCATION_SELECT = "app/regionController/getRegionAll.do";//地址选择
    /**
     * The two upload paths lack the app/ prefix the other endpoints share, and IGSPithy sends them
     * as multipart requests.
     */
    public static final String UPLOAD_IMAGE = "uploadFileController/uploadAgencyImage.do";
    public static final String UPLOAD_FILE = "uploadFileController/uploadLessonVideo.do";
    public static final String GET_BANNER_DATA = "app/bannerController/findBannerList.do";//获取轮播图数据
    /**
     * IGSPithy calls this with no body and a JSON content-type header, unlike every other
     * endpoint.
     */
    public static final String GET_CITY = "app/regionController/getRegionAll.do";//获取全部省市区
    public static final String GET_HOT_SEARCH_LIST = "app/labelController/getHotLabels.do";//获取首页热点cell数据
    public static final String HOME_COURSE_LIST = "app/lessonController/findParentLessonByCategoryIdList.do";//获取首页课程数据
    public static final String GET_INSTITUTION_CATEGORY_TAG_LIST = "app/labelController/getAgencyLabelSortList.do";//获取机构分类标签
    public static final String GET_INSTITUTION_LIST = "app/agencyController/findParentAgencyList.do";//获取机构列表
    public static final String GET_INSTITUTION_DETAIL = "app/agencyController/getParentAgencyDetail.do";//获取机构详情
    public static final String GET_INSTITUTION_COURSE_LIST = "app/lessonController/findParentLessonByAgencyIdList.do";//获取机构课程列表
    public static final String GET_OPEN_GROUP_LIST = "app/lessonCollageController/openGroupList.do";//开团列表
    public static final String GET_COURSE_DETAIL = "app/lessonController/getParentLessonDetail.do";//获取课程详情
    public static final String DELETE_ORDER = "app/orderController/deleteOrderByOrderId.do";//删除订单
    public static final String DEL_MY_CHILD = "app/userStudentDetailController/deleteUserStudentDetailByStudentId.do";//删除我的学生
    public static final String GET_COURSE_INFO = "app/lessonController/myOrderLessonImformation.do";//获取套餐详细信息
    public static final String GET_USER_INFO = "app/userParentDetailController/getUserParentDetail.do";//获取用户信息
    public static final String UPDATE_USER_INFO = "app/userParentDetailController/updateUserParentDetail.do";//修改用户信息
    public static final String GET_STUDENT_LIST = "app/userStudentDetailController/myChildList.do";//获取学生信息列表
    public static final String ADD_MY_CHILD = "app/userStudentDetailController/insertUserStudentDetail.do";//添加我的学生信息
    public static final String GET_MY_CHILD_INFO = "app/userStudentDetailController/getUserStudentDetailByStudentId.do";//获取我的学生信息
    public static final String UPDATE_MY_CHILD = "app/userStudentDetailController/updateUserStudentDetail.do";//修改我的学生信息
    /**
     * Feeds getPcdList, which parses PcdBean, while GET_CITY feeds getCity, which parses CityBean.
     */
    public static final String GET_CITY_LIST = "app/regionController/getRegionThreeLevel.do";//获取省市区列表
    public static final String HOME_SEARCH = "app/homepageController/homepageSearch.do";//首页搜索
    public static final String COURSE_CATEGORY_LIST = "app/lessonCategoryController/getLessonCategoryList.do";//课程分类列表
    /**
     * SUBMIT_ORDER and SHARE_HELP_FREE_ORDER hold the same path; IGSPithy parses its reply as
     * SubmitOrderBack for one and SubmmitHelpOrderBack for the other.
     */
    public static final String SUBMIT_ORDER = "app/orderController/order.do";//提交套餐订单
    public static final String SHARE_HELP_FREE_ORDER = "app/orderController/order.do";//分享助力免费课订单
    /**
     * Both payment-related endpoints parse their replies as AliPayInfo in IGSPithy.
     */
    public static final String GET_PAY_STATE = "app/payController/afterPay.do";//获取支付状态
    public static final String PAYMENT_ALIPAY = "app/alipayController/alipayIos.do";//阿里支付
    public static final String GET_BACK_NEED_COURSE = "app/feedbackController/getRequiredCourses.do";//获取缺少和意向的课程
    public static final String SUBMIT_BACK_NEED_COURSE = "app/feedbackController/feedbackDetail.do";//提交缺少和意向的课程
    public static final String GET_HELP_ZONE_LIST = "app/lessonHelpController/getLessonHelpList.do";//获取助力专区列表
    public static final String GET_MY_HELP_ORDER_DETAIL = "app/orderController/getParentHelpOrderDetail.do";//获取助力免费课订单详情
    public static final String MY_ORDER_LIST = "app/orderController/getParentCollageOrderList.do";//我的订单列表
    public static final String CANCLE_ORDER = "app/orderController/cancelOrder.do";//取消订单
    public static final String ORDER_DETAIL = "app/orderController/getParentCollageOrderDetailByOrderCode.do";//订单详情
    /**
     * IGSPithy parses the refund reply as MyOrder, the same type as the order list.
     */
    public static final String APPLY_REFUND = "app/refundController/insertRefund.do";//申请退款
    public static final String ROLL_BACK_ORDER_STATUS_BY_S02 = "app/orderController/rollBackOrderStatusByS02.do";//如果订单是s02状态退款申请失败，手动回滚状态。
    public static final String GET_MY_ZL_ORDER_LIST = "app/orderController/getParentHelpOrderList.do";//获取助力免费课订单列表
    public static final String GET_MY_FREE_ORDER_LIST = "app/lessonHelpController/myHelpFreeOrdersList.do";//我的免费课助力
}
