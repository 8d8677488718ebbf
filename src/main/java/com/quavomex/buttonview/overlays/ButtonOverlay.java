/*
 * Gives a tappable button overlay whose buttonAction decides what a tap does: drive a video or
 * audio view, move the activity's pager to another article or state, open an in-page web view or a
 * mail chooser, flip between two target overlays, or show and hide targets as toggle and radio
 * groups. returnView builds the view and addFunctionality must then be called, once the view has a
 * parent, to attach the listener for that action; most listeners are wrapped in DoubleClick so
 * that a double tap calls displayTopBar instead. Targets are looked up in the shared
 * displayedOverlayList by their plain id, falling back to the id plus Constants.SHIFT_VALUE when
 * the plain id is missing. turnButtonOn and turnButtonOff fade target views in and out and change
 * the targets' enabled state inside the animation callbacks. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.quavomex.buttonview.overlays;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.auxclasses.MyWebFragment;
import com.quavomex.buttonview.auxclasses.NewScrollToArticle;
import com.quavomex.buttonview.customviews.AudioView;
import com.quavomex.buttonview.customviews.MyGroupView;
import com.quavomex.buttonview.customviews.MyVideoView;
import com.quavomex.buttonview.listener.DoubleClick;
import com.quavomex.buttonview.listener.DoubleClickListener;
import com.quavomex.buttonview.utils.FlipClass;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ButtonOverlay extends Overlay {

    /**
     * Order matters: Flip reads exactly indices 0 and 1, LinkApp reads index 0 as the article and
     * index 1 as the state, LinkPage and the video, audio and Toggle cases read index 0, and
     * RadioOn, RadioOff checks and RadioAllOff walk every entry.
     */
    public ArrayList<Integer> target_ids = new ArrayList<Integer>(); //id of the object to show
    /**
     * Index 0 is URL-decoded and loaded by LinkWeb, and used as the single recipient by LinkMail.
     */
    public ArrayList<String> string_targets = new ArrayList<String>();
    /**
     * Extra overlay ids that RadioAllOff turns off, each with its shifted twin, on top of the
     * group's own radioOff list; it may be null, and it is not written to the parcel, so it is
     * null after unparcelling.
     */
    public ArrayList<Integer> allOffCorrespondingRadioOffId;
    public boolean initEnabled;
    /**
     * Passed as the last argument to NewScrollToArticle by the LinkApp and LinkPage listeners.
     */
    public boolean animated; // whether changing the current article is animated
    /**
     * Read by every switch and equals check in this class, so it must be set before returnView,
     * addFunctionality or setIsEnabled run; switching on a null enum throws NullPointerException.
     */
    public ButtonAction buttonAction;

    /**
     * Stops repeated setIsEnabled(true) calls on a flip button from resetting its targets again;
     * it is cleared by setIsEnabled(false) and by addFunctionality.
     */
    boolean alreadyOpened; // set once the flip targets have been opened
    boolean firstFlip;

    /**
     * The target lists start empty; buttonAction and allOffCorrespondingRadioOffId stay null until
     * set by the caller.
     */
    public ButtonOverlay() {
        super();
        this.firstFlip = true;
    }

    @Override
    public void setContentInView(ViewGroup viewGroup, boolean withChildren, LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        // Only visibility changes here; INVISIBLE keeps the view's layout space, so hiding and
        // showing never moves other views. A view with this.id must already be in viewGroup.
        View content = viewGroup.findViewById(this.id);
        if (isEnabled) content.setVisibility(View.VISIBLE);
        else content.setVisibility(View.INVISIBLE);
    }

     @Override
    public void activateView(ViewGroup viewGroup, boolean withChildren, LinkedHashMap<Integer, Overlay> displayedOverlayList) {
         // The base activation runs first; the extra work below applies only to flip buttons.
         super.activateView(viewGroup, withChildren, displayedOverlayList);
        if (buttonAction.equals(ButtonAction.ButtonActionFlip)) {
            View content = viewGroup.findViewById(this.id);
            if (isEnabled) {
                // Example: with target_ids [12, 13] and displayedOverlayList holding key 12 but
                // not 13, firstTargetId is 12 and secondTargetId is 13 + SHIFT_VALUE. target_ids
                // needs at least two entries here.
                int firstTargetId = (displayedOverlayList.containsKey(this.target_ids.get(0))) ? this.target_ids.get(0) : this.target_ids.get(0)+Constants.SHIFT_VALUE;
                int secondTargetId = (displayedOverlayList.containsKey(this.target_ids.get(1))) ? this.target_ids.get(1) : this.target_ids.get(1)+Constants.SHIFT_VALUE;
                // Clearing rotationY undoes any Y rotation left on either target view, so both
                // faces are shown unrotated whenever the enabled flip button is activated.
                viewGroup.findViewById(firstTargetId).setRotationY(0); //put back first and second views to original ones!!!
                viewGroup.findViewById(secondTargetId).setRotationY(0);
                content.setVisibility(View.VISIBLE); // show the flip
                content.setClickable(true);
            } else {
                // The button is made unclickable before it is hidden.
                content.setClickable(false);
                content.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void removeContentFromView(ViewGroup viewGroup, boolean withChildren, LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        // The view is hidden, not detached, so a later setContentInView can show it again under
        // the same id.
        viewGroup.findViewById(this.id).setVisibility(View.INVISIBLE);
    }

    @Override
    public View returnView(Context mContext) {
        // it depends on the type of button for deciding which visual is gonna be assigned to it...
        View buttonView;
        // Only play and pause video get an ImageView; every other action, including the audio
        // actions that fall to default, gets a plain View. Each branch sets this.id, which every
        // listener and findViewById lookup depends on.
        switch (buttonAction) {
            case ButtonActionPlayVideo:
                buttonView = new ImageView (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionPauseVideo:
                buttonView = new ImageView (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionStopVideo:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionLinkApp:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionLinkPage:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionLinkWeb:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionLinkMail:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionFlip:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionToggle:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionRadioOn:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionRadioOff:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
            case ButtonActionRadioAllOff:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;

            default:
                buttonView = new View (mContext);
                buttonView.setId(this.id);
                break;
        }

        // Coordinates are truncated to int after adding: x = 10.7 and w = 20.6 give left 10 and
        // right (int) 31.3 = 31.
        buttonView.layout((int)x, (int)y, (int) (x + w), (int) (y + h));
        return buttonView;
    }

    @Override
    public void setIsEnabled(boolean isEnabled, LinkedHashMap<Integer, Overlay> displayedOverlayList) {

        // Only flip buttons do extra work here; every action still reaches the super call at the
        // end.
        switch (buttonAction) {
            case ButtonActionFlip:
                if (isEnabled) { //open
                    //check if already opened (enabled) and then no do anything!!
                    if (!alreadyOpened) {
                            //get first and second targets
                        int firstTargetId = (displayedOverlayList.containsKey(this.target_ids.get(0))) ? this.target_ids.get(0) : this.target_ids.get(0)+Constants.SHIFT_VALUE;
                        // Both targets must be in displayedOverlayList under the chosen ids, or
                        // the get calls below return null and the setIsEnabled calls throw.
                        int secondTargetId = (displayedOverlayList.containsKey(this.target_ids.get(1))) ? this.target_ids.get(1) : this.target_ids.get(1)+Constants.SHIFT_VALUE;
                        Overlay firstEnabledTarget = displayedOverlayList.get(firstTargetId);
                        Overlay secondEnabledTarget = displayedOverlayList.get(secondTargetId);
                        // Enabling the first face and disabling the second means an opened flip
                        // always starts on its first target, whatever was shown before.
                        firstEnabledTarget.setIsEnabled(true, displayedOverlayList);
                        secondEnabledTarget.setIsEnabled(false, displayedOverlayList);
                        alreadyOpened = true;
                    }
                } else {
                    // Closing clears the flag so the next open resets the faces again.
                    alreadyOpened = false;
                }
                break;
            default:
                break;
        }
        // The base enabled state is updated last, after the flip targets have been adjusted.
        super.setIsEnabled(isEnabled, displayedOverlayList);
    }

    /**
     * Must run after buttonView is attached: the Flip case calls getParent() right away, and the
     * listeners cast the parent to FrameLayout or MyGroupView when tapped.
     */
    public void addFunctionality(final View buttonView, final LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        switch (buttonAction) {
            case ButtonActionPlayVideo:
                buttonView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The video is always looked up at target id + SHIFT_VALUE, with no
                            // fallback to the plain id.
                            FrameLayout mainView = (FrameLayout)v.getParent();
                            MyVideoView videoView = (MyVideoView) mainView.findViewById(target_ids.get(0)+Constants.SHIFT_VALUE);
                            // The overlay stored under this button's id + SHIFT_VALUE must be an
                            // ImageOverlay; it is faded out once playback starts.
                            ImageOverlay buttonOverlay = (ImageOverlay)displayedOverlayList.get(id+Constants.SHIFT_VALUE);
                            // Skipping start while playing means a second tap neither restarts the
                            // video nor fades the image again.
                            if (!videoView.videoView.isPlaying()) { //handles double click
                                videoView.start();
                                turnButtonOff(buttonOverlay, (ViewGroup)v.getParent(), displayedOverlayList);
                            }
                        }
                    }
                );
                break;
            case ButtonActionPauseVideo:
                // A single tap pauses the video at target id + SHIFT_VALUE; a double tap shows the
                // top bar instead.
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                FrameLayout mainView = (FrameLayout)v.getParent();
                                MyVideoView videoView = (MyVideoView) mainView.findViewById(target_ids.get(0)+Constants.SHIFT_VALUE);
                                videoView.pause();
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionStopVideo:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // The overlay under this button's id + SHIFT_VALUE is faded back
                                // in before the video overlay at target + SHIFT_VALUE is
                                // deactivated.
                                Overlay buttonPlayOverlay = displayedOverlayList.get(id+Constants.SHIFT_VALUE);
                                turnButtonOn(buttonPlayOverlay, (ViewGroup) v.getParent(), displayedOverlayList);
                                VideoOverlay mainVideo = (VideoOverlay)displayedOverlayList.get(target_ids.get(0)+Constants.SHIFT_VALUE);
                                mainVideo.deactivateView((FrameLayout)v.getParent(), true, displayedOverlayList);
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionLinkApp:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {

                                // The button's context must be an InterpreterActivity; its mPager
                                // is the pager that gets scrolled.
                                ViewPager articlesViewPager = ((InterpreterActivity)buttonView.getContext()).mPager;
                                int finalArticle = target_ids.get(0);
                                // When the first id is -1 the state is 0; otherwise target_ids
                                // index 1 supplies the state.
                                int stateOfTheArticle = (target_ids.get(0) == -1) ? 0 : target_ids.get(1);

                                // It will only go to an article that really exists!!!
                                if (finalArticle >= 0 && finalArticle < ((InterpreterActivity) buttonView.getContext()).articleFragments.size() + 1) {
                                    // The scroll starts from the pager's current item and runs
                                    // with state 0 as the third argument and the chosen state as
                                    // the fourth.
                                    NewScrollToArticle scrollToState = new NewScrollToArticle(articlesViewPager.getCurrentItem(), finalArticle, 0, stateOfTheArticle, animated);
                                    scrollToState.execute(articlesViewPager);
                                }
                            }

                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionLinkPage:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Source and destination article are both the current item, so
                                // only the state changes, to target_ids index 0.
                                ViewPager mainStatesViewPager = ((InterpreterActivity) buttonView.getContext()).mPager;
                                int currentArticleNumber = mainStatesViewPager.getCurrentItem();
                                int targetArticleIndex = target_ids.get(0);

                                NewScrollToArticle scrollToState = new NewScrollToArticle(mainStatesViewPager.getCurrentItem(), currentArticleNumber, 0, targetArticleIndex, animated);
                                scrollToState.execute(mainStatesViewPager);
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionLinkWeb:
                    buttonView.setOnClickListener(
                        new DoubleClick(
                            new DoubleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // The current fragment's root view is cast to ViewGroup, and
                                    // its child at index 1 must be a FrameLayout.
                                    FrameLayout mainLayout = (FrameLayout) ((ViewGroup) Overlay.getCurrentFragment(buttonView.getContext()).getView()).getChildAt(1); //this gets the main framelayout where the whole thing is set on the top position of the screen.
                                    View webView = mainLayout.getChildAt(0);
                                    // getChildAt returns null when the layout has no children, so
                                    // the web view is built only on the first tap and later taps
                                    // add nothing.
                                    if (webView == null) {
                                        MyWebFragment myWebFragment = new MyWebFragment();
                                        LinearLayout webviewContainer = new LinearLayout(buttonView.getContext());
                                        // The single-argument URLDecoder.decode uses the platform
                                        // default charset to decode the stored address.
                                        webviewContainer = myWebFragment.getWebView(webviewContainer, URLDecoder.decode(string_targets.get(0)), "", true, true, true, false);
                                        // The container fills the whole main layout, covering the
                                        // content under it.
                                        mainLayout.addView(webviewContainer,  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                        webviewContainer.setBackgroundColor(Color.WHITE);
                                        myWebFragment.setScrollEnabled(true);
                                    }
                                }
                                @Override
                                public void onDoubleClick(View v) {
                                    displayTopBar(v.getContext());
                                }
                            }
                        )
                    );
                break;
            case ButtonActionLinkMail:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {

                                 // An ACTION_SEND intent with the message/rfc822 type has the
                                 // first string target as its only recipient and an empty subject
                                 // and body.
                                 Intent email = new Intent(Intent.ACTION_SEND);
                                // Properties for any app that supports email
                                email.setType("message/rfc822");
                                // Putting the email address in string var and put it in an array
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{string_targets.get(0)});
                                // Puting a subject string in email intent
                                email.putExtra(Intent.EXTRA_SUBJECT, "");
                                // Putting a default text
                                email.putExtra(Intent.EXTRA_TEXT, "");
                                // When no activity can take the chooser, ActivityNotFoundException
                                // is caught and a short toast is shown instead of crashing.
                                try {
                                    //with chooser always open!
                                    v.getContext().startActivity(Intent.createChooser(email, "Send mail..."));
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(v.getContext(), v.getResources().getString(R.string.dialog_unable_to_send), Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionFlip:
                ((ViewGroup) buttonView.getParent()).postInvalidate();

                // Both target ids and overlays are resolved once here and captured by the
                // listener, so later changes to displayedOverlayList do not change which views a
                // tap flips.
                final int targetId1 = (displayedOverlayList.containsKey(target_ids.get(0))) ? target_ids.get(0) : target_ids.get(0) + Constants.SHIFT_VALUE;
                final int targetId2 = (displayedOverlayList.containsKey(target_ids.get(1))) ? target_ids.get(1) : target_ids.get(1) + Constants.SHIFT_VALUE;

                final Overlay overlay1 = displayedOverlayList.get(targetId1);
                final Overlay overlay2 = displayedOverlayList.get(targetId2);

                // reset so the targets get opened again the next time the flip is enabled
                alreadyOpened = false;
                buttonView.setOnClickListener(

                    new DoubleClick(
                            new DoubleClickListener() {

                                @Override
                                public void onSingleClick(View v) {

                                    // The target views are looked up at tap time in the button's
                                    // parent, using the ids resolved at setup.
                                    View v1 = ((ViewGroup) v.getParent()).findViewById(targetId1);
                                    View v2 = ((ViewGroup) v.getParent()).findViewById(targetId2);

                                    // A fresh FlipClass is made for every tap.
                                    final FlipClass fc = new FlipClass();

                                    // Identify which one is being shown...
                                    if (v1.getVisibility() == View.VISIBLE) {
                                        // A visible v1 is flipped away to v2, and otherwise the
                                        // other way round, so each tap swaps the shown face.
                                        fc.flipInOrder(v1, v2, overlay1, overlay2, displayedOverlayList);
                                    } else {
                                        fc.flipInOrder(v2, v1, overlay2, overlay1, displayedOverlayList);
                                    }
                                }

                                    @Override
                                    public void onDoubleClick(View v) {
                                        displayTopBar(v.getContext());
                                    }
                                }
                    )
                );
                break;
            case ButtonActionToggle:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // The parent must be a FrameLayout; its children are the target
                                // views that get faded.
                                FrameLayout parentState = (FrameLayout)v.getParent();
                                // Here the plain id is tried first with a null check, and the
                                // shifted id is used only when the plain id maps to nothing.
                                Overlay targetOverlay = (displayedOverlayList.get(target_ids.get(0)) == null) ? displayedOverlayList.get(target_ids.get(0) + Constants.SHIFT_VALUE) : displayedOverlayList.get(target_ids.get(0));

                                // The target's current enabled state picks the direction, so
                                // repeated taps alternate between fading in and fading out.
                                if (!targetOverlay.getIsEnabled()) {
                                    turnButtonOn(targetOverlay, parentState, displayedOverlayList);
                                } else {
                                    turnButtonOff(targetOverlay, parentState, displayedOverlayList);
                                }
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionRadioOn:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                //Only the first target is turned on, the others are turned off
                                FrameLayout parentState = (FrameLayout)v.getParent();

                                // Example: target_ids [5, 6, 7] turns 5 on and 6 and 7 off; each
                                // id falls back to its shifted id when the plain id is missing.
                                int index = 0;
                                for(int targetId : target_ids) {
                                    boolean turnOn = index == 0;

                                    Overlay targetOverlay = (displayedOverlayList.get(targetId) != null) ? displayedOverlayList.get(targetId) : displayedOverlayList.get(targetId + Constants.SHIFT_VALUE);

                                    openOrCloseTarget(targetOverlay, parentState, turnOn, displayedOverlayList);
                                    index++;
                                }

                                // The parent must be a MyGroupView, which carries the group's
                                // radioOn, radioOff and radioAllOff ids.
                                MyGroupView state = (MyGroupView)parentState;

                                // Open the target of this button and close the targets of the other radio buttons
                                if (state.radioOff != null) {
                                    // radioOn maps each radio button id to its target id; entries
                                    // with a null target are skipped.
                                    for (Integer keyButtonId : state.radioOn.keySet()) {
                                        if (state.radioOn.get(keyButtonId) == null) continue;
                                        // The Integer key is unboxed, so this compares values, not
                                        // references: only the entry keyed by this button's id is
                                        // opened and all others are closed.
                                        boolean turnOn = keyButtonId == id; // just open the current one!
                                        Overlay targetOverlay = displayedOverlayList.get(state.radioOn.get(keyButtonId));
                                        openOrCloseTarget(targetOverlay, parentState, turnOn, displayedOverlayList);
                                        // When a view exists at the target id + SHIFT_VALUE, that
                                        // shifted overlay is opened or closed the same way.
                                        View targetView = parentState.findViewById(state.radioOn.get(keyButtonId) + Constants.SHIFT_VALUE);
                                        if (targetView != null) {
                                            targetOverlay = displayedOverlayList.get(state.radioOn.get(keyButtonId) + Constants.SHIFT_VALUE);
                                            openOrCloseTarget(targetOverlay, parentState, turnOn, displayedOverlayList);
                                        }

                                    }
                                }
                                // The group's all-off button is faded in, together with its
                                // shifted twin when that view exists.
                                if (state.radioAllOff != null) {
                                    Overlay targetOverlay = displayedOverlayList.get(state.radioAllOff);
                                    turnButtonOn(targetOverlay, parentState, displayedOverlayList);
                                    View targetView = parentState.findViewById(state.radioAllOff + Constants.SHIFT_VALUE);

                                    if (targetView != null) {
                                        targetOverlay = displayedOverlayList.get(state.radioAllOff + Constants.SHIFT_VALUE);
                                        openOrCloseTarget(targetOverlay, parentState, true, displayedOverlayList);
                                    }
                                }
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionRadioOff:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                FrameLayout parentState = (FrameLayout)v.getParent();
                                // Plain id first, shifted id as fallback, as in RadioOn.
                                Overlay targetOverlay = (displayedOverlayList.get(target_ids.get(0)) != null) ? displayedOverlayList.get(target_ids.get(0)) : displayedOverlayList.get(target_ids.get(0) + Constants.SHIFT_VALUE);
                                turnButtonOff(targetOverlay, parentState, displayedOverlayList);

                                Overlay thisOverlay = ButtonOverlay.this;
                                // The button fades itself out, then its twin under id +
                                // SHIFT_VALUE if one is registered, then whichever of id or id +
                                // SHIFT_VALUE is in the map when its view exists.
                                turnButtonOff(thisOverlay, parentState, displayedOverlayList);
                                Overlay tangoCardOverlay = displayedOverlayList.get(id + Constants.SHIFT_VALUE);
                                if (tangoCardOverlay != null) turnButtonOff(tangoCardOverlay, parentState, displayedOverlayList);

                                int accessingId = (displayedOverlayList.get(id) != null) ? id : id + Constants.SHIFT_VALUE;
                                if (parentState.findViewById(accessingId) != null) {
                                    Overlay currentOverlay = displayedOverlayList.get(accessingId);
                                    turnButtonOff(currentOverlay, parentState, displayedOverlayList);
                                }
                                turnButtonOff(thisOverlay, parentState, displayedOverlayList); //Just to make sure

                                // while any target is still open, the all-off button is turned off too
                                if (anyButtonOpen(parentState, target_ids, displayedOverlayList)) {
                                    // The parent must be a MyGroupView for radioAllOff to be read.
                                    MyGroupView radioAllOffState = (MyGroupView) parentState;
                                    if (radioAllOffState.radioAllOff != null) {
                                        Overlay allRadioOffOverlay = displayedOverlayList.get(radioAllOffState.radioAllOff);
                                        turnButtonOff(allRadioOffOverlay, parentState, displayedOverlayList);
                                        // The shifted twin of the all-off button is faded out too
                                        // when it is registered.
                                        if (!(displayedOverlayList.get(radioAllOffState.radioAllOff + Constants.SHIFT_VALUE) == null)) {
                                            Overlay tangoRadioAllOff = displayedOverlayList.get(radioAllOffState.radioAllOff + Constants.SHIFT_VALUE);
                                            turnButtonOff(tangoRadioAllOff, parentState, displayedOverlayList);
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionRadioAllOff:
                buttonView.setOnClickListener(
                    new DoubleClick(
                        new DoubleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                FrameLayout parentState = (FrameLayout)v.getParent();

                                // Every target is closed; containsKey chooses between the plain
                                // and the shifted id.
                                for(int targetId : target_ids) {
                                    Overlay targetOverlay = (displayedOverlayList.containsKey(targetId)) ? displayedOverlayList.get(targetId) : displayedOverlayList.get(targetId + Constants.SHIFT_VALUE);
                                    turnButtonOff(targetOverlay, parentState, displayedOverlayList);
                                }

                                MyGroupView radioAllOffState = (MyGroupView) parentState;

                                // Each radio-off button of the group is faded out, plus its
                                // shifted twin when that view exists.
                                if (radioAllOffState.radioOff != null) {
                                    for (Integer keyRadioOffImageId : radioAllOffState.radioOff) {
                                        Overlay keyRadioOffOverlay = displayedOverlayList.get(keyRadioOffImageId);
                                        turnButtonOff(keyRadioOffOverlay, parentState, displayedOverlayList);

                                        /* This is one of the easiest ways to get id + tango card*/
                                        int tangoRadioOffImageId = keyRadioOffImageId + Constants.SHIFT_VALUE;
                                        View tangoCard = parentState.findViewById(tangoRadioOffImageId);
                                        if (tangoCard != null) { //it exists this tango card view...
                                            Overlay tangoCardOverlay = displayedOverlayList.get(tangoRadioOffImageId);
                                            turnButtonOff(tangoCardOverlay, parentState, displayedOverlayList);
                                        }
                                    }
                                }

                                if (allOffCorrespondingRadioOffId != null) { //there are those radios Off with the same interaction behavior than all radios Off
                                    for (Integer keyRadioOffImageId : allOffCorrespondingRadioOffId) {
                                        Overlay keyRadioOffOverlay = displayedOverlayList.get(keyRadioOffImageId);
                                        turnButtonOff(keyRadioOffOverlay, parentState, displayedOverlayList);

                                        /* This is one of the easiest ways to get id + tango card*/
                                        int tangoRadioOffImageId = keyRadioOffImageId + Constants.SHIFT_VALUE;
                                        View tangoCard = parentState.findViewById(tangoRadioOffImageId);
                                        if (tangoCard != null) { //it exists this tango card view...
                                            Overlay tangoCardOverlay = displayedOverlayList.get(tangoRadioOffImageId);
                                            turnButtonOff(tangoCardOverlay, parentState, displayedOverlayList);
                                        }
                                    }
                                }

                                // it should just turn itself off...
                                Overlay allOff = ButtonOverlay.this;
                                // The all-off button fades itself out last, followed by its
                                // shifted twin when that view exists.
                                turnButtonOff(allOff, parentState, displayedOverlayList);
                                View tangoCard = parentState.findViewById(id + Constants.SHIFT_VALUE);
                                if (tangoCard != null) {
                                    Overlay tangoCardOverlay = displayedOverlayList.get(id + Constants.SHIFT_VALUE);
                                    turnButtonOff(tangoCardOverlay, parentState, displayedOverlayList);
                                }
                            }
                            @Override
                            public void onDoubleClick(View v) {
                                displayTopBar(v.getContext());
                            }
                        }
                    )
                );
                break;
            case ButtonActionPlayAudio:
                buttonView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The audio view is looked up at the plain target id, with no shift,
                            // in the parent of the captured buttonView, and must be an AudioView.
                            AudioView audioView = (AudioView) ((View)buttonView.getParent()).findViewById(target_ids.get(0));
                            audioView.start();
                        }
                    }
                );
                break;
            case ButtonActionPauseAudio:
                buttonView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioView audioView = (AudioView)((View)buttonView.getParent()).findViewById(target_ids.get(0));
                            audioView.pause();
                        }
                    }
                );
                break;
            case ButtonActionStopAudio:
                buttonView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AudioView audioView = (AudioView)((View)buttonView.getParent()).findViewById(target_ids.get(0));
                            audioView.stop();
                        }
                    }
                );
                break;
        }
    }

    /**
     * Returns true when any target, read under its plain id or else its shifted id, is enabled;
     * the loop does not stop early, and an empty list gives false. A target missing under both ids
     * makes get return null and throws.
     */
    public boolean anyButtonOpen(View parentState, ArrayList<Integer> target_ids, LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        boolean anyOpen = false;
        for (int id: target_ids) {
            if (displayedOverlayList.get(id) == null) id += Constants.SHIFT_VALUE; //fall back to the tango card id
            if (displayedOverlayList.get(id).getIsEnabled()) anyOpen = true;
        }
        return anyOpen;
    }
    /**
     * Sends turnOn true to turnButtonOn and false to turnButtonOff.
     */
    public void openOrCloseTarget(Overlay targetOverlay, ViewGroup parentState, boolean turnOn, LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        if (turnOn) {
            turnButtonOn(targetOverlay, parentState, displayedOverlayList);
        } else {
            turnButtonOff(targetOverlay, parentState, displayedOverlayList);
        }
    }
    //This call the animation
    public void turnButtonOn(final Overlay targetOverlay, final ViewGroup parentState, final LinkedHashMap<Integer, Overlay> displayedOverlayList) {
        // fade in
        View mainView = parentState.findViewById(targetOverlay.id);
        // Unlike turnButtonOff there is no enabled check, so an already shown target is faded in
        // again from alpha 0 over 1000 ms with an accelerating curve. The target's view must exist
        // under targetOverlay.id in parentState.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation)
            {
                // Enabling and showing happen as the fade starts, so the view is visible while its
                // alpha rises instead of popping in after it.
                targetOverlay.setIsEnabled(true, displayedOverlayList);
                targetOverlay.setContentInView(parentState, true, displayedOverlayList);

                // This will open it in the case of Radio Ons or Toggle Buttons
                if (buttonAction.equals(ButtonAction.ButtonActionRadioOn) || buttonAction.equals(ButtonAction.ButtonActionToggle)) {
                    // The branch depends on this button's action, not the target's: a GroupOverlay
                    // target is activated only when opened by a RadioOn or Toggle button.
                    if (targetOverlay instanceof GroupOverlay) {
                        targetOverlay.activateView(parentState, true, displayedOverlayList);
                    }
                }
            }
        });
        mainView.startAnimation(fadeIn);

    }

    public void turnButtonOff(final Overlay targetOverlay, final ViewGroup parentState, final LinkedHashMap<Integer, Overlay> displayedOverlayList) {

        // A target that is already disabled is left untouched and no fade starts.
        if ((targetOverlay).getIsEnabled()) { //just then it should be closed!!!
            // fade out
            final View mainView = parentState.findViewById(targetOverlay.id);
            Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
            // The fade-out lasts 900 ms with a decelerating curve.
            fadeOut.setDuration(900);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setAnimationListener(new Animation.AnimationListener()
            {
                // All state changes wait for the end of the fade, so getIsEnabled stays true for
                // the whole 900 ms. Calls made before then each pass the check above and restart
                // the fade on the same view.
                public void onAnimationEnd(Animation animation)
                {
                    targetOverlay.setIsEnabled(false, displayedOverlayList);

                    // A GroupOverlay target is deactivated only when this button is RadioOff,
                    // RadioAllOff or Toggle, and before its content is hidden.
                    if (buttonAction.equals(ButtonAction.ButtonActionRadioOff) || buttonAction.equals(ButtonAction.ButtonActionRadioAllOff) || buttonAction.equals(ButtonAction.ButtonActionToggle)) {
                        if (targetOverlay instanceof GroupOverlay) {
                            targetOverlay.deactivateView(parentState, true, displayedOverlayList);
                        }
                    }

                    // Hiding runs last, after the alpha has reached 0.
                    targetOverlay.removeContentFromView(parentState, true, displayedOverlayList);
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationStart(Animation animation)
                {
                }
            });
            mainView.startAnimation(fadeOut);
        }
    }

    /**
     * Moves the view up by five of its own heights over 400 ms; fillAfter keeps it there until the
     * end callback.
     */
    public void SlideToAbove(final View view) {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -5.0f);

        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        // The listener is set right after startAnimation; the callbacks run later, during drawing.
        view.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // After clearing the animation, the view is pinned to its parent's top at its
                // current size; these RelativeLayout params take effect only when the parent is a
                // RelativeLayout.
                view.clearAnimation();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * Same as SlideToAbove but moves down by 5.2 of the view's own heights.
     */
    public void SlideToDown(final View view) {
        Animation slide = null;
        slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 5.2f);

        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        view.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        view.getWidth(), view.getHeight());
                // The top margin is taken from the view's width, not its height, before the view
                // is aligned to the parent's bottom.
                params.setMargins(0, view.getWidth(), 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(params);
            }
        });
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // The layout is the base fields, a presence byte, then each list, then initEnabled, then buttonAction. The
        // constructor below must read them in exactly this order.
        if (target_ids == null) {
            // A presence byte of 0 lets a null list come back as null instead of an empty list.
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(target_ids);
        }
        if (string_targets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(string_targets);
        }
        dest.writeByte((byte) (initEnabled ? 0x01 : 0x00));
                // The enum is written with writeValue, which stores it as a Serializable, and is
                // read back with readValue.
                dest.writeValue(buttonAction);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; alreadyOpened starts false and
     * allOffCorrespondingRadioOffId null, since neither is parcelled.
     */
    protected ButtonOverlay(Parcel in) {
        super(in);
        firstFlip = true;
        if (in.readByte() == 0x01) {
            target_ids = new ArrayList<Integer>();
            in.readList(target_ids, Integer.class.getClassLoader());
        } else {
            target_ids = null;
        }
        if (in.readByte() == 0x01) {
            string_targets = new ArrayList<String>();
            in.readList(string_targets, Integer.class.getClassLoader());
        } else {
            string_targets = null;
        }
        // Any nonzero byte reads as true.
        initEnabled = in.readByte() != 0x00;
        buttonAction = (ButtonAction) in.readValue(ButtonAction.class.getClassLoader());
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<ButtonOverlay> CREATOR = new Parcelable.Creator<ButtonOverlay>() {
        @Override
        public ButtonOverlay createFromParcel(Parcel in) {
            return new ButtonOverlay(in);
        }
        @Override
        public ButtonOverlay[] newArray(int size) {
            return new ButtonOverlay[size];
        }
    };

    public void addTargetId(int id) {
        // Appends in order, and position sets meaning: for Flip and LinkApp the first two calls
        // fill indices 0 and 1. After unparcelling, target_ids may be null, and this call then
        // throws.
        target_ids.add(id);
    }
    /**
     * Appends to string_targets, whose index 0 is the only entry LinkWeb and LinkMail read; after
     * unparcelling the list may be null and the call then throws.
     */
    public void addStringTargetId(String targetId) { string_targets.add(targetId); }
}
