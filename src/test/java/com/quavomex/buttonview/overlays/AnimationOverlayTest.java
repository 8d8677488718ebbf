package com.quavomex.buttonview.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quavomex.buttonview.adapters.MyFragmentStatePagerAdapter;

import org.junit.Test;

import stubhost.Host;

public class AnimationOverlayTest extends OverlayBJobBase {

    @Test
    public void keyframeAndPathAnimationsPlayWhileThePageShows() throws Exception {
        open(5);
        Host.framesInTime();
        View page = reader.mPager;
        drag(page, 0.9f, 0.95f, 0.1f, 0.95f);
        MyFragmentStatePagerAdapter pages = (MyFragmentStatePagerAdapter) reader.mPager.getAdapter();
        for (int i = 0; i < 100 && pages.primaryItemPosition != 6; i++) host.advance(16);
        assertEquals(6, pages.primaryItemPosition);
        View ball = reader.findViewById(91), pathBall = reader.findViewById(96);
        float distance = (500 - 100) * ball.getWidth() / 100f;

        host.advance(3000);
        // keyframes: 2 s to the first keyframe (where the ball already is), then 2 s easing in
        // towards the second one; half way in time an ease-in has gone a quarter of the way
        float eased = ball.getTranslationX() / distance;
        assertTrue("eased " + eased, eased > 0.15f && eased < 0.35f);
        assertTrue("path bulges upwards " + pathBall.getTranslationY(), pathBall.getTranslationY() < -distance / 8);

        host.advance(1500);
        assertEquals(distance, ball.getTranslationX(), 1);
        assertEquals(2, ball.getScaleX(), 0.01);
        assertEquals(0.5f, ball.getAlpha(), 0.01);
        assertEquals(distance, pathBall.getTranslationX(), 1);
        assertEquals(0, pathBall.getTranslationY(), 1);

        // turning the page away puts the ball back, ready to play again
        drag(page, 0.1f, 0.95f, 0.9f, 0.95f);
        host.advance(1000);
        assertEquals(5, pages.primaryItemPosition);
        assertEquals(0, ball.getTranslationX(), 1);
        assertEquals(1, ball.getScaleX(), 0.01);
        assertEquals(1, ball.getAlpha(), 0.01);
    }
}
