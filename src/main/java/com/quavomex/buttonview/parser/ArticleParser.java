/*
 * Reads one article XML file from disk and builds an Article whose overlay map is flat and
 * ordered. parse walks the document with an XmlPullParser. Start tags create overlays through
 * Overlays.getOverlay and fill in their scaled geometry and settings. Each overlay end tag links
 * buttons, flips, videos, slideshows and animations through lookup maps keyed by parent id, then
 * merges the overlay into its parent's map. When the article tag closes, the per-parent maps are
 * joined into one super group map and post-passes adjust positions, remove sequence images, resize
 * groups, reorder flip buttons and assign every overlay to vertical bins half a page tall.
 */
package com.quavomex.buttonview.parser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.overlays.AnimationOverlay;
import com.quavomex.buttonview.overlays.AudioOverlay;
import com.quavomex.buttonview.overlays.ButtonAction;
import com.quavomex.buttonview.overlays.ButtonOverlay;
import com.quavomex.buttonview.overlays.FlipGroupOverlay;
import com.quavomex.buttonview.overlays.GroupOverlay;
import com.quavomex.buttonview.overlays.ImageOverlay;
import com.quavomex.buttonview.overlays.InWebOverlay;
import com.quavomex.buttonview.overlays.MapOverlay;
import com.quavomex.buttonview.overlays.Overlay;
import com.quavomex.buttonview.overlays.Overlays;
import com.quavomex.buttonview.overlays.ScrollAnimationGroupOverlay;
import com.quavomex.buttonview.overlays.ScrollAnimationOverlay;
import com.quavomex.buttonview.overlays.SequenceOverlay;
import com.quavomex.buttonview.overlays.SlideshowGroupOverlay;
import com.quavomex.buttonview.overlays.SlideshowOverlay;
import com.quavomex.buttonview.overlays.ToggleGroupOverlay;
import com.quavomex.buttonview.overlays.VideoGroupOverlay;
import com.quavomex.buttonview.overlays.VideoOverlay;
import com.quavomex.buttonview.overlays.ZoomOverlay;
import com.quavomex.buttonview.utils.Easing;
import com.quavomex.buttonview.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static helpers; every piece of state for one parse lives in local maps that parse
 * creates and passes down explicitly, so separate parse calls share nothing.
 */
