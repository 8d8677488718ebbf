package com.quavomex.buttonview.overlays;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.InterpreterActivity;

import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * Opens an article of the sample issue overlays-b (one article per overlay kind 9-16) and acts
 * on it as the user does: taps, drags, and looking at the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OverlayBJobBase extends JobTestBase {

    protected InterpreterActivity reader;

    /** Opens overlays-b at the article (0-based pager position) and lets its images arrive. */
    protected InterpreterActivity open(int index) throws IOException {
        reader = (InterpreterActivity) openIssue("overlays-b", index);
        host.advance(500);
        return reader;
    }

    /** The colour the screen shows at the point (fx, fy) of the view, as fractions of its size. */
    protected int colourAt(View v, float fx, float fy) {
        View root = reader.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + (int) (v.getWidth() * fx), at[1] + (int) (v.getHeight() * fy)) & 0xFFFFFF;
    }

    protected int colourAt(int id) {
        return colourAt(reader.findViewById(id), 0.5f, 0.5f);
    }

    /**
     * A finger drag across the screen from (fx0, fy0) to (fx1, fy1) of the view (fractions of its
     * size), 16 ms a step, held still before it lifts so that nothing flings.
     */
    protected void drag(View v, float fx0, float fy0, float fx1, float fy1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x0 = at[0] + v.getWidth() * fx0, y0 = at[1] + v.getHeight() * fy0;
        float x1 = at[0] + v.getWidth() * fx1, y1 = at[1] + v.getHeight() * fy1;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            host.advance(16);
            touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        host.advance(200);
        touch(down, MotionEvent.ACTION_MOVE, x1, y1);
        touch(down, MotionEvent.ACTION_UP, x1, y1);
        host.settle();
    }

    /** A quick tap at the point (fx, fy) of the view. */
    protected void tapAt(View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy);
        touch(down, MotionEvent.ACTION_UP, at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy);
        host.settle();
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        reader.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
