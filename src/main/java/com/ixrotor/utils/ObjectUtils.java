/*
 * Turns any Serializable object into a MIME Base64 string with standard Java serialization, and
 * back, so objects can be stored as text. Both directions print failures and return null.
 */
package com.ixrotor.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import java.util.Base64;

/**
 * 对象与字符编码之间相互转换的包装类
 *
 */
public class ObjectUtils {
	/**
	 * 将对象转化为二进制数据，然后将二进制数据转换为可以存储入库的字符编码
	 * @param obj
	 * @return
	 */
	public static String parseObject2Data(Object obj){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try{																
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
		}catch(Exception e){
			e.printStackTrace();
			// Null also results when obj, or anything it references, is not Serializable.
			return null;
		}
		// The MIME encoder wraps lines at 76 characters with CRLF; parseData2Object uses the MIME
		// decoder, which skips those breaks.
		return Base64.getMimeEncoder().encodeToString(bos.toByteArray());
	}
	/**
	 * 将字符编码转换为二进制数据，然后在转换为要转的对象
	 * @param data
	 * @return
	 */
	public static Object parseData2Object(String data){
		Object result = null;
		try{																
			ByteArrayInputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder().decode(data));
			ObjectInputStream ois = new ObjectInputStream(bis);
			// The caller must cast the result; a class missing from the classpath also yields
			// null.
			result = ois.readObject();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
