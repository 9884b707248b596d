/*
 * Keeps the editor's undo and redo history as two stacks of BaseOperate records in one shared
 * instance. Each do method builds a record, pushes it on undos, empties redos and asks the
 * listener to refresh its buttons. undo and redo move the top record from one stack to the other,
 * set its redoState, and dispatch by operateType to the matching OperateListener method; the
 * helper itself only keeps the records. The listener must be assigned before any do, undo or redo
 * call, and init binds a template and empties both stacks.
 */
package com.velnoza.logomaker.operate;

import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperateHelperPositionBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.util.ToastUtil;
import com.prilaren.googleanalysis.EventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 记录操作
 */
public class OperateHelper {
    private static final String TAG = "OperateHelper";
    /**
     * Eagerly created single instance; the private constructor keeps others from being made.
     */
    public static OperateHelper instance = new OperateHelper();

    private Template template;

    /**
     * The top of undos is the most recent action; redos holds undone records, newest on top. Both
     * stacks are public.
     */
    public Stack<BaseOperate> undos = new Stack<>();
    public Stack<BaseOperate> redos = new Stack<>();

    private OperateHelper() {
    }

    /**
     * Binds the template and empties both stacks, so no record from an earlier editing session can
     * be undone or redone against it.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    public void clear() {
        undos.clear();
        redos.clear();
    }

    /**
     * Builds a label as the first resource string, a colon and space, then the second, e.g. "A:
     * B", using the application context.
     */
    private String doThingStr(int resId1, int resId2) {
        return MyApplication.context.getString(resId1) + ": " + MyApplication.context.getString(resId2);
    }

