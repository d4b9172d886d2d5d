/*
 * Only strings and an int choice cross this interface, so any richer dialog state has to be
 * encoded in the parameter string.
 */
package com.ixbeto.report4.ide.dialog;

/**
 * 设计器中可插入的自定义参数对话框：设计器用setParam传入当前参数，
 * 对话框关闭后由getOption取用户的选择，确定时由getParam取新参数
 */
public interface IDialogCustom {
	public void setParam(String param);

	public String getParam();

	/** 用户的选择，如JOptionPane.OK_OPTION或CANCEL_OPTION */
	public int getOption();
}
