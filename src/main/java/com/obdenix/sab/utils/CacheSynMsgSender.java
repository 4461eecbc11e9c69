package com.obdenix.sab.utils;

import java.io.Serializable;

/**
 * 缓存同步消息发送器
 */
public interface CacheSynMsgSender
{
    /*
     * 新增缓存消息
     */
    public void sendInsertMsg(Object o, Serializable id);

    /*
     * 删除缓存消息
     */
    public void sendDeleteMsg(Object o, Serializable id);

    /*
     * 修改缓存消息
     */
    public void sendUpdateMsg(Object o, Serializable id);
}
