package com.quavomex.buttonview.classes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.buttonview.overlays.Overlay;
import com.quavomex.buttonview.utils.DeviceUtils;
import com.quavomex.buttonview.utils.DisplayMetricsWithoutNavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One page with its overlays, layout sizes and display scale. It travels between components as a
 * Parcelable.
 */
public class Article implements Parcelable {
    /**
     * List of all Overlays contained in one page (Article)
     */
    public LinkedHashMap<Integer, Overlay> overlayHashMap = new LinkedHashMap<>();

    /**
     * For ActiveItems only. It contains a list of pageIds in which the ActiveItem should be shown.
     */
    private HashMap<Integer, ArrayList<Integer>> contentBins = new HashMap<>();

    /**
     * For ActiveItems only. It contains a list of pageIds in which the ActiveItem should be activated
     */
    private HashMap<Integer, ArrayList<Integer>> activationBins = new HashMap<>();

    /**
     * Width of the highest definition available for this page
     */
    public float totalWidth;

    /**
     * Height of the highest definition available for this page
     */
    public float totalHeight;

    /**
     * Customized width of the page
     */
    public float pageWidth;

    /**
     * Customized height of the page
     */
    public float pageHeight;

    /**
     * Horizontal margin in the image to center the article
     */
    public float x_margin;

    /**
     * Vertical margin in the image to center the article
     */
    public float y_margin;

    /**
     * Factor between pageSize and screenWidth available
     */
    public float scale;

    /**
     * Page Number
     */
    public int articleTag;

    /**
     * Title of the Page
     */
    public String title;

    /**
     * Identification of this page's parent
     */
    public Integer parentId;

    /**
     * Version of the Plugin
     */
    public String pluginVersion;

    /**
     * If local, contains the location of the original zipped file
     */
    public String file_string;

    /**
     * If local, determines whether the files are stored into APP local storage or External (OBB)
     */
    public boolean isLocal;

    /**
     * If true, enables 2 finger horizontal scroll when zooming
     */
    public boolean isHorizontal;

    /**
     * If true, slide to the right or left
     */
    public boolean pagingEnabled;

    /**
     * Values to determine the type of orientation, A (vertical), B (inverse), C(horizontal) and D(paisaje)
     */
    public enum OrientationType {
        TYPE_A, TYPE_B, TYPE_C, TYPE_D
    }

    public Article() {

    }

    /**
     * Keeps the caller's map instance itself, so later addOverlay calls change that same map.
     */
    public Article(LinkedHashMap<Integer, Overlay> overlayHashMap) {
        this.overlayHashMap = overlayHashMap;
    }

    /**
     * Appends overlayId to the list for pageId and creates the list on first use. Duplicates are
     * kept, in call order.
     */
    public void addContentBins(int pageId, Integer overlayId) {
        if (contentBins.containsKey(pageId)) {
            ArrayList<Integer> overlayIdList = contentBins.get(pageId);
            overlayIdList.add(overlayId);
            contentBins.put(pageId, overlayIdList);
        } else {
            ArrayList<Integer> overlayIdList = new ArrayList<>();
            overlayIdList.add(overlayId);
            contentBins.put(pageId, overlayIdList);
        }
    }

    public void addActivationBins(int pageId, Integer overlayId) {
        if (activationBins.containsKey(pageId)) {
            ArrayList<Integer> overlayIdList = activationBins.get(pageId);
            overlayIdList.add(overlayId);
            activationBins.put(pageId, overlayIdList);
        } else {
            ArrayList<Integer> overlayIdList = new ArrayList<>();
            overlayIdList.add(overlayId);
            activationBins.put(pageId, overlayIdList);
        }
    }

    /**
     * Returns the live map, so a caller's changes show here and are written by writeToParcel.
     */
    public HashMap<Integer, ArrayList<Integer>> getContentBins() {
        return contentBins;
    }

    public HashMap<Integer, ArrayList<Integer>> getActivationBins() {
        return activationBins;
    }

    /**
     * Keyed by overlay.id. An overlay with an id already present replaces the old one but keeps
     * its original place in iteration order.
     */
    public void addOverlay(Overlay overlay) {
        overlayHashMap.put(overlay.id, overlay);
    }

    /**
     * Replaces the whole map rather than merging, so overlays added before are dropped.
     */
    public void addOverlays(LinkedHashMap<Integer, Overlay> overlayHashMap) {
        this.overlayHashMap = overlayHashMap;
    }

