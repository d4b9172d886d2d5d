/*
 * Base for member functions whose left side of "." must be a file object; setDotLeftObject checks
 * that object and stores it in file for subclasses to use.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.FileObject;
import com.valtavan.resources.EngineMessage;

/**
 * 文件对象的成员函数
 */
public abstract class FileFunction extends MemberFunction {
	protected FileObject file;

	/**
	 * 设置成员函数的左侧对象
	 * @param leftObj 成员函数的左侧对象
	 * @throws RQException 左侧对象不是文件对象时
	 */
	public void setDotLeftObject(Object leftObj) {
		// A null or non-file left object fails instanceof, so an error is raised and file keeps
		// its previous value.
		if (leftObj instanceof FileObject) {
			file = (FileObject)leftObj;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.fileLeft"));
		}
	}	
}
