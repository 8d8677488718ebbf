package com.quavomex.buttonview.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyMath {
    
    /**
     * Rounds half away from zero by rounding the magnitude and then restoring the sign. For
     * example, -2.5 gives -3, where Math.round alone gives -2. Zero stays 0 because signum(0) is
     * 0.
     */
    public static int symRound(float x) {
        return (int)(Math.round(Math.abs(x)) * Math.signum(x));
    }
    
    public static float cubicBezierCurve(float t, ArrayList<Float> P, ArrayList<Float> Q, boolean isX) {
        // When isX is false, every index shifts by one. P then needs at least 6
        // entries and Q at least 4; otherwise 5 and 3.
        int i = isX ? 0 : 1;
        return cubicBezierCurve(t, P.get(i),  P.get(i + 4), Q.get(i + 2), Q.get(i + 0));
    }
    
    public static float cubicBezierCurveDerivative(float t, ArrayList<Float> P, ArrayList<Float> Q, boolean isX) {
        int i = isX ? 0 : 1;
        return cubicBezierCurveDerivative(t, P.get(i + 0),  P.get(i + 4), Q.get(i + 2), Q.get(i + 0));
    }
    
    /**
     * This function gives the intermediate points for the parameter t on the bezier curve passing through the points in the arraylist.  
     * @param t Curve parameter [0,1]
     * @param P List of points each one a list of two float [x,y]
     * @return Each element of the output list is a point of the intermediate curve at parameter t, that is a list of two float [x,y]
     */    
    public static ArrayList<ArrayList<Float>> intermediateBezierCurve(float t, ArrayList<ArrayList<Float>> P) {
        // Each level replaces n points with the n-1 interpolations between neighbours. For
        // example, 4 control points become 3, then 2, and those last 2 are returned. Lists of 0, 1
        // or 2 points come back as the same list object.
        if (P.size() > 2) {
            ArrayList<ArrayList<Float>> next_P = new ArrayList<ArrayList<Float>>();
            for(int i = 0; i < P.size() - 1; i++) {
                next_P.add(getIntermediatePoint(t, P.get(i), P.get(i+1)));
            }
            return intermediateBezierCurve(t, next_P);
        }
        return P;
    }
    
    public static ArrayList<Float> getIntermediatePoint(float t, ArrayList<Float> P, ArrayList<Float> Q) {
        // Per-coordinate linear interpolation: t = 0 gives P and t = 1 gives Q. Only the first two
        // entries of each list are read.
        return  new ArrayList<Float>(Arrays.asList((1 - t) * P.get(0) + t * Q.get(0), (1 - t) * P.get(1) + t * Q.get(1)));
    }
    
    /**
     * Get the length of a bezier curve
     * 
     * @param u0 abscissa of the starting point
     * @param v0 ordinate of the starting point
     * @param u1 abscissa of the first control point
     * @param v1 ordinate of the first control point
     * @param u2 abscissa of the second control point
     * @param v2 ordinate of the second control point
     * @param u3 abscissa of the ending point
     * @param v3 ordinate of the ending point
     * @return length of the curve
     */
    public static float cubicBezierCurveLength(float u0, float v0, float u1, float v1,
                                        float u2, float v2, float u3, float v3) {
        return cubicBezierCurveIntegralAtT(1, u0, v0, u1, v1, u2, v2, u3, v3) -
               cubicBezierCurveIntegralAtT(0, u0, v0, u1, v1, u2, v2, u3, v3);
    }
    
    static float cubicBezierCurveIntegralAtT(float t, float u0, float v0, float u1, float v1,
                                       float u2, float v2, float u3, float v3) {

        double A = cubicBezierCurve(t, u0, u1, u2, u3) * cubicBezierCurve(t, u0, u1, u2, u3);
        double B = cubicBezierCurve(t, v0, v1, v2, v3) * cubicBezierCurve(t, v0, v1, v2, v3);
        double C = 2 * Math.sqrt(A + B) / 3;
        return (float)(C * (A + B) ) * (cubicBezierCurve(t, u0, u1, u2, u3) * 2 + cubicBezierCurve(t, v0, v1, v2, v3) * 2);
    }
    
    /**
     * P holds the start point and both control points as [x0,y0,x1,y1,x2,y2], and Q's first two
     * values are the end point. n = 3 means 4 chords.
     */
    public static float approximateBezierCurveLength(ArrayList<Float> P, ArrayList<Float> Q) {
        return approximateBezierCurveLength(3, P.get(0), P.get(1),
                                               P.get(2), P.get(3),
                                               P.get(4), P.get(5),
                                               Q.get(0), Q.get(1));
    }
    
    public static float approximateBezierCurveLength(int n, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3){
        // The curve is sampled as n + 1 equal chords. For n = 3, t runs 0, .25, .5, .75, 1 and 4
        // chord lengths are summed. The chord sum never exceeds the true length, and n = 0 gives
        // the straight end-to-end distance.
        int i_max = n + 1;
        float L_app = 0;
        for(int i = 0; i < i_max; i++) {
            float t0 = (float)i/i_max;
            float U0 = cubicBezierCurve(t0, u0, u1, u2, u3);
            float V0 = cubicBezierCurve(t0, v0, v1, v2, v3);
            float t1 = (float)(i + 1)/i_max;
            float U1 = cubicBezierCurve(t1, u0, u1, u2, u3);
            float V1 = cubicBezierCurve(t1, v0, v1, v2, v3);
            L_app += norm(U0 - U1, V0 - V1);
        }
        return L_app;
    }
    
    /**
     * Consecutive elements share a point, since element i+1 supplies the end point of segment i.
     * Fewer than two elements gives 0.
     */
    public static float approximateFullBezierCurveLength(ArrayList<ArrayList<Float>> P) {
        float l = 0;
        for (int i = 0; i < P.size() -1; i++) {
            l += approximateBezierCurveLength(P.get(i), P.get(i + 1));
        }
        return l;
    }
    
    /**
     * Euclidean length of a vector of any size; an empty list gives 0.
     */
    public static float norm(ArrayList<Float> v) {
        float s = 0;
        for (float x : v) {
            s += x * x;
        }
        return (float)Math.sqrt(s);
    }
    
    public static float norm(float x, float y) {
        return (float)Math.sqrt(x * x + y * y);
    }
    
    /**
     *
     * @param t Curve parameter [0,1]
     * @param p0 Curve point p0
     * @param p1 Curve point p1
     * @param p2 Curve point p2
     * @param p3 Curve point p3
     * @return Py(t) The intermediate points for the parameter t
     */
    public static float cubicBezierCurve(float t, float p0, float p1, float p2, float p3) {
        // Bernstein form in nested order: t = 0 returns p0 and t = 1 returns p3.
        return (1 - t) * ((1 - t) * ( (1 - t) * p0 + 3 * t * p1) + 3 * t * t * p2) + t * t * t * p3;
    }
    
    public static float cubicBezierCurveDerivative(float t, float p0, float p1, float p2, float p3) {
        // Nested form of 3(1-t)²(p1-p0) + 6t(1-t)(p2-p1) + 3t²(p3-p2). At t = 0 it equals
        // 3(p1-p0).
        return (1 - t) * (3 * (p1 - p0) * (1 - t) + 6 * t * (p2 - p1)) + 3 * t * t * (p3 - p2);
    }

}
