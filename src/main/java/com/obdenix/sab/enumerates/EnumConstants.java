/*
 * Shared integer codes: 1 and 0 stand for boolean true and false, and the approval states are 0
 * saved, 10 waiting, 50 rejected, 100 approved and 500 invalid.
 */
package com.obdenix.sab.enumerates;

public class EnumConstants
{
    public final static int BOOL_TRUE                   = 1;
    public final static int BOOL_FALSE                  = 0;
    public final static int APPROVESTATUS_DEFAULT       = 0;         // 初始状态，保存后未提交时的状态
    public final static int APPROVESTATUS_WAIT          = 10;        // 等待状态，提交后的状态
    public final static int APPROVESTATUS_APPROVE       = 100;       // 通过状态，人工审核／自动审核后通过
    public final static int APPROVESTATUS_REJECT        = 50;        // 不通过状态，人工审核／自动审核时不通过
    public final static int APPROVESTATUS_INVALID       = 500;       // 无效状态，非法状态
}
