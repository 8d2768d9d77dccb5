/*
 * Holds the constants shared by the app: where requests go, what each method is called, how each
 * parameter is named, and which keys the preferences and intents use. Several constants hold the
 * same text, for example every "user_id" field, so changing one leaves the others as they are, and
 * each must still match the name the server expects.
 */
package com.welrenex.baarapp.common;

/**
 * Constant values: web service address and method names, request field names, preference keys,
 * date formats and intent keys.
 */
public class CV {

    /* web service */
    public static final String SERVER = System.getProperty("baara.server", "http://127.0.0.1:8765/");
    /**
     * Example: WEBSERVICE_URL + METHODNAME_LOGIN gives SERVER + "webservice/login".
     */
    public static final String WEBSERVICE_URL = SERVER + "webservice/";
    public static final String GOOGLE_PROFILE = SERVER + "people/";
    /**
     * It starts with "?", so it must be the first query part appended after a path.
     */
    public static final String GOOGLE_FIELD_KEY = "?fields=image";

    /* method names */
    public static final String METHODNAME_LOGIN = "login";
    public static final String METHODNAME_REGISTER = "register";
    public static final String METHODNAME_FORGET_PASSWORD = "forget_password";
    public static final String METHODNAME_UPDATE_GCM = "update_gcm";
    public static final String METHODNAME_GETCITY = "get_city";
    public static final String METHODNAME_GET_EXPIRY_DATE = "get_expiry_date";
    public static final String METHODNAME_JOBLIST = "job_list";
    public static final String METHODNAME_JOB_SEARCH = "job_search";
    public static final String METHODNAME_JOBDETAIL = "job_detail";
    /**
     * These three lack the METHODNAME_ prefix but sit among the method names all the same.
     */
    public static final String JOB_VIEW_APPLY = "job_view_apply";
    public static final String JOB_APPLY_VIEW_SAVED_LIST = "job_apply_view_saved_list";
    public static final String SUBSCRIPTION_PLAN = "subscription_plan";
    public static final String METHODNAME_USER_PAYMENT = "user_payment";
    public static final String METHODNAME_ORANGE_DETAIL = "orange_detail";
    public static final String METHODNAME_GET_FORUM_CATEGORY = "get_forum_category";
    public static final String METHODNAME_FORUM_LIST = "forum_list";
    public static final String METHODNAME_CREATE_FORUM = "create_forum";
    public static final String USER_DETAIL = "user_detail";
    public static final String JOB_PROFILE_UPDATE = "profile_update";
    public static final String METHODNAME_CHANGE_PASSWORD = "change_password";

    /* login */
    public static final String LOGIN_USERNAME = "email";
    public static final String LOGIN_PASSWORD = "password";
    public static final String DEVICE_ID = "device_id";
    public static final String SOCIAL_ID = "social_id";
    public static final String SOCIAL_TYPE = "social_type";
    public static final String SOCIAL_IMAGE = "social_image";
    /**
     * Result codes are ints, 1 for success and 0 for failure; any other value matches neither.
     */
    public static final int LOGIN_RESPONSE_SUCCESS = 1;
    public static final int LOGIN_RESPONSE_FAIL = 0;

    /* registration */
    public static final String REGISTRATION_USERNAME = "user_name";
    public static final String REGISTRATION_SURNAME = "surname";
    public static final String REGISTRATION_EMAIL = "email";
    public static final String REGISTRATION_MOBILE = "mobile";
    public static final String REGISTRATION_PASSWORD = "password";
    public static final String REGISTRATION_DEVICE_ID = "device_id";
    public static final String GCM_ID = "gcm_id";

    /* forgot password */
    public static final String FORGET_PASSWORD_USER_EMAIL = "email";

    /* device token update */
    public static final String UPDATE_GCM_USER_ID = "user_id";
    public static final String UPDATE_GCM_DEVICE_ID = "device_id";
    public static final String UPDATE_GCM_GCM_ID = "gcm_id";

    /* expiry date */
    public static final String USER_ID_FOR_EXPIRY_DETAIL = "user_id";

    /* job list and search */
    public static final String JOBLIST_LANGUAGE = "lang";
    public static final String JOBLIST_OFFSET = "offset";
    public static final String JOB_SEARCH_LAN = "lang";
    public static final String JOB_SEARCH_JOB_TITLE = "job_title";
    public static final String JOB_SEARCH_CITY_ID = "city_id";
    public static final String JOB_SEARCH_OFFSET = "offset";
    public static final String JOB_TYPE = "job_type";

