package com.ixbeto.report4.usermodel;

/**
 * 可深度复制的报表对象
 */
public interface ICloneable extends com.valtavan.common.ICloneable {
}
