package com.quavomex.buttonview.utils;

import android.animation.TimeInterpolator;

/**
 * Easing curves of the timed and scroll animations. The constant names are the values of the
 * "easing" attribute of animationInit and animationVert in Article.xml (ArticleParser reads them
 * with valueOf, so the spelling must match exactly, e.g. easing="easeInOutQuad"). "linear",
 * "easeIn", "easeOut" and "easeInOut" are the plain curves (the In/Out ones are quadratic); the
 * others follow the usual In/Out/InOut families: Quad, Cubic, Quart, Quint, Sine, Expo, Circ,
 * Back, Elastic and Bounce.
 *
 * Being an enum, it is Serializable, which Parcel.writeValue needs in the overlays.
 */
public enum Easing {
    linear,
    easeIn, easeOut, easeInOut,
    easeInQuad, easeOutQuad, easeInOutQuad,
    easeInCubic, easeOutCubic, easeInOutCubic,
    easeInQuart, easeOutQuart, easeInOutQuart,
    easeInQuint, easeOutQuint, easeInOutQuint,
    easeInSine, easeOutSine, easeInOutSine,
    easeInExpo, easeOutExpo, easeInOutExpo,
    easeInCirc, easeOutCirc, easeInOutCirc,
    easeInBack, easeOutBack, easeInOutBack,
    easeInElastic, easeOutElastic, easeInOutElastic,
    easeInBounce, easeOutBounce, easeInOutBounce;

    /**
     * Returns the interpolator of the curve. A null easing (no attribute read) gives linear
     * timing.
     */
    public static TimeInterpolator getEasing(Easing easing) {
        if (easing == null) {
            return new EasingInterpolator(linear);
        }
        return new EasingInterpolator(easing);
    }

    /**
     * The "in" form of each family, on t in [0, 1]; "out" and "inOut" are built from it.
     */
    private static float easeInCurve(String family, float t) {
        switch (family) {
            case "Quad":
                return t * t;
            case "Cubic":
                return t * t * t;
            case "Quart":
                return t * t * t * t;
            case "Quint":
                return t * t * t * t * t;
            case "Sine":
                return (float) (1 - Math.cos(t * Math.PI / 2));
            case "Expo":
                return t == 0f ? 0f : (float) Math.pow(2, 10 * (t - 1));
            case "Circ":
                return (float) (1 - Math.sqrt(Math.max(0, 1 - t * t)));
            case "Back": {
                final float s = 1.70158f;
                return t * t * ((s + 1) * t - s);
            }
            case "Elastic": {
                if (t == 0f || t == 1f) {
                    return t;
                }
                final float p = 0.3f;
                return (float) (-Math.pow(2, 10 * (t - 1)) * Math.sin((t - 1 - p / 4) * (2 * Math.PI) / p));
            }
            case "Bounce":
                return 1 - bounceOut(1 - t);
            default:
                return t;
        }
    }

    private static float bounceOut(float t) {
        if (t < 1 / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        } else {
            t -= 2.625f / 2.75f;
            return 7.5625f * t * t + 0.984375f;
        }
    }

    /**
     * Maps a constant to its family and kind: easeInOutQuad is family "Quad", kind in-out.
     */
    private static class EasingInterpolator implements TimeInterpolator {
        private static final int IN = 0, OUT = 1, IN_OUT = 2;

        private final String family;
        private final int kind;

        EasingInterpolator(Easing easing) {
            String name = easing.name();
            if (easing == linear) {
                family = "linear";
                kind = IN;
            } else if (name.startsWith("easeInOut")) {
                family = familyOf(name.substring("easeInOut".length()));
                kind = IN_OUT;
            } else if (name.startsWith("easeIn")) {
                family = familyOf(name.substring("easeIn".length()));
                kind = IN;
            } else {
                family = familyOf(name.substring("easeOut".length()));
                kind = OUT;
            }
        }

        private static String familyOf(String suffix) {
            // easeIn, easeOut and easeInOut without a family are quadratic.
            return suffix.isEmpty() ? "Quad" : suffix;
        }

        @Override
        public float getInterpolation(float t) {
            switch (kind) {
                case OUT:
                    return 1 - easeInCurve(family, 1 - t);
                case IN_OUT:
                    if (t < 0.5f) {
                        return easeInCurve(family, 2 * t) / 2;
                    }
                    return 1 - easeInCurve(family, 2 - 2 * t) / 2;
                default:
                    return easeInCurve(family, t);
            }
        }
    }
}
