/*
 * Returns MessageManager instances for the ideGexMessage resource bundle, either for a given
 * Locale or through the manager's own default lookup; the private constructor leaves only the
 * static methods.
 */
package com.valtavan.ide.gex2.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

/**
 * Gex成员方法错误提示国际化信息类
 *
 */
public class IdeGexMessage {
	/**
	 * 私有构造函数，本类不能产生对象
	 */
	private IdeGexMessage ()
	{
	}
	
	/**
	 * 从属性资源文件获取相关错误提示国际化信息类
	 * @return MessageManager 错误提示国际化信息类
	 */
    public static MessageManager get(Locale l)
    {
        return MessageManager.getManager("com.valtavan.ide.gex2.resources.ideGexMessage",l);
    }

    public static MessageManager get()
    {
        return MessageManager.getManager("com.valtavan.ide.gex2.resources.ideGexMessage");
    }
}