    /**
     * Sets scale from pageWidth and pageHeight, which must be set first. A zero page size gives an
     * infinite or NaN scale, not an exception. context must be an Activity because of the cast.
     * When fixOrientation is true, screen_width is taken from fullWidth; when false, the two sides
     * are swapped.
     */
    public void initArticle(Context context, boolean fixOrientation) {
        /* Calculates the scale between screen size */
        DisplayMetricsWithoutNavBar size = DeviceUtils.getScreenSize((Activity) context);

        //Get screen orientation. (Could be portrait of landscape)
        boolean isOrientationPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        float screen_width;
        float screen_height;

        if (isOrientationPortrait) {
            // CASE A or B:
            // Get the width and height of the device screen depending on the page width or height
            screen_width = fixOrientation ? size.fullWidth : size.fullHeight;
            screen_height = fixOrientation ? size.fullHeight : size.fullWidth;
        } else {
            // CASE C or D:
            // Landscape orientation
            screen_width = fixOrientation ? size.fullWidth : size.fullHeight;
            screen_height = fixOrientation ? size.fullHeight : size.fullWidth;
        }

        // Smaller screen side goes to scaled_width, larger one to scaled_height
        float scaled_width;
        float scaled_height;

        // A square screen takes the else branch, which yields the same two values.
        if (screen_height > screen_width) {
            scaled_width = screen_width;
            scaled_height = screen_height;
        } else {
            scaled_width = screen_height;
            scaled_height = screen_width;
        }

        // We need to know the orientation type of the article, based in the 2D screen space.
        OrientationType adType = getOrientationType(context, fixOrientation, scaled_width, scaled_height, pageWidth, pageHeight);
        // Based on the previous orientation type, and if the screen is in vertical or landscape, we scale it.
        if (isOrientationPortrait) {
            // Example: portrait, fixOrientation true, screen 1080x1920, page 768x1024. Since
            // 768/1024 = 0.75 > 1080/1920 = 0.5625, the type is TYPE_B, so scale = 1080 / 768 =
            // 1.40625.
            if (fixOrientation) {
                if (adType.equals(OrientationType.TYPE_A)) {
                    //CASE A
                    scale = scaled_height / pageHeight;
                } else {
                    //CASE: B
                    scale = scaled_width / pageWidth;
                }
            } else {
                if (adType.equals(OrientationType.TYPE_C)) {
                    // CASE C
                    scale = scaled_height / pageWidth;
                } else {
                    // CASE D
                    scale = scaled_width / pageHeight;
                }
            }

        } else {
            if (fixOrientation) {
                if (adType.equals(OrientationType.TYPE_C)) {
                    // CASE C
                    scale = scaled_height / pageWidth;
                } else {
                    // CASE D
                    scale = scaled_width / pageHeight;
                }
            } else {
                if (adType.equals(OrientationType.TYPE_A)) {
                    //CASE A
                    scale = scaled_height / pageHeight;
                } else {
                    //CASE: B
                    scale = scaled_width / pageWidth;
                }
            }
        }
    }

