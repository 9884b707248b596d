/*
 * Keeps the editor's undo and redo history as two stacks of recorded operations and hands each
 * replayed operation to a listener that applies it. Each do* method wraps the before and after
 * state of one edit in an operate object, pushes it on the undo stack, empties the redo stack and
 * asks the listener to refresh its buttons. undo and redo move the top entry between the two
 * stacks, set its redoState and dispatch it by operateType to the matching listener method. One
 * shared instance serves the whole editor, so init must be called for each template and
 * operateListener set before any edit is recorded or replayed, since those paths call it without a
 * null check.
 */
package com.velnoza.logomaker.operate.brandkit;

import android.util.Log;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.MediaElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.util.ToastUtil;
import com.velnoza.logomaker.operate.AddStickerOperate;
import com.velnoza.logomaker.operate.AddTextOperate;
import com.velnoza.logomaker.operate.BackgroundOperate;
import com.velnoza.logomaker.operate.BaseOperate;
import com.velnoza.logomaker.operate.DeleteStickerOperate;
import com.velnoza.logomaker.operate.DeleteTextOperate;
import com.velnoza.logomaker.operate.LayerOperate;
import com.velnoza.logomaker.operate.MultiDeleteOperate;
import com.velnoza.logomaker.operate.MultiDuplicateOperate;
import com.velnoza.logomaker.operate.MultiPositionOperate;
import com.velnoza.logomaker.operate.PositionOperate;
import com.velnoza.logomaker.operate.StickerOperate;
import com.velnoza.logomaker.operate.TextOperate;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperateHelperPositionBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.prilaren.googleanalysis.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class OperateHelper {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * so all screens share one history.
     */
    public static OperateHelper instance = new OperateHelper();
    /**
     * Edits that can be reversed, newest on top; undo pops from here and redo pushes back onto it.
     */
    public Stack<BaseOperate> undos = new Stack<>();
    /**
     * Edits that were undone and can be replayed, newest undo on top; any newly recorded edit
     * empties it, so redo can only replay a chain that directly follows the current state.
     */
    public Stack<BaseOperate> redos = new Stack<>();
    private Template template;
    /**
     * Receives every replayed operate and every button refresh; if it is still null when an edit
     * is recorded or replayed, the call throws NullPointerException.
     */
    public OperateListener operateListener;

    /**
     * One typed setter per operate class, so undo and redo can pass an already cast object; a new
     * operate type needs a method here plus a case in both switches.
     */
    public interface OperateListener {
        void setPositionOperate(PositionOperate operate);

        void setBackgroundOperate(BackgroundOperate operate);

        void setLayerOperate(LayerOperate operate);

        void setMultiPositionOperate(MultiPositionOperate operate);

        void setMultiDuplicateOperate(MultiDuplicateOperate operate);

        void setMultiDeleteOperate(MultiDeleteOperate operate);

        void setTextOperate(TextOperate operate);

        void setAddTextOperate(AddTextOperate operate);

        void setDeleteTextOperate(DeleteTextOperate operate);

        void setStickerOperate(StickerOperate operate);

        void setAddStickerOperate(AddStickerOperate operate);

        void setDeleteStickerOperate(DeleteStickerOperate operate);

        void setMediaOperate(MediaOperate operate);

        void setAddMediaOperate(AddMediaOperate operate);

        void setDeleteMediaOperate(DeleteMediaOperate operate);

        /**
         * Only the do* methods call this; undo, redo, init and clear leave the button refresh to
         * their callers.
         */
        void updateBtnState();
    }

    private OperateHelper() {
    }

    /**
     * Binds the helper to the template being edited and drops all history, so undo cannot reach
     * edits made on a previously loaded template.
     */
    public void init(Template template) {
        this.template = template;
        clear();
    }

    /**
     * Empties both stacks without notifying the listener, so any undo and redo buttons keep their
     * old state until updateBtnState runs again.
     */
    public void clear() {
        undos.clear();
        redos.clear();
    }

    /**
     * Joins two string resources with a colon and a space, e.g. resources reading "Text" and
     * "Color" give "Text: Color"; an unknown id makes getString throw Resources.NotFoundException.
     */
    private String doThingStr(int titleResId, int subTitleResId) {
        String templateTitle = MyApplication.appContext.getString(titleResId);
        String title = MyApplication.appContext.getString(subTitleResId);
        return templateTitle + ": " + title;
    }

    /**
     * Reverses the newest edit: on an empty stack it shows a toast and returns null, otherwise it
     * moves the top operate to the redo stack and hands it to the listener. Example: with undos
     * [A, B] and redos empty, undo returns B and leaves undos [A] and redos [B].
     */
    public BaseOperate undo() {
        if (undos.isEmpty()) {
            ToastUtil.show(R.string.No_more_undos);
            return null;
        }

        // Logged only when there is something to undo, after the empty check.
        AnalyticsHelper.logEvent("功能使用_撤销_全局_点击撤销键", "2.4.1");

        // The same object moves between stacks, so it keeps its stored states for a later redo.
        BaseOperate operate = undos.pop();
        redos.add(operate);
        // Set before the dispatch below, so the listener already sees false when it receives the
        // object; redo sets true on the same object.
        operate.redoState = false;
        Log.e("TAG", "undo: " + operate.operateType);
        // Each code is paired with the class cast in its case; an operate whose code does not
        // match its class makes the cast throw ClassCastException, and a code with no case is
        // still moved to the redo stack but never sent to the listener.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 26:
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) operate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;
            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) operate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;
            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) operate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) operate;
                operateListener.setTextOperate(textOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) operate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) operate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) operate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) operate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) operate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 30:
                MediaOperate mediaOperate = (MediaOperate) operate;
                operateListener.setMediaOperate(mediaOperate);
                break;
            case 29:
                AddMediaOperate addMediaOperate = (AddMediaOperate) operate;
                operateListener.setAddMediaOperate(addMediaOperate);
                break;
            case 31:
                DeleteMediaOperate deleteMediaOperate = (DeleteMediaOperate) operate;
                operateListener.setDeleteMediaOperate(deleteMediaOperate);
                break;
        }
        // Returned whether or not a case matched, so callers get the moved operate either way.
        return operate;
    }

    /**
     * Mirror of undo: pops the newest undone operate, pushes it back on the undo stack, sets
     * redoState true and dispatches it; an empty redo stack gives a toast and null. Continuing the
     * undo example, redo moves B back so undos is [A, B] and redos is empty again.
     */
    public BaseOperate redo() {
        if (redos.isEmpty()) {
            ToastUtil.show(R.string.No_more_redos);
            return null;
        }

        AnalyticsHelper.logEvent("功能使用_撤销_全局_点击重做键", "2.4.1");

        // Pushing onto undos keeps the edit reversible again, so undo and redo can alternate on
        // the same object indefinitely.
        BaseOperate operate = redos.pop();
        undos.push(operate);
        operate.redoState = true;
        // Same code-to-class table as in undo; both switches must be kept in step when a type is
        // added or changed.
        switch (operate.operateType) {
            case 1:
                PositionOperate positionOperate = (PositionOperate) operate;
                operateListener.setPositionOperate(positionOperate);
                break;
            case 18:
                BackgroundOperate backgroundOperate = (BackgroundOperate) operate;
                operateListener.setBackgroundOperate(backgroundOperate);
                break;
            case 19:
                LayerOperate layerOperate = (LayerOperate) operate;
                operateListener.setLayerOperate(layerOperate);
                break;
            case 26:
                MultiPositionOperate multiPositionOperate = (MultiPositionOperate) operate;
                operateListener.setMultiPositionOperate(multiPositionOperate);
                break;
            case 27:
                MultiDuplicateOperate multiDuplicateOperate = (MultiDuplicateOperate) operate;
                operateListener.setMultiDuplicateOperate(multiDuplicateOperate);
                break;
            case 28:
                MultiDeleteOperate multiDeleteOperate = (MultiDeleteOperate) operate;
                operateListener.setMultiDeleteOperate(multiDeleteOperate);
                break;
            case 24:
                TextOperate textOperate = (TextOperate) operate;
                operateListener.setTextOperate(textOperate);
                break;
            case 23:
                AddTextOperate addTextOperate = (AddTextOperate) operate;
                operateListener.setAddTextOperate(addTextOperate);
                break;
            case 25:
                DeleteTextOperate deleteTextOperate = (DeleteTextOperate) operate;
                operateListener.setDeleteTextOperate(deleteTextOperate);
                break;
            case 21:
                StickerOperate stickerOperate = (StickerOperate) operate;
                operateListener.setStickerOperate(stickerOperate);
                break;
            case 20:
                AddStickerOperate addStickerOperate = (AddStickerOperate) operate;
                operateListener.setAddStickerOperate(addStickerOperate);
                break;
            case 22:
                DeleteStickerOperate deleteStickerOperate = (DeleteStickerOperate) operate;
                operateListener.setDeleteStickerOperate(deleteStickerOperate);
                break;
            case 30:
                MediaOperate mediaOperate = (MediaOperate) operate;
                operateListener.setMediaOperate(mediaOperate);
                break;
            case 29:
                AddMediaOperate addMediaOperate = (AddMediaOperate) operate;
                operateListener.setAddMediaOperate(addMediaOperate);
                break;
            case 31:
                DeleteMediaOperate deleteMediaOperate = (DeleteMediaOperate) operate;
                operateListener.setDeleteMediaOperate(deleteMediaOperate);
                break;
        }
        return operate;
    }

    /**
     * Records a position change of one element; if either bean is null nothing is recorded, the
     * stacks and buttons stay unchanged and null is returned.
     */
    public BaseOperate doPosition(int sizeIndex, int textIndex, OperatePositionBean oldBean, OperatePositionBean operateBean) {
        if (oldBean == null || operateBean == null) {
            return null;
        }
        PositionOperate operate = new PositionOperate(sizeIndex, textIndex, oldBean, operateBean);
        // The new edit goes on top, so it is the first one undo will reverse.
        undos.add(operate);
        // A new edit makes the undone branch unreachable, so redo history is dropped; e.g. undos
        // [A] and redos [B], then a position edit C gives undos [A, C] and redos empty.
        redos.clear();
        // Called last, after both stacks have changed, so the listener sees the final stack
        // contents.
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Same record pattern for a background change; only the two beans are checked for null.
     */
    public BaseOperate doBackground(OperateBackgroundBean oldBean, OperateBackgroundBean operateBean) {
        if (oldBean == null || operateBean == null) {
            return null;
        }
        BackgroundOperate operate = new BackgroundOperate(oldBean, operateBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a layer order change from the element lists before and after it; either list being
     * null records nothing.
     */
    public BaseOperate doLayer(List<BaseElement> oldBeans, List<BaseElement> operateBeans) {
        if (oldBeans == null || operateBeans == null) {
            return null;
        }
        LayerOperate operate = new LayerOperate(oldBeans, operateBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Element and previous position are required; topStack is passed to the operate unchanged.
     */
    public BaseOperate doAddSticker(StickerElement element, OperatePositionBean oldOperatePositionBean, boolean topStack) {
        if (element == null || oldOperatePositionBean == null) {
            return null;
        }
        AddStickerOperate operate = new AddStickerOperate(element, oldOperatePositionBean, topStack);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Unlike the add and delete recorders, no argument is checked here, so any null is stored in
     * the operate and reaches the listener on undo or redo.
     */
    public BaseOperate doSticker(StickerElement element, StickerElement currentElement, OperatePositionBean oldOperatePositionBean, OperatePositionBean operatePositionBean) {
        StickerOperate operate = new StickerOperate(element, currentElement, oldOperatePositionBean, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Only element and oldBeans are required; operatePositionBean may be null and is stored as
     * given, along with firstUndoState.
     */
    public BaseOperate doDeleteSticker(boolean firstUndoState, StickerElement element, OperatePositionBean operatePositionBean, List<BaseElement> oldBeans) {
        if (element == null || oldBeans == null) {
            return null;
        }
        DeleteStickerOperate operate = new DeleteStickerOperate(firstUndoState, element, operatePositionBean, oldBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a text addition; the text element and the previous position are both required.
     */
    public BaseOperate doAddText(TextElement textElement, OperatePositionBean oldOperatePositionBean) {
        if (textElement == null || oldOperatePositionBean == null) {
            return null;
        }
        AddTextOperate operate = new AddTextOperate(textElement, oldOperatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * No argument is checked here, so nulls are recorded as given, as in doSticker.
     */
    public BaseOperate doText(TextElement textElement, TextElement operateTextElement, OperatePositionBean oldOperatePositionBean, OperatePositionBean operatePositionBean) {
        TextOperate operate = new TextOperate(textElement, operateTextElement, oldOperatePositionBean, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a text deletion; element and oldBeans are required while operatePositionBean may be
     * null.
     */
    public BaseOperate doDeleteText(TextElement element, OperatePositionBean operatePositionBean, List<BaseElement> oldBeans) {
        if (element == null || oldBeans == null) {
            return null;
        }
        DeleteTextOperate operate = new DeleteTextOperate(element, operatePositionBean, oldBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Only the two helper beans are checked; type and both per-element position lists are stored
     * as given, even if null.
     */
    public BaseOperate doMultiPosition(int type, OperateHelperPositionBean oldHelperPositionBean, OperateHelperPositionBean newHelperPositionBean, ArrayList<OperatePositionBean> oldOperatePositionBeans, ArrayList<OperatePositionBean> operatePositionBeans) {
        if (oldHelperPositionBean == null || newHelperPositionBean == null) {
            return null;
        }
        MultiPositionOperate operate = new MultiPositionOperate(type, oldHelperPositionBean, newHelperPositionBean, oldOperatePositionBeans, operatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * All four lists must be non-null; empty lists are still recorded as an edit and clear the
     * redo stack.
     */
    public BaseOperate doMultiDuplicate(ArrayList<BaseElement> operateElements, ArrayList<BaseElement> toDuplicateTextElements, ArrayList<BaseElement> toDuplicateImageElements, ArrayList<OperatePositionBean> toDuplicatePositionBeans) {
        if (operateElements == null || toDuplicateTextElements == null || toDuplicateImageElements == null || toDuplicatePositionBeans == null) {
            return null;
        }
        MultiDuplicateOperate operate = new MultiDuplicateOperate(operateElements, toDuplicateTextElements, toDuplicateImageElements, toDuplicatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Takes the same four lists in the same order as doMultiDuplicate and applies the same null
     * rule before recording.
     */
    public BaseOperate doMultiDelete(ArrayList<BaseElement> operateElements, ArrayList<BaseElement> toDuplicateTextElements, ArrayList<BaseElement> toDuplicateImageElements, ArrayList<OperatePositionBean> toDuplicatePositionBeans) {
        if (operateElements == null || toDuplicateTextElements == null || toDuplicateImageElements == null || toDuplicatePositionBeans == null) {
            return null;
        }
        MultiDeleteOperate operate = new MultiDeleteOperate(operateElements, toDuplicateTextElements, toDuplicateImageElements, toDuplicatePositionBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a media addition; element and previous position are both required.
     */
    public BaseOperate doAddMedia(MediaElement element, OperatePositionBean oldOperatePositionBean) {
        if (element == null || oldOperatePositionBean == null) {
            return null;
        }
        AddMediaOperate operate = new AddMediaOperate(element, oldOperatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * No argument is checked here, so nulls are stored as given, as in doSticker and doText.
     */
    public BaseOperate doMedia(MediaElement element, MediaElement currentElement, OperatePositionBean oldOperatePositionBean, OperatePositionBean operatePositionBean) {
        MediaOperate operate = new MediaOperate(element, currentElement, oldOperatePositionBean, operatePositionBean);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }

    /**
     * Records a media deletion; element and oldBeans are required while operatePositionBean may be
     * null.
     */
    public BaseOperate doDeleteMedia(MediaElement element, OperatePositionBean operatePositionBean, List<BaseElement> oldBeans) {
        if (element == null || oldBeans == null) {
            return null;
        }
        DeleteMediaOperate operate = new DeleteMediaOperate(element, operatePositionBean, oldBeans);
        undos.add(operate);
        redos.clear();
        operateListener.updateBtnState();
        return operate;
    }
}
