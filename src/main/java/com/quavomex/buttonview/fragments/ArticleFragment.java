package com.quavomex.buttonview.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavomex.buttonview.Constants;
import com.quavomex.buttonview.R;
import com.quavomex.buttonview.activities.InterpreterActivity;
import com.quavomex.buttonview.auxclasses.MyWebFragment;
import com.quavomex.buttonview.auxclasses.TopBarClass;
import com.quavomex.buttonview.classes.Article;
import com.quavomex.buttonview.customviews.AnimationView;
import com.quavomex.buttonview.customviews.ArticleScrollView;
import com.quavomex.buttonview.customviews.AudioView;
import com.quavomex.buttonview.customviews.MyGroupView;
import com.quavomex.buttonview.customviews.MyHorizontalScrollView;
import com.quavomex.buttonview.customviews.MyScrollView;
import com.quavomex.buttonview.customviews.MyVideoView;
import com.quavomex.buttonview.customviews.ScrollAnimationView;
import com.quavomex.buttonview.customviews.SequenceFrameLayout;
import com.quavomex.buttonview.customviews.ZoomView;
import com.quavomex.buttonview.listener.DoubleClick;
import com.quavomex.buttonview.listener.DoubleClickListener;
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
import com.quavomex.buttonview.overlays.ScrollAnimationOverlay;
import com.quavomex.buttonview.overlays.SequenceOverlay;
import com.quavomex.buttonview.overlays.SlideshowGroupOverlay;
import com.quavomex.buttonview.overlays.VideoOverlay;
import com.quavomex.buttonview.overlays.ZoomOverlay;
import com.quavomex.buttonview.utils.AppUtilities;
import com.quavomex.buttonview.views.GoogleMapContainerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static com.quavomex.buttonview.utils.MyMath.symRound;

public class ArticleFragment extends Fragment {

    private static final String ARTICLE = "article";
    private static final String MINIATURE_DIRS = "miniatureDirs";
    /**
     * This is set from article.articleTag in newInstance and again in onCreate.
     */
    public int fragmentTag;
    public String issueTitle;
    public boolean createdView;
    public boolean saveState;
    /**
     * This is read only when saveState is true. A null value falls back to the scroll view's
     * startPoint.
     */
    public Integer previousScrollPosition;
    public ArrayList<String> miniatureDirs;
    private MyGroupView newRootView;
    private FrameLayout miniatureContainer;
    public FrameLayout webViewPlaceholder;

    public ArticleFragment() {
        // Required empty public constructor
    }

    public Article article;
    public float mainX = 0;
    public float mainY = 0;

    public TopBarClass topBarClass;

    /**
     * This selects the positioning in getDimensions and is false by default.
     */
    public boolean OLD_METHOD = false;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        createdView = false;
        // Both values are null when there are no arguments. onCreateView dereferences article, so
        // the fragment must be built through newInstance.
        article = (getArguments() != null) ? (Article) getArguments().getParcelable(ARTICLE) : null;
        miniatureDirs = (getArguments() != null) ? getArguments().getStringArrayList(MINIATURE_DIRS) : null;
        if (article != null)
            fragmentTag = article.articleTag;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout fragmentScreen = (FrameLayout) inflater.inflate(R.layout.fragment_screen, container, false);

        // Get ScrollViews from the FragmentScreen
        final ArticleScrollView scrollView = (ArticleScrollView) fragmentScreen.findViewById(R.id.fragment_screen);

        // Set the logical height of the fragment (take it from the article)
        scrollView.screen_height = symRound(article.pageHeight);

        // The placeholder is added after the inflated scroll view, so the FrameLayout draws it on
        // top of the article content.
        webViewPlaceholder = new FrameLayout(getContext());

