/*
 * Checks that choosing a language in the drawer filters the newsstand's issues and switches the
 * blog feed. chooseLanguage opens the drawer, taps Languages, reads the labels of the dialog's
 * list, clicks the row with the given name, then moves the clock on. The test checks the visible
 * texts after each choice, the request for the Spanish feed in the server log, and the value
 * stored under "app_lang".
 */
package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;

public class LanguageFilterTest extends JobTestBase {

    private void chooseLanguage(MenuActivity menu, String name) {
        host.click(menu.findViewById(R.id.menu_icon));
        host.click(drawerRow(menu, "Languages"));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        // Rows are found by their shown label, so the test does not depend on the order of the
        // list.
        for (int i = 0; i < choices.getCount(); i++) names.add(String.valueOf(choices.getItemAtPosition(i)));
        shadowOf(choices).performItemClick(names.indexOf(name));
        // Moves the host's clock on 500 ms, so the work the click starts has run before the caller
        // reads the screen.
        host.advance(500);
    }

    /**
     * Spanish keeps the Spanish issue and brings the Spanish blog; French, which has no blog of
     * its own, keeps the French issue and brings the default (English) blog back.
     */
    @Test
    public void languageFromTheDrawerFiltersTheIssuesAndTheBlogFollows() {
        MenuActivity menu = startNewsstand();
        // The default blog shows before any language is chosen, and the French step expects to
        // return to it.
        assertTrue(Host.texts(menu).contains("Blog post two"));

        chooseLanguage(menu, "Spanish");
        List<String> spanish = Host.texts(menu);
        // The list is passed as the assertion message, so a failure prints every text on screen.
        assertTrue(spanish.toString(), spanish.contains("Número Doble") && spanish.contains("Entrada dos"));
        assertFalse(spanish.toString(), spanish.contains("Demo Issue") || spanish.contains("Blog post two"));
        // The Spanish posts must come from their own feed, which shows in the server log as a GET
        // that was answered with 200.
        assertTrue(server.requests().toString(), server.requests().contains("GET publisher.example /feeds/blog-es.rss -> 200"));

        chooseLanguage(menu, "French");
        List<String> french = Host.texts(menu);
        assertTrue(french.toString(), french.contains("Numéro Français") && french.contains("Blog post two"));
        assertFalse(french.toString(), french.contains("Número Doble") || french.contains("Entrada dos"));
        // The choice persists in the same "shared_preferences" file that the other tests write to.
        assertEquals("French", menu.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)
                .getString("app_lang", null));
    }
}
