/*
 * Holds byte payloads in one static, process-wide map keyed by string id. createParamsId is
 * synchronized and loops until a random id in 100000..999999 is not a current key. The id is not
 * stored, so it counts as taken only once put is called with it.
 */
package com.valtavan.web.view.web;

import java.security.SecureRandom;
import java.util.Hashtable;

public class GraphPool {
	private static Hashtable graphs = new Hashtable();
	private static final SecureRandom random = new SecureRandom();
	
	private GraphPool() {
	}
	
	/**
	 * 创建参数ID，在100000到999999之间随机生成
	 */
	public synchronized static String createParamsId(){
		String id;
		do {
			id = String.valueOf(100000 + random.nextInt(900000));
		} while (graphs.containsKey(id));
		return id;
	}
	
	public static byte[] get(String flashid){
		return (byte[])graphs.get(flashid);
	}
	
	public static void put(String flashid,byte[] cxt){
		graphs.put(flashid,cxt);
	}
	
	public static void remove(String flashid){
		graphs.remove(flashid);
	}
}
