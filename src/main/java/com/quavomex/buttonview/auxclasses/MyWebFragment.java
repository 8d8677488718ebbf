/*
 * Builds a WebView screen inside a caller-supplied vertical LinearLayout: getWebView stores the
 * flags, optionally adds a navigation bar, then adds a FrameLayout holding a MyWebView as the
 * layout's last child. Every load, the first one and each link the page follows, goes through
 * loadAnyUrl, which picks an iframe wrapper, a direct URL load or a local HTML file read into
 * memory. The webView field is shared: the bar's buttons read it at click time and
 * setScrollEnabled needs it, so these only work after addWebViewLayout has run. killWebView relies
 * on the frame being the layout's last child.
 */
package com.quavomex.buttonview.auxclasses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.buttonview.R;
import com.quavomex.buttonview.customviews.MyWebView;
import com.quavomex.buttonview.utils.FileUtils;
import com.quavomex.buttonview.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class MyWebFragment
{

    /**
     * Created in addWebViewLayout; each call replaces it, and the bar listeners act on whichever
     * view it holds when clicked.
     */
    private MyWebView webView;

    @Deprecated
    public boolean isMapOverlay;
    /**
     * Copied into each new MyWebView, and decides whether a touch listener keeps ancestors from
     * taking the web view's gestures.
     */
    private boolean userInteraction;

    public LinearLayout getWebView(LinearLayout mainLayout, final String url, final String base_url, boolean absoluteUrl,
                                   boolean isFullscreenWebView, boolean userInteraction, boolean isMapOverlay)
    {
        // Both flags are stored before any view is built, because addWebViewLayout reads
        // userInteraction and loadAnyUrl reads isMapOverlay.
        this.isMapOverlay = isMapOverlay;
        this.userInteraction = userInteraction;

        if (isFullscreenWebView)
            mainLayout.setWeightSum(10);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The bar is added first so it sits above the web view and the frame stays the last child,
        // which killWebView depends on.
        if (isFullscreenWebView)
            addWebViewNavigationBar(mainLayout);
        addWebViewLayout(mainLayout, url, base_url, absoluteUrl, isFullscreenWebView);

        return mainLayout;
    }

    /**
     * Only toggles scroll bar visibility, not scrolling itself; calling it before getWebView
     * leaves webView null.
     */
    public void setScrollEnabled(boolean enabled)
    {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void addWebViewNavigationBar(final LinearLayout mainLayout)
    {
        // The inflater is reached by casting the layout's context, so mainLayout must belong to an
        // Activity.
        LinearLayout navigationBar = (LinearLayout) ((Activity) mainLayout.getContext()).getLayoutInflater().inflate(R.layout.top_navigation_bar, null);

        ImageView backView = (ImageView) navigationBar.findViewById(R.id.browser_back_id);
        ViewUtils.loadDrawableIntoImageView(R.drawable.browser_back, backView);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (webView.canGoBack())
                    webView.goBack();
            }
        });

        ImageView forwardView = (ImageView) navigationBar.findViewById(R.id.browser_forward_id);
        ViewUtils.loadDrawableIntoImageView(R.drawable.browser_forward, forwardView);
        forwardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (webView.canGoForward())
                    webView.goForward();
            }
        });

        final TextView buttonOpenNavigator = (TextView) navigationBar.findViewById(R.id.browser_open_browser_id);
        buttonOpenNavigator.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands the page currently shown to whatever app handles ACTION_VIEW for that URL.
                Intent objIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                buttonOpenNavigator.getContext().startActivity(objIntent);
            }
        });

        TextView buttonClose = (TextView) navigationBar.findViewById(R.id.browser_close_id);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The parent is read before the web view is destroyed and the layout removed;
                // mainLayout must sit directly in a FrameLayout or this cast fails.
                FrameLayout frameLayout = (FrameLayout) mainLayout.getParent();
                killWebView(mainLayout);
                frameLayout.removeView(mainLayout);
            }
        });

        mainLayout.addView(navigationBar);
    }

    /**
     * Expects the structure addWebViewLayout builds: the last child is a FrameLayout whose first
     * child is the MyWebView.
     */
    public static void killWebView(ViewGroup mainLayout)
    {
        FrameLayout frameLayout = (FrameLayout) mainLayout.getChildAt(mainLayout.getChildCount() - 1);
        MyWebView webView = (MyWebView) frameLayout.getChildAt(0);
        webView.destroy();
    }

    public void addWebViewLayout(LinearLayout mainLayout, final String url, final String base_url, boolean absoluteUrl, boolean isFullscreenWebView)
    {
        FrameLayout frameLayout = new FrameLayout(mainLayout.getContext());
        frameLayout.setBackgroundColor(Color.BLUE);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webView = new MyWebView(mainLayout.getContext());
        this.webView.userInteraction = this.userInteraction;
        frameLayout.addView(this.webView, layoutParams);

        if (this.userInteraction)
        {
            webView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Stops the parent and its ancestors from intercepting this gesture, such as a
                    // scrolling container taking a vertical drag; returning false still lets the
                    // web view handle the event.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    return false;
                }
            });
        }

        loadAnyUrl(webView, url, base_url);
        setSettings(webView);

        // Returning true in both overloads stops the WebView from loading links itself, so every
        // navigation passes through loadAnyUrl with the same base_url; the String form serves
        // older API levels and the request form newer ones.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                loadAnyUrl(webView, url, base_url);

                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                loadAnyUrl(webView, request.getUrl().toString(), base_url);
                return true;
            }
        });

        if (isFullscreenWebView)
        {
            mainLayout.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }
        else
            mainLayout.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Chooses in order: map overlay first, then a web URL, then an existing local path, and
     * anything else goes to loadUrl unchanged.
     */
    public void loadAnyUrl(WebView webView, String url, String base_url)
    {
        if (this.isMapOverlay)
        {
            // The suffix starts with "&", so it only forms a query parameter when url already
            // carries a query string. The markup goes in base64, so its '#' and '%' reach the
            // page as written instead of ending or escaping the data URL.
            String html = "<iframe " +
                    "width=\"100%\" " +
                    "height=\"100%\" " +
                    "style=\"border: 1px solid #cccccc;\" " +
                    "src=\"" + url + "&dynamic=true" + "\" " +
                    "></iframe>";
            webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
        else if (FileUtils.isWebUrl(url))
            webView.loadUrl(url);
        else if (new File(url).exists())
        {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(url);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Scanner scanner = new Scanner(fileInputStream, "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token; an empty file has no token and next() throws
            // NoSuchElementException.
            String result = scanner.useDelimiter("\\A").next();
            scanner.close();
            webView.loadDataWithBaseURL("file://" + base_url + "web/", result, "text/html", "UTF-8", null);
        }
        else
            webView.loadUrl(url);
    }

    public static void setSettings(MyWebView webView)
    {
        // hides vertical scroll bar
        webView.setVerticalScrollBarEnabled(false);

        // hides horizontal scroll bar
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load skips the cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // enables hardware acceleration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // enables JavaScript
        webSettings.setJavaScriptEnabled(true);

        // enables local storage
        webSettings.setDomStorageEnabled(true);

        // With overview mode, the page is laid out at its viewport width and then zoomed out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
    }

}
