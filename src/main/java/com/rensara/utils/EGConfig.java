/*
 * Holds the SDK's endpoint URLs as string constants. Two base hosts are defined: a centre host for
 * web pages and an API host with a port. Login and pay service bases are built by appending a path
 * to the API host, and each endpoint appends its own path to one of these bases. Because these are
 * compile-time constant expressions, their values are inlined into the classes that use them, so
 * changing a base only takes effect once those classes are recompiled too.
 */
package com.rensara.utils;

public class EGConfig {

	public static final String EG_HOST_CENTER_MAIN_URL = "http://center.gamehub.example";
	
	public static final String EG_HOST_URL = "http://api.gamehub.example:8093";
	
    /**
     * Every user, code, email and param endpoint below is built on this base.
     */
    public static final String LOGIN_HOST_URL = EG_HOST_URL + "/gameusersdk";
	public static final String HOSET_PAY_URL = EG_HOST_URL + "/gamepaysdk";

	public static final String LOGIN_HOST_REG_URL = LOGIN_HOST_URL + "/user/regist";
	public static final String LOGIN_HOST_GET_YANZMA_URL = LOGIN_HOST_URL + "/code/get_code";
	public static final String LOGIN_HOST_PHONE_CHG_PWD_URL = LOGIN_HOST_URL + "/user/phonenum_reset_password";
	public static final String LOGIN_HOST_EMAIL_FIND_PWD_URL = LOGIN_HOST_URL + "/user/email_reset_password";
	public static final String LOGIN_HOST_CHECK_YANZMA_URL = LOGIN_HOST_URL + "/user/check_code";
	public static final String LOGIN_HOST_BINDING_REGIST = LOGIN_HOST_URL + "/user/regist_bind";
	public static final String LOGIN_HOST_FAST_LOGIN_URL = LOGIN_HOST_URL + "/user/fast_login";
	public static final String LOGIN_HOST_LOGIN_URL = LOGIN_HOST_URL + "/user/login";
	
	/**
	 * Order, price, point and MyCard endpoints are built on the pay base.
	 */
	public static final String HOST_GET_ORDERID_URL = HOSET_PAY_URL + "/purchase_order/create";
	public static final String HOST_RESUME_EGPOINT_URL = HOSET_PAY_URL + "/pay/sdk/purchase_order/eg_pay";
	/**
	 * Despite its place among the pay endpoints, this one sits under the login base.
	 */
	public static final String HOST_OLCFG_URL = LOGIN_HOST_URL + "/param/confirm";
	public static final String HOST_GET_GOOGLE_KEY_URL = HOSET_PAY_URL + "/pay/sdk/google_key/get";
	public static final String HOST_GET_PRICE_URL = HOSET_PAY_URL + "/pay/sdk/good/price";
	public static final String HOST_EGPOINT_QUERY_URL = HOSET_PAY_URL + "/pay/sdk/get_egpoint";
	public static final String HOST_RECHARGE_ORDERID_URL = HOSET_PAY_URL + "/pay/sdk/recharge_order/create";
	
	public static final String HOST_GET_EMAIL_URL = LOGIN_HOST_URL + "/email/get";
	public static final String HOST_BIND_EMAIL_URL = LOGIN_HOST_URL+ "/email/bind";
	
	public static final String HOST_THIRD_PAY_MYCARD_GET_AUTHCODE = HOSET_PAY_URL + "/pay/sdk/mycard/authcode";
	public static final String HOST_THIRD_PAY_MYCARD_SDKCALL = HOSET_PAY_URL + "/pay/sdk/mycard/sdkcall";

    /**
     * The web pages for service, recharge and user centre are built on the centre host, not the
     * API host.
     */
    public static final String HOST_LOGIN_SERVICE = EG_HOST_CENTER_MAIN_URL + "/html";

	public static final String CENTER_HOST_H5_PAY_URL = EG_HOST_CENTER_MAIN_URL + "/recharge/index";
	public static final String CENTER_HOST_USER_CENTER_URL = EG_HOST_CENTER_MAIN_URL + "/user";
}
