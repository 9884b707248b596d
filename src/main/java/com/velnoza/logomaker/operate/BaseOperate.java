/*
 * Shared base of every operation record kept on OperateHelper's stacks.
 */
package com.velnoza.logomaker.operate;

public class BaseOperate {
    public int operateType;
    public boolean redoState; // 标记操作的时候是否为重做操作
}
