/*
 * Each call builds a new SampleDataReader or SampleDataWriter; callers such as DataSetTools close
 * them when done.
 */
package com.ixrotor.ngr.data;

import com.ixrotor.utils.IDataReader;
import com.ixrotor.utils.IDataWriter;
import com.ixrotor.utils.SampleDataReader;
import com.ixrotor.utils.SampleDataWriter;

/**
 * 取报表文件的读写对象
 */
public class IOManagerUtils {

	public static IDataReader getReader() {
		return new SampleDataReader();
	}

	public static IDataWriter getWriter() {
		return new SampleDataWriter();
	}
}
