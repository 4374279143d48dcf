/*
 * Login goes through LoginManager. Its result handler, registered in init, fetches the profile
 * with requestMe and reports through notifyResult to the one stored LoginCallback. feed,
 * friendList and request each check for a current access token and otherwise run a silent login
 * first, then open a dialog or send Graph requests. The dialogs register their callbacks on the
 * same CallbackManager as login, which is why activity results have to reach it. mActivity, set by
 * init or setActivity and cleared by onDestroy, hosts the dialogs and the loading indicator.
 * pendingAction survives activity recreation through the saved state.
 */
package com.rensara.sdk.third.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGCallback.GetFbCPUidCallback;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Singleton around the Facebook SDK: login, feed share, friend list and game requests. Every
 * callback reports 0 on success, 1 when the user cancelled and 2 on an error. Activity results
 * must be forwarded through onActivityResult.
 */
public class Fb {

    private static final String TAG = "Fb";
    /**
     * Key under which pendingAction is kept in the saved instance state.
     */
    private static final String PENDING_ACTION_KEY = "com.rensara.sdk.third.facebook:PendingAction";
    private static Fb mFb;
    /**
     * Host for the login, the dialogs and the loading indicator; it is null after onDestroy.
     */
    private Activity mActivity;
    private CallbackManager callbackManager;
    /**
     * Only one login is tracked at a time: a new login replaces this callback, and the earlier
     * caller is then never answered.
     */
    private LoginCallback mLoginCallback;
    /**
     * When true, no loading indicator is shown during login.
     */
    private boolean mSlient = true;
    public FbUserInfo mLastUser;
    /**
     * FEED while a feed share is waiting for its result.
     */
    public PendingAction pendingAction = PendingAction.NONE;
    /**
     * Facebook ids of the friends who play this game, filled by EGParserJson while parsing the
     * friend list.
     */
    public List<String> fb_ids = new ArrayList<String>();

    public enum PendingAction {
        NONE, FEED
    }

    public interface LoginCallback {
        public void onLoginResult(FbUserInfo info, int result);
    }

    public interface FeedCallback {
        public void onFeedResult(int status);
    }

    public interface FriendListCallback {
        public void onGetFriendsResult(int status, List<FriendsInfo> friend);
    }

    public interface InviteCallback {
        public void onInviteResut(int status);
    }

    /**
     * All fields are static, so the values are shared by every instance, and the instance passed
     * to callbacks carries no data of its own.
     */
    public static class FbUserInfo {
        public static String Name;
        public static String FbId;
        public static String Btoken;

        public static String getFbId() {
            return FbId;
        }

        public static String getBtoken() {
            return Btoken;
        }
    }

    public static Fb getInstance() {
        if (mFb == null) {
            mFb = new Fb();
        }
        return mFb;
    }

