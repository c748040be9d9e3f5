/*
 * Keeps downloaded web assets in two cache folders, A and B, and alternates between them: one
 * holds the copy in use while the next update is written into the other. hotFixdata seeds A once
 * from the bundled www assets, then asks HttpManager for the server version. The responder routes
 * results to fileCallback: command 15 compares versions in downHotFixData and requests the zip,
 * and command 16 saves and unpacks it on a worker thread. The "HotFix" preference records the
 * version, the next target folder, the folder in use and the page URL, separated by semicolons.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpFileResponder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HotFixUtil {
    private Context mContext;
    private String version;
    private String serverVersion;
    private String path1;
    private String path2;
    private String downloadPath;
    private String hotFixUrl;
    private boolean isDownLoadSuccess = false;
    private boolean isUnZipSucess = false;
    private boolean isFirstUnZip = true;
    private boolean isFirstDownLoad = true;
    private boolean isBaseH5FileCopyComplete;
    private HttpManager httpManager;
    /**
     * Before any update the stored entry defaults to version 1, download into B, B in use, and the
     * page loaded from bundled assets. The context must be an Activity, because hotFixdata casts
     * it to one.
     */
    public HotFixUtil(Context context){
        path1 = context.getCacheDir() +"/A/";
        path2 = context.getCacheDir() +"/B/";
        mContext = context;
        String str = (String) SPUtils.get(context, "HotFix", "1;" + path2 +";"+ path1+";file:///android_asset/www/index.html");
        String[] set = str.split(";");
        // Only the version and the download target are kept here; downHotFixData reads the folder
        // in use from preferences again.
        version = set[0];
        downloadPath = set[1];
        DeviceData deviceData = GameData.deviceData;
        httpManager = new HttpManager(new IHttpFileResponder() {
            @Override
            public void callback(int cmd, File file, Context context) {
                fileCallback(cmd,file);
            }

            @Override
            public void loadError(int cmd, String error) {
                //拉取远程版本失败，标记为下载失败
                isDownLoadSuccess = false;
            }
        }, GameData.userData.userToken,deviceData.deviceKey,deviceData.appVersionName,deviceData.deviceModel);
        httpManager.mContext = context;
    }

    /**
     * 读取assets目录下的index.html文件，不要每次都copy，暂时写在这里
     */
    public void hotFixdata(){
        isBaseH5FileCopyComplete = (boolean) SPUtils.get(mContext,"isBaseH5FileCopyComplete",false);
        if (!isBaseH5FileCopyComplete){
            SPUtils.put(mContext,"isBaseH5FileCopyComplete",FileUtil.copyAssetsDir2Phone(mContext,"www",path1+"assets"));
        }
        // Reading the flag again picks up the copy result that was just stored, so a failed copy
        // leaves it false and the copy is tried again on the next call.
        isBaseH5FileCopyComplete = (boolean) SPUtils.get(mContext,"isBaseH5FileCopyComplete",false);
        if (isBaseH5FileCopyComplete){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The version request is made only once the base copy exists, and it is posted
                    // to the UI thread.
                    httpManager.getHotFixVersion(mContext);
                }
            });
        }
    }

    /**
     * 解压文件
     * @param path
     */
    private void unZip(String path){
        try {
            isUnZipSucess = true;
            GzipFileUtils.unZipFile(path+"assets.zip",path);
        } catch (IOException e) {
            isUnZipSucess = false;
            e.printStackTrace();
        }
    }
    /**
     * 对比远端版本和当前使用版本，若存才差异，则下载远端版本至当前未使用目录
     */
    public void downHotFixData(String serverVersionUrl){
        // A limit of 2 splits only at the first colon. For example, "3" followed by a colon and a
        // URL gives serverVersion "3" and the whole URL, with its own colons intact, as hotFixUrl.
        // The input must contain a colon.
        String[] split = serverVersionUrl.split(":", 2);
        serverVersion = split[0];
        hotFixUrl = split[1];
        if (serverVersion != null){
            // Both values must be numeric text. With a local version of 1 and a server version of
            // 3 an update starts; with an equal or lower server version nothing happens.
            if (Integer.parseInt(version) < Integer.parseInt(serverVersion)){
                String str = (String) SPUtils.get(mContext, "HotFix", "1;" + path2 +";"+ path1+";file:///android_asset/www/index.html");
                String[] set = str.split(";");
                String formPath = set[2];
                String toPath = set[1];
                // The target folder first becomes a copy of the folder in use, and the zip is
                // later unpacked into that same folder. Only a result of 0 goes on to the
                // download.
                int isCopySuccess = FileUtil.copy(formPath,toPath);
                if (isCopySuccess == 0) {
                    httpManager.getHotFixData(mContext, hotFixUrl);
                }
            }
        }
    }
    public void fileCallback(int cmd, File file) {
        switch (cmd){
            // Command 15 carries the version file and 16 the downloaded zip; any other command is
            // ignored.
            case 15:
                String s = FileUtil.getVersion(file);
                downHotFixData(s);
                break;
            case 16:
                // Both steps run in order on one worker thread, because the unzip step reads the
                // assets.zip that saveHotFixData writes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveHotFixData(file);
                        unZipAndSava();
                    }
                }).start();
                break;
        }
    }

    /**
     * 当zip透传成功时解压缩并同步热更新版本至记录中
     */
    private void unZipAndSava() {
        if (serverVersion != null){
            if (isDownLoadSuccess){
                unZip(downloadPath);
            }else {
                if (hotFixUrl != null){
                    // When saving failed, the download is requested once more, only once per
                    // instance.
                    if (isFirstDownLoad){
                        isFirstDownLoad = false;
                        httpManager.getHotFixData(mContext, hotFixUrl);
                    }
                }
            }
            if (isUnZipSucess){
                if (downloadPath.equals(path1)){
                    SPUtils.put(mContext,"HotFix",serverVersion + ";" + path2 +";"+ path1 +";"+"file://" + downloadPath + "assets/www/index.html");
                }else {
                    SPUtils.put(mContext,"HotFix",serverVersion + ";" + path1 +";"+ path2 +";"+ "file://" + downloadPath + "assets/www/index.html");
                }
                GzipFileUtils.delZipFile(downloadPath);
            }else {
                // A failed unzip reruns the whole step once through recursion; isFirstUnZip stops
                // any further rounds.
                if (isFirstUnZip){
                    isFirstUnZip = false;
                    unZipAndSava();
                }
            }
        }
    }

    /**
     * 生成zip文件，便于解压。并更新version.txt中的版本号
     * @param file
     */
    private void saveHotFixData(File file) {
        //保存当前热更版本号
        FileUtil.writeTxtToFile(serverVersion + "", downloadPath, "version.txt");
        // version.txt above is written before the zip is copied, whatever the copy's outcome.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // The flag is set before the copy and cleared only if an exception is thrown.
            isDownLoadSuccess = true;
            outputStream = new FileOutputStream(downloadPath +"assets.zip");
            inputStream = new FileInputStream(file);
            // The whole download is read into one buffer sized from file.length() cast to int, so
            // the file must stay under 2 GB.
            byte[] bytes = new byte[(int) file.length()];
            inputStream.read(bytes);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception exception) {
            isDownLoadSuccess = false;
            exception.printStackTrace();
        }finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
