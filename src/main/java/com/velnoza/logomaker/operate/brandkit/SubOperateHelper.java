/*
 * Keeps undo and redo history for editing operations in four separate pairs of stacks, picks the
 * pair by the mode field, and shares them all through one static instance. Each do method builds
 * an operation object from a before value and an after value. It pushes that object onto the
 * current mode's undo stack, empties that mode's redo stack and asks the listener to refresh its
 * buttons. undo and redo move the top operation between the two stacks of the current mode, mark
 * its direction in redoState, and pass it to the listener method that matches its operateType. The
 * listener must be set before any of these paths reach it, because none of them checks it for
 * null.
 */
package com.velnoza.logomaker.operate.brandkit;

import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.util.ToastUtil;
import com.velnoza.logomaker.operate.AlignmentOperate;
import com.velnoza.logomaker.operate.BackgroundOperate;
import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.ChangeTextOperate;
import com.velnoza.logomaker.operate.CurveOperate;
import com.velnoza.logomaker.operate.FontOperate;
import com.velnoza.logomaker.operate.LayerOperate;
import com.velnoza.logomaker.operate.LineSpacingOperate;
import com.velnoza.logomaker.operate.OpacityOperate;
import com.velnoza.logomaker.operate.PositionOperate;
import com.velnoza.logomaker.operate.RotateOperate;
import com.velnoza.logomaker.operate.ShadowColorOperate;
import com.velnoza.logomaker.operate.ShadowOperate;
import com.velnoza.logomaker.operate.SizeOperate;
import com.velnoza.logomaker.operate.SpacingOperate;
import com.velnoza.logomaker.operate.StrokeColorOperate;
import com.velnoza.logomaker.operate.StrokeOperate;
import com.velnoza.logomaker.operate.SubStickerColorOperate;
import com.velnoza.logomaker.operate.SubStickerOperate;
import com.velnoza.logomaker.operate.TextColorOperate;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperateMediaBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.prilaren.googleanalysis.AnalyticsLogger;

import java.util.List;
import java.util.Stack;

public class SubOperateHelper {

    /**
     * Main history pair, used when mode is anything other than 1, 2 or 3. The top of undos is the
     * most recently recorded operation.
     */
    public Stack<BaseOperate> undos = new Stack<BaseOperate>();
    public Stack<BaseOperate> redos = new Stack<BaseOperate>();
    /**
     * The color, picker and filter pairs serve modes 1, 2 and 3. Each pair belongs to its own
     * mode, so work in one mode never pushes to or pops from another mode's stacks.
     */
    public Stack<BaseOperate> colorUndos = new Stack<BaseOperate>();
    public Stack<BaseOperate> colorRedos = new Stack<BaseOperate>();
    public Stack<BaseOperate> pickerUndos = new Stack<BaseOperate>();
    public Stack<BaseOperate> pickerRedos = new Stack<BaseOperate>();
    public Stack<BaseOperate> filterUndos = new Stack<BaseOperate>();
    public Stack<BaseOperate> filterRedos = new Stack<BaseOperate>();
    /**
     * Eagerly created, and the constructor is private, so this is the only instance. Every caller
     * therefore shares the same stacks, mode and listener.
     */
    public static SubOperateHelper instance = new SubOperateHelper();

    private Template template;
    /**
     * Receives replayed operations and button refresh requests. It must be non-null before a do
     * method records anything and before undo or redo finds an operation.
     */
    public OperateListener operateListener;
    // 1: color stacks, 2: picker stacks, 3: filter stacks, otherwise the main stacks
    public int mode;

    private SubOperateHelper() {
    }

    /**
     * Only redirects later calls; nothing is cleared or moved. For example, leaving mode 1 with
     * entries in colorUndos and returning to it later makes those entries available again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Starts a new editing session. It keeps the template and empties all eight stacks through
     * clear.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }


    /**
     * Empties every pair whatever the mode is, unlike clearRedo, which touches only the current
     * mode's redo stack.
     */
    public void clear() {
        undos.clear();
        redos.clear();
        clearColor();
        clearPicker();
        clearFilter();

    }


