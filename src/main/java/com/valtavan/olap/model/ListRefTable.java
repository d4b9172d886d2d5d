/*
 * Pairs a Table with its ListRef in two public, mutable fields.
 */
package com.valtavan.olap.model;

import com.valtavan.dm.ListRef;
import com.valtavan.dm.Table;

/**
 * 保存ListRef里的Table
 */
class ListRefTable {
	public Table table;
	public ListRef listRef;

	public ListRefTable(Table table, ListRef listRef) {
		this.table = table;
		this.listRef = listRef;
	}
}