public class ArticleParser {
	/**
	 * Builds the Article in a single forward pass; fixOrientation is only handed on to
	 * article.initArticle when the content tag is reached. XML errors surface as
	 * XmlPullParserException, and number attributes that are missing or not numeric surface as
	 * runtime exceptions from valueOf.
	 */
	public static Article parse(Context context, String articlePath, boolean fixOrientation) 
			throws XmlPullParserException, IOException {
		// The whole file is read into a string first, and the parser then reads from a
		// StringReader over it.
		String xml = getXml(articlePath);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// Namespace awareness makes getName return local names, which the switch statements below
		// compare against.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		// Placeholder objects keep the fields reachable before the article and overlay tags
		// appear. From then on, overlay always means the overlay whose start tag came most
		// recently, and every configuration tag that follows writes into it.
		Article article = new Article();
		Overlay overlay = new Overlay();
		// The outer key is a parent id and the inner map holds id to overlay in insertion order.
		// Each group's inner map is merged into its parent's map when the group's end tag is
		// handled, so by the article end tag only a few maps remain.
		LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps = new LinkedHashMap<Integer, LinkedHashMap<Integer,Overlay>>();
		// Ids of groups whose end tag arrived when no map existed yet under their own id; their
		// children are attached afterwards by addChildrenToOrphanParent.
		ArrayList<Integer> groupElements = new ArrayList<Integer>();
		// Target ids of scroll animations, collected on rectangle tags and moved once the article
		// is complete.
		ArrayList<Integer> animationTargets = new ArrayList<Integer>();
		// Slideshow overlays are kept here by parent id and never enter overlayHashMaps (see
		// reorderOverlays).
		HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap = new HashMap<Integer, ArrayList<SlideshowOverlay>>(); //slideshows
		HashMap<Integer, AnimationOverlay> animationHashMap = new HashMap<Integer, AnimationOverlay>();
		HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap = new HashMap<Integer, ScrollAnimationOverlay>();
		HashMap<Integer, SequenceOverlay> sequenceHashMap = new HashMap<Integer, SequenceOverlay>();
		// The toggle-related maps below are all keyed by the id of the group holding the buttons
		// and are filled in linkRadioOffWithRadioOn; reorderOverlays copies them into the
		// ToggleGroupOverlay when that group closes.
		HashMap<Integer, ArrayList<Integer>> toggleGroupHashMap = new HashMap<Integer, ArrayList<Integer>>();
		HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOnHashMap = new HashMap<Integer, LinkedHashMap<Integer,Integer>>(); //toggles
		HashMap<Integer, Integer> flipButtonHashMap = new HashMap<Integer, Integer>();	//flip
		HashMap<Integer, ArrayList<Integer>> radioOffHashMap = new HashMap<Integer, ArrayList<Integer>>();
		HashMap<Integer, ArrayList<Integer>> toggleHashMap = new HashMap<Integer, ArrayList<Integer>>();
		HashMap<Integer, Integer> radioAllOffHashMap = new HashMap<Integer, Integer>();
		HashMap<Integer, ArrayList<Overlay>> videoGroupHashMap = new HashMap<Integer, ArrayList<Overlay>>(); //video
		
		xpp.setInput(new StringReader(xml));
   
		int event = xpp.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// Any tag name containing "urlpreview" is folded into one name; since no case
				// matches it, it falls through to the default text handling, and parseInsideTags
				// has no case for it either.
				String tag = xpp.getName().contains("urlpreview") ? "urlpreview" :xpp.getName();
				switch (tag) {
				case "article":
					// An article tag starts from empty maps and a new Article, discarding anything
					// built before it; file_string is the directory that contains the XML file.
					overlayHashMaps = new LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>>();
					article = new Article();
					File file = new File(articlePath);
					article.file_string = file.getParent();
					break;
				
				case "overlay":
					// The factory receives the type, the id and the shared maps; the fields set
					// below are then assigned again from the same attributes.
					overlay = Overlays.getOverlay(xpp.getAttributeValue(null, "type"), 
							Integer.valueOf(xpp.getAttributeValue(null, "id")), 
							overlayHashMaps, slideshowHashMap, radioOffHashMap, 
							radioAllOffHashMap, scrollAnimationHashMap, 
							videoGroupHashMap, toggleHashMap, radioOnHashMap, 
							flipButtonHashMap);
					overlay.id = Integer.valueOf(xpp.getAttributeValue(null, "id"));
					overlay.parent_id = Integer.valueOf(xpp.getAttributeValue(null, "parentId"));
					overlay.type = xpp.getAttributeValue(null, "type");
					if (overlay.type.equals("button"))
						((ButtonOverlay)overlay).buttonAction = ButtonAction.getButtonAction(xpp.getAttributeValue(null, "type"));
					
					// A slideshow is added to its parent's list only if no slideshow with the same
					// id is already there. put stores the list in both branches, so a newly
					// created list is registered as well.
					if (overlay instanceof SlideshowOverlay) {
						ArrayList<SlideshowOverlay> list;
						if (slideshowHashMap.containsKey(overlay.parent_id)) {
							list = slideshowHashMap.get(overlay.parent_id);
							if (!slideshowExistsInList((SlideshowOverlay)overlay, list)) {
								list.add((SlideshowOverlay)overlay);
							}
						} else {
							list = new ArrayList<SlideshowOverlay>();
							list.add((SlideshowOverlay)overlay);
						}
						slideshowHashMap.put(overlay.parent_id, list);
					} else if (overlay instanceof AnimationOverlay) {
						// Only one animation, scroll animation or sequence is kept per parent id;
						// a later one with the same parent replaces the earlier entry.
						animationHashMap.put(overlay.parent_id, (AnimationOverlay) overlay);
					} else if (overlay instanceof ScrollAnimationOverlay) {
						scrollAnimationHashMap.put(overlay.parent_id, (ScrollAnimationOverlay) overlay);
					} else if (overlay instanceof SequenceOverlay) {
						sequenceHashMap.put(overlay.parent_id, (SequenceOverlay) overlay);
					}
					break;
				
				case "rectangle":
					// Position and size are scaled and rounded up by adaptSize before they are
					// stored. If the current overlay is a group with an animation already
					// registered under its id, changeTheAnimationsInGroup then copies this
					// rectangle into that animation.
					float[] xy = adaptSize(Float.valueOf(xpp.getAttributeValue(null, "x")), Float.valueOf(xpp.getAttributeValue(null, "y")),
							article);
					float[] wh = adaptSize(
							Float.valueOf(xpp.getAttributeValue(null, "width")), 
							Float.valueOf(xpp.getAttributeValue(null, "height")),
							article);
					overlay.x = xy[0];
					overlay.y = xy[1];
					overlay.w = wh[0];
					overlay.h = wh[1];
					changeTheAnimationsInGroup(overlay, xy[0], xy[1], wh[0], wh[1], overlayHashMaps, animationHashMap, scrollAnimationHashMap, animationTargets);
					break;
					
				// Keyframe position and size are scaled like rectangles, but alpha is stored as
				// read; keyframes are dropped when the current overlay is not one of the two
				// animation types.
				case "keyframe": {
					float x = Float.valueOf(xpp.getAttributeValue(null, "x"));
					float y = Float.valueOf(xpp.getAttributeValue(null, "y"));
					float w = Float.valueOf(xpp.getAttributeValue(null, "width"));
					float h = Float.valueOf(xpp.getAttributeValue(null, "height"));
					float a = Float.valueOf(xpp.getAttributeValue(null, "alpha"));
					float[] xyKeyFrame = adaptSize(x, y, article);
					float[] whKeyFrame = adaptSize(w, h, article);
					if (overlay instanceof AnimationOverlay) {
						((AnimationOverlay)overlay).addKeyFrame(xyKeyFrame[0], xyKeyFrame[1], whKeyFrame[0], whKeyFrame[1], a);
					} else if (overlay instanceof ScrollAnimationOverlay) {
						((ScrollAnimationOverlay)overlay).addKeyFrame(xyKeyFrame[0], xyKeyFrame[1], whKeyFrame[0], whKeyFrame[1], a);
					}
					break; }
	
				// These casts require the current overlay to be an AnimationOverlay, otherwise a
				// ClassCastException is thrown. loop is true only for the exact text "YES", and
				// Easing.valueOf throws for a name that is not an Easing constant.
				case "animationInit":
					((AnimationOverlay)overlay).time = Float.valueOf(xpp.getAttributeValue(null, "time"));
					((AnimationOverlay)overlay).loop = xpp.getAttributeValue(null, "loop").equals("YES");
					((AnimationOverlay)overlay).easing = Easing.valueOf(xpp.getAttributeValue(null, "easing"));
					((AnimationOverlay)overlay).page = Integer.valueOf(xpp.getAttributeValue(null, "page"));
					break;
					
				// The casts require a ScrollAnimationOverlay; autoRangeToPage is true only for
				// "YES", and a missing attribute makes equals throw a NullPointerException.
				case "animationVert":
					((ScrollAnimationOverlay)overlay).autoRangeToPage = xpp.getAttributeValue(null, "autoRangeToPage").equals("YES");
					((ScrollAnimationOverlay)overlay).mappingType = Integer.valueOf(xpp.getAttributeValue(null, "mappingType"));
					((ScrollAnimationOverlay)overlay).easing = Easing.valueOf(xpp.getAttributeValue(null, "easing"));
					break;
					
				case "pathPoint":  {// the leftDir attributes are read into the rightDir variables and the rightDir attributes into the leftDir ones
					float anchor0 = Float.valueOf(xpp.getAttributeValue(null, "anchor0"));
					float anchor1 = Float.valueOf(xpp.getAttributeValue(null, "anchor1"));
					float rightDir0 = Float.valueOf(xpp.getAttributeValue(null, "leftDir0"));
					float rightDir1 = Float.valueOf(xpp.getAttributeValue(null, "leftDir1"));
					float leftDir0 = Float.valueOf(xpp.getAttributeValue(null, "rightDir0"));
					float leftDir1 = Float.valueOf(xpp.getAttributeValue(null, "rightDir1"));
					// The anchor and both direction handles are scaled exactly like rectangle
					// coordinates, so the path stays in the same coordinate space as the
					// keyframes.
					float[] anchorCoord = adaptSize(anchor0, anchor1, article);
					float[] rightDirCoord = adaptSize(rightDir0, rightDir1, article);
					float[] leftDirCoord = adaptSize(leftDir0, leftDir1, article);
					if (overlay instanceof AnimationOverlay) {
						((AnimationOverlay)overlay).isWithPath = true;
						((AnimationOverlay)overlay).addPathPoints(
								anchorCoord[0], anchorCoord[1], 
								rightDirCoord[0], rightDirCoord[1], 
								leftDirCoord[0], leftDirCoord[1]);
					} else if (overlay instanceof ScrollAnimationOverlay) {
						((ScrollAnimationOverlay)overlay).isWithPath = true;
						((ScrollAnimationOverlay)overlay).addPathPoints(
								anchorCoord[0], anchorCoord[1], 
								rightDirCoord[0], rightDirCoord[1], 
								leftDirCoord[0], leftDirCoord[1]);
					}
					break;
				}
					
				// The URL is decoded before setWebUrl receives it. scaleToFit is false unless it
				// is "YES", and userInteraction is true when the attribute is absent and otherwise
				// true only for "YES".
				case "inWebConf":
					((InWebOverlay)overlay).setWebUrl(context, article, FileUtils.decodeURL(xpp.getAttributeValue(null, "url")));
					((InWebOverlay)overlay).scaleToFit = "YES".equals(xpp.getAttributeValue(null, "scaleToFit")) ? true : false;
					((InWebOverlay)overlay).userInteraction = xpp.getAttributeValue(null, "userInteraction") == null ? true : 
						"YES".equals(xpp.getAttributeValue(null, "userInteraction")) ? true : false ;
					break;
					
				case "mapConf":
					((MapOverlay)overlay).lon = Double.valueOf(xpp.getAttributeValue(null, "lon"));
					((MapOverlay)overlay).lat = Double.valueOf(xpp.getAttributeValue(null, "lat"));
					break;
					
				// reverse uses "YES".equals, so a missing attribute simply gives false; the other
				// flags call equals on the attribute itself, so a missing attribute throws a
				// NullPointerException.
				case "sequenceConf":
					((SequenceOverlay)overlay).autoPlay = xpp.getAttributeValue(null, "autoPlay").equals("YES");
					((SequenceOverlay)overlay).loop = xpp.getAttributeValue(null, "loop").equals("YES");
					((SequenceOverlay)overlay).reverse = "YES".equals(xpp.getAttributeValue(null, "reverse"));
					( (SequenceOverlay)overlay).swipeToChange = xpp.getAttributeValue(null, "swipeToChange").equals("YES");
					((SequenceOverlay)overlay).tapToPlay = xpp.getAttributeValue(null, "tapToPlay").equals("YES");
					((SequenceOverlay)overlay).time = Float.valueOf(xpp.getAttributeValue(null, "time"));
					break;
					
				// setArticlePath is called before levels, sizes and extension are read, so it
				// receives the article as it stands at this tag.
				case "zoomConf":
					((ZoomOverlay)overlay).setArticlePath(article);
					((ZoomOverlay)overlay).levels = Integer.valueOf(xpp.getAttributeValue(null, "levels"));
					((ZoomOverlay)overlay).imgWidth = Float.valueOf(xpp.getAttributeValue(null, "imgWidth"));
					((ZoomOverlay)overlay).imgHeight = Float.valueOf(xpp.getAttributeValue(null, "imgHeight"));
					((ZoomOverlay)overlay).ext = xpp.getAttributeValue(null, "ext");
					break;
					
				case "content": {
					// Sizes are rounded to whole numbers before orientation is decided. A page
					// 1024 wide and 768 tall gives isHorizontal true, and a square page also
					// counts as horizontal. Preprocessing and initArticle both run on these
					// unscaled values, and only afterwards are page and total sizes scaled by
					// adaptSize.
					article.pagingEnabled = xpp.getAttributeValue(null, "pagingEnabled").equals("YES");
					article.pageHeight = Math.round(Float.valueOf(xpp.getAttributeValue(null, "pageHeight")));
					article.pageWidth = Math.round(Float.valueOf(xpp.getAttributeValue(null, "pageWidth")));
					article.totalHeight = Math.round(Float.valueOf(xpp.getAttributeValue(null, "totalHeight")));
					article.totalWidth = Math.round(Float.valueOf(xpp.getAttributeValue(null, "totalWidth")));
					article.isHorizontal = article.pageHeight <= article.pageWidth;
					ArticlePreprocess.preProcessArticle(article);
					
					article.initArticle(context, fixOrientation);
					// pageXY holds width at index 0 and height at index 1, matching the order in
					// which the arguments are passed.
					float[] pageXY = adaptSize(article.pageWidth, article.pageHeight, article);
					float[] totalWH = adaptSize(article.totalWidth, article.totalHeight, article);
					article.pageWidth = pageXY[0];
					article.pageHeight = pageXY[1];
					article.totalWidth = totalWH[0];
					article.totalHeight = totalWH[1];
					break; }
					
				default:
					// the text of the tag is read from the following event
					Boolean read = false;
					if (xpp.getText() == null) {
						event = xpp.next();
						read = true;
						if (xpp.getText() == null)
							continue;
					}
					parseInsideTags(xpp, overlay, article, tag);
					// With the parser already advanced, continue re-enters the loop on the text
					// event, which falls into the outer default case and is then stepped past.
					if (read)
						continue;
				} 
				break;
			
			case XmlPullParser.END_TAG:
				switch (xpp.getName()) {
				case "article":
					// Once flattenOverlays returns, overlayHashMaps holds exactly one key, the
					// super group id, so element 0 of its key array is that id.
					flattenOverlays(overlayHashMaps, groupElements, slideshowHashMap);
					int artId = (Integer)overlayHashMaps.keySet().toArray()[0];
					article.addOverlays(overlayHashMaps.get(artId));
					article.parentId = artId;
					// This runs after addOverlays, so group elements that did not get their
					// children earlier receive them here from the final map.
					addChildrenToOrphanParent(artId, overlayHashMaps, groupElements);
					//edit the positions of the overlays if they are animation targets
					for (int target : animationTargets) {
						// Each scroll animation target is passed to
						// changeCoordinatesIncludingChildren with pageWidth + 10 and the full
						// overlay map, so a page 768 wide gives 778.
						Overlay.changeCoordinatesIncludingChildren(article.overlayHashMap.get(target), article.pageWidth + 10, null, article.overlayHashMap);
					}
					removeSequenceImages(article, sequenceHashMap);
					// Group bounds are refitted to their children only when the plugin version
					// read from the pluginVersion text is not at least "2.3.0" according to
					// Article.pluginEqualGreaterThan.
					if (!Article.pluginEqualGreaterThan(article.pluginVersion, "2.3.0")) {
						editGroupSizes(article);
					}
					move_flip_button_underneath_flip_group_children(article, flipButtonHashMap, overlayHashMaps);
					// Bins are computed last, from the final positions, and only for the overlays
					// in the article's map.
					createContentAndActivationBins(overlayHashMaps.get(artId), article, scrollAnimationHashMap, animationHashMap, sequenceHashMap, slideshowHashMap);
					break;
					
				case "overlay":
					// fixSequenceGroupSize must run before reorderOverlays, which can remove the
					// map stored under this overlay's id. fixScrollAnimationGroupSize must run
					// after it, because it looks up the group's children in the parent map that
					// reorderOverlays has just filled.
					fixSequenceGroupSize(overlay, sequenceHashMap, overlayHashMaps);
					linkRadioOffWithRadioOn(overlay, toggleHashMap, radioOnHashMap, radioOffHashMap, radioAllOffHashMap, toggleGroupHashMap);
					linkFlipButtonWithGroup(overlay, flipButtonHashMap, overlayHashMaps);
					reorderOverlays(overlayHashMaps, overlay, slideshowHashMap, toggleHashMap, radioOnHashMap, radioOffHashMap, radioAllOffHashMap, videoGroupHashMap, groupElements, toggleGroupHashMap);
					// fillKeyFramesFromPaths has to build the keyframes before
					// fixScrollAnimationGroupSize takes the bounding box of those keyframes.
					fillKeyFramesFromPaths(overlay, article, scrollAnimationHashMap, animationHashMap);
					fixScrollAnimation(overlay, article);
					addSlideshowAssetHeights(overlayHashMaps, overlay);
					fixScrollAnimationGroupSize(overlay, scrollAnimationHashMap, overlayHashMaps);
					// A video's end tag creates a new list for its parent, and every later sibling
					// that closes is appended to it. reorderOverlays uses that list when the
					// parent group itself closes.
					linkVideoToGroup(overlay, videoGroupHashMap);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			event = xpp.next();
		}
		return article;
	}
	
