/*
 * Turns either explicit keyframes or a Bezier path into a scroll-driven animation for a target
 * overlay, and carries that setup across a Parcel. Keyframes added directly also update a running
 * vertical path length. Path points are refined by fillKeyFramesFromPaths through repeated
 * midpoint splits, then turned into keyframes sized from the target's frame. addContentFrame must
 * run before fillKeyFramesFromPaths or addScaleFactors, since both read imageFrame.
 * setScaleFactors fills scaleXs and scaleYs in step with keyFrames, calculateInitialPage picks a
 * starting page from keyframe y values, and setContentInView hands the whole object to an
 * ArticleScrollView.
 */
package com.quavomex.buttonview.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.customviews.ScrollAnimationView;
import com.quavomex.buttonview.utils.Easing;
import com.quavomex.buttonview.utils.MyMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Scroll-driven animation for one target overlay. Keyframes from addKeyFrame are lists of [x, y,
 * w, h, alpha]. Path points are [x, y, inX, inY, outX, outY, ...], where elements 2-3 are the
 * incoming handle and 4-5 the outgoing handle.
 */
public class ScrollAnimationOverlay extends Overlay{

    public boolean                     isWithPath;
    /**
     * Each entry is [x, y, w, h, alpha], and alphas, scaleXs and scaleYs are appended in step with
     * it; the final duplicate and the loop step can add the same list object twice.
     */
    private ArrayList<ArrayList<Float>> keyFrames = new ArrayList<>();
    /**
     * Each pass of fillKeyFramesFromPaths replaces this list with a refined one whose entries have
     * six elements, so the alpha that addPathPoints stores at index 6 is dropped.
     */
    private ArrayList<ArrayList<Float>> keyPathPoints = new ArrayList<>();
    public int                         scrollParentId;
    public Integer                     initialPage;

    /**
     * Number of refinement passes; each pass turns n path points into 2n - 1, so 2 points become
     * 3, then 5, then 9 after three passes.
     */
    int           numSubdivisionsInArc = 3;

    private ArrayList<Float> alphas = new ArrayList<>();
    public ArrayList<Float>  scaleXs = new ArrayList<>();
    public ArrayList<Float>  scaleYs = new ArrayList<>();
    /**
     * The target's [x, y, w, h, alpha], set by addContentFrame; path keyframe sizes and the first
     * scale factors come from its w and h.
     */
    private ArrayList<Float> imageFrame;
    public boolean autoRangeToPage;
    public int mappingType;

    //Times
    public float time;
    public boolean loop;

    //easing
    public Easing easing;

    //Previous Key xys
    public float previousX;
    /**
     * previousX and previousY are set only by the first addScaleFactors call, so they hold the
     * first keyframe's w and h, not the latest one's.
     */
    public float previousY;

    //targetID
    public int targetID;

    //Save previous keyframe y and compare it to current keyframe y
    public float previousPathY;
    /**
     * Sum of absolute y steps between consecutive keyframes from addKeyFrame; y values 100, 300,
     * 250 give 0, 200, then 250. Keyframes built from paths do not add to it.
     */
    public float pathLengthY;



    // Implements Parcelable
    public static final Parcelable.Creator<ScrollAnimationOverlay> CREATOR = new Parcelable.Creator<ScrollAnimationOverlay>() {
        @Override
        public ScrollAnimationOverlay createFromParcel(Parcel in) {
            return new ScrollAnimationOverlay(in);
        }

        @Override
        public ScrollAnimationOverlay[] newArray(int size) {
            return new ScrollAnimationOverlay[size];
        }
    };

    /* Constructors */
    public ScrollAnimationOverlay(){}

