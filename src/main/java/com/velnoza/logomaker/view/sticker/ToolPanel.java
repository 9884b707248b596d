package com.velnoza.logomaker.view.sticker;

/**
 * Tool panel of the editor. EditActivity only declares a field of this type and never creates
 * one, so the class has no members.
 */
public class ToolPanel {
}
