/*
 * Loads table-driven test data for a test class. The constructor finds the data directory from the
 * test's simple class name and fills the system database from it once per directory in this JVM.
 * getParamList then reads the tab-separated parameter set and replaces the last column with a
 * stored result file when one exists. saveParamFile writes a value as JSON through obj2JsonStrBuf
 * under the same file name that paramFileExist and getParamList look up, so a result saved on one
 * run becomes the expected value on later runs. The static loadedDirs set is shared by all
 * instances and is locked while it is checked.
 */
package com.ixrotor.common.junit;

import com.ixbeto.mis2.util.DBAccess;
import com.ixrotor.schedule.utils.PathUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 单元测试的参数文件。测试数据放在应用目录（PathUtils.getAppPhyPath()）的 junit/测试类名/ 下：
 * <ul>
 * <li>参数集名.txt：UTF-8，每行一组参数，各列以Tab分隔，空行略过；</li>
 * <li>参数集名_行号_列数.json：一行的结果文件（行号从1开始），存在时它的内容是该行最后一列（第 列数-1 列，从0数）的值，
 * 不存在时由测试把当前的返回值存为结果文件，以后的运行与它比较；</li>
 * <li>db/表名.txt：测试用的库表数据，首行是列名，其余每行一条记录（各列以Tab分隔）。
 * 同一测试类的库表数据在本虚拟机中只在第一次使用参数文件时写入一次。</li>
 * </ul>
 */
public class JunitParamUtil {

	/** 已写入库表数据的测试数据目录 */
	private static final Set<String> loadedDirs = new HashSet<String>();

	private final File dir;

	private final String paramSetName;

	/**
	 * Number of columns that every JunitParam gets: shorter lines are padded and longer ones are
	 * cut. It is also the column part of the result-file name that getParamList looks for.
	 */
	private final int width;

	/**
	 * @param test 测试对象，按它的类名找测试数据目录
	 * @param paramSetName 参数集名
	 * @param width 每行取的列数
	 */
	public JunitParamUtil(Object test, String paramSetName, int width) throws Exception {
		this.dir = new File(PathUtils.getAppPhyPath(), "junit/" + test.getClass().getSimpleName());
		this.paramSetName = paramSetName;
		this.width = width;
		// Runs in every constructor, and loadedDirs stops the second and later instances for the
		// same directory from inserting again.
		loadDBData(dir);
	}

	/**
	 * 读参数集的各行（JunitParam），每行取 width 列，结果文件存在时最后一列取结果文件的内容
	 */
	public List getParamList() throws IOException {
		List<JunitParam> result = new ArrayList<JunitParam>();
		// Counts only non-empty lines, so blank lines do not shift result-file numbers: for a
		// line, a blank line and another line, the rows are 1 and 2.
		int row = 0;
		for (String line : readLines(new File(dir, paramSetName + ".txt"))) {
			if (line.isEmpty()) {
				continue;
			}
			row++;
			// The -1 limit keeps trailing empty columns ("a\t\t" gives three values), and copyOf
			// pads with null or truncates to width. For example, with width 3, "a\tb" becomes
			// ["a","b",null], and the loop turns the null into "".
			String[] values = Arrays.copyOf(line.split("\t", -1), width);
			for (int i = 0; i < width; i++) {
				if (values[i] == null) {
					values[i] = "";
				}
			}
			if (paramFileExist(row, width)) {
				// The result file replaces the last column, so this step needs a width of at least
				// 1.
				values[width - 1] = new String(Files.readAllBytes(resultFile(row, width).toPath()), StandardCharsets.UTF_8);
			}
			result.add(new JunitParam(values));
		}
		return result;
	}

	/**
	 * 第row行（从1开始）、col列的结果文件是否存在
	 */
	public boolean paramFileExist(int row, int col) {
		return resultFile(row, col).isFile();
	}

