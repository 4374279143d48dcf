/*
 * Turns an integer status code into a user-facing message, looking up each message by string
 * resource name through RUtils against the given activity. Codes with their own case get a
 * dedicated message, and every other value, including several constants declared here, gets a
 * generic message with the code appended.
 */
package com.rensara.utils;

import android.app.Activity;

public class StateCodeUtil {

	public static final int OPERATOR_SUCCESS = 0; // 操作成功
	public static final int SERVER_ERROR = -1; // 服务器内部错误
	public static final int CODE_FAIL = 2; // 执行错误
	/**
	 * Has no case in getStringByCode, as with SERVER_ERROR, NO_GOOGLE_KEY, NO_RELATED and the
	 * codes -2, -3, -5 and -6 below, so each of them gets the generic message followed by its
	 * number.
	 */
	public static final int ACCESS_TOKEN_ERROR = -4;

	public static final int NO_NETWORK = -200; // 当前无网络
	public static final int PWD_ERROR = 1002;// 用户名 密码 错误
	public static final int NO_GOOGLE_KEY = 4018;// 缺少开启谷歌相关功能的key

	private static final int PARAM_ERROR = -2; // 参数缺失
	private static final int SIGN_ERROR = -3; // 获取签名失败
	private static final int DATA_INCONSISTENCY = -5; // 数据缺失
	private static final int SWITCH_OFF = -6; // 开关没开

	private static final int USER_NO_EXISTS_ERROR = 1001;// 用户名错误
	private static final int THIRD_ALREADY_BINDED = 1003;// 三方以被绑定
	public static final int NO_RELATED = 1004;// 没有绑定
	private static final int BLACKLIST_LIMIT = 1005;// 黑名单限制
	private static final int ALEADY_EXISTED = 1006;// 账号已存在
	private static final int ALREADY_BINDED_THIRD = 1007;// 已经绑定其他的第三方账号
	private static final int HAS_ALEADY_NAME = 1008;// 已经注册过名字
	private static final int ACC_ALREADY_BINDED_MAIL = 1009;// 绑定的账号已经绑定其他的邮箱账号
	private static final int ALREADY_BINDED = 1010;// 已经绑定类型
	public static final int NOT_BIND_EMAIL = 1014;// 没有绑定邮箱没有注册
	private static final int EMAIL_ERRRO = 1015;// 邮箱不合法
	// 支付相关
	private static final int EG_NOT_ENOUGH = 2010; // 金币不足,余额不足
	private static final int GOOGLE_VERIFY_ERROR = 2006; // 谷歌验证不通过
	private static final int GOODS_PAY_FAIL = 2012; // 道具支付失败



	/**
	 * These three private values are used only as case labels in getStringByCode.
	 */
	private static final int NO_SUCH_APPINFO = 3002;
	private static final int REACH_MAX_PUR_TIMES = 2017;
	private static final int REACH_MAX_ALL_TIMES = 2018;

	/**
	 * The activity serves only as the context for the resource lookup, and exactly one lookup runs
	 * per call, so the empty initial value is always replaced.
	 */
	public static String getStringByCode(Activity context,int code) {
		String state = "";
		// Case labels must be distinct compile-time constants, so a new code whose value matches
		// one already listed will not compile.
		switch (code) {
			case OPERATOR_SUCCESS:
				state = getString(context,"eg_new_string_operator_success");
				break;
			case NO_NETWORK:
				state = getString(context,"eg_new_string_network_error");
				break;
			case ACC_ALREADY_BINDED_MAIL:
				state = getString(context,"eg_new_user_acc_already_banded_email_tips");
				break;
			case PWD_ERROR:
				state = getString(context,"eg_new_string_password_error");
				break;
			case ALEADY_EXISTED:
				state = getString(context,"eg_new_string_user_exist_error");
				break;
			case USER_NO_EXISTS_ERROR:
				state = getString(context,"eg_new_string_user_unexist_error");
				break;
			case BLACKLIST_LIMIT:
				state = getString(context,"eg_new_user_blacklist_limit");
				break;
			case ALREADY_BINDED_THIRD:
				state = getString(context,"eg_new_string_already_bind_third");
				break;
			case ALREADY_BINDED:
				state = getString(context,"eg_new_string_already_bind");
				break;
			case THIRD_ALREADY_BINDED:
				state = getString(context,"eg_new_string_third_already_binded");
				break;
			case EMAIL_ERRRO:
				state = getString(context,"eg_new_string_email_error");
				break;
			case EG_NOT_ENOUGH:
				state = getString(context,"eg_new_string_eg_not_enough");
				break;
			case GOOGLE_VERIFY_ERROR:
				state = getString(context,"eg_new_string_google_verify_not_pass");
				break;
			case GOODS_PAY_FAIL:
				state = getString(context,"eg_new_string_google_pay_fail_error");
				break;
			case NO_SUCH_APPINFO:
				state = getString(context,"eg_new_string_no_such_appinfo");
				break;
			// CODE_FAIL (2) maps to the resource named eg_new_error_get_fb_login_tips rather than
			// to a general failure text.
			case CODE_FAIL:
				state = getString(context,"eg_new_error_get_fb_login_tips");
				break;
			case HAS_ALEADY_NAME:
				state = getString(context,"eg_new_has_aleady_relate_acc");
				break;
			case NOT_BIND_EMAIL:
				state = getString(context,"eg_new_string_not_binding_email_error");
				break;
			case REACH_MAX_ALL_TIMES:
				state = getString(context,"eg_new_order_reach_all_max_tips");
				break;
			case REACH_MAX_PUR_TIMES:
				state = getString(context,"eg_new_order_reach_per_max_tips");
				break;
			// Unlisted codes append the number to the generic text: code -4 yields the
			// eg_new_code_error_public_tips string followed by "-4", with no separator added here.
			default:
				state = getString(context,"eg_new_code_error_public_tips")+code;
				break;
		}
		return state;
	}



	/**
	 * Every lookup goes by resource name, so a misspelled name is not caught at compile time.
	 */
	private static String getString(Activity context,String resName){
		return RUtils.getString(context,resName);
	}


}
