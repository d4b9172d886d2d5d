/*
 * Describes a related table as a data-source name, a table, its plain and computed fields, a
 * filter with parameters, a sort order, dimension settings and foreign-key links. getExpression
 * turns that description into a query expression. The expression is dbName.query@u with an
 * optional t flag, then the escaped select statement, the parameters and the key links, followed
 * by optional .primary, .dsc, .desc, .level and .name calls. Two serialization paths exist:
 * writeExternal and readExternal through ObjectOutput, and serialize and fillRecord through
 * byte-array records. Each writes a version byte of 1 and then every field in the same order,
 * which its reader must mirror exactly.
 */
package com.valtavan.dm;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.Escape;
import com.valtavan.common.IRecord;
import com.valtavan.common.StringUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 关联表，用于关联动态查询内容的数据表
 *
 */
public class ComputeTable implements Externalizable, IRecord {
	private static final long serialVersionUID = 1L;

	private String dbName;		// 数据源名
	private String tableName;	// 表名
	/**
	 * Must be set before getAllFieldNames is called; getExpression returns null while it is null.
	 */
	private String[] normalNames;	// 普通字段名数组

	private String[] aliasNames;	// 计算字段别名数组
	/**
	 * Parallel to aliasNames: entry i is the expression whose result is named aliasNames[i].
	 */
	private String[] aliasExps;		// 计算字段表达式数组

	private String where;		// 查询条件
	private String[] params;	// 查询条件中的参数列表

	private String[] orderByNames;	// 排序字段名数组
	/**
	 * Parallel to orderByNames: a positive entry gives asc, a negative one gives desc, and zero
	 * leaves the direction out.
	 */
	private int[] orders;	// 排序顺序数组
	private String[] primarys;		// 按维信息数组
	/**
	 * Parallel to normalNames: descs[i] describes normalNames[i], and blank entries are skipped.
	 */
	private String[] descs;		// 普通字段的描述
	private String[] levels;	// 可分级按维
	private boolean sort;		// 是否排序
	private String nameField;	// 按维时的名称字段

	private String[] fkNamesSwitch;	// 外键对照的普通字段名
	/**
	 * Parallel to fkNamesSwitch and paired with it by index.
	 */
	private String[] mainSeriesSwitch;	// 外键对照的主表字段名

	private String[] fkNamesConvert;	// 外键转换的普通字段名
	private String[] mainSeriesConvert;	// 外键转换对应的主表字段名
	/**
	 * Parallel to fkNamesConvert; each row lists the original fields that one conversion uses, and
	 * the array or a row may be null.
	 */
	private String[][] oldNamesConvert;	// 每个外键转换对应的原字段名

	/**
	 * 构造函数
	 */
	public ComputeTable() {
	}

	/**
	 * 从数据构造关联表对象
	 * @param bs 关联表对象的内容
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @see com.valtavan.common.IRecord#fillRecord(byte[])
	 */
	public void fillRecord(byte[] bs) throws IOException, ClassNotFoundException,
			IOException {
		// Reads the fields in the order serialize writes them, so a change in one method needs the
		// same change in the other.
		ByteArrayInputRecord ir = new ByteArrayInputRecord(bs);

		ir.readByte(); // version

		dbName = ir.readString();
		tableName = ir.readString();
		normalNames = ir.readStrings();
		aliasNames = ir.readStrings();
		aliasExps = ir.readStrings();
		where = ir.readString();
		params = ir.readStrings();
		orderByNames = ir.readStrings();
		// Read with readObject(true) to match serialize writing it with writeObject(orders, true).
		orders = (int[]) ir.readObject(true);
		primarys = ir.readStrings();
		descs = ir.readStrings();
		levels = ir.readStrings();
		sort = ir.readBoolean();
		nameField = ir.readString();
		fkNamesSwitch = ir.readStrings();
		mainSeriesSwitch = ir.readStrings();
		fkNamesConvert = ir.readStrings();
		mainSeriesConvert = ir.readStrings();
		oldNamesConvert = (String[][]) ir.readObject(true);
	}

