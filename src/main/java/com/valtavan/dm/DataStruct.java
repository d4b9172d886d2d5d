/*
 * Describes a record layout: ordered normal field names followed by alias fields. Each alias has
 * an expression string and a compiled Expression; there are also optional primary-key names and
 * per-normal-field descriptions. Positions are shared by every lookup: normal fields take 0..n-1,
 * aliases take n..n+m-1, and a field id "#k" names position k-1. Alias values are computed by
 * pushing a record on the current thread's compute stack and evaluating the alias expression.
 * Three format pairs (DmObject streams with a version byte, byte-array records without one, and
 * Java externalization) write names, aliases, expressions, keys and descriptions in that order,
 * and the readers rebuild the transient expressions and key positions.
 */
package com.valtavan.dm;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 数据结构类
 *
 */
public class DataStruct implements Externalizable, IRecord {
	private static final long serialVersionUID = 33619969L;
	/**
	 * Written first by writeTo and writeExternal; readExternal treats version 1 data as carrying
	 * three extra arrays after the primary keys.
	 */
	private static final byte VERSION = 2;

	public static final int DefaultPKIndex = 0;
	public static final int DefaultValIndex = 1;

	// 字段是否支持自增长
	public static final byte Col_AutoIncrement = 1;

	// 无字段名时自动生成的字段名前缀
	private final static String COL_NAME_PREFIX = "_";

	/**
	 * The caller's array is stored as is, and init overwrites its blank entries with generated
	 * names.
	 */
	private String []fieldNames; // 普通字段名数组
	private String []aliasNames; // 别名字段名数组
	private String []aliasExps; // 别名字段表达式数组
	private String []primaryNames; // 主键名数组
	/**
	 * Parallel to fieldNames (one slot per normal field); aliases never get a description.
	 */
	private String []descs; // 描述数组

	/**
	 * Index-for-index with aliasExps; not serialized, so every reader recompiles it from the
	 * strings.
	 */
	private transient Expression []aliasExprs; // 别名字段表达式对象数组
	/**
	 * Positions come from getFieldIndex, so a key may point at an alias position.
	 */
	private transient int []pkIndex; // 主键的位置数组

	/**
	 * Each thread gets its own Context, so the push/pop done by getAliasValue never mixes records
	 * across threads.
	 */
	private static ThreadLocal<Context> contextHolder = new ThreadLocal<Context>() {
		// 重写ThreadLocal的初始值获得初始的线程Context
		protected synchronized Context initialValue() {
			return new Context();
		}
	};

	/**
	 * 根据用户指定的字段名构建数据结构
	 * @param colNames 用户指定的字段名数组
	 */
	public DataStruct(String[] colNames) {
		init(colNames, null, null);
	}

	/**
	 * 根据用户指定的字段名、别名及别名对应的表达式构建数据结构
	 * @param colNames 用户指定的字段名数组
	 * @param aliasNames 别名字段名数组
	 * @param aliasExps 别名字段对应的表达式数组
	 */
	public DataStruct(String[] colNames, String[] aliasNames, String[] aliasExps) {
		init(colNames, aliasNames, aliasExps);
	}

	/**
	 * 取线程级计算上下文
	 * @return
	 */
	private Context getContext() {
		return contextHolder.get();
	}

	/**
	 * Needed by Externalizable deserialization; all arrays stay null until readExternal, readFrom
	 * or fillRecord fills them.
	 */
	public DataStruct() {
	}

	void setDescAt(int index, String desc) {
		descs[index] = desc;
	}

	void readFrom(DmObjectInputStream ois) throws IOException, ClassNotFoundException {
		// The version byte is read and ignored; the layout that follows is the one writeTo
		// produces.
		ois.readByte();

		fieldNames = ois.readStrings();
		aliasNames = ois.readStrings();
		aliasExps = ois.readStrings();

		if (aliasExps != null) {
			int count = aliasExps.length;
			aliasExprs = new Expression[count];
			for (int i = 0; i < count; ++i) {
				aliasExprs[i] = new Expression(null, null, aliasExps[i]);
			}
		}

		// Keys are resolved against the field and alias names already loaded, so they must be read
		// after those arrays.
		String []primaryNames = ois.readStrings();
		setPrimary(primaryNames);

		descs = ois.readStrings();
	}

