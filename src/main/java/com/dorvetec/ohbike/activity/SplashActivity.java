/*
 * Start-up screen: it sets up crash reporting and push, fills the shared GameData with device
 * details and cached login data, and after two seconds opens WXEntryActivity and closes itself. If
 * the launch only brought an existing task to the front, it finishes at once and skips all of that
 * setup. InitDeviceData and InitCacheData run after GameData.Init and before the version toast,
 * which reads the appVersionName that InitDeviceData has just set.
 */
package com.dorvetec.ohbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.util.ThreadPoolUtils;
import com.dorvetec.ohbike.util.ToastUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.ohbike.dorvetec.R;
import com.umeng.message.PushAgent;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title-bar request above comes before super.onCreate and setContentView, because
        // window features must be requested before any content is added.
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // This flag is set when the launcher resumes a task that is already running, so the splash
        // closes instead of restarting the start-up flow over it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_splash_layout);

            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();

            //初始化数据
            GameData.Init();
            InitDeviceData();
            InitCacheData();
            ToastUtils.showShort(this,GameData.deviceData.appVersionName);
            ThreadPoolUtils.addThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        // The wait runs on a pool thread so the UI thread keeps drawing the
                        // splash. If the sleep is interrupted, the catch skips navigation and the
                        // splash stays open.
                        redictToMainScene();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void InitCacheData(){
        SharedPreferences shared = getSharedPreferences(getString(R.string.key_ohbike_user_info), Activity.MODE_PRIVATE);

        GameData.userData.userToken = shared.getString("userToken","");
        GameData.userData.SetUserNickName(shared.getString("nickName",""));
        GameData.userData.userEmailAddressOrPhoneNumber = shared.getString("userEmailAddressOrPhoneNumber","");
        GameData.userData.userId = shared.getInt("userId",0);
        GameData.userData.userChooseArea = shared.getString("userChooseArea","");
        NetworkAdressEnv.loginType = shared.getInt("loginType",0);

        // A cached account string overrides the saved loginType: anything containing "@" becomes
        // LOGIN_TYPE_EMAIL and any other non-empty text becomes LOGIN_TYPE_PHONE, so the saved
        // value is kept only when no account is cached.
        if(!GameData.userData.userEmailAddressOrPhoneNumber.isEmpty()){
            if(GameData.userData.userEmailAddressOrPhoneNumber.contains("@")){
                NetworkAdressEnv.loginType = NetworkAdressEnv.LOGIN_TYPE_EMAIL;
            }else{
                NetworkAdressEnv.loginType = NetworkAdressEnv.LOGIN_TYPE_PHONE;
            }
        }

        // isCheckBox is stored as a string and defaults to "1"; a stored value that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        GameData.userData.isCheckBox = Integer.valueOf(shared.getString("isCheckBox","1"));
    }

    public void InitDeviceData(){
        String pName = getPackageName();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(pName, 0);
            // If the package lookup fails, appVersionName keeps its previous value.
            GameData.deviceData.appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Spaces become hyphens, so a model name "A B C" is stored as "A-B-C".
        GameData.deviceData.deviceModel = Build.MODEL.replace(" ", "-");
        GameData.deviceData.deviceKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        NetworkAdressEnv networkAdressEnv = new NetworkAdressEnv(getApplication());
        // The environment is built with the Application context and kept in a static field, where
        // other code reads the endpoint URLs.
        DeviceData.networkAdressEnv = networkAdressEnv;
    }

    /**
     * 跳转主页
     */
    private void redictToMainScene() {
        Intent i = new Intent(SplashActivity.this, WXEntryActivity.class);
        startActivity(i);
        finish();
        // The fade is applied straight after startActivity and finish, which is where
        // overridePendingTransition takes effect.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
