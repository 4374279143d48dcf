/*
 * Base fragment for SDK screens that finish a login, registration or bind. At creation it caches
 * the host activity, its resources and the event logger. Its helpers store the account locally,
 * set auto-login and the last login type, log analytics and report the result to the login
 * manager. Bind flows call getTokenByBindAcc, which saves the token and fetches user info, then
 * hands off to handleRegOrBindRegGetUserInfo. The public callbacks mGetTokenCallback and
 * mGetUserInfoCallback chain the same token-then-user-info path for other screens. Several helpers
 * finish the host activity.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.event.EGEvent;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	private static String TAG = "BaseFragment";

	/**
	 * Assigned in onCreate from getActivity(); every helper below reads it, so none of them may
	 * run before onCreate.
	 */
	protected Activity context;
	protected EGEvent egEvent;
	protected Resources res;
	/**
	 * Token-error retry counter for handleRegOrBindRegToken, starting at 1. Trace: the first error
	 * retries and sets it to 2, the second retries and sets it to 3, and the third gives up and
	 * resets it to 1.
	 */
	private int count = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EGUtil.log(TAG,"--->onCreate");
		context = getActivity();
		res = context.getResources();
		egEvent = EGEvent.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EGUtil.log(TAG,"--->onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EGUtil.log(TAG,"--->onActivityCreated");

	}

	public void setBackImage(ImageButton back) {
		Drawable drawable = RUtils.getDrawable(context, "eg_new_find_pwd_back_bg");
		// The back drawable is applied only for languages other than zh-CN; for zh-CN the button
		// keeps its existing background.
		if (!EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")) {
			back.setBackground(drawable);
		}
	}

	/**
	 * Chooses zhDrawableName when the language equals zh-CN ignoring case, otherwise drawableName,
	 * and uses it as the layout background.
	 */
	protected void setLoginImage(LinearLayout ll, String drawableName, String zhDrawableName) {
		Drawable drawable = null;
		if (EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")) {
			drawable = RUtils.getDrawable(context, zhDrawableName);
		} else {
			drawable = RUtils.getDrawable(context, drawableName);
		}
		ll.setBackground(drawable);
	}

	private void logEgEventByType(EGUserInfo userInfo) {
		// thirdAccountType is parsed as an integer, so a non-numeric value throws
		// NumberFormatException. Guest, FB and GP types log event ids 56, 49 and 52; any other
		// type logs nothing.
		int type = Integer.valueOf(userInfo.thirdAccountType);
		switch (type) {
			case LoginMgr.LOGIN_TYPE_GUEST:
				egEvent.logEvent(context, 56);
				break;

			case LoginMgr.LOGIN_TYPE_FB:
				egEvent.logEvent(context, 49);
				break;

			case LoginMgr.LOGIN_TYPE_GP:
				egEvent.logEvent(context, 52);
				break;
			default:
				break;
		}

	}

	public void regAccDone(String userId, String pwd, int code, EGUserInfo userInfo) {
		// Saves the account as the default with two MD5 digests: one of the password followed by
		// the user id, and one of the password alone. This helper does not finish the activity.
		AccountMgr.Account acc = new AccountMgr.Account(userId, EGUtil.md5(pwd + userId),
				EGUtil.md5(pwd), "0");
		AccountMgr.getInstance().addDefault(acc);
		EGLoginMgr.getInstance().setAutoLogin(true);
		EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
		EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
		FbAppEvent.logRegEventWithParams(context, "EGAccount");
		FirebaseEvent.getInstance().firelogRegEventByAcc();

	}

	/**
	 * Stores the user's own thirdAccountType as the last login type and logs the matching event.
	 * It finishes the activity before reporting the login result.
	 */
	public void notifyFastLoginByFragment(int code, EGUserInfo userInfo) {
		EGLoginMgr.getInstance().setAutoLogin(true);
		EGLoginMgr.getInstance().setLastLoginType(
				Integer.valueOf(userInfo.thirdAccountType));
		logEgEventByType(userInfo);
		// finish
		context.finish();
		EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
	}

	/**
	 * Last step of registration or binding once user info is known. forWitchPage "payBind" keeps
	 * the activity open and moves the pay view to its bind-success state. "bind" finishes the
	 * activity and shows the bind toast. Any other value only finishes. Every case logs event 45
	 * and the registration events.
	 */
	public void handleRegOrBindRegGetUserInfo(final String forWitchPage,
			final String userId, final String pwd, int code,
			EGUserInfo userInfo) {

		AccountMgr.Account acc = new AccountMgr.Account(userId, EGUtil.md5(pwd + userId),
				EGUtil.md5(pwd), "0");
		AccountMgr.getInstance().addDefault(acc);
		EGLoginMgr.getInstance().setAutoLogin(true);
		EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);
		if (!"payBind".equals(forWitchPage)) { // the pay dialog stays open for the next pay screen
			context.finish();
		}
		if ("bind".equals(forWitchPage)) { // 绑定成功
			UiUtil.showToast(context,
					RUtils.getString(context, "eg_new_pay_banding_header"));
		}

		if ("payBind".equals(forWitchPage)) { // 支付内绑定
			UiUtil.showToast(context,
					RUtils.getString(context, "eg_new_pay_banding_header"));
			EGPointPay.showView(EGPreference.getCfgThirdPay(context), EGPointPay.EGPOINT_PAY_BANDING_SUCCES);
		}
		egEvent.logEvent(context, 45);
		FbAppEvent.logRegEventEGAcc(context);
		FirebaseEvent.getInstance().firelogRegEventByAcc();

	}

	protected void getTokenByBindAcc(final String forWitchPage, final String userId,
			final String pwd) {
		// Only the MD5 of the password is sent. The page and raw credentials are passed on so a
		// retry can rebuild this same call.
		NetWorkMgr.getInstance().getTokenAccount(userId, EGUtil.md5(pwd), new EGCallback.GetTokenCallback() {

			@Override
			public void onTokenResult(int code, TokenInfo tokenInfo) {
				handleRegOrBindRegToken(forWitchPage, userId, pwd, code, tokenInfo);
			}
		});
	}

	/**
	 * On code 0 it saves the token and fetches user info with the token's uid and id. On success
	 * the user is marked non-visitor and gets the token id before the final step.
	 */
	private void handleRegOrBindRegToken(final String forWitchPage, final String userId,
			final String pwd, int code, TokenInfo tokenInfo) {
		if (code == 0) {
			LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
			final String token = tokenInfo.getId();
			NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), token, new EGCallback.LoginCallback() {

				@Override
				public void onLoginResult(int code, EGUserInfo userInfo) {
					UiUtil.dissmissLoading(context);
					if (code == 0) {
						userInfo.isVisitor = false;
						userInfo.token = token;
						handleRegOrBindRegGetUserInfo(forWitchPage, userId, pwd, code,
								userInfo);
					} else if (code == StateCodeUtil.ACCESS_TOKEN_ERROR) {
						// 重新获取token，最多重试3次
						if (count >= 3) {
							UiUtil.dissmissLoading(context);
							EGLoginMgr.getInstance().notifyLoginDone(
									EGSDK.EG_CODE_FAIL, null);
							count = 1;
						} else {
							// Asks for a fresh token through the same entry point, then bumps
							// count. The callback of that new request lands back here.
							getTokenByBindAcc(forWitchPage, userId, pwd);
							count++;
						}
					} else {
						// Any other user-info failure turns auto-login off, reports failure with
						// null user info and shows the mapped error text.
						EGLoginMgr.getInstance().setAutoLogin(false);
						EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL,
								null);
						UiUtil.showToast(context,
								StateCodeUtil.getStringByCode(context, code));
					}
				}
			});

		} else {
			// When the token request itself fails, loading is hidden and a toast is shown; no
			// login result is reported.
			UiUtil.dissmissLoading(context);
			UiUtil.showToast(context, StateCodeUtil.getStringByCode(context,
					code));

		}
	}

	/**
	 * Shared token callback for login screens. On success it saves the token, shows loading again
	 * and chains to mGetUserInfoCallback. CODE_FAIL shows a fixed message; other codes show
	 * StateCodeUtil text.
	 */
	public 	EGCallback.GetTokenCallback mGetTokenCallback=new EGCallback.GetTokenCallback() {
		@Override
		public void onTokenResult(int code, final TokenInfo tokenInfo) {
			EGUtil.log(TAG,TAG+"loginInUI:code="+code);
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
				UiUtil.showLoading(context);
				NetWorkMgr.getInstance().getUserInfo(tokenInfo.getUid(), tokenInfo.getId(), mGetUserInfoCallback);
			} else if (code == StateCodeUtil.CODE_FAIL) {
				UiUtil.showToast(
						context,
						RUtils.getString(context, "eg_new_error_get_fb_login_tips"));
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	/**
	 * On success the visitor flag follows the last login type (guest means visitor), and GP logins
	 * revoke Google access. The token comes from the stored file rather than the callback, and
	 * longUid is saved. The activity finishes before the result is reported. ACCESS_TOKEN_ERROR
	 * turns auto-login off and restarts the SDK login. Toasts on failure appear only while the
	 * fragment is still attached.
	 */
	public 	EGCallback.LoginCallback mGetUserInfoCallback=new EGCallback.LoginCallback() {

		@Override
		public void onLoginResult(int code, EGUserInfo userInfo) {
			UiUtil.dissmissLoading(context);

			if (code == 0) {
				EGLoginMgr.getInstance().setAutoLogin(true);
				if(EGLoginMgr.getInstance().getLastLoginType() == LoginMgr.LOGIN_TYPE_GUEST){
					userInfo.isVisitor = true;
				}else{
					userInfo.isVisitor = false;
				}

				if(EGLoginMgr.getInstance().getLastLoginType() == LoginMgr.LOGIN_TYPE_GP){
					Gp.getInstance().revokeAccess();
				}

				userInfo.token = EGFileUtils.readString(context,EGFileUtils.EG_SDK_TOKENID);
				EGFileUtils.saveString(context, EGFileUtils.EG_SDK_UID,userInfo.longUid);
				EGUtil.log(TAG,"relate = "+userInfo.isVisitor+userInfo.longUid);
				EGUtil.log(TAG,"code = "+code+userInfo.isVisitor+userInfo.uid);
				context.finish();
				EGLoginMgr.getInstance().notifyLoginDone(code, userInfo);

			} else if(code == StateCodeUtil.ACCESS_TOKEN_ERROR){
				EGLoginMgr.getInstance().setAutoLogin(false);
				EGSDKImpl.getInstance().login();
				if(getActivity() != null){
					UiUtil.showToast(context,StateCodeUtil.getStringByCode(getActivity(), code));
				}
			}else{
				EGLoginMgr.getInstance().setAutoLogin(false);
				if(getActivity() != null){
					UiUtil.showToast(context,StateCodeUtil.getStringByCode(getActivity(), code));
				}
			}

		}
	};
}
