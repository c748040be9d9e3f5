/*
 * Builds the server endpoint URLs. The constructor picks the base address through getBaseUrl and
 * then calls setUrl, which appends each endpoint path to that base, so this order matters.
 * changeBaseUrl switches to the pre-release base and rebuilds every endpoint. Static fields hold
 * map settings and the login type shared across the app.
 */
package com.dorvetec.ohbike.data;

import android.content.Context;

import com.ohbike.dorvetec.R;

public class NetworkAdressEnv
{
    public static final int LOCATION_TYPE_WGS84 = 1;

    public static final int NOW_MAP_LOCATION_TYPE = LOCATION_TYPE_WGS84;
    public static final int ShowBikeBackRackMinZoomLevel = 15;//在地图zoom>=这个值  才显示停车桩

    public static final int LOGIN_TYPE_PHONE = 0;
    public static final int LOGIN_TYPE_EMAIL = 1;
    public static int loginType = LOGIN_TYPE_PHONE;

    public String BIKE_LIST_URL;//车列表
    public String GEOFENCE_DATA_URL;//栅栏数据


    public String PAYMENT_REQUEST_URL;//支付

    public String UPLOAD_IMAGE_TO_SERVER_URL;


    public String UPLOAD_LOG_TO_SERVER_URL;//上传错误日志 到服务器


    public String SAAS_VERSION_URL = "https://api.service-one.example/v1/";

    public String PRE_VERSION_URL = "http://pre-release.service-stage.example/v1/";

    private Context mContext;


    public NetworkAdressEnv(Context context){
        mContext = context;
        // Called for its side effect of setting SAAS_VERSION_URL; the returned string is ignored
        // here.
        getBaseUrl();
        setUrl();
    }




    private void setUrl(){
        //车列表
        BIKE_LIST_URL = SAAS_VERSION_URL + "vehicle/";
        //栅栏数据
        GEOFENCE_DATA_URL = SAAS_VERSION_URL + "region/";
        //支付
        PAYMENT_REQUEST_URL = SAAS_VERSION_URL + "payment/";
        UPLOAD_IMAGE_TO_SERVER_URL = SAAS_VERSION_URL + "account/";
        //上传错误日志 到服务器
        UPLOAD_LOG_TO_SERVER_URL = SAAS_VERSION_URL + "logger/?";


    }

    public String getBaseUrl(){
        // Without a context, the field's initial value is returned unchanged. Otherwise the
        // app_name resource chooses the host: "VBike" selects the second one and any other name
        // selects the first.
        if(mContext == null){
            return SAAS_VERSION_URL;
        }else{
            String appName = mContext.getResources().getString(R.string.app_name);
            if(appName.equals("VBike")){
                SAAS_VERSION_URL = "https://api.service-two.example/v1/";
            }else {
                SAAS_VERSION_URL = "https://api.service-one.example/v1/";
            }
            return SAAS_VERSION_URL;
        }
    }

    public void changeBaseUrl(){
        SAAS_VERSION_URL = PRE_VERSION_URL;
        // All five endpoint fields are recomputed from the pre-release base.
        setUrl();
    }
}
