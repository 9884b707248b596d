/*
 * Keeps a shared last-in-first-out history of crop states. Each state is a matrix and crop
 * rectangle, optionally with an index. Undo pops the latest state and hands it to the listener,
 * and clear empties the history.
 */
package com.velnoza.logomaker.crop;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.velnoza.logomaker.bean.CropOperate;

import java.util.Stack;

public class CropOperations {
    public static CropOperations instance = new CropOperations();

    public interface OperateListener {
        public void onUndo(CropOperate cropOperate);
    }
    public OperateListener listener;
    Stack<CropOperate> cropOperations = new Stack<>();
    public void pushCrop(Matrix matrix, RectF cropRectF){
        CropOperate cropOperate = new CropOperate(matrix, cropRectF);
        cropOperations.add(cropOperate);
    }

    public void pushCropAt(Matrix matrix, RectF cropRectF, int index){
        CropOperate cropOperate = new CropOperate(matrix, cropRectF, index);
        cropOperations.add(cropOperate);
    }
    /**
     * Undo on an empty history does nothing. Otherwise the listener must already be set, because
     * it is called without a null check.
     */
    public void undo(){
        if(cropOperations.isEmpty())
            return;
        CropOperate cropOperate = cropOperations.pop();
        listener.onUndo(cropOperate);

    }

    public void clear(){
        cropOperations.clear();
    }
}
