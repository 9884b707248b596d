/*
 * Keeps the editor's undo and redo history in a singleton with five pairs of stacks, and picks one
 * pair through the mode field. Callers record an edit through a do... method, which builds an
 * operate object, pushes it on the active undo stack, empties the matching redo stack and asks the
 * listener to refresh its buttons. undo() and redo() move the top operate from one stack of the
 * active pair to the other, set its redoState, and pass it to the listener method matching its
 * operateType. The listener must be assigned before any of these calls, and mode is read again on
 * every call.
 */
package com.velnoza.logomaker.operate;

import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.TouchPoint;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.util.ToastUtil;
import com.prilaren.googleanalysis.EventTracker;

import java.util.List;
import java.util.Stack;

public class SubOperateHelper {

    private static final String TAG = "SubOperateHelper";

    /**
     * Main history, used when mode is not 1 to 4; each pair below works the same way, with the
     * undo stack holding applied operates, newest on top, and the redo stack holding undone ones
     * until a new edit clears it.
     */
    public Stack<BaseOperate> undos;
    public Stack<BaseOperate> redos;
    /**
     * Separate histories per sub-editor mode, so undoing inside one mode cannot reach operates
     * recorded in the main history or in another mode.
     */
    public Stack<BaseOperate> colorUndos;
    public Stack<BaseOperate> colorRedos;
    public Stack<BaseOperate> pickerUndos;
    public Stack<BaseOperate> pickerRedos;
    public Stack<BaseOperate> filterUndos;
    public Stack<BaseOperate> filterRedos;
    public Stack<BaseOperate> eraserUndos;
    public Stack<BaseOperate> eraserRedos;

    // 1 color, 2 picker, 3 filter, 4 eraser, anything else uses the main stacks
    public int mode;
    private Template template;
    /**
     * Eager singleton: with the constructor private, this is the only instance, so every caller
     * shares the same stacks, mode and listener.
     */
    public static SubOperateHelper instance = new SubOperateHelper();
    /**
     * Must be assigned before undo(), redo() or any do... call, since all of them call it
     * directly.
     */
    public OperateListener operateListener;

    /**
     * All ten stacks are created once here; within this class they are later emptied by the clear
     * methods rather than replaced.
     */
    private SubOperateHelper() {
        undos = new Stack<>();
        redos = new Stack<>();
        colorUndos = new Stack<>();
        colorRedos = new Stack<>();
        pickerUndos = new Stack<>();
        pickerRedos = new Stack<>();
        filterUndos = new Stack<>();
        filterRedos = new Stack<>();
        eraserUndos = new Stack<>();
        eraserRedos = new Stack<>();
    }

    /**
     * Only switches which stack pair later calls use; nothing is cleared or moved, so each pair
     * keeps its contents across mode changes. For example, after setMode(1), a recorded color
     * edit, then setMode(0), undo() acts on the main stacks and the color edit stays on
     * colorUndos.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the template and wipes all ten stacks, so history from a previous template cannot be
     * undone into the new one; mode is left as it was.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    /**
     * Empties every pair, the main one directly and the four mode pairs through their own clear
     * methods.
     */
    public void clear() {
        undos.clear();
        redos.clear();
        clearColor();
        clearPicker();
        clearFilter();
        clearEraser();
    }

    /**
     * Empties only the color pair, so a caller can reset that mode's history without touching the
     * main history; the three methods below do the same for their pairs.
     */
    public void clearColor() {
        colorRedos.clear();
        colorUndos.clear();
    }

    public void clearPicker() {
        pickerUndos.clear();
        pickerRedos.clear();
    }

    public void clearFilter() {
        filterRedos.clear();
        filterUndos.clear();
    }

    public void clearEraser() {
        eraserRedos.clear();
        eraserUndos.clear();
    }


    private String doThingStr(int doResId, int thingResId) {
        return MyApplication.context.getString(doResId) + ": " + MyApplication.context.getString(thingResId);
    }

