/*
 * Holds server endpoint URLs built by appending paths to BASE_URL, plus a channel name and the ID
 * document labels. All are computed once when the class is first loaded, so the system property
 * must be set before any code reads a constant.
 */
package com.dorvilia.android.utils;

/**
 * The backend's addresses. The base address is one setting, the system property
 * "dorvilia.server", with this machine as its default.
 */
public class Constant {

    /**
     * The default ends with a slash and paths are appended without one, so a configured address
     * must also end in a slash; without it "user/login" would run into the host or port.
     */
    public static final String BASE_URL = System.getProperty("dorvilia.server", "http://127.0.0.1:8080/");

    public static final String CN_HOTEL_CONFIG = BASE_URL + "cn/hotel/config";
    public static final String CN_HOTEL_LIST = BASE_URL + "cn/hotel/list";
    public static final String HOTEL_SEARCH = BASE_URL + "cn/hotel/search";
    public static final String CN_HOTEL_DETAIL = BASE_URL + "cn/hotel/detail";
    public static final String CN_AROUND_LOCATION = BASE_URL + "cn/around/location";
    public static final String NEARBY_LIST = BASE_URL + "cn/around/list";
    public static final String SUBMIT_ORDER = BASE_URL + "order/submit";
    public static final String ALIPYA_CHARGE = BASE_URL + "order/charge";
    public static final String SUBMIT_ALIPAY_ORDER = BASE_URL + "order/paid";
    public static final String LOGIN_IN = BASE_URL + "user/login";
    public static final String EDIT_USER_INFO = BASE_URL + "user/edit";
    public static final String USEREXTRA_DATA = BASE_URL + "user/extra";
    public static final String ORDER_LIST = BASE_URL + "user/orders";
    public static final String COUPON_LIST = BASE_URL + "user/coupons";
    public static final String CASHBACK_LIST = BASE_URL + "user/cashback";
    public static final String PROMOTION = BASE_URL + "user/promotion";
    public static final String COLLECT_HOTELS = BASE_URL + "cn/hotel/collect";
    public static final String WORLD_ARTICLE_LIST = BASE_URL + "world/article/list";
    public static final String WORLD_ARTICLE_LIKE = BASE_URL + "world/article/like";
    public static final String WORLD_ARTICLE_SEARCH = BASE_URL + "world/article/search";
    public static final String WORLD_ARTICLE_TAGS = BASE_URL + "world/article/tags";
    public static final String VALID_COUPON = BASE_URL + "user/coupon/valid";
    public static final String CASH_WITHDRAW = BASE_URL + "user/cashback/withdraw";

    public static final String channelName = "dorvilia";

    /**
     * Labels for ID card, passport and other, in that order; code picking a label by index depends
     * on it.
     */
    public static final String ID_HOLDER_NAME[] = {"身份证", "护照", "其他"};
}
