/*
 * Downloads a file in resumable pieces into the "downlaod" folder under the app storage directory
 * and reports progress through DownloadCallBack. A lazily created singleton builds one OkHttp
 * client, one Retrofit instance with Gson and RxJava2 adapters, and the Request interface.
 * download sends a byte Range and streams the response body into a RandomAccessFile, starting at
 * the given offset. After each chunk it stores the byte position in SPDownloadUtil under the url
 * key. cancelAll clears the subscriptions made by the latest call to download.
 */
package com.cydalio.erp.cucc.erp.util.update;

import android.util.Log;

import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.cydalio.erp.cucc.erp.constants.ErpConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHttp {
    public static RetrofitHttp instance;
    public CompositeDisposable disposables;
    public Request request;
    public OkHttpClient client;
    public Retrofit retrofit;

    /**
     * Checks twice, inside and outside the class lock, so concurrent first calls create only one
     * instance.
     */
    public static RetrofitHttp getInstance() {
        if (instance == null) {
            synchronized (RetrofitHttp.class) {
                if (instance == null) {
                    instance = new RetrofitHttp();
                }
            }
        }
        return instance;
    }

    public RetrofitHttp() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
         client = new OkHttpClient.Builder()
                .build();

        final Retrofit.Builder builder = new Retrofit.Builder();

        builder.client(client);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        String http = "http://download.example/interfaceApi/";

        builder.baseUrl(http);
        retrofit = builder.build();
        // Retrofit generates the Request implementation; only its requestDownLoad method, which
        // takes a Range value and a url, is used here.
        request = retrofit.create(Request.class);
    }

    /**
     * clear disposes the held subscriptions but keeps the container usable; before the first
     * download the container is null and nothing happens.
     */
    public void cancelAll() {
        if (disposables != null && !disposables.isDisposed()) {


            disposables.clear();
        }
    }

    /**
     * offset is the byte position where writing starts. The position reached is saved under url,
     * so a later call can pass it back to resume.
     */
    public void download(final long offset,final String url, final String fileName, final DownloadCallBack callBack) {
        // Each call replaces the container, so cancelAll reaches only the subscriptions of the
        // most recent call.
        disposables = new CompositeDisposable();
        File file = new File(ErpConstants.appStorageDir + "/downlaod/", fileName);
        String end =  "-";

        // The Range value is "bytes=" plus the offset, a dash, and the existing file's length when
        // the file exists. For example, offset 0 with no file gives "bytes=0-", and offset 1000
        // with a 5000-byte file gives "bytes=1000-5000".
        if (file.exists()){
            end+=file.length();
        }
        request.requestDownLoad("bytes="+Long.toString(offset)+end,url)
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered so cancelAll can stop the transfer.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        long current =0;
                        RandomAccessFile randomAccessFile = null;
                        InputStream is = null;
                        try {
                            byte[] buf = new byte[2048];
                            int len = 0;
                            // OkHttp reports the length of this response body only, which is -1
                            // when it is unknown.
                            long total = responseBody.contentLength();
                            current = offset;
                            is = responseBody.byteStream();

                            File downloadFile = new File(ErpConstants.appStorageDir+"/downlaod/", fileName);
                            File downloadDir =  new File(ErpConstants.appStorageDir+"/downlaod/");
                            if(!downloadDir.exists()) {
                                downloadDir.mkdirs();
                            }

                            // Mode "rwd" writes each buffer's content to storage synchronously.
                            randomAccessFile = new RandomAccessFile(downloadFile,"rwd");
                            if(offset==0) {
                                // A fresh download preallocates the file to the body length, so
                                // randomAccessFile.length() becomes the full size used for
                                // percentages. A resumed download keeps the file's existing
                                // length.
                                randomAccessFile.setLength(total);
                            }
                            randomAccessFile.seek(offset);
                            int progress = 0;
                            while ((len = is.read(buf)) != -1) {
                                randomAccessFile.write(buf, 0, len);
                                current += len;
                                // Saves the position after every read of up to 2048 bytes,
                                // committing once per chunk.
                                SPDownloadUtil.getInstance().saveLong(url, current);
                                // Gives the percentage of bytes written against the file length;
                                // for example, 3000 written of 10000 gives 30. onProgress fires
                                // only for values above zero that differ from the last one.
                                int curr = (int) (100 * current / randomAccessFile.length());
                                if (curr > 0 && curr != progress) {
                                    callBack.onProgress(curr);
                                }
                                progress = curr;
                            }
                            // Runs once the stream is exhausted. Read or write errors go to
                            // onError instead, with a message that may be null.
                            callBack.onCompleted();
                        } catch (Exception e) {
                            Log.d("RetrofitClient", String.valueOf(e.getMessage()));
                            callBack.onError(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Closes the file and then the stream; exceptions from closing are
                            // only printed.
                            try {
                                if (randomAccessFile != null) {
                                    randomAccessFile.close();
                                }

                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports a failed request, as opposed to a failed stream, using the
                        // exception's toString.
                        callBack.onError(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
