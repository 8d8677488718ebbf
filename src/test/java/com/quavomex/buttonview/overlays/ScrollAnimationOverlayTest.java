/*
 * Scrolls the overlays-b article at position 7 by dragging upward, then checks that view 101's
 * alpha, position and width follow the fraction scrolled. A ScrollAnimationGroupOverlay also keeps
 * targetID 101 through a parcel.
 */
package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavomex.buttonview.customviews.ArticleScrollView;

import org.junit.Test;

public class ScrollAnimationOverlayTest extends OverlayBJobBase {

    @Test
    public void scrollingMovesGrowsAndFadesTheTarget() throws Exception {
        open(7);
        View ball = reader.findViewById(101);
        ArticleScrollView article = (ArticleScrollView) ball.getParent().getParent().getParent().getParent();
        // unit converts layout units, 768 across, into pixels. For example, an article 1536 px
        // wide gives 2 px per unit.
        float unit = article.getWidth() / 768f;
        assertEquals(0.2f, ball.getAlpha(), 0.01);
        assertEquals(0, ball.getX(), 1);

        drag(article, 0.5f, 0.8f, 0.5f, 0.3f);
        // f is scroll progress from 0 to 1: scrollY over the scrollable range, scrollHeight minus
        // screen_height. The bounds on f make sure the drag landed mid-range.
        float f = article.getScrollY() / (float) (article.scrollHeight - article.screen_height);
        assertTrue("scrolled " + f, f > 0.2f && f < 0.8f);
        // Each value interpolates linearly by f: alpha from 0.2 to 0.8, x from 0 to 400 units, y
        // from 0 to 1000 units, and width from 100 to 200 units. At f = 0.5 that gives alpha 0.5,
        // x 200 units and width 150 units.
        assertEquals(0.2f + 0.6f * f, ball.getAlpha(), 0.02);
        assertEquals(400 * unit * f, ball.getX(), 2);
        assertEquals(1000 * unit * f, ball.getY(), 2);
        assertEquals(100 * unit * (1 + f), ball.getLayoutParams().width, 2);
    }

    @Test
    public void theGroupKeepsItsTargetThroughAParcel() {
        ScrollAnimationGroupOverlay group = new ScrollAnimationGroupOverlay();
        group.animationOverlayId = 102;
        group.targetID = 101;
        assertEquals(101, parcelled(group).targetID);
    }
}
