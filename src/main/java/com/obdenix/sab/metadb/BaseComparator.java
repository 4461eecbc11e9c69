/*
 * Orders MetaBase objects by name, ignoring case, or by numeric id, each either ascending or
 * descending.
 */
package com.obdenix.sab.metadb;

import java.util.Comparator;

class BaseComparator implements Comparator {
	public BaseComparator() {
		this.field = 0;
		this.asc = true;
	}

	public BaseComparator(int field) {
		this.field = field;
		this.asc = true;
	}

	public BaseComparator(int field, boolean asc) {
		this.field = field;
		this.asc = asc;
	}

	/**
	 * Both arguments are cast to MetaBase, so any other type fails with ClassCastException.
	 */
	public int compare(Object o1, Object o2) {
		MetaBase e1 = (MetaBase) o1;
		MetaBase e2 = (MetaBase) o2;
		// Only a field value of 1 picks name order; 0 or any other number falls back to ids.
		switch (field) {
		case FIELD_NAME:
			if (asc) {
				return e1.getName().compareToIgnoreCase(e2.getName());
			} else {
				return e2.getName().compareToIgnoreCase(e1.getName());
			}
		default:
			if (asc) {
				// The sign of the id difference gives the order: ids 3 and 7 give -4, so 3 sorts
				// first; descending swaps the operands.
				return e1.getId() - e2.getId();
			} else {
				return e2.getId() - e1.getId();
			}
		}
	}

	private int field = 0;
	private boolean asc = true;
	public boolean isNew = false;
	private static final int FIELD_NAME = 1;
}