    /**
     * Reads in exactly the order writeToParcel writes, with a presence byte before each nullable
     * field. keyFrames and keyPathPoints are not in the parcel, so they stay the empty lists from
     * their initializers, and numSubdivisionsInArc stays 3.
     */
    protected ScrollAnimationOverlay(Parcel in) {
        super(in);

        scrollParentId = in.readInt();

        if (in.readByte() == 1){
            initialPage = in.readInt();
        } else {
            initialPage = null;
        }

        if (in.readByte() == 1){
            imageFrame = new ArrayList();
            in.readList(imageFrame, Float.class.getClassLoader());
        } else {
            imageFrame = null;
        }

        if (in.readByte() == 1){
            alphas = new ArrayList();
            in.readList(alphas, Float.class.getClassLoader());
        } else {
            alphas = null;
        }

        if (in.readByte() == 1){
            scaleXs = new ArrayList();
            in.readList(scaleXs, Float.class.getClassLoader());
        } else {
            scaleXs = null;
        }

        if (in.readByte() == 1){
            scaleYs = new ArrayList();
            in.readList(scaleYs, Float.class.getClassLoader());
        } else {
            scaleYs = null;
        }

        autoRangeToPage = in.readByte() != 0;

        mappingType = in.readInt();

        time = in.readFloat();

        loop = in.readByte() != 0;

        isWithPath = in.readByte() != 0;

        easing = (Easing) in.readValue(Easing.class.getClassLoader());
        previousX = in.readFloat();
        previousY = in.readFloat();

        targetID = in.readInt();

        pathLengthY = in.readFloat();
        previousPathY = in.readFloat();
    }

    // Helper Methods
    public void addKeyFrame(float x, float y, float w, float h, float alpha){
        // The alpha also goes into alphas so the two lists stay index-aligned.
        ArrayList<Float> newKeyFrame = new ArrayList<>(Arrays.asList(x,y,w,h,alpha));
        alphas.add(alpha);

        // The first keyframe only seeds the y tracker; each later one adds its distance from the
        // previous y.
        if (keyFrames.size() == 0){
            previousPathY = y;
            pathLengthY = 0f;
        }else{
            pathLengthY = pathLengthY + Math.abs(previousPathY - y);
            previousPathY = y;
        }

        keyFrames.add(newKeyFrame);

    }

    public void addPathPoints(float anchorX, float anchorY, float inX, float inY, float outX, float outY){

        // Sets the inherited alpha to 1, which fillKeyFramesFromPaths later copies into every
        // keyframe it builds.
        alpha = 1;
        ArrayList<Float> newPathPoint = new ArrayList<>(Arrays.asList(anchorX,anchorY,inX,inY,outX,outY,alpha));

        keyPathPoints.add(newPathPoint);
    }

