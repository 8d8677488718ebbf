/*
 * Lists the actions a button can trigger and maps action names from content to them. Matching is
 * exact and case-sensitive; both flip and flipViews give ButtonActionFlip.
 */
package com.quavomex.buttonview.overlays;

public enum ButtonAction {

    ButtonActionNextSlide,

    // Video
    ButtonActionPlayVideo,
    ButtonActionPauseVideo,
    ButtonActionStopVideo,

    ButtonActionToggle,

    ButtonActionFlip,
    ButtonActionRadio,
    ButtonActionRadioOn,
    ButtonActionRadioOff,
    ButtonActionRadioAllOff,

    // Link
    ButtonActionLinkApp,
    ButtonActionLinkPage,
    ButtonActionLinkWeb,
    ButtonActionLinkMail,

    // Audio
    ButtonActionPlayAudio,
    ButtonActionPauseAudio,
    ButtonActionStopAudio;

    /**
     * Returns null for an unrecognised name, and a null name throws NullPointerException from the
     * string switch; ButtonActionLinkMail has no name mapped here, so this method never returns
     * it.
     */
    public static ButtonAction getButtonAction(String buttonAction) {
        switch (buttonAction) {
            case "nextSlide":         return ButtonActionNextSlide;

            case "playVideo":         return ButtonActionPlayVideo;
            case "stopVideo":         return ButtonActionStopVideo;
            case "pauseVideo":        return ButtonActionPauseVideo;

            case "toggle":            return ButtonActionToggle;

            case "flip":              return ButtonActionFlip;
            case "flipViews":         return ButtonActionFlip;
            case "radio":             return ButtonActionRadio;
            case "radioOn":           return ButtonActionRadioOn;
            case "radioOff":          return ButtonActionRadioOff;
            case "radioAllOff":       return ButtonActionRadioAllOff;

            case "linkApp":           return ButtonActionLinkApp;
            case "linkPage":          return ButtonActionLinkPage;
            case "linkWeb":           return ButtonActionLinkWeb;

            case "playAudio":         return ButtonActionPlayAudio;
            case "stopAudio":         return ButtonActionStopAudio;
            case "pauseAudio":        return ButtonActionPauseAudio;
            default: return null;
        }
    }
}
