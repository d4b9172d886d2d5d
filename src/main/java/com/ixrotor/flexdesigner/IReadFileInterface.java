/*
 * Declares one method that reads a named file into an implementation-chosen Object.
 */
package com.ixrotor.flexdesigner;

/**
 * 读取文件的接口
 * 
 */
public interface IReadFileInterface {
	public Object readFile(String fileName);
}
