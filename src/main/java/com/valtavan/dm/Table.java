package com.valtavan.dm;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * 序表，成员为同一数据结构的记录
 *
 */
public class Table extends Sequence {
	private static final long serialVersionUID = 0x02010003;

	/**
	 * Written after the sequence part by writeExternal and first by serialize.
	 */
	private static final byte VERSION = 1;

	/**
	 * Every member is a Record of this table whose seq equals its position. Methods that add,
	 * remove or move members renumber the records after the first changed position.
	 */
	protected DataStruct dataStruct; // 数据结构
	private String nameField; // 名字段，为null时取第一个字段

	public Table() {
	}

	/**
	 * 建立指定字段的空表
	 * @param fields 字段名
	 */
	public Table(String []fields) {
		this(new DataStruct(fields));
	}

	/**
	 * 建立指定字段的空表
	 * @param fields 字段名
	 * @param capacity 初始容量
	 */
	public Table(String []fields, int capacity) {
		this(new DataStruct(fields), capacity);
	}

	/**
	 * 建立数据结构为ds的空表
	 * @param ds 数据结构
	 */
	public Table(DataStruct ds) {
		dataStruct = ds;
	}

	/**
	 * 建立数据结构为ds的空表
	 * @param ds 数据结构
	 * @param capacity 初始容量
	 */
	public Table(DataStruct ds, int capacity) {
		super(capacity);
		dataStruct = ds;
	}

	public DataStruct dataStruct() {
		return dataStruct;
	}

	/**
	 * 创建一个同结构的空表
	 * @param opt 选项，u：创建可更新序表
	 * @return Table
	 */
	public Table create(String opt) {
		DataStruct ds = dataStruct.dup();
		Table table = opt != null && opt.indexOf('u') != -1 ? new UPTable(ds) : new Table(ds);
		table.nameField = nameField;
		return table;
	}

	/**
	 * 取记录
	 * @param index 位置，从1开始
	 * @return Record
	 */
	public Record getRecord(int index) {
		return (Record)get(index);
	}

	/**
	 * 在最后追加一条空记录
	 * @return Record 新记录
	 */
	public Record newLast() {
		Record r = new Record(this, length() + 1);
		mems.add(r);
		return r;
	}

	/**
	 * 在最后追加一条记录
	 * @param values 字段值，可以少于字段数
	 * @return Record 新记录
	 */
	public Record newLast(Object []values) {
		Record r = new Record(this, length() + 1, values);
		mems.add(r);
		return r;
	}

	/**
	 * 替换全部记录后重排记录序号
	 */
	void setMembers(ListBase1 newMems) {
		super.setMembers(newMems);
		renumber(1);
	}

	private void renumber(int from) {
		ListBase1 mems = this.mems;
		for (int i = from, size = mems.size(); i <= size; ++i) {
			((Record)mems.get(i)).setSeq(i);
		}
	}

	/**
	 * 在pos位置插入一条空记录
	 * @param pos 位置，0表示追加到最后，大于记录数时补足到pos条记录
	 */
	public void insert(int pos) {
		insert(pos, 1);
	}

	/**
	 * 在pos位置插入count条空记录
	 * @param pos 位置，0表示追加到最后，大于记录数+1时先补足到pos-1条记录
	 * @param count 记录数
	 */
	public void insert(int pos, int count) {
		if (pos < 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(pos + mm.getMessage("engine.indexOutofBound"));
		}
		if (count < 1) return;

		ListBase1 mems = this.mems;
		int size = mems.size();
		if (pos == 0) {
			pos = size + 1;
		} else if (pos > size + 1) {
			count += pos - size - 1;
			pos = size + 1;
		}

		Record []records = new Record[count];
		for (int i = 0; i < count; ++i) {
			records[i] = new Record(this, pos + i);
		}

		mems.addAll(pos, records);
		renumber(pos + count);
	}

	/**
	 * 在pos位置插入一条记录
	 * @param pos 位置，0表示追加到最后
	 * @param values 字段值
	 * @param names 字段名，为null时按字段次序
	 */
	public void insert(int pos, Object []values, String []names) {
		if (pos == 0) pos = length() + 1;
		insert(pos);
		setValues(getRecord(pos), values, names);
	}

