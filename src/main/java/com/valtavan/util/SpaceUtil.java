/*
 * Reads and writes a Space as one Java-serialized object per file, through buffered streams;
 * RemoteManager uses both methods for its spaceFiles directory.
 */
package com.valtavan.util;

import com.valtavan.dm.Space;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 空间文件（.dsm）的读写，文件中是序列化的Space对象
 */
public class SpaceUtil {
	private SpaceUtil() {
	}

	/**
	 * 读空间文件
	 * @param fileName 文件名
	 * @return Space
	 * @throws Exception
	 */
	public static Space readSpace(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(fileName);
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fis));
			return (Space)in.readObject();
		} finally {
			// Closing the file stream releases the file; the object stream that wraps it is not
			// closed separately.
			fis.close();
		}
	}

	/**
	 * 把空间写到文件
	 * @param space 空间
	 * @param fileName 文件名
	 * @throws Exception
	 */
	public static void serializeSe(Space space, String fileName) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
		try {
			out.writeObject(space);
		} finally {
			// Closing the object stream flushes its buffer to the file and then closes the file.
			out.close();
		}
	}
}
