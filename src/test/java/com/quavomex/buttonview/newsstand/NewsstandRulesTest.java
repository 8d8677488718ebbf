package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.classes.Issue;
import com.quavomex.buttonview.classes.Magazine;
import com.quavomex.buttonview.classes.PostCall;
import com.quavomex.buttonview.classes.RemoteIssue;
import com.quavomex.buttonview.classes.SingleIssue;
import com.quavomex.buttonview.utils.TXTManager;
import com.quavomex.buttonview.utils.XmlParser;
import com.quavomex.buttonview.views.HeaderGridView;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules the newsstand jobs rest on, where a fault would not show on the screen at once. */
public class NewsstandRulesTest extends JobTestBase {

    private static final String XML = "<magazines><magazine><id>7</id>"
            + "<issue><issue_id>42</issue_id><url>https://publisher.example/issues/demo.zip</url>"
            + "<vers>2</vers><lang>English</lang><title>Demo</title><summary><![CDATA[Cover & more]]></summary>"
            + "<unknown>ignored</unknown><cover_thumb/><urlpreview2>p2.png</urlpreview2>"
            + "<urlpreview1>p1.png</urlpreview1><issue_sku>issue_42</issue_sku></issue>"
            + "<issue><issue_id>41</issue_id></issue></magazine></magazines>";

    /** Each element fills the field of its name; every urlpreview* adds a preview, in order. */
    @Test
    public void xmlParserFillsTheIssueFieldsAndPreviews() throws Exception {
        Magazine magazine = XmlParser.parse(XML, false).get(0);
        Issue issue = magazine.issue_list.get(0);
        assertEquals("7", magazine.id);
        assertEquals(RemoteIssue.class, issue.getClass());
        assertEquals(Arrays.asList("42", "https://publisher.example/issues/demo.zip", "2", "English", "Demo",
                "Cover & more", null, "issue_42", Arrays.asList("p2.png", "p1.png")),
                Arrays.asList(issue.issue_id, issue.url, issue.vers, issue.lang, issue.title, issue.summary,
                        issue.cover_thumb, issue.issue_sku, issue.urlpreviews));
        assertEquals("41", magazine.issue_list.get(1).issue_id);
        assertTrue(magazine.issue_list.get(1).urlpreviews.isEmpty());
        assertTrue(XmlParser.parse(XML, true).get(0).issue_list.get(0) instanceof SingleIssue);
    }

    /** An error answer or an unreachable server gives null, so callers fall back to the cache. */
    @Test
    public void postCallGivesNullOnAnErrorAnswerOrNoServer() {
        HashMap<String, String> form = new HashMap<>();
        form.put("tk", "not-the-token");
        assertNull(PostCall.performPostCall("https://publisher.example/api/app/issues", "POST", form));
        assertNull(PostCall.performPostCall("https://publisher.example/feeds/missing.rss", "GET", null));
        assertNull(PostCall.performPostCall("https://publisher.example:9/feeds/blog.rss", "GET", null));
        assertNotNull(PostCall.performPostCall("https://publisher.example/feeds/blog.rss", "GET", null));
    }

    /** The cache keeps the last text written; a failed fetch (null text) leaves it as it was. */
    @Test
    public void txtManagerKeepsTheLastTextAndIgnoresNull() {
        File file = new File(host.app.getExternalCacheDir(), "rules/xml_file.txt");
        TXTManager txt = new TXTManager();
        assertNull(txt.readFromFile(file));
        txt.writeToFileAsync("first", file);
        txt.writeToFileAsync("second", file);
        assertEquals("second", txt.readFromFile(file));
        txt.writeToFileAsync(null, file);
        assertEquals("second", new TXTManager().readFromFile(file));
    }

    /**
     * getHeaderView gives back the view added (the newsstand casts it), and the grid's adapter
     * wraps the one set, whether it was set before or after the headers (updateGridData unwraps it).
     */
    @Test
    public void headerGridViewKeepsItsHeadersAboveTheWrappedAdapter() {
        HeaderGridView grid = new HeaderGridView(host.app);
        grid.setNumColumns(2);
        List<String> cells = Arrays.asList("a", "b", "c");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(host.app, android.R.layout.simple_list_item_1, cells);
        grid.setAdapter(adapter);
        View first = new TextView(host.app);
        View second = new TextView(host.app);
        grid.addHeaderView(first);
        grid.addHeaderView(second);

        assertSame(second, grid.getHeaderView(1));
        assertNull(grid.getHeaderView(2));
        HeaderGridView.HeaderViewGridAdapter wrapper = (HeaderGridView.HeaderViewGridAdapter) grid.getAdapter();
        assertSame(adapter, wrapper.getWrappedAdapter());
        assertEquals(2 * 2 + 3, wrapper.getCount());
        assertFalse(wrapper.isEnabled(3));
        assertEquals("a", wrapper.getItem(4));

        grid.setAdapter(adapter); // as every filter pass does
        assertSame(adapter, ((HeaderGridView.HeaderViewGridAdapter) grid.getAdapter()).getWrappedAdapter());
    }
}
