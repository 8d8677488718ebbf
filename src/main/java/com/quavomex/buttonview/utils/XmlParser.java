package com.quavomex.buttonview.utils;

import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Magazine;
import com.quavomex.buttonview.classes.RemoteIssue;
import com.quavomex.buttonview.classes.SingleIssue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the newsstand XML the publisher's server answers (and xml_file.txt caches):
 * <pre>
 * &lt;magazines&gt;
 *   &lt;magazine&gt;&lt;id&gt;1&lt;/id&gt;&lt;urlVertical&gt;...&lt;/urlVertical&gt;...
 *     &lt;issue&gt;&lt;issue_id&gt;42&lt;/issue_id&gt;&lt;url&gt;https://.../demo.zip&lt;/url&gt;&lt;vers&gt;1&lt;/vers&gt;
 *       &lt;lang&gt;English&lt;/lang&gt;&lt;title&gt;...&lt;/title&gt;...&lt;urlpreview1&gt;...&lt;/urlpreview1&gt;
 *     &lt;/issue&gt;
 *   &lt;/magazine&gt;
 * &lt;/magazines&gt;
 * </pre>
 * Elements are named as the fields of Magazine and Issue and hold their value as text; an empty
 * element leaves the field null. Every element whose name contains "urlpreview" adds one preview
 * URL, in document order. Unknown elements are ignored.
 */
public class XmlParser {

    private static final String MAGAZINE = "magazine";
    private static final String ISSUE = "issue";
    private static final String URL_PREVIEW = "urlpreview";

    /**
     * @param xml           the server's answer; null or blank gives an empty list
     * @param isSingleIssue true builds SingleIssue objects (the single-issue app), false
     *                      RemoteIssue objects
     * @return the magazines in document order, each with its issues
     */
    public static ArrayList<Magazine> parse(String xml, boolean isSingleIssue)
            throws XmlPullParserException, IOException {
        ArrayList<Magazine> magazines = new ArrayList<>();
        if (xml == null || xml.trim().length() == 0) {
            return magazines;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml.trim()));

        Magazine magazine = null;
        Issue issue = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (issue != null) {
                    // Inside an issue every known element is one of its fields, "magazine" too.
                    setIssueField(parser, issue, name);
                } else if (ISSUE.equals(name)) {
                    if (magazine == null) {
                        // An issue outside any magazine gets a magazine of its own.
                        magazine = new Magazine();
                        magazines.add(magazine);
                    }
                    issue = isSingleIssue ? new SingleIssue() : new RemoteIssue();
                } else if (MAGAZINE.equals(name)) {
                    magazine = new Magazine();
                    magazines.add(magazine);
                } else if (magazine != null) {
                    setMagazineField(parser, magazine, name);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if (issue != null && ISSUE.equals(name)) {
                    magazine.issue_list.add(issue);
                    issue = null;
                } else if (issue == null && MAGAZINE.equals(name)) {
                    magazine = null;
                }
            }
            eventType = parser.next();
        }
        return magazines;
    }

    /**
     * Fills the Magazine field named by the element. The parser is left on the element's end tag
     * when the element is read.
     */
    private static void setMagazineField(XmlPullParser parser, Magazine magazine, String name)
            throws XmlPullParserException, IOException {
        switch (name) {
            case "id":
                magazine.id = readText(parser);
                break;
            case "urlVertical":
                magazine.urlVertical = readText(parser);
                break;
            case "urlHorizontal":
                magazine.urlHorizontal = readText(parser);
                break;
            case "urlHorizontalhd":
                magazine.urlHorizontalhd = readText(parser);
                break;
            case "urlVerticalhd":
                magazine.urlVerticalhd = readText(parser);
                break;
            case "urlBanner":
                magazine.urlBanner = readText(parser);
                break;
            case "linkSuscription":
                magazine.linkSuscription = readText(parser);
                break;
            default:
                // unknown element: ignored
        }
    }

    /**
     * Fills the Issue field named by the element. The parser is left on the element's end tag
     * when the element is read.
     */
    private static void setIssueField(XmlPullParser parser, Issue issue, String name)
            throws XmlPullParserException, IOException {
        if (name.contains(URL_PREVIEW)) {
            String preview = readText(parser);
            if (preview != null) {
                issue.urlpreviews.add(preview);
            }
            return;
        }
        switch (name) {
            case "issue_id":
                issue.issue_id = readText(parser);
                break;
            case "url":
                issue.url = readText(parser);
                break;
            case "vers":
                issue.vers = readText(parser);
                break;
            case "lang":
                issue.lang = readText(parser);
                break;
            case "title":
                issue.title = readText(parser);
                break;
            case "summary":
                issue.summary = readText(parser);
                break;
            case "summary_page":
                issue.summary_page = readText(parser);
                break;
            case "name":
                issue.name = readText(parser);
                break;
            case "cover_thumb":
                issue.cover_thumb = readText(parser);
                break;
            case "coverimage_thumb_vertical":
                issue.coverimage_thumb_vertical = readText(parser);
                break;
            case "newsstand_img":
                issue.newsstand_img = readText(parser);
                break;
            case "issue_sku":
                issue.issue_sku = readText(parser);
                break;
            case "subscription_sku":
                issue.subscription_sku = readText(parser);
                break;
            case "contenturl_ext":
                issue.contenturl_ext = readText(parser);
                break;
            case "date":
                issue.date = readText(parser);
                break;
            case "number":
                issue.number = readText(parser);
                break;
            case "magazine":
                issue.magazine = readText(parser);
                break;
            default:
                // unknown element: ignored
        }
    }

    /**
     * Called on a start tag: collects the element's text (CDATA included, child elements
     * skipped) and leaves the parser on its end tag. Blank text gives null.
     */
    static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            } else if (eventType == XmlPullParser.TEXT && depth == 1) {
                text.append(parser.getText());
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        String value = text.toString().trim();
        return value.length() == 0 ? null : value;
    }
}