	/**
	 * Order must match readFrom exactly, since that reader relies on position rather than tags.
	 */
	void writeTo(DmObjectOutputStream oos) throws IOException {
		oos.writeByte(VERSION);

		oos.writeStrings(fieldNames);
		oos.writeStrings(aliasNames);
		oos.writeStrings(aliasExps);
		oos.writeStrings(primaryNames);
		oos.writeStrings(descs);
	}

	/**
	 * 取给定字段的描述信息
	 * @param fieldName 字段名
	 * @return
	 */
	String getDescOf(String fieldName) {
		// Only normal fields (or "#k" within the normal count) have descriptions; alias names
		// return null.
		int index = getNormalFieldIndex(fieldName);
		if (index < 0) return null;
		return descs[index];
	}

	// 两个表达式忽略空白后相等，或者都是空表达式返回true。
	private boolean isSameExp(String exp0, String exp1) {
		if (exp0 == null) {
			if (exp1 == null) {
				return true;
			} else {
				// 空表达式要进一步判断
				if (exp1.trim().length() != 0) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			if (exp1 == null) {
				// 空表达式要进一步判断
				if (exp0.trim().length() != 0) {
					return false;
				} else {
					return true;
				}
			} else {
				int len0 = exp0.length();
				int len1 = exp1.length();
				int i = 0, j = 0;
				// Each pass skips one whitespace character on either side or compares one
				// non-whitespace pair; it stops when either string is exhausted.
				while (i < len0 && j < len1) {
					char c0 = exp0.charAt(i);
					if (Character.isWhitespace(c0)) {
						i++;
						continue;
					}
					char c1 = exp1.charAt(j);
					if (Character.isWhitespace(c1)) {
						j++;
						continue;
					}

					if (c0 != c1) {
						return false;
					}

					i++;
					j++;
				}

				// Whatever remains of the longer string must be only whitespace for the two to
				// match.
				if (i < len0) {
					for (; i < len0; ++i) {
						if (!Character.isWhitespace(exp0.charAt(i))) {
							return false;
						}
					}

					return true;
				} else if (j < len1) {
					for (; j < len1; ++j) {
						if (!Character.isWhitespace(exp1.charAt(j))) {
							return false;
						}
					}

					return true;
				}

				return true;
			}
		}
	}

	/**
	 * Returns the same array, so callers' arrays become the struct's own and later edits to them
	 * are shared.
	 */
	private static String []asNames(String []colNames) {
		return colNames;
	}

	/**
	 * 构建指定普通字段和别名字段确定的衍生数据结构。别名字段必须在此数据结构中存在，
	 * 其表达式取自此数据结构
	 * @param colNames 普通字段名数组
	 * @param aliasNames 别名字段名数组，可为空或者空数组
	 * @return 新数据结构
	 */
	DataStruct derive(String []colNames, String []aliasNames) {
		// Alias expressions are looked up by name among this struct's aliases; any requested alias
		// not defined here throws fieldNotExist.
		String []aliasExps = null;
		if (aliasNames != null && aliasNames.length > 0) {
			int count = aliasNames.length;
			aliasExps = new String[count];
			String []myAliasNames = this.aliasNames;
			String []myAliasExps = this.aliasExps;
			int aliascount = myAliasNames == null ? 0 : myAliasNames.length;

			for (int i = 0; i < count; ++i) {
				boolean isFound = false;
				String aliasName = aliasNames[i];

				for (int k = 0; k < aliascount; ++k) {
					if (myAliasNames[k].equals(aliasName)) {
						isFound = true;
						aliasExps[i] = myAliasExps[k];
						break;
					}
				}

				if (!isFound) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(aliasName + mm.getMessage("ds.fieldNotExist"));
				}
			}
		}

		DataStruct ds = new DataStruct(colNames, aliasNames, aliasExps);
		String []myPrimary = this.primaryNames;
		// Keeps only the primary keys the new struct can still resolve, in their original order:
		// keys [a,b,c] with only a and c present become [a,c]; if none resolve, the new struct has
		// no keys.
		if (myPrimary != null) {
			int count = myPrimary.length;
			int missCount = 0;
			boolean isMiss []= new boolean[count];

			for (int i = 0; i < count; ++i) {
				if (ds.getFieldIndex(myPrimary[i]) == -1) {
					missCount++;
					isMiss[i] = true;
				}
			}

			if (missCount > 0) {
				if (missCount < count) {
					String []newPrimary = new String[count - missCount];
					int k = 0;
					for (int i = 0; i < count; ++i) {
						if (!isMiss[i]) {
							newPrimary[k++] = myPrimary[i];
						}
					}

					ds.setPrimary(newPrimary);
				}
			} else {
				ds.setPrimary(myPrimary);
			}
		}

		// 设置描述
		int colCount = colNames.length;
		// Descriptions are matched by name, so a column unknown here, or one that is not a normal
		// field here, gets null.
		for (int i = 0; i < colCount; ++i) {
			ds.descs[i] = getDescOf(colNames[i]);
		}

		return ds;
	}

