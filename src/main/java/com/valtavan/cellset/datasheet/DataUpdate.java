/*
 * Adds nothing to TableUpdateProperty; it gives data sheets their own type for the same table
 * update settings.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.datalist.TableUpdateProperty;

/**
 * 数据页的数据更新配置：一个数据库表的保存设置（表、模式、各字段的主键/参数表达式与类型、监听器），
 * 与数据列表的表更新设置相同；update把记录序列以带参数的SQL写入该表。
 * 数据页可以有多个更新配置，各写一个表。
 */
public class DataUpdate extends TableUpdateProperty {
	private static final long serialVersionUID = 67239973L;
}
