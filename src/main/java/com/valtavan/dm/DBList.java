/*
 * Keeps an ordered list of DBInfo entries and lets callers add, count, look up and remove them by
 * position or by name, with names compared ignoring case. The list is created on the first add,
 * and a null list stands for empty, so every reader checks for null first and clear just drops the
 * list. Lookups and removals by name find the first match and then call the index versions.
 * Serialization writes a version byte and then the list, and reading consumes them in the same
 * order.
 */
package com.valtavan.dm;

import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.ICloneable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于获取数据库连接的数据结构
 * 维护一个包含数据库连接信息的列表
 */
public class DBList implements Cloneable, ICloneable, Externalizable {

	private static final long serialVersionUID = 83886096L;
	// 记录格式版本
	private static byte formatVersion = 1;
	
	/**
	 * Null until the first add or setDBList, and null again after clear.
	 */
	private List dbList;//存放DBInfo的列表

	public DBList() {
	}

	/**
	 * 判断指定数据库名称是否有效
	 * @param db 数据库信息对象
	 * @return true 名称有效 false 名称无效(null或重复)
	 */
	private boolean isNameAvailable(DBInfo db) {
		if(db == null) return false;
		String name;
		if((name = db.getName()) == null) return false;
		// With no list yet, any non-null name is free; otherwise "main" is taken if "Main" is
		// already stored.
		if(dbList == null) return true;
		for(int i = 0, size = dbList.size(); i < size; i++) {
			DBInfo tmp;
			if((tmp = (DBInfo)dbList.get(i)) != null && tmp.getName().equalsIgnoreCase(name)) {
				return false;
			}
		}
		return true;
	}
	/**添加数据库信息，在指定位置
	 * @param index 指定位置
	 * @param db 数据库信息对象，名称不能为null，数据名称不能重复
	 */
	public void add(int index, DBInfo db) {
		// An entry whose name is null or already taken is ignored without any error.
		if(this.isNameAvailable(db)) {
			// On a new list, only index 0 is in range, so ArrayList throws for any other index.
			if(dbList == null) dbList = new ArrayList(index + 1);
			dbList.add(index, db);
		}
	}

	/**追加数据库信息，默认追加在列表尾
	 * @param db
	 */
	public void add(DBInfo db) {
		if(dbList == null) dbList = new ArrayList(4);
		dbList.add(db);
	}
	
	/**清空数据库信息列表
	 * 
	 */
	public void clear() {
		dbList = null;
	}
	
	/**判断列表中是否存在指定连接
	 * @param db
	 * @return
	 */
	public boolean contains(DBInfo db) {
		if(dbList == null) return false;
		return dbList.contains(db);
	}
	
	/**返回列表中的数据库连接个数
	 * @return
	 */
	public int count() {
		if(dbList == null) return 0;
		return dbList.size();
	}
	
	/**
	 * 不做复制，直接返回自身引用
	 */
	public Object deepClone() {
		return this;
	}
	
	/**返回指定位置的数据库信息对象
	 * @param index
	 * @return
	 */
	public DBInfo get(int index) {
		// An index at or past the size returns null instead of throwing.
		if(dbList != null && dbList.size() > index) {
			return (DBInfo)dbList.get(index);
		}
		return null;
	}

	/**按数据库名称查找数据库连接
	 * @param name 数据库名称
	 * @return
	 */
	public DBInfo get(String name) {
		if(dbList == null) return null;
		for(int i = 0, size = dbList.size(); i < size; i++) {
			DBInfo db;
			if((db = (DBInfo)dbList.get(i)) != null && db.getName().equalsIgnoreCase(name)) {
				return this.get(i);
			}
		}
		return null;
	}

	/**返回数据库信息列表
	 * @return 数据库信息列表
	 */
	public List getDBList() {
		return dbList;
	}

	/**
	 * 从二级流中读出数据库信息列表
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		in.readByte();	// version
		// Must come after the version byte so the read order matches writeExternal.
		dbList = (List)in.readObject();
	}

	/**删除数据库信息，按列表索引号
	 * @param index 数据库在列表中的索引号
	 * @return 被删除的数据库对象
	 */
	public DBInfo remove(int index) {
		if(dbList != null && dbList.size() > index) {
			return (DBInfo)dbList.remove(index);
		}
		return null;
	}

	/**按数据库名称查找并删除数据库连接
	 * @param name 数据库名称
	 * @return 被删除的数据库连接对象
	 */
	public DBInfo remove(String name) {
		if(dbList == null) return null;
		for(int i = 0, size = dbList.size(); i < size; i++) {
			DBInfo db;
			if((db = (DBInfo)dbList.get(i)) != null && db.getName().equalsIgnoreCase(name)) {
				return this.remove(i);
			}
		}
		return null;
	}
	
	/**
	 * 设置数据库连接信息列表
	 * @param list
	 */
	public void setDBList(List list) {
		dbList = list;
	}

	/**
	 * 按数据库名称排序，目前不做任何处理
	 */
	public void sortByName() {
	}
	
	/**
	 * 往二级流中写入数据库信息列表
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(formatVersion);
		
		out.writeObject(dbList);
	}
}
