/*
 * Reuses the free-expression dialog for an SQL where condition, swapping in SQL operators and
 * giving its column and expression accessors SQL names.
 */
package com.valtavan.ide.common.dialog;

/**
 * 自由书写SQL的where条件：列为数据库表的字段，运算符为SQL的运算符
 */
public class DialogSQLExpFree extends DialogRQExpFree {
	public DialogSQLExpFree() {
		setTitle(mm.getMessage("dialogsqlexpfree.title"));
	}

	/**
	 * Read by init, so these buttons replace the filter operators.
	 */
	String[] operators() {
		return new String[] {"=", "<>", ">", ">=", "<", "<=", "AND", "OR", "NOT", "LIKE", "IN", "IS NULL",
				"(", ")", "''"};
	}

	public void setColumns(String[] columns) {
		setColNames(columns);
	}

	public void setWhere(String where) {
		setExpression(where);
	}

	public String getWhere() {
		return getExpression();
	}
}
