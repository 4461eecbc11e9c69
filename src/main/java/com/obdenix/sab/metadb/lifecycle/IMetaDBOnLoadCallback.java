/*
 * Callback whose onLoad receives a MetaObject and may throw MetaDBLifecycleException.
 */
package com.obdenix.sab.metadb.lifecycle;

import com.obdenix.sab.metadb.MetaObject;

public interface IMetaDBOnLoadCallback {

	public void onLoad(MetaObject target) throws MetaDBLifecycleException;
	
}
