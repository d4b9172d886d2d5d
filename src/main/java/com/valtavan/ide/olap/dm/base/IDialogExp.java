package com.valtavan.ide.olap.dm.base;

/**
 * 分析IDE中打开着的表达式编辑对话框，记在GVOLAP.ide、GVPMT.ide中
 */
public interface IDialogExp {
}