	/**
	 * 把返回值按 obj2JsonStrBuf 的格式存为第row行（从1开始）、col列的结果文件
	 */
	public void saveParamFile(int row, int col, Object obj) throws Exception {
		StringBuffer sb = new StringBuffer();
		obj2JsonStrBuf(obj, sb);
		Files.write(resultFile(row, col).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 把对象写成JSON文本：Map按其顺序写各项，集合和数组按顺序写各元素，字符串、数字和布尔值写值本身，
	 * 其他对象按属性名排序写它的各个属性（取值方法 getXxx/isXxx）
	 */
	public static void obj2JsonStrBuf(Object obj, StringBuffer sb) throws Exception {
		// null is written as the word null, and numbers and booleans are written unquoted through
		// their string form.
		if (obj == null || obj instanceof Number || obj instanceof Boolean) {
			sb.append(obj);
		} else if (obj instanceof CharSequence || obj instanceof Character) {
			// quote escapes the text and wraps it in double quotes; a Character becomes a
			// one-character string.
			sb.append(JSONObject.quote(obj.toString()));
		} else if (obj instanceof Map) {
			// Entries follow the map's own iteration order, so the output order is only stable for
			// maps with a fixed order.
			appendEntries(((Map<?, ?>) obj).entrySet().iterator(), sb);
		} else if (obj instanceof Collection || obj.getClass().isArray()) {
			// Arrays, primitive ones included, are copied into a list by arrayItems, so one loop
			// writes both arrays and collections.
			Collection<?> items = obj instanceof Collection ? (Collection<?>) obj : arrayItems(obj);
			sb.append('[');
			for (Iterator<?> it = items.iterator(); it.hasNext();) {
				obj2JsonStrBuf(it.next(), sb);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else {
			// The TreeMap sorts properties by name, so saved files do not depend on the order
			// introspection returns them in.
			Map<String, Object> properties = new TreeMap<String, Object>();
			// Using Object as the stop class leaves out getClass, which would otherwise show up as
			// a "class" property.
			BeanInfo info = Introspector.getBeanInfo(obj.getClass(), Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				// Write-only properties have no read method and are skipped.
				if (pd.getReadMethod() != null) {
					properties.put(pd.getName(), pd.getReadMethod().invoke(obj));
				}
			}
			appendEntries(properties.entrySet().iterator(), sb);
		}
	}

	/**
	 * Writes {"key":value,...}; keys go through String.valueOf, so a null key is written as
	 * "null".
	 */
	private static void appendEntries(Iterator<? extends Map.Entry<?, ?>> it, StringBuffer sb) throws Exception {
		sb.append('{');
		while (it.hasNext()) {
			Map.Entry<?, ?> e = it.next();
			sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
			obj2JsonStrBuf(e.getValue(), sb);
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		sb.append('}');
	}

	/**
	 * Copies elements through reflection, which boxes primitives, so int[]{1,2} becomes [1,2].
	 */
	private static Collection<?> arrayItems(Object array) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(array); i++) {
			items.add(Array.get(array, i));
		}
		return items;
	}

	/**
	 * For example, paramSetName "add", row 2 and col 3 give add_2_3.json in the data directory.
	 */
	private File resultFile(int row, int col) {
		return new File(dir, paramSetName + "_" + row + "_" + col + ".json");
	}

	/**
	 * 把目录下 db/表名.txt 的记录写入系统库，每个目录在本虚拟机中只写一次
	 */
	private static void loadDBData(File dir) throws Exception {
		// The lock covers only the check-and-add. A directory is marked before its data is
		// inserted, so a failed load is not retried in this JVM.
		synchronized (loadedDirs) {
			// The canonical path makes different spellings of the same directory count as one.
			if (!loadedDirs.add(dir.getCanonicalPath())) {
				return;
			}
		}
		File[] files = new File(dir, "db").listFiles((d, name) -> name.endsWith(".txt"));
		// listFiles returns null when the db directory does not exist, and then nothing is
		// inserted.
		if (files == null) {
			return;
		}
		// Sorting by file name fixes the order in which tables are filled.
		Arrays.sort(files);
		DBAccess dba = new DBAccess();
		try {
			for (File file : files) {
				// Drops the four characters of ".txt" to get the table name.
				String table = file.getName().substring(0, file.getName().length() - 4);
				List<String> lines = readLines(file);
				String[] columns = lines.get(0).split("\t");
				// With header "a\tb\tc" and table t this gives "insert into t(a, b, c) values(?,
				// ?, ?)". The file must have a header line, since lines.get(0) is read first.
				String sql = "insert into " + table + "(" + String.join(", ", columns) + ") values(?"
						+ ", ?".repeat(columns.length - 1) + ")";
				for (String line : lines.subList(1, lines.size())) {
					if (!line.isEmpty()) {
						// Values are passed as strings; -1 keeps trailing empty columns, so each
						// row has as many values as it has tabs plus one.
						dba.executeUpdate(sql, Arrays.asList((Object[]) line.split("\t", -1)));
					}
				}
			}
		} finally {
			// Closed in finally, so a failing insert still releases the DBAccess.
			dba.close();
		}
	}

	private static List<String> readLines(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}
}
