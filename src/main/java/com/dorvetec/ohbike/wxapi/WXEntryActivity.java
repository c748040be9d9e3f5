/*
 * Runs the app's single main screen: a Crosswalk web page drawn over a native map, with this
 * activity bridging the page to native services. The page calls the methods exposed under the name
 * "indexPlugin", chiefly callSystemFunction, which decodes a Base64 JSON array and dispatches on a
 * command name to the map manager, the Bluetooth lock adapter, the HTTP manager, the login
 * managers, push, Zendesk and the camera or album. Results travel back to the page through
 * webviewDelegate. HTTP replies arrive as integer tags in httpRespondFunc and httpErrorCallback,
 * and lock events arrive as protocol ids in the Bluetooth callback. State is shared through static
 * GameData and NowShowPage.nowPageId and through SharedPreferences, where the order id, user info
 * and search history persist. onCreate must finish building the delegate and managers before the
 * page calls indexready, which then pushes user, language, location and push data to the page.
 */
package com.dorvetec.ohbike.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.dorvetec.ohbike.GUI.IScanQRCodeResultCallback;
import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.activity.GuideDialog;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.ZendeskModel;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.googlemapservice.MapManager;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.httppro.callback.PeimissioDialogCallback;
import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.dorvetec.ohbike.login.FacebookLoginManager;
import com.dorvetec.ohbike.login.GoogleLoginManager;
import com.dorvetec.ohbike.login.TwitterLoginCallback;
import com.dorvetec.ohbike.login.TwitterLoginManager;
import com.dorvetec.ohbike.ohbikebluetooh.OhBikeBluetoothAdapter;
import com.dorvetec.ohbike.ohbikewebview.AndroidBug5497Workaround;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.ohbikewebview.OhBikeWebviewHtmlNodes;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.ohbike.service.LocationService;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.staticinfo.PaymentStatic;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.HotFixUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.ohbike.util.SDKUtils;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SensorEventUtils;
import com.dorvetec.ohbike.util.SystemLauguageUtil;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.util.SystemUtils;
import com.dorvetec.ohbike.util.ThreadPoolUtils;
import com.dorvetec.ohbike.util.ToastUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ohbike.dorvetec.R;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Implements the Facebook, QR-scan, permission-dialog, push and Twitter/Google login callbacks
 * itself, so every outcome ends on this activity and is forwarded to the page through
 * webviewDelegate.
 */
