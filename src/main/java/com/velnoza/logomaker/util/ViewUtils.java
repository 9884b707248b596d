/*
 * Converts a point between the coordinate spaces of two views in the same hierarchy. It walks from
 * the start view up to the views' lowest shared ancestor, then down to the end view. On the way up
 * each step applies the view's transform matrix and then its position and scroll offsets; on the
 * way down the same offsets are undone and the inverted matrix is applied. One point array and one
 * matrix are shared static scratch objects, reused across calls.
 */
package com.velnoza.logomaker.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    /**
     * Lazily created and reused; every convertPoint and toChildCoords call overwrites them.
     */
    private  static  float[] tempPoints;
    private static Matrix tempMatrix;
    /**
     * Rewrites points in place, x at index 0 and y at index 1. If the views share no ancestor, the
     * error is logged and points are left unchanged.
     */
    public static void convertPointsBetweenViews(float[] points, View start, View end){

        List<View> startList = new ArrayList<>();
        View view = start;
        startList.add(view);
        // The walk stops at the first parent that is not a View, so each list runs from the view
        // up to its top-level view.
        while (view.getParent()!=null&&view.getParent() instanceof  View){
            view = (View) (view).getParent();
            startList.add(view);
        }

        List<View> endList = new ArrayList<>();
        view = end;
        endList.add(view);
        while (view.getParent()!=null&&view.getParent() instanceof  View){
            view = (ViewGroup) (view).getParent();
            endList.add(view);
        }

        int sum = startList.size();
        int eum = endList.size();

        // Compares both lists from the root end and counts matching views until the first
        // mismatch. Example: [A, P, R] and [B, R] share only R, so common = 1.
        int n = Math.min(sum, eum);
        int common = 0;
        for (int i = 0; i < n; i++) {
            View sv = startList.get(sum - i - 1);
            View ev = endList.get(eum - i - 1);
            if (sv == ev) {
                common += 1;
            } else {
                break;
            }
        }

        if (common == 0) {
            Log.e("TAG", "convertPointFromViewToView: not in a same view tree");
            return;
        }
        // Maps up from start to the shared ancestor: in the example, A to P, then P to R.
        for (int i = 0; i < sum - common; i++) {
            View cv = startList.get(i);
            View pv = startList.get(i + 1);
            toParentCoords(points,cv,pv);
        }

        // Maps down from the shared ancestor to end: in the example, toChildCoords(points, B, R)
        // maps from R into B.
        for (int i = 0; i < eum - common; i++) {
            View cv = endList.get(eum - common - i);
            View pv = endList.get(eum - common - i - 1);
            toChildCoords(points,pv,cv);
        }
    }
    public static void convertPoint(PointF pointF, View start, View end){
        // The PointF is copied into the shared array and back out, so its own fields are set only
        // once the conversion is done.
        float[] points = getTempPoints();
        points[0] = pointF.x;
        points[1] = pointF.y;
        convertPointsBetweenViews(points,start,end);
        pointF.set(points[0],points[1]);

    }
    /**
     * Moves a point from parent space into child space. It first adds the parent's scroll and
     * subtracts the child's left and top, then applies the inverse of the child's matrix. The
     * matrix step is skipped when the matrix is the identity or cannot be inverted.
     */
    public static void toChildCoords(float[] p, View child, View parent) {
        p[0] += parent.getScrollX() - child.getLeft();
        p[1] += parent.getScrollY() - child.getTop();
        Matrix matrix = child.getMatrix();
        if (!matrix.isIdentity()) {
            Matrix matrix2 = getTempMatrix();
            if (matrix.invert(matrix2)) {
                matrix2.mapPoints(p);
            }
        }
    }
    /**
     * Exact reverse of toChildCoords, in reverse order. Example: with an identity matrix, child
     * left = 50, parent scrollX = 20 and x = 10, the result is 10 - (20 - 50) = 40.
     */
    public static void toParentCoords(float[] p, View child, View parent) {
        Matrix matrix = child.getMatrix();
        if (!matrix.isIdentity()) {
            matrix.mapPoints(p);
        }
        p[0] -= parent.getScrollX() - child.getLeft();
        p[1] -= parent.getScrollY() - child.getTop();
    }

    private static float[] getTempPoints(){
        if(tempPoints==null){
            tempPoints = new float[2];
        }
        return tempPoints;
    }
    private static Matrix getTempMatrix(){
        if (tempMatrix==null){
            tempMatrix = new Matrix();
        }
        return tempMatrix;
    }
}
