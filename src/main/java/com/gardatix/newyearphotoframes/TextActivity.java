package com.gardatix.newyearphotoframes;

import common.BaseActivity;
import common.ContextWrapperHelper;
import common.LayoutIds;
import common.ViewIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

/**
 * The text screen the editors open: the typed text is drawn onto a transparent PNG whose bytes
 * go to Global for the editor to add as a sticker; back clears those bytes and sets the cancel flag.
 */
public class TextActivity extends BaseActivity {
    EditText textInput;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityText);
        textInput = (EditText) findViewById(ViewIds.textInput);
        findViewById(ViewIds.textDone).setOnClickListener(v -> {
            ((Global) getApplication()).setTextBytes(renderText(textInput.getText().toString()));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        ((Global) getApplication()).setTextBytes(null);
        ((Global) getApplication()).setTextCanceled(true);
        super.onBackPressed();
    }

    /** Draws the text in red on a transparent bitmap just large enough for it. */
    private byte[] renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(getResources().getDisplayMetrics().density * 40);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 20), Math.max(1, bounds.height() + 20), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 10 - bounds.left, 10 - bounds.top, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