    /**
     * Takes the newest record off undos, moves it to redos and hands it to the listener with
     * redoState false; returns null with a toast when there is nothing to undo. Example: undos [A,
     * B], redos [] gives B back, leaving undos [A] and redos [B].
     */
    public BaseOperate undo() {
        if (undos.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos);
            return null;
        }
        // The tracking event is logged only once the empty check has passed.
        EventTracker.logLocationEvent("功能使用_撤销_全局_点击撤销键", "2.4.1");
        BaseOperate operate = undos.pop();
        redos.add(operate);
        // Set before dispatch because the same listener method serves undo and redo; this flag is
        // what tells them apart.
        operate.redoState = false;
        Log.e("TAG", "undo: " + operate.operateType);
        // Codes 18 to 28 each reach a listener method; other codes take the default branch with no
        // call. Each cast relies on the class's constructor setting its own code, e.g.
        // AddStickerOperate sets 20; a mismatched code would throw ClassCastException.
        switch (operate.operateType) {
            case 18: // background
                operateListener.setBackgroundOperate((BackgroundOperate) operate);
                break;
            case 19: // layer
                operateListener.setLayerOperate((LayerOperate) operate);
                break;
            case 20: // add sticker
                operateListener.setAddStickerOperate((AddStickerOperate) operate);
                break;
            case 21: // sticker
                operateListener.setStickerOperate((StickerOperate) operate);
                break;
            case 22: // delete sticker
                operateListener.setDeleteStickerOperate((DeleteStickerOperate) operate);
                break;
            case 23: // add text
                operateListener.setAddTextOperate((AddTextOperate) operate);
                break;
            case 24: // text
                operateListener.setTextOperate((TextOperate) operate);
                break;
            case 25: // delete text
                operateListener.setDeleteTextOperate((DeleteTextOperate) operate);
                break;
            case 26: // multi position
                operateListener.setMultiPositionOperate((MultiPositionOperate) operate);
                break;
            case 27: // multi duplicate
                operateListener.setMultiDuplicateOperate((MultiDuplicateOperate) operate);
                break;
            case 28: // multi delete
                operateListener.setMultiDeleteOperate((MultiDeleteOperate) operate);
                break;
            default:
                break;
        }
        return operate;
    }

    /**
     * Mirror of undo: moves the newest record from redos back onto undos and dispatches it with
     * redoState true, or returns null with a toast if redos is empty. Continuing the undo example,
     * redo returns B and restores undos [A, B], redos [].
     */
    public BaseOperate redo() {
        if (redos.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos);
            return null;
        }
        EventTracker.logLocationEvent("功能使用_撤销_全局_点击重做键", "2.4.1");
        BaseOperate operate = redos.pop();
        // Pushing back onto undos lets the same record be undone again later.
        undos.push(operate);
        operate.redoState = true;
        switch (operate.operateType) {
            case 18: // background
                operateListener.setBackgroundOperate((BackgroundOperate) operate);
                break;
            case 19: // layer
                operateListener.setLayerOperate((LayerOperate) operate);
                break;
            case 20: // add sticker
                operateListener.setAddStickerOperate((AddStickerOperate) operate);
                break;
            case 21: // sticker
                operateListener.setStickerOperate((StickerOperate) operate);
                break;
            case 22: // delete sticker
                operateListener.setDeleteStickerOperate((DeleteStickerOperate) operate);
                break;
            case 23: // add text
                operateListener.setAddTextOperate((AddTextOperate) operate);
                break;
            case 24: // text
                operateListener.setTextOperate((TextOperate) operate);
                break;
            case 25: // delete text
                operateListener.setDeleteTextOperate((DeleteTextOperate) operate);
                break;
            case 26: // multi position
                operateListener.setMultiPositionOperate((MultiPositionOperate) operate);
                break;
            case 27: // multi duplicate
                operateListener.setMultiDuplicateOperate((MultiDuplicateOperate) operate);
                break;
            case 28: // multi delete
                operateListener.setMultiDeleteOperate((MultiDeleteOperate) operate);
                break;
            default:
                break;
        }
        return operate;
    }

    /**
     * Records a background change; a null on either side records nothing and returns null, leaving
     * both stacks untouched.
     */
    public BaseOperate doBackground(OperateBackgroundBean oldBackgroundBean, OperateBackgroundBean backgroundBean) {
        if (oldBackgroundBean == null || backgroundBean == null) {
            return null;
        }
        BackgroundOperate operate = new BackgroundOperate(oldBackgroundBean, backgroundBean);
        undos.add(operate);
        // A new action invalidates redo history: with undos [A] and redos [B], recording C leaves
        // undos [A, C] and redos empty, so B can no longer be redone.
        redos.clear();
        // Called after both stacks are updated, so the listener sees the final state.
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a layer reorder from the element lists before and after; null lists record nothing.
     */
    public BaseOperate doLayer(List<BaseElement> oldElements, List<BaseElement> elements) {
        if (oldElements == null || elements == null) {
            return null;
        }
        LayerOperate operate = new LayerOperate(oldElements, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a sticker addition; needs both element and position bean, else returns null without
     * touching the stacks.
     */
    public BaseOperate doAddSticker(StickerElement element, OperatePositionBean operatePositionBean, boolean isFrame) {
        if (element == null || operatePositionBean == null) {
            return null;
        }
        AddStickerOperate operate = new AddStickerOperate(element, operatePositionBean, isFrame);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a sticker edit from old and new elements and position beans; it has no argument
     * guard, so any call that constructs the record pushes it.
     */
    public BaseOperate doSticker(StickerElement oldElement, StickerElement element, OperatePositionBean oldPositionBean, OperatePositionBean positionBean) {
        StickerOperate operate = new StickerOperate(oldElement, element, oldPositionBean, positionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a sticker deletion; element and elements must be non-null, while a null position
     * bean is still recorded.
     */
    public BaseOperate doDeleteSticker(boolean isFrame, StickerElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        if (element == null || elements == null) {
            return null;
        }
        DeleteStickerOperate operate = new DeleteStickerOperate(isFrame, element, operatePositionBean, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a text addition; like doAddSticker it requires both element and position bean.
     */
    public BaseOperate doAddText(TextElement element, OperatePositionBean operatePositionBean) {
        if (element == null || operatePositionBean == null) {
            return null;
        }
        AddTextOperate operate = new AddTextOperate(element, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a text edit; like doSticker it pushes whatever record TextOperate builds, with no
     * argument guard.
     */
    public BaseOperate doText(TextElement oldElement, TextElement element, OperatePositionBean oldPositionBean, OperatePositionBean positionBean) {
        TextOperate operate = new TextOperate(oldElement, element, oldPositionBean, positionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a text deletion; only element and elements are checked, so the position bean may be
     * null.
     */
    public BaseOperate doDeleteText(TextElement element, OperatePositionBean operatePositionBean, List<BaseElement> elements) {
        if (element == null || elements == null) {
            return null;
        }
        DeleteTextOperate operate = new DeleteTextOperate(element, operatePositionBean, elements);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a multi-selection move; only the two helper beans are checked, so the lists must be
     * non-null for the record's copies to succeed.
     */
    public BaseOperate doMultiPosition(int index, OperateHelperPositionBean oldPositionBean, OperateHelperPositionBean positionBean, ArrayList<OperatePositionBean> oldPositionBeans, ArrayList<OperatePositionBean> operatePositionBeans) {
        if (oldPositionBean == null || positionBean == null) {
            return null;
        }
        MultiPositionOperate operate = new MultiPositionOperate(index, oldPositionBean, positionBean, oldPositionBeans, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a multi-element duplicate; all four lists must be non-null or nothing is recorded.
     */
    public BaseOperate doMultiDuplicate(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> addElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        if (oldElements == null || newElements == null || addElements == null || operatePositionBeans == null) {
            return null;
        }
        MultiDuplicateOperate operate = new MultiDuplicateOperate(oldElements, newElements, addElements, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a multi-element delete with the same all-four-lists guard as doMultiDuplicate.
     */
    public BaseOperate doMultiDelete(ArrayList<BaseElement> oldElements, ArrayList<BaseElement> newElements, ArrayList<BaseElement> deleteElements, ArrayList<OperatePositionBean> operatePositionBeans) {
        if (oldElements == null || newElements == null || deleteElements == null || operatePositionBeans == null) {
            return null;
        }
        MultiDeleteOperate operate = new MultiDeleteOperate(oldElements, newElements, deleteElements, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Receiver for replayed records and button refreshes; it must be set before the first do, undo
     * or redo call, since each dispatch and refresh uses it directly.
     */
    public OperateListener operateListener;

    /**
     * One method for each operateType from 18 to 28 that undo and redo dispatch, plus
     * updateBtnState, which the do methods call after recording.
     */
    public interface OperateListener {
        void setBackgroundOperate(BackgroundOperate operate);

        void setLayerOperate(LayerOperate operate);

        void setAddStickerOperate(AddStickerOperate operate);

        void setStickerOperate(StickerOperate operate);

        void setDeleteStickerOperate(DeleteStickerOperate operate);

        void setAddTextOperate(AddTextOperate operate);

        void setTextOperate(TextOperate operate);

        void setDeleteTextOperate(DeleteTextOperate operate);

        void setMultiPositionOperate(MultiPositionOperate operate);

        void setMultiDuplicateOperate(MultiDuplicateOperate operate);

        void setMultiDeleteOperate(MultiDeleteOperate operate);

        void updateBtnState();
    }
}
