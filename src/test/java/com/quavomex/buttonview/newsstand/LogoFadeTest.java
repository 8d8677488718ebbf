package com.quavomex.buttonview.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavomex.buttonview.JobTestBase;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.MenuActivity;
import com.quavomex.buttonview.views.HeaderGridView;

import org.junit.Test;

public class LogoFadeTest extends JobTestBase {

    /** The logo bar fades out once the grid scrolls past its first rows, and back in at the top. */
    @Test
    public void logoBarFadesOutWhenTheGridScrollsAndBackInAtTheTop() {
        MenuActivity menu = startNewsstand();
        HeaderGridView grid = menu.findViewById(R.id.grid_id);
        View bar = menu.findViewById(R.id.menu_top_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        grid.scrollListBy(grid.getChildAt(grid.getNumColumns()).getBottom() + 1); // past the first two rows
        host.advance(600);
        assertTrue(grid.getFirstVisiblePosition() > 1);
        assertEquals(View.GONE, bar.getVisibility());

        grid.scrollListBy(-grid.getHeight());
        host.advance(600);
        assertEquals(0, grid.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