    /**
     * Classifies the page against the screen aspect ratio. initArticle passes the smaller screen
     * side as screen_width. In each branch the first type means the page ratio is larger than the
     * screen ratio; equal ratios take the else type.
     */
    public OrientationType getOrientationType(Context context, boolean fixOrientation, float screen_width, float screen_height, float articleWidth, float articleHeight) {
        boolean isOrientationPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isOrientationPortrait) {
            if (fixOrientation) {
                if (articleWidth / articleHeight > screen_width / screen_height) { //CASE B
                    return OrientationType.TYPE_B;
                } else { //CASE A
                    return OrientationType.TYPE_A;
                }
            } else {
                if (articleHeight / articleWidth > screen_width / screen_height) { //CASE D
                    return OrientationType.TYPE_D;
                } else { //CASE C
                    return OrientationType.TYPE_C;
                }

            }
        } else {
            if (fixOrientation) {
                if (articleWidth / articleHeight > screen_height / screen_width) { //CASE C
                    return OrientationType.TYPE_C;
                } else { //CASE D
                    return OrientationType.TYPE_D;
                }
            } else {
                if (articleHeight / articleWidth > screen_height / screen_width) { //CASE A
                    return OrientationType.TYPE_A;
                } else { //CASE B
                    return OrientationType.TYPE_B;
                }

            }
        }
    }

    /**
     * Example: screen 1080x1920, page 768x1024, 63 px status bar. scaleWidth is 1.40625 and
     * scaleHeight is 1.875. x_margin = max(0, (1080 - 63 - 1080) / 2) = 0 and y_margin = (1920 -
     * 63 - 1.40625 * 1024) / 2 = 208.5.
     */
    public void setMargins(Context context) {
        DisplayMetricsWithoutNavBar size = DeviceUtils.getScreenSize((Activity) context);
        float screenHeight = size.fullHeight;
        float screenWidth = size.fullWidth;

        float scaleWidth;
        float scaleHeight;
        float minScale;
        float maxScale;

        scaleWidth = screenWidth / pageWidth;
        scaleHeight = screenHeight / pageHeight;

        if (scaleHeight >= scaleWidth) {
            minScale = scaleWidth;
        } else {
            minScale = scaleHeight;
        }
        if (scaleHeight < scaleWidth) {
            maxScale = scaleHeight;
        } else {
            maxScale = scaleWidth;
        }
        float statusbar = getStatusBarHeight(context);

        // The status bar height is subtracted on both axes, and negative results clamp to 0.
        x_margin = Math.max(0f, (screenWidth - statusbar - minScale * pageWidth) / 2);
        y_margin = Math.max(0f, (screenHeight - statusbar - maxScale * pageHeight) / 2);
    }
    /**
     * Returns 0 when there is no status_bar_height dimension, since getIdentifier returns 0 for a
     * missing resource.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * True when version one is equal to or newer than two, comparing dot-separated parts as
     * numbers, so "1.10" beats "1.9". Parts of two beyond the length of one are ignored, so "1.2"
     * against "1.2.5" is true. A null one matches only a null two, and a non-null one beats a null
     * two. Non-numeric parts throw NumberFormatException.
     */
    public static boolean pluginEqualGreaterThan(String one, String two){
        if(one == null) return two == null;
        if(two == null) return true;

        String[] oneParts = one.split("\\.");
        int count = 0;
        int oneVersion;
        int twoVersion;
        for (String part:oneParts ) {
            oneVersion = Integer.valueOf(part);
            String[] twoParts = two.split("\\.");

            // Parts missing from two count as 0, so "1.2.1" against "1.2" is true.
            if (twoParts.length-1 >= count) twoVersion = Integer.valueOf(twoParts[count]);
            else twoVersion = 0;

            if(oneVersion > twoVersion) return true;
            if(oneVersion < twoVersion) return false;
            count++;
        }
        return true;
    }

    /**
     * This write order is the format: Article(Parcel) must read the same fields in the same order,
     * including the trailing isLocal byte, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(overlayHashMap);
        dest.writeValue(contentBins);
        dest.writeValue(activationBins);
        dest.writeString(title);
        // A presence byte goes before parentId so that null survives the round trip.
        if (parentId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(parentId);
        }
        dest.writeString(pluginVersion);
        dest.writeString(file_string);
        dest.writeByte((byte) (isLocal ? 0x01 : 0x00));
        dest.writeByte((byte) (isHorizontal ? 0x01 : 0x00));
        dest.writeByte((byte) (pagingEnabled ? 0x01 : 0x00));
        dest.writeFloat(totalWidth);
        dest.writeFloat(totalHeight);
        dest.writeFloat(pageWidth);
        dest.writeFloat(pageHeight);
        dest.writeFloat(x_margin);
        dest.writeFloat(y_margin);
        dest.writeFloat(scale);
        dest.writeInt(articleTag);
        dest.writeByte((byte) (isLocal ? 0x01 : 0x00));
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    protected Article(Parcel in) {
        in.readMap(overlayHashMap, Overlay.class.getClassLoader());
        contentBins = (HashMap<Integer, ArrayList<Integer>>) in.readValue(HashMap.class.getClassLoader());
        activationBins = (HashMap<Integer, ArrayList<Integer>>) in.readValue(HashMap.class.getClassLoader());
        title = in.readString();
        if (in.readByte() == 0x00) {
            parentId = null;
        } else {
            parentId = in.readInt();
        }
        pluginVersion = in.readString();
        file_string = in.readString();
        isLocal = in.readByte() != 0x00;
        isHorizontal = in.readByte() != 0x00;
        pagingEnabled = in.readByte() != 0x00;
        totalWidth = in.readFloat();
        totalHeight = in.readFloat();
        pageWidth = in.readFloat();
        pageHeight = in.readFloat();
        x_margin = in.readFloat();
        y_margin = in.readFloat();
        scale = in.readFloat();
        articleTag = in.readInt();
        isLocal = in.readByte() != 0x00;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
