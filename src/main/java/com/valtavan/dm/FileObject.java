package com.valtavan.dm;

import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * 文件对象，表达式中的文件句柄：读写文本、导入导出以tab分隔的文本、存取序表数据文件。
 * 相对路径的文件在Env的主目录下
 */
public class FileObject {
	private String fileName; // 文件名

	/**
	 * 构造函数
	 * @param fileName 文件名
	 */
	public FileObject(String fileName) {
		this(fileName, null);
	}

	/**
	 * 构造函数
	 * @param fileName 文件名
	 * @param opt file函数的选项
	 */
	public FileObject(String fileName, String opt) {
		this.fileName = fileName;
	}

	/**
	 * 取文件，相对路径的文件在主目录下
	 * @param fileName 文件名
	 * @return File
	 */
	public static File getFile(String fileName) {
		File f = new File(fileName);
		String main = Env.getMainPath();
		if (f.isAbsolute() || main == null || main.length() == 0) return f;
		return new File(main, fileName);
	}

	/**
	 * 取文件的绝对路径，相对路径的文件在主目录下
	 * @return String
	 */
	public String getAbsolutePath() {
		return getFile(fileName).getAbsolutePath();
	}

	/**
	 * 把序表导出成文本：每条记录一行，字段值以tab分隔
	 * @param out 输出流
	 * @param table 序表
	 * @param fields 导出的字段，为null时导出所有普通字段
	 * @param opt 选项，t：第一行写字段名
	 * @param charset 字符集，为null时用缺省字符集
	 * @throws IOException
	 */
	public static void exportSeries(OutputStream out, Table table, String[] fields, String opt, String charset)
			throws IOException {
		if (fields == null) fields = table.dataStruct().getNormalFieldNames();
		Writer writer = new OutputStreamWriter(out, charset == null ? Env.getDefaultCharsetName() : charset);
		if (opt != null && opt.indexOf('t') != -1) {
			writeLine(writer, fields);
		}

		String[] line = new String[fields.length];
		for (int i = 1, len = table.length(); i <= len; ++i) {
			Record r = table.getRecord(i);
			for (int f = 0; f < fields.length; ++f) {
				line[f] = Variant.toExportString(r.getFieldValue(fields[f]));
			}
			writeLine(writer, line);
		}
		writer.flush();
	}

	private static void writeLine(Writer writer, String[] items) throws IOException {
		for (int i = 0; i < items.length; ++i) {
			if (i > 0) writer.write('\t');
			if (items[i] != null) writer.write(items[i]);
		}
		writer.write('\n');
	}

	/**
	 * 从exportSeries写出的文本导入序表，空行跳过
	 * @param in 输入流
	 * @param opt 选项，t：第一行是字段名，否则字段名为_1、_2……
	 * @param charset 字符集，为null时用缺省字符集
	 * @return Table
	 * @throws IOException
	 */
	public static Table importSeries(InputStream in, String opt, String charset) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,
				charset == null ? Env.getDefaultCharsetName() : charset));
		ArrayList lines = new ArrayList();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() > 0) lines.add(line.split("\t", -1));
		}

		String[] fields;
		int start = 0;
		if (opt != null && opt.indexOf('t') != -1 && lines.size() > 0) {
			fields = (String[])lines.get(0);
			start = 1;
		} else {
			int count = lines.size() > 0 ? ((String[])lines.get(0)).length : 0;
			fields = new String[count];
			for (int i = 0; i < count; ++i) fields[i] = "_" + (i + 1);
		}

		Table table = new Table(fields, lines.size());
		for (int i = start, size = lines.size(); i < size; ++i) {
			String[] items = (String[])lines.get(i);
			Object[] values = new Object[Math.min(items.length, fields.length)];
			for (int f = 0; f < values.length; ++f) {
				values[f] = items[f].length() == 0 ? null : Variant.parse(items[f], true, Types.DT_DEFAULT);
			}
			table.newLast(values);
		}
		return table;
	}

	/**
	 * 从文件导入序表
	 * @param opt 选项，t：第一行是字段名
	 * @param charset 字符集
	 * @return Table
	 * @throws IOException
	 */
	public Table importSeries(String opt, String charset) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(getFile(fileName)));
		try {
			return importSeries(in, opt, charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 读入save存的序表数据文件
	 * @param ctx 计算上下文
	 * @param opt 选项
	 * @return Table
	 * @throws Exception
	 */
	public Table load(Context ctx, String opt) throws Exception {
		InputStream fis = new BufferedInputStream(new FileInputStream(getFile(fileName)));
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(fis);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		try {
			Object obj = in.readObject();
			if (!(obj instanceof Table)) {
				throw new RQException(fileName + EngineMessage.get().getMessage("license.fileFormatError"));
			}
			return (Table)obj;
		} finally {
			in.close();
		}
	}

	/**
	 * 把文件读成串
	 * @param charset 字符集，为null时用缺省字符集
	 * @return String
	 * @throws IOException
	 */
	public String read(String charset) throws IOException {
		InputStream in = new FileInputStream(getFile(fileName));
		try {
			return new String(in.readAllBytes(), charset == null ? Env.getDefaultCharsetName() : charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 把文件读成串的序列，每行一个串
	 * @param charset 字符集，为null时用缺省字符集
	 * @return Sequence
	 * @throws IOException
	 */
	public Sequence readStringSeries(String charset) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile(fileName)),
				charset == null ? Env.getDefaultCharsetName() : charset));
		try {
			Sequence seq = new Sequence();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				seq.add(line);
			}
			return seq;
		} finally {
			reader.close();
		}
	}

	/**
	 * 把序表存成数据文件，由load读回
	 * @param table 序表
	 * @param opt 选项
	 * @param ctx 计算上下文
	 * @throws IOException
	 */
	public void save(Table table, String opt, Context ctx) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(getFile(fileName))));
		try {
			out.writeObject(table);
		} finally {
			out.close();
		}
	}

	/**
	 * 把串写成文件
	 * @param str 串
	 * @param charset 字符集，为null时用缺省字符集
	 * @param opt 选项
	 * @throws IOException
	 */
	public void write(String str, String charset, String opt) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(fileName)),
				charset == null ? Env.getDefaultCharsetName() : charset);
		try {
			writer.write(str);
		} finally {
			writer.close();
		}
	}

	/**
	 * 把序列写成文件，每个成员一行
	 * @param seq 序列
	 * @param charset 字符集，为null时用缺省字符集
	 * @param opt 选项
	 * @throws IOException
	 */
	public void write(Sequence seq, String charset, String opt) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int i = 1, len = seq.length(); i <= len; ++i) {
			sb.append(Variant.toString(seq.get(i))).append('\n');
		}
		write(sb.toString(), charset, opt);
	}

	/**
	 * 显示为文件名
	 */
	public String toString() {
		return fileName;
	}
}
