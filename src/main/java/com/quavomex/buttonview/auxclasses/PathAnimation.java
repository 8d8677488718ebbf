/*
 * Moves a view along a Path: each frame, the interpolated time picks a distance along the path's
 * length, and the point there becomes the translation.
 */
package com.quavomex.buttonview.auxclasses;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PathAnimation extends Animation
{
    private float[] pos = new float[2];
    private PathMeasure measure;

    public PathAnimation(Path path)
    {
        measure = new PathMeasure(path, false);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Length 300 and time 0.5 place the view at the point 150 along the path; the tangent is
        // not needed.
        measure.getPosTan(measure.getLength() * interpolatedTime, pos, null);
        Matrix matrix = t.getMatrix();
        matrix.setTranslate(pos[0], pos[1]);
    }
}