	/**
	 * 根据用户指定的字段名、别名及别名对应的表达式构建数据结构
	 * @param colNames 用户指定的字段名数组
	 * @param aliasNames 别名字段名数组
	 * @param aliasExps 别名字段对应的表达式数组
	 */
	private void init(String[] colNames, String [] aliasNames, String[] aliasExps) {
		// A struct must have at least one normal field.
		if (colNames == null || colNames.length == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.colSize"));
		}

		colNames = asNames(colNames);
		int count = colNames.length;
		this.fieldNames = colNames;
		descs = new String[count];

		for (int i = 0; i < count; ++i) {
			String name = colNames[i];

			// Blank names are replaced by "_" plus the 1-based position, e.g. a blank third name
			// becomes "_3", written back into the caller's array.
			if (name == null || name.length() == 0) {
				name = COL_NAME_PREFIX + (i + 1);
				colNames[i] = name;
			}

			// 判断字段名是否重复
			for (int k = 0; k < i; ++k) {
				if (name.equals(colNames[k])) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(name + mm.getMessage("ds.colNameRepeat"));
				}
			}
		}

		// Aliases are taken only when names and expressions have equal length; a null or empty
		// alias list ignores the expressions entirely.
		if (aliasNames != null && aliasNames.length != 0) {
			count = aliasNames.length;
			if (aliasExps != null && count == aliasExps.length) {
				aliasNames = asNames(aliasNames);
				this.aliasNames = aliasNames;
				this.aliasExps = new String[count];
				this.aliasExprs = new Expression[count];

				for (int i = 0; i < count; ++i) {
					String name = aliasNames[i];

					if (name == null || name.length() == 0) {
						// Generated alias names continue the numbering after the normal fields:
						// with 3 normal fields a blank first alias becomes "_4".
						name = COL_NAME_PREFIX + (colNames.length + i + 1);
						aliasNames[i] = name;
					}

					// 判断字段名是否重复
					for (int k = 0; k < i; ++k) {
						if (name.equals(aliasNames[k])) {
							MessageManager mm = EngineMessage.get();
							throw new RQException(name + mm.getMessage("ds.colNameRepeat"));
						}
					}

					// 判断别名字段是否与普通字段重复
					for (int k = 0; k < colNames.length; ++k) {
						if (name.equals(colNames[k])) {
							MessageManager mm = EngineMessage.get();
							throw new RQException(name + mm.getMessage("ds.colNameRepeat"));
						}
					}

					this.aliasExps[i] = aliasExps[i];
					// The expression is compiled here, so a malformed alias fails at construction
					// rather than at first use.
					this.aliasExprs[i] = new Expression(aliasExps[i]);
				}
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("ds.nameExpIllMatch"));
			}
		}
	}

	/**
	 * True when every requested name is an alias here whose expression matches exps at the same
	 * index by isSameExp; order does not matter and an empty request always matches.
	 */
	boolean isMatch(String[] colNames, String[] exps) {
		if (colNames == null || colNames.length == 0) {
			return true;
		}

		if (aliasNames == null) {
			return false;
		}

		int count = colNames.length;
		int aliasCount = aliasNames.length;
		if (aliasCount < count) {
			return false;
		}

		for (int i = 0; i < count; ++i) {
			boolean isFound = false;

			for (int j = 0; j < aliasCount; ++j) {
				if (aliasNames[j].equals(colNames[i])) {
					isFound = true;

					if (!isSameExp(exps[i], aliasExps[j])) return false;
					break;
				}
			}

			if (!isFound) return false;
		}

		return true;
	}

	/**
	 * 增加字段或别名字段。注意：并没有完全做字段重复的检查
	 * @param colNames 字段名数组
	 * @param aliasExps 表达式数组，若字段名已存在，表达式非空时替换原表达式，为空时删除该别名字段
	 */
	public void dsc(String []colNames, String []aliasExps) {
		// A null or empty name list is a no-op; otherwise names must be non-blank, unique among
		// themselves and distinct from normal fields, though not checked against existing aliases.
		if (colNames == null || colNames.length == 0) {
			return;
		}

		colNames = asNames(colNames);
		int colCount = colNames.length;
		if (aliasExps != null && colCount != aliasExps.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.nameExpIllMatch"));
		}

		String []myFieldNames = this.fieldNames;
		int myFieldCount = myFieldNames.length;

		// 判断字段名是否合法且不重复
		for (int i = 0; i < colCount; ++i) {
			String name = colNames[i];

			if (name == null || name.length() == 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("ds.colNameNull"));
			}

			// 判断字段名是否重复
			for (int k = 0; k < i; ++k) {
				if (name.equals(colNames[k])) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(name + mm.getMessage("ds.colNameRepeat"));
				}
			}

			// 判断别名字段是否与普通字段重复
			for (int k = 0; k < myFieldCount; ++k) {
				if (name.equals(myFieldNames[k])) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(name + mm.getMessage("ds.colNameRepeat"));
				}
			}
		}

		// With no aliases yet, every name needs a non-null expression and the caller's name array
		// becomes the alias array.
		if (aliasNames == null) {
			if (aliasExps == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("ds.missingAliasExp"));
			}

			// 判断表达式<>null
			for (int i = 0; i < colCount; ++i) {
				if (aliasExps[i] == null) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("ds.missingAliasExp"));
				}
			}

			this.aliasNames = colNames;
			this.aliasExps = new String[colCount];
			this.aliasExprs = new Expression[colCount];
			System.arraycopy(aliasExps, 0, this.aliasExps, 0, colCount);

			for (int i = 0; i < colCount; ++i) {
				this.aliasExprs[i] = new Expression(aliasExps[i]);
			}
		} else {
			// 将已有字段和要增加的合并，已有字段的表达式非空时替换，为空时删除
			boolean isFound [] = new boolean[colCount];
			String myAliasNames[] = this.aliasNames;
			String myAliasExps[] = this.aliasExps;
			Expression myAliasExprs[] = this.aliasExprs;
			int myAliasCount = myAliasNames.length;

			ArrayList<String> newAliasNames = new ArrayList<String>();
			ArrayList<String> newAliasExps = new ArrayList<String>();
			ArrayList<Expression> newAliasExprs = new ArrayList<Expression>();

			// Merges in place order: existing aliases keep their positions, a listed existing
			// alias gets the new expression or is dropped when it is null or empty, and unlisted
			// new names are appended. Example: aliases [x,y], dsc([y,z], [null,"a+1"]) gives
			// [x,z].
			for (int i = 0; i < myAliasCount; ++i) {
				String aliasName = myAliasNames[i];
				boolean isExist = false;
				for (int k = 0; k < colCount; ++k) {
					if (aliasName.equals(colNames[k])) {
						isExist = true;
						isFound[k] = true;

						if (aliasExps != null && aliasExps[k] != null && aliasExps[k].length() != 0) {
							// 以调用者的表达式替换
							newAliasNames.add(aliasName);
							newAliasExps.add(aliasExps[k]);
							newAliasExprs.add(new Expression(aliasExps[k]));
						}

						break;
					}
				}

				if (!isExist) {
					newAliasNames.add(myAliasNames[i]);
					newAliasExps.add(myAliasExps[i]);
					newAliasExprs.add(myAliasExprs[i]);
				}
			}

			for (int k = 0; k < colCount; ++k) {
				if (!isFound[k]) {
					if (aliasExps == null || aliasExps[k] == null || aliasExps[k].length() == 0) {
						MessageManager mm = EngineMessage.get();
						throw new RQException(mm.getMessage("ds.missingAliasExp"));
					}

					newAliasNames.add(colNames[k]);
					newAliasExps.add(aliasExps[k]);
					newAliasExprs.add(new Expression(aliasExps[k]));
				}
			}

			// 更新字段表达式信息
			int count = newAliasNames.size();
			// If every alias was dropped, all three alias arrays go back to null rather than empty
			// arrays.
			if (count > 0) {
				this.aliasNames = new String[count];
				this.aliasExps = new String[count];
				this.aliasExprs = new Expression[count];

				newAliasNames.toArray(this.aliasNames);
				newAliasExps.toArray(this.aliasExps);
				newAliasExprs.toArray(this.aliasExprs);
			} else {
				this.aliasNames = null;
				this.aliasExps = null;
				this.aliasExprs = null;
			}
		}
	}

	/**
	 * 根据已有的结构派生出一个新的DataStruct
	 * 字段名、描述、主键
	 * @return 新的DataStruct
	 */
	public DataStruct dup() {
		// The copy shares the name arrays (init does not copy them) but gets its own key and
		// description arrays.
		DataStruct ds = new DataStruct(fieldNames, aliasNames, aliasExps);
		ds.setPrimary(primaryNames);
		System.arraycopy(descs, 0, ds.descs, 0, descs.length);
		return ds;
	}

	/**
	 * 利用指定的字节数组填充自己
	 * @param data 字节数组
	 */
	public void fillRecord(byte []data) throws IOException, ClassNotFoundException {
		// Reads the same order serialize writes, with no version byte.
		ByteArrayInputRecord in = new ByteArrayInputRecord(data);
		fieldNames = in.readStrings();
		aliasNames = in.readStrings();
		aliasExps = in.readStrings();

		if (aliasExps != null) {
			int count = aliasExps.length;
			aliasExprs = new Expression[count];
			for (int i = 0; i < count; ++i) {
				aliasExprs[i] = new Expression(null, null, aliasExps[i]);
			}
		}

		String []primaryNames = in.readStrings();
		setPrimary(primaryNames);

		descs = in.readStrings();
	}

	/**
	 * 取字段表达式字符串
	 * @return 字段表达式字符串
	 */
	public String []getAliasExpStrings() {
		return aliasExps;
	}

	/**
	 * 根据别名字段名取得相应的表达式字符串
	 * @param fieldName 字段名
	 * @return
	 */
	public String getAliasExpressionStr(String fieldName) {
		// getFieldIndex returns a full position; subtracting the normal count makes normal fields
		// and unknown names negative, so both throw.
		int index = getFieldIndex(fieldName);
		index -= fieldNames.length;

		if (index < 0 || aliasExprs == null || index >= aliasExprs.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.fieldNotExist"));
		}

		return aliasExps[index];
	}

	/**
	 * 取别名字段在字段列表中的位置，位置以普通字段数为起始计数
	 * @param aliasName 别名字段名
	 * @return 若指定的字段在别名中存在，则返回该字段的位置，否则返回-1
	 */
	public int getAliasIndex(String aliasName) {
		// Returns the full position, not the alias slot: with 2 normal fields and aliases [s,t],
		// "t" gives 3.
		if (aliasNames == null) return -1;

		int offset = fieldNames.length;
		int count = aliasNames.length;

		for (int i = 0; i < count; ++i) {
			if (aliasName.equals(aliasNames[i])) {
				return i + offset;
			}
		}

		// For a field id the text after "#" is parsed as a 1-based position and accepted only
		// inside the alias range: with 2 normal and 2 aliases, "#4" gives 3 but "#1" gives -1.
		if (KeyWord.isFieldId(aliasName)) {
			int index = Integer.parseInt(aliasName.substring("#".length())) - 1;
			if (index >= offset && index < offset + count) {
				return index;
			}
		}

		return -1;
	}

	/**
	 * 取别名字段名数组
	 * @return 别名字段名数组
	 */
	public String[] getAliasNames() {
		return aliasNames;
	}

	/**
	 * Takes a full position and converts it to an alias slot; out-of-range positions, including -1
	 * from a failed lookup, throw fieldNotExist.
	 */
	public Object getAliasValue(int index, Record record) {
		index -= fieldNames.length;

		if (index < 0 || aliasExprs == null || index >= aliasExprs.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.fieldNotExist"));
		}

		Context ctx = getContext();
		ComputeStack stack = ctx.getComputeStack();

		// The record is pushed so the expression resolves field references against it; the finally
		// pops it even when evaluation throws, keeping the shared stack balanced.
		stack.push(record);
		try {
			return aliasExprs[index].calculate(ctx);
		} finally {
			stack.pop();
		}
	}

	/**
	 * 取别名字段的值
	 * @param aliasName 别名字段名
	 * @param record 记录
	 * @return 字段值
	 */
	public Object getAliasValue(String aliasName, Record record) {
		int index = getAliasIndex(aliasName);
		return getAliasValue(index, record);
	}

	/**
	 * 取所有字段名字段名（包含普通字段和别名字段）
	 * @return String[]
	 */
	public String[] getAllFieldNames() {
		int normalCount = fieldNames.length;
		int aliasCount = aliasNames == null ? 0 : aliasNames.length;

		// A fresh array in position order, normal names first, so indexes match getFieldIndex.
		String []names = new String[normalCount + aliasCount];
		System.arraycopy(fieldNames, 0, names, 0, normalCount);

		if (aliasCount > 0) {
			System.arraycopy(aliasNames, 0, names, normalCount, aliasCount);
		}

		return names;
	}

	/**
	 * 取字段描述
	 * @return 字段描述
	 */
	public String[] getDesc() {
		return descs;
	}

	/**
	 * 取字段的说明，标题为字段的描述
	 * @param fieldName 字段名
	 * @return 字段没有描述时返回null
	 */
	public Description getDescription(String fieldName) {
		// Null when the field has no description or is not a normal field.
		String desc = getDescOf(fieldName);
		if (desc == null) return null;

		Description description = new Description();
		description.setName(fieldName);
		description.setCaption(desc);
		return description;
	}

	/**
	 * 取字段在字段列表中的位置，位置从0开始
	 * @param fieldName 字段名
	 * @return 若指定的字段名存在，则返回该字段的位置（从0开始），否则返回-1
	 */
	public int getFieldIndex(String fieldName) {
		// Lookup order is normal names, then alias names, then "#k" ids; a real name always wins
		// over an id.
		if (fieldName == null || fieldName.length() == 0) return -1;
		int count = fieldNames.length;

		for (int i = 0; i < count; ++i) {
			if (fieldName.equals(fieldNames[i])) {
				return i;
			}
		}

		if (aliasNames != null) {
			count = aliasNames.length;

			for (int i = 0; i < count; ++i) {
				if (fieldName.equals(aliasNames[i])) {
					return i + fieldNames.length;
				}
			}
		}

		// "#n" maps to n-1 when it falls within the total field count.
		if (KeyWord.isFieldId(fieldName)) {
			int index = Integer.parseInt(fieldName.substring("#".length())) - 1;
			int total = fieldNames.length + (aliasNames == null ? 0 : aliasNames.length);
			if (index < total) return index;
		}

		return -1;
	}

	/**
	 * 取指定位置的字段名，位置从0开始
	 * @param index 字段位置
	 * @return 字段名
	 */
	public String getFieldName(int index) {
		// Accepts any full position from 0 to normal count plus alias count minus 1; anything else
		// throws.
		if (index < 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.fieldNotExist"));
		}

		if (index < fieldNames.length) {
			return fieldNames[index];
		}

		index -= fieldNames.length;
		if (index >= 0 && aliasNames != null && index < aliasNames.length) {
			return aliasNames[index];
		}

		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("ds.fieldNotExist"));
	}

	/**
	 * 取普通字段数量
	 * @return 普通字段数量
	 */
	public int getNormalFieldCount() {
		return fieldNames.length;
	}

	/**
	 * 取普通字段在字段列表中的位置，位置从0开始
	 * @param fieldName 字段名
	 * @return 若指定的字段名存在，则返回该字段的位置（从0开始），否则返回-1
	 */
	public int getNormalFieldIndex(String fieldName) {
		// Same as getFieldIndex but ignores aliases, and "#k" must fall within the normal fields.
		if (fieldName == null || fieldName.length() == 0) return -1;

		int count = fieldNames.length;
		for (int i = 0; i < count; ++i) {
			if (fieldName.equals(fieldNames[i])) {
				return i;
			}
		}

		if (KeyWord.isFieldId(fieldName)) {
			int index = Integer.parseInt(fieldName.substring("#".length())) - 1;
			if (index < count) return index;
		}

		return -1;
	}

	/**
	 * 取普通字段名数组
	 * @return 普通字段名数组
	 */
	public String[] getNormalFieldNames() {
		return fieldNames;
	}

	/**
	 * 取主键索引值数组
	 * @return 主键索引值数组
	 */
	public int[] getPKIndex() {
		return pkIndex;
	}

	/**
	 * 取主键字段名数组
	 * @return 主键字段名数组
	 */
	public String[] getPrimary() {
		// Without set keys the first field is reported as the key, although getPKIndex still
		// returns null.
		if (primaryNames == null) {
			return new String[]{getFieldName(0)};
		}

		return primaryNames;
	}

	/**
	 * 判断给定的结构是否与自身全等，主要判断字段名、字段别名，别名表达式。
	 * 全空字段不鉴别，空字段和非空不等
	 * @param ds 数据结构
	 * @return 若给定的结构与自身全等则返回true，否则返回false
	 */
	public boolean isCompatible(DataStruct ds) {
		// Compares normal names by position (blank matches only blank), then aliases by position,
		// name and expression; descriptions and keys are not compared.
		if (ds == this) {
			return true;
		} else if (ds == null) {
			return false;
		}

		String other[] = ds.fieldNames;
		String otherAliasNames[] = ds.aliasNames;
		String otherAliasExps[] = ds.aliasExps;

		if (fieldNames.length != other.length) {
			return false;
		}

		// 空字段名和非空字段名不等
		for (int i = 0, count = other.length; i < count; ++i) {
			if (other[i] == null || other[i].length() == 0) {
				if (fieldNames[i] != null && fieldNames[i].length() != 0) {
					return false;
				}
			} else {
				if (!other[i].equals(fieldNames[i])) {
					return false;
				}
			}
		}

		// When the other struct has no aliases, this one must have none either.
		if (otherAliasNames == null || otherAliasNames.length <= 0) {
			if (aliasNames == null || aliasNames.length == 0) {
				return true;
			} else {
				return false;
			}
		}

		int count = otherAliasNames.length;
		// The other struct's alias arrays must be consistent and its alias names non-blank,
		// otherwise this throws instead of returning false.
		if (otherAliasExps == null || otherAliasExps.length != count) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("ds.nameExpIllMatch"));
		}

		if (aliasNames == null || aliasNames.length != count) return false;

		for (int i = 0; i < count; ++i) {
			if (otherAliasNames[i] == null || otherAliasNames[i].length() == 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("ds.colNameNull"));
			}

			if (!otherAliasNames[i].equals(aliasNames[i])) return false;
			if (!isSameExp(otherAliasExps[i], aliasExps[i])) return false;
		}

		return true;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// After the version byte, objects are read in the order writeExternal writes them.
		byte ver = in.readByte();

		fieldNames = (String[])in.readObject();
		aliasNames = (String[])in.readObject();
		aliasExps = (String[])in.readObject();

		if (aliasExps != null) {
			int count = aliasExps.length;
			aliasExprs = new Expression[count];
			for (int i = 0; i < count; ++i) {
				aliasExprs[i] = new Expression(null, null, aliasExps[i]);
			}
		}

		String []pkNames = (String [])in.readObject();
		setPrimary(pkNames);

		// Version 1 data carries three further arrays after the keys; they are read and discarded,
		// and descriptions start empty for each normal field.
		if (ver == 1) {
			// 跳过已删除数组的读出
			in.readObject();
			in.readObject();
			in.readObject();
			descs = new String[getNormalFieldCount()];
		} else {
			descs = (String[])in.readObject();
		}
	}

	public byte[] serialize() throws IOException {
		// Same order as fillRecord reads, without the version byte that writeTo adds.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeStrings(fieldNames);
		out.writeStrings(aliasNames);
		out.writeStrings(aliasExps);
		out.writeStrings(primaryNames);
		out.writeStrings(descs);
		return out.toByteArray();
	}

	/**
	 * A null name list is a no-op. Names resolve among normal fields only, and entries before a
	 * failing name are already applied when it throws.
	 */
	public void setDesc(String[] fieldNames, String[] descs) {
		if (fieldNames == null) return;

		int count = fieldNames.length;
		if (descs == null || descs.length != count) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("desc" + mm.getMessage("function.paramCountNotMatch"));
		}

		for (int i = 0; i < count; ++i) {
			int index = getNormalFieldIndex(fieldNames[i]);
			if (index < 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fieldNames[i] + mm.getMessage("ds.fieldNotExist"));
			}

			this.descs[index] = descs[i];
		}
	}

	/**
	 * 设置主键字段名
	 * @param primary 主键字段名数组
	 */
	public void setPrimary(String []primary) {
		// Null or empty clears both key arrays. Otherwise every name is resolved before anything
		// is assigned, so an unknown name throws and leaves the previous keys intact; names may be
		// aliases or "#k" ids.
		if (primary == null || primary.length == 0) {
			primaryNames = null;
			pkIndex = null;
		} else {
			int count = primary.length;
			int [] indexArray = new int[count];

			for (int i = 0; i < count; ++i) {
				indexArray[i] = getFieldIndex(primary[i]);
				if (indexArray[i] == -1) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(primary[i] + mm.getMessage("ds.fieldNotExist"));
				}
			}

			primaryNames = new String[count];
			System.arraycopy(primary, 0, primaryNames, 0, count);
			pkIndex = indexArray;
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// Order must match readExternal, which reads descriptions only for versions after 1.
		out.writeByte(VERSION);

		out.writeObject(fieldNames);
		out.writeObject(aliasNames);
		out.writeObject(aliasExps);
		out.writeObject(primaryNames);
		out.writeObject(descs);
	}
}
