package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width of text measured with its own paint. The flag d marks the cache stale; font
 * results and appearance changes set it.
 */
public class g_2 {
  private final TextPaint a = new TextPaint(1);
  private float c;
  private final TextAppearanceFontCallback b =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
          // A synchronous result arrives inside h(), which marks the width stale and notifies
          // afterwards itself.
          if (!synchronous) {
            g_2.this.d = true;
            g_2.b_2 callback = (g_2.b_2) g_2.this.e.get();
            if (callback != null) {
              callback.a();
            }
          }
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
          g_2.this.d = true;
          g_2.b_2 callback = (g_2.b_2) g_2.this.e.get();
          if (callback != null) {
            callback.a();
          }
        }
      };
  private TextAppearance f;
  private boolean d = true;
  /**
   * Held weakly, so get() can return null; every use checks for that.
   */
  private WeakReference e = new WeakReference(null);

  public g_2(g_2.b_2 callback) {
    this.g(callback);
  }

  private float c(CharSequence text) {
    return text == null ? 0.0F : this.a.measureText(text, 0, text.length());
  }

  public TextAppearance d() {
    return this.f;
  }

  public TextPaint e() {
    return this.a;
  }

  /**
   * While d is false, the cached width is returned even for different text, so callers must call
   * i(true) when the text changes. Null text measures as 0.
   */
  public float f(String text) {
    if (!this.d) {
      return this.c;
    } else {
      float width = this.c(text);
      this.c = width;
      this.d = false;
      return width;
    }
  }

  public void j(Context context) {
    this.f.updateDrawState(context, this.a, this.b);
  }

  public void g(g_2.b_2 callback) {
    this.e = new WeakReference(callback);
  }

  public void h(TextAppearance appearance, Context context) {
    // Passing the same appearance does nothing. Passing null clears it and still notifies the
    // callback.
    if (this.f != appearance) {
      this.f = appearance;
      if (appearance != null) {
        appearance.updateMeasureState(context, this.a, this.b);
        g_2.b_2 callback = (g_2.b_2) this.e.get();
        if (callback != null) {
          this.a.drawableState = callback.getState();
        }

        appearance.updateDrawState(context, this.a, this.b);
        this.d = true;
      }

      g_2.b_2 current = (g_2.b_2) this.e.get();
      if (current != null) {
        current.a();
        current.onStateChange(current.getState());
      }
    }
  }

  public void i(boolean needsMeasure) {
    this.d = needsMeasure;
  }

  public interface b_2 {

    void a();

    int[] getState();

    boolean onStateChange(int[] state);
  }
}
