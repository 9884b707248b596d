/*
 * Keeps an element's text before and after an edit, with its index, for undo and redo.
 */
package com.velnoza.logomaker.operate;

/**
 * 编辑文字
 *
 */
public class ChangeTextOperate extends BaseOperate {
    public String text;
    public String lastText;
    public int index;

    public ChangeTextOperate(int index, String lastText, String text) {
        this.lastText = lastText;
        this.text = text;
        this.index = index;
        this.operateType = 7;
    }
}
