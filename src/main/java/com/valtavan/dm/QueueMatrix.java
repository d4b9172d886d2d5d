/*
 * Keeps a numeric matrix in a file: a header (an int marker, a version byte, the length and bytes
 * of a Java-serialized block holding the dimension layout, field names and scales, then an MD5
 * digest padded to a fixed signature area), followed by fixed-length records appended one after
 * another. Each record is one 4-byte int per dimension, then one 8-byte long per field; the long
 * is the value times the field's power-of-ten scale, and Long.MIN_VALUE marks null. The creating
 * constructor writes the header and the loading constructor reads it back. The plus methods append
 * records, copied from another matrix file or computed from expressions. The detail methods stream
 * records into a Table, dividing by the scales, and every read goes through openInputStream so it
 * starts at the first record.
 */
package com.valtavan.dm;

import com.valtavan.common.MD5;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Only the header is held in memory; records live in the file at fileName and are read or appended
 * on each call, so nothing cached needs refreshing after a plus.
 */
public class QueueMatrix implements INumericMatrix
{
	private static final long serialVersionUID = 0x03000004L; // 版本号
	/**
	 * Bytes reserved after the serialized block for the digest and signature. writeFile pads the
	 * digest with zeros to this size and openInputStream skips exactly this many, so the two must
	 * agree; it is also the initial capacity of the serialization buffer.
	 */
	private static final int SIGNATURE_SIZE = 1024;
	
	/**
	 * Buffer size for both the record read stream and the append stream.
	 */
	private static int bufferSize = 16384;
	
	/**
	 * Supplies the dimension count and sizes and the position arithmetic that p and pc delegate
	 * to.
	 */
	private BaseMatrix baseMatrix;
	private String[] fieldNames;
	/**
	 * One factor per field equal to 10 raised to its decimal digits, e.g. 2 digits gives 100.0;
	 * stored longs are values multiplied by it.
	 */
	private double []scales;
	/**
	 * Byte length of the serialized header block, needed to locate where the signature area
	 * starts.
	 */
	private int dataLength;
	/**
	 * Sized to one record by initBuffer and reused by writeBuffer; being transient, it is rebuilt
	 * after readExternal.
	 */
	private transient byte []recordBuffer;
	
	private String fileName;
	/**
	 * Set by the loading constructor and by readExternal; the creating constructor leaves it
	 * false.
	 */
	private boolean signed;
	
	public QueueMatrix() {
		
	}
	
	/**
	 * Loads the header of an existing matrix file; the records are left in the file.
	 */
	public QueueMatrix(String fileName) {
		this.fileName = fileName;
		try {
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			// The first int must be the marker -2 that writeFile puts there, otherwise the file is
			// rejected.
			int label = Variant.readInt(fis);
			if (label != -2) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("qmatrix" + mm.getMessage("license.fileFormatError"));
			}
			
			// The version byte is read and not checked.
			fis.read(); // 版本号
			this.dataLength = Variant.readInt(fis);
			byte []dataBuf = new byte[dataLength];
			fis.read(dataBuf, 0, dataLength);
			
			// The digest is recomputed over the serialized block as read, not taken from the file.
			MD5 md5 = new MD5();
			md5.md5Init();
			md5.md5Update(dataBuf, dataBuf.length);
			byte []digest = md5.md5Final();
			
			byte [] intBuf = new byte[128];
			// Skips the stored digest, then takes the next 128 bytes of the signature area as
			// input to Sequence.decryptActOrSig.
			fis.read(new byte[digest.length]);
			fis.read(intBuf);
			fis.close();
			
			// Signed only when the first 16 bytes of the decrypted result equal the recomputed
			// 16-byte MD5 digest.
			signed = Variant.compare(digest, 0, Sequence.decryptActOrSig(intBuf), 0, 16);
			
			// The readObject order must match the writeObject order in writeFile: matrix layout,
			// field names, scales.
			ByteArrayInputStream bais = new ByteArrayInputStream(dataBuf);
			ObjectInputStream ois = new ObjectInputStream(bais);
			baseMatrix = (BaseMatrix)ois.readObject();
			fieldNames = (String[])ois.readObject();
			scales = (double [])ois.readObject();
		} catch (Exception e) {
			// Any failure while opening, reading or deserializing is rethrown as RQException
			// carrying the cause.
			throw new RQException(e.getMessage(), e);
		}
		
