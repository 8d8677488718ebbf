package com.quavomex.buttonview.reader;

import static org.junit.Assert.assertEquals;

import com.quavomex.buttonview.activities.LandscapeInterpreterActivity;
import com.quavomex.buttonview.activities.PortraitInterpreterActivity;
import com.quavomex.buttonview.activities.RotateInterpreterActivity;

import org.junit.Test;

public class ParserPicksReaderTest extends ReaderJobBase {

    /** reader has portrait pages, reader-broken landscape ones, dual an L and a P for each article. */
    @Test
    public void quickParsePicksTheReaderForTheIssuesOrientation() throws Exception {
        assertEquals(PortraitInterpreterActivity.class, openIssue("reader", 0).getClass());
        assertEquals(LandscapeInterpreterActivity.class, openIssue("reader-broken", 0).getClass());
        assertEquals(RotateInterpreterActivity.class, openIssue("dual", 0).getClass());
    }
}
