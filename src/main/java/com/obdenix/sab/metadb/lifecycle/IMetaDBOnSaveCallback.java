/*
 * Callback whose onSave receives a MetaObject and returns a boolean.
 */
package com.obdenix.sab.metadb.lifecycle;

import com.obdenix.sab.metadb.MetaObject;

public interface IMetaDBOnSaveCallback {
	public boolean onSave(MetaObject target);

}
