/*
 * Sends every request through one shared OkHttpClient and turns each outcome into a main-thread
 * callback through a Handler on the main Looper. requestAsyn and upLoadFile only build the request
 * body, then both pass the builder to enqueue, which adds headers, sends the request and reports
 * the body text. downloadFile does not use enqueue: it streams a response into a file under
 * Constants.storePath and reports through DownloadCallBack instead. The single instance is created
 * lazily, and the Context given to getInstance is not kept.
 */
package com.valroto.sky_music.NetWork;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valroto.sky_music.Utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 请求管理：type 0 为 GET（参数拼在地址后），2 为表单 POST，3 为 JSON POST。
 * 回调都在主线程；请求失败（IO 异常或非 2xx）时回调 null，由 BasicModule 报 "600"。
 */
public class HttpRequestManager {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile HttpRequestManager mInstance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * context plays no part in creating the instance; every caller gets the same object.
     */
    public static HttpRequestManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HttpRequestManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequestManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 异步请求
     */
    public void requestAsyn(String url, int type, Map<String, Object> params, Map<String, Object> headers, HttpCallBack<String> callBack) {
        Request.Builder builder = new Request.Builder();
        if (type == 0) {
            // url must be an absolute http or https address, because HttpUrl.parse returns null
            // otherwise and the newBuilder call then throws.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    // Null values are dropped rather than sent empty, and the others go through
                    // toValue; for example, {page=1, q=null} gives ?page=1.
                    if (e.getValue() != null) urlBuilder.addQueryParameter(e.getKey(), toValue(e.getValue()));
                }
            }
            builder.url(urlBuilder.build()).get();
        } else if (type == 3) {
            // The whole params map becomes one JSON object. Its values do not pass through
            // toValue, so nested maps and lists keep their structure.
            builder.url(url).post(RequestBody.create(JSON.toJSONString(params), MEDIA_TYPE_JSON));
        } else {
            // Every type other than 0 or 3 lands here, so 2 and any other value both give a form
            // POST.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getValue() != null) form.add(e.getKey(), toValue(e.getValue()));
                }
            }
            builder.url(url).post(form.build());
        }
        enqueue(builder, headers, callBack);
    }

    /**
     * 上传文件：File 或 File 列表为文件，其余为表单字段
     */
    public void upLoadFile(String url, Map<String, Object> params, Map<String, Object> headers, HttpCallBack<String> callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        // params must not be null here, unlike in requestAsyn, because entrySet is called on it
        // directly.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object value = e.getValue();
            if (value instanceof File) {
                addFile(body, e.getKey(), (File) value);
                parts++;
            } else if (value instanceof List) {
                // Each list element becomes its own part under the same key and must be a File, or
                // the cast throws; for example, {file=[a.jpg, b.jpg], type=avatar} gives three
                // parts.
                for (Object file : (List<?>) value) {
                    addFile(body, e.getKey(), (File) file);
                    parts++;
                }
            } else if (value != null) {
                body.addFormDataPart(e.getKey(), toValue(value));
                parts++;
            }
        }
        // multipart 至少要有一段：空的文件列表发空表单
        enqueue(new Request.Builder().url(url).post(parts == 0 ? new FormBody.Builder().build() : body.build()), headers, callBack);
    }

    /**
     * 下载文件到 Constants.storePath
     */
    public static void downloadFile(final Context context, String url, final String fileName, final DownloadCallBack callBack) {
        final HttpRequestManager manager = getInstance(context);
        // Uses the shared client but adds no caller headers.
        manager.mOkHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.mHandler.post(() -> callBack.onDownloadFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the HTTP error
                // thrown just below.
                try (Response r = response) {
                    // A non-2xx status is turned into an IOException, so it reaches onDownloadFail
                    // through the same catch as write errors.
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    File dir = new File(Constants.storePath);
                    if (!dir.exists()) dir.mkdirs();
                    // A file with the same name is overwritten, since FileOutputStream truncates
                    // by default.
                    File file = new File(dir, fileName);
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks until read returns -1, so a large file is never
                        // held in memory whole.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    // 通知相册
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // Success is posted only after both streams are closed and the scan broadcast
                    // has been sent.
                    manager.mHandler.post(callBack::onDownloadSuccess);
                } catch (Exception e) {
                    manager.mHandler.post(() -> callBack.onDownloadFail(e));
                }
            }
        });
    }

    private void addFile(MultipartBody.Builder body, String name, File file) {
        // The part's file name is the local file's name, and every file is sent as octet-stream
        // whatever its real type.
        body.addFormDataPart(name, file.getName(), RequestBody.create(file, MEDIA_TYPE_FILE));
    }

    private static String toValue(Object value) {
        // Strings pass through unquoted, and anything else is written as JSON text; for example, 3
        // gives 3 and a list of 1 and 2 gives [1,2].
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /**
     * 加请求头（Content-Type 由请求体决定，不另加）并发送，结果在主线程回调
     */
    private void enqueue(Request.Builder builder, Map<String, Object> headers, final HttpCallBack<String> callBack) {
        if (headers != null) {
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                // Content-Type is skipped in any letter case, null values are dropped, and header
                // replaces any earlier value under the same name.
                if (!"Content-Type".equalsIgnoreCase(e.getKey()) && e.getValue() != null) {
                    builder.header(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure reaches the caller the same way as an unsuccessful status, as
                // a null body.
                mHandler.post(() -> callBack.onReqSuccess(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                try (Response r = response) {
                    // Only a 2xx body is read; any other status, or an error while reading, leaves
                    // result null.
                    if (r.isSuccessful()) result = r.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the lambda posted to the main thread can capture
                // it.
                final String body = result;
                mHandler.post(() -> callBack.onReqSuccess(body));
            }
        });
    }
}
