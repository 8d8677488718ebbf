/*
 * Moves another overlay's view through a chain of keyframes by building one ObjectAnimator per
 * frame and playing them in order in an AnimatorSet. Frames come from addKeyFrame or from sampling
 * Bezier segments in fillKeyFramesFromPaths. Both rely on imageFrame, the target's original
 * geometry taken by addContentFrame, and on setScaleFactors filling scaleXs and scaleYs to match
 * keyFrames before setContentInView builds the animators. activateView starts one pass; with loop
 * set, the pass's end listener starts a set that replays the later frames and restarts itself.
 * deactivateView cancels the sets and resetAnimations puts the target view back to imageFrame.
 */
package com.quavomex.buttonview.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.AnimationView;
import com.quavomex.buttonview.utils.Easing;
import com.quavomex.buttonview.utils.MyMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class AnimationOverlay extends Overlay {

    /**
     * Plays every per-frame animator once, from the untransformed view through the last frame.
     */
    private AnimatorSet firstAnimatorSet;
    /**
     * Built each time firstAnimatorSet ends with loop set; it replays animators from index 1 on,
     * so the step from the original position to frame 0 is not repeated.
     */
    private AnimatorSet loopedAnimatorSet;
    /**
     * One animator per entry of keyFrames, shared by both sets; animator i runs from frame i-1 to
     * frame i.
     */
    private ArrayList<Animator> objectAnimators;

    /**
     * Id passed to findViewById to reach the animated view; addContentFrame and deactivateView may
     * add Constants.SHIFT_VALUE to it.
     */
    public int targetID;
    public int page;

    public boolean loop;
    /**
     * Length of one pass in seconds, split evenly across the frames.
     */
    public float time;
    public Easing easing;
    public boolean isWithPath;

    /**
     * Base width and height that every scale factor after the first divides by; only the first
     * addScaleFactors call sets them, from imageFrame.
     */
    public float previousX, previousY;
    /**
     * Scale at each keyframe relative to the target's original size, one entry per keyFrames
     * entry.
     */
    public ArrayList<Float> scaleXs = new ArrayList<>(), scaleYs = new ArrayList<>();
    /**
     * Alpha per keyframe, kept index-aligned with keyFrames; its size also sets the per-frame
     * duration.
     */
    private ArrayList<Float> alphas = new ArrayList<>();
    /**
     * Target's original x, y, w, h and alpha; translations are measured from its x and y.
     */
    private ArrayList<Float> imageFrame;
    /**
     * Each entry is the x, y, w, h and alpha of one frame, in the same coordinates as imageFrame.
     */
    private ArrayList<ArrayList<Float>> keyFrames = new ArrayList<>();
    /**
     * Each entry holds x0, y0, x1, y1, x2, y2 and an alpha; two consecutive entries form one cubic
     * segment.
     */
    private ArrayList<ArrayList<Float>> keyPathPoints = new ArrayList<>();

    AnimationOverlay() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each list follows a flag byte
     * where 0x01 means present and anything else leaves it null. keyFrames and keyPathPoints are
     * not in the parcel, so they keep their empty initial lists.
     */
    protected AnimationOverlay(Parcel in) {
        super(in);
        if (in.readByte() == 0x01) {
            imageFrame = new ArrayList<>();
            in.readList(imageFrame, Float.class.getClassLoader());
        } else {
            imageFrame = null;
        }
        if (in.readByte() == 0x01) {
            alphas = new ArrayList<>();
            in.readList(alphas, Float.class.getClassLoader());
        } else {
            alphas = null;
        }
        if (in.readByte() == 0x01) {
            scaleXs = new ArrayList<>();
            in.readList(scaleXs, Float.class.getClassLoader());
        } else {
            scaleXs = null;
        }
        if (in.readByte() == 0x01) {
            scaleYs = new ArrayList<>();
            in.readList(scaleYs, Float.class.getClassLoader());
        } else {
            scaleYs = null;
        }
        time = in.readFloat();
        loop = in.readByte() != 0x00;
        isWithPath = in.readByte() != 0x00;
        easing = (Easing) in.readValue(Easing.class.getClassLoader());
        previousX = in.readFloat();
        previousY = in.readFloat();
        page = in.readInt();
        targetID = in.readInt();
    }

    /**
     * Adds the frame and its alpha together so keyFrames and alphas stay index-aligned, which
     * setEachAnimation relies on.
     */
    public void addKeyFrame(float x, float y, float w, float h, float alpha){
        ArrayList<Float> keyFrame = new ArrayList<>(Arrays.asList(x,y,w,h,alpha));
        alphas.add(alpha);
        keyFrames.add(keyFrame);
    }

    public void addPathPoints(float x0, float y0, float x1, float y1, float x2, float y2){
        // Sets the overlay's alpha to 1 and stores it with the points; fillKeyFramesFromPaths
        // reuses this same field for every sampled frame.
        alpha = 1.0f;

        ArrayList<Float> pathPoints = new ArrayList<>(Arrays.asList(x0,y0,x1,y1,x2,y2, alpha));
        keyPathPoints.add(pathPoints);
    }

    /**
     * Sampling density: frames generated per page height of total path length.
     */
    private int numKeyFramesPerPageHeight = 100;

    /**
     * imageFrame must be set first, since each sampled frame takes its width and height from it.
     */
    public void fillKeyFramesFromPaths(Article article){
        float bezierPathsLength = MyMath.approximateFullBezierCurveLength(keyPathPoints);
        // Frame budget for the whole path, e.g. 100 * 2000 / 1000 = 200 for a path twice the page
        // height; the int cast truncates.
        int N = (int) (numKeyFramesPerPageHeight * bezierPathsLength / article.pageHeight);

        // One pass per segment between consecutive path entries; a single entry gives no segments
        // and only the end frame added below.
        for (int i = 0; i < keyPathPoints.size() - 1; i++) {

            float distancePercentage = MyMath.approximateBezierCurveLength(keyPathPoints.get(i), keyPathPoints.get(i + 1)) / bezierPathsLength;

            // Share of the budget by length, e.g. a segment a quarter of the total gets (int)(200
            // * 0.25) = 50 frames; truncation can leave the total below N.
            int frames = (int)(N * distancePercentage);

            for (int t = 0; t < frames; t++) {
                // k runs from 0 up to but not including 1, e.g. 0, 0.02, ..., 0.98 for 50 frames,
                // so a segment's end point comes from the next segment's k = 0.
                float k = (float)t / frames;

                // Evaluated once with true for x and once with false for y on the same segment.
                float x = MyMath.cubicBezierCurve(k, keyPathPoints.get(i), keyPathPoints.get(i+1), true);
                float y = MyMath.cubicBezierCurve(k, keyPathPoints.get(i), keyPathPoints.get(i+1), false);

                keyFrames.add(new ArrayList<>(Arrays.asList(x, y, imageFrame.get(2), imageFrame.get(3), alpha)));
                alphas.add(alpha);
            }
        }

        // k never reaches 1, so the final path point is added explicitly.
        float lastX = keyPathPoints.get(keyPathPoints.size()-1).get(0);
        float lastY = keyPathPoints.get(keyPathPoints.size()-1).get(1);
        keyFrames.add(new ArrayList<>(Arrays.asList(lastX, lastY, imageFrame.get(2), imageFrame.get(3), alpha)));
        alphas.add(alpha);
        // Repeats the last frame (the same list object) with one more alpha, so the chain ends
        // with a step that holds the end position.
        keyFrames.add(keyFrames.get(keyFrames.size()-1));
        alphas.add(alpha);

        // Scale factors must cover the frames just added before any animator is built.
        setScaleFactors();
    }

    public ArrayList<ArrayList<Float>> getKeyFrames() {
        return keyFrames;
    }

    public void addContentFrame(LinkedHashMap<Integer, Overlay> overlaysID) {
        // targets not registered under their own id are looked up with the 99999 offset
        if(overlaysID.containsKey(targetID))
            targetID = targetID;
        else
            targetID += Constants.SHIFT_VALUE;
        Overlay targetOverlay = overlaysID.get(targetID);
        // Snapshot of the target's geometry; later translations and scale factors are relative to
        // it, so this must run before any method that reads imageFrame.
        imageFrame = new ArrayList<>(Arrays.asList(targetOverlay.x, targetOverlay.y, targetOverlay.w, targetOverlay.h, targetOverlay.alpha));
    }

    /**
     * Appends to scaleXs and scaleYs without clearing them, one pair per current keyframe.
     */
    public void setScaleFactors() {
        for(ArrayList<Float> wh : keyFrames)
            addScaleFactors(wh.get(2), wh.get(3));
        // Frame 0 is appended again at the end so each pass returns to the start, where the looped
        // set, beginning at animator 1, picks up.
        if(loop) {
            keyFrames.add(keyFrames.get(0));
            alphas.add(alphas.get(0));
            addScaleFactors(keyFrames.get(0).get(2), keyFrames.get(0).get(3));
        }
    }

    public void addScaleFactors(float w, float h) {
        // The first call uses the original size as base, e.g. w 300 over imageFrame width 200
        // gives 1.5, and stores that size in previousX and previousY; later calls divide by those
        // stored values, so every factor stays relative to the original size.
        if(scaleXs.size() == 0) {
            scaleXs.add(w / imageFrame.get(2));
            scaleYs.add(h / imageFrame.get(3));
            previousX = imageFrame.get(2);
            previousY = imageFrame.get(3);
        } else {
            scaleXs.add(w / previousX);
            scaleYs.add(h / previousY);
        }
    }

    @Override
    public AnimationView returnView(Context context){
        AnimationView animationView = new AnimationView(context);
        animationView.setClickable(false);
        animationView.setId(this.id);
        // Placed at 0, 0 and sized by the overlay's own w and h.
        animationView.layout(0, 0, (int) w, (int) h);
        return animationView;
    }

    /**
     * Both branches build the same sequential set from keyFrames; isWithPath only picks which
     * method runs.
     */
    public void setAnimationSet(ViewGroup rootView) {
        if (isWithPath)
            setAnimationSetPath(rootView);
        else
            setAnimationSetKeyFrames(rootView);
    }

    private void setAnimationSetPath(ViewGroup rootView) {
        this.objectAnimators = new ArrayList<>();
        for (int i = 0; i < keyFrames.size(); i++)
            objectAnimators.add(setEachAnimation(rootView, i));

        firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.playSequentially(objectAnimators.subList(0, objectAnimators.size()));
        firstAnimatorSet.setInterpolator(Easing.getEasing(easing));
        // AnimatorSet.setDuration overrides each child's duration; here time is split evenly over
        // alphas.size(), e.g. 2 s over 40 frames gives 50 ms each.
        firstAnimatorSet.setDuration((int)(time * 1000 / alphas.size()));

        addMainAnimationListener();
    }

    private void setAnimationSetKeyFrames(ViewGroup rootView) {

        this.objectAnimators = new ArrayList<>();
        for (int i = 0; i < keyFrames.size(); i++)
            objectAnimators.add(setEachAnimation(rootView, i));

        firstAnimatorSet = new AnimatorSet();
        firstAnimatorSet.playSequentially(objectAnimators.subList(0, objectAnimators.size()));
        firstAnimatorSet.setInterpolator(Easing.getEasing(easing));
        firstAnimatorSet.setDuration((int)(time * 1000 / alphas.size()));

        addMainAnimationListener();
    }

    /**
     * Must be reattached after removeAllListeners, as deactivateView does, or the end of a pass
     * would no longer start the looped set.
     */
    public void addMainAnimationListener() {
        firstAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (loop) {
                    loopedAnimatorSet = new AnimatorSet();
                    // Skips animator 0, the step from the untransformed view to frame 0; with loop
                    // the last frame equals frame 0, so the cycle joins up.
                    loopedAnimatorSet.playSequentially(objectAnimators.subList(1, objectAnimators.size()));
                    // Divides over one fewer frame, e.g. 2000 / 39 = 51 ms after int truncation,
                    // so a looped pass stays close to time seconds.
                    loopedAnimatorSet.setDuration((int)(time * 1000 / (alphas.size() - 1)));
                    loopedAnimatorSet.setInterpolator(Easing.getEasing(easing));

                    loopedAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Reads the field and the flag, so nulling loopedAnimatorSet or
                            // clearing loop ends the restart chain after the current pass.
                            if (loop && loopedAnimatorSet != null) {
                                loopedAnimatorSet.start();
                            }
                        }
                    });

                    loopedAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void setContentInView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        setAnimationSet(rootView);
    }

    @Override
    public void removeContentFromView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        // With the sets dropped, activateView does nothing until setContentInView builds them
        // again.
        firstAnimatorSet=null;
        if (loop)
            loopedAnimatorSet = null;
    }

    @Override
    public void activateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        // Starts only a built set on an enabled overlay; the looped set is started from the end
        // listener, not here.
        if (isEnabled)
            if (firstAnimatorSet != null)
                firstAnimatorSet.start();
    }

    @Override
    public void deactivateView(ViewGroup rootView, boolean withChildren, LinkedHashMap<Integer, Overlay> overlaysID) {
        if (loop)
            if (loopedAnimatorSet != null)
                if (loopedAnimatorSet.isRunning()) {
                    // Listeners go before cancel because cancel also delivers onAnimationEnd,
                    // which would otherwise restart the loop.
                    loopedAnimatorSet.removeAllListeners();
                    loopedAnimatorSet.cancel();
                    // Resolves the id the same way addContentFrame does, before resetAnimations
                    // looks the view up.
                    targetID = overlaysID.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                    resetAnimations(rootView);
                }

        if (firstAnimatorSet != null) {
            if (firstAnimatorSet.isRunning()) {
                if (firstAnimatorSet != null) {
                    // Running or not, the first set is stripped of listeners, cancelled, given a
                    // fresh main listener so a later activateView can loop again, and the view is
                    // reset.
                    firstAnimatorSet.removeAllListeners();
                    firstAnimatorSet.cancel();
                    targetID = overlaysID.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                    addMainAnimationListener();
                    resetAnimations(rootView);
                }
            } else {
                if (firstAnimatorSet != null) {
                    firstAnimatorSet.removeAllListeners();
                    firstAnimatorSet.cancel();
                    targetID = overlaysID.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                    addMainAnimationListener();
                    resetAnimations(rootView);
                }
            }
        }
    }

    /**
     * Undoes every animated property: scale back to 1, position to imageFrame turned into the
     * parent's coordinates by subtracting the parent's left and top, and alpha to imageFrame's.
     */
    public void resetAnimations(ViewGroup rootView) {
        rootView.findViewById(targetID).setScaleX(1);
        rootView.findViewById(targetID).setScaleY(1);

        // When the rounded current x already equals imageFrame x, the layout left edge is set as
        // well as x.
        if(MyMath.symRound(rootView.findViewById(targetID).getX()) == MyMath.symRound(imageFrame.get(0))) {
            rootView.findViewById(targetID).setLeft(MyMath.symRound(imageFrame.get(0) - ((View) rootView.findViewById(targetID).getParent()).getLeft()));
            rootView.findViewById(targetID).setX(imageFrame.get(0) - ((View) rootView.findViewById(targetID).getParent()).getLeft());
        }
        else {
            rootView.findViewById(targetID).setX(imageFrame.get(0) - ((View) rootView.findViewById(targetID).getParent()).getLeft());
        }

        if(MyMath.symRound(rootView.findViewById(targetID).getY()) == MyMath.symRound(imageFrame.get(1))) {
            rootView.findViewById(targetID).setTop(MyMath.symRound(imageFrame.get(1) - ((View) rootView.findViewById(targetID).getParent()).getTop()));
            rootView.findViewById(targetID).setY(imageFrame.get(1) - ((View) rootView.findViewById(targetID).getParent()).getTop());
        }
        else {
            rootView.findViewById(targetID).setY(imageFrame.get(1) - ((View) rootView.findViewById(targetID).getParent()).getTop());
        }

        rootView.findViewById(targetID).setAlpha(imageFrame.get(4));
    }

    /**
     * Builds the animator for one step, from frame index-1 to frame index, so animators played in
     * order form a continuous motion.
     */
    public ObjectAnimator setEachAnimation(ViewGroup rootView, int index) {
        View view = rootView.findViewById(targetID);

        float scaleXfactor = scaleXs.get(index);
        float scaleYfactor = scaleYs.get(index);

        // Keyframes hold absolute positions while the view moves by translation from its original
        // spot, e.g. keyframe x 250 with imageFrame x 100 gives translationX 150.
        float targetTranslateX = keyFrames.get(index).get(0) - imageFrame.get(0);
        float targetTranslateY = keyFrames.get(index).get(1) - imageFrame.get(1);
        float targetAlpha = alphas.get(index);

        float startTranslateX, startTranslateY, startScaleX, startScaleY, startAlpha;
        // The first step starts from the untransformed view and its current alpha.
        if (index == 0) {
            startScaleX = 1;
            startScaleY = 1;
            startTranslateX = 0;
            startTranslateY = 0;
            startAlpha = view.getAlpha();
        } else {
            startTranslateX = keyFrames.get(index - 1).get(0) - imageFrame.get(0);
            startTranslateY = keyFrames.get(index - 1).get(1) - imageFrame.get(1);
            startScaleX = scaleXs.get(index - 1);
            startScaleY = scaleYs.get(index - 1);
            startAlpha = alphas.get(index - 1);
        }

        // Scaling from the top-left corner keeps the keyframe x and y at the view's corner while
        // its size changes.
        view.setPivotX(0);
        view.setPivotY(0);

        PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("translationX", startTranslateX, targetTranslateX);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScaleX, scaleXfactor);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScaleY, scaleYfactor);
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationY", startTranslateY, targetTranslateY);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, targetAlpha);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translateX, translateY, scaleX, scaleY, alpha);
        // Replaced by the enclosing AnimatorSet's duration when played inside one.
        objectAnimator.setDuration((int) (time * 1000 / alphas.size()));
        return objectAnimator;
    }

    /**
     * Writes the flag-and-list pairs and then the scalars in the order the Parcel constructor
     * reads them; changing one side means changing the other.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (imageFrame == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imageFrame);
        }
        if (alphas == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(alphas);
        }
        if (scaleXs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(scaleXs);
        }
        if (scaleYs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(scaleYs);
        }
        dest.writeFloat(time);
        dest.writeByte((byte) (loop ? 0x01 : 0x00));
        dest.writeByte((byte) (isWithPath ? 0x01 : 0x00));
        dest.writeValue(easing);
        dest.writeFloat(previousX);
        dest.writeFloat(previousY);
        dest.writeInt(page);
        dest.writeInt(targetID);
    }

    @Override public int describeContents() { return 0; }

    public static final Parcelable.Creator<AnimationOverlay> CREATOR = new Parcelable.Creator<AnimationOverlay>() {
        @Override public AnimationOverlay createFromParcel(Parcel in) { return new AnimationOverlay(in); }
        @Override public AnimationOverlay[] newArray(int size) { return new AnimationOverlay[size]; }
    };
}
