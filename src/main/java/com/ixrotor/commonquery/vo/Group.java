/*
 * Mutable holder for one condition group, filled by FilterDefine.fromJson.
 */
package com.ixrotor.commonquery.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用查询的一组条件：组名（数据集名，宏生成的组为 数据集名.宏名.表名）、所用的数据源和各条件
 */
public class Group {
	private String name;
	private String dataSource;
	/**
	 * getFilters returns this live list, and FilterDefine.fromJson appends to it directly.
	 */
	private List<Filter> filters = new ArrayList<Filter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 数据源名，参数和宏的组为 undefined */
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<Filter> getFilters() {
		return filters;
	}
}
