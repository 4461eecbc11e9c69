/*
 * Callback whose onUpdate receives a MetaObject and returns a boolean.
 */
package com.obdenix.sab.metadb.lifecycle;

import com.obdenix.sab.metadb.MetaObject;

public interface IMetaDBOnUpdateCallback {
	public boolean onUpdate(MetaObject target);

}
