/*
 * Forwards native events and data into the page shown in an XWalkView. Each method packs its
 * arguments, in a fixed order, into a string array for IdolTvWebViewCallJsManager.CallJavascript,
 * along with the context and view kept from construction. About ten methods name a page function
 * directly. The rest go through callH5Func, which always targets "callH5Function" and puts the
 * page-side action name first. The getXxxSignature-style methods build a JSONObject whose "t"
 * field sets the request kind, then send it to the "createSignature" action with a label as the
 * third element. Log upload also reads the static LogUtil.sb and GameData.userData.
 */
package com.dorvetec.ohbike.ohbikewebview.webviewDelegate;

import android.content.Context;
import android.util.Log;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.MapLatLngBouds;
import com.dorvetec.ohbike.ohbikewebview.IdolTvWebViewCallJsManager;
import com.dorvetec.ohbike.util.LogUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * Keeps one context and one view for its lifetime; both are set only in the constructor and are
 * passed unchanged to every CallJavascript call.
 */
public class MainSceneWebviewDelegate {

    private Context mContext;
    private XWalkView webview;
    /**
     * getRouteDateSignature compares its mapType only against MAP_TYPE_MAPQUEST, so any value
     * other than 1, not just 0, ends up on the Google branch.
     */
    public static final int MAP_TYPE_GOOGLE = 0;
    public static final int MAP_TYPE_MAPQUEST = 1;
    public static final String OSTYPE = "2";

    /**
     * Stores both references exactly as given, with no checks.
     */
    public MainSceneWebviewDelegate(Context mContext, XWalkView webview) {
        this.mContext = mContext;
        this.webview = webview;
    }

