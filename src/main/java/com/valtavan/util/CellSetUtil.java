/*
 * Converts between calculation cell sets and a directory table of named tables, and reads and
 * writes cell sets, calculation cell sets and data lists in one binary layout: the bytes
 * 'R','Q','Q','R', a type byte, the payload, the same four bytes again, then an optional hash and
 * cipher hash. Each writer's type code selects the matching branch in the readers, so the byte
 * order of writer and reader must stay in step. The overloads that take a file name open a
 * buffered file stream, delegate to the stream overload and close the stream in a finally block.
 */
package com.valtavan.util;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.Escape;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Col;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * cellset util
 */
public class CellSetUtil {
	/**
	 * Selects the output format of writeCellSet; any value other than Mode_Normal is written as
	 * the execute format.
	 */
	public static final byte Mode_Execute = 1;
	public static final byte Mode_Normal = 0;

	/**
	 * Key used both when writing and when reading the execute format (types 21 and 22), so
	 * changing it makes files already written in that format unreadable.
	 */
	private static final String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";
	/**
	 * Type byte written after the header; plain serialized program and calculation cell sets.
	 */
	private static final byte TYPE_PGM = 1;
	private static final byte TYPE_CALC =2;
	private static final byte TYPE_DATALIST = 3;
	/**
	 * Type of a Java-serialized calculation cell set from writeCalcCellSet; readCalcCellSet skips
	 * this byte rather than branching on it.
	 */
	private static final byte TYPE_CALC_CELLSET_STREAM = 4;
	
	/**
	 * Payload encrypted with a caller-supplied password; only these two types make isEncrypted
	 * return true.
	 */
	private static final byte TYPE_PGM_ENC_PSW = 11;
	private static final byte TYPE_CALC_ENC_PSW = 12;
	
	/**
	 * Execute format: serialize2 output encrypted with DEFAULT_KEY and restored with fillRecord2.
	 */
	private static final byte TYPE_PGM_ENC = 21;
	private static final byte TYPE_CALC_ENC = 22;
	
	/**
	 * CalcCellSet数组转换为目录表
	 * @param names 每个CalcCellSet的名字
	 * @param ccs 要转换的CalcCellSet数组
	 * @param ctx Context
	 * @param hasNameRow 第一行是否为字段名
	 * @return Table
	 */
	public static Table CalcCellSetsToDirTable(String []names, CalcCellSet []ccs, 
		Context ctx, boolean hasNameRow) {
		// Both arrays must be non-null and the same length, pairing names[i] with ccs[i].
		if (names == null || ccs == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("function.paramValNull"));
		}

