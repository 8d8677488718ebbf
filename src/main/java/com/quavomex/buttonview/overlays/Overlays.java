/*
 * Turns an overlay type string into a new, empty overlay of the matching class. For "group", the
 * class is chosen from lookup maps keyed by the group id, in a fixed priority: slideshow group,
 * video group, the four toggle kinds, scroll animation group, flip group, and finally a plain
 * GroupOverlay. Some branches copy ids or flags from those maps onto the new object.
 * isFutureSlideshowGroup decides the slideshow case by comparing the group's direct children with
 * the assets of the last slideshow listed for it.
 */
package com.quavomex.buttonview.overlays;

import com.quavomex.buttonview.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Overlays {
    static int count;

    public static Overlay getOverlay(String type,
                                     int id,
                                     LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> groupedLayersOvrMap,
                                     HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowsOvrsList,
                                     HashMap<Integer, ArrayList<Integer>> radioOffsList,
                                     HashMap<Integer, Integer> radioAllOffsList,
                                     HashMap<Integer, ScrollAnimationOverlay> scrollAnimsList,
                                     HashMap<Integer, ArrayList<Overlay>> videoGroupsList,
                                     HashMap<Integer, ArrayList<Integer>> togglesList,
                                     HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOnsList,
                                     HashMap<Integer, Integer> flipButtonIdsList){

        Overlay returnedOverlay;

        // An unrecognised type returns null, while a null type makes the switch throw
        // NullPointerException.
        switch (type) {

            case "group":

                // Only the last slideshow in the id's list is compared, and an empty list makes
                // get(-1) throw IndexOutOfBoundsException.
                if (slideshowsOvrsList.containsKey(id)
                        && isFutureSlideshowGroup(id, groupedLayersOvrMap,
                                                  slideshowsOvrsList,
                                                  slideshowsOvrsList.get(id)
                                                      .get(slideshowsOvrsList.get(id).size() -1))
                        ) {
                    SlideshowGroupOverlay returnedSgo = new SlideshowGroupOverlay();

                    slideshowsOvrsList.get(id).get(0).isTextSlideshow = false;
                    returnedSgo.isTextSlideshow = false;

                    returnedOverlay = returnedSgo;
                } else if (videoGroupsList.containsKey(id)) {
                    returnedOverlay = new VideoGroupOverlay();
                } else if (radioOffsList.containsKey(id)) {
                    returnedOverlay = new ToggleGroupOverlay();
                } else if (radioAllOffsList.containsKey(id)) {
                    returnedOverlay = new ToggleGroupOverlay();
                } else if (togglesList.containsKey(id)) {
                    returnedOverlay = new ToggleGroupOverlay();
                } else if (radioOnsList.containsKey(id)) {
                    returnedOverlay = new ToggleGroupOverlay();
                } else if (scrollAnimsList.containsKey(id)) {
                    ScrollAnimationGroupOverlay returnedSago = new ScrollAnimationGroupOverlay();

                    // Copies the registered ScrollAnimationOverlay's own id and its targetID onto
                    // the new group.
                    returnedSago.animationOverlayId = scrollAnimsList.get(id).id;
                    returnedSago.targetID = scrollAnimsList.get(id).targetID;

                    returnedOverlay = returnedSago;
                } else if (flipButtonIdsList.containsKey(id)) {
                    FlipGroupOverlay returnedFgo = new FlipGroupOverlay();
                    // Unboxes the map value, so an id mapped to null throws NullPointerException
                    // here.
                    returnedFgo.flipButtonId = flipButtonIdsList.get(id);
                    returnedOverlay = returnedFgo;
                } else {
                    returnedOverlay = new GroupOverlay();
                }
                break;

            case "button":
                returnedOverlay = new ButtonOverlay();
                break;
            case "image":
                returnedOverlay = new ImageOverlay();
                break;
            case "video":
                returnedOverlay = new VideoOverlay();
                break;
            case "audio":
                returnedOverlay = new AudioOverlay();
                break;
            case "zoom":
                returnedOverlay = new ZoomOverlay();
                break;
            case "in_web":
                returnedOverlay = new InWebOverlay();
                break;
            case "map":
                returnedOverlay = new MapOverlay();
                break;
            case "sequence":
                returnedOverlay = new SequenceOverlay();
                break;
            case "toggle":
                // A standalone toggle type maps to the same class as the toggle-related group ids.
                returnedOverlay = new ToggleGroupOverlay();
                break;
            case "slideshow":
                returnedOverlay = new SlideshowOverlay();
                break;
            case "animation_init":
                returnedOverlay = new AnimationOverlay();
                break;
            case "animation_vertical":
                returnedOverlay = new ScrollAnimationOverlay();
                break;
            default:
                returnedOverlay = null;
        }

        return returnedOverlay;
    }

    /**
     * Returns true when every direct child of group id has a matching key in
     * lastSO.overlayAssetsToHeight, either its own id or its id minus Constants.SHIFT_VALUE.
     * Writing S for that constant, a child S+4 matches key 4. A group with no direct children
     * passes, while a null lastSO or a missing group entry fails.
     */
    public static boolean isFutureSlideshowGroup(int id,
                                                  LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> groupedLayersOvrMap,
                                                  HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowsOvrsList,
                                                  SlideshowOverlay lastSO){
        if (lastSO == null) {
            return false;
        }
        Set<Integer> slideshowIds = new HashSet<Integer>(lastSO.overlayAssetsToHeight.keySet());
        Set<Integer> groupLayerIds = null;

        boolean isFutureSlideshow = true;

        if (groupedLayersOvrMap.get(id) != null){
            groupLayerIds = new HashSet<Integer>(groupedLayersOvrMap.get(id).keySet());
        } else{
            return false;
        }

        // Only direct children of the group are considered
        for (Map.Entry<Integer, Overlay> entry : groupedLayersOvrMap.get(id).entrySet()){

            int idGroupLayer = entry.getKey();

            if (entry.getValue().parent_id != id) {
                // Removal works on the copied key set, so iterating the map's entries here is not
                // disturbed.
                groupLayerIds.remove(idGroupLayer);
            }
        }

        for (int id_ : groupLayerIds){
            // One unmatched child is enough to reject the group.
            if (!slideshowIds.contains(id_)
                    && !slideshowIds.contains(id_ - Constants.SHIFT_VALUE)) {
                isFutureSlideshow = false;
                break;
            }
        }
        return isFutureSlideshow;
    }
}
