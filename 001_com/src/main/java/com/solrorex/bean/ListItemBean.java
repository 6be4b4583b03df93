/*
 * Base item with type, sort weight and flags fields. compareTo casts the other object to
 * ListItemBean and by default reports every pair as equal, so a stable sort keeps insertion order
 * unless compareItem is overridden; a non-ListItemBean argument fails the cast.
 */
package com.solrorex.bean;

public class ListItemBean implements Comparable<Object> {

	public int listItemType = 0;
	public int sortWeight = -1;
	public int extraFlags = 0;

	@Override
	public int compareTo(Object another) {
		return compareItem((ListItemBean) another);
	}

	public int compareItem(ListItemBean item) {
		return 0;
	}

	@Override
	public String toString() {
		return "PPBaseBean [listItemType=" + listItemType + "]";
	}
}
