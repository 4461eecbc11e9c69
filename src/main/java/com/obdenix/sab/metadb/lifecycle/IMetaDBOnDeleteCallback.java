/*
 * Callback whose onDelete receives a MetaObject and returns a boolean.
 */
package com.obdenix.sab.metadb.lifecycle;

import com.obdenix.sab.metadb.MetaObject;

public interface IMetaDBOnDeleteCallback {
	public boolean onDelete(MetaObject target);

}
