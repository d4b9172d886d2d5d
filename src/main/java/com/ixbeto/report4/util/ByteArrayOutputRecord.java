package com.ixbeto.report4.util;

/**
 * 把对象的字段依次写成字节记录，由ByteArrayInputRecord按同样顺序读回
 */
public class ByteArrayOutputRecord extends com.valtavan.common.ByteArrayOutputRecord {
}
