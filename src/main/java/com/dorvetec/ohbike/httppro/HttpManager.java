/*
 * Sends the app's server requests through one AsyncHttpClient that carries four identity headers.
 * Each method posts to a URL taken from DeviceData.networkAdressEnv and passes the reply body as a
 * string to responder.callback under a fixed numeric key; most failures go to responder.loadError
 * through handleError under the same key. Hot-fix downloads report to the file responder instead,
 * and the Zendesk methods use the Zendesk SDK providers rather than this client. Each constructor
 * sets only one of the two responders, so an instance should only call methods that report to that
 * kind. Destroy cancels everything and nulls the client, so it must be the last call.
 */
package com.dorvetec.ohbike.httppro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvetec.ohbike.data.GameData;
import com.dorvetec.ohbike.data.ZendeskModel;
import com.dorvetec.ohbike.data.staticinfo.ZendeskCustomTag;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.httppro.callback.IHttpFileResponder;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.util.TypeConvertUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ohbike.dorvetec.R;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager
{
    public Context mContext;
    /**
     * The two port arguments are the standard HTTP and HTTPS ports. Passing false leaves the
     * library's default SSL socket factory in place.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
    private IHttpResponder responder;

    private IHttpFileResponder iHttpFileResponder;
    /**
     * Static, so only the first successful geofence reply in the process is forwarded, across all
     * instances. Nothing here sets it back to false.
     */
    public static boolean isAddGeofence=false;
    public static String hotFixVersionUrl="http://update-bucket.example/update/version.txt";
    /**
     * Delay in milliseconds before a failed geofence request is sent again.
     */
    private final static int GEOFENCE_RETRY_DELAYED = 3000;

    public HttpManager(IHttpResponder _responder,String userKey,String deviceKey,String versionCode,String model)
    {
        // Headers are added to the shared client, so every request from this instance carries
        // them.
        httpClient.addHeader("uk", userKey);
        httpClient.addHeader("sk", deviceKey);
        httpClient.addHeader("ver", versionCode);
        httpClient.addHeader("model", model);

        responder = _responder;
    }
    public HttpManager(IHttpFileResponder iHttpResponder,String userKey,String deviceKey,String versionCode,String model)
    {
        httpClient.addHeader("uk", userKey);
        httpClient.addHeader("sk", deviceKey);
        httpClient.addHeader("ver", versionCode);
        httpClient.addHeader("model", model);

        iHttpFileResponder = iHttpResponder;
    }
    /**
     * 当用户的key发生改变时，则进行更换
     * */
    public void updateUserKeyForHeader(String newKey)
    {
        // The old header is removed first so requests carry one uk value, not two.
        httpClient.removeHeader("uk");
        httpClient.addHeader("uk", newKey);
    }

    /**
     * 获取附近单车数据
     */
    public void getBikesListSaas(JSONObject jso) throws JSONException
    {
       // Success reports under key 8. The body bytes are decoded with the platform default
       // charset.
       httpClient.post(DeviceData.networkAdressEnv.BIKE_LIST_URL, TypeConvertUtil.sConvertJsonObjectToRequestParams(jso), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                responder.callback(8, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody, 8);
            }
        });
    }

    public void getGeofence(final JSONObject jso)
    {
        RequestParams params = TypeConvertUtil.sConvertJsonObjectToRequestParams(jso);
        httpClient.post(DeviceData.networkAdressEnv.GEOFENCE_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only the first success is passed on (key 22). Later successes, from retries or
                // other instances, are dropped.
                if(!isAddGeofence)
                {
                    isAddGeofence=true;
                    String result = new String(responseBody);

                    responder.callback(22, result);
                    LogUtil.e("ewfww","onSuccess");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure reports under key 22 and then re-sends the same parameters after 3000
                // ms on the main thread. There is no retry count, so this repeats every 3 s while
                // failures continue.
                handleError(responseBody, 22);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGeofence(jso);
                    }
                }, GEOFENCE_RETRY_DELAYED);
                LogUtil.e("ewfww","onFailure==" + error.getMessage());
            }
        });
    }

    public void getPaymentRequestSaas(JSONObject jso)
    {
        RequestParams params = TypeConvertUtil.sConvertJsonObjectToRequestParams(jso);
        // An exception thrown while queuing the request is swallowed, and the caller then gets no
        // callback at all.
        try
        {
            httpClient.post(DeviceData.networkAdressEnv.PAYMENT_REQUEST_URL, params, new AsyncHttpResponseHandler()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    String result = new String(responseBody);
                    responder.callback(9, result);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handleError(responseBody, 9);

                }
            });
        }
        catch (Exception e) {
        }

    }

    //上传图片到服务器。
    public void uploadImageToServerSaas(File file, JSONObject jso)
    {

        // A null file does nothing and triggers no callback.
        if(file!= null)
        {
            try
            {
                RequestParams params = TypeConvertUtil.sConvertJsonObjectToRequestParams(jso);
                params.put("file", file);

                httpClient.post(DeviceData.networkAdressEnv.UPLOAD_IMAGE_TO_SERVER_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes)
                    {
                        String result = new String(bytes);
                        responder.callback(10, result);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                    {
                        // Failure is reported through callback with key 14 and an empty string,
                        // not through loadError.
                        responder.callback(14, "");
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize)
                    {
                        // Progress uses the same key 10 as success, with the payload
                        // "written&total", e.g. "2048&10240". The responder must tell these apart
                        // from the JSON body.
                        responder.callback(10, bytesWritten+ "&"+ totalSize );
                    }


                });
            }
            catch (Exception e)
            {
                responder.callback(14, "");
            }
        }

    }

    //上传认证图片到服务器。
    public void uploadCertificationImageToServerSaas(File file, JSONObject jso)
    {

        if(file!= null)
        {
            try
            {
                RequestParams params = TypeConvertUtil.sConvertJsonObjectToRequestParams(jso);
                params.put("file", file);

                // Same upload URL as uploadImageToServerSaas, but success reports key 23 and
                // failures go to loadError key 24 with the throwable's text. Progress is ignored.
                httpClient.post(DeviceData.networkAdressEnv.UPLOAD_IMAGE_TO_SERVER_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes)
                    {
                        String result = new String(bytes);
                        responder.callback(23, result);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
                    {
                        responder.loadError(24, throwable + "");
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize)
                    {
                    }


                });
            }
            catch (Exception e)
            {
                responder.loadError(24, e + "");
            }
        }

    }

        //请求所返回的点数据。
    public void getPoiData(JSONObject jso)
    {
        // Posts to the geofence URL, so only the parameters select the POI data. Success reports
        // key 25, and failures produce no callback.
        httpClient.post(DeviceData.networkAdressEnv.GEOFENCE_DATA_URL, TypeConvertUtil.sConvertJsonObjectToRequestParams(jso), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                responder.callback(25, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    //请求所返回的 线 数据。
    public void getRouteData(JSONObject jso)
    {
        // Same geofence URL as getPoiData, but success reports key 12. Failures are ignored here
        // too.
        httpClient.post(DeviceData.networkAdressEnv.GEOFENCE_DATA_URL, TypeConvertUtil.sConvertJsonObjectToRequestParams(jso), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                responder.callback(12, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * 上传日志到服务器
     * @param jso
     */
    public void uploadLog(JSONObject jso)
    {
        // A null log buffer means there is nothing to send.
        if(LogUtil.sb==null)
        {
            return;
        }
        String url = DeviceData.networkAdressEnv.UPLOAD_LOG_TO_SERVER_URL;

        try {
            // Sent as a GET with the JSON fields as query parameters.
            httpClient.get(url, TypeConvertUtil.sConvertJsonObjectToRequestParams(jso), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Both outcomes clear the buffer and reset isReplace, so the buffered log is
                    // dropped even when the upload fails.
                    LogUtil.isReplace=false;
                    LogUtil.sb=null;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.isReplace=false;
                    LogUtil.sb=null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



        //获取车架列表
    public void getBikeRackList(JSONObject jso) throws JSONException
    {
        RequestParams params = TypeConvertUtil.sConvertJsonObjectToRequestParams(jso);
        try
        {
            // Same bike list URL as getBikesListSaas, but replies report key 13 so the responder
            // can route them to the bike-rack view.
            httpClient.post(DeviceData.networkAdressEnv.BIKE_LIST_URL, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    String result = new String(responseBody);
                    responder.callback(13, result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    handleError(responseBody, 13);

                }
            });
        }
        catch (Exception e)
        {
        }
    }

    /*
   * 统一处理http访问出错的地方*/
    private void handleError(byte[] responseBody, int key) {

        // A null body becomes an empty string, so loadError always receives a non-null message.
        String errorString = "";
        if (responseBody != null) {
            errorString = new String(responseBody);
        }

        responder.loadError(key, errorString);
    }



    public void Destroy() {
        // 取消所有的网络请求
        if (httpClient != null) {
            // Passing true interrupts requests that are already running. Once the client is
            // nulled, any later request method throws NullPointerException.
            httpClient.cancelAllRequests(true);
            httpClient = null;
        }
    }

    public void getHotFixVersion(final Context context)
    {
        // The downloaded file goes to the file responder under key 15, along with the context.
        // Failures are ignored.
        httpClient.get(context, hotFixVersionUrl, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                iHttpFileResponder.callback(15,file,context);
            }
        });
    }

    public void getVersion()
    {
        String url="file:///C:/Users/Administrator/Desktop/HotFix/version.json";
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String data = new String(responseBody);
                responder.callback(17, data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody,17);
            }
        });
    }

    public void uploadImgToZendesk(final Context _context, final String filePath)
    {
        final UploadProvider uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();

        // The image is passed through zoomImageForTitleImage before upload.
        File file = SystemUploadImageUtil.zoomImageForTitleImage(filePath,_context);
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date curDate = new Date();
        String time   =   formatter.format(curDate);

        // The name is the current local time in yyyyMMddHHmmss form: "/" followed by 14 digits,
        // then ".jpg".
        String fileName = "/"+time+".jpg";
        uploadProvider.uploadAttachment(fileName, file , "image/jpeg", new ZendeskCallback<UploadResponse>()
        {
            @Override
            public void onSuccess(UploadResponse uploadResponse)
            {
                // Reports key 18 with the original path and the upload token joined by ";", so the
                // responder can match the token to its image.
                responder.callback(18,filePath+";"+uploadResponse.getToken());
            }
            @Override
            public void onError(ErrorResponse errorResponse)
            {
                // On error, a toast is shown and loadError key 20 receives the error's text.
                Toast.makeText(_context,_context.getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
                responder.loadError(20,errorResponse+"");
            }
        });

    }


    public void createZendeskRequest(final Context _context, final ZendeskModel zendeskModel)
    {
        // The Zendesk identity is set before the request is built.
        ZendeskCustomTag.setZendeskIdentity(_context);
        //生成zendesk 的附加tag标签
        StringBuffer stringBuffer = new StringBuffer();
        String userName=GameData.userData.userEmailAddressOrPhoneNumber;
        // stringBuffer is filled by customizeReportMessage, and its text becomes the ticket
        // description.
        ArrayList customFields = ZendeskCustomTag.customizeReportMessage(zendeskModel,stringBuffer,userName);

        //提交zendesk工单
        CreateRequest request = new CreateRequest();
        request.setSubject("Custom ticket");
        request.setAttachments(zendeskModel.imageTokenList);
        request.setDescription(stringBuffer.toString());
        request.setCustomFields(customFields);

        List<String> tags = ZendeskCustomTag.createZendeskCustomTag(zendeskModel.issueListNumber);
        // Adds a region tag from the lowercased region, e.g. "TH" gives "region_th". A null region
        // throws here, before the request is sent.
        tags.add("region_"+zendeskModel.region.toLowerCase());

        request.setTags(tags);

        RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
        provider.createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                // Success reports key 19 with the issue type. Errors report key 21 and show a
                // toast.
                responder.callback(19,zendeskModel.issueType);
            }

            @Override
            public void onError(ErrorResponse error)
            {
                responder.loadError(21,error+"");
                Toast.makeText(_context,_context.getString(R.string.upload_to_zendesk_failed),Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void getHotFixData(final Context context, String url)
    {
        // Downloads from the given URL and hands the file to the file responder under key 16.
        // Failures are ignored.
        httpClient.get(context, url, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                iHttpFileResponder.callback(16,file,context);
            }
        });
    }
}
