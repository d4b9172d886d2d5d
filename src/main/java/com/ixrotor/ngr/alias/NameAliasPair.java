/*
 * Pairs a name with its alias; AliasTable.list fills one pair from each result row.
 */
package com.ixrotor.ngr.alias;

/**
 * 名称和它在某个别名集下的别名，如 ORDERS - 订单
 */
public class NameAliasPair {

	private String name;

	private String alias;

	public NameAliasPair(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}