		// Must follow loading, because the record length comes from the dimension and field counts
		// just read.
		initBuffer();
	}

	/**
	 * Creates a new matrix and writes its header, replacing any existing file at fileName, with no
	 * records yet.
	 */
	public QueueMatrix(int[] size, String []fields, int []scale, String fileName) {
		int fcount;
		// fields must be non-empty and scale must give exactly one digit count per field.
		if (fields.length == 0 || scale == null || (fcount = fields.length) != scale.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("qmatrix" + mm.getMessage("function.invalidParam"));
		}
		
		this.baseMatrix = new BaseMatrix(size);
		
		fieldNames = new String[fcount];
		System.arraycopy(fields, 0, fieldNames, 0, fcount);
		
		scales = new double[fcount];
		// Converts each digit count to a factor by repeated multiplication, e.g. 3 gives 1000.0;
		// zero or negative counts give 1.
		for (int i = 0; i < fcount; ++i) {
			int s = scale[i];
			double d = 1;
			for (int j = 0; j < s; ++j) {
				d *= 10;
			}
			
			scales[i] = d;
		}

		// The buffer is sized before writeFile, though writeFile itself only needs the serialized
		// fields.
		initBuffer();
		
		this.fileName = fileName;
		try {
			writeFile();
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		}
	}
	
	/**
	 * Writes the header: marker, version, block length, serialized block, digest and zero padding,
	 * in that order.
	 */
	private void writeFile() throws IOException {
		// Serializing into memory first gives the block length, which must precede the block so
		// readers can skip it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(SIGNATURE_SIZE);
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(baseMatrix);
		oos.writeObject(fieldNames);
		oos.writeObject(scales);
		oos.flush();
		
		byte []dataBuf = baos.toByteArray();
		this.dataLength = dataBuf.length;
		oos.close();
		
		File file = new File(fileName);
		FileOutputStream fos = new FileOutputStream(file);
		
		BufferedOutputStream bos = new BufferedOutputStream(fos, 8 * 1024 * 1024);
		try {
			// The marker int and version byte take 5 bytes, which openInputStream skips before
			// reading the length.
			Variant.writeInt(bos, -2);
			bos.write(1); // 版本号
			Variant.writeInt(bos, dataLength);
			bos.write(dataBuf, 0, dataLength);
			
			MD5 md5 = new MD5();
			md5.md5Init();
			md5.md5Update(dataBuf, dataBuf.length);
			byte []digest = md5.md5Final();
			// The 16-byte digest followed by SIGNATURE_SIZE minus 16 zero bytes, i.e. 1008 zeros,
			// fills the signature area.
			bos.write(digest);
			bos.write(new byte[SIGNATURE_SIZE - digest.length]);
		} finally {
			bos.close();
		}
	}
	
	/**
	 * Long.MIN_VALUE is the null marker written by the expression plus; any other long is a real
	 * scaled value.
	 */
	private boolean isValid(long value) {
		if (value == Long.MIN_VALUE) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Packs one record into recordBuffer (dimension ints, then field longs) and writes the whole
	 * buffer, so vals must have dc entries and fields fc entries to fill it exactly.
	 */
	private void writeBuffer(OutputStream os, int []vals, long []fields) throws IOException {
		int pos = 0;
		byte []buf = recordBuffer;
		for (int v : vals) {
			MatrixUtil.writeInt(buf, pos, v);
			pos += 4;
		}

		for (long f : fields) {
			MatrixUtil.writeLong(buf, pos, f);
			pos += 8;
		}
		
		os.write(buf);
	}
	
	/**
	 * Builds the field area of a record in this matrix's field order from a record of another
	 * matrix. fieldIndex[i] is the source field position, srcPos and pos are the starts of the
	 * source and destination field areas, and scaleFlags[i] is this field's digits minus the
	 * source's digits.
	 */
	private void copyFields(byte[] src, int[] fieldIndex, int[] scaleFlags, long[] scales,
		int srcPos, int pos, byte []dest) {
		for (int i = 0, len = fieldIndex.length; i < len; ++i, pos += 8) {
			// Zero flag means both scales agree, so the 8 bytes are copied raw.
			if (scaleFlags[i] == 0) {
				System.arraycopy(src, srcPos + fieldIndex[i] * 8, dest, pos, 8);
			} else {
				long value = MatrixUtil.readLong(src, srcPos + fieldIndex[i] * 8);
				if (isValid(value)) {
					// A positive flag multiplies and a negative one divides with truncation, e.g.
					// flag 2 with scale 100 turns 5 into 500, flag -2 turns 1234 into 12; null
					// markers pass through unchanged.
					if (scaleFlags[i] > 0) {
						value *= scales[i];
					} else {
						value /= scales[i];
					}
				}
				
				MatrixUtil.writeLong(dest, pos, value);
			}
		}
	}
	
	/**
	 * In-place version of copyFields for records whose field order already matches; pos is the
	 * start of the field area and fields with a zero flag are left untouched.
	 */
	private void scaleFields(byte []buf, int []scaleFlags, long []scales, int pos) {
		for (int i = 0, len = scaleFlags.length; i < len; ++i, pos += 8) {
			if (scaleFlags[i] == 0) continue;
			long value = MatrixUtil.readLong(buf, pos);
			if (isValid(value)) {
				if (scaleFlags[i] > 0) {
					value *= scales[i];
				} else {
					value /= scales[i];
				}
				
				MatrixUtil.writeLong(buf, pos, value);
			}
		}
	}
	
	/**
	 * Reads selected fields of one record into fields. fieldIndex[i] is a field position, or -1 to
	 * leave fields[i] as it is, and doffset skips the dimension ints.
	 */
	void fillValues(byte[] buf, int[] fieldIndex, long []fields, char []collectSigns, boolean isRaw) {
		int doffset = getDimensionCount() * 4;
		if (isRaw) {
			for (int i = 0, len = fieldIndex.length; i < len; ++i) {
				int fi = fieldIndex[i];
				if (fi != -1) {
					long value = MatrixUtil.readLong(buf, doffset + fi * 8);
					if (isValid(value)) {
						fields[i] = value;
					} else {
						// A null value becomes Long.MIN_VALUE for sign 'a', Long.MAX_VALUE for 'i'
						// and 0 for any other sign; getCollectSign in this class returns only zero
						// chars, which take the default branches.
						switch (collectSigns[i]) {
						case 'a':
							fields[i] = Long.MIN_VALUE;
							break;
						case 'i':
							fields[i] = Long.MAX_VALUE;
							break;
						default:
							fields[i] = 0;
						}
					}
				}
			}
		} else {
			// Non-raw mode also depends on the sign for valid values.
			for (int i = 0, len = fieldIndex.length; i < len; ++i) {
				int fi = fieldIndex[i];
				if (fi != -1) {
					long value = MatrixUtil.readLong(buf, doffset + fi * 8);
					if (isValid(value)) {
						switch (collectSigns[i]) {
						case '0':
							// Sign '0' yields the field's scale factor, e.g. 100 for a 2-digit
							// field.
							fields[i] = (long)scales[fi];
							break;
						case '2':
							// Sign '2' yields value divided by scale times value in double, e.g.
							// stored 250 with scale 100 gives 2.5 * 250 = 625.
							fields[i] = (long)(value / scales[fi] * value);
							break;
						default:
							fields[i] = value;
						}
					} else {
						switch (collectSigns[i]) {
						case 'a':
							fields[i] = Long.MIN_VALUE;
							break;
						case 'i':
							fields[i] = Long.MAX_VALUE;
							break;
						default:
							fields[i] = 0;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps a source record's dimensions into this matrix's coordinates in destBuf. dimensionIndex
	 * holds zero-based source dimension positions, or -1 for a fixed value, and dimensionValues
	 * holds per-dimension lookup tables indexed by source coordinate.
	 */
	private boolean matchRecord(byte []buf, int []dimensionIndex, int [][]dimensionValues,
		int dc, int []size, byte []destBuf) {
		// Entries from dc on are filter-only source dimensions: the record is dropped when its
		// coordinate maps to a value below 1.
		for (int i = dc, len = dimensionIndex.length; i < len; ++i) {
			if (dimensionValues[i][MatrixUtil.readInt(buf, dimensionIndex[i] * 4)] < 1) {
				return false;
			}
		}
		
		for (int i = 0, offset = 0; i < dc; ++i, offset += 4) {
			int []dv = dimensionValues[i];
			// A fixed dimension writes the single value held in dv[0].
			if (dimensionIndex[i] < 0) {
				MatrixUtil.writeInt(destBuf, offset, dv[0]);
			} else {
				// Tables built by plus have length size+1, so coordinate c maps to dv[c]; e.g. a
				// table [0,3,0,1] sends 1 to 3, drops 2 and sends 3 to 1. Results outside
				// 1..size[i] drop the record.
				int value = dv[MatrixUtil.readInt(buf, dimensionIndex[i] * 4)];
				if (value < 1 || value > size[i]) return false;
				MatrixUtil.writeInt(destBuf, offset, value);
			}
		}
		
		return true;
	}
	
	/**
	 * Same filtering and mapping as matchRecord, but writes the coordinates into result, whose
	 * length gives the number of target dimensions.
	 */
	boolean locateDimensions(byte[] buf, int[] dimensionIndex, int[][] dimensionValues,
		int []size, int[] result) {
		int dc = result.length;
		
		for (int i = dc, len = dimensionIndex.length; i < len; ++i) {
			if (dimensionValues[i][MatrixUtil.readInt(buf, dimensionIndex[i] * 4)] < 1) {
				return false;
			}
		}
		
		for (int i = 0; i < dc; ++i) {
			int []dv = dimensionValues[i];
			if (dimensionIndex[i] < 0) {
				result[i] = dv[0];
			} else {
				int value = dv[MatrixUtil.readInt(buf, dimensionIndex[i] * 4)];
				if (value < 1 || value > size[i]) return false;
				result[i] = value;
			}
		}
		
		return true;
	}

	/**
	 * In-place mapping for records already in this matrix's layout: each coordinate is looked up
	 * in its table, the record is rejected if the result leaves 1..size[i], and the int is
	 * rewritten only when it changed.
	 */
	private boolean normalizeDimensions(byte []buf, int [][]dimensionValues, int dc, 
		int []size) {
		for (int i = 0, offset = 0; i < dc; ++i, offset += 4) {
			int []dv = dimensionValues[i];
			int value = MatrixUtil.readInt(buf, offset);
			value = dv[value];
			if (value < 1 || value > size[i]) return false;
			if (MatrixUtil.readInt(buf, offset) != value) {
				MatrixUtil.writeInt(buf, offset, value);
			}
		}
		
		return true;
	}

	/**
	 * Returns all records with only the named fields, in the given order; an unknown name throws,
	 * and a null, empty or complete in-order list falls back to detail().
	 */
	private Table detailByNames(String []fields) {
		if (fields == null || fields.length == 0) return detail();
		
		int fc = fields.length;
		int fieldIndex[] = new int[fc];
		for (int i = 0; i < fc; ++i) {
			fieldIndex[i] = getFieldIndex(fields[i]);

			if (fieldIndex[i] == -1) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fields[i] + mm.getMessage("ds.fieldNotExist"));
			}
		}
		
		if (fc == getFieldCount()) {
			boolean iniOrder = true;
			for (int i = 0; i < fc; ++i) {
				if (fieldIndex[i] != i) {
					iniOrder = false;
					break;
				}
			}
			
			if (iniOrder) {
				return detail();
			}
		}
		
		int dc = getDimensionCount();
		String []allFields = new String[dc + fc];
		for (int i = 0; i < dc; ++i) {
			// Dimension columns are named d0, d1 and so on, before the requested fields.
			allFields[i] = "d" + i;
		}
		
		System.arraycopy(fields, 0, allFields, dc, fc);
		double []scales = this.scales;
		int recordLen = getRecordLength();
		byte[] buf = new byte[recordLen];
		Table table = new Table(allFields);
		InputStream is = openInputStream();
		
		try {
			while (true) {
				// Reading stops at end of file or at the first read that does not return a full
				// record.
				if (is.read(buf) != recordLen) break;
				
				Record rec = table.newLast();
				int allIndex = 0;
				for (int i = 0, doffset = 0; i < dc; ++i, doffset += 4) {
					int value = MatrixUtil.readInt(buf, doffset);
					rec.setNormalValue(allIndex++, Integer.valueOf(value));
				}
				
				for (int i = 0, fi, foffset = dc * 4; i < fc; ++i, ++allIndex) {
					fi = fieldIndex[i];
					long value = MatrixUtil.readLong(buf, foffset + fi * 8);
					if (isValid(value)) {
						// Nulls are left unset; otherwise long divided by the double scale gives
						// the value, e.g. 1234 / 100.0 = 12.34.
						rec.setNormalValue(allIndex, new Double(value / scales[fieldIndex[i]]));
					}
				}
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
		
		return table;
	}
	
	private void initBuffer() {
		// Record length is 4 bytes per dimension plus 8 per field, e.g. 2 dimensions and 3 fields
		// give 32 bytes.
		recordBuffer = new byte[getDimensionCount() * 4 + getFieldCount() * 8];
	}
	
	int getRecordLength() {
		return recordBuffer.length;
	}

	/**
	 * Append mode adds records after the existing ones without touching the header.
	 */
	private OutputStream openAppendStream() {
		try {
			FileOutputStream fos = new FileOutputStream(fileName, true);
			return new BufferedOutputStream(fos, bufferSize);
		} catch (FileNotFoundException e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a stream positioned at the first record; callers own it and must close it.
	 */
	InputStream openInputStream() {
		try {
			FileInputStream fis = new FileInputStream(fileName);
			BufferedInputStream is = new BufferedInputStream(fis, bufferSize);
			
			// 跳过标志数和序列化数据
			is.skip(5);
			is.skip(Variant.readInt(is));
			
			// 跳过签名
			is.skip(SIGNATURE_SIZE);
			
			return is;
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		}
	}
	
	/**
	 * Passes when the matrix is signed or when Sequence.getFunctionPoint with these arguments
	 * returns true, otherwise throws.
	 */
	void checkSigned() {
		if (!isSigned() && !Sequence.getFunctionPoint((byte) 7, 0)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("license.notSigned"));
		}
	}

	/**
	 * 以表的形式返回矩阵记录
	 * @return Table d0,d1,...,e1,e2,...
	 */
	public Table detail() {
		// Lists every field in stored order, so the field at offset dc*4 + i*8 uses scales[i];
		// null values are left unset in the record.
		String []allFields;
		double []scales = this.scales;
		int fc = getFieldCount();
		int dc = getDimensionCount();
		allFields = new String[dc + fc];
		for (int i = 0; i < dc; ++i) {
			allFields[i] = new StringBuffer("d").append(i).toString();
		}
		
		System.arraycopy(getFieldNames(), 0, allFields, dc, fc);
		
		int recordLen = getRecordLength();
		byte[] buf = new byte[recordLen];
		Table table = new Table(allFields);
		InputStream is = openInputStream();
		
		try {
			while (true) {
				if (is.read(buf) != recordLen) break;
				
				Record rec = table.newLast();
				int allIndex = 0;
				for (int i = 0, doffset = 0; i < dc; ++i, doffset += 4) {
					int value = MatrixUtil.readInt(buf, doffset);
					rec.setNormalValue(allIndex++, Integer.valueOf(value));
				}
				
				for (int i = 0, foffset = dc * 4; i < fc; ++i, ++allIndex, foffset += 8) {
					long value = MatrixUtil.readLong(buf, foffset);
					if (isValid(value)) {
						rec.setNormalValue(allIndex, new Double(value / scales[i]));
					}
				}
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
		
		return table;
	}
	
	/**
	 * 以表的形式返回矩阵记录
	 * @param dvals Sequence[] 维度过滤值列表，为null表示不过滤
	 * @param fields String[] 需要的字段，为null表示所有字段
	 * @return Table d0,d1,...,e1,e2,...
	 */
	public Table detail(Sequence[] dvals, String[] fields) {
		// Without dimension filters this is a projection by field names only.
		if (dvals == null || dvals.length == 0) return detailByNames(fields);
		
		int dc = getDimensionCount();
		int vc = dvals.length;
		// dvals may cover fewer dimensions than the matrix; dimensions past its end are not
		// filtered.
		if (vc > dc) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("detail" + mm.getMessage("function.invalidParam"));
		}
		
		int [][]dimensionValues = new int[dc][];
		for (int i = 0; i < vc; ++i) {
			Sequence s = dvals[i];
			if (s != null && s.length() > 0) {
				// Each filter is sorted so Arrays.binarySearch can test membership; a null or
				// empty sequence leaves that dimension unfiltered.
				int []vs = s.toIntArray();
				Arrays.sort(vs);
				dimensionValues[i] = vs;
			}
		}
		
		int fc;
		double []scales = this.scales;
		int []fieldIndex;
		if (fields != null && fields.length != 0) {
			fc = fields.length;
			fieldIndex = new int[fc];
			for (int i = 0; i < fc; ++i) {
				fieldIndex[i] = getFieldIndex(fields[i]);

				if (fieldIndex[i] == -1) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(fields[i] + mm.getMessage("ds.fieldNotExist"));
				}
			}
		} else {
			fields = getFieldNames();
			fc = fields.length;
			fieldIndex = new int[fc];
			for (int i = 0; i < fc; ++i) {
				fieldIndex[i] = i;
			}
		}
		
		String []allFields = new String[dc + fc];
		for (int i = 0; i < dc; ++i) {
			allFields[i] = new StringBuffer("d").append(i).toString();
		}

		System.arraycopy(fields, 0, allFields, dc, fc);
		
		int recordLen = getRecordLength();
		byte[] buf = new byte[recordLen];
		Table table = new Table(allFields);
		InputStream is = openInputStream();
		// values is refilled for each record that passes the filter and handed to newLast.
		Object []values = new Object[allFields.length];
		
		try {
			while (true) {
				if (is.read(buf) != recordLen) break;
				
				boolean filtered = false;
				int allIndex = 0;
				for (int i = 0, doffset = 0; i < dc; ++i, doffset += 4) {
					int value = MatrixUtil.readInt(buf, doffset);
					// Checks dimensions in order and drops the record at the first coordinate not
					// in its filter.
					if (dimensionValues[i] != null && Arrays.binarySearch(dimensionValues[i], value) < 0) {
						filtered = true;
						break;
					}

					values[allIndex++] = Integer.valueOf(value);
				}
				
				// 不是需要返回的记录
				if (filtered) continue;
				
				for (int i = 0, fi, foffset = dc * 4; i < fc; ++i) {
					fi = fieldIndex[i];
					long value = MatrixUtil.readLong(buf, foffset + fieldIndex[i] * 8);
					if (isValid(value)) {
						values[allIndex++] = new Double(value / scales[fi]);
					} else {
						values[allIndex++] = null;
					}
				}
				
				table.newLast(values);
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
		
		return table;
	}
	
	/**
	 * 返回矩阵各字段的汇总方式
	 */
	public char[] getCollectSign() {
		// A fresh array of fc zero chars, matching none of the signs that fillValues tests.
		return new char[getFieldCount()];
	}
	
	/**
	 * 判断矩阵是否有签名
	 */
	public final boolean isSigned() {
		return signed;
	}

	/**
	 * 返回各字段的小数位数
	 */
	public int[] getDecimalDigits() {
		// Counts how many times the factor divides by 10 while at least 10, e.g. 1000.0 gives 3
		// and 1.0 gives 0.
		double []scales = this.scales;
		int []digits = new int[scales.length];
		for (int i = 0, len = digits.length; i < len; ++i) {
			int digit = 0;
			for (long v = (long)scales[i]; v >= 10; v /= 10, ++digit);
			digits[i] = digit;
		}
		
		return digits;
	}

	public int getDimensionCount() {
		return baseMatrix.getDimensionCount();
	}
	
	/**
	 * 返回各维的大小
	 */
	public int[] getDimensionSize() {
		return baseMatrix.getDimensionSize();
	}

	/**
	 * 返回字段的数量
	 */
	public int getFieldCount() {
		return fieldNames.length;
	}

	/**
	 * 返回指定字段的字段序号
	 * @param field String 字段名
	 * @return int 字段序号
	 */
	public int getFieldIndex(String field) {
		// An exact name match wins; otherwise a field id such as "#2" gives position 1 when below
		// the field count. Anything else gives -1.
		if (field == null || field.length() == 0) return -1;
		int len = fieldNames.length; 
		for (int i = 0; i < len; ++i) {
			if (field.equals(fieldNames[i])) {
				return i;
			}
		}

		if (KeyWord.isFieldId(field)) {
			int f = Integer.parseInt(field.substring("#".length())) - 1;
			if (f < len) {
				return f;
			}
		}
		
		return -1;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void getFieldValues(long pos, int[] fieldIndex, long[] fieldValues) {
		// Always throws.
		throw new RQException("getFieldValues is unimplemented!");
	}
	
	/**
	 * 返回矩阵中元素的个数
	 */
	public long getMatrixLen() {
		return baseMatrix.getMatrixLen();
	}
	
	/**
	 * 给定一组维的值，返回元素的位置
	 * @param dimVals int[] 维的值数组
	 * @return long 元素的位置
	 */
	public long p(int []dimVals) {
		return baseMatrix.p(dimVals);
	}
	
	/**
	 * 返回元素所在的维坐标
	 * @param pos long 元素的位置
	 * @param d int 维号
	 * @return int 坐标值
	 */
	public int pc(long pos, int d) {
		return baseMatrix.pc(pos, d);
	}

	/**
	 * Appends records of another queue matrix with remapped dimensions, value filters and field
	 * selection; with none of these it does a plain plus.
	 */
	public void plus(INumericMatrix other, int[] dimVals, Sequence[] dvals, String[] fields, String name) {
		if (!(other instanceof QueueMatrix)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		QueueMatrix right = (QueueMatrix)other;
		if (dimVals == null && dvals == null && fields == null) {
			plus(right);
			return;
		}
		
		if (fields == null) {
			fields = getFieldNames();
		}
		
		int []size = getDimensionSize();
		int dc = size.length;
		int fc = getFieldCount();
		// The two files must differ (compared ignoring case), dimVals needs at least dc entries,
		// and fields must name exactly fc fields.
		if (fileName.equalsIgnoreCase(right.fileName) || dimVals == null || 
			dimVals.length < dc || fields.length != fc) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		int []size_r = right.getDimensionSize();
		int dc_r = size_r.length;
		int vc = dimVals.length;
		
		int []newdimVals = new int[vc];
		int []fieldIndex;
		int []scaleFlags;
		long []scales;
		// sameFormat survives only when both matrices have the same dimension and field counts,
		// dimensions map one to one in order and fields match by position; it enables in-place
		// rewriting.
		boolean sameFormat = dc == dc_r && dc == vc && fc == right.getFieldCount();
		boolean sameScale = true;
		
		for (int i = 0; i < vc; ++i) {
			if (dimVals[i] > dc_r) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}

			// One-based source dimension numbers become zero-based; 0 or a negative number turns
			// into a fixed-value dimension.
			newdimVals[i] = dimVals[i] - 1;
			if (newdimVals[i] != i) {
				sameFormat = false;
			}
		}
		dimVals = newdimVals;
		
		int []scaleFlags_l = getDecimalDigits();
		int []scaleFlags_r = right.getDecimalDigits();
		scaleFlags = new int[fc];
		scales = new long[fc];
		fieldIndex = new int[fc];
		for (int i = 0; i < fc; ++i) {
			int ind = right.getFieldIndex(fields[i]);
			if (ind == -1) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fields[i] + mm.getMessage("ds.fieldNotExist"));
			}
			
			fieldIndex[i] = ind;
			if (ind != i) {
				sameFormat = false;
			}
			
			// Positive when this field has more decimal digits than the source field, e.g. 2 minus
			// 0 gives 2 with scale 100.
			int flag = scaleFlags_l[i] - scaleFlags_r[ind];
			scaleFlags[i] = flag;
			long scale = 1;
			if (flag < 0) {
				flag = -flag;
			}
			
			for (int j = 0; j < flag; ++j) {
				scale *= 10;
			}
			
			scales[i] = scale;
			if (flag != 0) {
				sameScale = false;
			}
		}
		
		int [][]dvalues = new int[vc][];
		for (int i = 0; i < vc; ++i) {
			Sequence s = dvals == null ? null : dvals[i];
			if (s == null) {
				int ind = dimVals[i];
				if (ind < 0) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				// With no value list, an identity table 0..size keeps every source coordinate.
				int []iv = new int[size_r[ind] + 1];
				for (int j = 1; j < iv.length; ++j) {
					iv[j] = j;
				}
				
				dvalues[i] = iv;
				continue;
			}
			
			int slen = s.length();
			int ind = dimVals[i];
			if (ind < 0) {
				// A fixed dimension takes exactly one value and only among the first dc positions.
				if (slen != 1 || i >= dc) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				Object obj = s.get(1);
				// A null fixed value, or one outside 1..size[i] below, returns without appending
				// anything.
				if (obj == null) return;
				
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}

				int []iv = new int[1];
				iv[0] = ((Number)obj).intValue();
				dvalues[i] = iv;
				if (iv[0] < 1 || iv[0] > size[i]) return;
			} else {
				int len = size_r[ind];
				if (slen > len) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				// Position j of the value list gives the target coordinate for source coordinate
				// j; null entries and coordinates past the list stay 0 and are dropped.
				int []iv = new int[len + 1];
				dvalues[i] = iv;
				for (int j = 1; j <= slen; ++j) {
					Object obj = s.get(j);
					if (obj == null) continue;
					
					if (obj instanceof Number) {
						iv[j] = ((Number)obj).intValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("plus" + mm.getMessage("function.invalidParam"));
					}
				}
			}
		}
		
		OutputStream os = null;
		InputStream is = null;
		try {
			// Records are appended to this matrix's file while the other matrix's file is read.
			os = openAppendStream();
			is = right.openInputStream();
			if (sameFormat) {
				// 如果格式相同直接改缓冲区中的值
				int recLen = getRecordLength();
				byte []buf = new byte[recLen];
				int foffset = dc * 4; // 数据开始的位置
				
				while (true) {
					if (is.read(buf) != recLen) break;
					// Rescaling is skipped when all decimal digits agree, so the rewritten buffer
					// is written as is.
					if (normalizeDimensions(buf, dvalues, dc, size)) {
						if (!sameScale) {
							scaleFields(buf, scaleFlags, scales, foffset);
						}
						
						os.write(buf);
					}
				}
			} else {
				int recLen_r = right.getRecordLength();
				byte []buf_r = new byte[recLen_r];
				int foffset_r = dc_r * 4; // 数据开始的位置
				
				int recLen = getRecordLength();
				byte []buf = new byte[recLen];
				int foffset = dc * 4; // 数据开始的位置
				
				while (true) {
					if (is.read(buf_r) != recLen_r) break;
					// General path: map dimensions into buf, then fill its fields from the source
					// record with rescaling.
					if (matchRecord(buf_r, dimVals, dvalues, dc, size, buf)) {
						copyFields(buf_r, fieldIndex, scaleFlags, scales, foffset_r, foffset, buf);
						os.write(buf);
					}
				}
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					throw new RQException(e.getMessage(), e);
				}
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new RQException(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Appends every record of another matrix with the same dimension and field counts, matching
	 * fields by position.
	 */
	public void plus(QueueMatrix other) {
		if (fileName.equalsIgnoreCase(other.fileName)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		int dimCount = getDimensionCount();
		int fieldCount = getFieldCount();
		if (dimCount != other.getDimensionCount() || fieldCount != other.getFieldCount()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("engine.sideCountNotMatch"));
		}

		// Stays true only when every field has the same decimal digits in both matrices.
		boolean signFlag = true; // 小数位数是否一样
		int []scaleFlags = new int[fieldCount];
		long []scales = new long[fieldCount];
		
		int []oscaleFlags = getDecimalDigits();
		int []ooscaleFlags = other.getDecimalDigits();
		int foffset = dimCount * 4; // 数据开始的位置
		
		for (int i = 0; i < fieldCount; ++i) {
			// E.g. 2 digits here and 4 in the other matrix give flag -2 and scale 100, so stored
			// 123456 becomes 1234.
			int flag = oscaleFlags[i] - ooscaleFlags[i];
			scaleFlags[i] = flag;
			if (flag != 0) signFlag = false;
			
			long scale = 1;
			if (flag < 0) flag = -flag;
			for (int j = 0; j < flag; ++j) {
				scale *= 10;
			}
			
			scales[i] = scale;
		}
		
		int recLen = getRecordLength();
		byte []buf = new byte[recLen];
		OutputStream os = null;
		InputStream is = null;
		
		try {
			os = openAppendStream();
			is = other.openInputStream();
			
			if (signFlag) {
				// 如果格式相同直接追加
				while (true) {
					if (is.read(buf) != recLen) break;
					os.write(buf);
				}
				
				// Returning inside try still runs the finally block, which closes both streams.
				return;
			} else {
				while (true) {
					if (is.read(buf) != recLen) break;
					scaleFields(buf, scaleFlags, scales, foffset);
					os.write(buf);
				}
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					throw new RQException(e.getMessage(), e);
				}
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new RQException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Computes one record per member of data and appends it. dexps give coordinates: the first dc
	 * are matrix dimensions, the rest only filter and must be at least 1. When lexps[i] is set,
	 * dexps[i] is recomputed only when lexps[i]'s value changes between members, and the cached
	 * coordinate is reused otherwise.
	 */
	public void plus(Sequence data, Expression[] dexps, Expression[] lexps, Expression []fexps, String opt, Context ctx) {
		if (fexps == null || data == null || dexps == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("qplus" + mm.getMessage("function.invalidParam"));
		}
		
		int []size = getDimensionSize();
		char []collectSigns = getCollectSign();
		int dc = size.length;
		int fc = collectSigns.length;
	
		int vc = dexps.length; // 维表达式个数
		if (lexps == null) lexps = new Expression[vc];
		// lexps defaults to all null, which evaluates every dimension expression for every member.
		if (vc < dc || lexps.length != vc) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("qplus" + mm.getMessage("function.invalidParam"));
		}
		
		if (fexps.length != fc) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("qplus" + mm.getMessage("function.invalidParam"));
		}
		
		// 字段表达式为空则替换成空值表达式
		for (int i = 0; i < fc; ++i) {
			if (fexps[i] == null) {
				fexps[i] = Expression.NULL;
			}
		}
		
		// 用于计算维值
		int []currents = new int[dc];
		Object []obs = new Object[vc];
		// Placeholder objects serve as stale cached lexps values until a computed value replaces
		// them.
		for (int i = 0; i < vc; ++i) {
			obs[i] = new Object();
		}
		
		// 区间表达式计算值
		int []iv_c = new int[vc];
		long []fields = new long[fc];
		
		OutputStream os = openAppendStream();
		// The current index is saved and data pushed on the stack so expressions resolve against
		// the member being processed; finally pops it and restores the index.
		int tempCurrent = data.getCurrentIndex();
		ComputeStack stack = ctx.getComputeStack();
		stack.push(data);
		
		try {
			nextRecord:
			for (int p = 1, len = data.length(); p <= len; ++p) {
				data.setCurrent(p);

				for (int i = dc; i < vc; ++i) {
					if (lexps[i] != null) {
						Object obj = lexps[i].calculate(ctx);
						if (!Variant.isEquals(obj, obs[i])) {
							obs[i] = obj;
							obj = dexps[i].calculate(ctx);
							if (obj == null) {
								// A cached coordinate of 0 also makes later members sharing the
								// same lexps value skip, through the check below.
								iv_c[i] = 0;
								continue nextRecord;
							} else if (obj instanceof Number) {
								iv_c[i] = ((Number)obj).intValue();
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
						}
					} else {
						Object obj = dexps[i].calculate(ctx);
						if (obj == null) continue nextRecord;
						if (obj instanceof Number) {
							iv_c[i] = ((Number)obj).intValue();
						} else {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
					}
					
					if (iv_c[i] < 1) continue nextRecord; // 下标必须大于0否则直接跳过
				}
				
				for (int i = 0; i < dc; ++i) {
					if (lexps[i] != null) {
						Object obj = lexps[i].calculate(ctx);
						if (!Variant.isEquals(obj, obs[i])) {
							obs[i] = obj;
							obj = dexps[i].calculate(ctx);
							if (obj == null) {
								// A null coordinate here becomes 0, which the range check below
								// then skips.
								currents[i] = 0;
							} else if (obj instanceof Number) {
								currents[i] = ((Number)obj).intValue();
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
						}
					} else {
						Object obj = dexps[i].calculate(ctx);
						if (obj == null) continue nextRecord;
						if (obj instanceof Number) {
							currents[i] = ((Number)obj).intValue();
						} else {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
					}
					
					// 越界的记录直接跳过
					if (currents[i] < 1 || currents[i] > size[i]) {
						continue nextRecord;
					}
				}
				
				for (int i = 0; i < fc; ++i) {
					Object value = fexps[i].calculate(ctx);
					if (value == null) {
						fields[i] = Long.MIN_VALUE; // 值为null，写个特殊值
					} else if (value instanceof Number) {
						// Values are scaled and rounded to the nearest long, e.g. 12.345 with
						// scale 100 gives 1234.5, stored as 1235.
						fields[i] = Math.round(((Number)value).doubleValue() * scales[i]);
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException(mm.getMessage("function.paramTypeError"));
					}
				}
				
				writeBuffer(os, currents, fields);
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			stack.pop();			
			data.setCurrent(tempCurrent);
			
			try {
				os.close();
			} catch (IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Reads the format byte and the header fields in writeExternal's order; the records stay in
	 * the file named by fileName.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte();
		baseMatrix = (BaseMatrix)in.readObject();
		fieldNames = (String[])in.readObject();
		scales = (double []) in.readObject();
		dataLength = in.readInt();
		fileName = (String)in.readObject();
		signed = in.readBoolean();
		
		// The transient record buffer is not serialized, so it is rebuilt from the counts just
		// read.
		initBuffer();
	}

	/**
	 * Writes only the header state and the file path, so a deserialized instance reads and appends
	 * to the same file.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);
		out.writeObject(baseMatrix);
		out.writeObject(fieldNames);
		out.writeObject(scales);
		out.writeInt(dataLength);
		out.writeObject(fileName);
		out.writeBoolean(signed);
	}
}
