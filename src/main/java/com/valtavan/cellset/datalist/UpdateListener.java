/*
 * Callback pair invoked around a data update, each receiving the update's context and the sequence
 * being saved.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

/**
 * 数据更新的监听器。按类名在更新设置中指定，须有公共的无参构造函数；
 * 更新前后各调用一次，更新失败时afterUpdate也会被调用。
 */
public interface UpdateListener {

	public void beforeUpdate(Context ctx, Sequence seq);

	public void afterUpdate(Context ctx, Sequence seq);
}
