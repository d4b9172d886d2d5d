/*
 * Base for member functions whose left side of "." must be a database object; setDotLeftObject
 * checks that object and stores it in dbObj for subclasses to use.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.DBObject;
import com.valtavan.resources.EngineMessage;

/**
 * 数据库对象的成员函数
 */
public abstract class DbFunction extends MemberFunction {
	protected DBObject dbObj;

	/**
	 * 设置成员函数的左侧对象
	 * @param leftObj 成员函数的左侧对象
	 * @throws RQException 左侧对象不是数据库对象时
	 */
	public void setDotLeftObject(Object leftObj) {
		// A null or non-database left object fails instanceof, so an error is raised and dbObj
		// keeps its previous value.
		if (leftObj instanceof DBObject) {
			dbObj = (DBObject)leftObj;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.dbLeft"));
		}
	}	
}
