/*
 * Turns a numeric status code into a localised message by mapping each known code to a string
 * resource name and looking that name up at runtime in the activity's package. Codes fall in
 * ranges: 0, 2 and the negatives are general outcomes, the 2000s concern user accounts, 3000s
 * tokens and signatures, 4000s orders and payment, 5000s cache, 6000s verification codes and 7000s
 * app setup, with login and phone binding codes higher up. Any unlisted code gets the
 * unknown-error text with the code appended.
 */
package com.rensara.utils;

import android.app.Activity;

public class StateCodeUtil {
	/**
	 * Several codes share one message: 2 and -3 give the network error text, 2003 and 2004 the
	 * user-exists text, and 3001 and 4007 the sign error text.
	 */
	public static String getStringByCode(Activity act, int stateCode){
		String info;
		switch (stateCode) {
		// A timeout is reported with the same network error text as code -3.
		case 2:// STATECODE_TIMEOUT
			info = getString(act , "eg_new_string_network_error");
			break;
		case 0:// STATECODE_SUCCESS
			info = getString(act , "eg_new_string_operator_success");
			break;

		case 2002:// USER_UNEXIST_ERROR
			info = getString(act , "eg_new_string_user_unexist_error");
			break;
		case 2003:// USER_EXIST_ERROR1
			info = getString(act , "eg_new_string_user_exist_error");
			break;
		case 2004:// USER_EXIST_ERROR
			info = getString(act , "eg_new_string_user_exist_error");
			break;
		case 2005:// USER_PHONENUM_EXIST
			info = getString(act , "eg_new_string_phonenum_exist");
			break;
		case 2006:// USER_EMAIL_EXIST
			info = getString(act , "eg_new_string_email_exist");
			break;
		case 2007:// USER_PASSWORD_ERROR
			info = getString(act , "eg_new_string_password_error");
			break;
		case 2008:// USER_USERTYPE_ERROR
			info = getString(act , "eg_new_string_usertype_error");
			break;
		case 2009:// USER_ALREADY_BIND
			info = getString(act , "eg_new_string_already_bind");
			break;
		case 2010:// USER_NEED_BIND_EGACCOUNT
			info = getString(act , "eg_new_string_need_bind_egaccount");
			break;
		case 2011:// BINDING_EMAIL_KEY_ERROR //绑定邮箱密钥错误
			info = getString(act , "eg_new_string_binding_email_key_error");
			break;
		case 2012:// BINDING_EMAIL_CODE_ERROR	//绑定邮箱密码错误
			info = getString(act , "eg_new_string_binding_email_code_error");
			break;
		case 2013:// BINDING_EMAIL_LINK_INVALID	//绑定邮箱链接失效
			info = getString(act , "eg_new_string_binding_email_link_invalid");
			break;
		case 2014:// USER_NOT_BINDING_PHONENUMBER	//没有绑定手机
			info = getString(act , "eg_new_string_not_binding_phonenumber");
			break;
		case 2015:// USER_PHONENUMBER_ERROR	//手机号不对
			info = getString(act , "eg_new_string_phonenumber_error");
			break;
		case 2016:// USER_NOT_BINDING_EMAIL	//没有绑定邮箱
			info = getString(act , "eg_new_string_not_binding_email_error");
			break;
		case 2017:// USER_EMAIL_ERROR	//邮箱错误
			info = getString(act , "eg_new_string_email_error");
			break;
		case 2018: // PHONE_LOGIN_LOCK_NATIONAL_CODE // 纯手机号登录，可登录的国家不是此国家.
			info = getString(act , "eg_new_phone_login_lock_national_code");
			break;
		case 3000:// CACHE_TOKEN_ERROR
			info = getString(act , "eg_new_string_access_token_error");
			break;
		case 3001:// SIGN_ERROR //WRONG_SIGN
			info = getString(act , "eg_new_string_sign_error");
			break;

		case 4000:// ORDER_TYPE_ERROR
			info = getString(act , "eg_new_string_order_type_error");
			break;
		case 4001:// NO_SUCH_ORDER
			info = getString(act , "eg_new_string_no_such_order");
			break;
		case 4002:// ORDER_STATUS_ERROR
			info = getString(act , "eg_new_string_order_status_error");
			break;
		case 4003:// EG_NOT_ENOUGH
			info = getString(act , "eg_new_string_eg_not_enough");
			break;
		case 4004:// ORDER_STATUS_CHANGE_ERROR
			info = getString(act , "eg_new_string_order_status_change_error");
			break;
		case 4005:// ADD_EGPOINT_ERROR
			info = getString(act , "eg_new_string_add_egpoint_error");
			break;
		case 4006:// UNSURPPORTED_CURRENCY
			info = getString(act , "eg_new_string_unsurpported_currency");
			break;
		case 4007:// PAY_SIGN_ERROR
			info = getString(act , "eg_new_string_sign_error");
			break;
		case 4008:// NO_SUCH_APPINFO
			info = getString(act , "eg_new_string_no_such_appinfo");
			break;
		case 4010:// GOOGLE_VERIFY_NOT_PASS
			info = getString(act , "eg_new_string_google_verify_not_pass");
			break;
		case 4012:// OTHER_PAY_ERROR
			//google支付,其他支付错误
			info = getString(act , "eg_new_string_google_pay_fail_error");
			break;
		case 4015:// NO_SUCH_RECORD
			info = getString(act , "eg_new_string_no_such_record");
			break;
		case 4016:// PRICE_ERROR
			info = getString(act , "eg_new_string_price_error");
			break;
		case 4017:// DBGOODS_PRICE_ISNULL
			info = getString(act , "eg_new_string_dbgoods_price_isnull");
			break;
		case 4018:// DBGOODS_PRICE_NOTSAME
			info = getString(act , "eg_new_string_dbgoods_price_notsame");
			break;

		case 5001:// CACHE_ERROR
			info = getString(act , "eg_new_string_something_wrong_with_cache");
			break;

		case 6001:// WRONG_CODE
			info = getString(act , "eg_new_string_wrong_code");
			break;
		case 6002:// SEND_CODE_ERROR
			info = getString(act , "eg_new_string_send_code_error");
			break;
		case 6003:// SEND_CODE_TYPE_ERROR
			info = getString(act , "eg_new_string_send_code_type_error");
			break;
		case 6005:// SEND_CODE_LATER
			info = getString(act , "eg_new_string_send_code_later");
			break;
		case 7001:// SDK_INTERFACE_NOT_ALLOW
			info = getString(act , "eg_new_string_interface_notallow");
			break;
		case 7002:// APPID_IS_EMPTY
			info = getString(act , "eg_new_string_appid_isempty");
			break;
		case 7003:// PLATFORMID_IS_EMPTY
			info = getString(act , "eg_new_string_platformid_isempty");
			break;
		case 20001:// LOGIN_PARAM_ERROR
			info = getString(act , "eg_new_string_login_param_error");
			break;
		case 30001:// PHONE_BIND_CODE_NOT_MATCH
			info = getString(act , "eg_new_string_code_isnot_match");
			break;
		case 30002:// PHONE_ALREADY_REGIST
			info = getString(act , "eg_new_string_phonenum_already_regist");
			break;
		case -3:// STATECODE_NETERROR
			info = getString(act , "eg_new_string_network_error");
			break;
		case -2:
			info = getString(act , "eg_new_string_param_error");
			break;
		case -1:
			info = getString(act , "eg_new_string_server_error");
			break;
		// Digits are appended with no separator; code 9999 gives the unknown-error text
		// immediately followed by 9999.
		default:
			info = getString(act , "eg_new_string_unknown_error")+stateCode;
			break;
		}


		return info;
	}


	/**
	 * getIdentifier returns 0 when no string of that name exists in the package, and getString(0)
	 * then throws Resources.NotFoundException, so each key used above has to exist in the app's
	 * resources.
	 */
	public static String getString(Activity act ,String key){
		return act.getString(act.getResources().getIdentifier(key,"string",act.getPackageName()));
	}


}