	/**
	 * Rebuilds the article map so that each flip group is followed directly by its flip button,
	 * and that button becomes the group's first child. Flip buttons listed anywhere else are left
	 * out, so each one appears only once, right after its group.
	 */
	private static void move_flip_button_underneath_flip_group_children(
			Article article,
			HashMap<Integer, Integer> flipButtonHashMap,
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps) {
		LinkedHashMap<Integer, Overlay> orderedMap = new LinkedHashMap<Integer, Overlay>();
		for (Entry<Integer, Overlay> entry : article.overlayHashMap.entrySet()) {
			if (flipButtonHashMap.containsKey(entry.getKey())) {
				FlipGroupOverlay groupOverlay = (FlipGroupOverlay)entry.getValue();
				ArrayList<Integer> children = groupOverlay.children;
				Integer fliptouchId = flipButtonHashMap.get(entry.getKey());
				// remove is given an Integer object, so it removes the matching id rather than the
				// element at that index; the id is then placed at position 0.
				children.remove(fliptouchId);
				children.add(0, fliptouchId);
				groupOverlay.children = children;
				orderedMap.put(entry.getKey(), groupOverlay);
				orderedMap.put(flipButtonHashMap.get(entry.getKey()), article.overlayHashMap.get(flipButtonHashMap.get(entry.getKey())));
			} else if (!flipButtonHashMap.containsValue(entry.getKey())) {
				orderedMap.put(entry.getKey(), entry.getValue());
			}
		}
		article.overlayHashMap = orderedMap;
	}
	
	/**
	 * For each sequence, keyed by the id of its group, removes every image child whose image path
	 * is listed in the sequence's target_ids from both the group's children and the article map.
	 * The children are copied first so that removeChild does not change the list being iterated.
	 */
	private static void removeSequenceImages(Article article,
			HashMap<Integer, SequenceOverlay> sequenceHashMap) {
		Iterator<Entry<Integer, SequenceOverlay>> itSeq = sequenceHashMap.entrySet().iterator();
		while (itSeq.hasNext()) {
			Entry<Integer, SequenceOverlay> entry = itSeq.next();
			GroupOverlay groupOverlay = (GroupOverlay)article.overlayHashMap.get(entry.getKey());
			ArrayList<Integer> groupChildren = new ArrayList<Integer>(groupOverlay.children);
			for (Integer child : groupChildren) {
				if (article.overlayHashMap.get(child) instanceof ImageOverlay) {
					if (entry.getValue().target_ids.contains(((ImageOverlay)article.overlayHashMap.get(child)).getImagePath())) {
						groupOverlay.removeChild(child);
						article.overlayHashMap.remove(child);
					}
				}
			}
		}
	}

	/**
	 * Runs on a rectangle tag. If the current group already has its animation stored in the map
	 * under the group's id, the animation takes the group's rectangle and the group's map as its
	 * content frame. Scale factors are set only for animations without a path, and scroll
	 * animations also record their target for the shift applied at the article end tag.
	 */
	private static void changeTheAnimationsInGroup(Overlay overlay, float x,
			float y, float width, float height,
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			HashMap<Integer, AnimationOverlay> animationHashMap,
			HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap,
			ArrayList<Integer> animationTargets) {
		if (overlay instanceof GroupOverlay) {
			if (animationHashMap.containsKey(overlay.id)) {
				AnimationOverlay anim = (AnimationOverlay)overlayHashMaps.get(overlay.id).get(animationHashMap.get(overlay.id).id);
				anim.x = x;
				anim.y = y;
				anim.w = width;
				anim.h = height;
				anim.addContentFrame(overlayHashMaps.get(overlay.id));
				if (!animationHashMap.get(overlay.id).isWithPath)
					anim.setScaleFactors();
			} else if (scrollAnimationHashMap.containsKey(overlay.id)) {
				// If the id registered for the scroll animation points to some other overlay type
				// in the group's map, the method logs and returns, leaving the rectangle unapplied
				// to any animation.
				if (!(overlayHashMaps.get(overlay.id).get(scrollAnimationHashMap.get(overlay.id).id) instanceof ScrollAnimationOverlay)) {
					Log.d(ArticleParser.class.getName(), "ID is duplicated");
					return;
				}
				ScrollAnimationOverlay anim = (ScrollAnimationOverlay)overlayHashMaps.get(overlay.id).get(scrollAnimationHashMap.get(overlay.id).id);
				anim.x = x;
				anim.y = y;
				anim.w = width;
				anim.h = height;
				anim.addContentFrame(overlayHashMaps.get(overlay.id));
				if (!scrollAnimationHashMap.get(overlay.id).isWithPath)
					anim.setScaleFactors();
				animationTargets.add(anim.targetID);
			}
		}
	}

	/**
	 * Runs at the group's end tag, because both maps are keyed by the group's id; keyframes are
	 * generated from path points only for animations that received a pathPoint tag.
	 */
	private static void fillKeyFramesFromPaths(Overlay overlay,
			Article article,
			HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap,
			HashMap<Integer, AnimationOverlay> animationHashMap) {
		if (animationHashMap.containsKey(overlay.id)) {
			if (animationHashMap.get(overlay.id).isWithPath) {
				animationHashMap.get(overlay.id).fillKeyFramesFromPaths(article);
			}
		} else if (scrollAnimationHashMap.containsKey(overlay.id)) {
			if (scrollAnimationHashMap.get(overlay.id).isWithPath) {
				scrollAnimationHashMap.get(overlay.id).fillKeyFramesFromPaths(article);
			}
		}
	}