    public void fillKeyFramesFromPaths(Article a){

        MyMath.approximateFullBezierCurveLength(keyPathPoints);

        for (int pass = 0; pass < numSubdivisionsInArc; pass++){

            //We will store the new points here
            ArrayList<ArrayList<Float>> newKeyPathPoints = new ArrayList<>();

            // For each consecutive pair, emits the first point with its handles moved halfway
            // toward its anchor, then the curve point at t = 0.5 between the pair; halved handles
            // are what a cubic segment split at its midpoint keeps at its ends.
            for (int p = 0; p < keyPathPoints.size() - 1; p++){

                //Fix the points if they are straight
                if (anchorsAreStraight(keyPathPoints.get(p),keyPathPoints.get(p + 1))){
                    // Straight segments get their inner handles collapsed onto their anchors,
                    // which changes the lists in keyPathPoints in place before they are read
                    // below.
                    fixStraightLineAnchorPoints(keyPathPoints.get(p),keyPathPoints.get(p + 1));
                }

                //add first keyframe with fixed anchors
                float pX = keyPathPoints.get(p).get(0);
                float pY = keyPathPoints.get(p).get(1);
                float pXin = keyPathPoints.get(p).get(2)*0.5f + pX*0.5f;
                float pYin = keyPathPoints.get(p).get(3)*0.5f + pY*0.5f;
                float pXout = keyPathPoints.get(p).get(4)*0.5f + pX*0.5f;
                float pYout = keyPathPoints.get(p).get(5)*0.5f + pY*0.5f;
                newKeyPathPoints.add(new ArrayList<>(Arrays.asList(pX,pY,pXin,pYin,pXout,pYout)));

                //add the intermediate point between this and the next keyframe
                ArrayList<Float> newPathPoint = getIntermediateKeyPathPoints(0.5f,keyPathPoints.get(p),keyPathPoints.get(p + 1));

                newKeyPathPoints.add(newPathPoint);

            }

            //add last keyframe with anchor points
            int lastElement = keyPathPoints.size() - 1;
            // The loop stops one short, so the final anchor is added here with the same halved
            // handles; with no path points lastElement is -1 and get throws, so at least one point
            // is required.
            float pX = keyPathPoints.get(lastElement).get(0);
            float pY = keyPathPoints.get(lastElement).get(1);
            float pXin = keyPathPoints.get(lastElement).get(2)*0.5f + pX*0.5f;
            float pYin = keyPathPoints.get(lastElement).get(3)*0.5f + pY*0.5f;
            float pXout = keyPathPoints.get(lastElement).get(4)*0.5f + pX*0.5f;
            float pYout = keyPathPoints.get(lastElement).get(5)*0.5f + pY*0.5f;
            newKeyPathPoints.add(new ArrayList<>(Arrays.asList(pX,pY,pXin,pYin,pXout,pYout)));

            // Replacing the list lets the next pass refine the points this pass produced.
            keyPathPoints = new ArrayList<>(newKeyPathPoints);
        }

        //Use new points as keyframes
        for (int p = 0; p < keyPathPoints.size(); p++){
            // Needs imageFrame from addContentFrame; every keyframe gets the target's w and h plus
            // the inherited alpha.
            float pX = keyPathPoints.get(p).get(0);
            float pY = keyPathPoints.get(p).get(1);

            // Positions are made relative to the overlay's x and y, and size comes from the
            // target's frame. Index 0 holds relative x here.
            ArrayList<Float> newKeyFrame = new ArrayList<>(Arrays.asList(pX - this.x,pY - this.y,imageFrame.get(2),imageFrame.get(3),alpha));
            keyFrames.add(newKeyFrame);
            alphas.add(alpha);
        }

        //Duplicate last keyframe to allow for cleaner subdivisions
        ArrayList<Float> lastKeyFrame = keyFrames.get(keyFrames.size() - 1);
        // The same list object is appended again, so editing one entry edits both.
        keyFrames.add(lastKeyFrame);
        alphas.add(alpha);

        //Finish off
        setScaleFactors();

        // Without autoRangeToPage, initialPage keeps whatever it already held, such as a value
        // read from a parcel.
        if (autoRangeToPage){
            calculateInitialPage(a);
        }

    }

    /**
     * Treats anchor 1, its outgoing handle, anchor 2's incoming handle and anchor 2 as a cubic
     * control polygon and takes the first two points MyMath returns as the new handles; the new
     * anchor is their interpolation at the same time, their midpoint when time is 0.5. The time
     * parameter shadows the field of the same name.
     */
    public ArrayList<Float> getIntermediateKeyPathPoints(float time, ArrayList<Float> keyPathPoints1, ArrayList<Float> keyPathPoints2){

        //Augment and process points
        ArrayList<ArrayList<Float>> pointsToEval = new ArrayList<>(Arrays.asList(
                new ArrayList<Float>(Arrays.asList(keyPathPoints1.get(0),keyPathPoints1.get(1))),
                new ArrayList<Float>(Arrays.asList(keyPathPoints1.get(4),keyPathPoints1.get(5))),
                new ArrayList<Float>(Arrays.asList(keyPathPoints2.get(2),keyPathPoints2.get(3))),
                new ArrayList<Float>(Arrays.asList(keyPathPoints2.get(0),keyPathPoints2.get(1)))
        ));

        ArrayList<ArrayList<Float>> newPoints = MyMath.intermediateBezierCurve(time, pointsToEval);

        float inX = newPoints.get(0).get(0);
        float inY = newPoints.get(0).get(1);
        float outX = newPoints.get(1).get(0);
        float outY = newPoints.get(1).get(1);

        return new ArrayList<>(Arrays.asList(((1 - time)*inX + (time)*outX),((1 - time)*inY + (time)*outY),inX,inY,outX,outY));
    }

