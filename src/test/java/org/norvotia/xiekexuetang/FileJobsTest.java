/*
 * Robolectric tests that drive the app's file jobs through Host.call and check what results: an
 * update is downloaded and the installer started, an image is saved to the gallery, a stored
 * office document is opened, and files are downloaded to Downloads and opened. site() serves a
 * fresh temporary folder over HTTP, and the tests append file names to the base it returns. Calls
 * whose answer is read with awaitCompletion pass true as the last argument. Success and failure
 * are told apart by the answer code or string and by the latest toast text.
 */
package org.norvotia.xiekexuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvotia.xiekexuetang.base.Constants;
import org.norvotia.xiekexuetang.launch.Host;
import org.norvotia.xiekexuetang.ui.FileDisplayActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    /**
     * Builds a served folder with three files. The apk holds only the bytes PK and the pdf only
     * its header line. The png is a real 20x20 bitmap so that image decoding works on it. Each
     * call makes a new temporary folder.
     */
    private static String site() throws Exception {
        File site = Files.createTempDirectory("site").toFile();
        Files.write(new File(site, "app.apk").toPath(), new byte[]{'P', 'K'});
        Files.write(new File(site, "doc.pdf").toPath(), "%PDF-1.4".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(site, "p.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Host.serveFolder(site);
    }

    @Test
    public void installUpdateDownloadsAndStartsTheInstaller() throws Exception {
        String site = site();
        Host host = new Host();
        // On success the answer is JSON with code "0" and, in data, the local path of the
        // download, which ends in /app.apk.
        host.call("installUpdate", site + "app.apk", true);
        JSONObject done = JSON.parseObject(host.awaitCompletion(5000));
        assertEquals("0", done.getString("code"));
        assertTrue(done.getString("data").endsWith("/app.apk"));
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://org.norvotia.xiekexuetang.provider/external/Download/app.apk", install.getDataString());
        // Reading the bytes back through the content resolver shows that the provider URI given to
        // the installer resolves to the downloaded file.
        assertEquals("PK", new String(host.app.getContentResolver().openInputStream(install.getData()).readAllBytes()));

        // A name that the served folder lacks makes the download fail, so the answer code is "1"
        // and a failure toast is shown.
        host.call("installUpdate", site + "none.apk", true);
        assertEquals("1", JSON.parseObject(host.awaitCompletion(5000)).getString("code"));
        assertEquals("下载失败，请确保网络连接正常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageToGalleryPutsTheImageInTheGallery() throws Exception {
        String site = site();
        Host host = new Host();
        host.call("saveImageToGallery", site + "p.png", false);
        // The save finishes asynchronously and no answer is awaited, so the test polls for up to
        // 5000 ms until a toast appears.
        assertTrue(Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertEquals("图片已经保存至相册", ShadowToast.getTextOfLatestToast());
        // The first insert into the content resolver targets the external images collection, which
        // is how the image reaches the gallery.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(host.app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void openOfficeFileShowsTheDownloadedDocument() throws Exception {
        Host host = new Host();
        // setIosData sets operator 7, and openOfficeFile looks for the file under that operator's
        // folder. Because the file does not exist yet, the first call only shows the
        // missing-document toast.
        host.call("setIosData", "{\"logInDate\":{\"operatorId\":\"7\"}}", false);
        host.call("openOfficeFile", "{\"fileName\":\"a.pdf\",\"title\":\"T\"}", false);
        assertEquals("文档不存在，请重新下载", ShadowToast.getTextOfLatestToast());

        new File(Constants.filePath + "7").mkdirs();
        Files.write(new File(Constants.filePath + "7/a.pdf").toPath(), "%PDF-1.4".getBytes());
        host.call("openOfficeFile", "{\"fileName\":\"a.pdf\",\"title\":\"T\"}", false);
        Intent show = shadowOf(host.app).getNextStartedActivity();
        // The expected path shows how the lookup is built: Constants.filePath, then the
        // operatorId, then "/", then fileName.
        assertEquals(Constants.filePath + "7/a.pdf", show.getStringExtra("path"));
        // Starting the display screen with the captured intent checks that the title from the call
        // reaches the R.id.title view.
        FileDisplayActivity screen = Robolectric.buildActivity(FileDisplayActivity.class, show).setup().get();
        assertEquals("T", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void filesAreDownloadedToDownloadsAndOpened() throws Exception {
        String site = site();
        Host host = new Host();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // A plain http page is handed to another activity as the intent's data. Compare this with
        // the end of the test, where a URL of the served folder is downloaded instead.
        host.call("openSystemBrowser", "http://e.example/a.html", false);
        assertEquals("http://e.example/a.html", shadowOf(host.app).getNextStartedActivity().getDataString());

        host.call("saveFileToDisk", site + "doc.pdf", true);
        // saveFileToDisk answers with the bare string "1" on success and "0" on failure, not with
        // JSON.
        assertEquals("1", host.awaitCompletion(5000));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(downloads, "doc.pdf").toPath())));
        // The return value is not checked. The call only waits up to 1000 ms so that the
        // save-location toast is shown before the assertion.
        Host.runUntil(() -> ShadowToast.shownToastCount() > 0, 1000);
        assertEquals("文件已保存至" + downloads.getPath() + "文件夹", ShadowToast.getTextOfLatestToast());
        host.call("saveFileToDisk", site + "gone.pdf", true);
        assertEquals("0", host.awaitCompletion(5000));

        // The earlier copy is deleted so that the later exists() check proves openPdf downloaded
        // the file again.
        new File(downloads, "doc.pdf").delete();
        host.call("openPdf", site + "doc.pdf", true);
        assertEquals("1", host.awaitCompletion(5000));
        // After the download, a dialog whose window text names a browser is shown for opening the
        // pdf.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow()).contains("QQ浏览器"));
        assertTrue(new File(downloads, "doc.pdf").exists());
        host.call("openPdf", site + "gone.pdf", true);
        assertEquals("0", host.awaitCompletion(5000));
        // The condition is never true, so this always runs the full 200 ms and lets the queued
        // failure toast appear.
        Host.runUntil(() -> false, 200);
        assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());

        new File(downloads, "doc.pdf").delete();
        // For a URL of the served folder, openSystemBrowser saves the pdf into Downloads rather
        // than only starting an activity.
        host.call("openSystemBrowser", site + "doc.pdf", false);
        assertTrue(Host.runUntil(() -> new File(downloads, "doc.pdf").exists(), 5000));
    }
}