		int count = names.length;
		if (ccs.length != count) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("function.paramCountNotMatch"));
		}
		
		// One record per cell set, holding its name and the table built from it.
		Table dirTable = new Table(new String[] {"name", "value"}, count);
		Table []tables = new Table[count]; // 每个CalcCellSet对应的表
		// Lets a Row reference in any cell set be resolved to a record of the table built for the
		// referenced set; all tables are created in the first loop so references to later sets
		// also resolve.
		Map csMap = new HashMap(count); // CalcCellSet到表的映射
		// With a name row, cell row 1 supplies the field names and is not copied as data.
		int delCount = hasNameRow ? 1 : 0;
		
		for (int i = 0; i < count; ++i) {
			CalcCellSet cs = ccs[i];
			int rowCount = cs.getRowCount() - delCount;
			int colCount = cs.getColCount();

			String []colNames = new String[colCount];
			if (hasNameRow) {
				for (int c = 1; c <= colCount; ++c) {
					INormalCell cell = cs.getCell(1, c);
					colNames[c - 1] = Variant.toString(cell.getValue());
				}
			}

			Table tbl = new Table(colNames, rowCount); // 创建空的表
			// Creates the empty records up front so the second pass can fetch and fill them by
			// position, and so Row references can point at them before they hold values.
			tbl.insert(0, rowCount);
			tables[i] = tbl;

			Record r = dirTable.newLast();
			r.set(0, names[i]);
			r.set(1, tbl);
			
			csMap.put(cs, tbl);
		}
		
		// 把单元格的值转换后填入表的记录
		for (int i = 0; i < count; ++i) {
			Table tbl = tables[i];
			CalcCellSet cs = ccs[i];
			int rowCount = cs.getRowCount();
			int colCount = cs.getColCount();

			for (int r = 1 + delCount; r <= rowCount; ++r) {
				// Shifts past the name row: with hasNameRow and 5 cell rows, cell row 3 fills
				// record 2 of 4.
				Record record = (Record)tbl.get(r - delCount);

				for (int c = 1; c <= colCount; ++c) {
					INormalCell cell = cs.getCell(r, c);
					if (cell != null) {
						// Row, Col and nested sequence values are rewritten into records, tables
						// or '='-prefixed text; other values pass through unchanged.
						Object val = convertCellValue(cell.getValue(), csMap, ctx);
						record.set(c - 1, val);
					}
				}
			}
		}

		return dirTable;
	}
	
	/**
	 * 目录表转换为CalcCellSet
	 * @param dirTable 要转换的目录表
	 * @return Map 每个Table对应于一个CellSet, key是cs的名字, val是转成的CalcCellSet
	 */
	public static Map DirTableToCalcCellSets(Table dirTable, Context ctx, boolean addNameRow) {
		// Field 0 must hold the cell set name and field 1 its content.
		if (dirTable.dataStruct().getNormalFieldCount() < 2) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("engine.needIdxPmt"));
		}

		int addCount = addNameRow ? 1 : 0;
		int count = dirTable.length();
		Object []vals = new Object[count]; // 记录每个表名对应的数据
		DataStruct []structs = new DataStruct[count]; // 记录每个表名对应的数据结构
		CalcCellSet []ccs = new CalcCellSet[count]; // 记录每个表名对应的计算格
		// Maps each Table value to its name so that records and tables nested in other values are
		// written as references to that set instead of as key values.
		Map tblMap = new HashMap(count); // 表到表名的映射
		// LinkedHashMap keeps the returned cell sets in directory-table order.
		Map csMap = new LinkedHashMap(count);

		for (int i = 0; i < count; ++i) {
			Record r = (Record)dirTable.get(i + 1);
			Object name = r.getFieldValue(0);
			Object val = r.getFieldValue(1);
			if (!(name instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.needIdxPmt"));
			}

			vals[i] = val;
			CalcCellSet cs;
			if (val instanceof Table) {
				Table table = (Table)val;
				structs[i] = table.dataStruct();
				int rowCount = table.length();
				int colCount = structs[i].getNormalFieldCount();
				// Sizing: a table of 4 records with 3 fields and addNameRow gives a 5 by 3 cell
				// set.
				cs = new CalcCellSet(rowCount + addCount, colCount);
				tblMap.put(table, name);
			} else if (val instanceof Sequence) {
				Sequence series = (Sequence)val;
				structs[i] = series.dataStruct();
				int rowCount = series.length();
				// A sequence without a data structure is laid out as one column, one element per
				// row.
				if (structs[i] == null) { // 非record序列
					cs = new CalcCellSet(rowCount + addCount, 1);
				} else {
					int colCount = structs[i].getNormalFieldCount();
					cs = new CalcCellSet(rowCount + addCount, colCount);
				}
			} else if (val instanceof Record) {
				structs[i] = ((Record)val).dataStruct();
				int colCount = structs[i].getNormalFieldCount();
				cs = new CalcCellSet(1 + addCount, colCount);
			} else {
				// Any other value, including null, gets a single data cell.
				cs = new CalcCellSet(1 + addCount, 1);
			}

			// Auto calculation stays off while cells are filled; it is switched on, and each set
			// reset and run, only after every set is complete.
			cs.setIsAutoCalc(false);
			cs.setContext(ctx);
			ccs[i] = cs;
			csMap.put(name, cs);
		}

		// 创建表达式
		for (int i = 0; i < count; ++i) {
			CalcCellSet cs = ccs[i];
			Object val = vals[i];

			// A non-null structure means the value is a Table, a record sequence or a single
			// Record.
			if (structs[i] != null) {
				int colCount = cs.getColCount();
				if (addNameRow) {
					// Field names are written as cell text, one per column, in the first row.
					String []names = structs[i].getNormalFieldNames();
					for (int c = 0; c < colCount; ++c) {
						INormalCell cell = cs.getCell(1, c + 1);
						// 把字段名作为单元格文本写入
						cell.setExpString(names[c]);
					}
				}
				
				// Table is a Sequence, so tables are laid out here as well, one record per row.
				if (val instanceof Sequence) {
					Sequence series = (Sequence)val;
					int rowCount = series.length();
					for (int r = 1; r <= rowCount; ++r) {
						Record record = (Record)series.get(r);
						for (int c = 0; c < colCount; ++c) {
							INormalCell cell = cs.getCell(r + addCount, c + 1);
							Object fval = record.getFieldValue(c);
							// Nested records and sequences become reference or list expressions; a
							// Record from table "emp" at position 3 becomes "=~3@emp".
							if (fval instanceof Record) {
								cell.setExpString(recordToExpString((Record)fval, true, tblMap));
							} else if (fval instanceof Sequence) {
								cell.setExpString(seriesToExpString((Sequence)fval, true, tblMap));
							} else {
								cell.setExpString(toExpString(fval));
							}
						}
					}
				} else {
					// Single record: its fields fill the one data row.
					Record record = (Record)val;
					for (int c = 0; c < colCount; ++c) {
						INormalCell cell = cs.getCell(1 + addCount, c + 1);
						Object fval = record.getFieldValue(c);
						if (fval instanceof Record) {
							cell.setExpString(recordToExpString((Record)fval, true, tblMap));
						} else if (fval instanceof Sequence) {
							cell.setExpString(seriesToExpString((Sequence)fval, true, tblMap));
						} else {
							cell.setExpString(toExpString(fval));
						}
					}
				}
			} else if (val instanceof Sequence) {
				// 非record序列
				Sequence series = (Sequence)val;
				int rowCount = series.length();
				for (int r = 1; r <= rowCount; ++r) {
					INormalCell cell = cs.getCell(r + addCount, 1);
					Object fval = series.get(r);
					if (fval instanceof Record) {
						cell.setExpString(recordToExpString((Record)fval, true, tblMap));
					} else if (fval instanceof Sequence) {
						cell.setExpString(seriesToExpString((Sequence)fval, true, tblMap));
					} else {
						cell.setExpString(toExpString(fval));
					}
				}
			} else {
				// 直接写入值
				cs.getCell(1 + addCount, 1).setValue(val);
			}
		}
		
		// 强制计算一次
		for (int i = 0; i < count; ++i) {
			// Every set is reset before any is run, so a set that refers to another sees it
			// already recalculating.
			ccs[i].setIsAutoCalc(true);
			ccs[i].reset();
		}
		
		for (int i = 0; i < count; ++i) {
			ccs[i].run();
		}

		return csMap;
	}
	
	/**
	 * Depth-first scan: true as soon as a Row or Col appears at any nesting level; an empty
	 * sequence gives false.
	 */
	private static boolean hasRowOrColRef(Sequence series) {
		int len = series.length();
		for (int i = 1; i <= len; ++i) {
			Object obj = series.get(i);
			if (obj instanceof Row) {
				return true;
			} else if (obj instanceof Col) {
				return true;
			} else if (obj instanceof Sequence) {
				if (hasRowOrColRef((Sequence)obj)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * 检查输入流是否被加密
	 * @param is 输入流
	 * @return boolean 是否被加密
	 */
	public static boolean isEncrypted(InputStream is) {
		// Consumes five bytes; a wrong header, a short stream or a read error all give false, and
		// execute-format files also give false since they need no password.
		try {
			int c1 = is.read();
			int c2 = is.read();
			int c3 = is.read();
			int c4 = is.read();
			if (c1 != 'R' || c2 != 'Q' || c3 != 'Q' || c4 != 'R') {
				return false;
			} else {
				int type = is.read();
				return type == TYPE_PGM_ENC_PSW ||  type == TYPE_CALC_ENC_PSW;
			}
		} catch (IOException ioe) {
			return false;
		} 
	}

	/**
	 * 检查文件是否被加密
	 * @param fileName 文件名
	 * @return boolean 是否被加密
	 */
	public static boolean isEncrypted(String fileName) {
		// A missing file prints the stack trace and returns false.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			return isEncrypted(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch(IOException io) {}
			}
		}
		return false;
	}
	
	/**
	 * True only when the sequence holds every record of one table in table order: element i is
	 * record i of the same table and the lengths match, so [r1,r2,r3] of a 3-record table passes
	 * but [r1,r3] does not.
	 */
	private static boolean isRecordsOfOneTable(Sequence series) {
		int len = series.length();
		Object obj = series.get(1);
		if (obj instanceof Record && ((Record)obj).getSeq() == 1) {
			Table tbl = ((Record)obj).home();
			if (tbl.length() != len) {
				return false;
			}
			
			for (int i = 2; i <= len; ++i) {
				obj = series.get(i);
				if (!(obj instanceof Record) || ((Record)obj).getSeq() != i ||
					((Record)obj).home() != tbl) {
					return false;
				}
			}
			
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 读满字节数组
	 * @param in 输入流
	 * @param bytes 接收缓存
	 * @throws IOException 读输入流出错
	 */
	public static void readBytes(InputStream in, byte []bytes)
		throws IOException {
		// Loops because a single read may return fewer bytes than asked; end of stream before the
		// array is full throws EOFException, and a zero-length array returns at once.
		int count = bytes.length;
		int offset = 0;
		while (offset < count) {
			int read = in.read(bytes, offset, count - offset);
			if (read < 0) throw new EOFException();
			offset += read;
		}
	}

	/**
	 * 从流中读取CalcCellSet对象
	 * @param is 存CalcCellSet对象的流
	 * @return CalcCellSet对象
	 * @throws Exception
	 */
	public static com.valtavan.cellset.datacalc.CalcCellSet readCalcCellSet
	(InputStream is) throws Exception {
		// Skips the four header bytes and the type byte, then restores the object by Java
		// deserialization, the inverse of writeCalcCellSet.
		is.mark(0);
		is.read(); // 读'RQQR'
		is.read();
		is.read();
		is.read();
		is.read(); // 读类型

		ObjectInputStream ois = new ObjectInputStream(is);
		com.valtavan.cellset.datacalc.CalcCellSet cs = (com.valtavan.cellset.datacalc.CalcCellSet)ois.readObject();
		
		// Consumes the trailing 'RQQR' written by writeCalcCellSet; no hash follows in that
		// layout.
		is.read(); //读'RQQR'
		is.read();
		is.read();
		is.read();
		return cs;
	}

	/**
	 * 从文件中读取计算格组对象
	 * @param fileName 存CalcCellSet对象的文件
	 * @return CalcCellSet对象
	 * @throws Exception
	 */
	public static com.valtavan.cellset.datacalc.CalcCellSet readCalcCellSet(String fileName) throws Exception {
		// Buffered stream closed in finally, also when deserialization throws.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			return readCalcCellSet(bis);
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	/**
	 * 从文件中读取加密计算格
	 * @param fileName 存CellSet对象的文件
	 * @param psw 加密密码
	 * @return CellSet对象
	 * @throws Exception
	 */
	public static CellSet readCellSet(String fileName, 
		String psw) throws Exception {
		// Opens the file and delegates to the stream reader that accepts a password.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			return readCellSet(bis, psw);
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
	
	/**
	 * 从文件中读取计算格对象
	 * @param fileName 存CellSet对象的文件
	 * @return CellSet对象
	 * @throws Exception
	 */
	public static CellSet readCellSet(String fileName) throws Exception {
		// Opens the file and delegates to the stream reader without a password.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			return readCellSet(bis);
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
	
	/**
	 * Reads any of the six cell-set types; psw is used only for the password types.
	 */
	public static CellSet readCellSet(InputStream is, 
		String psw) throws Exception {
		is.mark(0);
		int c1 = is.read();
		int c2 = is.read();
		int c3 = is.read();
		int c4 = is.read();
		// Every cell-set file must begin with 'R','Q','Q','R'.
		if (c1 != 'R' || c2 != 'Q' || c3 != 'Q' || c4 != 'R') {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("license.fileFormatError"));
		} else {
			int type = is.read();

			// 密码加密的类型需要加密权限
			if (type == TYPE_PGM_ENC_PSW || type == TYPE_CALC_ENC_PSW) {
				if (!Sequence.getFunctionPoint((byte)1, 3)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("license.noPrivilege",
						mm.getMessage("license.encrypt")));
				}
			}

			// The length prefix is the stored, possibly encrypted, payload size, so the buffer
			// matches exactly what the writer emitted.
			int csLen = Variant.readInt(is);
			byte []csBytes = new byte[csLen];
			readBytes(is, csBytes);
			
			CellSet cs;
			// The type byte alone decides between a program and a calculation cell set; unknown
			// codes are a format error.
			if (type == TYPE_PGM || type == TYPE_PGM_ENC_PSW || type == TYPE_PGM_ENC) {
				cs = new PgmCellSet();
			} else if (type == TYPE_CALC || type == TYPE_CALC_ENC_PSW || type == TYPE_CALC_ENC) {
				cs = new CalcCellSet();
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("license.fileFormatError"));
			}
			
			// 有校验信息时才读
			byte []cipherHash = cs.getCipherHash();
			// The trailer is read only when more bytes remain than the cipher hash needs; it is
			// then the four marker bytes, a 16-byte hash that is discarded, and the cipher hash.
			if (is.available() > cipherHash.length) {
				is.read(); //读‘RQQR’校验串
				is.read();
				is.read();
				is.read();
				byte[] temp_hash = new byte[16];
				readBytes(is, temp_hash);
				// 读入密文校验值
				readBytes(is, cipherHash);
			}

			// Plain types are deserialized directly; password types are decrypted with psw first;
			// execute types use DEFAULT_KEY and fillRecord2 to match serialize2.
			if (type == TYPE_PGM || type == TYPE_CALC) {
				cs.fillRecord(csBytes);
			} else if (type == TYPE_PGM_ENC_PSW || type == TYPE_CALC_ENC_PSW) {
				DES des = new DES(psw);
				csBytes = des.decrypt(csBytes);
				cs.fillRecord(csBytes);
			} else {
				// 执行格式, 使用固定密码解密
				DES des = new DES(DEFAULT_KEY);
				csBytes = des.decrypt(csBytes);
				cs.fillRecord2(csBytes);
			}

			return cs;
		}
	}
	
	/**
	 * 从输入流中读取计算格对象
	 * @param is 存CellSet对象的流
	 * @return CellSet对象
	 * @throws Exception
	 */
	public static CellSet readCellSet(InputStream is) throws Exception {
		// Same layout as the password overload, but password types are rejected with needPassword,
		// so no encryption permission check is made here.
		is.mark(0);
		int c1 = is.read();
		int c2 = is.read();
		int c3 = is.read();
		int c4 = is.read();
		if (c1 != 'R' || c2 != 'Q' || c3 != 'Q' || c4 != 'R') {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("license.fileFormatError"));
		} else {
			int type = is.read();
			int csLen = Variant.readInt(is);
			byte []csBytes = new byte[csLen];
			readBytes(is, csBytes);

			CellSet cs;
			if (type == TYPE_PGM || type == TYPE_PGM_ENC) {
				cs = new PgmCellSet();
			} else if (type == TYPE_CALC || type == TYPE_CALC_ENC) {
				cs = new CalcCellSet();
			} else if (type == TYPE_PGM_ENC_PSW || type == TYPE_CALC_ENC_PSW) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("cellset.needPassword"));
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("license.fileFormatError"));
			}
			
			// 有校验信息时才读
			byte []cipherHash = cs.getCipherHash();
			if (is.available() > cipherHash.length) {
				is.read(); //读‘RQQR’校验串
				is.read();
				is.read();
				is.read();
				byte[] temp_hash = new byte[16];
				readBytes(is, temp_hash);
				// 读入密文校验值
				readBytes(is, cipherHash);
			}

			if (type == TYPE_PGM || type == TYPE_CALC) {
				cs.fillRecord(csBytes);
			} else {
				// 执行格式, 使用固定密码解密
				DES des = new DES(DEFAULT_KEY);
				csBytes = des.decrypt(csBytes);
				cs.fillRecord2(csBytes);
			}

			return cs;
		}
	}

	/**
	 * 从流中读取DataList对象
	 * @param is 存DataList对象的流
	 * @return DataList对象
	 * @throws Exception
	 */
	public static DataList readDataList(InputStream is) throws Exception {
		// Skips the header and type byte, then restores the DataList by Java deserialization.
		is.mark(0);
		is.read(); // 读'RQQR'
		is.read();
		is.read();
		is.read();
		is.read(); // 读类型

		ObjectInputStream ois = new ObjectInputStream(is);
		DataList dl = (DataList)ois.readObject();
		
		// The 'RQQR' marker is consumed unconditionally here, unlike the cell-set readers where it
		// is part of the optional trailer.
		is.read(); //读‘RQQR’
		is.read(); 
		is.read(); 
		is.read(); 
		
		// 跳过16字节的散列，再读密文校验值
		byte[] cipherHash = dl.getCipherHash();
		// The 16-byte hash is skipped and the cipher hash read only when more bytes remain than
		// the cipher hash length.
		if (is.available() > cipherHash.length) {
			byte[] temp_hash = new byte[16];
			readBytes(is, temp_hash);
			readBytes(is, cipherHash);
		}
		
		return dl;
	}
	
	/**
	 * 从文件中读取数据列对象
	 * @param fileName 存DataList对象的文件
	 * @return DataList对象
	 * @throws Exception
	 */
	public static DataList readDataList(String fileName) throws Exception {
		// Buffered stream closed in finally.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(fileName));
			return readDataList(bis);
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}
	
	/**
	 * A Row whose cell set has a table in map becomes the record at that row number; otherwise it
	 * becomes '=' plus its text form, as does every Col.
	 */
	private static Object convertCellValue(Object val, Map map, Context ctx) {
		if (val instanceof Row) {
			// 需要根据行号取出对应的Record
			Row row = (Row) val;
			Table tbl = (Table)map.get(row.getCellSet());
			if (tbl == null) {
				return '=' + row.toString(ctx);
			} else {
				return tbl.get(row.getRow());
			}
		} else if (val instanceof Col) {
			return '=' + ((Col) val).toString(ctx);
		} else if (val instanceof Sequence) {
			Sequence series = (Sequence)val;
			// A sequence without Row or Col references is returned as is; otherwise a new sequence
			// is built from the converted elements.
			if (!hasRowOrColRef(series)) { // 单元格的值内部有Row的，需要创建一个新的序列
				return val;
			} else {
				int len = series.length();
				Sequence retSeries = new Sequence(len);
				for (int i = 1; i <= len; ++i) {
					Object obj = series.get(i);
					retSeries.add(convertCellValue(obj, map, ctx));
				}
				
				// 如果每个值都是同一个表的record，则合并为一个表
				if (isRecordsOfOneTable(retSeries)) {
					return ((Record)retSeries.get(1)).home();
				} else {
					return retSeries;
				}
			}
		} else {
			return val;
		}
	}

	private static String seriesToExpString(Sequence series, boolean addEval, Map map) {
		if (series instanceof Table) { // Table
			String name = (String)map.get(series);
			if (name == null) {
				int length = series.length();
				StringBuffer sb = new StringBuffer(50 * length);
				sb.append('[');
				for (int i = 1; i <= length; ++i) {
					if (i > 1) sb.append(',');
					Object keyVal = ((Record)series.get(i)).getPKValue();
					sb.append(toExpString(keyVal));
				}
				sb.append(']');
				return sb.toString();
			} else {
				StringBuffer sb = new StringBuffer(name.length() + 2);
				if (addEval) sb.append('=');
				sb.append('@');
				sb.append(name);
				return sb.toString();
			}
		} else {
			String prevName = null;
			Table prevTable = null;
			boolean hasExp = false;
			int length = series.length();
			StringBuffer sb = new StringBuffer(50 * length);
			if (addEval) sb.append('=');
			sb.append('[');
			for (int i = 1; i <= length; ++i) {
				if (i > 1) sb.append(',');
				Object obj = series.get(i);
				if (obj instanceof Record) {
					Record r = (Record)obj;
					// Caches the name of the last table seen, so consecutive records of one table
					// need only one map lookup.
					if (r.home() != prevTable) { // 所属表变化时重新查找表名
						prevTable = r.home();
						prevName = (String)map.get(prevTable);
					}
					
					// Records of unnamed tables are written as their primary key; records of named
					// tables as "~seq@name".
					if (prevName == null) {
						String str = toExpString(r.getPKValue());
						sb.append(str);
					} else {
						hasExp = true;
						sb.append('~');
						sb.append(r.getSeq());
						sb.append('@');
						sb.append(prevName);
					}
				} else if (obj instanceof Sequence) {
					// A nested sequence always counts as an expression, even when it holds only
					// constants.
					hasExp = true;
					String str = seriesToExpString((Sequence)obj, false, map);
					sb.append(str);
				} else {
					sb.append(toExpString(obj));
				}
			}
			sb.append(']');

			// Without any reference the leading '=' is dropped, so [1,"a"] is stored as a constant
			// list, while a list holding record 2 of "emp" stays "=[~2@emp]".
			if (addEval && !hasExp) {
				return sb.substring(1);
			} else {
				return sb.toString();
			}
		}
	}

	/**
	 * A record of a named table becomes "~seq@name", prefixed with '=' when addEval is set;
	 * otherwise its primary key value is written.
	 */
	private static String recordToExpString(Record r, boolean addEval, Map map) {
		Table table = r.home();
		String name = (String)map.get(table);
		if (name == null) {
			return toExpString(r.getPKValue());
		}

		StringBuffer sb = new StringBuffer(name.length() + 10);
		if (addEval) sb.append('=');
		sb.append('~');
		sb.append(r.getSeq());
		sb.append('@');
		sb.append( name);
		
		return sb.toString();
	}

	/**
	 * Null gives an empty string, leaving the cell empty; strings are escaped and quoted so they
	 * read back as string constants.
	 */
	private static String toExpString(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj instanceof String) {
			return Escape.addEscAndQuote((String)obj);
		} else {
			return Variant.toString(obj);
		}
	}

	/**
	 * 把CalcCellSet对象序列化输出到输出流
	 * @param out 输出流
	 * @param cs 要输出的CalcCellSet对象
	 */
	public static void writeCalcCellSet(OutputStream out, com.valtavan.cellset.datacalc.CalcCellSet cs)
		throws Exception {
		// Type 4 header, Java serialization, then the end marker; no hash is written, matching
		// readCalcCellSet.
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
		out.write(TYPE_CALC_CELLSET_STREAM);
		
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(cs);
		// Flushes the object stream so its buffered bytes reach out before the end marker is
		// written.
		oos.flush();

		// 写结束标志
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
	}

	/**
	 * 把CalcCellSet对象序列化后用BufferedOutputStream存储到文件
	 * @param fileName 目标文件名
	 * @param cs 要输出的CalcCellSet对象
	 */
	public static void writeCalcCellSet(String fileName, com.valtavan.cellset.datacalc.CalcCellSet cs)
		throws Exception {
		// Buffered stream closed in finally, also when writing throws.
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			writeCalcCellSet(bos, cs);
		} finally {
			if (null != bos) {
				bos.close();
			}
		}
	}
	
	/**
	 * 把CellSet对象加密输出到文件
	 * @param fileName 目标文件
	 * @param cellSet 要输出的CellSet对象
	 * @param psw 加密密码
	 * @throws Exception
	 */
	public static void writeCellSet(String fileName, 
		CellSet cellSet, String psw) throws Exception {
		// Opens the file and delegates to the password overload.
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			writeCellSet(bos, cellSet, psw);
		} finally {
			if (bos != null) bos.close();
		}
	}

	/**
	 * 把CellSet对象输出到文件
	 * @param fileName 目标文件
	 * @param cellSet 要输出的CellSet对象
	 * @param mode 模式，Mode_Normal表示普通格式，Mode_Execute表示执行格式
	 * @throws Exception
	 */
	public static void writeCellSet(String fileName, CellSet cellSet, byte mode)
		throws Exception {
		// Opens the file and delegates to the mode overload.
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			writeCellSet(bos, cellSet, mode);
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}
	
	/**
	 * 把CellSet对象加密输出到输出流
	 * @param out 输出流
	 * @param cellSet 要输出的CellSet对象
	 * @param psw 加密密码，为空时按普通格式输出
	 * @throws Exception
	 */
	public static void writeCellSet(OutputStream out, 
		CellSet cellSet, String psw) throws Exception {
		// A null or empty password falls back to the plain format.
		if (psw == null || psw.length() == 0) {
			writeCellSet(out, cellSet, Mode_Normal);
		} else {
			// Writing with a password requires the encryption permission.
			if (!Sequence.getFunctionPoint((byte)1, 3)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("license.noPrivilege",
					mm.getMessage("license.encrypt")));
			}
			
			out.write('R');
			out.write('Q');
			out.write('Q');
			out.write('R');
			if (cellSet instanceof PgmCellSet) {
				out.write(TYPE_PGM_ENC_PSW);
			} else {
				out.write(TYPE_CALC_ENC_PSW);
			}
			
			// The length written is that of the encrypted bytes, which is what the reader
			// allocates and reads.
			byte []csBytes = cellSet.serialize();
			DES des = new DES(psw);
			csBytes = des.encrypt(csBytes);
			Variant.writeInt(out, csBytes.length);
			out.write(csBytes);
			
			// 写结束标志
			out.write('R');
			out.write('Q');
			out.write('Q');
			out.write('R');

			// When function point 62 is set, a zero-filled array of the same length replaces the
			// hash, so the layout is unchanged.
			byte[] hash = cellSet.getHash();
			if (Sequence.getFunctionPoint((byte)1, 62)) {
				// 有此功能点时散列统一写成0
				hash = new byte[hash.length];
			}

			// Hash then cipher hash; the readers skip 16 bytes for the hash before filling the
			// cipher hash.
			out.write(hash);
			out.write(cellSet.getCipherHash());
		}
	}

	/**
	 * 把CellSet对象输出到输出流
	 * @param out 输出流
	 * @param cellSet 要输出的CellSet对象
	 * @param mode 模式，Mode_Normal表示普通格式，Mode_Execute表示执行格式
	 * @throws Exception
	 */
	public static void writeCellSet(OutputStream out, CellSet cellSet, byte mode)
		throws Exception {
		// Mode_Normal writes serialize() output unencrypted; any other mode writes serialize2()
		// output encrypted with DEFAULT_KEY.
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
		if (mode == Mode_Normal) {
			if (cellSet instanceof PgmCellSet) {
				out.write(TYPE_PGM);
			} else {
				out.write(TYPE_CALC);
			}
			byte []csBytes = cellSet.serialize();
			Variant.writeInt(out, csBytes.length);
			out.write(csBytes);
		} else {
			// The execute format also requires the encryption permission.
			if (!Sequence.getFunctionPoint((byte)1, 3)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("license.noPrivilege",
					mm.getMessage("license.encrypt")));
			}
			
			if (cellSet instanceof PgmCellSet) {
				out.write(TYPE_PGM_ENC);
			} else {
				out.write(TYPE_CALC_ENC);
			}
			
			byte []csBytes = cellSet.serialize2();
			DES des = new DES(DEFAULT_KEY);
			csBytes = des.encrypt(csBytes);
			Variant.writeInt(out, csBytes.length);
			out.write(csBytes);
		}
		
		// 写结束标志
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
		
		// The same zeroing of the hash under function point 62 as in the password writer.
		byte[] hash = cellSet.getHash();
		if (Sequence.getFunctionPoint((byte)1, 62)) {
			// 有此功能点时散列统一写成0
			hash = new byte[hash.length];
		}

		out.write(hash);
		out.write(cellSet.getCipherHash());
	}

	/**
	 * 把DataList对象序列化输出到输出流
	 * @param out 输出流
	 * @param dl 要输出的DataList对象
	 */
	public static void writeDataList(OutputStream out, DataList dl) throws Exception {
		// Type 3 header, Java serialization, end marker, then hash and cipher hash, the order
		// readDataList expects.
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
		out.write(TYPE_DATALIST);
		
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(dl);
		// Flushed so the serialized bytes precede the end marker in out.
		oos.flush();

		// 写结束标志
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');
		out.write(dl.getHash());
		out.write(dl.getCipherHash());
	}
	
	/**
	 * 把DataList对象序列化后用BufferedOutputStream存储到文件
	 * @param fileName 目标文件名
	 * @param dl 要输出的DataList对象
	 */
	public static void writeDataList(String fileName, DataList dl) throws Exception {
		// Buffered stream closed in finally.
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			writeDataList(bos, dl);
		} finally {
			if (null != bos) {
				bos.close();
			}
		}
	}
}
