/*
 * Stand-in for RxDownload4's download functions (not served by any registry): downloads a URL with
 * OkHttp to the device's Downloads folder, as an RxJava stream of Progress that ends on completion
 * or with the error.
 */
package zlc.season.rxdownload4;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownloadKt {
    private static final OkHttpClient client = new OkHttpClient();

    public static Observable<Progress> download(final String url) {
        return Observable.create(new ObservableOnSubscribe<Progress>() {
            @Override
            public void subscribe(ObservableEmitter<Progress> emitter) throws Exception {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = response.body().contentLength();
                    File target = file(url);
                    target.getParentFile().mkdirs();
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // The file is always written from its start, with none of the resuming from a
                    // partial file that RxDownload4 offers.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            emitter.onNext(new Progress(done, total));
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    public static File file(String url) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(url).getLastPathSegment());
    }
}