    /**
     * These per-pair resets let one sub-editor's history be dropped while the history of the other
     * modes is kept.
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

    /**
     * Joins two string resources as label, colon, space, value. They are resolved through the
     * application context, so no Activity is needed.
     */
    private String doThingStr(int resId, int otherResId) {
        return MyApplication.context.getString(resId) + ": " + MyApplication.context.getString(otherResId);
    }

    /**
     * True when the current mode's undo stack has nothing to pop. The fallback branch covers 0 and
     * any value outside 1 to 3; for example, mode 7 reads the main undos stack.
     */
    public boolean idEmptyUndo() {
        if (mode == 1) {
            return colorUndos.isEmpty();
        } else if (mode == 2) {
            return pickerUndos.isEmpty();
        } else if (mode == 3) {
            return filterUndos.isEmpty();
        } else {
            return undos.isEmpty();
        }
    }

    /**
     * Redo-side twin of idEmptyUndo with the same mode mapping.
     */
    public boolean idEmptyRedo() {
        if (mode == 1) {
            return colorRedos.isEmpty();
        } else if (mode == 2) {
            return pickerRedos.isEmpty();
        } else if (mode == 3) {
            return filterRedos.isEmpty();
        } else {
            return redos.isEmpty();
        }
    }

    /**
     * Steps back one operation in the current mode. It pops the operation from that mode's undo
     * stack, pushes it onto the matching redo stack so that redo can return it, and then replays
     * it through the listener. It returns the operation, or null when there is nothing to undo.
     */
    public BaseOperate undo() {
        // An empty history is reported with a toast, and the call ends here before any stack
        // changes.
        if (idEmptyUndo()) {
            ToastUtil.show(R.string.No_more_undos);
            return null;
        }
        BaseOperate operate = null;
        // Uses the same mode mapping as addUndo. An operation recorded while mode was 1 can only
        // be undone while mode is 1 again.
        if (mode == 1) {
            if (colorUndos.empty()) {
                return null;
            } else {
                operate = colorUndos.pop();
                colorRedos.push(operate);
            }
        } else if (mode == 2) {
            if (pickerUndos.empty()) {
                return null;
            } else {
                operate = pickerUndos.pop();
                pickerRedos.push(operate);
            }
        } else if (mode == 3) {
            if (filterUndos.empty()) {
                return null;
            } else {
                operate = filterUndos.pop();
                filterRedos.push(operate);
            }
        } else {
            if (undos.empty()) {
                return null;
            } else {
                operate = undos.pop();
                redos.push(operate);
            }
        }
        // An analytics event is logged for each successful undo, after the stack move and before
        // the replay.
        AnalyticsLogger.logLocationEvent("功能使用_撤销_弹窗_点击撤销键",  "2.4.1");
        // The listener method is the same for both directions, so this flag is the only thing this
        // class changes on the object between an undo and a redo of it.
        operate.redoState = false;
        Log.e("TAG", "undo: " + operate.operateType);
        // Dispatches on the numeric operateType and casts to the class that goes with it. A type
        // code paired with the wrong class would throw ClassCastException. A code not listed here
        // gets no listener call, but the operation has still moved stacks and is still returned.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            // sub media operation
            case 32:
                SubMediaOperate subMediaOperate = (SubMediaOperate) operate;
                operateListener.setSubMediaOperate(subMediaOperate);
                break;
        }
        return operate;
    }

    /**
     * Reverse of undo: it takes the newest undone operation from the current mode's redo stack,
     * puts it back on the undo stack, sets redoState to true and replays it through the same
     * listener methods. For example, in mode 0 after doSize and then undo, redos holds the
     * SizeOperate; redo moves it back to undos and calls seSizeOperate with redoState true.
     */
    public BaseOperate redo() {
        // Same early exit as undo, with the no-more-redos toast and a null result.
        if (idEmptyRedo()) {
            ToastUtil.show(R.string.No_more_redos);
            return null;
        }
        BaseOperate operate = null;
        if (mode == 1) {
            if (colorRedos.empty()) {
                return null;
            } else {
                operate = colorRedos.pop();
                colorUndos.push(operate);
            }
        } else if (mode == 2) {
            if (pickerRedos.empty()) {
                return null;
            } else {
                operate = pickerRedos.pop();
                pickerUndos.push(operate);
            }
        } else if (mode == 3) {
            if (filterRedos.empty()) {
                return null;
            } else {
                operate = filterRedos.pop();
                filterUndos.push(operate);
            }
        } else {
            if (redos.empty()) {
                return null;
            } else {
                operate = redos.pop();
                undos.push(operate);
            }
        }
        // Logged only when a redo actually found an operation.
        AnalyticsLogger.logLocationEvent("功能使用_撤销_弹窗_点击重做键",  "2.4.1");
        operate.redoState = true;

        // Same type-to-listener table as in undo. A new operation type has to be added to both
        // switches and to OperateListener.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 2:
                SubStickerOperate subStickerOperate = (SubStickerOperate) operate;
                operateListener.setSubStickerOperate(subStickerOperate);
                break;
            case 3:
                SubStickerColorOperate subStickerColorOperate = (SubStickerColorOperate) operate;
                operateListener.setSubStickerColorOperate(subStickerColorOperate);
                break;
            case 4:
                SizeOperate sizeOperate = (SizeOperate) operate;
                operateListener.seSizeOperate(sizeOperate);
                break;
            case 5:
                RotateOperate rotateOperate = (RotateOperate) operate;
                operateListener.seRotateOperate(rotateOperate);
                break;
            case 6:
                OpacityOperate opacityOperate = (OpacityOperate) operate;
                operateListener.seOpacityOperate(opacityOperate);
                break;
            case 7:
                ChangeTextOperate changeTextOperate = (ChangeTextOperate) operate;
                operateListener.setChangeTextOperate(changeTextOperate);
                break;
            case 8:
                FontOperate fontOperate = (FontOperate) operate;
                operateListener.setFontOperate(fontOperate);
                break;
            case 9:
                TextColorOperate textColorOperate = (TextColorOperate) operate;
                operateListener.setTextColorOperate(textColorOperate);
                break;
            case 10:
                AlignmentOperate alignmentOperate = (AlignmentOperate) operate;
                operateListener.setAlignmentOperate(alignmentOperate);
                break;
            case 11:
                SpacingOperate spacingOperate = (SpacingOperate) operate;
                operateListener.setSpacingOperate(spacingOperate);
                break;
            case 12:
                LineSpacingOperate lineSpacingOperate = (LineSpacingOperate) operate;
                operateListener.setLineSpacingOperate(lineSpacingOperate);
                break;
            case 13:
                CurveOperate curveOperate = (CurveOperate) operate;
                operateListener.setCurveOperate(curveOperate);
                break;
            case 14:
                StrokeOperate strokeOperate = (StrokeOperate) operate;
                operateListener.setStrokeOperate(strokeOperate);
                break;
            case 15:
                ShadowOperate shadowOperate = (ShadowOperate) operate;
                operateListener.setShadowOperate(shadowOperate);
                break;
            case 16:
                StrokeColorOperate strokeColorOperate = (StrokeColorOperate) operate;
                operateListener.setStrokeColorOperate(strokeColorOperate);
                break;
            case 17:
                ShadowColorOperate shadowColorOperate = (ShadowColorOperate) operate;
                operateListener.setShadowColorOperate(shadowColorOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            // sub media operation
            case 32:
                SubMediaOperate subMediaOperate = (SubMediaOperate) operate;
                operateListener.setSubMediaOperate(subMediaOperate);
                break;
        }
        return operate;
    }


    /**
     * add on a Stack appends at the top, the same as push, so the next pop returns this operation
     * first.
     */
    private void addUndo(BaseOperate operate) {
        if (mode == 1) {
            colorUndos.add(operate);
        } else if (mode == 2) {
            pickerUndos.add(operate);
        } else if (mode == 3) {
            filterUndos.add(operate);
        } else {
            undos.add(operate);
        }
    }

    /**
     * Only the current mode's redo stack is cleared, so redo history in the other modes survives a
     * new edit here.
     */
    private void clearRedo() {
        if (mode == 1) {
            colorRedos.clear();
        } else if (mode == 2) {
            pickerRedos.clear();
        } else if (mode == 3) {
            filterRedos.clear();
        } else {
            redos.clear();
        }
    }


    /**
     * Records a move of the element at index. The mode parameter shadows the field: it is passed
     * into the operation, while the stack is still chosen by the field inside addUndo. Null beans
     * mean nothing is recorded, null is returned and the buttons are not refreshed.
     */
    public BaseOperate doPosition(int mode, int index, OperatePositionBean translateFrom, OperatePositionBean translateTo) {
        if (translateFrom == null || translateTo == null)
            return null;
        PositionOperate positionOperate = new PositionOperate(mode, index, translateFrom, translateTo);
        addUndo(positionOperate);
        // A new edit cuts off the redo branch. After an undo followed by a new move, the undone
        // operation is dropped from this mode's redo stack, so redo cannot reapply it on top of
        // the new state.
        clearRedo();
        // Buttons are refreshed after both stacks are updated, so idEmptyUndo and idEmptyRedo
        // already reflect the new entry.
        operateListener.updateBtnState();
        return positionOperate;
    }

    /**
     * Same record-then-clear pattern as doPosition, for sticker state beans; both beans must be
     * non-null.
     */
    public BaseOperate doSubSticker(int mode, OperateStickerBean subStickerFrom, OperateStickerBean subStickerTo) {
        if (subStickerFrom == null || subStickerTo == null)
            return null;
        SubStickerOperate subStickerOperate = new SubStickerOperate(mode, subStickerFrom, subStickerTo);
        addUndo(subStickerOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subStickerOperate;
    }

    /**
     * Sticker color changes follow the same pattern and the same null rule.
     */
    public BaseOperate doSubStickerColor(int mode, OperateStickerColorBean subStickerColorFrom, OperateStickerColorBean subStickerColorTo) {
        if (subStickerColorFrom == null || subStickerColorTo == null)
            return null;
        SubStickerColorOperate subStickerColorOperate = new SubStickerColorOperate(mode, subStickerColorFrom, subStickerColorTo);
        addUndo(subStickerColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subStickerColorOperate;
    }


    /**
     * Skips edits that change nothing, using exact float comparison. From 1.5f to 1.5f records
     * nothing and returns null, while 1.5f to 1.5001f is recorded.
     */
    public BaseOperate doSize(int mode, int index, float sizeFrom, float sizeTo) {
        if (sizeFrom == sizeTo) {
            return null;
        }
        SizeOperate sizeOperate = new SizeOperate(mode, index, sizeFrom, sizeTo);
        addUndo(sizeOperate);
        clearRedo();
        operateListener.updateBtnState();
        return sizeOperate;
    }

    /**
     * Same no-change check. Rotations that differ only by a full turn, such as 0 and 360, compare
     * as unequal and are recorded.
     */
    public BaseOperate doRotate(int mode, int index, float rotateFrom, float rotateTo) {
        if (rotateFrom == rotateTo) {
            return null;
        }
        RotateOperate rotateOperate = new RotateOperate(mode, index, rotateFrom, rotateTo);
        addUndo(rotateOperate);
        clearRedo();
        operateListener.updateBtnState();
        return rotateOperate;
    }

    /**
     * Opacity values are ints, so equal values produce no entry.
     */
    public BaseOperate doOpacity(int mode, int index, int opacityFrom, int opacityTo) {
        if (opacityFrom == opacityTo) {
            return null;
        }
        OpacityOperate opacityOperate = new OpacityOperate(mode, index, opacityFrom, opacityTo);
        addUndo(opacityOperate);
        clearRedo();
        operateListener.updateBtnState();
        return opacityOperate;
    }

    /**
     * Has no null or equality check, so identical or null texts still produce an entry and clear
     * this mode's redo stack.
     */
    public BaseOperate doChangeText(int mode, String fromText, String toText) {
        ChangeTextOperate changeTextOperate = new ChangeTextOperate(mode, fromText, toText);
        addUndo(changeTextOperate);
        clearRedo();
        operateListener.updateBtnState();
        return changeTextOperate;
    }

    /**
     * Like doChangeText, every call records an entry, with no check on the font strings.
     */
    public BaseOperate doFont(int mode, String fontFrom, String fontTo) {
        FontOperate fontOperate = new FontOperate(mode, fontFrom, fontTo);
        addUndo(fontOperate);
        clearRedo();
        operateListener.updateBtnState();
        return fontOperate;
    }

    /**
     * Text color beans are checked only for null, not compared for equality.
     */
    public BaseOperate doTextColor(int mode, OperateTextColorBean textColorFrom, OperateTextColorBean textColorTo) {
        if (textColorFrom == null || textColorTo == null)
            return null;
        TextColorOperate textColorOperate = new TextColorOperate(mode, textColorFrom, textColorTo);
        addUndo(textColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return textColorOperate;
    }

    /**
     * Alignment values are strings, and only null is rejected. Two equal strings still record an
     * entry, because the strings are never compared.
     */
    public BaseOperate doAlignment(int mode, String alignmentFrom, String alignmentTo) {
        if (alignmentFrom == null || alignmentTo == null)
            return null;
        AlignmentOperate alignmentOperate = new AlignmentOperate(mode, alignmentFrom, alignmentTo);
        addUndo(alignmentOperate);
        clearRedo();
        operateListener.updateBtnState();
        return alignmentOperate;
    }

    /**
     * Letter spacing uses exact float equality to skip edits that change nothing.
     */
    public BaseOperate doSpacing(int mode, float spacingFrom, float spacingTo) {
        if (spacingFrom == spacingTo) {
            return null;
        }
        SpacingOperate spacingOperate = new SpacingOperate(mode, spacingFrom, spacingTo);
        addUndo(spacingOperate);
        clearRedo();
        operateListener.updateBtnState();
        return spacingOperate;
    }

    /**
     * Line spacing follows the same float check as doSpacing.
     */
    public BaseOperate doLineSpacing(int mode, float lineSpacingFrom, float lineSpacingTo) {
        if (lineSpacingFrom == lineSpacingTo) {
            return null;
        }
        LineSpacingOperate lineSpacingOperate = new LineSpacingOperate(mode, lineSpacingFrom, lineSpacingTo);
        addUndo(lineSpacingOperate);
        clearRedo();
        operateListener.updateBtnState();
        return lineSpacingOperate;
    }

    /**
     * Curve is an int, compared exactly.
     */
    public BaseOperate doCurve(int mode, int curveFrom, int curveTo) {
        if (curveFrom == curveTo) {
            return null;
        }
        CurveOperate curveOperate = new CurveOperate(mode, curveFrom, curveTo);
        addUndo(curveOperate);
        clearRedo();
        operateListener.updateBtnState();
        return curveOperate;
    }

    /**
     * Stroke width uses the same exact float check.
     */
    public BaseOperate doStroke(int mode, float strokeFrom, float strokeTo) {
        if (strokeFrom == strokeTo) {
            return null;
        }
        StrokeOperate strokeOperate = new StrokeOperate(mode, strokeFrom, strokeTo);
        addUndo(strokeOperate);
        clearRedo();
        operateListener.updateBtnState();
        return strokeOperate;
    }

    /**
     * Shadow amount uses the same exact float check.
     */
    public BaseOperate doShadow(int mode, float shadowFrom, float shadowTo) {
        if (shadowFrom == shadowTo) {
            return null;
        }
        ShadowOperate shadowOperate = new ShadowOperate(mode, shadowFrom, shadowTo);
        addUndo(shadowOperate);
        clearRedo();
        operateListener.updateBtnState();
        return shadowOperate;
    }

    /**
     * Colors are ints compared exactly, so two colors that differ only in alpha count as a change.
     */
    public BaseOperate doStrokeColor(int mode, int strokeColorFrom, int strokeColorTo) {
        if (strokeColorFrom == strokeColorTo) {
            return null;
        }
        StrokeColorOperate strokeColorOperate = new StrokeColorOperate(mode, strokeColorFrom, strokeColorTo);
        addUndo(strokeColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return strokeColorOperate;
    }

    /**
     * Shadow color uses the same int check as doStrokeColor.
     */
    public BaseOperate doShadowColor(int mode, int shadowColorFrom, int shadowColorTo) {
        if (shadowColorFrom == shadowColorTo) {
            return null;
        }
        ShadowColorOperate shadowColorOperate = new ShadowColorOperate(mode, shadowColorFrom, shadowColorTo);
        addUndo(shadowColorOperate);
        clearRedo();
        operateListener.updateBtnState();
        return shadowColorOperate;
    }

    /**
     * Takes no mode parameter, since the operation holds only the two beans. It still lands on the
     * stack chosen by the mode field.
     */
    public BaseOperate doBackground(OperateBackgroundBean backgroundFrom, OperateBackgroundBean backgroundTo) {
        if (backgroundFrom == null || backgroundTo == null)
            return null;
        BackgroundOperate backgroundOperate = new BackgroundOperate(backgroundFrom, backgroundTo);
        addUndo(backgroundOperate);
        clearRedo();
        operateListener.updateBtnState();
        return backgroundOperate;
    }

    /**
     * Both lists must be non-null; an empty list is accepted and recorded.
     */
    public BaseOperate doLayer(List<BaseElement> layersFrom, List<BaseElement> layersTo) {
        if (layersFrom == null || layersTo == null)
            return null;
        LayerOperate layerOperate = new LayerOperate(layersFrom, layersTo);
        addUndo(layerOperate);
        clearRedo();
        operateListener.updateBtnState();
        return layerOperate;
    }

    /**
     * undo and redo dispatch SubMediaOperate under type code 32 to setSubMediaOperate.
     */
    public BaseOperate doSubMedia(int mode, OperateMediaBean subMediaFrom, OperateMediaBean subMediaTo) {
        if (subMediaFrom == null || subMediaTo == null)
            return null;
        SubMediaOperate subMediaOperate = new SubMediaOperate(mode, subMediaFrom, subMediaTo);
        addUndo(subMediaOperate);
        clearRedo();
        operateListener.updateBtnState();
        return subMediaOperate;
    }


    /**
     * Has one replay callback per operation type, plus updateBtnState, which each do method calls
     * after recording. undo and redo never call updateBtnState themselves, so their caller has to
     * refresh the buttons afterwards if the stack states matter.
     */
    public interface OperateListener {
        void setPositionOperate(PositionOperate positionOperate);
        void setSubStickerOperate(SubStickerOperate stickerOperate);
        void setSubStickerColorOperate(SubStickerColorOperate stickerColorOperate);
        void seSizeOperate(SizeOperate sizeOperate);
        void seRotateOperate(RotateOperate rotateOperate);
        void seOpacityOperate(OpacityOperate opacityOperate);
        void setChangeTextOperate(ChangeTextOperate changeTextOperate);
        void setFontOperate(FontOperate fontOperate);
        void setTextColorOperate(TextColorOperate colorOperate);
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
        void setSubMediaOperate(SubMediaOperate subMediaOperate);
        void updateBtnState();
    }




}
