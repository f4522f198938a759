/*
 * Wraps the Facebook Android SDK for one host activity, covering login, game requests, link
 * sharing, app invites and app-event logging. init must run first: it stores the activity,
 * initializes the SDK, and registers a single CallbackManager with the login, share and
 * game-request dialogs, so onActivityResult must forward results for any of those callbacks to
 * fire. Each public action records a PendingAction with its input, then getToken obtains an access
 * token, getUserInfoByToken fetches /me, and handleUserInfoByPendingAction carries out the
 * recorded action. Outcomes reach the stored LoginCallback, InviteCallback or FeedCallback as
 * integer codes, and pendingAction survives activity recreation through onSaveInstanceState and
 * onCreate.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb {
    private static final String TAG = "Fb";
    /**
     * Created lazily by getInstance on first use and returned on every later call.
     */
    private static Fb mFb = null;

    /**
     * Created in init and shared by the login, share and game-request callbacks; onActivityResult
     * feeds activity results into it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    GameRequestDialog requestDialog;

    /**
     * Bundle key under which onSaveInstanceState writes pendingAction's name and onCreate reads it
     * back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.rensara.sdk.third.fb.any:PendingAction";
    private Activity mActivity = null;

    private LoginCallback mLoginCallback = null;
    /**
     * When false, getUserInfoByToken shows a loading indicator while the /me request runs.
     */
    private boolean mLoginSilent = true;
    /**
     * Copied from EGSDKMgr in init; when true, a canceled login or a null /me result during LOGIN
     * takes a retry path instead of reporting failure.
     */
    private boolean autoLogin = false;
    private InviteCallback mInviteCallback = null;
    private Map<String, String> mRequestInfo = null;
    private FeedCallback mFeedCallback = null;
    private Map<String, String> mFeedInfo = null;

    /**
     * Token passed to the /me request; null makes getUserInfoByToken report failure without a
     * request.
     */
    AccessToken mToken = null;
    public FbUserInfo mLastUser = null;

    /**
     * handleUserInfoByPendingAction acts only on LOGIN, FEED and REQUEST; with any other value a
     * fetched user is left unused.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO
    }

    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Both fields are static, so every FbUserInfo shares one Name and one Btoken; creating a new
     * instance does not reset them, and assignments through mLastUser overwrite the shared values.
     */
    public static class FbUserInfo {
        public static String Name = null;
        public static String Btoken = null;

        public static String getBtoken(){
            return Btoken;
        }
    }

    public interface LoginCallback {
        void onLoginResult(FbUserInfo user, int respondCode);
    }

    public interface InviteCallback {
        void onInviteResut(int respondCode);
    }

    public interface FeedCallback {
        void onFeedResult(int respondCode);
    }

    public static Fb getInstance() {
        if (null == mFb) {
            mFb = new Fb();
        }

        return mFb;
    }

    /**
     * Must run before any method that uses mActivity or callbackManager, since both are only set
     * here.
     */
    public void init(Activity ctx) {
        this.mActivity = ctx;
        this.autoLogin = EGSDKMgr.getInstance().isAutoLogin();
        FacebookSdk.sdkInitialize(ctx.getApplicationContext());
        AppEventsLogger.activateApp(this.mActivity.getApplication());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login stores its token and continues the chain with the /me
                        // lookup.
                        mToken = loginResult.getAccessToken();
                        EGUtil.log(TAG, "onSuccess token:" + mToken);
                        getUserInfoByToken();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        EGUtil.log(TAG, "onError:" + exception.getLocalizedMessage());
                        // Clearing the token routes getUserInfoByToken to its failure branch,
                        // which reports -1 to whichever callback fits pendingAction.
                        mToken = null;
                        getUserInfoByToken();
                    }

                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "onCancel");
                        // A canceled auto-login turns auto-login off and restarts the SDK-level
                        // login instead of reporting; otherwise the chain continues with whatever
                        // token getToken left, which may be null and so fail.
                        if(autoLogin && pendingAction == PendingAction.LOGIN){
                            EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
                            EGSDK.getInstance().login();
                        }else{
                            getUserInfoByToken();
                        }

                    }
                });

        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(
                callbackManager,
                shareCallback);

        requestDialog = new GameRequestDialog(mActivity);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        EGUtil.log(TAG, "req result ok ");
                        if(mInviteCallback != null){
                            // Success passes the recipient count as the code, e.g. three chosen
                            // friends gives 3, so this value is not the 0 success code used
                            // elsewhere.
                            mInviteCallback.onInviteResut(result.getRequestRecipients().size());
                        }
                    }

                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "req result cancel");
                        if(mInviteCallback != null){
                            // -2 marks cancellation, matching the share callback's cancel code.
                            mInviteCallback.onInviteResut(-2);
                        }
                    }

                    public void onError(FacebookException error) {
                        if(error != null) {
                            Toast.makeText(mActivity,
                                    "Request error:" + error.toString(),
                                    Toast.LENGTH_SHORT

                            ).show();
                        }
                        if(mInviteCallback != null){
                            mInviteCallback.onInviteResut(-1);
                        }

                        EGUtil.log(TAG, "req result failed "+ error.toString());
                    }

                }
        );
    }

    /**
     * Replaces the activity used for UI-thread posting, loading indicators and event loggers; the
     * dialogs built in init keep the activity given there.
     */
    public void setActivity(Activity ctx){
        this.mActivity = ctx;
    }

    /**
     * Restores the action saved by onSaveInstanceState so a login or share completing after
     * recreation is routed to the right branch.
     */
    public void onCreate(Bundle savedInstanceState){
        if(savedInstanceState != null){
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
    }

    /**
     * silent controls the loading indicator; the callback receives the user and 0 or -1 through
     * notifyResult.
     */
    public void login(final boolean silent, LoginCallback callback) {
        EGUtil.log(TAG, "login");

        this.mLoginSilent = silent;
        this.mLoginCallback = callback;
        this.pendingAction = PendingAction.LOGIN;
        getToken();
    }

    /**
     * A missing or expired token starts a publish-permission login whose outcome arrives through
     * the LoginManager callback. With a valid token, LOGIN proceeds directly, while any other
     * action first needs the publish_actions permission.
     */
    private void getToken() {
        EGUtil.log(TAG, "1. getToken");
        mToken = AccessToken.getCurrentAccessToken();
        if (mToken == null || mToken.isExpired()) {
            // LoginManager launches UI, so the call is posted to the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    LoginManager.getInstance().logInWithPublishPermissions(
                            mActivity,
                            Arrays.asList("publish_actions"));
                }
            });
        } else {
            // 只有主动登录的才会linwith 一定要拿到permissions
            if(pendingAction != PendingAction.LOGIN){
                if(!hasPublishPermission()){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                            LoginManager.getInstance().logInWithPublishPermissions(
                                    mActivity,
                                    Arrays.asList("publish_actions"));
                        }
                    });
                }else{
                    EGUtil.log(TAG, "1. getToken cached");
                    getUserInfoByToken();
                }
            }else{
                EGUtil.log(TAG, "1. getToken cached");
                getUserInfoByToken();
            }

        }
    }

    private void getUserInfoByToken() {
        EGUtil.log(TAG, "2. getUserInfoByToken");
        if (mToken != null) {
            // The indicator is shown only for non-silent flows and is dismissed in the /me
            // callback.
            if(!this.mLoginSilent && mActivity != null){
                UiUtil.showLoading(mActivity, "Loading");
            }

            EGUtil.log(TAG, "2. getUserInfoByToken token_for_business");
            GraphRequest request = GraphRequest.newMeRequest(
                    mToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject json, GraphResponse response) {
                            EGUtil.log(TAG, "2. getUserInfoByToken requestme ok");

                            if (mActivity!= null) {
                                UiUtil.dissmissLoading(mActivity);
                            }

                            // Reset before parsing so a failed lookup never leaves the previous
                            // user in place.
                            mLastUser = null;
                            if (json == null) {
                                // A null /me result during auto-login re-prompts for login. In
                                // every other case it fails as a missing token does.
                                if (autoLogin && pendingAction == PendingAction.LOGIN) {
                                    // The stored token produced no user, so a fresh
                                    // publish-permission login is started and its callback
                                    // restarts the chain.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                                            LoginManager.getInstance().logInWithPublishPermissions(
                                                    mActivity,
                                                    Arrays.asList("publish_actions"));
                                        }
                                    });
                                } else {
                                    // Clearing the token and recursing lands in the null-token
                                    // branch below, which does the failure reporting.
                                    mToken = null;
                                    getUserInfoByToken();
                                }
                            }
                            else{
                                EGUtil.log(TAG, "got user info:" + json.toString());
                                mLastUser = new FbUserInfo();
                                // Writes the static Name shared by all FbUserInfo instances.
                                mLastUser.Name = json.optString("name");
                                handleUserInfoByPendingAction();
                            }
                        }
                    }
            );

            request.executeAsync();
        } else {
            mLastUser = null;
            // For LOGIN only the login callback hears -1; for any other action both the feed and
            // invite callbacks, when set, receive -1, even the one not tied to the current action.
            if(pendingAction == PendingAction.LOGIN){
                notifyResult(null,-1);
            }else{
                if(mFeedCallback != null) mFeedCallback.onFeedResult(-1);
                if(mInviteCallback != null) mInviteCallback.onInviteResut(-1);
            }

            EGUtil.log(TAG, "2. getUserInfoByToken null");
        }
    }

    /**
     * Final step of the chain, run only after /me returned a user.
     */
    private void handleUserInfoByPendingAction(){
        EGUtil.log(TAG, "3. handleUserInfoByPendingAction");
        if (pendingAction == PendingAction.LOGIN) {

            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");

            // Uses the SDK's current token rather than mToken to read token_for_business.
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            EGUtil.log(TAG, "response = "+response.toString());
                            if (response.getError() != null) {
                                // A Graph error still passes the current user to notifyResult,
                                // with code -1.
                                notifyResult(mLastUser, -1);
                            }
                            else {
                                try {
                                    // mLastUser must be non-null here. That holds because this
                                    // request is only issued after the /me callback assigned a new
                                    // FbUserInfo. A missing token_for_business fails the login.
                                    mLastUser.Btoken = response.getJSONObject().getString("token_for_business");
                                    notifyResult(mLastUser, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyResult(mLastUser, -1);
                                }

                            }
                        }
                    }
            );

            request.executeAsync();
        }
        else if(pendingAction == PendingAction.FEED){
            // Fails with -1 when there is no user, no feed data, or the share dialog cannot
            // display link content.
            final boolean canShare = ShareDialog.canShow(ShareLinkContent.class);
            if(mLastUser == null || mFeedInfo == null ||!canShare){
                if(mFeedCallback != null){
                    mFeedCallback.onFeedResult(-1);
                }
                EGUtil.log(TAG, "feed failed. "+mLastUser + "/"+ mFeedInfo+"/" + canShare);
            }
            else{
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    EGUtil.log(TAG, "feed can show now");
                    // Title, Desc and Url are read as given, and ImageUrl is optional.
                    String imageUrlStr = mFeedInfo.get("ImageUrl");
                    final ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentTitle(mFeedInfo.get("Title"))
                        .setContentDescription(mFeedInfo.get("Desc"))
                        .setContentUrl(Uri.parse(mFeedInfo.get("Url")));
                    if(imageUrlStr != null){
                        builder.setImageUrl(Uri.parse(imageUrlStr));
                    }
                    EGUtil.log(TAG, " Title="+mFeedInfo.get("Title"));
                    EGUtil.log(TAG, " Desc="+mFeedInfo.get("Desc"));
                    EGUtil.log(TAG, " Url="+mFeedInfo.get("Url"));
                    EGUtil.log(TAG, " ImageUrl="+mFeedInfo.get("ImageUrl"));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog's outcome arrives through shareCallback, not here.
                            shareDialog.show(builder.build());
                        }
                    });

                }

            }

        }
        else if(pendingAction == PendingAction.REQUEST){
            // A missing user or missing request data fails with -1 and shows no dialog.
            if(mLastUser == null || mRequestInfo == null){
                EGUtil.log(TAG, "request failed");
                if(mInviteCallback != null){
                    mInviteCallback.onInviteResut(-1);
                }
            }else{

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EGUtil.log(TAG, "request dialog now");
                        // request() only puts Message, so along that path ToIds, ActionType and
                        // ObjectId are null: no recipients are preset, the action type defaults to
                        // TURN and no object id is set.
                        String to = mRequestInfo.get("ToIds");
                        String actionType = mRequestInfo.get("ActionType");
                        String objId = mRequestInfo.get("ObjectId");

                        GameRequestContent.Builder builder = new GameRequestContent.Builder();
                        if(to != null) builder.setTo(to);
                        // Only null, "askfor" and "send" set an action type; any other string
                        // leaves it unset.
                        if(actionType == null){
                            builder.setActionType(GameRequestContent.ActionType.TURN);
                        }
                        else if(actionType.contentEquals("askfor")) {
                            builder.setActionType(GameRequestContent.ActionType.ASKFOR);
                        }else if(actionType.contentEquals("send")){
                            builder.setActionType(GameRequestContent.ActionType.SEND);
                        }
                        if(objId != null){
                            builder.setObjectId(objId);
                        }

                        builder.setMessage(mRequestInfo.get("Message"));

                        // Recipient count, cancel or error is reported by the request dialog
                        // callback registered in init.
                        requestDialog.show(builder.build());
                    }
                });

            }
        }
    }

    public void logout() {
        EGUtil.log(TAG, "logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * The invite callback is stored at once, while the request data and pendingAction are set on
     * the UI thread just before getToken runs.
     */
    public void request(final String message, InviteCallback invt){
        EGUtil.log(TAG, "message="+message);
        // 先登录 登录成功后用
        this.mInviteCallback = invt;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);
                pendingAction = PendingAction.REQUEST;
                getToken();
            }
        });
    }

    /**
     * feedInfo is kept as given rather than copied, so its Title, Desc, Url and ImageUrl values
     * are read when the share dialog is built.
     */
    public void feed(Map<String, String> feedInfo, FeedCallback feed){
        this.mFeedCallback = feed;

        final Map<String, String> info = feedInfo;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFeedInfo = info;
                pendingAction = PendingAction.FEED;
                getToken();
            }
        });
    }

    /**
     * No callback is involved, and nothing is shown when the invite dialog cannot display.
     */
    public void invite(final String appLinkUrl, final String previewImageUrl){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(mActivity, content);
                }
            }
        });
    }

    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data){
        EGUtil.log(TAG, "onActivityResult");
        // Without this forwarding none of the login, share or request callbacks registered in init
        // receive their result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy(){

    }

    /**
     * Saves the action so onCreate can restore it after the activity is recreated.
     */
    public void onSaveInstanceState(Bundle outState){
        EGUtil.log(TAG, "onSaveInstanceState");
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * Result codes: 0 is success and -1 is failure. A null user is always reported as -1.
     */
    private void notifyResult(FbUserInfo u, int code){
        // Stores u as mLastUser so it reflects the final outcome; with a non-null user the code
        // passes through unchanged, so a Graph error still delivers the user with -1.
        EGUtil.log(TAG, "notifyResult:" + code + " user:" + u);
        mLastUser = u;
        if(u != null){
            EGUtil.log(TAG, "Goet user.code:" + code);
            EGUtil.log(TAG, "Goet user.name:"+ u.Name);
            EGUtil.log(TAG, "Goet user.token:"+ u.Btoken);
            if(mLoginCallback != null){
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(u, code);
            }
        }else{
            if(mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(u, -1);
            }
        }

    }


    /**
     * Reads the SDK's current token, which can differ from mToken.
     */
    private boolean hasPublishPermission() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Instance field initializers run at construction, so this callback already exists when init
     * registers it with the share dialog; it maps share outcomes to 0 for success, -1 for error
     * and -2 for cancel.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EGUtil.log("HelloFacebook", "Canceled");
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-2);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-1);
            }
            EGUtil.log("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EGUtil.log("HelloFacebook", "Success!");
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(0);
            }
        }


    };

    /**
     * Each logging method creates a new AppEventsLogger bound to the current mActivity.
     */
    public void loggerLevel(int level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
    }

    public void loggerTutorial() {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void logPurchase(double price) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // BigDecimal.valueOf uses the double's canonical string form, so 0.99 is logged as 0.99
        // rather than a long binary expansion; the currency is always USD.
        logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
    }

    public void logEvent(String event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(event);
    }

}
