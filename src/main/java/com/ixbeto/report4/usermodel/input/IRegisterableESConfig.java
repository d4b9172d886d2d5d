package com.ixbeto.report4.usermodel.input;

/**
 * 可注册的扩展编辑风格配置
 */
public interface IRegisterableESConfig {
	/**
	 * 转换为配置串
	 */
	public String getConfigString();
}