	/**
	 * 修改pos位置上的记录
	 * @param pos 位置
	 * @param values 字段值
	 * @param names 字段名，为null时按字段次序
	 */
	public void modify(int pos, Object []values, String []names) {
		setValues(getRecord(pos), values, names);
	}

	/**
	 * 在pos位置为src的每个成员插入一条记录：exps对src的成员计算，
	 * selfExps在exps的值设好后对新记录计算，值依次赋给names字段
	 * @param pos 位置，0表示追加到最后
	 * @param src 源序列
	 * @param exps 对源成员计算的字段值表达式，可为null
	 * @param selfExps 对新记录计算的字段值表达式，可为null
	 * @param names 字段名
	 * @param ctx 计算上下文
	 */
	public void insert(int pos, Sequence src, Expression []exps, Expression []selfExps, String []names, Context ctx) {
		if (pos == 0) pos = length() + 1;
		int count = src.length();
		insert(pos, count);
		for (int i = 0; i < count; ++i) {
			setValues(getRecord(pos + i), src, i + 1, exps, selfExps, names, ctx);
		}
	}

	/**
	 * 从pos位置起依次用src的每个成员修改记录，表达式的含义同insert
	 * @see #insert(int, Sequence, Expression[], Expression[], String[], Context)
	 */
	public void modify(int pos, Sequence src, Expression []exps, Expression []selfExps, String []names, Context ctx) {
		for (int i = 0, count = src.length(); i < count; ++i) {
			setValues(getRecord(pos + i), src, i + 1, exps, selfExps, names, ctx);
		}
	}

	private static void setValues(Record r, Sequence src, int index, Expression []exps,
			Expression []selfExps, String []names, Context ctx) {
		if (exps != null) {
			for (int k = 0; k < exps.length; ++k) {
				if (exps[k] != null) r.set(names[k], src.calc(index, exps[k], ctx));
			}
		}
		if (selfExps != null) {
			for (int k = 0; k < selfExps.length; ++k) {
				if (selfExps[k] != null) r.set(names[k], r.calc(selfExps[k], ctx));
			}
		}
	}

	/**
	 * 从recNo位置起依次用src的记录（或值序列）覆盖记录的字段值，超出时追加记录
	 * @param recNo 位置，0表示追加到最后
	 * @param src 记录或值序列组成的序列
	 * @param opt 选项，n：记录按字段名粘贴
	 */
	public void paste(int recNo, Sequence src, String opt) {
		if (recNo == 0) recNo = length() + 1;
		boolean byName = opt != null && opt.indexOf('n') != -1;
		for (int i = 0, count = src.length(); i < count; ++i) {
			int p = recNo + i;
			if (p > length()) insert(p);
			pasteOne(getRecord(p), src.get(i + 1), byName);
		}
	}

	private static void pasteOne(Record r, Object obj, boolean byName) {
		if (obj instanceof Record) {
			r.paste((Record)obj, byName);
		} else if (obj instanceof Sequence) {
			r.paste((Sequence)obj);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("paste" + mm.getMessage("function.paramTypeError"));
		}
	}

	/**
	 * 按主键粘贴：对records的每条记录计算pkExp得到主键值，覆盖主键相同的记录，找不到时追加
	 * @param pkExp 主键表达式
	 * @param records 记录组成的序列
	 */
	public void paste(String pkExp, Sequence records) {
		Expression exp = new Expression(pkExp);
		Context ctx = new Context();
		for (int i = 1, count = records.length(); i <= count; ++i) {
			Object key = records.calc(i, exp, ctx);
			int p = pfindByKey(key, false);
			if (p == 0) {
				insert(0);
				p = length();
			}
			pasteOne(getRecord(p), records.get(i), true);
		}
	}

	/**
	 * 在pos位置插入records中的记录
	 * @param pos 位置，0表示追加到最后
	 * @param records 记录组成的序列
	 * @param opt 选项，r：插入记录本身（记录移到本表），否则插入记录的复制
	 */
	public void record(int pos, Sequence records, String opt) {
		if (pos == 0) pos = length() + 1;
		boolean isSelf = opt != null && opt.indexOf('r') != -1;
		int count = records.length();
		Record []array = new Record[count];
		for (int i = 0; i < count; ++i) {
			Object obj = records.get(i + 1);
			if (!(obj instanceof Record)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("record" + mm.getMessage("engine.needPmt"));
			}
			Record src = (Record)obj;
			if (isSelf) {
				array[i] = src;
				src.setHome(this);
			} else {
				array[i] = new Record(this, pos + i, src.getAllFieldValues());
			}
		}
		mems.addAll(pos, array);
		renumber(pos);
	}

