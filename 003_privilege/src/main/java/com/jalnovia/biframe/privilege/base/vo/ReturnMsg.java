package com.jalnovia.biframe.privilege.base.vo;

/**
 * The answer of a check: whether it passed, and the message to show.
 */
public class ReturnMsg
{
    private final boolean result;

    private final String msg;

    public ReturnMsg(boolean result, String msg)
    {
        this.result = result;
        this.msg = msg;
    }

    public boolean isResult()
    {
        return result;
    }

    public String getMsg()
    {
        return msg;
    }
}