	/**
	 * Linear search that compares ids only, so a different object with the same id still counts as
	 * present.
	 */
	public static boolean slideshowExistsInList(SlideshowOverlay overlay,
			ArrayList<SlideshowOverlay> list) {
		for (Overlay slideshowOverlay : list) {
			if (slideshowOverlay.id == overlay.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Multiplies each value by the article scale and rounds up. With scale 1.5, the values 101 and
	 * 40 become 151.5 → 152 and 60. Rounding goes toward positive infinity, so -3.3 becomes -3.
	 */
	private static float[] adaptSize(float x, float y, Article chapter) {
		float xy[] = new float[2];
		xy[0] = x;
		xy[1] = y;
		xy[0] = (float)Math.ceil(xy[0] * chapter.scale);
		xy[1] = (float)Math.ceil(xy[1] * chapter.scale);
		return xy;
	}

	/**
	 * Applies the text of a simple tag to the article or to the current overlay. The casts throw a
	 * ClassCastException when the current overlay is of a different type. Numeric text must parse
	 * or valueOf throws. Flags compare case-sensitively with "YES", "ON" or "true" depending on
	 * the tag, and any other text gives false.
	 */
	private static void parseInsideTags(XmlPullParser xpp, Overlay overlay,
			Article article, String name) {
		switch (name) {
		case "pluginVersion":
			article.pluginVersion = xpp.getText();
			break;
		case "title":
			article.title = xpp.getText();
			break;
		case "alpha":
			overlay.alpha = Float.valueOf(xpp.getText());
			break;
		case "isInfinite":
			((SlideshowOverlay)overlay).isInfinite = "YES".equals(xpp.getText());
			break;
		case "pagingEnabled":
			((SlideshowOverlay)overlay).pagingEnabled = "YES".equals(xpp.getText());
			break;
		case "isHorizontal":
			((SlideshowOverlay)overlay).isHorizontal = "YES".equals(xpp.getText());
			break;
		case "overlayAsset":
			((SlideshowOverlay)overlay).addOverlayAssets(Integer.valueOf(xpp.getText()));
			break;
		case "swipeNextArticle":
			((SlideshowOverlay)overlay).swipeNextArticle = "YES".equals(xpp.getText());
			break;
		case "url":
			((ImageOverlay)overlay).setImagePath(article, xpp.getText());
			break;
		case "audioUrl":
			((AudioOverlay)overlay).setAudioPath(article, xpp.getText());
			break;
		case "audioPath":
			((VideoOverlay)overlay).setVideoPath(article, xpp.getText());
			break;
		case "videoUrl":
			((VideoOverlay)overlay).setVideoPath(article, xpp.getText());
			break;
		case "skinConfig":
			((VideoOverlay)overlay).skinConfig = "ON".equals(xpp.getText());
			break;
		case "action":
			if (overlay instanceof ButtonOverlay) {
				((ButtonOverlay)overlay).buttonAction = ButtonAction.getButtonAction(xpp.getText());
			}
			break;
		case "animated":
			if (overlay instanceof ButtonOverlay)
				((ButtonOverlay)overlay).animated = xpp.getText().equals("ON");
			break;
		case "targetID":
			// Dispatches on the overlay's type string; types not listed leave the target unset.
			switch (overlay.type) {
			case "animation_final":
				((AnimationOverlay)overlay).targetID = Integer.valueOf(xpp.getText());
				break;
			case "animation_init":
				((AnimationOverlay)overlay).targetID = Integer.valueOf(xpp.getText());
				break;
			case "animation_vertical":
				((ScrollAnimationOverlay)overlay).targetID = Integer.valueOf(xpp.getText());
				break;
			case "button":
				ButtonOverlay buttonOverlay = ((ButtonOverlay)overlay);
				// This depends on the buttonAction already set on the button, so the action must
				// be known before the targetID text arrives for the text to be read as a web link
				// or as a number.
				switch (buttonOverlay.buttonAction) {
				case ButtonActionLinkWeb:
					// A web link that contains the fixed send-mail prefix turns the button into a
					// mail action, and only the text after the prefix is kept as its string
					// target.
					if (xpp.getText().contains("http://publisher.example/sendmail.html?mail=")) {
						buttonOverlay.buttonAction = ButtonAction.ButtonActionLinkMail;
						buttonOverlay.addStringTargetId(xpp.getText().replace("http://publisher.example/sendmail.html?mail=", ""));
					} else {
						buttonOverlay.addStringTargetId(xpp.getText());
					}
					break;
				case ButtonActionToggle:
					buttonOverlay.addTargetId(Integer.valueOf(xpp.getText()));
					break;
				default:
					// Every non-web action, toggle included, expects a numeric target; non-numeric
					// text throws a NumberFormatException.
					buttonOverlay.addTargetId(Integer.valueOf(xpp.getText()));
					break;
				}
				break;
			case "sequence":
				((SequenceOverlay)overlay).addTargetIds(article, xpp.getText());
				break;
			}
			break;
		case "playInLoop":
			if (overlay instanceof VideoOverlay) {
				((VideoOverlay)overlay).playInLoop = "true".equals(xpp.getText());
			} else if (overlay instanceof AudioOverlay) {
				((AudioOverlay)overlay).playInLoop = "true".equals(xpp.getText());
			}
			break;
		case "autoStart":
			if (overlay instanceof VideoOverlay) {
				((VideoOverlay)overlay).autoStart = "true".equals(xpp.getText());
			} else if (overlay instanceof AudioOverlay) {
				((AudioOverlay)overlay).autoStart = "true".equals(xpp.getText());
			}
			break;
		case "startFull":
			if (overlay instanceof VideoOverlay) {
				((VideoOverlay)overlay).startFull = "YES".equals(xpp.getText());
			}
			break;
		case "initEnabled":
			((ButtonOverlay)overlay).initEnabled = "ON".equals(xpp.getText());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the file line by line with FileReader, which uses the platform default charset. Each
	 * line is followed by '\n', so Windows line endings come out as plain newlines and a missing
	 * final newline is added.
	 */
	private static String getXml(String articlePath) throws IOException {
        File file = new File(articlePath);
        StringBuilder xmlBuild = new StringBuilder();
        String ln;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        while ((ln = reader.readLine()) != null) {
        	xmlBuild.append(ln).append('\n');
        }
        reader.close();
        //return the string from the builder
        return xmlBuild.toString();
	}

	/**
	 * Runs on every overlay end tag. Slideshow overlays are skipped. A group with no map under its
	 * own id is only placed in its parent's map and noted in groupElements. Anything else is
	 * appended to its parent's map, takes the children registered under its id, and, for groups,
	 * has its own map merged into the parent's. The group entry is appended before its children,
	 * so a group always precedes its descendants in the order of the map.
	 */
	private static void reorderOverlays(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			Overlay overlay,
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap, 
			HashMap<Integer, ArrayList<Integer>> toggleHashMap, 
			HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOnHashMap, 
			HashMap<Integer, ArrayList<Integer>> radioOffHashMap, 
			HashMap<Integer, Integer> radioAllOffHashMap, 
			HashMap<Integer, ArrayList<Overlay>> videoGroupHashMap, 
			ArrayList<Integer> groupElements, 
			HashMap<Integer, ArrayList<Integer>> toggleGroupHashMap) {
		LinkedHashMap<Integer, Overlay> hashMaps;
		if (overlay instanceof SlideshowOverlay) {
			//slideshow overlays are not added to the overlay maps
		} else if (overlay instanceof GroupOverlay && !overlayHashMaps.containsKey(overlay.id)) {
			groupElements.add(overlay.id);
			if (!overlayHashMaps.containsKey(overlay.parent_id)) {
				hashMaps = new LinkedHashMap<Integer, Overlay>();
			} else {
				hashMaps = overlayHashMaps.get(overlay.parent_id);
			}
			hashMaps.put(overlay.id, overlay);
			overlayHashMaps.put(overlay.parent_id, hashMaps);
		} else {
			if (!overlayHashMaps.containsKey(overlay.parent_id)) {
				hashMaps = new LinkedHashMap<Integer, Overlay>();
			} else {
				// The key can be present with a null value, in which case a new map is used as
				// well.
				if (overlayHashMaps.get(overlay.parent_id) == null) {
					hashMaps = new LinkedHashMap<Integer, Overlay>();
				} else {
					hashMaps = overlayHashMaps.get(overlay.parent_id);
				}
			}
			hashMaps.put(overlay.id, overlay);
			addChildrenToGroup(overlayHashMaps, overlay);
			if (overlay instanceof SlideshowGroupOverlay) {
				addGrandchildrenToSlideshow(overlayHashMaps, hashMaps, overlay, slideshowHashMap);
			} else if (overlay instanceof ToggleGroupOverlay) {
				ToggleGroupOverlay toggleGroupOverlay = ((ToggleGroupOverlay)overlay);
				toggleGroupOverlay.target_ids = toggleGroupHashMap.get(overlay.id);
				toggleGroupOverlay.radioOn = radioOnHashMap.get(overlay.id);
				toggleGroupOverlay.radioOff = radioOffHashMap.get(overlay.id);
				toggleGroupOverlay.radioAllOff = radioAllOffHashMap.get(overlay.id);
				toggleGroupOverlay.toggles = toggleHashMap.get(overlay.id);
				// initEnabled comes from the first radio-on button in insertion order; if there is
				// none, it comes from the first toggle button.
				if (radioOnHashMap.containsKey(overlay.id)) {
					ButtonOverlay bo = (ButtonOverlay)overlayHashMaps.get(overlay.id).get(radioOnHashMap.get(overlay.id).keySet().iterator().next());
					toggleGroupOverlay.initEnabled = bo.initEnabled;
				} else if (toggleHashMap.containsKey(overlay.id)) {
					ButtonOverlay bo = (ButtonOverlay)overlayHashMaps.get(overlay.id).get(toggleHashMap.get(overlay.id).get(0));
					toggleGroupOverlay.initEnabled = bo.initEnabled;
				}
				addToggleGrandchildren(overlayHashMaps, hashMaps, toggleGroupOverlay);
			} else if (videoGroupHashMap.containsKey(overlay.id)) {
				addVideoGrandchildren(overlayHashMaps, hashMaps, overlay, videoGroupHashMap);
			} else if (overlay instanceof GroupOverlay) {
				addGrandchildren(overlayHashMaps, hashMaps, overlay);
			}
			overlayHashMaps.put(overlay.parent_id, hashMaps);
		}
	}

	/**
	 * Gives each group recorded in groupElements the children whose parent_id names it, scanning
	 * the final map in order. It requires the group to be present in that map as a GroupOverlay.
	 */
	private static void addChildrenToOrphanParent(
			int chapterId,
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			ArrayList<Integer> groupElements) {
		for (Entry<Integer, Overlay> entry : overlayHashMaps.get(chapterId).entrySet()) {
			if (groupElements.contains(entry.getValue().parent_id)) {
				GroupOverlay group = ((GroupOverlay)overlayHashMaps.get(chapterId).get(entry.getValue().parent_id));
				group.addChild(entry.getKey());
			} 
		}
	}

	/**
	 * If the given overlay is a group overlay, the overlays whose parent is that group are added to it as children.
	 * @param overlayHashMaps
	 * @param overlay
	 */
	private static void addChildrenToGroup(LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps, Overlay overlay) {
		// Children are added in the order of the group's own map, which is the order in which
		// their end tags were handled.
		if (overlay instanceof GroupOverlay) {
			for (Entry<Integer, Overlay> entry : overlayHashMaps.get(overlay.id).entrySet()) {
				if (entry.getValue().parent_id == overlay.id) {
					((GroupOverlay)overlay).addChild(entry.getKey());
				}
			}
		}
	}
	
	/**
	 * The overlays stored under the group are moved into the map of the group's parent, and the group's own map is removed.
	 * @param overlayHashMaps
	 * @param grandparentHashMap
	 * @param overlay
	 */
	private static void addGrandchildren(LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay) {
		Iterator<Entry<Integer, Overlay>> it = overlayHashMaps.get(overlay.id).entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		// the parent's map now also holds the overlays of the group
		overlayHashMaps.put(overlay.parent_id, grandparentHashMap);
		overlayHashMaps.remove(overlay.id);
	}
	
	/**
	 * Puts toggles and radio-on buttons into the parent map first, then every other entry of the
	 * group's map, skipping the group's radio-on children. Putting a key that is already present
	 * keeps its first position in a LinkedHashMap, so the later loop does not move the toggles.
	 * The group's own map is then removed.
	 */
	private static void addToggleGrandchildren(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap, ToggleGroupOverlay overlay) {
		LinkedHashMap<Integer, Overlay> parentHashMaps = overlayHashMaps.get(overlay.id);
		if (overlay.toggles != null) {
			for (Integer toggle : overlay.toggles) {
				grandparentHashMap.put(toggle, parentHashMaps.get(toggle));
			}
		}
		if (overlay.radioOn != null) {
			for (Integer radioButton : overlay.radioOn.keySet()) {
				grandparentHashMap.put(radioButton, parentHashMaps.get(radioButton));
			}
		}
		Iterator<Entry<Integer, Overlay>> it = parentHashMaps.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			if (overlay.radioOn != null && entry.getValue().parent_id == overlay.id) {
				if (overlay.radioOn.containsKey(entry.getKey())) {
					continue;
				}
			}
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		// the parent's map now also holds the overlays of the group
		overlayHashMaps.put(overlay.parent_id, grandparentHashMap);
		overlayHashMaps.remove(overlay.id);
	}
	
	/**
	 * Returns the first radio-on button whose first target is the overlay's id, or that id offset
	 * by Constants.SHIFT_VALUE, or null if none matches. Each radio-on button must have at least
	 * one target, or get(0) throws.
	 */
	public static Integer getRadioOnOfCorrespondingTargetId(ToggleGroupOverlay toggle, Overlay overlay, LinkedHashMap<Integer, Overlay> hashMap) {
		for (Integer id : toggle.radioOn.keySet()) {
			ButtonOverlay bo = (ButtonOverlay)hashMap.get(id);
			if (bo.target_ids.get(0) == overlay.id || bo.target_ids.get(0) == Constants.SHIFT_VALUE + overlay.id) {
				return id;
			} 
		}
		return null;
	}
	
	/**
	 * While moving the group's members into the parent map, records the last VideoOverlay seen as
	 * videoId, and the play, pause and stop buttons by their action; other buttons are moved
	 * without being recorded.
	 */
	private static void addVideoGrandchildren( 
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay, HashMap<Integer, ArrayList<Overlay>> videoGroupHashMap) {
		LinkedHashMap<Integer, Overlay> parentHashMaps = overlayHashMaps.get(overlay.id);
		VideoGroupOverlay vgo = (VideoGroupOverlay)overlay;
		Iterator<Entry<Integer, Overlay>> it = parentHashMaps.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			if (entry.getValue() instanceof VideoOverlay)
				vgo.videoId = ((VideoOverlay)entry.getValue()).id;
			else if (entry.getValue() instanceof ButtonOverlay) {
				ButtonOverlay bo = (ButtonOverlay)entry.getValue();
				switch (bo.buttonAction) {
				case ButtonActionPlayVideo:
					vgo.playButtonId = ((ButtonOverlay)entry.getValue()).id;
					break;
				case ButtonActionPauseVideo:
					vgo.pauseButtonId = ((ButtonOverlay)entry.getValue()).id;
					break;
				case ButtonActionStopVideo:
					vgo.stopButtonId = ((ButtonOverlay)entry.getValue()).id;
					break;
				default:
					break;
				}
			}
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		// the parent's map now also holds the overlays of the group
		overlayHashMaps.put(overlay.parent_id, grandparentHashMap);
		overlayHashMaps.remove(overlay.id);
	}

	/**
	 * The slideshow group is filled from its slideshow overlay, its content size is set and its children are moved into the parent's map.
	 * @param overlayHashMaps
	 * @param grandparentHashMap
	 * @param overlay
	 * @param slideshowHashMap
	 */
	private static void addGrandchildrenToSlideshow(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay, 
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap) {
		// Requires at least one non-text slideshow under the group, because fillSO is used without
		// a null check. The content size is measured against the last slideshow in the list,
		// whether the direction comes from fillSO or not.
		SlideshowOverlay fillSO = getNonTextSlideshowOverlayInArray(slideshowHashMap.get(overlay.id));
		((SlideshowGroupOverlay)overlay).fillExistingSlideshowGroupFromSlideshowOverlay(fillSO);
		if (fillSO.isHorizontal) {
			setSlideshowContentWidth(overlayHashMaps, grandparentHashMap, overlay, slideshowHashMap.get(overlay.id).get(slideshowHashMap.get(overlay.id).size()-1));
		} else {
			setSlideshowContentHeight(overlayHashMaps, grandparentHashMap, overlay, slideshowHashMap.get(overlay.id).get(slideshowHashMap.get(overlay.id).size()-1));
		}
		// the parent's map now also holds the overlays of the group
		overlayHashMaps.put(overlay.parent_id, grandparentHashMap);
		overlayHashMaps.remove(overlay.id);
	}
	
	private static SlideshowOverlay getNonTextSlideshowOverlayInArray(ArrayList<SlideshowOverlay> slideshowArray) {
		for (SlideshowOverlay slideshowOverlay : slideshowArray) {
			if (!slideshowOverlay.isTextSlideshow) {
				return slideshowOverlay;
			}
		}
		return null;
	}

	/**
	 * Iterates over a copy of the map stored under the slideshow's parent id, copying each entry
	 * into the grandparent map and adding up the heights of the group's direct children. The += on
	 * an int truncates after every addition: 100 then 50.7 gives 150.
	 */
	private static void setSlideshowContentHeight(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay, SlideshowOverlay slideshowOverlay) {
		int scrollHeight = 0;
		LinkedHashMap<Integer, Overlay> copyHashMap = new LinkedHashMap<Integer, Overlay>(overlayHashMaps.get(Integer.valueOf(slideshowOverlay.parent_id)));
		Iterator<Entry<Integer, Overlay>> it = copyHashMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			if (entry.getValue().parent_id == overlay.id) {
				entry.getValue().y =  entry.getValue().y;
				scrollHeight += entry.getValue().h;
			}
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		((SlideshowGroupOverlay)overlay).scrollHeight = scrollHeight;
	}

	/**
	 * Mirrors setSlideshowContentHeight along the horizontal axis, adding up the widths of the
	 * group's direct children into scrollWidth with the same truncation on every addition.
	 */
	private static void setSlideshowContentWidth(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay, SlideshowOverlay slideshowOverlay) {
		int scrollWidth = 0;
		LinkedHashMap<Integer, Overlay> copyHashMap = new LinkedHashMap<Integer, Overlay>(overlayHashMaps.get(Integer.valueOf(slideshowOverlay.parent_id)));
		Iterator<Entry<Integer, Overlay>> it = copyHashMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			if (entry.getValue().parent_id == overlay.id) {
				entry.getValue().x =  entry.getValue().x;
				scrollWidth += entry.getValue().w;
			}
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		((SlideshowGroupOverlay)overlay).scrollWidth = scrollWidth;
	}
	
	/**
	 * Moves the group's direct children so their y is measured from the group's top: with the
	 * group at y 400, a child at 450 ends at 50. It also adds up their heights into scrollHeight.
	 */
	public static void setTextSlideshowContentHeight(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			LinkedHashMap<Integer, Overlay> grandparentHashMap,
			Overlay overlay, SlideshowOverlay fillSO) {
		int scrollHeight = 0;
		LinkedHashMap<Integer, Overlay> copyHashMap = new LinkedHashMap<Integer, Overlay>(grandparentHashMap);
		float incrementY = -overlay.y;
		Iterator<Entry<Integer, Overlay>> it = copyHashMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Overlay> entry = it.next();
			if (entry.getValue().parent_id == overlay.id) {
				entry.getValue().y =  entry.getValue().y + incrementY;
				scrollHeight += entry.getValue().h;
			}
			grandparentHashMap.put(entry.getKey(), entry.getValue());
		}
		((SlideshowGroupOverlay)overlay).scrollHeight = scrollHeight;
	}

	/**
	 * All the group maps that are not group elements are united into the first one, the 'supergroup',
	 * which becomes the parent of all the elements in the main article. Afterwards the text slideshows
	 * are inserted as slideshow group overlays.
	 * @param overlayHashMaps
	 * @param groupElements
	 * @param slideshowHashMap
	 */
	private static void flattenOverlays(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			ArrayList<Integer> groupElements,
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap) {
		/*
		 * The main group or 'supergroup' is the first map that is not a group element,
		 * its id and its hashmap ('mainHashMap') are kept here.
		 */
		int iteration = 0;
		LinkedHashMap<Integer, Overlay> mainHashMap = null;
		int superGroupElement = -1;
		// Entries are visited in insertion order, so the first parent id that is not a group
		// element becomes the super group; overlays from later maps that pointed at their map's
		// key are reparented to it.
		for (Map.Entry<Integer, LinkedHashMap<Integer, Overlay>> entry : overlayHashMaps.entrySet()) {
			if (groupElements.contains(entry.getKey())) {
				continue;
			}
			if (iteration == 0) {
				superGroupElement = entry.getKey();
				mainHashMap = entry.getValue();
				iteration++;
			} else {
				int parent_id = entry.getKey();
				for (Entry<Integer, Overlay> entry2 : entry.getValue().entrySet()) {
					Overlay overlay = entry2.getValue();
					if (overlay.parent_id == parent_id)
						overlay.parent_id = superGroupElement;
					mainHashMap.put(entry2.getKey(), overlay);
				}
			}
		}
		// Only the keys that are not group elements are candidates for removal here; maps stored
		// under group elements stay until they are merged below.
		Set<Integer> groupSet = new HashSet<Integer>(overlayHashMaps.keySet());
		groupSet.removeAll(groupElements);
		// After the iteration completes the other groups 
		// are erased, leaving in the hashmap only the main group.
		for (Integer index : new ArrayList<>(groupSet)) {
			if (index.equals(superGroupElement)) {
			} else {
				overlayHashMaps.remove(index);
			}
		}
		editSlideshowIndicator(groupSet, superGroupElement, slideshowHashMap);
		// Rebuilds the super group so that the entries of each group element's own map follow
		// directly after the group entry. If no key qualified as super group, mainHashMap stays
		// null and an empty map is stored under -1.
		LinkedHashMap<Integer, Overlay> newSuperGroup = new LinkedHashMap<Integer, Overlay>();
		if(mainHashMap != null) {
			for (Entry<Integer, Overlay> entry : mainHashMap.entrySet()) {
				newSuperGroup.put(entry.getKey(), entry.getValue());
				if (groupElements.contains(entry.getKey()) && overlayHashMaps.containsKey(entry.getKey())) {
					for (Entry<Integer, Overlay> groupEntry : overlayHashMaps.get(entry.getKey()).entrySet()) {
						newSuperGroup.put(groupEntry.getKey(), groupEntry.getValue());
					}
				}
			}
		}
		overlayHashMaps.clear();
		overlayHashMaps.put(superGroupElement, newSuperGroup);
		// now that the hashmaps of the overlays are united, the text slideshows are inserted as scrollViews.
		Iterator<Entry<Integer, ArrayList<SlideshowOverlay>>> it = slideshowHashMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Integer, ArrayList<SlideshowOverlay>> slideshowEntry = it.next();
			ArrayList<SlideshowOverlay> slideshowOverlayArray = slideshowEntry.getValue();
			// Each text slideshow rebuilds the super group map, so a later slideshow works on the
			// map the previous one produced.
			for (SlideshowOverlay slideshowOverlay : slideshowOverlayArray) {
				if (slideshowOverlay.isTextSlideshow) {
					SlideshowGroupOverlay sgo = new SlideshowGroupOverlay();
					sgo.fillNewSlideshowGroupFromSlideshowOverlay(slideshowOverlay);
					// the overlay asset ids are collected to be added as children
					Set<Integer> targets = new HashSet<Integer>(slideshowOverlay.getOverlayAssetsToHeight().keySet());
					// here the assets are added as children to the groupOverlay that will supplant the slideshow
					addChildrenFromTargetIds(sgo, targets, overlayHashMaps.get(superGroupElement));
					// all the overlays are re-inserted in a new hashmap, with the new slideshow group overlay placed before its first child
					LinkedHashMap<Integer, Overlay> newLinkedHashMap = insertSlideshowGroupOverlayInOverlayHashMaps(sgo, targets, overlayHashMaps.get(superGroupElement));
					// the height is calculated as the sum of all the contents's height
					obtainContentHeight(sgo, newLinkedHashMap);
					// and finally the newly created linked hashmap is put as the official super group
					overlayHashMaps.clear();
					overlayHashMaps.put(superGroupElement, newLinkedHashMap);
				}
			}
		}
	}
	
	/**
	 * Moves the slideshow lists of every removed parent id onto the super group, reparenting each
	 * slideshow, and then deletes the old key. It iterates a copy of groupSet, so the set itself
	 * is never changed during the loop.
	 */
	private static void editSlideshowIndicator(Set<Integer> groupSet,
			Integer superGroupElement,
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap) {
		for (Integer index : new ArrayList<>(groupSet)) {
			if (index.equals(superGroupElement))
				continue;
			else {
				if (slideshowHashMap.containsKey(index)) {
					for (SlideshowOverlay slideshowOverlay : slideshowHashMap.get(index)) {
						slideshowOverlay.parent_id = superGroupElement;
						addSlideshowInIndicator(slideshowHashMap, slideshowOverlay, superGroupElement);
					}
					slideshowHashMap.remove(index);
					
				}
			}
		} 
	}
	
	/**
	 * Appends the slideshow to the super group's list unless that exact object, as judged by
	 * contains, is already in it, creating the list when the key is absent.
	 */
	public static void addSlideshowInIndicator(HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap, SlideshowOverlay slideshowOverlay, Integer superGroupElement) {
		ArrayList<SlideshowOverlay> slidOverlays = null;
		if (slideshowHashMap.containsKey(superGroupElement)) {
			slidOverlays = slideshowHashMap.get(superGroupElement);
			if (slidOverlays.contains(slideshowOverlay)) {
				return;
			}
		} else {
			slidOverlays = new ArrayList<SlideshowOverlay>();
		}
		slidOverlays.add(slideshowOverlay);
		slideshowHashMap.put(superGroupElement, slidOverlays);
	}

	/**
	 * Adds up the children's heights into an int, truncating after every addition; each child id
	 * must be present in the map.
	 */
	private static void obtainContentHeight(SlideshowGroupOverlay sgo,
			LinkedHashMap<Integer, Overlay> newLinkedHashMap) {
		int scrollHeight = 0;
		for (Integer id : sgo.children) {
			Overlay sub = newLinkedHashMap.get(id);
			scrollHeight += sub.h;
		}
		sgo.scrollHeight = scrollHeight;
	}

	/**
	 * All the contents are re-inserted; the slideshow group overlay is placed before its first target and becomes the parent of its targets.
	 * @param sgo
	 * @param targetIds
	 * @param hashMap
	 * @return
	 */
	public static LinkedHashMap<Integer, Overlay> insertSlideshowGroupOverlayInOverlayHashMaps(SlideshowGroupOverlay sgo, Set<Integer> targetIds, LinkedHashMap<Integer, Overlay> hashMap) {
		// sgo is inserted just before the first target that shares its parent, so it precedes its
		// children in the map order; if no such target exists, sgo is never added.
		LinkedHashMap<Integer, Overlay> newHashMap = new LinkedHashMap<Integer, Overlay>();
		boolean inserted = false;
		for (Entry<Integer, Overlay> entry : hashMap.entrySet()) {
			// the targets are replaced by the slideshow group as children of its parent
			if (entry.getValue().id == sgo.parent_id) {
				// The parent group loses the targets from its children and gains sgo.id at the end
				// of its children list.
				GroupOverlay groupOverlay = (GroupOverlay)entry.getValue();
				removeChildrenInTargetIdsFromParent(groupOverlay, targetIds);
				groupOverlay.addChild(sgo.id);
			}
			// here the overlays with the same parent that are targets get the slideshow group as parent
			if (hasSameParent(entry.getValue(), sgo) && isTargetOverlay(entry.getValue(), targetIds)) {
				if (!inserted) {
					newHashMap.put(sgo.id, sgo);
					inserted = true;
				} 
				entry.getValue().parent_id = sgo.id;
			}
			newHashMap.put(entry.getKey(), entry.getValue());
		}
		return newHashMap;
	}
	
	/**
	 * Same id comparison as slideshowExistsInList, but it accepts any overlay type.
	 */
	public static boolean containsSlideshow(ArrayList<SlideshowOverlay> slideshowList, Overlay overlay) {
		for (SlideshowOverlay slideshowOverlay : slideshowList) {
			if (slideshowOverlay.id == overlay.id)
				return true;
		}
		return false;
	}
	
	private static boolean hasSameParent(Overlay actualOverlay, Overlay otherOverlay) {
		return actualOverlay.parent_id == otherOverlay.parent_id ;
	}
	
	/**
	 * A target id matches either the overlay's id or the id less Constants.SHIFT_VALUE, so targets
	 * can be stored without the offset that the overlay carries.
	 */
	private static boolean isTargetOverlay(Overlay overlay, Set<Integer> targetIds) {
		return targetIds.contains(overlay.id) || targetIds.contains(overlay.id - Constants.SHIFT_VALUE);
	}
	
	/**
	 * The targetids with the same id or with a difference of 99999 are removed
	 * @param group
	 * @param targetIds
	 */
	private static void removeChildrenInTargetIdsFromParent(GroupOverlay group, Set<Integer> targetIds) {
		for (Integer id : targetIds) {
			// The offset id is removed only when removing the plain id reports that nothing was
			// removed.
			if (!group.removeChild(id)) {
				group.removeChild(id+Constants.SHIFT_VALUE);
			}
		}
	}
	
	/**
	 * The plain id is tried first, then the id plus Constants.SHIFT_VALUE, and ids found under
	 * neither are ignored. Children are added in the iteration order of the set, not in document
	 * order.
	 */
	private static void addChildrenFromTargetIds(GroupOverlay group, Set<Integer> targetIds, LinkedHashMap<Integer, Overlay> hashMap) {
		for (Integer id : targetIds) {
			if (hashMap.containsKey(id)) {
				group.addChild(id);
			} else if (hashMap.containsKey(id+Constants.SHIFT_VALUE)) {
				group.addChild(id+Constants.SHIFT_VALUE);
			}
		}
	}
	
	/**
	 * Registers a closing button under its parent's id according to its action. A radio-on button
	 * is paired with the most recent radio-off that closed before it under the same parent. For
	 * example, if radio-off 7 closes and then radio-on 5 and 6 close, 5 maps to 7 and 6 maps to
	 * null.
	 */
	private static void linkRadioOffWithRadioOn(Overlay overlay, HashMap<Integer, 
			ArrayList<Integer>> toggleHashMap, 
			HashMap<Integer, LinkedHashMap<Integer, Integer>> radioOnHashMap, 
			HashMap<Integer, ArrayList<Integer>> radioOffHashMap, 
			HashMap<Integer, Integer> radioAllOffHashMap, 
			HashMap<Integer, ArrayList<Integer>> toggleGroupHashMap) {
		if (overlay instanceof ButtonOverlay) {
			ButtonOverlay button = (ButtonOverlay)overlay;
			if (button.buttonAction.equals(ButtonAction.ButtonActionRadioOn)) {
				LinkedHashMap<Integer, Integer> matching;
				if (!radioOnHashMap.containsKey(overlay.parent_id))
					matching = new LinkedHashMap<Integer, Integer>();
				else
					matching = radioOnHashMap.get(overlay.parent_id);
				Integer radioOffId = null;
				if (radioOffHashMap.get(overlay.parent_id) != null) {
					radioOffId = radioOffHashMap.get(overlay.parent_id).get(radioOffHashMap.get(overlay.parent_id).size()-1);
				}
				// a radio off id is matched to only one radio on button, the others get null
				if (!matching.containsValue(radioOffId)) {
					matching.put(overlay.id, radioOffId);
				} else {
					matching.put(overlay.id, null);
				}
				radioOnHashMap.put(overlay.parent_id, matching);
				// The first radio or toggle button under a parent fixes the group's target list,
				// and the map stores that button's own target_ids list, not a copy of it.
				if (!toggleGroupHashMap.containsKey(overlay.parent_id)) {
					toggleGroupHashMap.put(overlay.parent_id, button.target_ids);
				}
			} else if (button.buttonAction.equals(ButtonAction.ButtonActionRadioOff)) {
				ArrayList<Integer> radioOffArray;
				if (!radioOffHashMap.containsKey(overlay.parent_id))
					radioOffArray = new ArrayList<Integer>();
				else
					radioOffArray = radioOffHashMap.get(overlay.parent_id);
				radioOffArray.add(overlay.id);
				radioOffHashMap.put(overlay.parent_id, radioOffArray);
				if (!toggleGroupHashMap.containsKey(overlay.parent_id)) {
					toggleGroupHashMap.put(overlay.parent_id, button.target_ids);
				}
			} else if (button.buttonAction.equals(ButtonAction.ButtonActionRadioAllOff)) {
				// Only one radio-all-off button is kept per parent; the last one to close wins.
				radioAllOffHashMap.put(overlay.parent_id, overlay.id);
			} else if (button.buttonAction.equals(ButtonAction.ButtonActionToggle)) {
				ArrayList<Integer> toggleArray;
				if (!toggleHashMap.containsKey(overlay.parent_id))
					toggleArray = new ArrayList<Integer>();
				else
					toggleArray = toggleHashMap.get(overlay.parent_id);
				toggleArray.add(overlay.id);
				toggleHashMap.put(overlay.parent_id, toggleArray);
				if (!toggleGroupHashMap.containsKey(overlay.parent_id)) {
					toggleGroupHashMap.put(overlay.parent_id, button.target_ids);
				}
			}
		}
	}
	
	private static void linkVideoToGroup(Overlay overlay, HashMap<Integer, ArrayList<Overlay>> videoGroupHashMap) {
		// A video that closes replaces any earlier list for the same parent, so only siblings
		// closing after the last video are collected.
		if (overlay instanceof VideoOverlay) {
			ArrayList<Overlay> videoOverlays = new ArrayList<Overlay>();
			videoOverlays.add(overlay);
			videoGroupHashMap.put(overlay.parent_id, videoOverlays);
		} else if (videoGroupHashMap.containsKey(overlay.parent_id)) {
			ArrayList<Overlay> videoOverlays = videoGroupHashMap.get(overlay.parent_id);
			videoOverlays.add(overlay);
			videoGroupHashMap.put(overlay.parent_id, videoOverlays);
		}
	}
	
	/**
	 * Runs at the group's end tag. The group's bounds become the box around all keyframes of its
	 * scroll animation, read as x, y, w, h, and around its other children. Keyframes (0,100,50,50)
	 * and (200,300,50,50) give a box from 0,100 to 250,350, so w and h are 250.
	 */
	private static void fixScrollAnimationGroupSize(Overlay overlay, HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps) {
		if (scrollAnimationHashMap.containsKey(overlay.id)) {
			float maxX = -99999;
			float maxY = -99999;
			float minX = 99999;
			float minY = 99999;
			for (ArrayList<Float> floats : scrollAnimationHashMap.get(overlay.id).getKeyFrames()) {
				if (minX > floats.get(0)) {
					minX = floats.get(0);
				}
				if (minY > floats.get(1)) {
					minY = floats.get(1);
				}
				if (maxX < floats.get(0) + floats.get(2)) {
					maxX = floats.get(0) + floats.get(2);
				}
				if (maxY < floats.get(1) + floats.get(3)) {
					maxY = floats.get(1) + floats.get(3);
				}
			}
			ScrollAnimationGroupOverlay sago = (ScrollAnimationGroupOverlay)overlay;
			// the bounds are widened by the children that are neither the target nor the animation
			for (Integer childId : sago.children) {
				// The target, its id plus Constants.SHIFT_VALUE, and the animation itself are
				// excluded, so only the remaining children widen the box.
				if (sago.targetID == childId || Constants.SHIFT_VALUE+sago.targetID == childId || childId == scrollAnimationHashMap.get(overlay.id).id) { 
					continue;
				}
				// The child is found in the parent's map because reorderOverlays has already moved
				// the group's members there.
				Overlay child = overlayHashMaps.get(overlay.parent_id).get(childId);
				ArrayList<Float> floats = new ArrayList<Float>(Arrays.asList(child.x, child.y, child.w, child.h));
				if (overlayHashMaps.containsKey(overlay.parent_id)) {
					if (minX > floats.get(0)) {
						minX = floats.get(0);
					}
					if (minY > floats.get(1)) {
						minY = floats.get(1);
					}
					if (maxX < floats.get(2) + floats.get(0)) {
						maxX = floats.get(2) + floats.get(0);
					}
					if (maxY < floats.get(3) + floats.get(1)) {
						maxY = floats.get(3) + floats.get(1);
					}
				}
			}
			overlay.w = maxX - minX;
			overlay.h = maxY - minY;
			// Without a path, the group moves to the top-left of the box and each keyframe becomes
			// relative to it; in the example above, (200,300) becomes (200,200).
			if (!scrollAnimationHashMap.get(overlay.id).isWithPath) {
				overlay.x = minX;
				overlay.y = minY;
				for (ArrayList<Float> floats : scrollAnimationHashMap.get(overlay.id).getKeyFrames()) {
					floats.set(0, floats.get(0) - overlay.x);
					floats.set(1, floats.get(1) - overlay.y);
				}
			}
		}
	}
	
	/**
	 * Copies the geometry of the group's sequence overlay onto the group; it reads the group's own
	 * map, so it has to run before reorderOverlays removes that map.
	 */
	private static void fixSequenceGroupSize(Overlay overlay, HashMap<Integer, SequenceOverlay> sequenceHashMap, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps) {
		if (sequenceHashMap.containsKey(overlay.id)) {
			Overlay rect = overlayHashMaps.get(overlay.id).get(sequenceHashMap.get(overlay.id).id);
			overlay.x = rect.x;
			overlay.y = rect.y;
			overlay.w = rect.w;
			overlay.h = rect.h;
		}
	}
	
	private static void linkFlipButtonWithGroup(Overlay overlay, HashMap<Integer, Integer> flipButtonHashMap, LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps) {
		// Only one flip button is recorded per parent, so the last flip button to close under a
		// group wins.
		if (overlay instanceof ButtonOverlay && ((ButtonOverlay)overlay).buttonAction.equals(ButtonAction.ButtonActionFlip)) {
			flipButtonHashMap.put(overlay.parent_id, overlay.id);
		}
	}

	/**
	 * For every overlay in the final map, picks the overlay whose coordinates stand for it, then
	 * registers it in content bins with a margin of one bin above and two below. Only the listed
	 * media and animation types are also registered in activation bins, with no extra bin above
	 * and one below.
	 */
	private static void createContentAndActivationBins(
			LinkedHashMap<Integer, Overlay> overlayHashMap,
			Article article,
			HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap,
			HashMap<Integer, AnimationOverlay> animationHashMap,
			HashMap<Integer, SequenceOverlay> sequenceHashMap,
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap) {
		HashMap<Integer, Integer> scrollAnimationFriendHashMap = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> slideshowAnimationFriendHashMap = new HashMap<Integer, Integer>();
		Overlay overlay;
		if(article.overlayHashMap == null) {
			return;
		}
		// The two friend maps are filled as the loop proceeds, so the chained lookups work for
		// descendants that come after their ancestor in map order, which reorderOverlays ensures.
		for (Entry<Integer, Overlay> entry : article.overlayHashMap.entrySet()) {
			overlay = entry.getValue();
			Overlay overlayWithCoordinates = getOverlayWithCorrespondingCoordinates(overlayHashMap, overlay, scrollAnimationFriendHashMap, slideshowAnimationFriendHashMap, scrollAnimationHashMap, animationHashMap, sequenceHashMap, slideshowHashMap);
			linkContentBinsToOverlaysNEW(overlay, overlayWithCoordinates, article, 1, 2);
			linkActivationBinsToOverlaysNEW(overlay, overlayWithCoordinates, article, 0, 1);
		}
	}
	
	/**
	 * Bins are half a page tall. With pageHeight 1000, y 1200, h 300 and totalHeight 5000:
	 * binHeight is 500 and minBin is (int)2.4 + 1 = 3. The int-over-float division does not floor,
	 * so maxBin is ceil(300 / 500) = 1. With subY 1 and addY 2, i runs from 0 to 5, and bins 1 to
	 * 5 are added because 0 and anything above 10 are skipped.
	 */
	public static void linkContentBinsToOverlaysNEW(Overlay overlay, Overlay oWC, Article chapter, int subY, int addY) {
		float binHeight = chapter.pageHeight / 2.0f;
		int minBin = (int)(oWC.y / binHeight) + 1;
		int maxBin = (int) Math.ceil((-((int)oWC.y / binHeight)*(binHeight) + oWC.y + oWC.h) / binHeight);
		for (int i = minBin - subY-addY; i < (minBin + maxBin + subY + 1); i++) {
			if (i <= 0 || i > (int)(chapter.totalHeight / binHeight))
				continue;
			chapter.addContentBins(i, overlay.id);
		}
	}

	/**
	 * 
	 * @param overlay - the overlay that where the action is executed
	 * @param oWC - the overlay with the correct coordinates
	 * @param chapter the chapter where the overlay is full height and width
	 * @param subY - the number of bins above
	 * @param addY - the number of bins below
	 */
	public static void linkActivationBinsToOverlaysNEW(Overlay overlay, Overlay oWC, Article chapter, int subY, int addY) {
		// Only video, map, audio, animation, sequence and in-web overlays get activation bins.
		// With the same numbers as above, subY 0 and addY 1 make i run from 2 to 4.
		if (overlay instanceof VideoOverlay || overlay instanceof MapOverlay || overlay instanceof AudioOverlay  || overlay instanceof AnimationOverlay || overlay instanceof SequenceOverlay || overlay instanceof InWebOverlay) {
			float binHeight = chapter.pageHeight / 2.0f;
			int minBin = (int)(oWC.y / binHeight) + 1;
			int maxBin = (int) Math.ceil((-((int)oWC.y / binHeight)*(binHeight) + oWC.y + oWC.h) / binHeight);
			for (int i = minBin - subY-addY; i < (minBin + maxBin + subY + 1); i++) {
				if (i <= 0 || i > (int)(chapter.totalHeight / binHeight))
					continue;
				chapter.addActivationBins(i, overlay.id);
			}
		}
	}
	
	/**
	 * Appends a copy of the last keyframe to scroll animations without a path, after
	 * calculateInitialPage when the range follows the page. It needs at least one keyframe. A copy
	 * is required because fixScrollAnimationGroupSize later shifts every keyframe list in place,
	 * and the same list added twice would be shifted twice.
	 */
	private static void fixScrollAnimation(Overlay overlay, Article article) {
		if (overlay instanceof ScrollAnimationOverlay) {
			ScrollAnimationOverlay sao = (ScrollAnimationOverlay)overlay;
			if (!sao.isWithPath) {
				if (sao.autoRangeToPage) {
					sao.calculateInitialPage(article);
				}
				sao.addKeyFrame(new ArrayList<Float>(sao.getKeyFrames().get(sao.getKeyFrames().size() -1)));
			}
		}
	}
	
	/**
	 * Chooses the overlay whose position is used for binning. Members of a scroll animation group,
	 * and their descendants through the friend maps, use that group. Members of a slideshow group
	 * present in the map use the group, while a slideshow listed under its parent keeps itself. An
	 * animation or sequence becomes a 1×1 box at its first keyframe or own position, and their
	 * siblings use the enclosing group. Anything else keeps its own coordinates.
	 */
	private static Overlay getOverlayWithCorrespondingCoordinates(LinkedHashMap<Integer, Overlay> linkedHashMap, 
			Overlay overlay, HashMap<Integer, Integer> scrollAnimationFriendHashMap, 
			HashMap<Integer, Integer> slideshowAnimationFriendHashMap,
			HashMap<Integer, ScrollAnimationOverlay> scrollAnimationHashMap,
			HashMap<Integer, AnimationOverlay> animationHashMap,
			HashMap<Integer, SequenceOverlay> sequenceHashMap,
			HashMap<Integer, ArrayList<SlideshowOverlay>> slideshowHashMap) {
		if (scrollAnimationHashMap.containsKey(overlay.parent_id)) {
			scrollAnimationFriendHashMap.put(overlay.id, overlay.parent_id);
			overlay = linkedHashMap.get(overlay.parent_id);
		} else if (scrollAnimationFriendHashMap.containsKey(overlay.parent_id)) {
			scrollAnimationFriendHashMap.put(overlay.id, scrollAnimationFriendHashMap.get(overlay.parent_id));
			overlay = linkedHashMap.get(scrollAnimationFriendHashMap.get(overlay.parent_id));
		} else if (slideshowHashMap.containsKey(overlay.parent_id) && linkedHashMap.get(overlay.parent_id) != null) {
			slideshowAnimationFriendHashMap.put(overlay.id, overlay.parent_id);
			overlay = linkedHashMap.get(overlay.parent_id);
		} else if (slideshowHashMap.containsKey(overlay.parent_id) && containsSlideshow(slideshowHashMap.get(overlay.parent_id), overlay)){
			slideshowAnimationFriendHashMap.put(overlay.id, overlay.id);
		} else if (slideshowAnimationFriendHashMap.containsKey(overlay.parent_id)) {
			slideshowAnimationFriendHashMap.put(overlay.id, slideshowAnimationFriendHashMap.get(overlay.parent_id));
			overlay = linkedHashMap.get(slideshowAnimationFriendHashMap.get(overlay.parent_id));
		} else if (animationHashMap.containsKey(overlay.parent_id)) {
			if (overlay instanceof AnimationOverlay) {
				ArrayList<ArrayList<Float>> keyFrames = ((AnimationOverlay)overlay).getKeyFrames();
				overlay = new Overlay();
				overlay.x = keyFrames.get(0).get(0);
				overlay.y = keyFrames.get(0).get(1);
				overlay.w = 1;
				overlay.h = 1;
			} else {
				overlay = linkedHashMap.get(overlay.parent_id);
			}
		} else if (sequenceHashMap.containsKey(overlay.parent_id)) {
			if (overlay instanceof SequenceOverlay) {
				Overlay sequ = new Overlay();
				sequ.x = overlay.x;
				sequ.y = overlay.y;
				sequ.w = 1;
				sequ.h = 1;
				overlay = sequ;
			} else {
				overlay = linkedHashMap.get(overlay.parent_id);
			}
		}
		return overlay;
	}

	/**
	 * Runs on the slideshow's end tag. It looks up each asset in the parent's map, first by id and
	 * then by id plus Constants.SHIFT_VALUE, and records the asset's width for horizontal
	 * slideshows or its height otherwise. Assets found under neither id are skipped.
	 */
	private static void addSlideshowAssetHeights(
			LinkedHashMap<Integer, LinkedHashMap<Integer, Overlay>> overlayHashMaps,
			Overlay overlay) {
		if (overlay instanceof SlideshowOverlay) {
			SlideshowOverlay slideshowOverlay = (SlideshowOverlay)overlay;
			Iterator<Entry<Integer, Float>> it = slideshowOverlay.getOverlayAssetsToHeight().entrySet().iterator();
			while (it.hasNext()) {
				Entry<Integer, Float> entry = it.next();
				Overlay slideshowAsset;
				if (overlayHashMaps.get(overlay.parent_id).get(entry.getKey()) != null)
					slideshowAsset = overlayHashMaps.get(overlay.parent_id).get(entry.getKey());
				else
					slideshowAsset = overlayHashMaps.get(overlay.parent_id).get(entry.getKey() + Constants.SHIFT_VALUE);
				if (slideshowAsset == null) {
					continue;
				}
				if (slideshowOverlay.isHorizontal)
					slideshowOverlay.addOverlayAssets(entry.getKey(), slideshowAsset.w);
				else
					slideshowOverlay.addOverlayAssets(entry.getKey(), slideshowAsset.h);
			}
		}
	}
	
	public static void editGroupSizes(Article chapter) {
		int size = chapter.overlayHashMap.size();
		List<Overlay> overlayList = new ArrayList<Overlay>(chapter.overlayHashMap.values());
		Overlay overlay;
		// Walking from the last entry to the first fits groups listed after their enclosing group
		// first, so the enclosing group then measures children that have already been fitted.
		for (int i = size - 1; i > -1; i--) {
			overlay = overlayList.get(i);
			// only if the group is actually a group overlay, and this group is not a slideshow, scroll_animation group, or a video group, only the groups are edited
			if (overlay instanceof GroupOverlay && !(overlay instanceof SlideshowGroupOverlay) && !(overlay instanceof ScrollAnimationGroupOverlay) && !(overlay instanceof VideoGroupOverlay)) {
				GroupOverlay groupOverlay = (GroupOverlay)overlay;
				fixGroupSize(groupOverlay, chapter.overlayHashMap, groupOverlay.children);
			}
		} 
	}

	/**
	 * This method fits the group size considering only the child dimensions.
	 * @param groupOverlay - the specific group overlay
	 * @param overlayHashMap - the overlay hash map of the overlay
	 * @param children - the children ids of the group overlay
	 */
	public static void fixGroupSize(GroupOverlay groupOverlay, HashMap<Integer, Overlay> overlayHashMap, ArrayList<Integer> children) {
		// minX and minY collect the smallest child x and y, and maxX and maxY the largest right
		// and bottom edges. For children (10,20,100,50) and (50,5,30,30), the
		// group becomes x 10, y 5, w 100, h 65. With no children, the group is left at x 99999
		// with a negative size.
		float maxX = -99999, maxY = -99999, minX = 99999, minY = 99999;
		for (Integer id : children) {
			if (minX > overlayHashMap.get(id).x)
				minX = overlayHashMap.get(id).x;
			if (minY > overlayHashMap.get(id).y)
				minY = overlayHashMap.get(id).y;
			if (maxX < overlayHashMap.get(id).w + overlayHashMap.get(id).x)
				maxX = overlayHashMap.get(id).w + overlayHashMap.get(id).x;
			if (maxY < overlayHashMap.get(id).h + overlayHashMap.get(id).y)
				maxY = overlayHashMap.get(id).h + overlayHashMap.get(id).y;
		}
		groupOverlay.x = minX;
		groupOverlay.y = minY;
		groupOverlay.w = maxX - minX;
		groupOverlay.h = maxY - minY;
	}
	
	/**
	 * The context must be an Activity or the cast throws; true requests landscape and false
	 * requests portrait.
	 */
	public static void setOrientation(Context context, boolean fixOrientation) {
		if (fixOrientation) {
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
