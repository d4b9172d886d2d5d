/*
 * Base for paging state: the page counts and current page number are abstract, while the current
 * page's rows, columns, records and x or y page numbers throw RQException naming the unimplemented
 * function until a subclass overrides them.
 */
package com.valtavan.cellset;

import com.valtavan.common.RQException;
import com.valtavan.dm.Sequence;

public abstract class Pager {
	public int[] getCurrentPageCols() {
		throw new RQException("'pgcol' function is unimplemented!");
	}

	public abstract int getCurrentPageNo();

	public Sequence getCurrentPageRecords() {
		throw new RQException("'pgrc' function is unimplemented!");
	}

	public int[] getCurrentPageRows() {
		throw new RQException("'pgrow' function is unimplemented!");
	}

	public int getCurrentXPageNo() {
		throw new RQException("'pgno@x' function is unimplemented!");
	}

	public int getCurrentYPageNo() {
		throw new RQException("'pgno@y' function is unimplemented!");
	}

	public abstract int getPageCount();

	public abstract int getXPageCount();

	public abstract int getYPageCount();
}
