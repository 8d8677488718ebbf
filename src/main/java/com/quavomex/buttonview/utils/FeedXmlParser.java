/*
 * Loads an RSS feed in the background and hands its items to a listener on the UI thread.
 * doInBackground passes the feed link to parse. When the network is up, parse fetches the text
 * with a GET request and saves it to a cache file; it reads that file instead when no text came
 * back. doCustomParse then walks the XML with a pull parser, filling one FeedRSSInput per item
 * element through parseInsideTags and the date, description and image helpers, and appends each
 * finished item to data. onPostExecute passes that same list to OnFeedParsed.
 */
package com.quavomex.buttonview.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.FeedInput;
import com.quavomex.buttonview.classes.FeedRSSInput;
import com.quavomex.buttonview.classes.PostCall;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedXmlParser extends AsyncTask<String, String, String> {

    Context context;
    /**
     * Called once, from onPostExecute, with the list held in data.
     */
    OnFeedParsed onFeedParsed;
    /**
     * Shared by doCustomParse, which appends to it and returns it, and by onPostExecute, which
     * passes it on; items are only ever added.
     */
    ArrayList<FeedInput> data;
    /**
     * Name of the cache file under the app's external cache folder; it holds the last text saved
     * after an online fetch.
     */
    String saveFileName = "feed_aux.txt";

    public interface OnFeedParsed {
        void feedParsed(ArrayList<FeedInput> data);
    }

    public FeedXmlParser(Context context, OnFeedParsed onFeedParsed) {
        super();
        this.context = context;
        this.onFeedParsed = onFeedParsed;
        data = new ArrayList<>();
    }


    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used, as the feed link.
        try {
            parse(strings[0]);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        onFeedParsed.feedParsed(data);
    }

    /**
     * The network is tried first. The cache file is read when the device is offline and also when
     * an online fetch returns null. With neither (offline on the first launch) nothing is parsed
     * and data stays empty.
     */
    public void parse(String feedLink) throws XmlPullParserException, IOException {

        File fileSavedFeed = new File(context.getExternalCacheDir().getPath(), saveFileName);
        String result = null;

        TXTManager txtManager = new TXTManager();

        if (PostCall.isNetworkAvailable(context)) {
            result = PostCall.performPostCall(feedLink, Constants.CALL_TYPE_GET, null);

            txtManager.writeToFileAsync(result, fileSavedFeed);
        }

        if (result == null) {
            try {
                result = txtManager.readFromFile(fileSavedFeed);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (result != null)
            doCustomParse(result);
    }

    /**
     * Called with the parser on the event that follows a start tag, so getText is that element's
     * text. Names not listed leave the item unchanged, and each repeated category tag adds one
     * more entry.
     */
    private void parseInsideTags(XmlPullParser parser, FeedRSSInput feedItem, String name) {
        switch (name) {
            case "title":
                feedItem.title = parser.getText();
                break;
            case "link":
                feedItem.link = parser.getText();
                break;
            case "pubDate":
                feedItem.date = getDate(parser.getText());
                break;
            case "description":
                feedItem.description = getDescription(parser.getText());
                break;
            case "category":
                feedItem.categories.add(parser.getText());
                break;
            // With a namespace-aware parser getName gives the local name, so a prefixed element
            // such as content:encoded lands here.
            case "encoded":
                feedItem.imageUrl = getImageSrc(parser.getText(),feedItem);
                break;
        }
    }

    /**
     * Html.fromHtml turns markup and entities into styled text and toString keeps only the
     * characters, e.g. "<b>A</b> &amp; B" gives "A & B". API 24 and later use the flags overload,
     * older versions the one-argument form; null input gives null.
     */
    private String getDescription(String htmlText){
        if(htmlText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                return Html.fromHtml(htmlText).toString();
            }
        }
        return null;
    }

    /**
     * Parses the HTML with Jsoup and takes the src of the first element that has one, such as the
     * first img. With none, get(0) throws, the error is logged and "" is returned.
     */
    private String getImageSrc(String htmlText,FeedRSSInput feedItem){
        String imageSrc = "";
        try {
            Document document = Jsoup.parse(htmlText);
            Elements src = document.getElementsByAttribute("src");
            imageSrc = src.get(0).attr("src");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return imageSrc;
    }

    /**
     * The pattern expects RSS pubDate style text, day name, day, month name, year, time and zone;
     * Locale.ENGLISH lets the names parse whatever the device language. If parsing fails the
     * current time is returned.
     */
    private Date getDate(String originalDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(originalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public ArrayList<FeedInput> doCustomParse(String result) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = null;
        parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();

        int eventType = 0;
        // Fields met before the first item, such as the channel's own title, go into this
        // placeholder, which the first item start tag replaces.
        FeedRSSInput feedItem = new FeedRSSInput();
        parser.setInput(new StringReader(result));
        eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    switch(name){
                        case "item":
                            feedItem = new FeedRSSInput();
                            break;
                        // Reads src from an img that appears as real XML markup; images inside an
                        // encoded element's text go through getImageSrc instead.
                        case "img":
                            feedItem.imageUrl = parser.getAttributeValue(null,"src");
                            break;
                        default:
                            // At a start tag getText is null, so the parser moves one event on to
                            // reach the element's text before parseInsideTags reads it. The
                            // continue then skips the next() at the loop end, so that event goes
                            // through the switch itself. For <title>News</title>, next() lands on
                            // the text "News", title is set, and the loop moves on to the end tag.
                            // For <channel><title>, the event reached is the inner start tag,
                            // which the loop then handles instead of skipping.
                            Boolean isNull = false;
                            if(parser.getText() == null){
                                eventType = parser.next();
                                isNull = true;
                            }
                            parseInsideTags(parser,feedItem,name);
                            if(isNull){
                                continue;
                            }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    switch (name) {
                        // An item is added only at its end tag, once all its child tags have
                        // filled it.
                        case "item":
                            data.add(feedItem);
                            break;
                    }
                    break;
            }
            eventType = parser.next();
        }

        return data;
    }
}
