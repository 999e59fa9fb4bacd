/*
 * Sends form fields as a multipart POST with OkHttp and reports the outcome through the
 * BaseController listener methods on the handler's thread. sendForm builds the body from the map,
 * adds the cookie header, calls notifyStarted and then enqueues the call. Both callbacks set
 * mResponse and mErrorMessage before they call notifyFailed or notifySucceeded, so listeners can
 * read these fields when they are told.
 */
package sakh.com.addform;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sakh.com.main.BaseController;
import sakh.com.main.BaseResponse;
import sakh.com.main.ErrorResponse;

public class FormSendController<T extends BaseResponse> extends BaseController {

    /**
     * A Handler made with no Looper binds to the thread that builds this controller. That thread
     * needs a Looper, and results reach listeners on it, so build the controller on the main
     * thread.
     */
    private Handler mMainThreadHandler = new Handler();

    public void sendForm(String url, HashMap<String, String> data, final Class<T> classType){
        MultipartBody.Builder builder  = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for(String key : data.keySet()){

            // A key that contains "file" is read as a path on disk. The value serves as both the
            // part's file name and the file to send, with type image/jpeg.
            if(key.contains("file")){
                builder.addFormDataPart(
                        key,
                        data.get(key),
                        RequestBody.create(
                                MediaType.parse("image/jpeg"),
                                new File(data.get(key)
                                )
                        )
                );

            }
            builder.addFormDataPart(key, data.get(key));

        }

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                        .url(url)
                        .addHeader("User-Agent", "AndroidApp")
                        .addHeader("Cookie", getCookieString())
                        .post(requestBody)
                        .build();

        // Runs before enqueue, so listeners always hear of the start before any result.
        notifyStarted();

        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mErrorMessage = "Нет соединения с сервером. Повторите запрос позже.";
                mResponse = new ErrorResponse(mErrorMessage);
                // onFailure runs on an OkHttp worker thread, so only the notification is posted
                // back to the handler's thread.
                mMainThreadHandler.post(() -> notifyFailed());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Parsing and notification both run inside the posted task, in that order.
                mMainThreadHandler.post(() -> {
                    try {
                        mResponse = (BaseResponse) validateResponse(response, classType);
                        // A reply that parses but is marked as an error by the server is reported
                        // as a failure and carries the server's own message.
                        if (mResponse.isError()) {
                            mErrorMessage = mResponse.getErrorMessage();
                            notifyFailed();
                        } else {
                            notifySucceeded();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        mErrorMessage = "Нет соединения с сервером. Повторите запрос позже.";
                        mResponse = new ErrorResponse(mErrorMessage);
                        notifyFailed();
                    }
                });
            }
        });
    }
}