	/**
	 * 返回计算字段表达式数组
	 * @return
	 */
	public String[] getAliasExps() {
		return aliasExps;
	}

	/**
	 * 返回计算字段别名数组
	 * @return
	 */
	public String[] getAliasNames() {
		return aliasNames;
	}

	/**
	 * 返回所有字段名（包括普通字段、计算字段）数组
	 * @return
	 */
	public String[] getAllFieldNames() {
		int n1 = normalNames.length;
		// Computed fields are optional and count as zero when absent; for normal {a, b} and alias
		// {c} the result is {a, b, c}.
		int n2 = aliasNames == null ? 0 : aliasNames.length;

		String[] sa = new String[n1 + n2];
		System.arraycopy(normalNames, 0, sa, 0, n1);
		if (n2 > 0) {
			System.arraycopy(aliasNames, 0, sa, n1, n2);
		}

		return sa;
	}

	/**
	 * 返回数据源名称
	 * @return
	 */
	public String getDbName() {
		return dbName;
	}

	/**
	 * 返回普通字段的描述数组
	 * @return
	 */
	public String[] getDescs() {
		return descs;
	}

	/**
	 * 返回查询的表达式
	 * @return
	 */
	public String getExpression() {
		if (normalNames == null) {
			return null;
		}

		// dbName.query@u(查询语句,[参数][;外键,主表字段...])
		// [.primary()] [.dsc()] [.desc()] [.level()] [.name()]

		StringBuffer sb = new StringBuffer();
		sb.append(dbName);
		sb.append(".query@u");
		// The t flag is added whenever conversion keys exist, even when switch keys take over the
		// key list below.
		if (fkNamesConvert != null && fkNamesConvert.length > 0) {
			sb.append("t");
		}
		sb.append("(");

		StringBuffer query = new StringBuffer(); // 查询表达式
		query.append("select ");
		for (int i = 0; i < normalNames.length; i++) {
			if (i != 0) {
				query.append(",");
			}
			query.append(normalNames[i]);
		}

		query.append(" from ");
		query.append(tableName);

		// A where clause is added only when the condition is a valid string per StringUtils.
		boolean hasWhere = StringUtils.isValidString(where);
		if (hasWhere) {
			query.append(" where ");
			query.append(where);
		}
		if (orderByNames != null && orderByNames.length > 0) {
			for (int i = 0; i < orderByNames.length; i++) {
				if (i == 0) {
					query.append(" order by ");
				} else {
					query.append(",");
				}

				query.append(orderByNames[i]);
				// For orderByNames {x, y} with orders {1, -1} this produces " order by x asc,y
				// desc".
				if (orders[i] > 0) {
					query.append(" asc");
				} else if (orders[i] < 0) {
					query.append(" desc");
				}
			}
		}

		// 转义表达式字符串
		sb.append(Escape.addEscAndQuote(query.toString()));

		// The select text has just been escaped and quoted as one argument; parameters follow it
		// unquoted, each after a comma.
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				sb.append(",");
				sb.append(params[i]);
			}
		}
		// fkNamesSwitch优先对待
		if (fkNamesSwitch != null && fkNamesSwitch.length > 0) {
			// Switch keys take priority: when any exist, each emits ";key,mainField" and the
			// conversion keys are not listed.
			for (int i = 0; i < fkNamesSwitch.length; i++) {
				sb.append(";");
				sb.append(fkNamesSwitch[i]);
				sb.append(",");
				sb.append(mainSeriesSwitch[i]);
			}
		} else if (fkNamesConvert != null && fkNamesConvert.length > 0) {
			// 记录没有被外键转换用到的字段
			ArrayList normalList = new ArrayList(); // 外表字段名
			// Starts with every plain and computed field, so the ones not used by a conversion can
			// be listed afterwards.
			normalList.addAll(Arrays.asList(normalNames));

			if (aliasNames != null) {
				normalList.addAll(Arrays.asList(aliasNames));
			}
			for (int i = 0; i < fkNamesConvert.length; i++) {
				sb.append(";");
				sb.append(fkNamesConvert[i]);
				// Each original field adds ":old" after the key and is taken off the remaining
				// list; remove drops one matching entry per call.
				if (oldNamesConvert != null && oldNamesConvert[i] != null
						&& oldNamesConvert[i].length > 0) {
					for (int j = 0; j < oldNamesConvert[i].length; j++) {
						sb.append(":");
						sb.append(oldNamesConvert[i][j]);
						if (normalList.contains(oldNamesConvert[i][j])) {
							normalList.remove(oldNamesConvert[i][j]);
						}
					}
				}

				sb.append(",");
				sb.append(mainSeriesConvert[i]);
			}
			// Example: normal {a, b, c}, fkNamesConvert {f}, oldNamesConvert {{a}} and
			// mainSeriesConvert {M} give ";f:a,M;b;c".
			if (!normalList.isEmpty()) {
				// 把所有剩余的字段都加上去
				for (int i = 0; i < normalList.size(); i++) {
					sb.append(";");
					sb.append((String) normalList.get(i));
				}
			}
		}
		sb.append(")");

		// Dimension fields become ".primary(p1,p2)" after the closing parenthesis of the query
		// call.
		if (primarys != null && primarys.length > 0) {
			for (int i = 0; i < primarys.length; i++) {
				if (i == 0) {
					sb.append(".primary(");
				} else {
					sb.append(",");
				}

				sb.append(primarys[i]);
			}
			sb.append(")");
		}

		// 计算
		if (aliasNames != null && aliasNames.length > 0) {
			// Each computed field is written as expression:alias inside a single .dsc call, for
			// example ".dsc(x+1:total)".
			for (int i = 0; i < aliasNames.length; i++) {
				if (i == 0) {
					sb.append(".dsc(");
				} else {
					sb.append(",");
				}
				sb.append(aliasExps[i]);
				sb.append(":");
				sb.append(aliasNames[i]);
			}
			sb.append(")");
		}

		// 描述列
		if (descs != null && descs.length > 0) {
			// Collects only non-blank descriptions; if none remain, no .desc call is added.
			StringBuffer descCol = new StringBuffer();
			for (int i = 0; i < descs.length; i++) {
				if (StringUtils.isValidString(descs[i])) {
					if (descCol.length() > 0) {
						descCol.append(",");
					}
					descCol.append(normalNames[i]); // 对应的普通字段名
					descCol.append(":");
					// The description is escaped and quoted by Escape.addEscAndQuote before it is
					// paired with its field name.
					descCol.append(Escape.addEscAndQuote(descs[i]));
				}
			}
			
			if (descCol.length() > 0) {
				sb.append(".desc(");
				sb.append(descCol);
				sb.append(")");
			}
		}

		// 可分级的关联表按维
		if (levels != null && levels.length > 0) {
			sb.append(".level");
			// The @s option marks a sorted level call, for example ".level@s(a,b)".
			if (sort) {
				// 排序则后面加有@s
				sb.append("@s");
			}

			sb.append("(");

			for (int i = 0; i < levels.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(levels[i]);
			}

			sb.append(")");
		}

		// A .name call is added only when a valid name field is set.
		if (StringUtils.isValidString(nameField)) {
			// 有设置对应的名称字段
			sb.append(".name(");
			sb.append(nameField);
			sb.append(")");
		}

		return sb.toString();
	}

	/**
	 * 返回外键转换的普通字段名
	 * @return
	 */
	public String[] getFkNamesConvert() {
		return fkNamesConvert;
	}

	/**
	 * 返回外键对照的普通字段名
	 * @return
	 */
	public String[] getFkNamesSwitch() {
		return fkNamesSwitch;
	}

	/**
	 * 返回可分级按维的普通字段名
	 * @return
	 */
	public String[] getLevels() {
		return levels;
	}

	/**
	 * 返回对应的指向主表的字段名
	 * @return
	 */
	public String[] getMainSeriesConvert() {
		return mainSeriesConvert;
	}

	/**
	 * 返回外键对照的主表字段名
	 * @return
	 */
	public String[] getMainSeriesSwitch() {
		return mainSeriesSwitch;
	}

	/**
	 * 返回按维时的名称字段名
	 * @return
	 */
	public String getNameField() {
		return nameField;
	}

	/**
	 * 返回关联表中普通字段名数组
	 * @return
	 */
	public String[] getNormalNames() {
		return normalNames;
	}

	/**
	 * 返回每个外键转换对应的原字段名
	 */
	public String[][] getOldNamesConvert() {
		return oldNamesConvert;
	}

	/**
	 * 返回关联表的排序字段名数组
	 * @return
	 */
	public String[] getOrderByNames() {
		return orderByNames;
	}

	/**
	 * 返回关联表的排序顺序数组
	 * @return
	 */
	public int[] getOrders() {
		return orders;
	}

	/**
	 * 返回查询关联表的参数数组
	 * @return
	 */
	public String[] getParams() {
		return params;
	}

	/**
	 * 返回关联表的按维信息数组
	 * @return
	 */
	public String[] getPrimarys() {
		return primarys;
	}

	/**
	 * 返回表名
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 返回关联表的查询条件
	 * @return
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * 是否排序
	 * @return boolean
	 */
	public boolean isSort() {
		return sort;
	}

	/**
	 * 反序列化对象
	 * @param in ObjectInput
	 * @throws IOException, ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The version byte is read and ignored; the reads that follow mirror the order of
		// writeExternal.
		in.readByte(); // version

		dbName = (String) in.readObject();
		tableName = (String) in.readObject();
		normalNames = (String[]) in.readObject();
		aliasNames = (String[]) in.readObject();
		aliasExps = (String[]) in.readObject();
		where = (String) in.readObject();
		params = (String[]) in.readObject();
		orderByNames = (String[]) in.readObject();
		orders = (int[]) in.readObject();
		primarys = (String[]) in.readObject();
		descs = (String[]) in.readObject();
		levels = (String[]) in.readObject();
		// sort arrives as a Boolean object here, matching the boxed value written by
		// writeExternal.
		sort = (Boolean) in.readObject();
		nameField = (String) in.readObject();
		fkNamesSwitch = (String[]) in.readObject();
		mainSeriesSwitch = (String[]) in.readObject();
		fkNamesConvert = (String[]) in.readObject();
		mainSeriesConvert = (String[]) in.readObject();
		oldNamesConvert = (String[][]) in.readObject();
	}

	/**
	 * 把关联表对象内容序列化
	 * @return byte[]
	 * @throws IOException
	 * @see com.valtavan.common.IRecord#serialize()
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord or = new ByteArrayOutputRecord();
		// The version byte comes first, and fillRecord reads and skips it.
		or.writeByte((byte) 1); // version

		or.writeString(dbName);
		or.writeString(tableName);
		or.writeStrings(normalNames);
		or.writeStrings(aliasNames);
		or.writeStrings(aliasExps);
		or.writeString(where);
		or.writeStrings(params);
		or.writeStrings(orderByNames);
		or.writeObject(orders, true);
		or.writeStrings(primarys);
		or.writeStrings(descs);
		or.writeStrings(levels);
		or.writeBoolean(sort);
		or.writeString(nameField);
		or.writeStrings(fkNamesSwitch);
		or.writeStrings(mainSeriesSwitch);
		or.writeStrings(fkNamesConvert);
		or.writeStrings(mainSeriesConvert);
		or.writeObject(oldNamesConvert, true);

		return or.toByteArray();
	}

	/**
	 * 设置计算字段表达式数组
	 * @param aliasExps
	 */
	public void setAliasExps(String[] aliasExps) {
		this.aliasExps = aliasExps;
	}

	/**
	 * 设置计算字段别名数组
	 * @param aliasNames
	 */
	public void setAliasNames(String[] aliasNames) {
		this.aliasNames = aliasNames;
	}

	/**
	 * 设置数据源名
	 * @param dbName
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * 设置普通字段的描述数组
	 * @param descs
	 */
	public void setDescs(String[] descs) {
		this.descs = descs;
	}

	/**
	 * 设置外键转换的普通字段名数组
	 * @param fkNamesConvert
	 */
	public void setFkNamesConvert(String[] fkNamesConvert) {
		this.fkNamesConvert = fkNamesConvert;
	}

	/**
	 * 设置外键对照的普通字段名数组
	 * @param fkNamesSwitch
	 */
	public void setFkNamesSwitch(String[] fkNamesSwitch) {
		this.fkNamesSwitch = fkNamesSwitch;
	}

	/**
	 * 设置可分级按维的普通字段名数组
	 * @param levels
	 */
	public void setLevels(String[] levels) {
		this.levels = levels;
	}

	/**
	 * 设置对应的指向主表的字段名数组
	 * @param mainSeriesConvert
	 */
	public void setMainSeriesConvert(String[] mainSeriesConvert) {
		this.mainSeriesConvert = mainSeriesConvert;
	}

	/**
	 * 设置外键对照的主表字段名数组
	 * @param mainSeriesSwitch
	 */
	public void setMainSeriesSwitch(String[] mainSeriesSwitch) {
		this.mainSeriesSwitch = mainSeriesSwitch;
	}

	/**
	 * 设置按维时的名称字段
	 * @param nameField
	 */
	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	/**
	 * 设置关联表中普通字段名数组
	 * @param normalNames
	 */
	public void setNormalNames(String[] normalNames) {
		this.normalNames = normalNames;
	}

	/**
	 * 设置每个外键转换对应的原字段名数组
	 * @param oldNamesConvert
	 */
	public void setOldNamesConvert(String[][] oldNamesConvert) {
		this.oldNamesConvert = oldNamesConvert;
	}

	/**
	 * 设置排序字段名数组
	 * @param orderByNames
	 */
	public void setOrderByNames(String[] orderByNames) {
		this.orderByNames = orderByNames;
	}

	/**
	 * 设置排序字段名数组和排序顺序数组
	 * @param orderByNames 排序字段名数组
	 * @param orders 排序顺序数组
	 */
	public void setOrderBys(String[] orderByNames, int[] orders) {
		// Sets the names and the directions together so the two arrays stay paired by index.
		this.orderByNames = orderByNames;
		this.orders = orders;
	}

	/**
	 * 设置排序顺序数组
	 * @param orders
	 */
	public void setOrders(int[] orders) {
		this.orders = orders;
	}

	/**
	 * 设置查询条件中的参数列表数组
	 * @param params
	 */
	public void setParams(String[] params) {
		this.params = params;
	}

	/**
	 * 设置按维信息数组
	 * @param primarys
	 */
	public void setPrimarys(String[] primarys) {
		this.primarys = primarys;
	}

	/**
	 * 设置是否排序
	 * @param sort
	 */
	public void setSort(boolean sort) {
		this.sort = sort;
	}

	/**
	 * 设置表名
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 设置查询条件
	 * @param where
	 */
	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * 序列化对象
	 * @param out ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version

		out.writeObject(dbName);
		out.writeObject(tableName);
		out.writeObject(normalNames);
		out.writeObject(aliasNames);
		out.writeObject(aliasExps);
		out.writeObject(where);
		out.writeObject(params);
		out.writeObject(orderByNames);
		out.writeObject(orders);
		out.writeObject(primarys);
		out.writeObject(descs);
		out.writeObject(levels);
		// sort is boxed so it goes through writeObject like every other field, and readExternal
		// unboxes it.
		out.writeObject(new Boolean(sort));
		out.writeObject(nameField);
		out.writeObject(fkNamesSwitch);
		out.writeObject(mainSeriesSwitch);
		out.writeObject(fkNamesConvert);
		out.writeObject(mainSeriesConvert);
		out.writeObject(oldNamesConvert);
	}
}
