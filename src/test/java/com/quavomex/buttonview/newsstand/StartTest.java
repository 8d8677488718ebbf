package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertTrue;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;

import java.util.List;

import stubhost.Host;

public class StartTest extends JobTestBase {

    @Test
    public void newsstandListsTheIssuesFromTheServer() {
        MenuActivity menu = startNewsstand();

        List<String> texts = Host.texts(menu);
        assertTrue(texts.toString(), texts.contains("Demo Issue"));
        assertTrue(texts.toString(), texts.contains("Número Doble"));
        assertTrue(texts.toString(), texts.contains("Download"));
    }
}
