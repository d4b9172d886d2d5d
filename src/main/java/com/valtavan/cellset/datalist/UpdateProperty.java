/*
 * Declares an update listener name setting and an update call that takes a context, sequence and
 * cancel flag.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

public interface UpdateProperty {

	public String getUpdateListener();

	public void setUpdateListener(String updateListener);

	public void update(Context ctx, Sequence seq, boolean cancel);
}
