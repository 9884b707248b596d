/*
 * Edit point with a position, a radius and a type, which setData can overwrite in place.
 */
package com.velnoza.logomaker.bean;

import android.graphics.PointF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * edit point data
 */

public class TouchPoint {
    public PointF p;//点坐标
    public float radius;//点大小
    public int editType;//点类型

    public TouchPoint(PointF point, float radius, int editType) {
        this.p = point;
        this.radius = radius;
        this.editType = editType;
    }

    /**
     * Replaces all three fields so one instance can be reused; the point is stored by reference,
     * not copied.
     */
    public void setData(PointF point, float radius, int editType) {
        this.p = point;
        this.radius = radius;
        this.editType = editType;
    }

    @Override
    public String toString() {
        // Reads p.x and p.y, so p must be non-null.
        return "TouchPoint:(" + p.x + "," + p.y + ")," + "radius = " + radius + ",editType = " + editType;
    }


    /**
     * Source-only annotation that groups the two int codes; nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EraserType {
        int ERASER = 0;//擦除
        int RESTORE = 1;//还原
    }
}