public class WXEntryActivity extends FragmentActivity implements FacebookCallback<LoginResult>,
        IScanQRCodeResultCallback, PeimissioDialogCallback, PushCallback, TwitterLoginCallback {

    private static final String LTAG = WXEntryActivity.class.getSimpleName();
    public HttpManager httpManager;
    private DorvetecXWalkView webview;
    public MainSceneWebviewDelegate webviewDelegate;
    private OhBikeBluetoothAdapter bluetoothAdapter;
    /**
     * Up to five distinct search words, persisted as a JSON string in the search-history
     * preferences file; stays null when the stored string fails to parse, and in that case
     * getSearchHistory sends nothing to the page.
     */
    private JSONArray searchHistory;
    private MapManager mapManager;
    /**
     * Static, and set to this in onCreate; anonymous runnables, toasts and the scan view use it in
     * place of the activity.
     */
    private static Context mContext;
    private FacebookLoginManager facebookLoginManager;
    private GoogleLoginManager googleLoginManager;
    private TwitterLoginManager twitterLoginManager;
    private ScanQRCodeView scanQRCodeView;
    /**
     * True from initCamera until the page sends scanQrCodeClose; onPause and onResume forward to
     * the scan view only while it is set, so the camera is touched only during a scan.
     */
    private Boolean isJoinScan =
            false; // To determine the current mission of camera

    /**
     * Set by the getBikeId and upload commands; handed back to the page with scan results and
     * uploaded image URLs so the page knows which field to fill.
     */
    private String reportClass;
    /**
     * Set from the album result (request 4) and read when the page returns the uploadAvatarImage
     * or uploadCertificationNormalImage signature; cleared after a camera result (request 3).
     */
    private String uploadImagePath;
    /**
     * Maps a local image path to the upload token returned with HTTP tag 18; submitReport looks
     * paths up here, and the map is dropped on tag 19 or on leaving the report page.
     */
    private ArrayMap<String, String> zendeskMap;
    /*刷新按钮展示的时间*/
    private static final int REFRESH_BUTTON_SHOW_ANIMATION_TIME = 3000;
    /**
     * Both delays are in milliseconds and are passed straight to Thread.sleep in the
     * refresh-button cycle.
     */
    private static final int REFRESH_BUTTON_SHOW_TIME = 3000;

    FrameLayout layout;
    private ShareActionProvider mShareActionProvider;
    /*Determine whether permission is prohibited*/
    private boolean isRefuseLocationPermission = false;
    /**
     * Set when the page sends setNativeLanguage; until then showPermissionDialog defers its dialog
     * by three seconds instead of showing it at once.
     */
    private boolean isIndexReady = false;
    public boolean isH5Ready = false;

    /*Sensor event */
    private SensorEventUtils sensorEventUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting no title has to happen before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A launch that only brings the existing task to the front gets a fresh instance here;
        // finishing it at once leaves the running instance and its page as they were, and the
        // return skips all setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main_layout);
        // restartActivity sends the user to the splash screen when GameData.userData is null;
        // returning here matters because the code below reads GameData.userData.
        if (restartActivity()) {
            return;
        }
        // init umeng message
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // init view
        layout = findViewById(R.id.root_layout);

        // These static hooks point helper classes back at this activity, so their dialogs and
        // callbacks reach the current instance.
        HttpErrorHandleInfo.mContext = this;
        PerimissUtil.peimissioDialogCallback = this;
        AndroidBug5497Workaround.assistActivity(this);
        mapManager = new MapManager(this, savedInstanceState);
        SDKUtils.pushCallback = this;
        WXEntryActivity.mContext = this;
        // The key defaults to true, so the guide dialog shows on a fresh install or after the
        // preferences are cleared.
        boolean isFirstEnter = (boolean) SPUtils.get(mContext, "isFirstEnter", true);
        if (isFirstEnter){
            GuideDialog.getGuideDialog(this, isFirstEnter).show();
        }

        webview = findViewById(R.id.main_webview);

        // The web view gets the content height instead of MATCH_PARENT so it fills the area below
        // system bars.
        int contentHeight = SystemUtils.getContentHeight(this);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, contentHeight);
        webview.setLayoutParams(layoutParams);
        webview.htmlNodes = new OhBikeWebviewHtmlNodes();
        webview.setUIClient(new XWalkUIClient(webview));
        // Any URL carrying "_target=_blank" is also opened in the external browser; the method
        // still returns the superclass result, so the web view's own handling of the request goes
        // on as before.
        XWalkResourceClient xWalkResourceClient=new XWalkResourceClient(webview){
            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                if(url.contains("_target=_blank")){
                    SystemUtils.openBrowserWithUrl(WXEntryActivity.this,url);
                }
                return super.shouldInterceptLoadRequest(view, url);
            }
        };
        webview.setResourceClient(xWalkResourceClient);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Every @JavascriptInterface method of this activity becomes callable from the page under
        // this name.
        webview.addJavascriptInterface(this, "indexPlugin");
        String languageName = SystemLauguageUtil.getCurrentLauguage(this);
        new HotFixUtil(this).hotFixdata();
        // The HotFix preference holds ';'-separated fields and the page to load is the fourth
        // (index 3); the default string has three empty fields before the bundled asset page, so
        // index 3 picks that page.
        String page = ((String) SPUtils.get(this, "HotFix", ";;;file:///android_asset/www/index.html")).split(";")[3];
        webview.load( page + "?languageName="+ languageName , null);
        webview.setZOrderOnTop(true);
        // The delegate wraps the web view for native-to-page calls; the map manager, sensor utils
        // and every handler below depend on it, so it is built before any of them.
        webviewDelegate = new MainSceneWebviewDelegate(mContext,webview);
        mapManager.setWebviewDelegate(webviewDelegate);

        /* init net work delegate*/
        WXEntryActivity.mContext = this;
        DeviceData deviceData = GameData.deviceData;
        // Every HTTP reply is routed by its integer tag: failures go to httpErrorCallback and
        // successes to httpRespondFunc; the header values are taken once here, and
        // userdatacallback later updates the token.
        httpManager =
                new HttpManager(
                        new IHttpResponder() {
                            @Override
                            public void loadError(int tag, String errorInfo) {
                                WXEntryActivity.this.httpErrorCallback(tag, errorInfo);
                            }

                            @Override
                            public void callback(int tag, String data) {
                                WXEntryActivity.this.httpRespondFunc(tag, data);
                            }
                        },
                        GameData.userData.userToken,
                        deviceData.deviceKey,
                        deviceData.appVersionName,
                        deviceData.deviceModel);
        httpManager.mContext = this;

        // The scan view gets the web view's child index in the root layout, which tells it where
        // in the view stack to place the camera preview.
        scanQRCodeView = new ScanQRCodeView(mContext, layout, layout.indexOfChild(webview));
        scanQRCodeView.callback = this;

        sensorEventUtils = new SensorEventUtils(this, webviewDelegate, scanQRCodeView);

        //init searchHistory
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_user_search_history),Context.MODE_PRIVATE);
        // An empty stored string starts a fresh array; otherwise the stored JSON is parsed, and a
        // parse failure leaves searchHistory null.
        if (sharedPreferences.getString(getString(R.string.key_word_user_search_history),"").equals("")){
            searchHistory =new JSONArray();
        }else{
            try {
                searchHistory = new JSONArray(sharedPreferences.getString(getString(R.string.key_word_user_search_history), "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each request code pairs with one requestPermissions call: 1005 comes from scanQrCodeReady
     * and 1001 from changeAvatarFromPhoto, while the other codes are raised through PerimissUtil
     * or the Bluetooth adapter. A denied request in the camera cases shows a dialog whose second
     * button leads to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // The camera opens if this grant succeeded or if the camera permission is already
                // held by other means; only when both fail is the dialog shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                } else if (ContextCompat.checkSelfPermission(WXEntryActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                } else {
                    SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this);
                    PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions),
                            getString(R.string.cancel),
                            getString(R.string.settings),
                            true);
                }
                break;
            case 1005:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCamera();
                } else {
                    SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this);
                    PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions),
                            getString(R.string.cancel),
                            getString(R.string.settings),
                            true);
                }
                break;
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                } else if (ContextCompat.checkSelfPermission(WXEntryActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                } else {
                    SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this);
                    PerimissUtil.showDialog(this, getString(R.string.android_camera_permissions),
                            getString(R.string.cancel),
                            getString(R.string.settings),
                            true);
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUploadImageUtil.getImageFromAlbum(WXEntryActivity.this);
                }
                break;
            case 1004:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mapManager.initMapLocationData();
                }
                break;
            case 1007:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            case 1006:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                }
                break;
            case 1008:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the runtime grant, the location op is checked as well; any result
                    // other than 1 hides the permission dialog and starts the map's location data.
                    int permissions1 = PerimissUtil.checkOp(WXEntryActivity.this, 2, "android:fine_location");
                    if (permissions1 != 1) {
                        PerimissUtil.hideDialog();
                        mapManager.initMapLocationData();
                    }
                } else {
                    // The refusal is recorded before the dialog is shown, because the delayed path
                    // in showPermissionDialog checks this flag.
                    isRefuseLocationPermission = true;
                    showPermissionDialog();
                }
                break;
            case OhBikeBluetoothAdapter.REQUEST_OPEN_BT_CODE:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the location-permission dialog at once when the page has sent its language data;
     * otherwise it waits three seconds and shows it only if fine location is still not granted and
     * a refusal was recorded, so a grant made during the wait suppresses it.
     */
    private void showPermissionDialog() {
        SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this);
        if (isIndexReady) {
            PerimissUtil.showDialog(this, getString(R.string.android_location_permissions),
                    getString(R.string.cancel),
                    getString(R.string.settings),
                    false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(PerimissUtil.selfPermissionGranted(WXEntryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) &&
                            isRefuseLocationPermission) {
                        PerimissUtil.showDialog(WXEntryActivity.this, getString(R.string.android_location_permissions),
                                getString(R.string.cancel),
                                getString(R.string.settings),
                                false);
                    }
                }
            }, 3000);
        }

    }

    /**
     * An empty word is ignored; any other word starts a POI lookup in the map manager.
     */
    private void getSearchRecommandData(String word){
        if (!word.equals("")){
            mapManager.getPOIListFromWords(word);

        }
    }

    /**
     * The page calls this once it has loaded. The steps run in this order: mark the page ready,
     * request the language, register the stored Zendesk identity, restore the saved order id,
     * reset user data if no one is logged in, then push user info, location, the push alias and
     * the ak/uk request. A pending push payload goes last. With userId 0 the page receives user
     * info twice: first with an empty order id from retryInitUserInfo, then again here.
     */
    @JavascriptInterface
    public void indexready() {
        isH5Ready = true;
        webviewDelegate.getNativeLanguage();
        String userinfo = (String) SPUtils.get(this, "zendeskJwtIdentity", "");
        ZendeskCustomTag.registratrationZendesk(userinfo);

        SharedPreferences userInfo =
                getSharedPreferences(getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
        String orderId = userInfo.getString("orderId", "");
        GameData.userData.orderId = orderId;
        retryInitUserInfo();
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName(),
                GameData.deviceData.deviceKey, GameData.deviceData.appVersionName,
                GameData.deviceData.deviceModel, NetworkAdressEnv.loginType, SystemLauguageUtil.getCurrentLauguage(this),
                orderId,String.valueOf(GameData.userData.isCheckBox),
                getResources().getString(R.string.app_name) + " " + GameData.deviceData.appVersionName,
                String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber, GameData.userData.userChooseArea);
        this.mapManager.setLocationToH5();
        this.addPushAlias(String.valueOf(GameData.userData.userId));
        webviewDelegate.getAkAndUkFromH5();
        dealWithClickPushMessage();
    }

    /**
     * If push registration already produced an id, that id goes to the server and the alias is set
     * at once. Otherwise push is enabled, and the id is sent and an exclusive alias set only when
     * the registration callback fires.
     */
    private void addPushAlias(final String userId) {
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        String token = mPushAgent.getRegistrationId();
        if ( !token.isEmpty()) {
            this.webviewDelegate.updateTokenKeyToServer(token, userId, MainSceneWebviewDelegate.OSTYPE);
            mPushAgent.setAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
        }else {
            mPushAgent.enable(new IUmengRegisterCallback() {
                @Override
                public void onRegistered(final String registrationId) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            WXEntryActivity.this.webviewDelegate.updateTokenKeyToServer(registrationId, userId, MainSceneWebviewDelegate.OSTYPE);
                            LogUtil.e("device_token111", registrationId);
                            mPushAgent.setExclusiveAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs while GameData still holds the logged-in userId, so the alias deleted is the current
     * user's; any exception is printed and swallowed so logout continues.
     */
    private void removeAlias(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        try {
            mPushAgent.deleteAlias(String.valueOf(GameData.userData.userId), getResources().getString(R.string.umeng_alias));
            this.webviewDelegate.updateTokenKeyToServer(mPushAgent.getRegistrationId(), String.valueOf(GameData.userData.userId), MainSceneWebviewDelegate.OSTYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dealWithClickPushMessage() {
        // Pass the custom payload of the push that opened the app to the page
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Extras that carry no "custom" entry give null here, and that null is still
                // passed to showExchangePanel.
                String custom = bundle.getString("custom");
                this.webviewDelegate.showExchangePanel(custom);
            }
        }
    }

    @JavascriptInterface
    public void getNowPhoneLocation() {
        this.mapManager.getNowPhoneLocation();
    }

    /**
     * The string describes nodes as records of five '|'-separated fields: an id followed by four
     * floats. For example, "a|1|2|3|4|b|5|6|7|8" splits into 10 fields and yields nodes a and b. A
     * field count that is not a multiple of five throws an Error, and a non-numeric field throws
     * NumberFormatException.
     */
    private void parsehtmlNode(String[] arr) {
        if ((arr.length % 5) != 0) {
            throw new Error("elements length not correct");
        }
        for (int i = 0; i < arr.length; i += 5) {
            webview.htmlNodes.putHTMLElement(
                    arr[i],
                    Float.valueOf(arr[i + 1]),
                    Float.valueOf(arr[i + 2]),
                    Float.valueOf(arr[i + 3]),
                    Float.valueOf(arr[i + 4]));
        }
    }

    /**
     * Initial, added and modified nodes are all parsed the same way, so the three entry points
     * differ only in the name the page calls.
     */
    @JavascriptInterface
    public void initHtmlNodes(String htmlNode) {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    @JavascriptInterface
    public void addHtmlNode(String htmlNode) {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    /**
     * Takes the same five-field format but reads only the id at the start of each record, so the
     * page can send the same string it used to add the nodes.
     */
    @JavascriptInterface
    public void removeHtmlNode(String htmlNode) {
        String[] strArr = htmlNode.split("\\|");
        for (int i = 0; i < strArr.length; i += 5) {
            webview.htmlNodes.removeHTMLElement(strArr[i]);
        }
    }

    @JavascriptInterface
    public void modifyHtmlNode(String htmlNode) {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mapManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mapManager.onStop();
    }

    /**
     * The page sends a command name and a Base64-encoded JSON array of arguments. Any
     * JSONException ends the command silently with a printed stack trace, while other exceptions,
     * such as bad Base64, propagate to the caller.
     */
    @JavascriptInterface
    public void callSystemFunction(String invokeName, String extraData) {
        try {
            //Base64 decode
            JSONArray jsonArr =
                    new JSONArray(new String(Base64.decode(extraData, Base64.DEFAULT)));

            switch (invokeName) {
                // Argument 0 holds the lock details and argument 2 the bike QR code. With location
                // off, the permission dialog is shown and nothing connects. With Bluetooth allowed
                // under code 1009, the adapter connects with lock-state checking; the same code
                // 1009 in onActivityResult retries the connect.
                case "checkBluetoothDevice":
                    GameData.bluetoothLocalData.parseLockDetailFromData(
                            jsonArr.getString(0));
                    GameData.userData.bikeQRCode = jsonArr.getString(2);
                    this.initBluetoothManager();
                    this.webviewDelegate.setLoadingBarType("0");
                    if (checkLocationEnable()) {
                        return;
                    }
                    if (this.bluetoothAdapter != null
                            && this.bluetoothAdapter.checkBlueToothPermission(1009)) {
                        this.webviewDelegate.setLoadingBarType("1");
                        this.bluetoothAdapter.isCheckLockStates = true;
                        this.bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                        LogUtil.addServerLog(LogUtil.CLOSE_LOCK);
                    }
                    break;
                // Unlike checkBluetoothDevice, this skips the location and permission checks and
                // connects with lock-state checking turned off.
                case "searchBluetoothDevice":
                    GameData.bluetoothLocalData.parseLockDetailFromData(jsonArr.getString(0));
                    GameData.userData.bikeQRCode = jsonArr.getString(2);
                    this.initBluetoothManager();
                    this.bluetoothAdapter.isCheckLockStates = false;
                    this.bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    LogUtil.addServerLog(LogUtil.OPEN_LOCK);
                    break;
                // Argument 1 names the request and argument 0 is a Base64 JSON object of signed
                // parameters; each known name maps to one HttpManager call, and unknown names do
                // nothing.
                case "setSignature":
                    String requestName = jsonArr.getString(1);
                    String detailJsonData =
                            new String(Base64.decode(jsonArr.getString(0), Base64.DEFAULT));
                    switch (requestName) {
                        case "getBikeListSignature":
                            //获取单车
                            httpManager.getBikesListSaas(new JSONObject(detailJsonData));
                            break;
                        case "getBikeBackRackList":
                            httpManager.getBikeRackList(new JSONObject(detailJsonData));
                            break;
                        case "recharge":
                            httpManager.getPaymentRequestSaas(new JSONObject(detailJsonData));
                            break;
                        case "getGeofenceSignature":
                            // The geofence is requested only while HttpManager.isAddGeofence is
                            // false, which keeps it from being fetched again once added.
                            if (!HttpManager.isAddGeofence) {
                                this.httpManager.getGeofence(new JSONObject(detailJsonData));
                            }
                            break;
                        case "createGoogleRouteSigntrue":
                            httpManager.getRouteData(new JSONObject(detailJsonData));
                            break;
                        case "uploadAvatarImage":
                            // Uses the path saved from the album result, so this signature only
                            // arrives after the album flow in onActivityResult.
                            File avatarFile =
                                    SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, WXEntryActivity.this);
                            httpManager.uploadImageToServerSaas(
                                    avatarFile, new JSONObject(detailJsonData));
                            break;
                        case "uploadNormalImage":
                            // With no image path recorded, no upload starts and the loading bar is
                            // left unchanged.
                            if (!SystemUploadImageUtil.mImagePath.isEmpty()) {
                                webviewDelegate.setLoadingBarType("1");
                                httpManager.uploadImgToZendesk(this, SystemUploadImageUtil.mImagePath);
                            }
                            break;
                        case "uploadCertificationNormalImage":
                            webviewDelegate.setLoadingBarType("1");
                            File certificationFile =
                                    SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, WXEntryActivity.this);
                            httpManager.uploadCertificationImageToServerSaas(
                                    certificationFile, new JSONObject(detailJsonData));
                            break;
                        case "createMapquestRouteSigntrue":
                            httpManager.getRouteData(new JSONObject(detailJsonData));
                            break;
                        case "createMapquestPoiSigntrue":
                            httpManager.getPoiData(new JSONObject(detailJsonData));
                            break;
                        case "uploadLogSignature":
                            httpManager.uploadLog(new JSONObject(detailJsonData));
                            break;
                    }
                    break;
                case "scanQrCodeReady":
                    // scan qrcode
                    this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    WXEntryActivity.this.mapManager.setMapViewVisibility(
                                            WXEntryActivity.this.layout, View.GONE);
                                    if (ContextCompat.checkSelfPermission(mContext,
                                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions((Activity)mContext,
                                                new String[]{Manifest.permission.CAMERA},
                                                1005);
                                    } else {
                                        WXEntryActivity.this.initCamera();
                                    }
                                }
                            });

                    break;
                case "scanQrCodeClose":
                    // Undoes scanQrCodeReady in the opposite order: clear the scan flag, remove
                    // the preview, show the map again, then drop the page's camera callback.
                    this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    WXEntryActivity.this.isJoinScan = false;
                                    WXEntryActivity.this.scanQRCodeView.removeView();
                                    WXEntryActivity.this.mapManager.setMapViewVisibility(
                                            WXEntryActivity.this.layout, View.VISIBLE);
                                    WXEntryActivity.this.webviewDelegate.removeCameraCallback();
                                }
                            });
                    break;
                case "openFlashLight":
                    WXEntryActivity.this.scanQRCodeView.changeTorchStatus("torch");
                    WXEntryActivity.this.webviewDelegate.changePageTorchStatus(1);
                    break;
                case "closeFlashLight":
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WXEntryActivity.this.scanQRCodeView.changeTorchStatus("off");
                            WXEntryActivity.this.webviewDelegate.changePageTorchStatus(0);
                            // Marks the light as switched off by the user; setNowPage clears this
                            // mark when the scan or bike-code page is entered again.
                            sensorEventUtils.isUserCloseLigint = true;
                        }
                    });

                    break;
                // The order id is kept in memory and committed synchronously to the user-info
                // preferences, where indexready, onResume and submitReport read it back; a
                // non-empty id also triggers a log upload.
                case "setOrderId":
                    String orderId = jsonArr.getString(0);
                    GameData.userData.orderId = orderId;
                    SharedPreferences userInfo =
                            getSharedPreferences(getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("orderId", orderId);
                    editor.commit();
                    if (!orderId.isEmpty()) {
                        LogUtil.addServerLog("");
                        this.webviewDelegate.uploadLogSignature();
                    }
                    break;
                case "clickEndOrderButton":
                    if (this.bluetoothAdapter != null) {
                        this.bluetoothAdapter.isEndOrder = true;
                    }
                    break;
                // In the standby status the Bluetooth timers and connection are dropped, the bike
                // list is refreshed and the location service stops. In any other status bikes are
                // removed from the map and the location service starts.
                case "setOrderStatus":
                    GameData.deviceData.orderStatus = jsonArr.getInt(0);
                    Intent service = new Intent(this, LocationService.class);
                    if (GameData.deviceData.checkNowOrderIsStandBy()) {
                        if (this.bluetoothAdapter != null) {
                            this.bluetoothAdapter.clearTimer();
                            this.bluetoothAdapter.disconnect();
                        }
                        this.refreshbikelist();
                        stopService(service);
                    } else {
                        this.mapManager.removeAllBikeList();
                        startLocationService(service);
                    }

                    break;
                case "AppExit":
                    System.exit(0);
                    break;
                // Zendesk custom fields are built from the stored order id and the map's current
                // location before the support screen opens; when mapManager is null the fields are
                // left as they were.
                case "clickReportButton":
                    SharedPreferences sharedPreferences =
                            getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
                    String orderId1 = sharedPreferences.getString("orderId", "");
                    if(mapManager != null )
                        ZendeskConfig.INSTANCE.setCustomFields(ZendeskCustomTag.createZendeskFields(orderId1, mapManager.nowLocation));
                    ZendeskCustomTag.setZendeskIdentity(this);
                    new SupportActivity.Builder()
                            .withCategoriesCollapsed(false)
                            .show(this);
                    break;
                case "createOrderComplete":
                    if (this.bluetoothAdapter != null) {
                        this.bluetoothAdapter.beginUnlock();
                        LogUtil.addServerLog(LogUtil.CREATE_ORDER);
                        this.mapManager.zoomShowBikeRack();
                    }
                    break;
                // Stores {"ak": arg0, "uk": arg1} under "zendeskJwtIdentity"; indexready reads it
                // back on the next start to register Zendesk again.
                case "setAkAndUkToNative":
                    JSONObject zendeskJwtIdentity = new JSONObject();
                    zendeskJwtIdentity.put("ak", jsonArr.getString(0));
                    zendeskJwtIdentity.put("uk", jsonArr.getString(1));
                    SPUtils.put(this, "zendeskJwtIdentity", zendeskJwtIdentity.toString());
                    ZendeskCustomTag.registratrationZendesk(zendeskJwtIdentity.toString());
                    break;
                case "changeToTestServer":
                    DeviceData.networkAdressEnv.changeBaseUrl();
                    break;
                // Joins every argument with newlines, so ["a","b","c"] is shared as "a\nb\nc".
                case "shareToSNS":
                    int length = jsonArr.length();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < length; i++) {
                        if (0 == i) {
                            sb.append(jsonArr.get(i));
                        } else {
                            sb.append("\n" + jsonArr.get(i));
                        }
                    }
                    shareApp(sb.toString());
                    break;
                // Argument 1 is the URL and argument 2 is Base64 JSON with title and text; the
                // shared text is title, URL and text on three lines, and argument 0 is not read.
                case "shareInvitingCodePage":
                    String sharedUrl = jsonArr.getString(1);
                    String textStr = jsonArr.getString(2);
                    JSONObject data =
                            new JSONObject(new String(Base64.decode(textStr, Base64.DEFAULT)));
                    String shareText =
                            data.getString("title") + "\n" + sharedUrl + "\n" + data.getString("text");
                    shareApp(shareText);
                    break;
                case "clickPhoneButton":
                    String phoneNumber = jsonArr.getString(0);
                    SystemUtils.callPhone(this, phoneNumber);
                    break;
                case "joinPayapalPage":
                    String paymentUrl = jsonArr.getString(0);
                    SystemUtils.openBrowserWithUrl(this, paymentUrl);
                    break;
                // A reconnect only happens while an order is active and the adapter already
                // exists.
                case "reconnectBlueTooth":
                    if (this.bluetoothAdapter != null && !GameData.deviceData.checkNowOrderIsStandBy()) {
                        this.bluetoothAdapter.isCheckLockStates = true;
                        this.bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    }
                    break;
                // Argument 1 decodes to a JSON object whose string values become the Flurry
                // parameters; each value is also passed to setNowPage with the event name, so
                // page-entry events update the current page id.
                case "pushFlurryPoint":
                    String eventName = jsonArr.getString(0);
                    JSONObject detailData = new JSONObject(new String(Base64.decode(jsonArr.getString(1), Base64.DEFAULT)));
                    HashMap<String, String> flurryMap = new HashMap<>();
                    Iterator<String> iterator = detailData.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        String value = detailData.getString(key);
                        setNowPage(eventName, value);
                        flurryMap.put(key, value);
                    }

                    FlurryUtil.setLogEvent(eventName, flurryMap);
                    break;
                // Location must be on and Bluetooth allowed under code 1006 before the scan page
                // opens; a later grant of 1006 connects to the lock in onRequestPermissionsResult.
                case "needcheckbluetoothbeforescan":
                    this.initBluetoothManager();
                    if (checkLocationEnable()) {
                        return;
                    }
                    if (this.bluetoothAdapter != null
                            && this.bluetoothAdapter.checkBlueToothPermission(1006)) {
                        // get authorization
                        this.webviewDelegate.beginShowScanPage();
                    }
                    break;
                case "openTutorial":
                    GuideDialog.getGuideDialog(this, false).show();
                    break;
                case "showGiveMarksBox":
                    SystemUtils.showScoreDialog(this, webviewDelegate);
                    break;
                // The history is wrapped as {"words": [...]} and Base64-encoded before it reaches
                // the page.
                case "getSearchHistory":
                    if (searchHistory != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("words",searchHistory);
                        webviewDelegate.setSearchHistory(Base64.encodeToString(jsonObject.toString().getBytes(),Base64.DEFAULT));
                    }
                    break;
                // The word arrives Base64-encoded. A duplicate returns without saving anything. At
                // five entries the oldest is dropped first, so [a,b,c,d,e] plus f becomes
                // [b,c,d,e,f]. JSONArray.remove exists only from KitKat, so older systems rebuild
                // the array from index 1.
                case "addSearchHistory":
                    if (jsonArr.length() > 0) {
                        String noteWord1 = jsonArr.getString(0);
                        String noteWord = new String(Base64.decode(noteWord1,Base64.DEFAULT));
                        if (searchHistory != null){
                            for (int i = 0; i < searchHistory.length(); i++) {
                                if (searchHistory.getString(i).equals(noteWord)) {
                                    return;
                                }
                            }
                        }
                        if (searchHistory.length() >= 5) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                searchHistory.remove(0);
                            } else {
                                JSONArray nowSwapJsonArr = searchHistory;
                                searchHistory = new JSONArray();
                                for (int i = 1; i < nowSwapJsonArr.length(); i++) {
                                    searchHistory.put(nowSwapJsonArr.get(i));
                                }
                            }

                        }
                        searchHistory.put(noteWord);
                        SharedPreferences sharedPreferences1 = getSharedPreferences(getString(R.string.key_user_search_history),Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        editor1.putString(getString(R.string.key_word_user_search_history), searchHistory.toString());
                        editor1.commit();
                    }
                    break;
                // Clears the whole search-history preferences file, not just the one key.
                case "clearSearchHistory":
                    searchHistory = new JSONArray();
                    SharedPreferences.Editor editor1 = getSharedPreferences(getString(R.string.key_user_search_history),Context.MODE_PRIVATE).edit();
                    editor1.clear().commit();
                    break;
                // Shows title and content on two lines with a single OK button whose listener does
                // nothing; a JSON null argument is replaced by an empty string.
                case "setNotification":
                    String title = jsonArr.getString(0);
                    String content = jsonArr.getString(1);
                    if (title == null)
                        title = "";
                    if (content == null)
                        content = "";
                    String message = title +'\n' + content;
                    HttpErrorHandleInfo.ShowAlertDialog(message, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "", null);
                    break;
                // Each login manager is created once, on first use, and reused; results come back
                // through this activity's callbacks and onActivityResult.
                case "facebooklogin":
                    //facebook login
                    if (facebookLoginManager == null) {
                        facebookLoginManager = new FacebookLoginManager(this);
                    }

                    facebookLoginManager.beginLogin(this);
                    break;
                case "twitterlogin":
                    if (twitterLoginManager == null){
                        twitterLoginManager = new TwitterLoginManager(this);
                    }
                    twitterLoginManager.logIn();
                    break;
                case "googlelogin":
                    if (googleLoginManager == null) {
                        googleLoginManager = GoogleLoginManager.getGoogleLoginManager(this);
                    }
                    googleLoginManager.googleBeginLogin(this);
                    break;
                case "getBikeId":
                    reportClass = jsonArr.getString(0);
                    break;
                // Records which page field the image is for, then goes through the camera
                // permission flow; the captured image comes back through onActivityResult with
                // request 3.
                case "getUploadImageUrl":
                    reportClass = jsonArr.getString(0);
                    getImageFromCamera();
                    break;
                case "getUploadCertificationImageUrl":
                    reportClass = jsonArr.getString(0);
                    getImageFromCamera();
                    break;
                case "joinCampusCertificationPage":
                    NowShowPage.nowPageId = NowShowPage.CERTIFICATION_PAGE;
                    break;
                case "joinReportPage":
                    NowShowPage.nowPageId = NowShowPage.REPORT_PAGE;
                    break;
                // Leaving the report page drops the stored upload tokens so a later report does
                // not attach old images.
                case "leaveReportPage":
                    if (zendeskMap != null) {
                        zendeskMap.clear();
                        zendeskMap = null;
                    }
                    NowShowPage.nowPageId = NowShowPage.MAIN_PAGE;
                    break;
                case "joinRegionListPage":
                    NowShowPage.nowPageId = NowShowPage.REGION_LIST_PAGE;
                    break;
                case "leaveRegionListPage":
                    NowShowPage.nowPageId = NowShowPage.LOGIN_PAGE;
                    break;
                case "leaveCertificationPage":
                    NowShowPage.nowPageId = NowShowPage.PROFILE_PAGE;
                    break;
                case "IntoReportPagePlus":
                    mapManager.setReportLocation();
                    break;
                // Both report kinds go through submitReport; any exception, including a missing
                // required field, shows an upload-failed toast and hides the loading bar that
                // submitReport turned on.
                case "reportBikeIssueSubmit":
                    try {
                        submitReport(jsonArr);
                    } catch (Exception e) {
                        ToastUtils.showShort(this, getString(R.string.upload_failed));
                        webviewDelegate.setLoadingBarType("0");
                        e.printStackTrace();
                    }
                    break;
                case "ReportIssueByTypeSubmit":
                    try {
                        submitReport(jsonArr);
                    } catch (Exception e) {
                        ToastUtils.showShort(this, getString(R.string.upload_failed));
                        webviewDelegate.setLoadingBarType("0");
                        e.printStackTrace();
                    }
                    break;
                case "submitIssueContent":
                    ContactZendeskActivity.startActivity(this, null);
                    break;
                case "uploadOver":
                    //update map data and geofence data
                    if (this.mapManager != null) {
                        this.mapManager.updateGeofenceAndBikeList();
                    }
                    break;
                case "sendEmailPact":
                    SystemUtils.openEmail(this, jsonArr.getString(0));
                    break;
                // Marks the page ready for immediate permission dialogs and merges each decoded
                // key/value pair into the language map, overwriting keys already present.
                case "setNativeLanguage":
                    //Obtain language data
                    this.isIndexReady = true;
                    JSONObject langJsonObject =
                            new JSONObject(
                                    new String(Base64.decode(jsonArr.toString(), Base64.DEFAULT)));
                    Iterator<String> it = langJsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = langJsonObject.getString(key);
                        GameData.deviceData.langungeMap.put(key, value);
                    }
                    break;
                case "clickManualButton":
                    SystemUtils.openBrowserWithUrl(this, jsonArr.getString(0));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after showing the permission dialog, when the map reports location disabled,
     * so callers stop; a null map manager counts as enabled.
     */
    private boolean checkLocationEnable() {
        if (this.mapManager != null && !this.mapManager.isLocationEnable()) {
            this.showPermissionDialog();
            return true;
        }
        return false;
    }

    /**
     * The argument decodes to a JSON object. Each path in urlList is exchanged for the token
     * stored in zendeskMap, and a path with no token adds null to the list. With "type" present,
     * the report takes the optional errorList and id; otherwise it takes bikeId. The getString and
     * getJSONArray calls below throw JSONException when regionName, plateNo, remark,
     * errorListNumber, firstName or lastName is missing.
     */
    private void submitReport(JSONArray jsonArr) throws JSONException {
        JSONObject jsonObject =
                new JSONObject(new String(Base64.decode(jsonArr.toString(), Base64.DEFAULT)));
        JSONArray files = jsonObject.getJSONArray("urlList");
        String type = "";
        String id = "";
        JSONArray processedErrorList = null;
        webviewDelegate.setLoadingBarType("1");
        ArrayList<String> imageTokenList = new ArrayList<>();
        if (zendeskMap == null) {
            zendeskMap = new ArrayMap<>();
        }
        int len = files.length();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String inputFile = files.getString(i);
                String uploadToken = zendeskMap.get(inputFile);
                imageTokenList.add(uploadToken);
            }
        }
        /* get user local postion*/
        MapLatLng userLocation = null;
        if (mapManager != null && mapManager.nowLocation != null) {
            userLocation = mapManager.nowLocation;
        }

        if (jsonObject.has("type")) {
            type = jsonObject.getString("type");
            if (jsonObject.has("errorList")) {
                processedErrorList = jsonObject.getJSONArray("errorList");
            }

            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
        } else {
            if (jsonObject.has("bikeId")) {
                id = jsonObject.getString("bikeId");
            }
        }
        SharedPreferences userInfo =
                getSharedPreferences(getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
        String orderId = userInfo.getString("orderId", "");
        ZendeskModel zendeskModel = new ZendeskModel();
        zendeskModel.orderId = orderId;
        zendeskModel.bikeId = id;
        zendeskModel.region = jsonObject.getString("regionName");
        zendeskModel.plateNumber = jsonObject.getString("plateNo");
        zendeskModel.remark = jsonObject.getString("remark");
        zendeskModel.imageTokenList = imageTokenList;
        zendeskModel.userLocation = userLocation;
        zendeskModel.issueType = type;
        zendeskModel.issueList = processedErrorList;
        zendeskModel.issueListNumber = jsonObject.getJSONArray("errorListNumber");

        zendeskModel.firstName = jsonObject.getString("firstName");
        zendeskModel.lastName = jsonObject.getString("lastName");

        httpManager.createZendeskRequest(this, zendeskModel);
    }

    /**
     * Maps a page name to a page id only for "joinPage" events. The scan page is the one case
     * where other events matter: joining registers the sensor and clears the user-closed-light
     * mark, and any other event unregisters the sensor.
     */
    private void setNowPage(String eventName, String value){
        LogUtil.e("order111", eventName + "==" + value);
        if (value.equals("registerFromMailOrPhoneEx1")){
            if (eventName.equals("joinPage")) {
                NowShowPage.nowPageId = NowShowPage.REGISTER_PAGE;
            }
        } else if(value.equals("loginFromMailOrPhoneEx")){
            if (eventName.equals("joinPage")) {
                NowShowPage.nowPageId = NowShowPage.LOGIN_PAGE;
            }
        } else if(value.equals("index")){
            if (eventName.equals("joinPage")) {
                NowShowPage.nowPageId = NowShowPage.MAIN_PAGE;
            }
        } else if(value.equals("scanQrCode")){
            if (eventName.equals("joinPage")) {
                this.sensorEventUtils.register();
                this.sensorEventUtils.isUserCloseLigint = false;
            }else {
                this.sensorEventUtils.unRegister();
            }
        } else if(value.equals("inputBikeCode")){
            if (eventName.equals("joinPage")){
                this.sensorEventUtils.isUserCloseLigint = false;
            }
        } else if(value.equals("reportBikePoint")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.REPORT_BIKE_POINT;
            }
        } else if(value.equals("reportBikeViolation")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.REPORT_BIKE_VIOLATION;
            }
        } else if(value.equals("reportBikeLock")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.REPORT_BIKE_LOCK;
            }
        } else if(value.equals("payPageV2")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.PAY_PAGE;
            }
        } else if(value.equals("memberShipV2")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.MEMBER_SHIP_PAGE;
            }
        } else if(value.equals("profile")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.PROFILE_PAGE;
            }
        } else if(value.equals("unfoundBike")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.UNFOUND_BIKE_PAGE;
            }
        } else if(value.equals("replaceOldEmail")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.REPLACE_OLD_EMAIL_PAGE;
            }
        } else if(value.equals("replaceOldPhoneNumber")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.REPLACE_OLD_PHONE_NUMBER_PAGE;
            }
        } else if(value.equals("addCreditCard")){
            if (eventName.equals("joinPage")){
                NowShowPage.nowPageId = NowShowPage.ADD_CREDIT_CARD_PAGE;
            }
        }
    }

    /**
     * A userId of 0 means nobody is logged in, so stored user info is wiped, providers are signed
     * out, and the page gets user info with an empty order id.
     */
    private void retryInitUserInfo() {
        if (GameData.userData.userId == 0) {
            clearUserInfo();
            webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName(),
                    GameData.deviceData.deviceKey, GameData.deviceData.appVersionName,
                    GameData.deviceData.deviceModel, NetworkAdressEnv.loginType, SystemLauguageUtil.getCurrentLauguage(this),
                    "", String.valueOf(GameData.userData.isCheckBox),
                    getResources().getString(R.string.app_name) + " " + GameData.deviceData.appVersionName,
                    String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber, GameData.userData.userChooseArea);
        }
    }


    private void getImageFromCamera() {
        PerimissUtil.requestCameraPermission(this);
    }


    /**
     * Starts a plain-text ACTION_SEND directly, without a chooser.
     */
    private void shareApp(String shareString) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Builds the adapter once and routes its events to the page by protocol id; the same callback
     * serves both unlock and lock checks, and the code decides which page call is made.
     */
    private void initBluetoothManager() {
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = new OhBikeBluetoothAdapter(this);
            this.bluetoothAdapter.callback =
                    new IBluetoothOperationCallback() {
                        @Override
                        public void OnBlueToothOperationCallback(int protocolId, int code) {
                            LogUtil.e("order111",protocolId + "==protocolId+code==" + code);
                            switch (protocolId) {
                                case 1282:
                                    // Lock opened successfully
                                    WXEntryActivity.this.webviewDelegate.callH5Func(
                                            new String[] {
                                                    "openBluetoothDevice",
                                                    WXEntryActivity.this.bluetoothAdapter.openLockMacAddress,
                                                    String.valueOf(GameData.deviceData.bleDeviceBattery)
                                            });

                                    LogUtil.addServerLog(LogUtil.OPEN_LOCK_SUCCESSFUL);
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("flurryBluetoothOpenLockSuccess", "true");
                                    FlurryUtil.setLogEvent("openLock", hashMap);

                                    WXEntryActivity.this.refreshbikelist();
                                    LogUtil.e("TAG11", "Open Lock Successful");
                                    break;
                                case 0:
                                case 1:
                                    // protocolId 0 or 1 with code 1 ends the order on the page; 0
                                    // is logged as the lock left open and 1 as a successful close,
                                    // and both upload the log. Any other code passes the protocol
                                    // id to the page as a check result.
                                    if (code == 1) {
                                        /* lock is closed, the order is ended */
                                        WXEntryActivity.this.webviewDelegate.callH5Func(new String[] { "forcedEndOfOrder", String.valueOf(protocolId), String.valueOf(GameData.deviceData.bleDeviceBattery) });
                                        if (protocolId == 0) {
                                            FlurryAgent.logEvent("flurryUserEndOrderBeforeLockTheLocker");
                                            LogUtil.addServerLog(LogUtil.USER_FORGET_CLOSE_LOCK);
                                            LogUtil.e("TAG11", "User Forget Close Lock");
                                        } else {
                                            LogUtil.addServerLog(LogUtil.CLOSE_LOCK_SUCEFFUL);
                                            LogUtil.e("TAG11", "Close Lock Successful");
                                        }
                                        WXEntryActivity.this.webviewDelegate.uploadLogSignature();
                                    } else {
                                        /* check lock result */
                                        WXEntryActivity.this.webviewDelegate.callH5Func(
                                                new String[]{"connectBluetoothDeviceComplete",
                                                        WXEntryActivity.this.bluetoothAdapter.openLockMacAddress,
                                                        String.valueOf(GameData.deviceData.bleDeviceBattery),
                                                        String.valueOf(protocolId)
                                                });
                                    }
                                    break;

                                case 65021:
                                    // This failure is reported only while an order is active; in
                                    // standby it is ignored.
                                    if (!GameData.deviceData.checkNowOrderIsStandBy()) {
                                        WXEntryActivity.this.webviewDelegate.showRetryAndContactDialog();
                                        LogUtil.addServerLog(LogUtil.CLOSE_LOCK_FAILED);
                                        WXEntryActivity.this.webviewDelegate.uploadLogSignature();
                                    }
                                    break;
                                case 65278:
                                    WXEntryActivity.this.webviewDelegate.callH5Func(
                                            new String[]{"connectBluetoothDeviceComplete",
                                                    WXEntryActivity.this.bluetoothAdapter.openLockMacAddress,
                                                    String.valueOf(GameData.deviceData.bleDeviceBattery)
                                            });
                                    break;
                                // Logs the cancel, uploads the log, then tells the page the unlock
                                // failed.
                                case 65535:

                                    LogUtil.addServerLog(LogUtil.USER_CANCEL);
                                    WXEntryActivity.this.webviewDelegate.uploadLogSignature();
                                    WXEntryActivity.this.webviewDelegate.callH5Func(
                                            new String[]{"unlockChangeToFail",
                                            });
                                    break;
                            }
                        }
                    };
        }
    }

    /**
     * The share provider only exists after the menu is created, so setShareIntent ignores calls
     * made before that.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();

        return true;
    }

    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Sets the scan flag first so lifecycle calls reach the scan view, then shows the preview and
     * registers the page's camera callback. An op-check result of 1 for the camera also shows the
     * camera-permission dialog.
     */
    private void initCamera() {
        this.isJoinScan = true;
        this.scanQRCodeView.initView();
        this.webviewDelegate.addCameraCallback();
        int permissions = PerimissUtil.checkOp(WXEntryActivity.this, 26, "android:camera");
        if (permissions == 1) {
            SystemLauguageUtil.getCurrentLauguage(WXEntryActivity.this);
            PerimissUtil.showDialog(this,getString(R.string.android_camera_permissions),
                    getString(R.string.cancel),
                    getString(R.string.settings),
                    true);
        }
    }

    @JavascriptInterface
    public void userrecharge(String receiptChannel, String rechargeMoney){
        // The amount is parsed as a whole number, so a decimal or empty string throws
        // NumberFormatException.
        this.webviewDelegate.getRechargeSignature(receiptChannel, Integer.valueOf(rechargeMoney), PaymentStatic.PAYMENT_TYPE_NORMAL);
    }

    @JavascriptInterface
    public void changeAvatarFromCamara() {
        getImageFromCamera();
    }

    @JavascriptInterface
    public void changeAvatarFromPhoto() {
        // Without storage read permission the request goes out with code 1001, whose granted
        // result opens the album; otherwise the album opens at once.
        if (ContextCompat.checkSelfPermission(WXEntryActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    WXEntryActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001);
        } else {
            SystemUploadImageUtil.getImageFromAlbum(WXEntryActivity.this);
        }
    }

    @JavascriptInterface
    public void setsearchlocationfinaldata(String locationStr){
        this.mapManager.setsearchlocationfinaldata(locationStr);
    }

    /**
     * The page reports its own height and top-bar height in page units, and they are scaled to
     * screen pixels. With page height 640, top 64 and screen 1920, the top bar is 192 px and the
     * bottom edge is 1920 - 342 = 1578 px, since the fixed 114-unit bottom band scales to 342. The
     * rates stored are page units per screen pixel.
     */
    @JavascriptInterface
    public void topbarheight(String deviceheight, String topheight, String deviceWidth){
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int topBarHeight = (int) (((Float.valueOf(topheight) / Float.valueOf(deviceheight)) * height));
        int bottomHeight = height -  (int) (((114f / Float.valueOf(deviceheight)) * height));
        webview.updateHeightRegion(topBarHeight, bottomHeight);
        GameData.deviceData.topBarHeight = topBarHeight;
        GameData.deviceData.deviceWebHeightRate = Float.valueOf(deviceheight) / wm.getDefaultDisplay().getHeight();
        GameData.deviceData.deviceWebWidthRate = Float.valueOf(deviceWidth) / wm.getDefaultDisplay().getWidth();
    }

    @JavascriptInterface
    public void redicttoprofilepage() {
        NowShowPage.nowPageId = NowShowPage.PROFILE_PAGE;
    }

    @JavascriptInterface
    public void redicttosearchpage() {
        NowShowPage.nowPageId = NowShowPage.SEARCH_PAGE;
        this.mapManager.setSearchLocation();
    }

    /**
     * Stores the logged-in user both in the preferences file and in GameData, then updates the
     * HTTP header token and resends user info to the page. The saved order id is read before
     * commit, so it survives the login. The numeric strings are parsed with Integer.valueOf; a bad
     * value throws before commit and leaves the preferences unchanged.
     */
    @JavascriptInterface
    public void userdatacallback(String userToken, String nickName, String userEmailAddressOrPhoneNumber, String isCheckBox, String userId, String loginType, String area){
        GameData.userData.userToken = userToken;
        GameData.userData.SetUserNickName(nickName);
        SharedPreferences userInfo = getSharedPreferences(this.getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("userToken", GameData.userData.userToken);
        editor.putString("nickName", GameData.userData.GetUserNickName());
        editor.putString("userEmailAddressOrPhoneNumber", userEmailAddressOrPhoneNumber);
        editor.putString("isCheckBox", isCheckBox);
        editor.putInt("loginType", Integer.valueOf(loginType));
        editor.putInt("userId", Integer.valueOf(userId));
        editor.putString("userChooseArea", area);

        GameData.userData.userEmailAddressOrPhoneNumber = userEmailAddressOrPhoneNumber;
        GameData.userData.isCheckBox = Integer.valueOf(isCheckBox);
        GameData.userData.userId = Integer.valueOf(userId);
        GameData.userData.userChooseArea = area;
        NetworkAdressEnv.loginType = Integer.valueOf(loginType);
        String orderId = userInfo.getString("orderId", "");
        editor.commit();
        GameData.userData.orderId = orderId;
        this.httpManager.updateUserKeyForHeader(GameData.userData.userToken);
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName(),
                GameData.deviceData.deviceKey, GameData.deviceData.appVersionName,
                GameData.deviceData.deviceModel, NetworkAdressEnv.loginType, SystemLauguageUtil.getCurrentLauguage(this),
                orderId, String.valueOf(GameData.userData.isCheckBox),
                getResources().getString(R.string.app_name) + " " + GameData.deviceData.appVersionName,
                String.valueOf(GameData.userData.userId), GameData.userData.userEmailAddressOrPhoneNumber, area);
        NowShowPage.nowPageId = NowShowPage.MAIN_PAGE;
        addPushAlias(userId);
        webviewDelegate.getAkAndUkFromH5();
    }

    /**
     * The push alias is removed before clearUserInfo resets userId, because removeAlias reads the
     * current userId to know which alias to delete.
     */
    @JavascriptInterface
    public void logoutcompelete(){
        removeAlias();
        clearUserInfo();
        ZendeskCustomTag.unRegistratrationZendesk(this);
        logout();
        NowShowPage.nowPageId = NowShowPage.MAIN_PAGE;
    }

    /**
     * Clears the whole user-info preferences file, stored order id included, and resets token,
     * nickname, userId, login type and contact in memory before signing out of the providers.
     */
    private void clearUserInfo() {
        SharedPreferences userInfo = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        SharedPreferences.Editor editor1 = userInfo.edit();
        editor1.clear().commit();
        GameData.userData.userToken = "";
        GameData.userData.SetUserNickName("");
        GameData.userData.userId = 0;
        NetworkAdressEnv.loginType = 0;
        GameData.userData.userEmailAddressOrPhoneNumber = "";
        logout();
    }

    /**
     * Creates the Facebook and Google managers on demand so sign-out runs even when neither login
     * was used in this session.
     */
    private void logout() {
        if (facebookLoginManager == null) {
            facebookLoginManager = new FacebookLoginManager(this);
        }
        facebookLoginManager.logout();
        if (googleLoginManager == null) {
            googleLoginManager = GoogleLoginManager.getGoogleLoginManager(this);
        }
        googleLoginManager.googleLogOut(this);
    }

    @JavascriptInterface
    public void redicttologinpage() {
        NowShowPage.nowPageId = NowShowPage.LOGIN_PAGE;
    }

    @JavascriptInterface
    public void locationsearchwithword(String word) {
        this.getSearchRecommandData(word);
    }

    @JavascriptInterface
    public void redicttomainpage() {
        NowShowPage.nowPageId = NowShowPage.MAIN_PAGE;
    }

    @JavascriptInterface
    public void refreshbikelist() {
        this.mapManager.refreshbikelist();
    }

    @JavascriptInterface
    public void relocmyposition() { this.mapManager.relocmyposition(); }

    private void startLocationService(Intent intent) {
        // From Android O a background start of the location service must use
        // startForegroundService; earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @JavascriptInterface
    public void redicttoalertpage() {
        NowShowPage.nowPageId = NowShowPage.ALERT_PAGE;
    }

    /**
     * One cycle: show and animate the button, stop and hide it after 3000 ms on a pool thread,
     * then show it again 3000 ms later. An interrupted sleep skips the rest of the cycle.
     */
    public void showRefreshButtonAnimation(){
        this.webviewDelegate.showRefreshButton();
        this.webviewDelegate.beginRefreshButton();
        ThreadPoolUtils.addThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(REFRESH_BUTTON_SHOW_ANIMATION_TIME);
                    stopRefreshButtonAnimation();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopRefreshButtonAnimation(){
        this.webviewDelegate.stopRefreshButton();
        this.webviewDelegate.hideRefreshButton();
        ThreadPoolUtils.addThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(REFRESH_BUTTON_SHOW_TIME);
                    WXEntryActivity.this.webviewDelegate.showRefreshButton();
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.scanQRCodeView != null && this.isJoinScan) {
            this.scanQRCodeView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume notifies the page in case it returned from the payment browser, and a stored
        // order id is handed back to the page.
        this.webviewDelegate.payPalPageBack();

        if (this.scanQRCodeView != null && this.isJoinScan) this.scanQRCodeView.onResume();
        this.mapManager.onResume();
        SharedPreferences userInfo = this.getSharedPreferences(this.getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
        String orderId = userInfo.getString("orderId", "");
        if (!orderId.isEmpty()) {
            this.webviewDelegate.enableApp(orderId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.scanQRCodeView != null) {
            this.scanQRCodeView.onDestroy();
        }
        if (sensorEventUtils != null)
            sensorEventUtils.unRegister();
    }

    /**
     * Facebook results are forwarded only while a Facebook login is in progress, and the Google
     * manager sees every result. Request 4 is the album, 3 the camera and 1009 the Bluetooth
     * prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If current activity is facebook login
        if (facebookLoginManager != null) {
            if (facebookLoginManager.isLogin) {
                facebookLoginManager.setOnActivityResult(requestCode, resultCode, data);
            }
        }

        //google login
        if (googleLoginManager != null) {
            googleLoginManager.getSignedInAccountResult(requestCode, data);
        }

        // image picked from the album
        if(requestCode == 4) {
            if (data != null){
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // The album returns a content URI; the file path is read from its DATA column, and
                // when the query gives no cursor the URI path is used instead.
                Cursor actualimagecursor = mContext.getContentResolver().query(uri,proj,null,null,null);
                String img_path = "";
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    img_path = actualimagecursor.getString(actual_image_column_index);
                    actualimagecursor.close();
                }else {
                    img_path = uri.getPath();
                }
                uploadImagePath = img_path;
                // Asks the page for an upload signature, which comes back as setSignature with
                // uploadAvatarImage and uses the path stored above.
                webviewDelegate.getUploadAvatarImageSingnature();
            }
        } else if (requestCode == 3){
            // A result code of 0 is a cancel. Otherwise the current page decides which upload
            // signature is requested: report-type pages, the profile page or the certification
            // page; other pages request nothing.
            if (resultCode != 0) {
                if (NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_POINT || NowShowPage.nowPageId == NowShowPage.REPORT_PAGE ||
                        NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_VIOLATION || NowShowPage.nowPageId == NowShowPage.REPORT_BIKE_LOCK ||
                        NowShowPage.nowPageId == NowShowPage.UNFOUND_BIKE_PAGE) {
                    webviewDelegate.getUploadNormalImageSingnature("uploadNormalImage");
                } else if (NowShowPage.nowPageId == NowShowPage.PROFILE_PAGE) {
                    webviewDelegate.getUploadAvatarImageSingnature();
                } else if (NowShowPage.nowPageId == NowShowPage.CERTIFICATION_PAGE) {
                    webviewDelegate.getUploadCertificationImageSingnature("uploadCertificationNormalImage");
                }
            }
            uploadImagePath = null;
        } else if(requestCode == 1009) {
            // A non-cancel result from the Bluetooth prompt retries the lock connection with
            // lock-state checking.
            if (resultCode != 0) {
                if (this.bluetoothAdapter != null) {
                    this.webviewDelegate.setLoadingBarType("1");
                    this.bluetoothAdapter.isCheckLockStates = true;
                    this.bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets dealWithClickPushMessage read the payload of the newest push
        // rather than the one that first launched the activity.
        setIntent(intent);
    }

    /**
     * Only tags 20, 21 and 24 are handled: each hides the loading bar, and 24 also shows an
     * upload-failed toast; other errors are ignored here.
     */
    private void httpErrorCallback(int key, String errorInfo) {
        switch (key) {
            case 20:
                this.webviewDelegate.setLoadingBarType("0");
                break;
            case 21:
                this.webviewDelegate.setLoadingBarType("0");
                break;
            case 24:
                Toast.makeText(this,getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
                this.webviewDelegate.setLoadingBarType("0");
                break;
            default:
                break;
        }
    }

    /**
     * Each tag corresponds to one HttpManager request, and unhandled tags are dropped.
     */
    private void httpRespondFunc(int key, String data) {
        switch (key) {
            case 8:
                // get single bike list
                this.mapManager.addBike(data);
                break;
            case 10:
                // Progress arrives as "sent&total": "512&2048" gives 0.25, shown as "25%...". Any
                // other reply is JSON, and errcode 0 completes the avatar change unless the report
                // page is showing.
                if (data.indexOf("&") != -1) {
                    String[] strList = data.split("&");
                    float process =
                            Integer.valueOf(strList[0]) * 1.0f / Integer.valueOf(strList[1]) * 1.0f;
                    Log.d("uploadAvatar", "upload image:" + String.valueOf(100 * process));
                    this.webviewDelegate.setDialogWithLabel(String.valueOf((int)(process * 100)) + "%...");
                } else {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        int errcode = jsonData.getInt("errcode");
                        if (errcode == 0) {
                            if (NowShowPage.nowPageId != NowShowPage.REPORT_PAGE) {
                                this.webviewDelegate.userChangeAvatarCompleted();
                                this.webviewDelegate.hideDialogWithLabel();
                            }
                        } else {
                            String message = jsonData.getString("message");
                            Toast.makeText(mContext, getString(R.string.upload_failed) + ":" +message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 9:
                this.webviewDelegate.userRechargeCompleted();
                break;
            case 12:
                this.mapManager.addPolyLine(data);
                break;
            case 13:
                this.mapManager.addBack(data);
                break;
            case 14:
                Toast.makeText(mContext, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                break;
            case 22:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray data1 = jsonObject.getJSONArray("data");
                    // An empty geofence list draws nothing; a parse failure is printed and
                    // ignored.
                    if(data1.length() != 0) {
                        int len = data1.length();
                        mapManager.drawNomalGeo(data1,len);
                    }

                } catch (Exception e) {
                        e.printStackTrace();
                    }

                break;
            case 19:
                // Report submitted: the loading bar hides and stored tokens are dropped. An empty
                // reply marks a bike-issue report complete, and any other reply is passed on as a
                // typed report result.
                webviewDelegate.setLoadingBarType("0");
                if (zendeskMap != null) {
                    zendeskMap.clear();
                    zendeskMap = null;
                }
                if (data.isEmpty()) {
                    webviewDelegate.reportBikeIssueComplete();
                } else
                    webviewDelegate.reportBikeIssueByTypeComplete(data);
                break;
            case 18:
                if (zendeskMap == null) {
                    zendeskMap = new ArrayMap<>();
                }
                // The reply is "path;token": the token is kept for submitReport, and the path is
                // sent to the page with reportClass. A reply without ';' throws
                // ArrayIndexOutOfBoundsException.
                String[] split = data.split(";");
                zendeskMap.put(split[0], split[1]);
                webviewDelegate.setUploadImageUrl(split[0],this.reportClass);
                webviewDelegate.setLoadingBarType("0");
                break;
            case 23:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("data");
                    webviewDelegate.setUploadCertificationImageUrl(url,this.reportClass);
                    webviewDelegate.setLoadingBarType("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataStr = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(dataStr);
                    JSONArray finalDataArr = new JSONArray();
                    int len = jsonArray.length();
                    // For each result, address is display_name with apostrophes removed, title is
                    // the text before its first comma (split before the removal), and location is
                    // "lon,lat". A result missing a field is still added with whatever was filled
                    // in.
                    for (int i = 0; i < len; i++) {
                        JSONObject resultsJSONObject = null;
                        String displayName;
                        JSONObject finalData = new JSONObject();
                        try {
                            resultsJSONObject = jsonArray.getJSONObject(i);
                            displayName = resultsJSONObject.getString("display_name");
                            String[] titleStr = displayName.split(",");
                            displayName = displayName.replace("'","");
                            finalData.put("address",displayName);
                            finalData.put("title",titleStr[0]);
                            String locationStr = resultsJSONObject.getString("lon") + "," + resultsJSONObject.getString("lat");
                            finalData.put("location",locationStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finalDataArr.put(finalData);
                    }
                    webviewDelegate.setLocationSearchResult(finalDataArr.toString());
                    LogUtil.e("dhewfiow", finalDataArr.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is forwarded to the page; back always returns true, so the
        // system never closes the activity on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.webviewDelegate.clickBackButton();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * On the main page the scanned code is offered for unlocking; on any other page it fills the
     * bike id of the report field named by reportClass.
     */
    @Override
    public void OnScanResultCallbak(String result) {
        this.scanQRCodeView.removeView(this.layout);
        if (NowShowPage.nowPageId == NowShowPage.MAIN_PAGE) {
            this.webviewDelegate.showOpenAction(result);
        } else {
            this.webviewDelegate.setReportBikeId(result, reportClass);
        }
    }

    /**
     * Each Facebook outcome clears isLogin so onActivityResult stops forwarding results to the
     * Facebook manager.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        this.webviewDelegate.setFacebookToken(loginResult.getAccessToken().getToken());
        this.facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginSuccess");
    }

    @Override
    public void onCancel() {
        this.webviewDelegate.hideLoginLoadingBar();
        this.facebookLoginManager.isLogin = false;
    }

    @Override
    public void onError(FacebookException error) {
        this.webviewDelegate.hideLoginLoadingBar();
        this.facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginFailed");
    }

    /**
     * Reads the real display metrics through reflection and returns heightPixels; if the
     * reflection fails, 0 is returned.
     */
    public static int getDpi(Context context) {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Class<?> c = null;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display,displayMetrics);
            dpi=displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Determine whether the current need to restart the app
     */
    private boolean restartActivity() {
        // With GameData.userData null, the splash screen starts and this activity finishes, and
        // the true result stops onCreate.
        if (GameData.userData == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onTwitterSuccess(Result<TwitterSession> result) {
    }

    @Override
    public void onTwitterFailed(TwitterException exception) {
    }

    /**
     * The Google id token is passed to the page, which completes the login there.
     */
    @Override
    public void onGoogleLoginSuccess(GoogleSignInAccount result) {
        webviewDelegate.setGoogleToken(result.getIdToken());
    }

    @Override
    public void onGoogleLoginFailed() {
        webviewDelegate.hideLoginLoadingBar();
    }

    @Override
    public void onPushCustomSuccess(String msg) {
        webviewDelegate.showExchangePanel(msg);
    }

    @Override
    public void onPushToTicketPage(String ticketId, String[] tag) {
        SystemUtils.showToTicketPageDialog(this, ticketId, tag);
    }

    /**
     * The permission helper calls back here so its dialog flow re-enters the same delayed or
     * immediate logic as a denial.
     */
    @Override
    public void onPeimissioDialogCallback() {
        showPermissionDialog();
    }

}