    public void setContentInView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){
        // v must be an ArticleScrollView or the cast throws ClassCastException; the view receives
        // this whole overlay as its animation set.
        ArticleScrollView av = (ArticleScrollView) v;
        av.setAnimationSet(this);
    }

    public void removeContentFromView(ViewGroup v, boolean withChildren, LinkedHashMap<Integer,Overlay> overlays){
        ArticleScrollView av = (ArticleScrollView) v;
        av.removeAnimationSet(this);
    }

    /**
     * Stores the caller's list itself, not a copy; index 1 must be y and index 4 alpha, as in the
     * float overload.
     */
    public void addKeyFrame(ArrayList<Float> f){

        alphas.add(f.get(4));

        if (keyFrames.size() == 0){
            previousPathY = f.get(1);
            pathLengthY = 0f;
        }else{
            pathLengthY = pathLengthY + Math.abs(previousPathY - f.get(1));
            previousPathY = f.get(1);
        }

        keyFrames.add(f);
    }

    public void addContentFrame(LinkedHashMap<Integer,Overlay> contentFrames){
        // A missing targetID is shifted by Constants.SHIFT_VALUE and stays shifted, so returnView
        // later uses the shifted id; if that id is also absent, targetOv is null and the next line
        // throws.
        if (!contentFrames.containsKey(targetID)){
            targetID += Constants.SHIFT_VALUE;
        }

        Overlay targetOv = contentFrames.get(targetID);
        imageFrame = new ArrayList<>(Arrays.asList(targetOv.x,targetOv.y,targetOv.w,targetOv.h,targetOv.alpha));
    }

    public ArrayList<ArrayList<Float>> getKeyFrames(){return keyFrames;}

    /**
     * Appends one scale pair per keyframe, so calling it twice doubles scaleXs and scaleYs. With
     * loop, the first keyframe, its alpha and its scale pair are appended again to close the
     * cycle.
     */
    public void setScaleFactors(){

        for (ArrayList<Float> keyFrame : keyFrames){
            addScaleFactors(keyFrame.get(2),keyFrame.get(3));
        }

        if (loop){
            keyFrames.add(keyFrames.get(0));
            alphas.add(alphas.get(0));
            addScaleFactors(keyFrames.get(0).get(2),keyFrames.get(0).get(3));
        }

    }

    /**
     * The first call divides by the target's w and h and records the first keyframe's size; later
     * calls divide by that recorded size, not the preceding keyframe's. With target width 200 and
     * widths 100, 150, 50 the results are 0.5, 1.5, 0.5.
     */
    public void addScaleFactors(float scaleX, float scaleY){

        if (scaleXs.size() == 0){

            scaleXs.add(scaleX/imageFrame.get(2));
            scaleYs.add(scaleY/imageFrame.get(3));

            previousX = scaleX;
            previousY = scaleY;
        }else{
            scaleXs.add(scaleX/previousX);
            scaleYs.add(scaleY/previousY);
        }
    }

    public void calculateInitialPage(Article a){
        /*
         The initial page is taken from the y of the middle keyFrame, offset by the overlay's y if the animation was
         defined by paths. If the animation was not defined by paths and is auto ranged, the average keyFrame y is used.
        */

        int midIndex = keyFrames.size()/2;

        // Path keyframes are relative to the overlay's y, so it is added back; with offset 0, page
        // height 1000 and middle y 2500, (int) 2.5 is 2 and initialPage becomes 1.
        float offset = isWithPath ? y : 0f;

        //Find page from middle keyFrame y-point
        initialPage = (int) ((offset+ keyFrames.get(midIndex).get(1))/a.pageHeight) - 1 ;

        if (!isWithPath && autoRangeToPage){

            // The total is truncated to int after each addition and divided by the count with
            // integer division; ys 500, 1500, 2500 give average 1500 and, with page height 1000,
            // page 0. This overwrites the middle-keyframe result.
            int runningTotal = 0;
            for (ArrayList<Float> keyFrame: keyFrames.subList(0,keyFrames.size())){
                runningTotal = (int) (runningTotal + keyFrame.get(1));
            }

            int avgPosition = runningTotal/keyFrames.size();

            initialPage = (int) (avgPosition/a.pageHeight) - 1 ;

        }
    }

    public ScrollAnimationView returnView(Context context){

        // Unlike SequenceOverlay, the view is laid out at 0,0 with only the overlay's size, and
        // targetId carries the possibly shifted target id.
        ScrollAnimationView currentView = new ScrollAnimationView(context);
        currentView.targetId = targetID;
        currentView.setId(id);
        currentView.layout(0, 0, (int) w, (int) h);
        return currentView;
    }

    /* Helper Functions */
    public static void fixStraightLineAnchorPoints(ArrayList<Float> in, ArrayList<Float> out){

        //Current entry
        in.set(4,in.get(0));
        // Puts the first point's outgoing handle on its anchor, and the next point's incoming
        // handle is collapsed onto its anchor the same way.
        in.set(5,in.get(1));

        //Next exit
        out.set(2,out.get(0));
        out.set(3,out.get(1));
    }

    /**
     * True only when the first point's outgoing handle and the second point's incoming handle both
     * lie on the line through the two anchors.
     */
    public static boolean anchorsAreStraight(ArrayList<Float> in, ArrayList<Float> out){

        float aInX = in.get(0);
        float aInY = in.get(1);
        float aOutX = in.get(4);
        float aOutY = in.get(5);

        float bInX = out.get(0);
        float bInY = out.get(1);
        float bOutX = out.get(2);
        float bOutY = out.get(3);

        boolean aStraight = pointsAreCollinear(aInX,aInY,aOutX,aOutY,bInX,bInY);
        boolean bStraight = pointsAreCollinear(aInX,aInY,bInX,bInY,bOutX,bOutY);

        return aStraight && bStraight;
    }

    public static boolean pointsAreCollinear(float x1, float y1, float x2, float y2, float x3, float y3){

        // The expression is twice the triangle's area, compared against a fixed absolute
        // tolerance, so it is stricter relative to large coordinates; (0,0), (1,1), (2,2) gives
        // exactly 0.
        float precisionThreshold = 0.001f;

        float collinearity = Math.abs(x1 * y2 + x2 * y3 + x3 * y1
                - y2 * x3 - y3 * x1 - y1 * x2);

        return collinearity < precisionThreshold;
    }

    public int describeContents() {return 0;}
    /**
     * The write order must mirror the Parcel constructor. writeValue accepts only types Parcel can
     * write, so Easing must be one of them. Inherited fields such as id, x and y are written first,
     * by Overlay.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(scrollParentId);

        // Each nullable field gets a presence byte, 1 followed by the value or 0 alone, which the
        // constructor tests with == 1.
        if (initialPage == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(initialPage);
        }

        if (imageFrame == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(imageFrame);
        }

        if (alphas == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(alphas);
        }

        if (scaleXs == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(scaleXs);
        }

        if (scaleYs == null){
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(scaleYs);
        }

        dest.writeByte((byte) (autoRangeToPage ? 1 : 0));

        dest.writeInt(mappingType);

        dest.writeFloat(time);

        dest.writeByte((byte) (loop ? 1 : 0));

        dest.writeByte((byte) (isWithPath ? 1 : 0));

        dest.writeValue(easing);
        dest.writeFloat(previousX);
        dest.writeFloat(previousY);

        dest.writeInt(targetID);

        dest.writeFloat(pathLengthY);
        dest.writeFloat(previousPathY);
    }
}
