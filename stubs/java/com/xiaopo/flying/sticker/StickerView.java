// StickerView: a stand-in, written for this build, for the sticker view of the
// com.xiaopo.flying.sticker library, which no package registry serves. It keeps only
// what the editors call: a(Bitmap) adds a sticker, setLooked(boolean) locks it and
// p() clears the selection. It draws its stickers over the photo and, while unlocked,
// lets the user select, drag, pinch-zoom, rotate and delete them.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    /** One sticker: its bitmap and where it sits on the view. */
    private static final class Sticker {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        Sticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The four corners on the view: x0,y0 (top-left), x1,y1, x2,y2, x3,y3. */
        float[] corners() {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float[] pts = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(pts);
            return pts;
        }

        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return false;
            }
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Sticker selected;
    private boolean locked;

    // gesture state
    private float lastX, lastY;
    private boolean twoFingers;
    private final Matrix startMatrix = new Matrix();
    private float startDistance, startAngle, startMidX, startMidY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.RED);
    }

    /** Adds a sticker in the middle of the view (shrunk to fit half the view) and selects it. */
    public void a(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Sticker sticker = new Sticker(bitmap);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0 && w > 0 && h > 0) {
            scale = Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    /** Locks (true) or unlocks the stickers. Locked: no handles drawn, touches pass through. */
    public void setLooked(boolean looked) {
        locked = looked;
        twoFingers = false;
        invalidate();
    }

    /** Clears the selection, so nothing but the stickers themselves is drawn. */
    public void p() {
        selected = null;
        twoFingers = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker s : stickers) {
            canvas.drawBitmap(s.bitmap, s.matrix, bitmapPaint);
        }
        if (!locked && selected != null) {
            float[] c = selected.corners();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if (selected != null) {
                    float[] c = selected.corners();
                    // Only one handle exists here: a touch within handleRadius of the top-left
                    // corner deletes the selected sticker. The library's view draws icon bitmaps
                    // instead and, by default, also has zoom and flip icons at other corners.
                    if (Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                        stickers.remove(selected);
                        selected = null;
                        invalidate();
                        return true;
                    }
                }
                selected = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        selected = stickers.get(i);
                        break;
                    }
                }
                invalidate();
                if (selected == null) {
                    return false; // empty space: let the photo beneath have the touch
                }
                lastX = x;
                lastY = y;
                twoFingers = false;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() >= 2) {
                    twoFingers = true;
                    startMatrix.set(selected.matrix);
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2f;
                    startMidY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return true;
                }
                if (twoFingers && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    selected.matrix.set(startMatrix);
                    if (startDistance > 0) {
                        float scale = distance(event) / startDistance;
                        selected.matrix.postScale(scale, scale, startMidX, startMidY);
                    }
                    selected.matrix.postRotate(angle(event) - startAngle, startMidX, startMidY);
                    selected.matrix.postTranslate(midX - startMidX, midY - startMidY);
                } else if (!twoFingers) {
                    float x = event.getX();
                    float y = event.getY();
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                // Back to one-finger dragging with the finger that stays down.
                twoFingers = false;
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
