package com.ixbeto.report4.usermodel;

/**
 * 可写成字节记录并由字节记录还原的报表对象
 */
public interface IRecord extends com.valtavan.common.IRecord {
}
