/*
 * Part of the host stand-in: Robolectric's WebView has no engine (its provider is an empty
 * proxy), and WebView hands two things to the engine that a device's engine does: taking the
 * bounds its parent lays it out at (setFrame, so Robolectric's web views stay 0 x 0 and no touch
 * reaches them) and consuming the touches that reach its onTouchEvent. This shadow does both and
 * keeps everything ShadowWebView records (loaded URLs and data, history, destroy).
 */
package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation(methodName = "onTouchEvent")
    protected boolean consumeTouchEvent(MotionEvent event) {
        return true;
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
