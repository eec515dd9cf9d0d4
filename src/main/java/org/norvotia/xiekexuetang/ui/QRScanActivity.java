/*
 * Runs a camera preview on a SurfaceView and tries to decode a QR code from each preview frame
 * with ZXing. Once the surface exists, surfaceCreated opens the camera, attaches it to the surface
 * and registers this activity for frames. onPreviewFrame then tries every frame until one decodes,
 * releases the camera and finishes with the decoded text as the result. The camera field is shared
 * by all the callbacks, and releaseCamera can be reached from surface destruction, onPause and a
 * successful decode, so it has to tolerate repeated calls.
 */
package org.norvotia.xiekexuetang.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.norvotia.xiekexuetang.R;
import org.norvotia.xiekexuetang.base.BaseActivity;
import org.norvotia.xiekexuetang.views.zxing.util.Constant;

/**
 * 二维码扫描：相机预览的每一帧交给zxing识别，识别到的第一个二维码作为结果返回
 */
public class QRScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only while the camera is open; releaseCamera resets it to null, which makes a
     * second release a no-op.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        SurfaceView preview = findViewById(R.id.preview);
        // The camera is opened in surfaceCreated rather than here, because setPreviewDisplay needs
        // a holder whose surface already exists.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // If opening or attaching the camera fails, for example because another app holds it,
            // the scan ends without setting a result.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The first width times height bytes are read as luminance, which is the Y plane in the
        // default NV21 preview format; the crop covers the whole frame and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws ReaderException when a frame holds no QR code, which skips the release
            // so the preview keeps delivering frames.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Releasing before finishing removes the frame callback, so a later frame cannot
            // produce a second result.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(Constant.INTENT_EXTRA_KEY_QR_SCAN, result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码，等待下一帧
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview and release so that no frame reaches
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
