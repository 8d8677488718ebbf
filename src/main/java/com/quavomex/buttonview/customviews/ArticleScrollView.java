/*
 * Maps vertical scroll offset to half-screen bins and to keyframe positions. Each scroll change
 * goes through updateOnScroll, which first adds and removes overlay content for the current bin,
 * then activates and deactivates overlays for the same bin, then interpolates every registered
 * scroll animation. Overlays live in overlayHashMap keyed by id, and the bin maps list those ids,
 * so every id in a bin must have an overlay. Flings snap to whole screen-height pages through
 * paginateScroll, which tracks the page in previousAnchorPointY.
 */
package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quavomex.buttonview.overlays.Overlay;
import com.quavomex.buttonview.overlays.ScrollAnimationOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ArticleScrollView extends MyScrollView {

    /**
     * Last content bin that was applied; -1 means none yet, so the first call always counts as a
     * bin change and removes nothing.
     */
    public int previousBin = -1;
    public int previousActivateBin = -1;
    /**
     * This map, isAutoRangeToPage, listOfAutoRangeInitialPage, mappingTypes and
     * listOfAnimatedViews are keyed by scroll-animation overlay id and are filled and cleared
     * together by setAnimationSet and removeAnimationSet; updateScrollAnimations loops over this
     * map's keys and looks up the same id in the others.
     */
    public HashMap<Integer, ArrayList<ArrayList<Float>>> listOfKeyFrames = new HashMap<Integer, ArrayList<ArrayList<Float>>>();
    public HashMap<Integer, Boolean> isAutoRangeToPage = new HashMap<Integer, Boolean>();
    public HashMap<Integer, Integer> listOfAutoRangeInitialPage = new HashMap<Integer, Integer>();
    public HashMap<Integer, Integer> mappingTypes = new HashMap<Integer, Integer>();

    //Hashmap the contains all of the overlay elements and their corresponding ID's
    public LinkedHashMap<Integer, Overlay> overlayHashMap = new LinkedHashMap<Integer, Overlay>();


    //Hashmap the contains all of the overlay IDs and bins that will hold them
    public HashMap<Integer, HashSet<Integer>> contentBins = new HashMap<Integer, HashSet<Integer>>();

    //HashMap that contains triggers
    public HashMap<Integer, HashSet<Integer>> activationBins = new HashMap<Integer, HashSet<Integer>>();

    public HashMap<Integer, Integer> listOfAnimatedViews = new HashMap<Integer, Integer>();

    /**
     * Working state of the latest bin pass; the bin sets are fresh copies, so editing them never
     * changes the sets stored in contentBins or activationBins.
     */
    public int currentBin;
    public int currentActivateBin;
    public Set<Integer> binToActivate;
    public Set<Integer> binToDeactivate;
    public Set<Integer> binToAdd;
    public Set<Integer> binToRemove;


    public ArticleScrollView(final Context context) {
        super(context, null);
        initArticleScrollView(context, null, 0, 0);
    }
    
    public ArticleScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initArticleScrollView(context, attrs, 0, 0);
    }
    
    public ArticleScrollView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArticleScrollView(context, attrs, defStyle, 0);
    }

    public void initArticleScrollView(final Context context, final AttributeSet attrs, int defStyle, int defStyleRes) {
        isEnabled = true;

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateOnScroll(t);
    }

    public void updateOnScroll(int verticalDist) {
        setContentsInViews(verticalDist,false);
        setActivationInViews(verticalDist,false);
        updateScrollAnimations(verticalDist);
    }

    @Override
    public void paginateScroll(int velocity) {
        int pos;
        int currentScroll = getScrollY();

        // Slow releases (speed under 13) snap to the nearest page; faster flings move exactly one
        // page from the last anchor in the fling direction.
        if (Math.abs(velocity) < 13) {
            pos = calculateScrollPosition(currentScroll);
        }
        else {
            int sign = (int) Math.signum(velocity);
            // Clamped to 0..scrollHeight/screen_height: with anchor 2 and velocity -40, sign is -1
            // and the target page is 1, scrolled to at 1*screen_height.
            pos =  (int) Math.max(Math.min(previousAnchorPointY + sign, (scrollHeight / screen_height)), 0);
        }
        focusOnView(this, 0, pos * screen_height);

        previousAnchorPointY = pos;
    }

    /**
     * Rounds to the nearest page by adding half a screen before integer division: with
     * screen_height 1000, 1499 gives 1 and 1500 gives 2.
     */
    public int calculateScrollPosition(int curScroll) {
        return (int) (curScroll + ((double)screen_height/2))/screen_height;
    }


    /**
     * Stores the caller's map itself, so later changes the caller makes to it are seen here.
     */
    public void setOverlayHashMaps(LinkedHashMap<Integer, Overlay> map) {
        overlayHashMap = map;
    }

    /**
     * Copies each id list into a HashSet for the set arithmetic in setContentsInViews; bins in
     * cBinMap are added or replaced, while bins absent from it keep their old sets.
     */
    public void setContentBinHashMap(HashMap<Integer, ArrayList<Integer>> cBinMap) {
        for(Map.Entry<Integer, ArrayList<Integer>> entry : cBinMap .entrySet())
        {
            Integer bin = entry.getKey();
            HashSet<Integer> valueList = new HashSet<Integer>(entry.getValue());
            contentBins.put(bin,valueList);
        }
    }

    public void setActivationBinHashMap(HashMap<Integer, ArrayList<Integer>> aBinMap) {
        for(Map.Entry<Integer, ArrayList<Integer>> entry : aBinMap .entrySet())
        {
            Integer bin = entry.getKey();
            HashSet<Integer> valueList = new HashSet<Integer>(entry.getValue());
            activationBins.put(bin,valueList);
        }
    }

    /**
     * Registers one scroll animation under its overlay id; registering the same id again
     * overwrites all five entries.
     */
    public void setAnimationSet(ScrollAnimationOverlay scrollAnimationOverlay){
        ArrayList<ArrayList<Float>> list
                = scrollAnimationOverlay.getKeyFrames();
        listOfKeyFrames.put(scrollAnimationOverlay.id, list);
        listOfAnimatedViews.put(scrollAnimationOverlay.id, scrollAnimationOverlay.targetID);
        isAutoRangeToPage.put(scrollAnimationOverlay.id, scrollAnimationOverlay.autoRangeToPage);
        listOfAutoRangeInitialPage.put(scrollAnimationOverlay.id, scrollAnimationOverlay.initialPage);
        mappingTypes.put(scrollAnimationOverlay.id,scrollAnimationOverlay.mappingType);
    }

    public void removeAnimationSet(ScrollAnimationOverlay scrollAnimationOverlay){
        listOfKeyFrames.remove(scrollAnimationOverlay.id);
        listOfAnimatedViews.remove(scrollAnimationOverlay.id);
        isAutoRangeToPage.remove(scrollAnimationOverlay.id);
        listOfAutoRangeInitialPage.remove(scrollAnimationOverlay.id);
        mappingTypes.remove(scrollAnimationOverlay.id);
    }

    /**
     * Bins are half a screen tall and start at 1: with screen_height 1000, a scroll of 1250 gives
     * 1250/500 + 1 = 3, and a small overscroll like -100 still truncates to bin 1. Runs only when
     * the bin changes, or when forceReset is set and the current bin has content.
     */
    public void setContentsInViews(int verticalDist, boolean forceReset) {
        currentBin = (verticalDist/(screen_height/2)) + 1; //offset so bins dont have minus one value
        if(hasScrolledToNewBin(previousBin, currentBin) || (forceReset && contentBins.containsKey(currentBin))) {
            binToAdd = contentBins.containsKey(currentBin)? new HashSet<Integer>(contentBins.get(currentBin)) : new HashSet<Integer>();
            if(previousBin != -1){
                // Removes only the previous bin's overlays that the current bin does not also
                // list, so shared overlays stay in place.
                binToRemove = contentBins.containsKey(previousBin)? new HashSet<Integer>(contentBins.get(previousBin)) : new HashSet<Integer>();
                if(contentBins.containsKey(currentBin)) {
                    binToRemove.removeAll(contentBins.get(currentBin));
                }
                for(int id:binToRemove) {
                    overlayHashMap.get(id).removeContentFromView(this, false,overlayHashMap);
                }
                // On a normal move, overlays already shown from the previous bin are not added
                // twice; forceReset skips this, so every overlay of the current bin is set again.
                if(!forceReset && (binToAdd != null) && contentBins.containsKey(previousBin)) {
                    binToAdd.removeAll(contentBins.get(previousBin));
                }
            }
            for(int id:binToAdd) {
                overlayHashMap.get(id).setContentInView(this,false,overlayHashMap);
            }
            previousBin = currentBin;
        }
    }

    /**
     * Same bin arithmetic and diffing as setContentsInViews, applied to activationBins with
     * deactivateView and activateView; it keeps its own previousActivateBin, so content and
     * activation track bin changes independently.
     */
    public void setActivationInViews(int verticalDist, boolean forceReset) {
        currentActivateBin = (verticalDist/(screen_height/2)) + 1; //offset so bins dont have minus one value
        if(hasScrolledToNewBin(previousActivateBin, currentActivateBin) || (forceReset && activationBins.containsKey(currentActivateBin))) {
            binToActivate = activationBins.containsKey(currentActivateBin)? new HashSet<Integer>(activationBins.get(currentActivateBin)) : new HashSet<Integer>();
            if(previousActivateBin != -1){
                binToDeactivate = activationBins.containsKey(previousActivateBin)? new HashSet<Integer>(activationBins.get(previousActivateBin)) : new HashSet<Integer>();
                if(activationBins.containsKey(currentActivateBin)) {
                    binToDeactivate.removeAll(activationBins.get(currentActivateBin));
                }
                for(int id:binToDeactivate) {
                    overlayHashMap.get(id).deactivateView(this,true,overlayHashMap);
                }
                if(!forceReset && (binToActivate != null) && activationBins.containsKey(previousActivateBin)) {
                    binToActivate.removeAll(activationBins.get(previousActivateBin));
                }
            }
            for(int id:binToActivate) {
                overlayHashMap.get(id).activateView(this,true,overlayHashMap);
            }
            previousActivateBin = currentActivateBin;
        }
    }


    /**
     * For each animation, f is a fractional keyframe index, and the view gets the blend of
     * keyframes floor(f) and floor(f)+1, so each animation needs at least two keyframes.
     * Auto-ranged animations spread over two screens starting at their initial page: with
     * screen_height 1000, initial page 1 and scroll 2000, the percentage is (2000-1000)/2000 =
     * 0.5, and with 5 keyframes f = 0.5*3 = 1.5. Otherwise f follows the whole scrollable range
     * scrollHeight - screen_height.
     */
    public void updateScrollAnimations(int verticalDist){
        View view;
        FrameLayout.LayoutParams params;
        float f;
        for(int id : listOfKeyFrames.keySet()){
            ArrayList<ArrayList<Float>> keyFrames = listOfKeyFrames.get(id);
            // The target id must resolve to a descendant of this view, since findViewById returns
            // null otherwise.
            view = findViewById(listOfAnimatedViews.get(id));
            if(isAutoRangeToPage.get(id)){
                int range = screen_height * 2;
                float scrollPercentage = (verticalDist-(screen_height*listOfAutoRangeInitialPage.get(id)))/(float)range;
                // In the auto-range branch, clamping keeps f within 0..size-2, so the keyframe
                // after floor(f) always exists.
                if (scrollPercentage < 0) {
                    f = 0;
                }
                else if(scrollPercentage > 1){
                    f = keyFrames.size() - 2;
                }
                else{
                    f =  scrollPercentage * (keyFrames.size()-2);
                }
            }else {
                f =  (keyFrames.size()-2) * (((float)verticalDist)/(scrollHeight - screen_height));
            }
            // Layout size, translation and alpha are all rebuilt from the keyframes on every
            // scroll event.
            params = new FrameLayout.LayoutParams(getAnimationWidth(keyFrames, f), getAnimationHeight(keyFrames, f));
            view.setTranslationX(getAnimationPositionX(keyFrames, f));
            view.setTranslationY(getAnimationPositionY(keyFrames, f));
            view.setAlpha(getAnimationAlpha(keyFrames, f));
            view.setLayoutParams(params);
        }
    }

    /**
     * In these getters, keyframe slot 0 holds x, slot 1 y, slot 2 width, slot 3 height and slot 4
     * alpha. Both ends are truncated to int before blending: f = 1.25 with x 100 then 200 gives
     * 100*0.75 + 200*0.25 = 125.
     */
    public int getAnimationPositionX(ArrayList<ArrayList<Float>> keyFrames, float f){

        int keyFrameStart = (int)f;
        int keyFrameEnd = keyFrameStart + 1;
        int posStart = keyFrames.get(keyFrameStart).get(0).intValue();
        int posEnd = keyFrames.get(keyFrameEnd).get(0).intValue();
        float percentFromStart = f - keyFrameStart;
        float percentFromEnd = 1 - percentFromStart;

        return  (int)((posStart * percentFromEnd) + (posEnd * percentFromStart));

    }

    public int getAnimationPositionY(ArrayList<ArrayList<Float>> keyFrames, float f){
        int keyFrameStart = (int)f;
        int keyFrameEnd = keyFrameStart + 1;
        int posStart = keyFrames.get(keyFrameStart).get(1).intValue();
        int posEnd = keyFrames.get(keyFrameEnd).get(1).intValue();
        float percentFromStart = f - keyFrameStart;
        float percentFromEnd = 1 - percentFromStart;

        return  (int)((posStart * percentFromEnd) + (posEnd * percentFromStart));
    }

    public int getAnimationWidth(ArrayList<ArrayList<Float>> keyFrames, float f){
        int keyFrameStart = (int)f;
        int keyFrameEnd = keyFrameStart + 1;
        int posStart = keyFrames.get(keyFrameStart).get(2).intValue();
        int posEnd = keyFrames.get(keyFrameEnd).get(2).intValue();
        float percentFromStart = f - keyFrameStart;
        float percentFromEnd = 1 - percentFromStart;

        return  (int)((posStart * percentFromEnd) + (posEnd * percentFromStart));
    }

    public int getAnimationHeight(ArrayList<ArrayList<Float>> keyFrames, float f){
        int keyFrameStart = (int)f;
        int keyFrameEnd = keyFrameStart + 1;
        int posStart = keyFrames.get(keyFrameStart).get(3).intValue();
        int posEnd = keyFrames.get(keyFrameEnd).get(3).intValue();
        float percentFromStart = f - keyFrameStart;
        float percentFromEnd = 1 - percentFromStart;

        return  (int)((posStart * percentFromEnd) + (posEnd * percentFromStart));
    }

    /**
     * Unlike the size and position getters, alpha is blended in float without truncation, so
     * fractional values such as 0.5 are kept.
     */
    public float getAnimationAlpha(ArrayList<ArrayList<Float>> keyFrames, float f){
        int keyFrameStart = (int)f;
        int keyFrameEnd = keyFrameStart + 1;
        float posStart = keyFrames.get(keyFrameStart).get(4);
        float posEnd = keyFrames.get(keyFrameEnd).get(4);
        float percentFromStart = f - keyFrameStart;
        float percentFromEnd = 1 - percentFromStart;

        return  (posStart * percentFromEnd) + (posEnd * percentFromStart);
    }

    /**
     * After the base reset, re-derives the anchor page from startPoint so the next fling steps
     * from there.
     */
    @Override
    public void resetScroll() {
        super.resetScroll();
        setAnchorPoint(startPoint);
    }

    public void setAnchorPoint(int point)
    {
        previousAnchorPointY = calculateScrollPosition(point);
    }

    /**
     * Any inequality counts, including the initial -1 against a real bin.
     */
    public boolean hasScrolledToNewBin(int previousBin, int currentBin){
        return previousBin != currentBin;
    }
}