    /**
     * Reports whether the active undo stack is empty, choosing the stack by mode in the same order
     * as addUndo; undo() relies on this to show its toast and return null.
     */
    public boolean idEmptyUndo() {
        if (mode == 1) {
            return colorUndos.isEmpty();
        } else if (mode == 2) {
            return pickerUndos.isEmpty();
        } else if (mode == 3) {
            return filterUndos.isEmpty();
        } else if (mode == 4) {
            return eraserUndos.isEmpty();
        } else {
            return undos.isEmpty();
        }
    }

    /**
     * Mirror of idEmptyUndo for the redo stacks, checked by redo() before popping.
     */
    public boolean idEmptyRedo() {
        if (mode == 1) {
            return colorRedos.isEmpty();
        } else if (mode == 2) {
            return pickerRedos.isEmpty();
        } else if (mode == 3) {
            return filterRedos.isEmpty();
        } else if (mode == 4) {
            return eraserRedos.isEmpty();
        } else {
            return redos.isEmpty();
        }
    }


    /**
     * Reverts the newest operate in the active pair: it is popped from the undo stack and pushed
     * onto the redo stack, so a following redo() returns the same object. With undos holding A
     * then B, undo() returns B and leaves undos [A] and redos [B]. Returns null after a toast when
     * nothing is left.
     */
    public BaseOperate undo() {
        if (idEmptyUndo()) {
            ToastUtil.showToast(R.string.No_more_undos);
            return null;
        }
        BaseOperate baseOperate;
        // The branch order and mode values must match idEmptyUndo and addUndo, or an operate would
        // be popped from a different pair than the one just checked.
        if (mode == 1) {
            if (colorUndos.empty()) return null;
            baseOperate = colorUndos.pop();
            colorRedos.push(baseOperate);
        } else if (mode == 2) {
            if (pickerUndos.empty()) return null;
            baseOperate = pickerUndos.pop();
            pickerRedos.push(baseOperate);
        } else if (mode == 3) {
            if (filterUndos.empty()) return null;
            baseOperate = filterUndos.pop();
            filterRedos.push(baseOperate);
        } else if (mode == 4) {
            if (eraserUndos.empty()) return null;
            baseOperate = eraserUndos.pop();
            eraserRedos.push(baseOperate);
        } else {
            if (undos.empty()) return null;
            baseOperate = undos.pop();
            redos.push(baseOperate);
        }
        // Logs an analytics event for the undo press through EventTracker before the operate is
        // replayed.
        EventTracker.logLocationEvent("功能使用_撤销_弹窗_点击撤销键", "2.4.1");
        // The same operate object goes to the same listener method for both undo and redo, so this
        // flag, false here and true in redo(), is what tells the listener which direction is being
        // replayed.
        baseOperate.redoState = false;
        Log.e("TAG", "undo: " + baseOperate.operateType);
        // Dispatches on operateType and casts to the matching class; each code must be the one set
        // by that class's constructor, for example 14 by StrokeOperate and 16 by
        // StrokeColorOperate, or the cast throws ClassCastException. A type with no case here is
        // still moved between stacks and returned, but no listener method runs.
        switch (baseOperate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) baseOperate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) baseOperate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) baseOperate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) baseOperate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) baseOperate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) baseOperate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) baseOperate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) baseOperate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) baseOperate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) baseOperate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) baseOperate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) baseOperate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;

            case 13:
                CurveOperate curveOperate = (CurveOperate) baseOperate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) baseOperate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) baseOperate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) baseOperate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) baseOperate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;

            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) baseOperate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) baseOperate;
                operateListener.setLayerOperate(layerOperate);
                break;
            // Both eraser kinds use codes outside 1 to 19; 33 is set by both SubEraserOperate
            // constructors.
            case 33:
                SubEraserOperate subEraserOperate = (SubEraserOperate) baseOperate;
                operateListener.setSubEraserOperate(subEraserOperate);
                break;
            case 34:
                EraserOperate eraserOperate = (EraserOperate) baseOperate;
                operateListener.setEraserOperate(eraserOperate);
                break;
        }
        // The stacks are already updated at this point, whatever the listener did with the
        // operate.
        return baseOperate;
    }

    /**
     * Replays the newest undone operate: popped from the active redo stack and pushed back onto
     * the undo stack, the reverse of undo(). Continuing the example, after undo() left redos [B],
     * redo() returns B and restores undos to [A, B]. Any new do... call in the same mode empties
     * that redo stack, so nothing undone before it can be redone.
     */
    public BaseOperate redo() {
        if (idEmptyRedo()) {
            ToastUtil.showToast(R.string.No_more_redos);
            return null;
        }
        BaseOperate baseOperate;
        if (mode == 1) {
            if (colorRedos.empty()) return null;
            baseOperate = colorRedos.pop();
            colorUndos.push(baseOperate);
        } else if (mode == 2) {
            if (pickerRedos.empty()) return null;
            baseOperate = pickerRedos.pop();
            pickerUndos.push(baseOperate);
        } else if (mode == 3) {
            if (filterRedos.empty()) return null;
            baseOperate = filterRedos.pop();
            filterUndos.push(baseOperate);
        } else if (mode == 4) {
            if (eraserRedos.empty()) return null;
            baseOperate = eraserRedos.pop();
            eraserUndos.push(baseOperate);
        } else {
            if (redos.empty()) return null;
            baseOperate = redos.pop();
            undos.push(baseOperate);
        }

        // Logs the redo press, then marks the operate with redoState true so the listener replays
        // it forward.
        EventTracker.logLocationEvent("功能使用_撤销_弹窗_点击重做键", "2.4.1");
        baseOperate.redoState = true;
        // Same type-to-listener table as in undo(); a new operate type needs a case in both
        // switches.
        switch (baseOperate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) baseOperate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) baseOperate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) baseOperate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) baseOperate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) baseOperate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) baseOperate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) baseOperate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) baseOperate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) baseOperate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) baseOperate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) baseOperate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) baseOperate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:
                CurveOperate curveOperate = (CurveOperate) baseOperate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) baseOperate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) baseOperate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) baseOperate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) baseOperate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;

            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) baseOperate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) baseOperate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 33:
                SubEraserOperate subEraserOperate = (SubEraserOperate) baseOperate;
                operateListener.setSubEraserOperate(subEraserOperate);
                break;
            case 34:
                EraserOperate eraserOperate = (EraserOperate) baseOperate;
                operateListener.setEraserOperate(eraserOperate);
                break;
        }
        return baseOperate;
    }

    /**
     * Pushes onto the undo stack of the active mode; Stack.add appends at the top just like push,
     * so undo() pops the newest entry first.
     */
    private void addUndo(BaseOperate baseOperate) {
        if (mode == 1) {
            colorUndos.add(baseOperate);
        } else if (mode == 2) {
            pickerUndos.add(baseOperate);
        } else if (mode == 3) {
            filterUndos.add(baseOperate);
        } else if (mode == 4) {
            eraserUndos.add(baseOperate);
        } else {
            undos.add(baseOperate);
        }
    }

    /**
     * Empties only the active mode's redo stack; redo stacks of other modes keep their entries.
     */
    private void clearRedo() {
        if (mode == 1) {
            colorRedos.clear();
        } else if (mode == 2) {
            pickerRedos.clear();
        } else if (mode == 3) {
            filterRedos.clear();
        } else if (mode == 4) {
            eraserRedos.clear();
        } else {
            redos.clear();
        }
    }

    /**
     * Records a move of one element. When the input is missing this returns null, and then the
     * redo stack is left intact and no button refresh happens. Otherwise the steps run as record,
     * clear redo, refresh, so the listener sees the new stack sizes when it is told to refresh.
     */
    public BaseOperate doPosition(int index, int level, OperatePositionBean oldOperatePositionBean, OperatePositionBean operatePositionBean) {
        if (oldOperatePositionBean == null || operatePositionBean == null)
            return null;
        PositionOperate baseOperate = new PositionOperate(index, level, oldOperatePositionBean, operatePositionBean);
        addUndo(baseOperate);
        // A new edit makes the undone branch unreachable, so the active redo stack is emptied;
        // with undos [A] and redos [B], doPosition adding C gives undos [A, C] and an empty redo
        // stack.
        clearRedo();
        // Lets the UI re-read idEmptyUndo and idEmptyRedo now that both stacks have changed.
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doSubSticker(int index, OperateStickerBean oldOperateStickerBean, OperateStickerBean operateStickerBean) {
        if (oldOperateStickerBean == null || operateStickerBean == null)
            return null;
        SubStickerOperate baseOperate = new SubStickerOperate(index, oldOperateStickerBean, operateStickerBean);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doSubStickerColor(int index, OperateStickerColorBean oldOperateStickerColorBean, OperateStickerColorBean operateStickerColorBean) {
        if (oldOperateStickerColorBean == null || operateStickerColorBean == null)
            return null;
        SubStickerColorOperate baseOperate = new SubStickerColorOperate(index, oldOperateStickerColorBean, operateStickerColorBean);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Uses exact float equality, so a drag that ends on the starting size records nothing, while
     * any difference, however small, creates an operate.
     */
    public BaseOperate doSize(int index, int level, float oldSize, float size) {
        if (oldSize == size) {
            return null;
        }
        BaseOperate baseOperate = new SizeOperate(index, level, oldSize, size);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doRotate(int index, int level, float rotate, float degree) {
        if (rotate == degree) {
            return null;
        }
        BaseOperate baseOperate = new RotateOperate(index, level, rotate, degree);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doOpacity(int index, int level, int opacity1, int opacity2) {
        if (opacity1 == opacity2) {
            return null;
        }
        BaseOperate baseOperate = new OpacityOperate(index, level, opacity1, opacity2);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Records even when old and new text are equal or null, unlike the numeric setters, since no
     * comparison is made here.
     */
    public BaseOperate doChangeText(int index, String oldText, String text) {
        BaseOperate baseOperate = new ChangeTextOperate(index, oldText, text);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Also records without any check, so equal or null font names still create an operate.
     */
    public BaseOperate doFont(int index, String oldTtf, String newTtf) {
        BaseOperate baseOperate = new FontOperate(index, oldTtf, newTtf);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doTextColor(int index, OperateTextColorBean oldOperateTextColorBean, OperateTextColorBean operateTextColorBean) {
        if (oldOperateTextColorBean == null || operateTextColorBean == null)
            return null;
        BaseOperate baseOperate = new TextColorOperate(index, oldOperateTextColorBean, operateTextColorBean);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Rejects null alignments but records equal ones, since only nulls are checked.
     */
    public BaseOperate doAlignment(int index, String oldAlign, String align) {
        if (oldAlign == null || align == null) return null;
        BaseOperate baseOperate = new AlignmentOperate(index, oldAlign, align);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doSpacing(int index, float oldSpacing, float spacing) {
        if (oldSpacing == spacing) {
            return null;
        }
        BaseOperate baseOperate = new SpacingOperate(index, oldSpacing, spacing);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doLineSpacing(int index, float oldLineSpacing, float lineSpacing) {
        if (oldLineSpacing == lineSpacing) {
            return null;
        }
        BaseOperate baseOperate = new LineSpacingOperate(index, oldLineSpacing, lineSpacing);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doCurve(int index, int oldCurve, int curve) {
        if (oldCurve == curve) {
            return null;
        }
        BaseOperate baseOperate = new CurveOperate(index, oldCurve, curve);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doStroke(int index, float oldStroke, float stroke) {
        if (oldStroke == stroke) {
            return null;
        }
        BaseOperate baseOperate = new StrokeOperate(index, oldStroke, stroke);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doShadow(int index, float oldShadow, float shadow) {
        if (oldShadow == shadow) {
            return null;
        }
        BaseOperate baseOperate = new ShadowOperate(index, oldShadow, shadow);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doStrokeColor(int index, int oldStrokeColer, int strokeColor) {
        if (oldStrokeColer == strokeColor) {
            return null;
        }
        BaseOperate baseOperate = new StrokeColorOperate(index, oldStrokeColer, strokeColor);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    public BaseOperate doShadowColor(int index, int oldShadowColor, int shadowColor) {
        if (oldShadowColor == shadowColor) {
            return null;
        }
        BaseOperate baseOperate = new ShadowColorOperate(index, oldShadowColor, shadowColor);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }


    /**
     * Takes no index because the change is not tied to one element; null beans are ignored.
     */
    public BaseOperate doBackground(OperateBackgroundBean oldOperateBackgroundBean, OperateBackgroundBean operateBackgroundBean) {
        if (oldOperateBackgroundBean == null || operateBackgroundBean == null)
            return null;
        BaseOperate baseOperate = new BackgroundOperate(oldOperateBackgroundBean, operateBackgroundBean);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Holds the whole element list before and after, so one operate covers a reorder of any number
     * of layers.
     */
    public BaseOperate doLayer(List<BaseElement> oldElementList, List<BaseElement> elementList) {
        if (oldElementList == null || elementList == null)
            return null;
        BaseOperate baseOperate = new LayerOperate(oldElementList, elementList);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * The mode parameter is only stored in the operate; it shadows the field inside this method,
     * and addUndo and clearRedo still choose the stacks by this helper's mode field.
     */
    public BaseOperate doSubEraser(int index, int mode, String eraserPath) {
        if (eraserPath == null)
            return null;
        BaseOperate baseOperate = new SubEraserOperate(index, mode, eraserPath);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Same as above for point lists; null lists are rejected here before the SubEraserOperate
     * constructor's own null handling is reached.
     */
    public BaseOperate doSubEraser(int index, int mode, List<List<TouchPoint>> lastPointFullList, List<List<TouchPoint>> pointFullList) {
        if (lastPointFullList == null || pointFullList == null)
            return null;
        BaseOperate baseOperate = new SubEraserOperate(index, mode, lastPointFullList, pointFullList);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }

    /**
     * Only the new path is checked, so lastEraserPath may be null and is passed on as given.
     */
    public BaseOperate doEraser(int index, int level, String lastEraserPath, String eraserPath) {
        if (eraserPath == null)
            return null;
        BaseOperate baseOperate = new EraserOperate(index, level, lastEraserPath, eraserPath);
        addUndo(baseOperate);
        clearRedo();
        operateListener.updateBtnState();
        return baseOperate;
    }


    /**
     * One callback per operate class plus a refresh hook; since undo() and redo() call the same
     * callback for a given type, an implementation has to read redoState to know which direction
     * to apply.
     */
    public interface OperateListener {
        void setPositionOperate(PositionOperate positionOperate);

        void setSubStickerOperate(SubStickerOperate subStickerOperate);

        void setSubStickerColorOperate(SubStickerColorOperate subStickerColorOperate);

        void seSizeOperate(SizeOperate sizeOperate);

        void seRotateOperate(RotateOperate rotateOperate);

        void seOpacityOperate(OpacityOperate opacityOperate);

        void setChangeTextOperate(ChangeTextOperate changeTextOperate);

        void setFontOperate(FontOperate fontOperate);

        void setTextColorOperate(TextColorOperate textColorOperate);

        void setAlignmentOperate(AlignmentOperate alignmentOperate);

        void setSpacingOperate(SpacingOperate spacingOperate);

        void setLineSpacingOperate(LineSpacingOperate lineSpacingOperate);

        void setCurveOperate(CurveOperate curveOperate);

        void setStrokeOperate(StrokeOperate strokeOperate);

        void setShadowOperate(ShadowOperate shadowOperate);

        void setStrokeColorOperate(StrokeColorOperate strokeColorOperate);

        void setShadowColorOperate(ShadowColorOperate shadowColorOperate);

        void setBackgroundOperate(BackgroundOperate backgroundOperate);

        void setLayerOperate(LayerOperate layerOperate);

        void setSubEraserOperate(SubEraserOperate subEraserOperate);

        void setEraserOperate(EraserOperate eraserOperate);

        /**
         * Called after each recorded operate; undo() and redo() do not call it themselves, so
         * their callers handle any refresh after a replay.
         */
        void updateBtnState();
    }
}
