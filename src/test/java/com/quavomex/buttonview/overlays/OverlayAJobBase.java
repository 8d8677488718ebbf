package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.InterpreterActivity;

import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/** Opens an article of the sample issue overlays-a and looks at it as the user sees it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class OverlayAJobBase extends JobTestBase {

    static final int WHITE = 0xFFFFFF;

    protected InterpreterActivity reader;

    /** Opens overlays-a at the article (0-based pager position). */
    protected InterpreterActivity openArticle(int index) throws IOException {
        reader = (InterpreterActivity) openIssue("overlays-a", index);
        return reader;
    }

    /** The page the reader shows now (the fragment's root view). */
    protected ViewGroup page() {
        return (ViewGroup) Overlay.getCurrentFragment(reader).getView();
    }

    /** Taps the centre of the view with a finger, then lets the double-tap window and the fades pass. */
    protected void tap(int id) {
        host.tap(page().findViewById(id));
        host.advance(1500);
    }

    /**
     * Asserts the colour (0xRRGGBB) the screen shows at the centre of the view, waiting up to
     * 10 s for it (images arrive from Picasso's threads).
     */
    protected void assertColour(int expected, int id) {
        int[] seen = new int[1];
        host.advanceUntil(() -> (seen[0] = colourAt(page().findViewById(id))) == expected);
        assertEquals("colour at " + id, String.format("%06X", expected), String.format("%06X", seen[0]));
    }

    private int colourAt(View v) {
        View root = reader.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return bitmap.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2) & 0xFFFFFF;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
