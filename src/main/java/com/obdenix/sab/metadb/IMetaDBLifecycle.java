/*
 * Declares the hooks a metadata object can expose over its lifecycle: five getters, one each for
 * load, save, update, remove and delete, each returning the matching callback interface from the
 * lifecycle package.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.metadb.lifecycle.IMetaDBOnDeleteCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnLoadCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnRemoveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnSaveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnUpdateCallback;

/**
 *
 * <b>IMetaDBLifecycle 如果元数据对象生命期中需要进行操作的时候,实现此接口
 * 可以获得元数据对象在加载,增加,修改时的生命期回调 </b>
 */
public interface IMetaDBLifecycle {
    public IMetaDBOnLoadCallback getOnLoadCallback();
    public IMetaDBOnSaveCallback getOnSaveCallback();
    public IMetaDBOnUpdateCallback getOnUpdateCallback();
    public IMetaDBOnRemoveCallback getOnRemoveCallback();
    public IMetaDBOnDeleteCallback getOnDeleteCallback();
}
