/*
 * Code 1 stores a new ReadFileForDBDGraphTemplate in a shared static field and returns it. Any
 * other code returns whatever that field last held, which is null at first.
 */
package com.ixrotor.flexdesigner;

public class ReadFileFactory {
	private static IReadFileInterface readFileClass = null;
	public static int ReadFileForDBDGraphTemplate = 1;
	
	public static IReadFileInterface getReadFileClass(int classType){
		try{
			switch(classType){
			case 1:
				readFileClass = new ReadFileForDBDGraphTemplate();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return readFileClass;
	}
}
