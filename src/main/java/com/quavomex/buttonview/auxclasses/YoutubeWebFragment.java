package com.quavomex.buttonview.auxclasses;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.quavomex.buttonview.customviews.MyWebView;
import com.quavomex.buttonview.customviews.YoutubeWebView;

/**
 * Puts a YoutubeWebView playing a YouTube embed URL into a container, as MyWebFragment does
 * for web pages. A container that already holds a web view (a recycled feed card) gets a new
 * one in its place.
 */
public class YoutubeWebFragment
{

    private YoutubeWebView webView;

    /**
     * @param container        layout that receives the web view; returned as it is
     * @param embedUrl         embed address, e.g. https://www.youtube.com/embed/VIDEO_ID
     * @param email            account of the viewer; the embed player takes none, so it is not
     *                         used
     * @param isHTTPS          load the player over https (else http)
     * @param chromelessPlayer hide the player's controls (controls=0)
     * @param directVideo      start playing as soon as the player is loaded (autoplay=1)
     * @param showUI           show the player's extras: fullscreen button, YouTube branding and
     *                         related videos; when false they are turned off
     */
    public LinearLayout getWebView(LinearLayout container, String embedUrl, String email, boolean isHTTPS,
                                   boolean chromelessPlayer, boolean directVideo, boolean showUI)
    {
        removeOldWebViews(container);

        container.setOrientation(LinearLayout.VERTICAL);

        webView = new YoutubeWebView(container.getContext());
        // The field MyWebView reads for touches (YoutubeWebView declares another of the same
        // name): the viewer must be able to tap the player.
        ((MyWebView) webView).userInteraction = true;
        webView.userInteraction = true;

        MyWebFragment.setSettings(webView);
        // Embedded players need a chrome client for playback and fullscreen requests.
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(!directVideo);

        webView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event)
            {
                // Keeps the feed strip from taking the gesture while the player is touched.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        container.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.loadUrl(buildPlayerUrl(embedUrl, isHTTPS, chromelessPlayer, directVideo, showUI));

        return container;
    }

    private static void removeOldWebViews(LinearLayout container)
    {
        for (int i = container.getChildCount() - 1; i >= 0; i--)
        {
            View child = container.getChildAt(i);
            if (child instanceof MyWebView)
            {
                container.removeViewAt(i);
                ((MyWebView) child).destroy();
            }
        }
    }

    /**
     * The embed URL with the player options as query parameters.
     */
    static String buildPlayerUrl(String embedUrl, boolean isHTTPS, boolean chromelessPlayer, boolean directVideo, boolean showUI)
    {
        Uri uri = Uri.parse(embedUrl);
        Uri.Builder builder = uri.buildUpon().scheme(isHTTPS ? "https" : "http");
        builder.appendQueryParameter("controls", chromelessPlayer ? "0" : "1");
        builder.appendQueryParameter("autoplay", directVideo ? "1" : "0");
        if (!showUI)
        {
            builder.appendQueryParameter("fs", "0");
            builder.appendQueryParameter("modestbranding", "1");
            builder.appendQueryParameter("rel", "0");
        }
        builder.appendQueryParameter("playsinline", "1");
        return builder.build().toString();
    }
}