    /**
     * Must run before any other call: it starts the SDK and registers the login result handler.
     */
    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // This handler serves every login. Each call to init creates a new CallbackManager, and
        // with it a new registration.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile is fetched before anything is reported, so success reaches the
                // callback with the user fields already filled.
                requestMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                notifyResult(null, 1);
            }

            @Override
            public void onError(FacebookException error) {
                EGUtil.log(TAG, "login error " + error);
                notifyResult(null, 2);
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_KEY);
            if (name != null) {
                // valueOf throws on an unknown name, so only names written by onSaveInstanceState
                // are expected here.
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(PENDING_ACTION_KEY, pendingAction.name());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is null before init, and results that arrive then are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        mActivity = null;
        // The pending share is forgotten together with the activity.
        pendingAction = PendingAction.NONE;
    }

    /**
     * With silent false, a loading indicator stays up until the result arrives. A user already
     * signed in is not asked again: only the profile is read.
     */
    public void login(boolean silent, LoginCallback loginCallback) {
        // The flag is stored because notifyResult reads it to decide whether to dismiss the
        // loading indicator.
        mSlient = silent;
        mLoginCallback = loginCallback;
        if (!mSlient && mActivity != null)
            UiUtil.showLoading(mActivity, "Loading");
        AccessToken token = AccessToken.getCurrentAccessToken();
        // With a current token, no dialog is shown and the profile is read at once.
        if (token != null) {
            requestMe(token);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
        }
    }

    /**
     * Reads id, name and business token of the signed-in user into FbUserInfo.
     */
    private void requestMe(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                EGUtil.log(TAG, "me: " + response);
                if (object == null) {
                    // The token no longer works: forget it, so the next login asks again.
                    LoginManager.getInstance().logOut();
                    notifyResult(null, 2);
                    return;
                }
                FbUserInfo user = new FbUserInfo();
                // optString returns "" for a missing field. For example, without
                // token_for_business, Btoken becomes "".
                FbUserInfo.FbId = object.optString("id");
                FbUserInfo.Name = object.optString("name");
                FbUserInfo.Btoken = object.optString("token_for_business");
                notifyResult(user, 0);
            }
        });
        Bundle parameters = new Bundle();
        // Only these three fields are requested, matching the three read above.
        parameters.putString("fields", "id,name,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * mLastUser is overwritten on every result, including with null.
     */
    private void notifyResult(FbUserInfo user, int code) {
        EGUtil.log(TAG, "notifyResult:" + code + " user:" + user);
        // The indicator is dismissed only when a loading indicator could have been shown, that is
        // when not silent and an activity is set.
        if (!mSlient && mActivity != null)
            UiUtil.dissmissLoading(mActivity);
        mLastUser = user;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(user, code);
        }
    }

    public void logEvent(String event) {
        // Uses the activity that is current at the time of the call.
        FbAppEvent.logEvent(mActivity, event);
    }

    /**
     * Shares the link under "Url" to the user's feed, signing in first when needed.
     */
    public void feed(final Map<String, String> params, final FeedCallback callback) {
        // Set before any login, so it is saved if the activity is recreated during login. It is
        // reset on every failure path below.
        pendingAction = PendingAction.FEED;
        if (AccessToken.getCurrentAccessToken() != null) {
            share(params, callback);
            return;
        }
        // The login runs silently, so no loading indicator is shown, and a cancel or error code is
        // passed to the callback unchanged.
        login(true, new LoginCallback() {
            @Override
            public void onLoginResult(FbUserInfo info, int result) {
                if (result == 0) {
                    share(params, callback);
                } else {
                    pendingAction = PendingAction.NONE;
                    callback.onFeedResult(result);
                }
            }
        });
    }

    private void share(Map<String, String> params, final FeedCallback callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(params.get("Url")))
                .build();
        ShareDialog shareDialog = new ShareDialog(mActivity);
        // Registered on the shared CallbackManager, so the result arrives only once
        // onActivityResult forwards it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                EGUtil.log(TAG, "feed posted " + result.getPostId());
                pendingAction = PendingAction.NONE;
                callback.onFeedResult(0);
            }

            @Override
            public void onCancel() {
                pendingAction = PendingAction.NONE;
                callback.onFeedResult(1);
            }

            @Override
            public void onError(FacebookException error) {
                EGUtil.log(TAG, "feed error " + error);
                pendingAction = PendingAction.NONE;
                callback.onFeedResult(2);
            }
        });
        shareDialog.show(content);
    }

    /**
     * Friends who play this game (with their game uid from the server) followed by the friends
     * who can be invited, signing in first when needed.
     */
    public void friendList(final FriendListCallback callback) {
        // With a current token, the friend fetch starts directly; otherwise a failed login passes
        // its code through with a null list.
        if (AccessToken.getCurrentAccessToken() != null) {
            getFriends(callback);
            return;
        }
        login(true, new LoginCallback() {
            @Override
            public void onLoginResult(FbUserInfo info, int result) {
                if (result == 0) {
                    getFriends(callback);
                } else {
                    callback.onGetFriendsResult(result, null);
                }
            }
        });
    }

    private void getFriends(final FriendListCallback callback) {
        // Cleared so that ids from an earlier fetch do not remain; the parse of the first response
        // fills the list again.
        fb_ids.clear();
        final AccessToken token = AccessToken.getCurrentAccessToken();
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        // The same fields bundle is used for both Graph requests.
        GraphRequest request = GraphRequest.newGraphPathRequest(token, "me/friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                final List<FriendsInfo> friends = EGParserJson.parseFbInvitableFriend(response.getRawResponse(), true);
                if (isError(friends)) {
                    callback.onGetFriendsResult(2, null);
                    return;
                }
                // The invitable list is requested only after the first list parsed cleanly. Either
                // failure reports 2 with a null list.
                GraphRequest invitable = GraphRequest.newGraphPathRequest(token, "me/invitable_friends", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        List<FriendsInfo> invitableFriends = EGParserJson.parseFbInvitableFriend(response.getRawResponse(), false);
                        if (isError(invitableFriends)) {
                            callback.onGetFriendsResult(2, null);
                            return;
                        }
                        friends.addAll(invitableFriends);
                        addCpUids(friends, callback);
                    }
                });
                invitable.setParameters(parameters);
                invitable.executeAsync();
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The parser puts a friend with id "-1" first when the answer was an error.
     */
    private static boolean isError(List<FriendsInfo> friends) {
        // An empty list is not an error. For example, a list whose first entry has id "-1" is one,
        // and anything else is accepted.
        return !friends.isEmpty() && "-1".equals(friends.get(0).getFbId());
    }

    private void addCpUids(final List<FriendsInfo> friends, final FriendListCallback callback) {
        // When no playing friend was found, the list is returned at once without a server call.
        if (fb_ids.isEmpty()) {
            callback.onGetFriendsResult(0, friends);
            return;
        }
        // The server maps the collected Facebook ids to game uids.
        NetWorkMgr.getInstance().doGetUidFromFB(EGParserJson.jsonFromFbId(fb_ids), new GetFbCPUidCallback() {
            @Override
            public void onGetUidResult(Map<String, String> map) {
                for (FriendsInfo info : friends) {
                    String uid = map.get(info.getFbId());
                    // A uid is set only for a friend marked as having the app installed and found
                    // in the map; all other entries stay unchanged.
                    if (info.isInstallApp() && uid != null) {
                        info.setFbFriendsCpUid(uid);
                    }
                }
                // Reports 0 even when some ids got no uid.
                callback.onGetFriendsResult(0, friends);
            }
        });
    }

    /**
     * Sends a game request with the message to the ids in "to" (comma separated), or to the
     * friends the user picks when "to" is null, signing in first when needed.
     */
    public void request(final String message, final String to, final InviteCallback callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            sendRequest(message, to, callback);
            return;
        }
        login(true, new LoginCallback() {
            @Override
            public void onLoginResult(FbUserInfo info, int result) {
                if (result == 0) {
                    sendRequest(message, to, callback);
                } else {
                    callback.onInviteResut(result);
                }
            }
        });
    }

    private void sendRequest(String message, String to, final InviteCallback callback) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTo(to)
                .build();
        GameRequestDialog requestDialog = new GameRequestDialog(mActivity);
        // Registered on the shared CallbackManager, like the share dialog, so its result also
        // needs onActivityResult.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Logs the request id and the recipients the user actually chose.
                EGUtil.log(TAG, "request " + result.getRequestId() + " to " + result.getRequestRecipients());
                callback.onInviteResut(0);
            }

            @Override
            public void onCancel() {
                callback.onInviteResut(1);
            }

            @Override
            public void onError(FacebookException error) {
                EGUtil.log(TAG, "request error " + error);
                callback.onInviteResut(2);
            }
        });
        requestDialog.show(content);
    }
}