	private static void setValues(Record r, Object []values, String []names) {
		if (values == null) return;
		if (names == null) {
			r.setStart(0, values);
		} else {
			for (int i = 0; i < names.length; ++i) {
				r.set(names[i], values[i]);
			}
		}
	}

	/**
	 * 删除index位置的记录
	 * @param index 位置，从1开始
	 */
	public void delete(int index) {
		super.delete(index);
		renumber(index);
	}

	/**
	 * 删除记录
	 * @param seq 位置序列，或者本表的记录组成的序列
	 */
	public void delete(Sequence seq) {
		if (seq == null || seq.length() == 0) return;

		int []index = memberPositions(seq);
		if (index.length == 0) return;

		int []sorted = index.clone();
		Arrays.sort(sorted);
		mems.removeIndices(sorted);
		renumber(sorted[0]);
	}

	/**
	 * Positions of an integer sequence, checked against the table, or else the positions of the
	 * records of seq that are members here at their own seq. Other members of seq are ignored.
	 */
	private int[] memberPositions(Sequence seq) {
		ListBase1 mems = this.mems;
		int size = mems.size();
		ListBase1 members = seq.mems;
		int count = members.size();
		int []index = new int[count];
		int n = 0;
		for (int i = 1; i <= count; ++i) {
			Object obj = members.get(i);
			if (obj instanceof Record) {
				int p = ((Record)obj).getSeq();
				if (p >= 1 && p <= size && mems.get(p) == obj) {
					index[n++] = p;
				}
			} else if (obj instanceof Number) {
				int p = ((Number)obj).intValue();
				if (p < 1 || p > size) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(p + mm.getMessage("engine.indexOutofBound"));
				}
				index[n++] = p;
			}
		}
		return Arrays.copyOf(index, n);
	}

	/**
	 * 以seq为成员重新组成表，成员次序依次为seq的成员，不在seq中的记录被删除
	 * @param seq 位置序列，或者本表的记录组成的序列
	 */
	public void compose(Sequence seq) {
		int []index = seq == null ? new int[0] : memberPositions(seq);
		if (index.length == 0) {
			reset(null);
			return;
		}

		// A position given twice is taken once, at its first place.
		ListBase1 mems = this.mems;
		boolean []tags = new boolean[mems.size() + 1];
		ListBase1 newMems = new ListBase1(index.length);
		for (int p : index) {
			if (!tags[p]) {
				tags[p] = true;
				newMems.add(mems.get(p));
			}
		}

		this.mems = newMems;
		renumber(1);
	}

	/**
	 * 重新组织字段
	 * @param newNames 新的普通字段名
	 * @param srcNames 每个新字段取值的原字段名，null表示新字段为空；为null时按字段名对应
	 */
	public void alter(String []newNames, String []srcNames) {
		DataStruct old = dataStruct;
		int count = newNames.length;
		int []srcIndex = new int[count];
		for (int i = 0; i < count; ++i) {
			String src = srcNames == null ? newNames[i] : srcNames[i];
			srcIndex[i] = src == null ? -1 : old.getNormalFieldIndex(src);
		}

		DataStruct ds = new DataStruct(newNames.clone(), old.getAliasNames(), old.getAliasExpStrings());
		String []oldNames = old.getNormalFieldNames();
		String []descs = old.getDesc();
		for (int i = 0; i < count; ++i) {
			if (srcIndex[i] >= 0) ds.setDescAt(i, descs[srcIndex[i]]);
		}

		// Keys and the name field follow their fields under the new names; keys whose field is gone
		// are dropped.
		String []pks = old.getPrimary();
		if (pks != null) {
			ArrayList<String> newPks = new ArrayList<String>();
			for (String pk : pks) {
				String name = newNameOf(pk, oldNames, srcIndex, ds);
				if (name != null) newPks.add(name);
			}
			ds.setPrimary(newPks.toArray(new String[newPks.size()]));
		}
		if (nameField != null) {
			nameField = newNameOf(nameField, oldNames, srcIndex, ds);
		}

		ListBase1 mems = this.mems;
		for (int r = 1, size = mems.size(); r <= size; ++r) {
			Record record = (Record)mems.get(r);
			Object []vals = record.getAllFieldValues();
			Object []newVals = new Object[count];
			for (int i = 0; i < count; ++i) {
				if (srcIndex[i] >= 0) newVals[i] = vals[srcIndex[i]];
			}
			record.setValues(newVals);
		}

		dataStruct = ds;
	}

	private static String newNameOf(String name, String []oldNames, int []srcIndex, DataStruct ds) {
		for (int i = 0; i < srcIndex.length; ++i) {
			if (srcIndex[i] >= 0 && oldNames[srcIndex[i]].equals(name)) {
				return ds.getFieldName(i);
			}
		}
		return ds.getFieldIndex(name) == -1 ? null : name;
	}

	/**
	 * 增加或修改别名字段
	 * @param colNames 别名字段名
	 * @param aliasExps 别名字段的表达式
	 */
	public void dsc(String []colNames, String []aliasExps) {
		dataStruct.dsc(colNames, aliasExps);
	}

	/**
	 * 设置字段的描述
	 * @param names 字段名
	 * @param descs 描述
	 */
	public void setDesc(String []names, String []descs) {
		dataStruct.setDesc(names, descs);
	}

	public String[] getPrimary() {
		return dataStruct.getPrimary();
	}

	/**
	 * 返回记录是否已按主键升序排列
	 * @return boolean 没有主键时返回false
	 */
	public boolean isPrimarySorted() {
		int []pkIndex = dataStruct.getPKIndex();
		if (pkIndex == null) return false;

		ListBase1 mems = this.mems;
		for (int i = 2, size = mems.size(); i <= size; ++i) {
			if (((Record)mems.get(i)).compare((Record)mems.get(i - 1), pkIndex) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按主键查找记录
	 * @param key 主键值
	 * @param isSorted 记录是否已按主键升序排列
	 * @return Record 找不到时返回null
	 */
	public Record findByKey(Object key, boolean isSorted) {
		int pos = pfindByKey(key, isSorted);
		return pos > 0 ? (Record)mems.get(pos) : null;
	}

	/**
	 * 取主键为key的记录的字段值
	 * @param key 主键值
	 * @param valueField 字段名
	 * @param isSorted 记录是否已按主键升序排列
	 * @return Object 找不到记录时返回null
	 */
	public Object getByKey(Object key, String valueField, boolean isSorted) {
		Record r = findByKey(key, isSorted);
		return r == null ? null : r.getFieldValue(valueField);
	}

	/**
	 * 设置主键为key的记录的字段值，没有这样的记录时在最后追加一条
	 * @param key 主键值
	 * @param value 字段值
	 * @param valueField 字段名
	 * @param opt 选项
	 */
	public void put(Object key, Object value, String valueField, String opt) {
		Record r = findByKey(key, false);
		if (r == null) {
			r = newLast();
			int []pkIndex = dataStruct.getPKIndex();
			if (pkIndex == null) {
				r.set(DataStruct.DefaultPKIndex, key);
			} else if (pkIndex.length == 1) {
				r.set(pkIndex[0], key);
			} else {
				Sequence keys = (Sequence)key;
				for (int i = 0; i < pkIndex.length; ++i) {
					r.set(pkIndex[i], keys.get(i + 1));
				}
			}
		}
		r.set(valueField, value);
	}

	public String getNameField() {
		return nameField;
	}

	public void setNameField(String name) {
		if (name != null && dataStruct.getFieldIndex(name) == -1) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(name + mm.getMessage("ds.fieldNotExist"));
		}
		nameField = name;
	}

	/**
	 * 返回名字段的序号，没有设名字段时为第一个字段
	 * @return int
	 */
	public int getNameFieldIndex() {
		return nameField == null ? 0 : dataStruct.getFieldIndex(nameField);
	}

	/**
	 * 追加其它表的记录，各表的普通字段数须与本表相同
	 * @param tables 表
	 * @param opt 选项，p：先删除本表中与追加表主键相同的记录
	 */
	public void append(Table []tables, String opt) {
		if (tables == null) return;

		int count = dataStruct.getNormalFieldCount();
		for (Table t : tables) {
			if (t != null && t.dataStruct.getNormalFieldCount() != count) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.dsNotMatch"));
			}
		}

		boolean removeSameKey = opt != null && opt.indexOf('p') != -1 && getPrimary() != null;
		for (Table t : tables) {
			if (t == null) continue;

			if (removeSameKey) {
				Sequence same = new Sequence();
				boolean sorted = t.isPrimarySorted();
				for (int i = 1, size = length(); i <= size; ++i) {
					if (t.pfindByKey(getRecord(i).getPKValue(), sorted) > 0) {
						same.add(Integer.valueOf(i));
					}
				}
				delete(same);
			}

			ListBase1 mems = this.mems;
			int size = mems.size();
			mems.ensureCapacity(size + t.length());
			for (int i = 1, len = t.length(); i <= len; ++i) {
				mems.add(new Record(this, size + i, t.getRecord(i).getAllFieldValues()));
			}
		}
	}

	/**
	 * 按给定字段对记录排序，值相同的记录保持原来的次序
	 * @param fields 字段序号
	 */
	public void sortFields(final int []fields) {
		ListBase1 mems = this.mems;
		int size = mems.size();
		ArrayList<Record> list = new ArrayList<Record>(size);
		for (int i = 1; i <= size; ++i) {
			list.add((Record)mems.get(i));
		}

		Collections.sort(list, new Comparator<Record>() {
			public int compare(Record r1, Record r2) {
				return r1.compare(r2, fields);
			}
		});

		mems.clear();
		mems.addAll(list.toArray());
		renumber(1);
	}

	/**
	 * 返回是否为目录表：前两个字段为名字和表
	 * @return boolean
	 */
	public boolean isDirTable() {
		if (dataStruct.getNormalFieldCount() < 2) return false;

		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Record r = (Record)mems.get(i);
			if (!(r.getFieldValue(0) instanceof String) || !(r.getFieldValue(1) instanceof Table)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 复制
	 * @param opt 选项，t：复制成新的表，记录也被复制；否则返回由同样记录组成的序列
	 * @return Sequence
	 */
	public Sequence dup(String opt) {
		if (opt == null || opt.indexOf('t') == -1) {
			return super.dup(opt);
		}

		int len = length();
		Table table = new Table(dataStruct.dup(), len);
		table.nameField = nameField;
		for (int i = 1; i <= len; ++i) {
			table.newLast(getRecord(i).getAllFieldValues());
		}
		table.levelInfo = levelInfo;
		table.setLevelCodes(levelCodes());
		return table;
	}

	/**
	 * 把表写成字节数组，由fillRecord读回
	 * @return byte[]
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DmObjectOutputStream out = new DmObjectOutputStream(bos);
		out.writeByte(VERSION);
		dataStruct.writeTo(out);
		out.writeObject(nameField);

		ListBase1 mems = this.mems;
		int size = mems.size();
		out.writeInt(size);
		for (int i = 1; i <= size; ++i) {
			((Record)mems.get(i)).writeRecord(out);
		}

		out.writeStrings(levelInfo);
		out.writeObject(levelCodes());
		out.close();
		return bos.toByteArray();
	}

	/**
	 * 由serialize写出的字节数组恢复表
	 * @param buf 字节数组
	 */
	public void fillRecord(byte []buf) throws IOException, ClassNotFoundException {
		DmObjectInputStream in = new DmObjectInputStream(new ByteArrayInputStream(buf));
		in.readByte();
		dataStruct = new DataStruct();
		dataStruct.readFrom(in);
		nameField = (String)in.readObject();

		int size = in.readInt();
		ListBase1 mems = new ListBase1(size);
		for (int i = 0; i < size; ++i) {
			Record r = new Record();
			r.readRecord(in, this);
			mems.add(r);
		}
		this.mems = mems;

		levelInfo = in.readStrings();
		setLevelCodes((int[])in.readObject());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(VERSION);
		out.writeObject(dataStruct);
		out.writeObject(nameField);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		in.readByte();
		dataStruct = (DataStruct)in.readObject();
		nameField = (String)in.readObject();
	}
}