    public void initUserInfo(String userKey, String nickName, String deviceKey, String appVersionName, String deviceModel, int loginType, String languageType, String orderId, String isCheckBox, String appVersionDetail, String userId, String userEmailAddressOrPhoneNumber, String userChooseArea) {
        TimeZone tz = TimeZone.getDefault();
        // The device's UTC offset now, daylight saving included: "GMT+08", or "GMT+05:30" in a
        // half-hour zone.
        int minutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        // West of UTC, -210 minutes gives -210 / 60 = -3 and -210 % 60 = -30, so the second
        // pattern yields "GMT-03:30". The field width of three in %+03d includes the sign, so -480
        // gives "GMT-08". Locale.US keeps the digits ASCII whatever the device language.
        String offset = String.format(Locale.US, minutes % 60 == 0 ? "GMT%+03d" : "GMT%+03d:%02d", minutes / 60, Math.abs(minutes % 60));
        // The page reads these fourteen values by position, so this order is the contract. The
        // offset goes tenth, between isCheckBox and appVersionDetail, and loginType is sent as its
        // decimal string.
        String[] startApp = {userKey, nickName, deviceKey, appVersionName, deviceModel, String.valueOf(loginType), languageType, orderId, isCheckBox, offset, appVersionDetail, userId, userEmailAddressOrPhoneNumber, userChooseArea};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "initUserInfo", startApp);
    }

    public void setLocationSearchResult(String jsonStr) {
        String[] setLocationSearchResultParams = {jsonStr};
        // JavaScript function names are case-sensitive, and this one is sent in all lower case,
        // unlike most others here.
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setlocationsearchresult", setLocationSearchResultParams);
    }

    public void setSearchLocation(String myLocation) {
        String[] setSearchLocationParams = {myLocation};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setSearchLocation", setSearchLocationParams);
    }

    public void showOpenAction(String content) {
        String[] showOpenActionParams = {content};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "showOpenAction", showOpenActionParams);
    }

    public void userRechargeCompleted() {
        // An empty array is passed, so the call carries the function name and no values.
        String[] userRechargeCompletedParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "userRechargeCompleted", userRechargeCompletedParams);
    }
    public void showRefreshButton(){
        String[] showRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "showRefreshButton", showRefreshButtonParams);
    }
    public void hideRefreshButton(){
        String[] hideRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "hideRefreshButton", hideRefreshButtonParams);
    }
    public void beginRefreshButton(){
        String[] beginRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "beginRefreshButton", beginRefreshButtonParams);
    }
    public void stopRefreshButton(){
        String[] stopRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "stopRefreshButton", stopRefreshButtonParams);
    }
    public void userChangeAvatarCompleted() {
        String[] userChangeAvatarCompletedParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "userChangeAvatarCompleted", userChangeAvatarCompletedParams);
    }

    /**
     * params is passed through as is, so element zero must be the page action name, followed by
     * that action's values, e.g. {"hideLoginLoadingBar"} or {"createSignature", json, label}.
     */
    public void callH5Func(String[] params) {
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "callH5Function", params);
    }

    //t	geonear
    //bounds	地图bounds的坐标范围, 格式:southwest.lat,southwest.lng;northeast.lat,northeast.lng
    //zoom	地图当前的缩放等级
    public void getBikeListSignature(double lat, double lng, int distance, int coordType, MapLatLngBouds bounds, float zoomLevel) {
        JSONObject data = new JSONObject();
        // JSONObject.put throws JSONException for a NaN or infinite double, so a bad lat or lng
        // makes the method print a stack trace and skip the page call.
        try {
            data.put("lat", lat);
            data.put("lng", lng);
            data.put("distance", distance);
            data.put("coordType", coordType);
            data.put("t", "geonear");
            // Double.toString joins the corners, e.g. southwest (1.2, 103.6) and northeast (1.5,
            // 104.0) give "1.2,103.6;1.5,104.0".
            String groomBounds = bounds.southwest.latitude + "," + bounds.southwest.longitude + ";" + bounds.northeast.latitude + "," + bounds.northeast.longitude;
            data.put("bounds", groomBounds);
            // Zoom is sent as a string (15.0f becomes "15.0"), while distance and coordType stay
            // JSON numbers.
            data.put("zoom", String.valueOf(zoomLevel));
            callH5Func(new String[]{"createSignature", data.toString(), "getBikeListSignature"});
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //t	fences
    public void getGeofenceSignature() {
        JSONObject data = new JSONObject();
        try {
            // The request holds only the kind field, so the page action gets {"t":"fences"}.
            data.put("t", "fences");
            callH5Func(new String[]{"createSignature", data.toString(), "getGeofenceSignature"});
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //t	map.search
    //map	mapquest
    //q	用户的搜索内容
    public void getPoiDataSignature(String searchKey) {
        JSONObject data = new JSONObject();
        try {
            data.put("t", "map.search");
            // org.json removes the key when put is given a null value, so a null searchKey sends
            // the request without "q".
            data.put("q", searchKey);
            // The limit is sent as the string "5", not as a number.
            data.put("limit", "5");
            //需要返回的poi点的个数
            data.put("map", "mapquest");
            callH5Func(new String[]{"createSignature", data.toString(), "createMapquestPoiSigntrue"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //get route date
    //mapType   1 mapquest, anything else google
    //originLocation to destinationLocation
    public void getRouteDateSignature(int mapType, MapLatLng originLocation, MapLatLng destinationLocation) {
        JSONObject data = new JSONObject();
        // Each endpoint becomes "lat,lng", e.g. origin (22.3, 114.1) gives "22.3,114.1".
        String originLocationStr = originLocation.latitude + "," + originLocation.longitude;
        String destinationLocationStr = destinationLocation.latitude + "," + destinationLocation.longitude;
        String mapTypeStr = "";
        String signatureType = "";
        // Both the map name and the label come from the same test, e.g. mapType 0 or 2 gives
        // "googlemaps" with "createGoogleRouteSigntrue", and only 1 gives "mapquest" with
        // "createMapquestRouteSigntrue".
        if (mapType != MainSceneWebviewDelegate.MAP_TYPE_MAPQUEST) {
            mapTypeStr = "googlemaps";
            signatureType = "createGoogleRouteSigntrue";
        } else {
            mapTypeStr = "mapquest";
            signatureType = "createMapquestRouteSigntrue";
        }
        try {
            data.put("t", "map.route");
            data.put("map", mapTypeStr);
            data.put("from", originLocationStr);
            data.put("to", destinationLocationStr);
            callH5Func(new String[]{"createSignature", data.toString(), signatureType});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // upload log
    public void uploadLogSignature() {
        // When the log buffer is null, nothing is built or sent, and the method returns silently.
        if (LogUtil.sb != null) {
            JSONObject data = new JSONObject();

            try {
                data.put("t", "admin_oplog_needlogin");
                data.put("label", "BlueTooth");
                // GameData.userData must be non-null here, or a NullPointerException escapes,
                // because only JSONException is caught. A null account value drops the "account"
                // key.
                data.put("account", GameData.userData.userEmailAddressOrPhoneNumber);
                // The whole buffer goes out as one string. It is not cleared here, so the next
                // upload sends it again along with anything appended since.
                String str = LogUtil.sb.toString();
                data.put("remark", str);
                callH5Func(new String[]{"createSignature", data.toString(), "uploadLogSignature"});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getRechargeSignature(String channel, int amount, String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            // amount stays a JSON number, while channel and type go as given, and a null value
            // drops its key.
            data.put("amount", amount);
            data.put("type", type);
            data.put("t", "charge");
            callH5Func(new String[]{"createSignature", data.toString(), "recharge"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //t	update
    //act	avatar

    public void getUploadAvatarImageSingnature() {
        JSONObject data = new JSONObject();
        try {
            // The request holds only "act" and "t"; the label is fixed as "uploadAvatarImage".
            data.put("act", "avatar");
            data.put("t", "update");
            callH5Func(new String[]{"createSignature", data.toString(), "uploadAvatarImage"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUploadNormalImageSingnature(String signature) {
        JSONObject data = new JSONObject();
        try {
            data.put("t", "upload");
            // The caller's string becomes the third element, the label, in place of a fixed one.
            callH5Func(new String[]{"createSignature", data.toString(), signature});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUploadCertificationImageSingnature(String signature) {
        JSONObject data = new JSONObject();
        try {
            // Same shape as the upload above, but with its own "t" kind and a caller-chosen label.
            data.put("t", "uploadauthenticationimage");
            callH5Func(new String[]{"createSignature", data.toString(), signature});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void changePageTorchStatus(int status) {
        // status is sent as its decimal string.
        callH5Func(new String[]{"setFlashLightButtonType", String.valueOf(status)});
    }

    public void setUploadImageUrl(String imgUrl, String reportClass) {
        // Both values follow the action name unchanged and in this order.
        callH5Func(new String[]{"setUploadImageUrl", imgUrl, reportClass});
    }

    public void setUploadCertificationImageUrl(String imgUrl, String reportClass) {
        callH5Func(new String[]{"setUploadCertificationImageUrl", imgUrl, reportClass});
    }

    public void setReportBikeId(String bikeId, String reportClass) {
        JSONObject data = new JSONObject();
        try {
            data.put("act", "avatar");
            data.put("t", "update");
            // Only bikeId and reportClass reach the page, after the action name "setBikeId".
            callH5Func(new String[]{"setBikeId", bikeId, reportClass});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideLoginLoadingBar() {
        callH5Func(new String[]{"hideLoginLoadingBar"});
    }

    public void setNowPhoneLocation(MapLatLng nowLocation, int coordType) {
        // Direct call with three strings, latitude, longitude and coordType, in that order, each
        // made with String.valueOf.
        String[] setNowPhoneLocationParams = {String.valueOf(nowLocation.latitude), String.valueOf(nowLocation.longitude), String.valueOf(coordType)};
        Log.e("asasdad", nowLocation.latitude + "===" + nowLocation.longitude);
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setNowPhoneLocation", setNowPhoneLocationParams);
    }

    public void setFacebookToken(String facebookToken) {
        callH5Func(new String[]{"setFacebookToken", facebookToken});
    }

    public void setArreaChoosen(String userLocationJson) {
        // Java and page names differ here: the action is "setAreaChoosen".
        callH5Func(new String[]{"setAreaChoosen", userLocationJson});
    }

    public void setGoogleToken(String googleToken) {
        callH5Func(new String[]{"setGoogleToken", googleToken});
    }

    public void clickBackButton() {
        callH5Func(new String[]{"clickBackButton"});
    }

    public void reportBikeIssueComplete() {
        callH5Func(new String[]{"reportBikeIssueComplete"});
    }

    public void reportBikeIssueByTypeComplete(String type) {
        // The Java name and the page action name differ; the action sent is
        // "ReportIssueByTypeComplete".
        callH5Func(new String[]{"ReportIssueByTypeComplete", type});
    }

    public void enableApp(String orderId) {
        callH5Func(new String[]{"enableApp", orderId});
    }

    public void changeBackRackTipsStatus(Boolean isShow) {
        // isShow is unboxed, so a null Boolean throws NullPointerException before any call.
        // Otherwise exactly one of the two actions is sent.
        if (isShow) {
            callH5Func(new String[]{"showTipsBike"});
        } else {
            callH5Func(new String[]{"hideTipsBike"});
        }
    }

    //minz	   15
    //t	       racklist
    //bounds  	地图bounds的坐标范围, 格式: southwest.lat,southwest.lng;northeast.lat,northeast.lng
    //zoom	地图当前的缩放等级
    public void getBikeBackRackList(MapLatLngBouds locationBounds, float zoomLevel) {
        JSONObject data = new JSONObject();
        try {
            // minz is a JSON number. The bounds string follows the same
            // "sw.lat,sw.lng;ne.lat,ne.lng" rule as the bike-list request, and zoom is again a
            // string.
            data.put("minz", 15);
            data.put("t", "racklist");
            String groomBounds = locationBounds.southwest.latitude + "," + locationBounds.southwest.longitude + ";" + locationBounds.northeast.latitude + "," + locationBounds.northeast.longitude;
            data.put("bounds", groomBounds);
            data.put("zoom", String.valueOf(zoomLevel));
            callH5Func(new String[]{"createSignature", data.toString(), "getBikeBackRackList"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShareTypeCallback(String shareType, int state, String errMsg) {
        // state is sent as its decimal string, and errMsg follows it as is.
        callH5Func(new String[]{"shareInvitingCodeCallback", shareType, String.valueOf(state), errMsg});
    }

    public void addCameraCallback() {
        callH5Func(new String[]{"cameraAdded"});
    }

    public void getNativeLanguage(){
        callH5Func(new String[]{"getNativeLanguage"});
    }
    public void removeCameraCallback() {
        callH5Func(new String[]{"cameraRemoved"});
    }

    public void setDialogWithLabel(String content) {
        callH5Func(new String[]{"setDialogWithLabel", content});
    }
    public void setLoadingBarType(String loadingBarType) {
        callH5Func(new String[]{"setLoadingBarType", loadingBarType});
    }

    public void showTipsBeacon(String content) {
        callH5Func(new String[]{"showTipsBeacon", content});
    }

    public void hideTipsBeacon() {
        callH5Func(new String[]{"hideTipsBeacon"});
    }

    public void warnBikeBeacon() {
        callH5Func(new String[]{"warnBikeBeacon"});
    }

    public void setReportLocation(String location) {
        callH5Func(new String[]{"setReportLocation", location});
    }

    public void payPalPageBack() {
        callH5Func(new String[]{"payPalPageBack"});
    }

    public void userGiveMarksCompleted() {
        callH5Func(new String[]{"userGiveMarksCompleted"});
        // The log line runs only after the page call has been made.
        LogUtil.e("pinge","tanchu");
    }



    public void showTipsBikeInformation(String content) {
        callH5Func(new String[]{"showTipsBikeInformation", content});
    }



    public void hideTipsBikeInformation() {
        callH5Func(new String[]{"hideTipsBikeInformation"});
    
    }

    public void hideDialogWithLabel() {
        callH5Func(new String[]{"hideDialogWithLabel"});
    }

    public void showPicker(String jsonString) {
        callH5Func(new String[]{"showPicker", jsonString});
    }

    public void reportBikeId(String jsonString) {
        // The Java name and the action differ; the page gets "showIdPanel" with the JSON string.
        callH5Func(new String[]{"showIdPanel", jsonString});
    }

    public void hidePicker() {
        callH5Func(new String[]{"hidePicker"});
    }
    public void beginShowScanPage(){
        callH5Func(new String[]{"beginToScan"});
    }

    public void getAkAndUkFromH5(){
        callH5Func(new String[]{"getAkAndUkFromH5"});
    }

    public void showRetryAndContactDialog(){
        callH5Func(new String[]{"showAlertByBlueTooth"});
    }

    public void showExchangePanel(String custom){
        callH5Func(new String[]{"showExchangePanel",custom});
    }
    public void updateTokenKeyToServer(String token,String deviceId,String osType){
        // The three values follow the action name in the order token, deviceId, osType, whatever
        // the caller passes for osType.
        callH5Func(new String[]{"updateTokenKeyToServer",token,deviceId,osType});
    }

    public void setSearchHistory(String history){
        // history goes to the page unchanged, as a single value after the action name.
        callH5Func(new String[]{"setSearchHistory",history});
    }

}