        fragmentScreen.addView(webViewPlaceholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        topBarClass = new TopBarClass(fragmentScreen, miniatureDirs, fragmentTag, getArticleName());

        scrollView.setPaginated(article.pagingEnabled);

        scrollView.isBackgroundScroll = true;

        // Disable scrollbars
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        scrollView.setScrollLayout(article.totalWidth, article.totalHeight);

        scrollView.setOverlayHashMaps(article.overlayHashMap);

        scrollView.setContentBinHashMap(article.getContentBins());

        scrollView.setActivationBinHashMap(article.getActivationBins());

        // The inflated scroll view's first child is the frame that hosts the content group.
        FrameLayout rootView = (FrameLayout) scrollView.getChildAt(0);

        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Get rid of the bip sound
        rootView.setSoundEffectsEnabled(false);

        // If null, quit
        if(container == null)
            return null;

        // The double-tap top bar is only attached when the app is not in single-issue mode.
        if(!AppUtilities.getIsSingleIssue(container.getContext())) {
            // Insert the double click listener
            rootView.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                }

                @Override
                public void onDoubleClick(View v) {
                    topBarClass.displayTopBar(container.getContext());
                }
            }));
        }

        // Define the new group as the rootView
        newRootView = new MyGroupView(getContext());
        // With miniatures enabled, the content group starts GONE and stays hidden until something
        // makes it visible.
        if(Constants.MINIATURES_ENABLED)
            newRootView.setVisibility(View.GONE);

        // Add it to the rootView
        rootView.addView(newRootView);

        // Add the new parameters for the frame layout
        newRootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, symRound(article.totalHeight)));

        // Overlays may draw outside the group's bounds.
        newRootView.setClipChildren(false);

        // The id makes this group the view that findViewById(overlay.parent_id) returns for every
        // top-level overlay, so it must be set before the overlay loop runs.
        newRootView.setId(article.parentId);

        // Set the layout to the total article height without margins
        newRootView.setMinimumHeight(symRound(article.totalHeight));

        // The margins must be computed before the padding below reads x_margin and y_margin.
        article.setMargins(getContext());

        // Now we set the padding
        fragmentScreen.setPadding(0, symRound(article.y_margin), 0, symRound(article.y_margin));
        // The same horizontal margin goes on the web placeholder and on the content frame so that
        // both share the same left and right inset. The vertical margin sits on the whole screen.
        webViewPlaceholder.setPadding(symRound(article.x_margin), 0, symRound(article.x_margin), 0);
        rootView.setPadding(symRound(article.x_margin), 0, symRound(article.x_margin), 0);

        // Add all the other objects from the HashMap
        for (Map.Entry<Integer, Overlay> overlayEntry : article.overlayHashMap.entrySet()) {

            // Get the values
            Overlay overlay = overlayEntry.getValue();

            // If it is a slideshow group, then add it
            if (overlay instanceof SlideshowGroupOverlay) {

                // The loop relies on the LinkedHashMap insertion order: each add method finds its
                // parent with findViewById, so a group must come before its children. Slideshows
                // are tested first so that they get the slideshow path even if they would also
                // match a later group branch.
                addSlideshow(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof FlipGroupOverlay) {

                // If it is a group, check if it has initEnabled
                addGroupLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof GroupOverlay) {

                // If it is a group, check if it has initEnabled
                addGroupLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof ImageOverlay) {

                // If it is a bitmap, create an ImageView and add it to the layout
                addImageLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof VideoOverlay) {

                // If it is a video, create a VideoView and add it to the layout
                ((VideoOverlay) overlay).scrollParentId = fragmentTag;
                // Videos take the fragment tag as their scroll parent, while scroll animations
                // take the article's parentId.
                addVideoLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof AudioOverlay) {

                // If it is an audio, then create a view for it
                addAudioLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof ButtonOverlay) {

                // If it is a button, then create and add it into the layout
                addButtonLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof InWebOverlay) {

                addInWebLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof AnimationOverlay) {

                addAnimationLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof ScrollAnimationOverlay) {

                ((ScrollAnimationOverlay) overlay).scrollParentId = article.parentId;
                addScrollAnimationLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof SequenceOverlay) {

                addSequenceLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof ZoomOverlay) {

                addZoomLayout(overlay, newRootView, article.overlayHashMap);

            }
            else if (overlay instanceof MapOverlay) {

                addMapLayout(overlay, newRootView, article.overlayHashMap);

            }

        }

        // The view counts as created only once every overlay has been attached.
        createdView = true;

        // A restored fragment resumes at previousScrollPosition, and a new one starts at 0.
        if (saveState) {

            setInitialFragmentContent(scrollView, previousScrollPosition);

        } else {

            setInitialFragmentContent(scrollView, 0);

        }

        newRootView.setBackgroundColor(Color.WHITE);

        return fragmentScreen;

    }

    public ArrayList<String> getArticleName() {

        ArrayList<Article> articleArrayList;
        ArrayList<String> articleTitles;

        // The activity's articles map must hold a "default" or an "L" list, with "default"
        // preferred. If neither exists, get returns null and the title loop cannot run.
        if(((InterpreterActivity)getActivity()).articles.containsKey(Constants.DOUBLE_ORIENTATION_OTHER)) {

            articleArrayList = ((InterpreterActivity)getActivity()).articles.get(Constants.DOUBLE_ORIENTATION_OTHER);
            articleTitles = getArticleNameSub(articleArrayList);

        } else {

            articleArrayList = ((InterpreterActivity)getActivity()).articles.get(Constants.DOUBLE_ORIENTATION_LANDSCAPE);
            articleTitles = getArticleNameSub(articleArrayList);

        }

        return articleTitles;

    }

    public ArrayList<String> getArticleNameSub(ArrayList<Article> arrayList) {

        ArrayList<String> titleArray = new ArrayList<>();

        for(Article article : arrayList) {

            // A null title becomes "" so that each position in the list still matches its article.
            titleArray.add(article.title != null ? article.title : "");

        }

        return titleArray;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Always discard the initial saved state
    @Override
    public void setInitialSavedState(SavedState state) {
        // Whatever state is passed in is replaced by null, so the fragment always builds from
        // scratch.
        super.setInitialSavedState(null);
    }

    /**
     * fragmentTag is also set again in onCreate from the article in the arguments, as are
     * miniatureDirs, so a fragment that the system re-creates through the empty constructor keeps
     * them.
     */
    public static ArticleFragment newInstance(Article article, ArrayList<String> miniatureDirs) {

        ArticleFragment articleFragment = new ArticleFragment();

        // Keep track of our arbitrary index
        articleFragment.fragmentTag = article.articleTag;

        // Get the set of directories of miniatures
        articleFragment.miniatureDirs = miniatureDirs;

        // Get all the arguments given
        Bundle args = new Bundle();
        args.putParcelable(ARTICLE, article);
        args.putStringArrayList(MINIATURE_DIRS, miniatureDirs);

        articleFragment.setArguments(args);

        // Dont retain fragment when onDestroy is called
        articleFragment.setRetainInstance(false);

        // Set initial saved state to null
        articleFragment.setInitialSavedState(null);

        return articleFragment;

    }

    public void addImageLayout (Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        View imageView = ((ImageOverlay) overlay).returnView(parent.getContext());
        // The parent must already be in the tree under newRootView, which its earlier position in
        // the map ensures.
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        // setXAndYInParent must run first, because getDimensions reads xInParent and yInParent
        // unless OLD_METHOD is set.
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Disable the overlay if its group's initEnabled settings require it
        hideIfInitEnabled(imageView, currentParent, overlay);

        // Hide the object if its parent is a flipgroup and it is the back button
        if ((overlayHashMap.get(overlay.parent_id) instanceof FlipGroupOverlay) &&
                ((((ButtonOverlay) overlayHashMap.get(((FlipGroupOverlay) overlayHashMap.get(overlay.parent_id)).flipButtonId)).target_ids.get(1).equals(overlay.id)) ||
                        (((ButtonOverlay) overlayHashMap.get(((FlipGroupOverlay) overlayHashMap.get(overlay.parent_id)).flipButtonId)).target_ids.get(1).equals(overlay.id - Constants.SHIFT_VALUE)))) {

            // The overlay is hidden when its parent is a flip group and the overlay is the second
            // target (index 1) of that group's flip button, matched either on id or on id - 99999.
            // For example, id 100006 matches target 7. The flip button must be a ButtonOverlay
            // with at least two targets.
            imageView.setVisibility(View.GONE);

        }

        // Add the view to the right parent and set the right parameters
        currentParent.addView(imageView, params);

        // Disable video overlay if it has autoStart enabled
        if(overlay.id < 0 && ((VideoOverlay) article.overlayHashMap.get(overlay.id * -1)).autoStart)
            overlay.setIsEnabled(false, article.overlayHashMap);

    }

    public void addButtonLayout (Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        // Get view and parent
        View buttonView = overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Set parameters and add button to layout
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);
        // The enabled flag is settled before the view is added and before addFunctionality wires
        // the button.
        hideNotEnabledButtons(overlay, currentParent, buttonView, article.overlayHashMap);
        currentParent.addView(buttonView, params);

        // Now check if the button should have functionality
        ((ButtonOverlay) overlay).addFunctionality(buttonView, article.overlayHashMap);

    }

    public void addVideoLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        MyVideoView customVideoView = ((VideoOverlay) overlay).returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Disable the overlay if its group's initEnabled settings require it
        hideIfInitEnabled(customVideoView, currentParent, overlay);

        currentParent.addView(customVideoView, params);

    }

    public void addAudioLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        AudioView audioView = ((AudioOverlay) overlay).returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Add audio to view according to parameters
        currentParent.addView(audioView, params);

    }

    public void addGroupLayout (Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        View groupView = ((MyGroupView) overlay.returnView(getContext()));
        groupView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Disable the overlay if its group's initEnabled settings require it
        hideIfInitEnabled(groupView, currentParent, overlay);

        // Hide the object if its parent is a flipgroup and it is the back button
        if ((overlayHashMap.get(overlay.parent_id) instanceof FlipGroupOverlay) &&
                ((((ButtonOverlay) overlayHashMap.get(((FlipGroupOverlay) overlayHashMap.get(overlay.parent_id)).flipButtonId)).target_ids.get(1).equals(overlay.id)) ||
                        (((ButtonOverlay) overlayHashMap.get(((FlipGroupOverlay) overlayHashMap.get(overlay.parent_id)).flipButtonId)).target_ids.get(1).equals(overlay.id - Constants.SHIFT_VALUE)))) {

            // Same flip-group rule as for images: the flip button's second target starts hidden.
            groupView.setVisibility(View.GONE);

        }

        // Add the view to the right parent and set the right parameters
        currentParent.addView(groupView, params);

    }

    public void addSlideshow (Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        View layoutGroup = overlay.returnView(getContext());
        layoutGroup.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        hideIfInitEnabled(layoutGroup, currentParent, overlay);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // A disabled slideshow stays attached but is laid out at 1 x 1 px instead of its own size.
        // This check must follow hideIfInitEnabled, which can clear the enabled flag.
        if(!overlay.getIsEnabled()) {
            params.width = 1;
            params.height = 1;
        }

        // Add the view to the layout group
        currentParent.addView(layoutGroup, params);

    }

    public void addInWebLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        LinearLayout webFragmentView = (LinearLayout) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Disable the overlay if its group's initEnabled settings require it
        hideIfInitEnabled(webFragmentView, currentParent, overlay);

        // Add to the view
        currentParent.addView(webFragmentView, params);

    }

    public void addAnimationLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        AnimationView animationView = (AnimationView) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Add to the view
        currentParent.addView(animationView, params);

    }

    public void addScrollAnimationLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        ScrollAnimationView scrollAnimationView = (ScrollAnimationView) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        // Add to the view
        currentParent.addView(scrollAnimationView, params);

    }

    public void addSequenceLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        SequenceFrameLayout sequenceLayout = (SequenceFrameLayout) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);
        sequenceLayout.setBackgroundColor(Color.TRANSPARENT);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        currentParent.addView(sequenceLayout, params);

    }

    public void addZoomLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        ZoomView zoomView = (ZoomView) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);
        zoomView.setBackgroundColor(Color.TRANSPARENT);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        currentParent.addView(zoomView, params);

    }

    public void addMapLayout(Overlay overlay, ViewGroup parent, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        GoogleMapContainerView googleMapLayout = (GoogleMapContainerView) overlay.returnView(getContext());
        FrameLayout currentParent = (FrameLayout) parent.findViewById(overlay.parent_id);

        // Get the layout params for the current overlay
        setXAndYInParent(overlay, overlayHashMap);
        FrameLayout.LayoutParams params = getDimensions(overlay, currentParent);

        currentParent.addView(googleMapLayout, params);

    }

    // Set the x and y in his parent
    public void setXAndYInParent(Overlay overlay, LinkedHashMap<Integer, Overlay> hashMap) {

        // Positions are stored relative to the parent overlay, or to mainX and mainY when the
        // parent is not in the map. For example, x 300 inside a group at x 100 gives xInParent
        // 200, and a top-level overlay at x 300 with mainX 0 keeps 300.
        overlay.xInParent = hashMap.containsKey(overlay.parent_id)
                ? overlay.x - hashMap.get(overlay.parent_id).x
                : overlay.x - mainX;

        overlay.yInParent = hashMap.containsKey(overlay.parent_id)
                ? overlay.y - hashMap.get(overlay.parent_id).y
                : overlay.y - mainY;

    }

    // Get the layout params for the given overlay
    public FrameLayout.LayoutParams getDimensions(Overlay overlay, ViewGroup currentParent) {

        // Width and height are rounded with symRound, so fractional sizes map to whole pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(symRound(overlay.w), symRound(overlay.h));

        // The legacy path uses the absolute x minus the parent's current left edge and truncates
        // with an int cast, rather than using symRound on the relative offset.
        if(OLD_METHOD) {

            params.leftMargin = (int) overlay.x - currentParent.getLeft();
            params.topMargin = (int) overlay.y - currentParent.getTop();

        } else {

            params.leftMargin = symRound(overlay.xInParent);
            params.topMargin = symRound(overlay.yInParent);

        }

        return params;

    }

    public void hideNotEnabledButtons(Overlay overlay, ViewGroup currentParent, View buttonView, LinkedHashMap<Integer, Overlay> overlayHashMap) {

        if ((currentParent instanceof MyGroupView)) {

            // The cast assumes only button overlays reach this method. Radio-off buttons are
            // disabled only when their group lacks initEnabled.
            ButtonOverlay buttonOverlay = (ButtonOverlay) overlay;
            // Disable the button if the action is a radio button action off
            if ((buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionRadioOff) ||
                    buttonOverlay.buttonAction.equals(ButtonAction.ButtonActionRadioAllOff)) && !((MyGroupView) currentParent).initEnabled) {

                // Disable it
                overlay.setIsEnabled(false, overlayHashMap);

            }

        }

    }

    // View initializer for the contents
    public void setInitialFragmentContent(ArticleScrollView scrollView, Integer scrollPosition) {

        // Check if the app can recover from memory
        if (saveState) {

            // When no position was saved, a restored fragment starts at the scroll view's
            // startPoint.
            if(previousScrollPosition != null) {

                scrollPosition = (scrollPosition);

            } else {

                // The initial positioning is at startPoint
                scrollPosition = scrollView.startPoint;

            }

            // The contents are filled before the scroll animations are updated, and the anchor
            // point is set last, once every object exists.
            scrollView.setContentsInViews(scrollPosition, true);
            scrollView.updateScrollAnimations(scrollPosition);

            // Set the anchor point after all the objects are instantiated
            scrollView.setAnchorPoint(scrollPosition);

        } else {

            // Else we start from top
            scrollView.setContentsInViews(scrollPosition, true);
            scrollView.updateScrollAnimations(scrollPosition);

        }

    }

    // Activate the fragment through the scrollview
    public void activateFragment(int scrollPosition) {

        // Get scrollview
        ArticleScrollView scrollView = (ArticleScrollView) getArticleScrollView();

        // Scroll the view to that position
        scrollView.scrollTo(0, scrollPosition);

        // Inflate all activations
        scrollView.setActivationInViews(scrollPosition, true);

        // Update scroll animation
        scrollView.updateOnScroll(scrollPosition);

    }

    // Delete all resources binded to that fragment through the scrollview
    public void deactivateFragment(int scrollPosition) {

        // Get scrollview
        ArticleScrollView scrollView = (ArticleScrollView) getArticleScrollView();

        // Get bin from scroll position
        int binIndex = (scrollPosition / (scrollView.screen_height / 2)) + 1;

        // Must unbind webView drawables first
        unbindWebView(webViewPlaceholder);

        // Get set of the overlay blocks
        Set<Integer> binBlock = scrollView.activationBins.get(binIndex);

        // If block not null then deactivate each overlay in it
        if(binBlock != null) {

            // Iterate through the bin
            for (int overlayId : binBlock) {

                // Deactivate the view
                article.overlayHashMap.get(overlayId).deactivateView(scrollView, true, article.overlayHashMap);

            }

        }

    }

    private void unbindWebView(ViewGroup webViewPlaceholder) {

        // Only the first child of the placeholder is treated as the web view. It is killed before
        // it is removed.
        if(webViewPlaceholder.getChildAt(0) != null) {

            // Kill the webView
            MyWebFragment.killWebView((ViewGroup) webViewPlaceholder.getChildAt(0));
            webViewPlaceholder.removeView(webViewPlaceholder.getChildAt(0));

        }

    }

    // If it is an overlay in a groupview, disable it according to the groupview initEnabled settings
    public void hideIfInitEnabled(View view, ViewGroup currentParent, Overlay overlay) {

        // Inside a group with initEnabled, every target except the last one is disabled. For
        // example, targets [5, 6, 7] leave only 7 enabled. Without initEnabled, every target,
        // every radioOff id and the radioAllOff view are disabled. Each id also matches after
        // subtracting 99999.
        if (currentParent instanceof MyGroupView) {

            // Check if the groupview has a initEnabled flag
            MyGroupView groupView = (MyGroupView) currentParent;
            if (groupView.initEnabled) {

                // Disable every target except the last one
                if (groupView.target_ids != null && (groupView.target_ids.contains(overlay.id) || groupView.target_ids.contains(overlay.id - Constants.SHIFT_VALUE))
                        && !groupView.target_ids.get(groupView.target_ids.size() - 1).equals(overlay.id)
                        && !groupView.target_ids.get(groupView.target_ids.size() - 1).equals(overlay.id - Constants.SHIFT_VALUE)) {

                    overlay.setIsEnabled(false, article.overlayHashMap);

                }

            } else {

                // Disable targets, radio off and radio all off overlays
                if (groupView.target_ids != null && (groupView.target_ids.contains(overlay.id) || groupView.target_ids.contains(overlay.id - Constants.SHIFT_VALUE))) {

                    overlay.setIsEnabled(false, article.overlayHashMap);

                } else if (groupView.radioOff != null && (groupView.radioOff.contains(overlay.id) || groupView.radioOff.contains(overlay.id - Constants.SHIFT_VALUE))) {

                    overlay.setIsEnabled(false, article.overlayHashMap);

                } else if (groupView.radioAllOff != null && (view.getId() == groupView.radioAllOff || (view.getId() - Constants.SHIFT_VALUE == groupView.radioAllOff))) {

                    // This branch compares the view id rather than overlay.id, unlike the other
                    // branches.
                    overlay.setIsEnabled(false, article.overlayHashMap);

                }

            }

        }

    }

    public MyScrollView getArticleScrollView() {

        // Returns null when the first child is not an ArticleScrollView. activateFragment and
        // deactivateFragment cast and use the result directly, so they require a created view.
        if (((ViewGroup) getView()).getChildAt(0) instanceof ArticleScrollView) {

            return (MyScrollView) ((ViewGroup) getView()).getChildAt(0);

        } else {

            return null;

        }

    }

    // Get rid of all drawables contained
    public void unbindDrawables() {

        unbindDrawables(getView());

    }

    // Get rid of the scroller drawables only
    public void unbindDrawablesInArticleScroll() {

        // This requires a created view whose first child is the article scroll view.
        unbindDrawables(getArticleScrollView().getChildAt(0));

    }

    /**
     * The walk depth-first clears background callbacks and image bitmaps and resets custom
     * scrolls. It then detaches the children. AdapterView is skipped because it does not support
     * removeAllViews.
     */
    public void unbindDrawables(View view) {

        // If the view has a background unbind it
        if (view.getBackground() != null) {

            view.getBackground().setCallback(null);

        }

        if(view instanceof ImageView) {

            // If it is an ImageView, also unbind the drawable set in it
            ImageView imageView = (ImageView) view;

            imageView.setImageBitmap(null);

            imageView.destroyDrawingCache();

        } else if (view instanceof MyScrollView) {

            // If we have a scrollview then reset the scroll
            ((MyScrollView) view).resetScroll();

        } else if (view instanceof MyHorizontalScrollView) {

            // If we have a scrollview then reset the scroll
            ((MyHorizontalScrollView) view).resetScroll();

        }

        // If it is a ViewGroup (but not an AdapterView) then recursively unbind drawables
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {

            // Children are unbound before removeAllViews, while they can still be reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                // Unbind all children
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            }

            // Get rid of reference
            ((ViewGroup) view).removeAllViews();

        }

    }

    // Reset all scrolls contained
    public void resetScrolls() {

        resetScrollsInView(getView());

    }

    /**
     * This is the same walk as unbindDrawables, but it also clears background callbacks and leaves
     * the children attached.
     */
    public void resetScrollsInView(View view) {

        // If the view has a background unbind it
        if (view.getBackground() != null) {

            view.getBackground().setCallback(null);

        }

        if (view instanceof MyScrollView) {

            // If we have a scrollview then reset the scroll
            ((MyScrollView) view).resetScroll();

        } else if (view instanceof MyHorizontalScrollView) {

            // If we have a scrollview then reset the scroll
            ((MyHorizontalScrollView) view).resetScroll();

        }

        // If it is a ViewGroup (but not an AdapterView) then recurse into its children
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                // Reset all children
                resetScrollsInView(((ViewGroup) view).getChildAt(i));

            }

        }

    }

    /**
     * This removes everything inside the web placeholder.
     */
    public void unbindWebViewDrawables() {

        unbindDrawables(webViewPlaceholder);

    }

}
