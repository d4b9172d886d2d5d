/*
 * Abstract base for series configurations, holding the series and variable names, data source
 * name, listener class name, field names, auto-connect flag and updatable flag. calc creates a
 * factory by reflection from the class name that the subclass returns and hands itself to that
 * factory's create. It then stores the result in the context under each name that is set. The
 * Externalizable form starts with a version byte; subclasses write their own data after the base
 * data, so subclass reads must call the base read first.
 */
package com.valtavan.cellset.series;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Series构造配置，不同类型的系列的构造配置都继承于此
 *
 */
public abstract class ISeriesConfig implements Externalizable {
	private static final long serialVersionUID = 1L;
    protected String name;		//Sequence名称
	protected String vname;		//变量名
    protected String dsn;		//数据库连接名
	protected String listener;
	protected String[] fields;
	protected boolean autoConnected = false;
	/**
	 * Streams with version 1 carry no updatable flag, so objects read from them keep this default
	 * of true.
	 */
	protected boolean isUPTable = true;

	/**
     * 计算并返回一个Sequence
     * @param ctx Context
     * @param isBrife boolean
	 * @return Sequence
     */
	public Sequence calc(Context ctx, boolean isBrife) {
		// A new factory is created on every call, using its public no-argument constructor, and
		// any Throwable, including one from create, is wrapped in an RQException that names the
		// sequence.
		try {
            String className = getFactoryClassName();
			ISeriesFactory factory = (ISeriesFactory)Class.forName(className).newInstance();

			Sequence result = factory.create(ctx, this, isBrife);
			// The result, even a null one, is stored under both name and vname when both are set.
			if (name != null) {
				ctx.setParamValue(name, result);
			}
			if (vname != null) {
				ctx.setParamValue(vname, result);
			}
			return result;
		} catch (Throwable t) {
			throw new RQException("error when retrieve " + 
					(name == null ? "" : name), t);
		}
	}

	/**
	 * 获取是否自动连接
	 * @return true：自动连接，false：必须预先设置值，否则出错。
	 */
	public boolean getAutoConnected() {
		return autoConnected;
	}

    /**
     * 获取数据库连接名
     * @return String
     */
	public String getDataSourceName() {
		return dsn;
	}

    /**
     * 派生类必须实现这一方法，计算时并据此生成一个Series的工厂类。
     * @return String
     */
    public abstract String getFactoryClassName();

	/**
	 * 获取表字段名列表
	 * @return String[] 表中字段的名字
	 */
	public String[] getFields() {
		return fields;
	}

	/**
	 * 获取对象创建监听器的类名
	 * @return String
	 */
	public String getListenerClass() {
		return listener;
	}

    /**
     * 获取Sequence名称
     * @return String
     */
	public String getName() {
		return name;
	}

	/**
	 * 获取存放Table对象的变量名
	 * @return String
	 */
	public String getVName() {
		return vname;
	}
	
	public boolean isUPTable() {
		return isUPTable;
	}

    /**
     * Version 1 streams hold name, vname, a discarded object, dsn, listener, fields, another
     * discarded object, then autoConnected; the two version checks skip those extra objects.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // writeExternal方法中有改变的话，则需要根据序列化版本号进行分情况读取
        byte ver = in.readByte();
        name = (String) in.readObject();
        vname = (String) in.readObject();
        if (ver < 2) {
	        in.readObject(); // 旧版本中的废弃字段
        }
        dsn = (String) in.readObject();
        listener = (String) in.readObject();
        fields = (String[]) in.readObject();
        if (ver < 2) {
	        in.readObject();
        }
        autoConnected = in.readBoolean();
        // Only version 2 and later streams carry the updatable flag after autoConnected.
        if (ver > 1) {
        	isUPTable = in.readBoolean();
        }
    }

	/**
	 * 设置是否自动连接
	 * @param b true：自动连接，false：必须预先设置值，否则出错。
	 */
	public void setAutoConnected(boolean b) {
		this.autoConnected = b;
	}

	/**
	 * 设置数据库连接名
	 * @param dsn 指定的数据库名
	 */
	public void setDataSourceName(String dsn) {
		this.dsn = dsn;
	}

	/**
	 * 设置表字段名列表
	 * @param fields 设置表字段的名字
	 */
	public void setFields(String[] fields) {
		this.fields = fields;
	}
	
	/**
	 * 设置构建的系列是不是可以更新的
	 * @param isUpTable 是否可更新 true允许更新
	 */
	public void setIsUPTable(boolean isUpTable) {
		this.isUPTable = isUpTable;
	}

	/**
	 * 设置对象创建监听器的类名
	 * @param className 设置监听器
	 */
	public void setListenerClass(String className) {
		listener = className;
	}

    /**
     * 设置Sequence名，执行计算时，为这个名称的变量赋上计算结果，
     * @param name String
     */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置存放Table对象的变量名
	 * @param vname String
	 */
	public void setVName(String vname) {
		this.vname = vname;
	}

    /**
     * Version 2 layout is name, vname, dsn, listener, fields, autoConnected, isUPTable, which is
     * the order that readExternal expects when ver is 2.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // 序列化版本号
        out.writeByte(2);
        out.writeObject(name);
        out.writeObject(vname);
        out.writeObject(dsn);
        out.writeObject(listener);
        out.writeObject(fields);
        out.writeBoolean(autoConnected);
        out.writeBoolean(isUPTable);
    }
}
