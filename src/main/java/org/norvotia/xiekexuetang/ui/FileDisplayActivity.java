/*
 * Shows a document file in a TbsReaderView. show() starts the activity with the file's path and a
 * title as extras. onCreate puts the title in the header, attaches the reader view and opens the
 * file. onDestroy stops the reader.
 */
package org.norvotia.xiekexuetang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.TbsReaderView;

import org.norvotia.xiekexuetang.R;
import org.norvotia.xiekexuetang.base.BaseActivity;

/**
 * 用TBS的TbsReaderView显示文档
 */
public class FileDisplayActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView readerView;

    /**
     * The path extra must be non-null, because onCreate calls substring on it.
     */
    public static void show(Context context, String path, String title) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        readerView = new TbsReaderView(this, this);
        ((FrameLayout) findViewById(R.id.reader)).addView(readerView);
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, path);
        // The reader gets the app's cache directory as its temporary folder.
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, getCacheDir().getPath());
        // The type given to preOpen is the text after the last dot, so "/docs/a.b/report.pdf"
        // gives "pdf". With no dot, lastIndexOf gives -1 and the whole path is passed. The file
        // opens only if preOpen returns true; otherwise the view stays empty.
        if (readerView.preOpen(path.substring(path.lastIndexOf('.') + 1), false)) {
            readerView.openFile(bundle);
        }
    }

    /**
     * Reader callbacks are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is stopped only after the activity's own teardown has run.
        readerView.onStop();
    }
}
