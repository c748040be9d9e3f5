/*
 * Helpers for the Zendesk support SDK: they build the CustomField lists attached to tickets, turn
 * issue indices into tag strings, open a ticket view, set the SDK identity, and enable or disable
 * push. Device details come from Build, while app and user details come from the shared
 * GameData.deviceData and userData as they stand at call time, which SplashActivity fills at
 * start-up. customizeReportMessage returns its fields and also appends a readable text version of
 * the same report to the StringBuffer the caller passes in.
 */
package com.dorvetec.ohbike.data.staticinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.MapLatLng;
import com.dorvetec.ohbike.data.ZendeskModel;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SPUtils;
import com.dorvetec.ohbike.util.SystemUtils;
import com.ohbike.dorvetec.R;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.ViewRequestActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ZendeskCustomTag {

    public static ArrayList createZendeskFields(String orderId, MapLatLng location){
        // A null location leaves both coordinates at 0, which the check further down treats as
        // having no location.
        double latitude = 0;
        double longitude = 0;
        if(location != null){
            latitude = location.latitude ;
            longitude = location.longitude ;
        }

        ArrayList<CustomField> customFields = new ArrayList<CustomField>();

        customFields.add(new CustomField(ZendeskCustomId.ORDER_ID, orderId));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_BRAND, Build.BRAND));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_MODEL, Build.MODEL));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_VERSION, Build.VERSION.RELEASE));
        customFields.add(new CustomField(ZendeskCustomId.APP_VERSION, GameData.deviceData.appVersionName));
        // userId is turned into text by concatenation, so an unset id of 0 is sent as "0".
        customFields.add(new CustomField(ZendeskCustomId.USER_ID, ""+GameData.userData.userId));

        // Both coordinates must be non-zero: latitude 0 with longitude 30 is also sent as the
        // fallback text, while 10.5,20.25 is sent as "10.5,20.25".
        if (latitude != 0 && longitude != 0) {
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, latitude + "," + longitude));
        } else {
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, "Location:can not get device location"));
        }

        return customFields;
    }

    public static List createZendeskCustomTag(JSONArray bikeIssueIndex){



        // Index 0 maps to an empty tag and valid indices run from 0 to 20. Several labels repeat;
        // for example, 14, 17 and 18 all give "troublesome".
        String[] issueType = new String[]{"","locked_but_still_charging","trip_started_on_phone_but_bike_still_locked","unauthorized_lock","other","chain","qr_code",
                "handlebar","bell","pedal","brakes","tires","seat","other3","troublesome","within_a_building","within_a_building","troublesome","troublesome","on_an_excluded_area","other4"};

        int len = bikeIssueIndex.length();
        ArrayList<String> tagArrayList = new ArrayList<String>();
        // Each element is looked up on its own. An index outside 0 to 20, or an element that is
        // not an integer, throws and is caught and skipped, so [1, 5, 99] yields
        // "locked_but_still_charging" and "chain". Duplicate indices produce duplicate tags.
        for(int i=0;i<len;i++){
            try {
                String tag = issueType[bikeIssueIndex.getInt(i)];
                tagArrayList.add(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tagArrayList;
    }



    public static void showTicketPage(Context context,String requestId){/*单个ticket网页显示*/
        Intent intent = new Intent(context, ViewRequestActivity.class);
        // The ticket id travels as the "requestId" extra of the intent.
        intent.putExtra("requestId", requestId);
        context.startActivity(intent);
    }


    public static void setZendeskIdentity(Context mContext){

        // The zendesk_is_jwt config flag picks the identity type. In JWT mode the token comes from
        // the preference key zendeskJwtIdentity, and is empty if it was never stored.
        if(SystemUtils.readConfig(mContext,R.string.zendesk_is_jwt)){
            String token = (String)SPUtils.get(mContext,"zendeskJwtIdentity","");
            JwtIdentity jwt_identity = new JwtIdentity(token);
            ZendeskConfig.INSTANCE.setIdentity(jwt_identity);
        }
        else {
            if(GameData.userData != null){
                // The anonymous identity uses the numeric user id as name and the cached account
                // string as email. That string can be a phone number, since SplashActivity fills
                // it from a field that holds either one.
                Identity identity = new AnonymousIdentity.Builder().
                        withNameIdentifier(String.valueOf(GameData.userData.userId))
                        .withEmailIdentifier(GameData.userData.userEmailAddressOrPhoneNumber)
                        .build();
                ZendeskConfig.INSTANCE.setIdentity(identity);
            }
            else{
                // With no user data, the identity carries neither a name nor an email.
                Identity identity = new AnonymousIdentity.Builder().build();
                ZendeskConfig.INSTANCE.setIdentity(identity);
            }

        }
    }


    public static void registratrationZendesk(String identifier){
        // The registration result is only logged; neither callback retries or stores the returned
        // identifier.
        ZendeskConfig.INSTANCE.enablePushWithIdentifier(identifier, new ZendeskCallback<PushRegistrationResponse>() {   //注册
            @Override
            public void onSuccess(PushRegistrationResponse pushRegistrationResponse) {
                LogUtil.e("dadas", pushRegistrationResponse.getIdentifier());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtil.e("dadas", errorResponse.getResponseBody());
            }
        });
    }

    public static void unRegistratrationZendesk(Context mContext){
        String token = (String)SPUtils.get(mContext,"zendeskJwtIdentity","");
        LogUtil.e("sda",token);
        // The identifier given to disablePush is the value stored under zendeskJwtIdentity, which
        // is empty when absent. Success does nothing and errors are only logged.
        ZendeskConfig.INSTANCE.disablePush(token, new ZendeskCallback<Void>() { //解除注册
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                LogUtil.e("sda",errorResponse.getResponseBody());
            }
        });
    }


    /**
     * The same report data goes to two outputs: CustomField entries keyed by ZendeskCustomId, and
     * labelled lines appended to message in the order Type, ReportContent, Description, BikeId,
     * phone details, App Version, contact, Location.
     */
    public static ArrayList customizeReportMessage(ZendeskModel model,StringBuffer message,String userWord) {
        double latitude = 0;
        double longitude = 0;
        if(model.userLocation != null){
            latitude = model.userLocation.latitude ;
            longitude = model.userLocation.longitude ;
        }

        ArrayList<CustomField> customFields = new ArrayList<CustomField>();

        customFields.add(new CustomField(ZendeskCustomId.TYPE ,model.issueType));
        customFields.add(new CustomField(ZendeskCustomId.DESCRIPTION ,model.remark));
        customFields.add(new CustomField(ZendeskCustomId.QR_CODE ,model.bikeId ));
        customFields.add(new CustomField(ZendeskCustomId.ORDER_ID,model.orderId));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_BRAND ,Build.BRAND ));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_MODEL ,Build.MODEL));
        customFields.add(new CustomField(ZendeskCustomId.PHONE_VERSION,Build.VERSION.RELEASE));
        customFields.add(new CustomField(ZendeskCustomId.APP_VERSION,GameData.deviceData.appVersionName));
        customFields.add(new CustomField(ZendeskCustomId.PLATE_NUMBER ,model.plateNumber));
        customFields.add(new CustomField(ZendeskCustomId.REGION,model.region));
        customFields.add(new CustomField(ZendeskCustomId.USER_ID,""+GameData.userData.userId));
        // userChooseArea is lower-cased before sending, so it must be non-null; the empty-string
        // default in SplashActivity's cache load provides that.
        customFields.add(new CustomField(ZendeskCustomId.USER_CHOOSE_AREA,GameData.userData.userChooseArea.toLowerCase()));
        StringBuffer report = null;

        // With an empty issueType, neither the Type line nor ReportContent is written; with
        // issueList null, only the Type line is written.
        if(!model.issueType.isEmpty()){

            message.append("Type:").append(model.issueType+"\n");

            if(model.issueList != null) {
                int len = model.issueList.length();
                message.append("ReportContent:");
                report = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    try {
                        // Items are joined with commas and no trailing comma, so ["brakes","seat"]
                        // gives "ReportContent:brakes,seat"; an item that cannot be read as a
                        // string is skipped.
                        if (i != len -1) {
                            message.append(model.issueList.getString(i)+",");
                            report.append(model.issueList.getString(i)+",");
                        } else {
                            message.append(model.issueList.getString(i));
                            report.append(model.issueList.getString(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }


        message.append("\nDescription:").append(model.remark)
                .append("\nBikeId:").append(model.bikeId)
                .append("\nPhone Brand:").append(Build.BRAND)
                .append("\nPhone Model:").append(Build.MODEL)
                .append("\nPhone Version:").append(Build.VERSION.RELEASE)
                .append("\nApp Version:").append(GameData.deviceData.appVersionName);

        if(!userWord.isEmpty()){
            if(userWord.contains("@")) {
                message.append("\nEmail:").append(userWord).append("\nNickName:").append(GameData.userData.GetUserNickName());
            }else{
                message.append("\nNickName:").append(GameData.userData.GetUserNickName());
            }
        }else{
            message.append("\nNickName:").append(GameData.userData.GetUserNickName());
        }

        // Same non-zero rule as createZendeskFields, but here it writes both the text line and the
        // GPS_LOCATION field.
        if (latitude != 0 && longitude != 0) {
            message.append("\nLocation:").append(latitude).append(",").append(longitude);
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, latitude + "," + longitude));
        } else {
            message.append("\nLocation:can not get device location");
            customFields.add(new CustomField(ZendeskCustomId.GPS_LOCATION, "Location:can not get device location"));
        }

        return customFields;

    }
}
