/*
 * Drives login. getAndroidId makes sure a device id is stored, and checkBindType asks the server
 * whether the device already has a linked login, which decides between the login screen and guest
 * sign-in. Guest, Google and Facebook sign-ins all end in tokenCallback, which saves the token and
 * uid to file and then fetches the user info. loginCallback marks guest users, attaches the saved
 * token and hands the user to EGLoginMgr.notifyLoginDone. Failures show a toast, and token errors
 * retry through EGLoginMgr up to a counter limit.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 负责登录流程的逻辑处理
 */
public class LoginMgr {

    private final static String TAG = "LoginMgr";

    /**
     * Values stored through setLastLoginType; loginCallback compares against LOGIN_TYPE_GUEST to
     * set isVisitor.
     */
    public final static int LOGIN_TYPE_SG = 0;
    public final static int LOGIN_TYPE_GUEST = 1;
    public final static int LOGIN_TYPE_FB = 3;
    public final static int LOGIN_TYPE_GP = 4;

    private static LoginMgr mInstance;

    public Fb.FbUserInfo mFbUserInfo;
    public Gp.GpUserInfo mGpUserInfo;


    public static LoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new LoginMgr();
        }
        return mInstance;
    }

    /**
     * Shows loading first, and checkBindType hides it when its reply arrives. A null or empty
     * stored device id starts a server fetch; if that fetch fails, loading is hidden and the error
     * shows instead of going on.
     */
    void getAndroidId() {
        final Activity mActivity = EGSDKImpl.getInstance().getContext();
        String androidId = EGFileUtils.readString(mActivity, EGFileUtils.EG_SDK_DEVICEID);
        UiUtil.showLoading(mActivity);
        if (("").equals(androidId) || androidId == null) {
            NetWorkMgr.getInstance().getAndroidId(mActivity, new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int ret, NetWorkMgr.NetworkResult result) {
                    EGUtil.log("getAndroidId..result..", "" + ret);
                    switch (ret) {
                        case 0:
                            checkBindType();
                            break;
                        default:
                            UiUtil.dissmissLoading(mActivity);
                            UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                            break;
                    }
                }
            });
        } else {
            checkBindType();
        }
    }

    /**
     *  获取绑定类型
     */
    void checkBindType() {
        final Activity mActivity = EGSDKImpl.getInstance().getContext();

        // Loading is hidden before the branch, and getTokenDevice shows it again for the guest
        // request; any other code only shows a toast and ends the flow.
        NetWorkMgr.getInstance().getRelatedType(new EGCallback.RelatTypeCallback() {
            @Override
            public void onRelatType(int ret, int relatType) {
                UiUtil.dissmissLoading(mActivity);
                switch (ret) {
                    case 0: //不是首次登陆/显示登陆方式页面让用户自己选择
                        EGSDKMgr.getInstance().showLoginView();
                        break;
                    case StateCodeUtil.NO_RELATED://首次登录，使用游客账号登陆
                        getTokenDevice();
                        break;
                    default:
                        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                        break;
                }
            }
        });

    }



    /**
     * 使用游客账号登陆
     */
    private void getTokenDevice() {
        // Recording guest as the last login type before the request is what makes loginCallback
        // mark the user as a visitor.
        EGLoginMgr.getInstance().setLastLoginType(LOGIN_TYPE_GUEST);
        UiUtil.showLoading(EGSDKImpl.getInstance().getContext());
        EGUtil.log("getTokenDevice....", "test");
        NetWorkMgr.getInstance().getTokenDevice(tokenCallback);
    }

    /**
     * SG opens the account login screen and FB and GP sign in directly; any other type is only
     * recorded.
     */
    void showGetTokenByType(int type) {
        EGLoginMgr.getInstance().setLastLoginType(type);
        if (type == LOGIN_TYPE_SG) {
            EGSDKMgr.getInstance().showLoginView();
        } else if (type == LOGIN_TYPE_FB) {
            loginFastFb();
        } else if (type == LOGIN_TYPE_GP) {
            loginFastGp();
        }
    }

    private void loginFastGp() {
        NetWorkMgr.getInstance().loginGp(tokenCallback);
    }

    private void loginFastFb() {
        NetWorkMgr.getInstance().loginFb( tokenCallback);
    }

    /**
     * Returns the device advertising id, or null when the lookup failed, that is when it was null
     * or contained "CannotGetDeviceId".
     */
    String handleDeviceId() {
        String device_id = EGUtil.getDeviceAdid(EGSDKImpl.getInstance().getContext());
        if (device_id == null || device_id.contains("CannotGetDeviceId")) {
            device_id = null;
        }
        return device_id;
    }

    //登录回调
    private int count = 1;
    /**
     * On 0, the token id, expiry and uid are saved before getUserInfo runs, because loginCallback
     * later reads the token back from that file. Code 2 shows the Facebook login error text, and
     * other codes show their mapped message.
     */
    private EGCallback.GetTokenCallback tokenCallback = new EGCallback.GetTokenCallback() {
        @Override
        public void onTokenResult(int ret, TokenInfo tokenInfo) {
            Activity mActivity = EGSDKImpl.getInstance().getContext();
            UiUtil.dissmissLoading(mActivity);
            switch (ret) {
                case 0:
                    saveTokenInfo(tokenInfo, mActivity);
                    EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
                    getUserInfo(tokenInfo.getUid(), tokenInfo.getId());
                    break;
                case 2:
                    UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_error_get_fb_login_tips"));
                    break;

                default:
                    UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                    break;
            }
        }
    };

    /**
     * Writes under three fixed keys, replacing the previous login's values; the expiry is stored
     * as a decimal string.
     */
    public void saveTokenInfo(TokenInfo tokenInfo, Activity mActivity) {
        EGFileUtils.saveString(mActivity, EGFileUtils.EG_SDK_TOKENID, tokenInfo.getId());
        EGFileUtils.saveString(mActivity, EGFileUtils.EG_SDK_TOKENID_EXTIME, String.valueOf(tokenInfo.getExpireTime()));
        EGFileUtils.saveString(mActivity,EGFileUtils.EG_SDK_UID , tokenInfo.getUid());
    }

    /**
     * Loading is shown only when an activity exists, and loginCallback hides it under the same
     * check.
     */
    public void getUserInfo(String uid, String token) {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        if (mActivity!=null){
            UiUtil.showLoading(mActivity);
        }
        NetWorkMgr.getInstance().getUserInfo(uid, token, loginCallback);
    }

    public void resetDevice() {
        NetWorkMgr.getInstance().resetDevice();
    }

    TokenInfo mTokenInfo;

    /**
     * Compares the stored expiry with DateTimeUtils.getCurrentUnixTimestamp; for example "1000"
     * against a current 1001 gives true, and equal values count as not expired. A non-numeric
     * string makes Long.valueOf throw NumberFormatException.
     */
    boolean isExpireToken(String expireTime) {
        long cuTime = DateTimeUtils.getCurrentUnixTimestamp();
        long expireAt = Long.valueOf(expireTime);
        if (expireAt < cuTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Last step of every login path, reached through getUserInfo.
     */
    private EGCallback.LoginCallback loginCallback = new EGCallback.LoginCallback() {

        @Override
        public void onLoginResult(int ret, EGUserInfo userInfo) {
            EGUtil.log(TAG, "onLoginResult..." + ret);
            Activity mActivity = EGSDKImpl.getInstance().getContext();
            if (mActivity != null) {
                UiUtil.dissmissLoading(mActivity);
            }
            switch (ret) {
                case 0:
                    //成功后需要检查一下是否为游客账号登录
                    EGLoginMgr.getInstance().setAutoLogin(true);
                    // The visitor flag comes only from the last recorded login type and overwrites
                    // whatever userInfo held.
                    if (EGLoginMgr.getInstance().getLastLoginType() == LOGIN_TYPE_GUEST) {
                        userInfo.isVisitor = true;
                    } else {
                        userInfo.isVisitor = false;
                    }
                    // The token is read back from the file saveTokenInfo wrote, and the uid file
                    // is replaced with longUid.
                    userInfo.token = EGFileUtils.readString(mActivity, EGFileUtils.EG_SDK_TOKENID);
                    EGFileUtils.saveString(mActivity, EGFileUtils.EG_SDK_UID, userInfo.longUid);
                    EGUtil.log(TAG, "code = " + ret + userInfo.isVisitor + userInfo.uid);
                    EGLoginMgr.getInstance().notifyLoginDone(ret, userInfo);
                    break;
                case StateCodeUtil.ACCESS_TOKEN_ERROR: {
                    //token过期，重试获取token，达到3次后提示
                    EGUtil.log(TAG, "onLoginResult..." + count);
                    // count starts at 1 and is shared with the network-failure branch. The first
                    // two token errors retry; on the third (count 3) a non-guest loses auto login
                    // and gets a failure, a guest only sees the toast, and count goes back to 1.
                    if (count >= 3) {
                        if (EGLoginMgr.getInstance().getLastLoginType() != LOGIN_TYPE_GUEST) {
                            EGLoginMgr.getInstance().setAutoLogin(false);
                            EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
                        }
                        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                        count = 1;
                        break;
                    }
                    // Below the limit the token is fetched again through EGLoginMgr, and no result
                    // is reported yet.
                    EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
                    count++;
                }
                break;
                case StateCodeUtil.NO_NETWORK:
                case StateCodeUtil.CODE_FAIL:
                    // The first two of these failures each report EG_CODE_FAIL; the third only
                    // shows a toast, calls no notifyLoginDone and sets count back to 1.
                    if (count >= 3) {
                        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                        count = 1;
                        break;
                    }
                    count++;
                    EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
                    break;
                default:
                    // Any other code shows its message and reports failure without changing count.
                    UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                    EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
                    break;
            }
        }
    };

}