    /* job detail, view / save / apply and the user's lists */
    public static final String JOB_ID = "job_id";
    /**
     * JOB_ID and JOB_ID_2 hold the same text, as do TYPE and JOB_APPLY_LIST_TYPE, so either
     * constant of a pair sends the same field.
     */
    public static final String JOB_ID_2 = "job_id";
    public static final String TYPE = "type";
    public static final String JOB_APPLY_LIST_USER_ID = "user_id";
    public static final String JOB_APPLY_LIST_TYPE = "type";

    /* user payment */
    public static final String USER_PAYMENT_PAYMENT_TYPE = "payment_type";
    public static final String USER_PAYMENT_USER_ID = "user_id";
    public static final String USER_PAYMENT_PAYMENT_AMOUNT = "payment_amount";
    public static final String USER_PAYMENT_SUBSCRIPTION_ID = "subscription_id";
    public static final String USER_PAYMENT_SUBSCRIPTION_DURATION = "subscription_duration";
    public static final String USER_PAYMENT_SUBSCRIPTION_PAYMENT_TOKEN = "payment_token";
    public static final String PAYPAL_CLIENT_ID = "paypal-client-id-placeholder";

    /* forum */
    public static final String FORUM_LIST_CAT_ID = "cat_id";
    public static final String FORUM_LIST_PARENT_ID = "parent_id";
    public static final String FORUM_LIST_OFFSET = "offset";
    public static final String FORUM_LIST_LANG = "lang";
    public static final String CREATE_FORUM_USER_ID = "user_id";
    public static final String CREATE_FORUM_CAT_ID = "cat_id";
    public static final String CREATE_FORUM_QUE = "forum_topic";
    public static final String CREATE_FORUM_PARENT_ID = "parent_id";

    /* user detail and profile update */
    public static final String DETAIL_USER_ID = "user_id";
    public static final String JOB_PROFILE_UPDATE_USER_ID = "user_id";
    public static final String JOB_PROFILE_UPDATE_USER_NAME = "user_name";
    public static final String JOB_PROFILE_UPDATE_USER_SURNAME = "surname";
    public static final String JOB_PROFILE_UPDATE_USER_EMAIL = "email";
    public static final String JOB_PROFILE_UPDATE_USER_MOBILE = "mobile";
    public static final String JOB_PROFILE_UPDATE_COUNTRY_CODE = "country_code";
    public static final String JOB_PROFILE_UPDATE_EXP_MONTH = "exp_month";
    public static final String JOB_PROFILE_UPDATE_EXP_YEAR = "exp_year";
    public static final String JOB_PROFILE_UPDATE_PROFILE_IMAGE = "profile_image";
    public static final String JOB_PROFILE_UPDATE_USER_CV = "user_cv";
    public static final String JOB_PROFILE_UPDATE_USER_COVERLETTER = "user_coverletter";

    /* change password */
    public static final String CHANGE_PASSWORD_USER_ID = "user_id";
    public static final String CHANGE_PASSWORD_OLD_PASSWORD = "old_password";
    public static final String CHANGE_PASSWORD_NEW_PASSWORD = "new_password";

    /* preference keys */
    public static final String USER_ID = "sp_user_id";
    public static final String USER_TYPE = "sp_user_type";
    public static final String USER_FIRST_NAME = "sp_user_first_name";
    public static final String USER_LAST_NAME = "sp_user_last_name";
    public static final String USER_EMAIL = "sp_user_email";
    public static final String USER_PROFILE_PIC = "sp_user_profile_pic";
    /**
     * BaaraApplication writes this on first run with "fr" or "en" and never overwrites it there.
     */
    public static final String DEVICE_LANGUAGE = "sp_device_language";
    public static final String GCM_REGISTRATION_ID = "sp_gcm_registration_id";

    /* intent keys */
    public static final String INTENT_FORUM_CATEGORY_ID = "forum_category_id";
    public static final String INTENT_FORUM_NAME = "forum_name";

    /* validation and dates: the server sends dates as dateFormate1, the screens show dateFormate2 */
    public static final String Valid = "valid";
    /**
     * Both formats use the same three fields in opposite order, so converting swaps the day and
     * year positions. MM is month, whereas mm would be minutes.
     */
    public static final String dateFormate1 = "yyyy-MM-dd";
    public static final String dateFormate2 = "dd-MM-yyyy";
}
