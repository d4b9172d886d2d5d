/*
 * Stores a numeric cube on disk and folds new data into it by sum, minimum or maximum per field.
 * The file holds a length prefix, a serialized metadata block, and then one block of fixed-size
 * records for each dimension combination, in the order of the combination list. Each field is kept
 * as a big-endian long that has been scaled by a power of ten. The plus methods open the file
 * through a single-window write-back cache, select one combination at a time so that 1-based row
 * numbers become offsets in that combination's block, merge rows, and then reset the selection and
 * close the file. fileError is set to true for the duration of an update, so it stays true if an
 * exception escapes.
 */
package com.valtavan.dm;

import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
import java.io.RandomAccessFile;

/**
 * Metadata fields are stored both in the file header and through writeExternal. Transient fields
 * describe the record layout and the currently selected combination, and they are rebuilt by
 * initLayout and setSubset rather than persisted.
 */
public class FileMatrix implements INumericMatrix {
	private static final long serialVersionUID = 0x3000003;
	
	/**
	 * Cache window sizes in bytes, shared by every instance. openFile raises the size it is given
	 * to at least one record, because a cache refill copies a whole record from the start of its
	 * window.
	 */
	public static int WriteBufSize = 256;
	public static int ReadBufSize = 1024 * 16;
	public static int ReadForWriteBufSize = 256;
	
	private BaseMatrix baseMatrix;
	private DataStruct dataStruct;
	
	/**
	 * One sign per field chooses the merge: '1', '0' and '2' add, 'i' keeps the minimum and 'a'
	 * keeps the maximum. Any other sign makes the merge methods throw.
	 */
	private char[] collectSigns;
	/**
	 * Power of ten for each field; a value v is stored as Math.round(v * scale), so 2 decimals
	 * give a scale of 100 and 1.234 becomes 123.
	 */
	private double[] scales;
	/**
	 * Each mask has bit i set when base dimension i is part of the combination. The list order
	 * fixes the order of the blocks in the file, and after the sorting constructor it places every
	 * superset before its subsets.
	 */
	private int[] combinationMasks;
	
	/**
	 * Byte length of the serialized metadata; cell data starts right after it and the length
	 * prefix, which initLayout counts as 4 bytes.
	 */
	private int metaLength;
	private String fileName;
	
	/**
	 * Exists only between openFile and closeFile; all row reads and writes go through it.
	 */
	private transient RandomFileCache randomFile;
	private transient long dataStart;
	/**
	 * Bytes per record, 8 per field; initLayout adds to this value rather than resetting it.
	 */
	private transient int recordSize;
	private transient int[] fieldOffsets;
	/**
	 * Nonzero while a combination is selected. In that state getDimensionSize, getMatrixLen and
	 * the row methods refer to that combination, and row offsets are measured from subsetDataPos.
	 */
	private transient int subsetMask = 0;
	private transient int[] subsetDims;
	private transient int[] subsetDimSizes;
	private transient long subsetMatrixLen;
	private transient long subsetDataPos = -1;
	/**
	 * Merge identity per field (Long.MIN_VALUE for 'a', Long.MAX_VALUE for 'i', 0 otherwise); each
	 * fresh accumulation starts from a copy of it.
	 */
	private transient long[] defaultValues;
	/**
	 * Scratch space for exactly one record, reused by every row read and write.
	 */
	private transient byte[] rowBuffer;
	
	// 计算过程中置为true，计算出错时保持为true
	private transient boolean fileError = false;
	
	public FileMatrix() {};

	/**
	 * Opens an existing matrix file by reading the length prefix and the metadata block, then
	 * deserializing the fields in the order writeFile wrote them. Any failure is rethrown as
	 * RQException.
	 */
	public FileMatrix(String fileName) {
		this.fileName = fileName;
		try {
			File file = new File(fileName);
			FileInputStream fin = new FileInputStream(file);
			byte [] bytes;
			try {
				metaLength = Variant.readInt(fin);
				bytes = new byte[metaLength];
				fin.read( bytes, 0, metaLength );
			} finally {
				fin.close();
			}
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream oin = new ObjectInputStream(bis);
	
			// Skips the format byte that writeFile writes first.
			oin.readByte();
			baseMatrix = (BaseMatrix) oin.readObject();
			dataStruct = (DataStruct) oin.readObject();
			collectSigns = (char[]) oin.readObject();
			scales = (double[]) oin.readObject();
			combinationMasks = (int[]) oin.readObject();
		} catch (Exception e) {
			throw new RQException( e.getMessage(), e );
		}
		// Needs metaLength and collectSigns, which are set above, to compute dataStart, the field
		// offsets and the defaults.
		initLayout();
	}

	public FileMatrix(int [] dims, String []fieldNames, String [] collects, int [] decimals, String fileName) {
		this(dims, fieldNames, collects, decimals, fileName, null);
	}
	
	/**
	 * Creates a new matrix file in which every cell holds its merge identity. It throws if there
	 * are no fields or if collects or decimals is missing or differs in length from fieldNames.
	 */
	public FileMatrix(int [] dims, String []fieldNames, String [] collects, int [] decimals, String fileName, int []combinationMasks) {
		int fieldCount = fieldNames.length;
		if (fieldCount == 0 || collects == null || decimals == null || fieldCount != collects.length || fieldCount != decimals.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}
		
		baseMatrix = new BaseMatrix(dims);
		dataStruct = new DataStruct(fieldNames);
		collectSigns = new char[fieldCount];
		
		scales = new double[fieldCount];
		for (int i = 0; i < fieldCount; ++i) {
			double scale = 1;
			// Builds 10 to the power of the decimal count, so 3 decimals give a scale of 1000 and
			// 0 or negative decimals give 1.
			for (int j = 0, digit = decimals[i]; j < digit; ++j) {
				scale *= 10;
			}
			scales[i] = scale;
			
			// The first character found, in the order 1, 0, 2, i, a, decides the sign; null or no
			// known character means '1'. For example "ai" gives 'i', because 'i' is tested before
			// 'a'.
			if (collects[i] == null || collects[i].indexOf('1') != -1) {
				collectSigns[i] = '1';
			} else if (collects[i].indexOf('0') != -1) {
				collectSigns[i] = '0';
			} else if (collects[i].indexOf('2') != -1) {
				collectSigns[i] = '2';
			} else if (collects[i].indexOf('i') != -1) {
				collectSigns[i] = 'i';
			} else if (collects[i].indexOf('a') != -1) {
				collectSigns[i] = 'a';
			} else {
				collectSigns[i] = '1';
			}
		}
		this.fileName = fileName;
		
		// Masks are sorted in descending order of their bit-reversed form. When A is a proper
		// subset of B, reversed A is a subset of reversed B and therefore smaller, so B sorts
		// first. With 3 dimensions, {1,3,7,4} reverse to {4,6,7,1}, sort to {7,6,4,1} and revert
		// to {7,3,1,4}.
		if (combinationMasks != null && combinationMasks.length != 0) {
			int dimsCount = dims.length;
			int combinationCount = combinationMasks.length;
			int []tempCombinationMasks = new int[combinationCount];
			for (int i = 0; i < combinationCount; i++) {
				tempCombinationMasks[i] = reverseBits(combinationMasks[i], dimsCount);
			}
			Variant.sortDesc(tempCombinationMasks, 0, combinationCount);
			
			for (int i = 0; i < combinationCount; i++) {
				tempCombinationMasks[i] = reverseBits(tempCombinationMasks[i], dimsCount);
			}
			this.combinationMasks = new int[combinationCount];
			System.arraycopy(tempCombinationMasks, 0, this.combinationMasks, 0, combinationCount);
			
			// A mask with no dimension bits reverses to 0 and sorts to the end, where this check
			// rejects it.
			if (this.combinationMasks[combinationCount-1] < 1 || this.combinationMasks[0] >= (1<<dimsCount)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
			} 
		} else {
			// With no masks given, the only combination is the one with every dimension; 3
			// dimensions give 0b111, which is 7.
			int dimsCount = dims.length;
			int defaultMask = 1;
			for (int i = 1; i < dimsCount; ++i) {
				defaultMask |= (1 << i);
			}
			this.combinationMasks = new int[]{defaultMask};
		}
		
		// The file is written immediately, so constructing the object creates or overwrites
		// fileName on disk.
		try {
			writeFile();
		} catch (IOException ie) {
			throw new RQException(ie.getMessage(), ie);
		}
	}
	
	/**
	 * Serializes the metadata first so that metaLength is known, then lays out records from it,
	 * then writes the header followed by one default record for every row of every combination.
	 */
	private void writeFile() throws IOException {
		int []combinationMasks = this.combinationMasks;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeByte(1);
        oos.writeObject(baseMatrix);
        oos.writeObject(dataStruct);
        oos.writeObject(collectSigns);
        oos.writeObject(scales);
        oos.writeObject(combinationMasks);
        
        oos.flush();
        byte[] bytes = bos.toByteArray();
        metaLength = bytes.length;
        oos.close();
        
        // 根据metaLength计算数据区起始位置及记录布局
        initLayout();
        
        // The default record holds one 8-byte identity per field; with signs '1' and 'a' it is 16
        // bytes, 0 followed by Long.MIN_VALUE.
        int recordSize = this.recordSize;
        ByteArrayOutputStream bos2 = new ByteArrayOutputStream(recordSize);
        DataOutputStream dos = new DataOutputStream(bos2);
        
        char []collectSigns = this.collectSigns;
        for (int i = 0, fieldCount = getFieldCount(); i < fieldCount; ++i) {
    		if (collectSigns[i] == 'a') {
    			dos.writeLong(Long.MIN_VALUE);
    		} else if (collectSigns[i] == 'i') {
    			dos.writeLong(Long.MAX_VALUE);
    		} else {
    			dos.writeLong(0);
    		}
        }
        
        dos.flush();
        byte []buf = bos2.toByteArray();
        dos.close();
        
        // FileOutputStream replaces any existing file of that name. An 8 MB buffer keeps the many
        // small record writes cheap.
        File file = new File(fileName);
        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream out = new BufferedOutputStream(fos, 1024*1024*8);
        try {
	        Variant.writeInt(out, metaLength);
	        out.write(bytes, 0, metaLength);
	        
	        // Blocks follow combinationMasks order; setCombination, aggregateBuffer and
	        // collectTable all rely on this order to find each block's offset.
	        for (int mask : combinationMasks) {
	        	long len = getSubsetLen(mask);
	        	for (long p = 0; p < len; ++p) {
	        		out.write(buf, 0, recordSize);
	        	}
	        }
        } finally {
        	out.close();
        }
	}
	
	/**
	 * Row count of a combination is the product of the sizes of its dimensions; sizes {4,5,6} with
	 * mask 0b101 give 4*6 = 24, and mask 0 gives 1.
	 */
	private long getSubsetLen(int mask) {
		int []dims = this.baseMatrix.getDimensionSize();
		int dimsCount = dims.length;
		long len = 1;
		for (int i = 0; i < dimsCount; ++i) {
			int bit = 1 << i;
			if ((bit & mask) != 0) {
				len *= dims[i];
			}
		}
		return len;
	}

	/**
	 * Mirrors the low dimsCount bits; with dimsCount 3, 0b001 becomes 0b100 and 0b011 becomes
	 * 0b110. Higher bits are dropped.
	 */
	private int reverseBits(int n, int dimsCount) {
		int result = 0;
		// 把低位到高位的顺序反转为高位到低位
		for (int i = dimsCount - 1; i >= 0; --i) {
			int lowestBit = n & 1;
			if (lowestBit == 1) {
				result |= (1 << i);
			}
			n >>= 1;
		}
		return result;
	}

	// 把矩阵的一个组合作为当前的base矩阵使用
	private void setSubset(int mask, long subsetDataStart) {
		// Row access after this point is relative to subsetDataStart, so the caller must pass the
		// real offset of this combination's block.
		this.subsetMask = mask;
		this.subsetDataPos = subsetDataStart;
		this.subsetDims = dimsOf(mask);
		this.subsetDimSizes = getDimSizes(this.subsetDims);
		this.subsetMatrixLen = getSubsetLen(mask);
	}

	/**
	 * Merges the chosen stored fields of one row into cells. Rows are 1-based, so row 1 sits at
	 * the block start; slot i reads field fieldIndexs[i], and -1 leaves slot i untouched.
	 */
	private void accumulateRow(long row, int[] fieldIndexs, long[] cells) {
		RandomFileCache randomFile = this.randomFile;
		randomFile.seek(getSubsetDataPos() + recordSize * (row - 1));
		randomFile.read(rowBuffer);
		
		int []fieldOffsets = this.fieldOffsets;
		char []collectSigns = this.collectSigns;
		for (int i = 0, count = fieldIndexs.length; i < count; ++i) {
			final int fieldIndex = fieldIndexs[i];
			if (fieldIndex != -1) {
				long value = readLong(rowBuffer, fieldOffsets[fieldIndex]);
				switch (collectSigns[fieldIndex]) {
				case '1':
				case '0':
				case '2':
					cells[i] += value;
					break;
				case 'i':
					if (cells[i] > value) {
						cells[i] = value;
					}
					break;
				case 'a':
					if (cells[i] < value) {
						cells[i] = value;
					}
					break;
				default:
					throw new RuntimeException();
				}
			}
		}
	}
	
	/**
	 * Read-modify-write of one row: values[i] is merged into stored field i by its sign, and the
	 * record is written back to the same position.
	 */
	private void mergeRow(long row, long []values) {
		RandomFileCache randomFile = this.randomFile;
		long dataPos = getSubsetDataPos() + recordSize * (row - 1);
		randomFile.seek(dataPos);
		randomFile.read(rowBuffer);
		
		int []fieldOffsets = this.fieldOffsets;
		for (int i = 0, count = values.length; i < count; ++i) {
			long newVal = values[i];
			long oldVal = readLong(rowBuffer, fieldOffsets[i]);
			switch (collectSigns[i]) {
			case '1':
			case '0':
			case '2':
				writeLong(rowBuffer, fieldOffsets[i], oldVal + newVal);
			    break;
			case 'i':
			    if (oldVal > newVal) {
			        writeLong(rowBuffer, fieldOffsets[i], newVal);
			    }
			    break;
			case 'a':
			    if (newVal > oldVal) {
			        writeLong(rowBuffer, fieldOffsets[i], newVal);
			    }
			    break;
			default:
			    throw new RuntimeException();
			}
		}
		
		randomFile.seek(dataPos);
		randomFile.write(rowBuffer);
	}
	
	/**
	 * Like mergeRow, but first brings each incoming value to this matrix's decimals. opts[i] is
	 * this matrix's decimals minus the source's decimals, and scales[i] is 10 to its absolute
	 * value.
	 */
	private void mergeRowMultiplied(long row, long []values, int[] opts, long[] scales) {
		RandomFileCache randomFile = this.randomFile;
		long dataPos = getSubsetDataPos() + recordSize * (row - 1);
		randomFile.seek(dataPos);
		randomFile.read(rowBuffer);
		
		int []fieldOffsets = this.fieldOffsets;
		for (int i = 0, count = values.length; i < count; ++i) {
			int opt = opts[i];
			long newVal = values[i];
			long oldVal = readLong(rowBuffer, fieldOffsets[i]);
			switch (collectSigns[i]) {
			case '1':
			case '0':
			case '2':
				// With own decimals 2 and source decimals 0, opt is 2 and scale is 100, so 5
				// becomes 500; a negative opt divides with integer truncation.
				if (opt > 0) {
					newVal *= scales[i];
				} else if (opt < 0) {
					newVal /= scales[i];
				}
				writeLong(rowBuffer, fieldOffsets[i], oldVal + newVal);
			    break;
			case 'i':
				// Long.MAX_VALUE means no value arrived for a minimum field, so the stored value
				// is left as it is instead of being scaled and compared.
				if (newVal != Long.MAX_VALUE) {
					if (opt > 0) {
						newVal *= scales[i];
					} else if (opt < 0) {
						newVal /= scales[i];
					}
					
					if (oldVal > newVal) {
				        writeLong(rowBuffer, fieldOffsets[i], newVal);
				    }
				}
			    break;
			case 'a':
				if (newVal != Long.MIN_VALUE) {
					if (opt > 0) {
						newVal *= scales[i];
					} else if (opt < 0) {
						newVal /= scales[i];
					}
					
					if (newVal > oldVal) {
				        writeLong(rowBuffer, fieldOffsets[i], newVal);
				    }
				}
			    break;
			default:
			    throw new RuntimeException();
			}
		}
		
		randomFile.seek(dataPos);
		randomFile.write(rowBuffer);
	}
	
	/**
	 * Adds another matrix file into every combination of this one. For each own row it finds the
	 * matching source positions, sums them with accumulate, rescales the result and merges it.
	 * When a stored parent combination is smaller than the source combination, the row is rebuilt
	 * from that parent instead.
	 */
	private void plusFile(FileMatrix otherMatrix, int []allDimMap, int [][][] allDimPositions
			,int []fixedOtherDimNos, int [][]fixedOtherPositions, int []fieldMap) {
		int []combinationMasks = this.combinationMasks;
		int combinationCount = combinationMasks.length;
		int fixedPositionCount = null == fixedOtherDimNos ? 0 : fixedOtherDimNos.length;
		
		int fieldCount = fieldMap.length;
		// Fields mapped to -1 get scale 1 and keep their default cells, so the merge leaves them
		// unchanged.
		int []scaleDigits = new int[fieldCount];
		long []scales = new long[fieldCount];
		int []ownDecimals = this.getDecimalDigits();
		int []otherDecimals = otherMatrix.getDecimalDigits();
		for (int i = 0; i < fieldCount; ++i) {
			if (fieldMap[i] != -1) {
				int scaleDigit = ownDecimals[i] - otherDecimals[fieldMap[i]];
				scaleDigits[i] = scaleDigit;
				
				int digit = scaleDigit < 0 ? -scaleDigit : scaleDigit;
				long tempScale = 1;
				for (int j = 0; j < digit; ++j) {
					tempScale *= 10;
				}
				scales[i] = tempScale;
			} else {
				scales[i] = 1;
			}
		}
		
		long []defaultValues = this.defaultValues;
		long []cells = new long[fieldCount];
		
		// 对于每个组合单独处理
		for (int c = 0; c < combinationCount; ++c) {
			// Row numbers and getDimensionSize now refer to this combination's block.
			this.setCombination(combinationMasks[c]);
			
			int []ownDims = this.subsetDims;
			int ownDimsLen = ownDims.length;
			// Lists the source dimension that each own dimension of this combination needs,
			// followed by the fixed source dimensions, so findCombination can choose a source
			// block that covers them all.
			int totalDimCount = ownDimsLen + fixedPositionCount;
			int []otherMap = new int[totalDimCount];
			if (null != fixedOtherDimNos) {
				System.arraycopy(fixedOtherDimNos, 0, otherMap, ownDimsLen, fixedPositionCount);
			}
			for (int i = 0; i < ownDimsLen; ++i) {
				otherMap[i] = allDimMap[ownDims[i]];
			}
			
			// 在otherMatrix上找一个包含所有需要维的组合
			int otherCombination = otherMatrix.findCombination(otherMap);
			otherMatrix.setCombination(otherCombination);
			
			// A parent is an earlier combination that contains this one. Because the list puts
			// supersets first, the parent has already been updated in this pass.
			int parentCombination = this.findParent(c);
			// Reads from the source unless the own parent is smaller than the source's chosen
			// combination, in which case rolling up the parent costs fewer reads.
			if (parentCombination <= 0 || this.getSubsetLen(parentCombination) >= otherMatrix.getMatrixLen()) {
				int []otherDims = otherMatrix.subsetDims;
				
				// 各维在otherMatrix当前组合中的序号
				int []otherDimIndexes = new int[totalDimCount];
				for (int i = 0; i < ownDimsLen; ++i) {
					otherDimIndexes[i] = MatrixUtil.indexOf(otherDims, allDimMap[ownDims[i]]);
				}
				for (int i = 0; i < fixedPositionCount; ++i) {
					otherDimIndexes[ownDimsLen + i] = MatrixUtil.indexOf(otherDims, fixedOtherDimNos[i]);
				}
				
				// ownDivisors holds the current 1-based coordinate for each own dimension.
				// divisionCodes holds the source positions that map to that coordinate, or null
				// when none map to it.
				int []ownDivisors = new int[ownDimsLen];
				int [][]divisionCodes = new int[totalDimCount][];
				if (null != fixedOtherPositions) {
					System.arraycopy(fixedOtherPositions, 0, divisionCodes, ownDimsLen, fixedPositionCount);
				}
				
				// Every coordinate except the last starts at 1 and the last starts at 0, so the
				// first odometer step produces (1,...,1), which is row 1.
				int lastBaseDimIndex = ownDimsLen - 1;
				for (int i = 0; i < lastBaseDimIndex; i++) {
					ownDivisors[i] = 1;
					divisionCodes[i] = allDimPositions[ownDims[i]][1];
				}
				
				// matrixDivisors[i] is the number of rows sharing a coordinate prefix up to i,
				// minus one; sizes {3,4,5} give {19,4,0}. The entry for the last dimension stays
				// 0.
				int []matrixDivisors = new int[ownDimsLen];
				int []dimSizes = this.getDimensionSize();
				int matrixDivisor = 1;
				for (int i = ownDimsLen - 2; i >= 0; --i) {
					matrixDivisor *= dimSizes[i + 1];
					matrixDivisors[i] = matrixDivisor - 1;
				}
				
				// matrixCount是当前组合的行数
				long matrixCount = this.getMatrixLen();
				for (long n = 1; n <= matrixCount; ++n) {
					// Odometer increment with the last dimension changing fastest, which keeps n
					// equal to the row number of these coordinates.
					for (int t = lastBaseDimIndex; t >= 0; --t) {
						if (ownDivisors[t] < dimSizes[t]) {
							ownDivisors[t]++;
							divisionCodes[t] = allDimPositions[ownDims[t]][ownDivisors[t]];
							break;
						} else {
							ownDivisors[t] = 1;
							divisionCodes[t] = allDimPositions[ownDims[t]][1];
						}
					}
					
					// A null entry means that no source position maps to this coordinate; an empty
					// array marks a matched own dimension that has no source counterpart.
					int t;
					for (t = 0; t < ownDimsLen; ++t) {
						if (divisionCodes[t] == null) {
							break;
						}
					}
					
					if (t == ownDimsLen) {
						// 根据divisionCodes对otherRow进行accumulate的计算
						System.arraycopy(defaultValues, 0, cells, 0, fieldCount);
						// Sums the selected source rows into cells, starting from the identities,
						// for the mapped fields only.
						otherMatrix.accumulate(otherDimIndexes, divisionCodes, fieldMap, cells);
						mergeRowMultiplied(n, cells, scaleDigits, scales);
					} else {
						// 该维值在otherMatrix中没有对应，跳过后面各维的所有行
						n += matrixDivisors[t];
						// Jumps n past every row that shares the unmatched prefix and sets the
						// later coordinates to their maximum, so the next increment carries into
						// dimension t.
						for (int k = t + 1; k < ownDimsLen; ++k) {
							ownDivisors[k] = dimSizes[k];
						}
					}
				}
			} else {
				// Overwrites this combination with a roll-up of the parent, which already holds
				// the data merged in this pass.
				mergeFromFile(parentCombination);
			}
		}
	}

	/**
	 * Merges a buffer of full-dimension coordinates and values into every combination. For each
	 * block it sorts the buffer by that block's dimensions, combines runs of equal projected
	 * coordinates in memory, and writes each run once.
	 */
	private void aggregateBuffer(CoordBuffer reader, int[] opts, long[] scales) {
		int []sizes = baseMatrix.getDimensionSize();
		int []combinations = this.getCombinations();
		int fieldCount = this.collectSigns.length;
		
		long dataStart = this.dataStart;
		for (int combination : combinations) {
			int []cubeDims = dimsOf(combination);
			int dimCount = cubeDims.length;
			int []cubeDimSizes = new int[dimCount];
			long matrixCount = 1;
			for (int i = 0; i < dimCount; ++i) {
				cubeDimSizes[i] = sizes[cubeDims[i]];
				matrixCount *= cubeDimSizes[i];
			}
			
			// Offsets are accumulated in list order, matching the layout written by writeFile.
			setSubset(combination, dataStart);
			dataStart += matrixCount * this.recordSize;
			
			reader.sortByCoord(cubeDims);
			
			int []lastCoords = new int[dimCount];
			long []lastValues = new long[fieldCount];
			int matrixSize = reader.size();
			int []coords = new int[dimCount];
			for (int r = 0; r < matrixSize; ++r) {
				int []tmpCoords = reader.getCoord(r);
				long []values = reader.getValue(r);
				
				// 可以继续累计到lastValues上
				boolean same = true;
				// Projects the full coordinate onto this combination's dimensions and compares it
				// with the pending run.
				for (int i = 0; i < dimCount; ++i) {
					coords[i] = tmpCoords[cubeDims[i]];
					if (coords[i] != lastCoords[i]) {
						same = false;
					}
				}
				
				if (same) {
					combineRow(lastValues, values);
				} else {
					// lastValues写入lastCoords行
					if (lastCoords[0] > 0) {
						// lastCoords starts as zeros and real coordinates start at 1, so a
						// positive first coordinate means a run is pending.
						mergeRowMultiplied(MatrixUtil.p(cubeDimSizes, lastCoords), lastValues, opts, scales);
					}
					System.arraycopy(coords, 0, lastCoords, 0, dimCount);
					System.arraycopy(values, 0, lastValues, 0, fieldCount);
				}
			}
			
			// 写入lastValues
			if (lastCoords[0] > 0) {
				mergeRowMultiplied(MatrixUtil.p(cubeDimSizes, lastCoords), lastValues, opts, scales);
			}
		}
	}
	
	/**
	 * Adds an in-memory NumericMatrix into every combination. It uses the same odometer walk and
	 * row skipping as plusFile, but each row sums its source cells through aggregateDims and there
	 * is no roll-up from a parent.
	 */
	private void plusNumeric(NumericMatrix otherMatrix, int []allDimMap, int [][][] allDimPositions, int []fixedDimNos
			,int [][]otherFixedPos, int []fieldMap) {
		int []combinationMasks = this.combinationMasks;
		int fixedCount = null == fixedDimNos ? 0 : fixedDimNos.length;
		
		int fieldCount =  fieldMap.length;
		int []scaleDigits = new int[fieldCount];
		long []scales = new long[fieldCount];
		int []ownDecimals = this.getDecimalDigits();
		int []otherDecimals = otherMatrix.getDecimalDigits();
		for (int i = 0; i < fieldCount; ++i) {
			if (fieldMap[i] != -1) {
				int scaleDigit = ownDecimals[i] - otherDecimals[fieldMap[i]];
				scaleDigits[i] = scaleDigit;
				
				int digit = scaleDigit < 0 ? -scaleDigit : scaleDigit;
				long tempScale = 1;
				for (int j = 0; j < digit; ++j) {
					tempScale *= 10;
				}
				scales[i] = tempScale;
			} else {
				scales[i] = 1;
			}
		}
		
		long []values = new long[fieldCount];
		long []defaultValues = this.defaultValues;
		
		for (int combination : combinationMasks) {
			this.setCombination(combination);
			
			int []baseDims = this.subsetDims;
			
			int baseDimCount = baseDims.length;
			// allMap lists the source dimension for each own dimension of this combination,
			// followed by the fixed source dimensions; allDimValues lists the positions selected
			// in each.
			int []allMap = new int[baseDimCount + fixedCount];
			
			int []base = new int[baseDimCount];
			int [][]allDimValues = new int[allMap.length][];
			
			if (null != fixedDimNos) {
				System.arraycopy(fixedDimNos, 0, allMap, baseDimCount, fixedCount);
				System.arraycopy(otherFixedPos, 0, allDimValues, baseDimCount, fixedCount);
			}
			
			for (int i = 0; i < baseDimCount; i++) {
				allMap[i] = allDimMap[baseDims[i]];
			}
			
			// Every coordinate except the last starts at 1 and the last at 0, so the first step
			// yields row 1.
			int lastBaseDimIndex = baseDimCount - 1;
			for (int i = 0; i < lastBaseDimIndex; i++) {
				base[i] = 1;
				allDimValues[i] = allDimPositions[baseDims[i]][1];
			}
			
			// x[i] is the product of the sizes after i, minus one; it is the number of extra rows
			// skipped when coordinate i has no match.
			int []x = new int[baseDimCount];
			int []allDimCounts = this.getDimensionSize();
			int xx = 1;
			for (int i = baseDimCount - 2; i >= 0; --i) {
				xx *= allDimCounts[i + 1];
				x[i] = xx - 1;
			}
			
			for (long n = 1, matrixCount = this.getMatrixLen(); n <= matrixCount; ++n) {
				int t;
				for (t = lastBaseDimIndex; t >= 0; --t) {
					if (base[t] < allDimCounts[t]) {
						base[t]++;
						allDimValues[t] = allDimPositions[baseDims[t]][base[t]];
						break;
					} else {
						base[t] = 1;
						allDimValues[t] = allDimPositions[baseDims[t]][1];
					}
				}
				for (t = 0; t < baseDimCount; t++) {
					if (allDimValues[t] == null) {
						break;
					}
				}
				
				// Each own dimension has matching positions, so this row receives the source
				// aggregate after decimal rescaling.
				if (t == baseDimCount) {
					System.arraycopy(defaultValues, 0, values, 0, values.length);
					otherMatrix.aggregateDims(allMap, allDimValues, fieldMap, values);
					mergeRowMultiplied(n, values, scaleDigits, scales);
				} else {
					// 该维值在被加矩阵中没有对应，跳过后面各维的所有行
					n += x[t];
					// Coordinates after t are set to their maximum so that the next odometer step
					// carries into t.
					for (int k = t + 1; k < baseDimCount; ++k) {
						base[k] = allDimCounts[k];
					}
				}
			}
		}
	}

	/**
	 * Streams fixed-length records from a QueueMatrix. Records that locate into this matrix are
	 * collected in batches of 16K coordinate/value pairs, and each batch is merged into every
	 * combination through aggregateBuffer.
	 */
	private void plusQueue(QueueMatrix queue, int []dims, Sequence []keys, int []fields, String opt) {
		int fieldCount = fields.length;
		int scaleDigits[] = new int[fieldCount];
		long scales[] = new long[fieldCount];
		
		int []decimals;
		decimals = this.getDecimalDigits();
		int []otherDecimals = queue.getDecimalDigits();
		for (int i = 0; i < fieldCount; ++i) {
			if (fields[i] != -1) {
				int scaleDigit = decimals[i] - otherDecimals[fields[i]];
				scaleDigits[i] = scaleDigit;
				
				int digit = scaleDigit < 0 ? -scaleDigit : scaleDigit;
				long tempScale = 1;
				for (int j = 0; j < digit; ++j) {
					tempScale *= 10;
				}
				scales[i] = tempScale;
			} else {
				scales[i] = 1;
			}
		}
		
		int dimensionCount = this.getDimensionCount();
		int []cubeDims = baseMatrix.getDimensionSize();
		int []dimValues = queue.getDimensionSize();
		int dimCount = dimValues.length;
		
		int []dimMap = new int[dims.length];
		
		int [][]dimPositions = new int[dims.length][];
		for (int i = 0, cnt = dimMap.length; i < cnt; ++i) {
			// dims holds 1-based queue dimension numbers; zero or a negative number means the key
			// picks a single coordinate of this matrix instead.
			if (dims[i] > dimCount) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}
			
			Sequence seq = keys[i];
			int len = seq.length();
			
			int dimNo = dims[i] - 1;
			dimMap[i] = dimNo;
			// An empty key sequence returns before anything is written.
			if (dimNo >= 0) {
				// 主键在矩阵中的维序位置
				if (len == 0) {
					return;
				}
				
				int []dimCounts = dimValues;
				int otherDimCount = dimCounts[dimNo];
				if (len > otherDimCount) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				// origin[j] holds the number given for queue position j (1-based); null entries
				// leave 0.
				int []origin = new int[otherDimCount + 1];
				dimPositions[i] = origin;
				for (int j = 1; j <= len; ++j) {
					Object obj = seq.get(j);
					if (obj == null) {
						continue;
					}
					
					if (!(obj instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("plus" + mm.getMessage("function.invalidParam"));
					}
					
					int pos = ((Number)obj).intValue();
					origin[j] = pos;
				}

			} else if (len == 1 && i < dimensionCount) {
				// A dimension with no queue counterpart must name exactly one coordinate; a null
				// coordinate or one outside 1..size makes the call return without changes.
				Object obj = seq.get(1);
				if (obj == null) {
					return;
				}
				
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				int []origin = new int[1];
				dimPositions[i] = origin;
				origin[0] = ((Number)obj).intValue();
				if (origin[0] < 1 || origin[0] > cubeDims[i]) {
					return;
				}

			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}
		}
		
		int []dimNos = dimMap;
		int []destPos = new int[dimensionCount];
		long []cells = new long[scaleDigits.length];
		System.arraycopy(defaultValues, 0, cells, 0, cells.length);
		
		byte []buf = new byte [queue.getRecordLength()];
		int size = buf.length;
		// replaced is false only when opt contains 'a', and it is passed to fillValues.
		boolean replaced = opt == null || opt.indexOf('a') == -1;
		// Stays true if anything below throws; it is cleared only at the end.
		fileError = true;
		InputStream is = queue.openInputStream();
		char []collectSigns = this.collectSigns;
		
		try {
			openFile("rw", WriteBufSize);
			
			int pairSize= 1024*16;
			CoordBuffer lastRow = new CoordBuffer(pairSize);
			// Stops at the first short read, so a trailing partial record is ignored.
			while (is.read(buf) == size) {
				if (queue.locateDimensions(buf, dimNos, dimPositions, cubeDims, destPos)) {
					queue.fillValues(buf, fields, cells, collectSigns, replaced);
					lastRow.add(destPos, cells);
					// A full buffer is merged into the file and cleared, which bounds memory at
					// pairSize pairs.
					if (lastRow.size() == pairSize) {
						aggregateBuffer(lastRow, scaleDigits, scales);
						lastRow.clear();
					}
				}
			}
			
			if (lastRow.size() > 0) {
				aggregateBuffer(lastRow, scaleDigits, scales);
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			// The input is closed and the selection and file are released even when merging fails.
			try {
				is.close();
			} catch (IOException ie) {
				throw new RQException(ie.getMessage(), ie);
			}
			resetSubset();
			closeFile();
		}
		fileError = false;
	}
	
	/**
	 * Evaluates keys and values against each row of table and returns a new table with fields d0..
	 * for dimensions and v0.. for values. Rows with a missing, non-positive or out-of-range key
	 * are left out.
	 */
	private static Table buildTable(Sequence table, Expression []keys, Expression []filters
			,Expression []values, int []dims, String opt, Context ctx) {
		int keyCount = keys.length, dimCount = dims.length;
		int valueCount = values.length;
		int fieldCount = dimCount + valueCount;
		String []names = new String[fieldCount];
		for (int i = 0; i < dimCount; ++i) {
			names[i] = "d" + i;
		}
		
		for (int i = 0; i < valueCount; ++i) {
			names[dimCount+i] = "v" + i;
		}
		
		// With opt containing '0' and a Table source, each source row is set to null once it has
		// been copied.
		boolean isOldTable = (table instanceof Table) && opt != null && opt.indexOf('0') != -1;
		Table vtable;
		int len = table.length();
		vtable = new Table(names, len);
		
		int tmpCurrent = table.getCurrentIndex();
		ComputeStack stack = ctx.getComputeStack();
		stack.push(table);
		try {
			int []tmpDims = new int[keyCount];

			// Each slot starts as a fresh Object, so the first filter value never equals it and
			// the key is computed on the first row.
			Object []lastFilters = new Object[keyCount];
			for (int i = 0; i < keyCount; ++i) {
				lastFilters[i] = new Object();
			}
			
			Object []vs = new Object[fieldCount];
			for (int t = 1; t <= len; ++t) {
				table.setCurrent(t);
				int i;
				// Keys after the matrix dimensions are only checked: each must give an integer of
				// at least 1, otherwise the row is skipped.
				for (i = dimCount; i < keyCount; ++i) {
					// With a filter, the key is recomputed only when the filter value changes;
					// otherwise the previous tmpDims, and for dimensions the previous vs entry,
					// are reused.
					if (filters[i] != null) {
						Object value = filters[i].calculate(ctx);
						if (!Variant.isEquals(value, lastFilters[i])) {
							lastFilters[i] = value;
							value = keys[i].calculate(ctx);
							if (value == null) {
								tmpDims[i] = 0;
								break;
							}
							
							if (!(value instanceof Number)) {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
							tmpDims[i] = ((Number)value).intValue();
						}
					} else {
						Object value = keys[i].calculate(ctx);
						if (value == null) {
							break;
						}
						
						if (!(value instanceof Number)) {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
						
						tmpDims[i] = ((Number)value).intValue();
					}
					
					if (tmpDims[i] < 1) {
						break;
					}
				}
				
				// A break above leaves i short of keyCount, which marks the row as rejected.
				if (i != keyCount) {
					continue;
				}
				
				for (i = 0; i < dimCount; ++i) {
					if (filters[i] != null) {
						Object value = filters[i].calculate(ctx);
						if (!Variant.isEquals(value, lastFilters[i])) {
							lastFilters[i] = value;
							value = keys[i].calculate(ctx);
							if (value == null) {
								tmpDims[i] = 0;
								break;
							}
							
							if (!(value instanceof Number)) {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
							vs[i] = value;
							tmpDims[i] = ((Number)value).intValue();
						}
					} else {
						Object value = keys[i].calculate(ctx);
						if (value == null) {
							break;
						}
						
						if (!(value instanceof Number)) {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
						
						vs[i] = value;
						tmpDims[i] = ((Number)value).intValue();
					}
					
					// Dimension keys must fall within 1..size of this matrix.
					if (tmpDims[i] < 1 || tmpDims[i] > dims[i]) {
						break;
					}
				}
				
				if (i != dimCount) {
					continue;
				}
				
				for (i = 0; i < valueCount; ++i) {
					vs[dimCount+i] = values[i].calculate( ctx );
				}
				vtable.newLast( vs );
				// Releases the processed source row to free memory.
				if (isOldTable) {
					table.set(t, null);
				}
			}
		} finally {
			stack.pop();
			table.setCurrent( tmpCurrent );
		}
		
		return vtable;
	}
	
	/**
	 * Merges the built table into every combination. The rows are sorted by the combination's
	 * d-fields, consecutive rows with equal coordinates are combined, and each run is merged into
	 * its stored row with mergeRow.
	 */
	private void collectTable(Table table, String opt) {
		int []sizes;
		int len = table.length();
		if (len == 0) {
			return;
		}
		
		sizes = baseMatrix.getDimensionSize();
		int []combinations = this.getCombinations();
		char []signs = this.getCollectSign();
		int fieldCount = signs.length;
		int dimCount = sizes.length;
		
		// With opt containing 'a', sign '0' counts non-null values and sign '2' stores squares.
		// Without 'a', every sign stores the plain scaled value.
		boolean isKeepOld = (opt != null && opt.indexOf('a') != -1);
		
		long dataStart = this.dataStart;
		for (int combination : combinations) {
			int []cubeDims = dimsOf(combination);
			int cubeDimCount = cubeDims.length;
			int []cubeDimSizes = new int[cubeDimCount];
			long matrixCount = 1;
			for (int i = 0; i < cubeDimCount; ++i) {
				cubeDimSizes[i] = sizes[cubeDims[i]];
				matrixCount *= cubeDimSizes[i];
			}
			
			setSubset(combination, dataStart);
			dataStart += matrixCount * this.recordSize;
			
			// Dimension fields come first in the built table, so dimension numbers double as field
			// indexes for sorting and reading.
			table.sortFields(cubeDims);
			
			int []lastCoords = new int[cubeDimCount];
			long []lastValues = new long[fieldCount];
			int []coords = new int[cubeDimCount];
			long []values = new long[fieldCount];
			double []scales = this.scales;
			for (int r = 1; r <= len; ++r) {
				Record record= (Record) table.get(r);
				
				// 可以继续累计到lastValues上
				boolean same = true;
				int k;
				// Records with a coordinate outside 1..size for this combination are skipped.
				for (k = 0; k < cubeDimCount; ++k) {
					coords[k] = ((Number)record.getFieldValue(cubeDims[k])).intValue();
					if (coords[k] != lastCoords[k]) {
						same = false;
					}
					
					if (coords[k] < 1 || coords[k] > cubeDimSizes[k]) {
						break;
					}
				}
				
				// 坐标越界的记录不参与计算
				if (k != cubeDimCount) {
					continue;
				}
				
				if (isKeepOld) {
					for (int i = 0; i < fieldCount; ++i) {
						Object value = record.getFieldValue(dimCount+i);
						// A null value becomes the merge identity, so it does not change the
						// stored result.
						if (value == null) {
							switch (signs[i]) {
							case 'i':
								values[i] = Long.MAX_VALUE;
								break;
							case 'a':
								values[i] = Long.MIN_VALUE;
								break;
							default:
								values[i] = 0;
							}
						} else if (signs[i] == '0') {
							// Each non-null value counts as one unit in stored form; with scale
							// 100 it adds 100, which reads back as 1.
							values[i] = (long)scales[i];
						} else {
							if (value instanceof Number) {
								double val = ((Number)value).doubleValue();
								if (signs[i] == '2') {
									// A value of 3 with scale 100 stores round(900), so the field
									// sums squares.
									values[i] = Math.round(val*val*scales[i]);
								} else {
									values[i] = Math.round(val*scales[i]);
								}
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("function.paramTypeError"));
							}
						}
					}
				} else {
					for (int i = 0; i < fieldCount; ++i) {
						Object value = record.getFieldValue(dimCount+i);
						if (value == null) {
							switch (signs[i]) {
							case 'i':
								values[i] = Long.MAX_VALUE;
								break;
							case 'a':
								values[i] = Long.MIN_VALUE;
								break;
							default:
								values[i] = 0;
							}
						} else {
							if (value instanceof Number) {
								double val = ((Number)value).doubleValue();
								// With scale 100, 1.234 becomes Math.round(123.4) = 123.
								values[i] = Math.round(val*scales[i]);
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("function.paramTypeError"));
							}
						}
					}
				}
				
				if (same) {
					combineRow(lastValues, values);
				} else {
					// lastValues写入lastCoords行
					if (lastCoords[0] > 0) {
						mergeRow(MatrixUtil.p(cubeDimSizes, lastCoords), lastValues);
					}
					System.arraycopy(coords, 0, lastCoords, 0, cubeDimCount);
					System.arraycopy(values, 0, lastValues, 0, fieldCount);
				}
			}
			
			// 写入lastValues
			if (lastCoords[0] > 0) {
				mergeRow(MatrixUtil.p(cubeDimSizes, lastCoords), lastValues);
			}
		}
	}
	
	/**
	 * The cache window is raised to at least one record, because a refill copies a whole record
	 * starting at the window's first byte.
	 */
	void openFile(String mode, int bufSize) {
		if (bufSize < recordSize) {
			bufSize = recordSize;
		}
		randomFile = new RandomFileCache(fileName, mode, bufSize);
	}

	/**
	 * Big-endian decoding of 8 bytes, matching DataOutputStream.writeLong and writeLong below. The
	 * low three bytes fit in a non-negative int, so int arithmetic is enough for them.
	 */
	private static long readLong(byte []bytes, int start) {
		return	(((long)bytes[start++] << 56) +
				((long)(bytes[start++] & 255) << 48) +
				((long)(bytes[start++] & 255) << 40) +
				((long)(bytes[start++] & 255) << 32) +
				((long)(bytes[start++] & 255) << 24) +
				((bytes[start++] & 255) << 16) +
				((bytes[start++] & 255) <<  8) +
				((bytes[start] & 255) <<  0));
	}
	
	/**
	 * Big-endian encoding into the record buffer at start.
	 */
	private static void writeLong(byte []bytes, int start, long val) {
		bytes[start++] = (byte)(val >>> 56);
		bytes[start++] = (byte)(val >>> 48);
		bytes[start++] = (byte)(val >>> 40);
		bytes[start++] = (byte)(val >>> 32);
		bytes[start++] = (byte)(val >>> 24);
		bytes[start++] = (byte)(val >>> 16);
		bytes[start++] = (byte)(val >>> 8);
		bytes[start] = (byte)(val >>> 0);
	}
	
	// 从后往前查找包含所有指定维的组合
	int findCombination( int []dims ) {
		// Returns the last combination in list order that contains every dimension in dims,
		// ignoring negative entries, and throws when none does. Since subsets follow their
		// supersets, any matching subset of the result would have been found first.
		int dimSize = dims.length;
		int []currentCuboidArray = this.getCombinations();
		for (int i = currentCuboidArray.length - 1; i >= 0; --i) {
			int cuboid = currentCuboidArray[i];
			
			int j;
			for (j = 0; j < dimSize; ++j) {
				if (dims[j] >= 0 && (cuboid & (1 << dims[j])) == 0) {
					break;
				}
			}
			if (j == dimSize) {
				return cuboid;
			}
		}
		
		MessageManager mm = EngineMessage.get();
		throw new RQException( mm.getMessage( "matrix.combNotFound" ) );
	}
	
	/**
	 * Returns the indexes whose value equals key, or null when there are none. For {0,2,1,2} and
	 * key 2 it returns {1,3}; index 0 holds 0 and keys start at 1, so index 0 never matches.
	 */
	private int[] positionsOf(int[] allIndexes, int key) {
		IntArrayList list = new IntArrayList();
		for (int i = 0, count = allIndexes.length; i < count; ++i) {
			if (allIndexes[i] == key) {
				list.addInt(i);
			}
		}
		
		if (list.size() == 0) {
			return null;
		}
		
		return list.toIntArray();
	}

	
	// indexes[]中的0代表某个维全部要
	private void accumulateSubset(int[] indexes, int dimIndex, long[] cells) {
		// Recursively sums rows of the selected combination into cells. indexes has one 1-based
		// coordinate per dimension, and 0 means all coordinates of that dimension; every 0 is
		// restored before returning.
		int []allDimCounts = this.getDimensionSize();
		// At the last dimension, all coordinates are consecutive rows starting at the row for
		// coordinate 1, so they are read with rowId + i.
		if (dimIndex == indexes.length - 1) {
			if (indexes[dimIndex] == 0) {
				indexes[dimIndex] = 1;
				
				long rowId = MatrixUtil.p(allDimCounts, indexes);
				for (int i = 0, dimCount = allDimCounts[dimIndex]; i < dimCount; ++i) {
					readRow(rowId + i, cells);
				}
				indexes[dimIndex] = 0;
			} else {
				readRow(MatrixUtil.p(allDimCounts, indexes), cells);
			}
		} else {
			if (indexes[dimIndex] == 0) {
				for (int i = 1, dimLen = allDimCounts[dimIndex]; i <= dimLen; ++i) {
					indexes[dimIndex] = i;
					accumulateSubset(indexes, dimIndex + 1, cells);
				}
				indexes[dimIndex] = 0;
			} else {
				accumulateSubset(indexes, dimIndex + 1, cells);
			}
		}
	}
	
	/**
	 * Walks the positions chosen for each dimension, with null meaning the whole dimension, and
	 * merges the selected fields of every addressed row into cells. base collects the coordinates
	 * of the current row.
	 */
	private void accumulateRec(int[][] allDimValues, int[] base, int dimIndex, int fields[], long []cells) {
		int []dimValues = allDimValues[dimIndex];
		int []allDimCounts = this.getDimensionSize();
		if (dimIndex == allDimValues.length - 1) {
			if (null == dimValues) {
				base[dimIndex] = 1;
				long rowId = MatrixUtil.p(allDimCounts, base);
				for (int i = 0, dimLen = allDimCounts[dimIndex]; i < dimLen; ++i) {
					accumulateRow(rowId + i, fields, cells);
				}
			} else {
				// Positions in the last dimension are read as offsets from the first one, since
				// that dimension changes fastest in row numbering; {2,5} reads rows r and r+3.
				int orign = dimValues[0];
				base[dimIndex] = orign;
				long rowId = MatrixUtil.p(allDimCounts, base);
				accumulateRow(rowId, fields, cells);
				for (int i = 1, count = dimValues.length; i < count; ++i) {
					accumulateRow(rowId + dimValues[i] - orign, fields, cells);
				}
			}
		} else {
			if (null == dimValues) {
				for (int i = 1, dimLen = allDimCounts[dimIndex]; i <= dimLen; ++i) {
					base[dimIndex] = i;
					accumulateRec(allDimValues, base, dimIndex + 1, fields, cells);
				}
			} else {
				for (int i = 0, count = dimValues.length; i < count; ++i) {
					base[dimIndex] = dimValues[i];
					accumulateRec(allDimValues, base, dimIndex + 1, fields, cells);
				}
			}
		}
	}
	
	/**
	 * Merges newValues into oldValues in place by sign, the same rule used for stored rows.
	 */
	private void combineRow(long []oldValues, long []newValues) {
		for (int i = 0, count = newValues.length; i < count; ++i) {
			switch (collectSigns[i]) {
			case '1':
			case '0':
			case '2':
				oldValues[i] += newValues[i];
				break;
			case 'i':
				if (oldValues[i] > newValues[i]) {
					oldValues[i] = newValues[i];
				}
				break;
			case 'a':
				if (oldValues[i] < newValues[i]) {
					oldValues[i] = newValues[i];
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}
	
	// 把矩阵中的指定位置的值累加到cells上面
	private void accumulate(int []dimNos, int [][]dimValues, int []fieldNos, long []cells) {
		// Expands the per-key position lists to one list per dimension of the selected
		// combination. Dimensions that are not given, or have a negative number, stay null,
		// meaning all coordinates are summed.
		int dimCount = this.getDimensionCount();
		int [][]allDimValues = new int[dimCount][];
		for (int i = 0; i < dimNos.length; ++i) {
			if (dimNos[i] >= 0) {
				allDimValues[dimNos[i]] = dimValues[i];
			}
		}
		
		accumulateRec(allDimValues, new int[dimCount], 0, fieldNos, cells);
	}
	
	/**
	 * Places field i at byte 8*i, so 3 fields give offsets 0, 8 and 16 and a record size of 24,
	 * and fills the merge identities.
	 */
	private void initLayout() {
		int fieldCount = getFieldCount();
		fieldOffsets = new int[fieldCount];
		defaultValues = new long[fieldCount];
		for (int i = 0; i < fieldCount; ++i) {
			fieldOffsets[i] = recordSize;
			recordSize += 8;
			
			if (collectSigns[i] == 'a') {
				defaultValues[i] = Long.MIN_VALUE;
			} else if (collectSigns[i] == 'i') {
				defaultValues[i] = Long.MAX_VALUE;
			} else {
				defaultValues[i] = 0;
			}
		}
		
		// The 4 accounts for the int length prefix that precedes the metadata.
		dataStart = metaLength + 4;
		rowBuffer = new byte[recordSize];
	}

	// 当前组合对应的子矩阵的维序
	int[] dimsOf(int combination) {
		// Lists the dimension numbers whose bits are set, in ascending order; 0b101 gives {0,2}.
		int dimCount = baseMatrix.getDimensionCount();
		IntArrayList list = new IntArrayList(dimCount);
		for (int i = 0; i < dimCount; ++i) {
			int mask = 1 << i;
			if ((combination & mask) != 0) {
				list.addInt(i);
			}
		}
		
		return list.toIntArray();
	}

	/**
	 * Merges every field of one row of the selected combination into cells by sign.
	 */
	private void readRow(long row, long[] cells) {
		RandomFileCache randomFile = this.randomFile;
		randomFile.seek(getSubsetDataPos() + recordSize * (row-1));
		randomFile.read(rowBuffer);
		
		int []fieldOffsets = this.fieldOffsets;
		char []collectSigns = this.collectSigns;
		for (int i = 0, count = collectSigns.length; i < count; ++i) {
			long value = readLong(rowBuffer, fieldOffsets[i]);
			switch (collectSigns[i]) {
			case '1':
			case '0':
			case '2':
				cells[i] += value;
				break;
			case 'i':
				if (cells[i] > value) {
					cells[i] = value;
				}
				break;
			case 'a':
				if (cells[i] < value) {
					cells[i] = value;
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Looks up the base size of each listed dimension, giving the sizes of a combination.
	 */
	private int[] getDimSizes(int []dims) {
		int count = dims.length;
		int []baseSizes = this.baseMatrix.getDimensionSize(); 
		int []sizes = new int[count];
		for (int i = 0; i < count; ++i) {
			sizes[i] = baseSizes[dims[i]];
		}
		return sizes;
	}

	/**
	 * Flushes and releases the cache; calling it twice is harmless because the reference is
	 * cleared.
	 */
	void closeFile() {
		if (randomFile != null) {
			randomFile.close();
			randomFile = null;
		}
	}
	
	/**
	 * Finds the combination's block by adding up the byte lengths of the blocks before it. With
	 * sizes {4,5}, combinations {3,1,2} and 16-byte records, mask 1 starts 320 bytes after
	 * dataStart and mask 2 starts 384 bytes after it. Throws if the mask is not stored.
	 */
	void setCombination(int combination) {
		long subsetDataStart = this.dataStart;
		int []combinationArray = this.getCombinations();
		for (int i = 0, count = combinationArray.length; i < count; ++i) {
			if (combination == combinationArray[i]) {
				setSubset(combination, subsetDataStart);
				return;
			} else {
				subsetDataStart += recordSize * getSubsetLen(combinationArray[i]);
			}
		}
		throw new RuntimeException();
	}
	
	/**
	 * Overwrites one row of the selected combination with cells, without merging.
	 */
	private void writeRow(long row, long[] cells) {
		int []fieldOffsets = this.fieldOffsets;
		for (int i = 0, count = cells.length; i < count; ++i) {
			writeLong(rowBuffer, fieldOffsets[i], cells[i]);
		}
			
		long rowPos = getSubsetDataPos() + recordSize * (row-1);
		RandomFileCache randomFile = this.randomFile;
		randomFile.seek(rowPos);
		randomFile.write(rowBuffer);
	}

	private long getSubsetDataPos() {
		return subsetDataPos;
	}

	// 在序号index之前的组合中查找包含该组合的父组合，找不到返回-1
	private int findParent(int index) {
		// Searches backward from index-1 and returns the nearest earlier mask that contains every
		// bit of this one, or -1 if there is none.
		int []combinationMasks = this.combinationMasks;
		int current = combinationMasks[index];
		for (int i = index-1; i >= 0; --i) {
			if ((current & combinationMasks[i]) == current) {
				return combinationMasks[i];
			}
		}
		return -1;
	}
	
	/**
	 * Returns every size and length query to the full base matrix.
	 */
	void resetSubset() {
		subsetMask = 0;
		subsetDataPos = -1;
		subsetDims = null;
		subsetDimSizes = null;
		subsetMatrixLen = 0;
	}
	
	// 当前组合是父组合mask的子组合时，从本文件中父组合的数据merge
	private void mergeFromFile(int mask) {
		// Writes cached changes first, because the parent block is read back through a second
		// handle on the same file below.
		try {
			randomFile.flush();
		} catch (IOException ie) {
			throw new RQException(ie.getMessage(), ie);
		}
		
		long []defaultValues = this.defaultValues;
		// A separate reader on the same file, so selecting the parent there leaves this object's
		// own selection untouched.
		FileMatrix fileMatrix = new FileMatrix(fileName);
		try {
			fileMatrix.openFile("r", ReadForWriteBufSize);
			fileMatrix.setCombination(mask);
			
			int fieldCount = this.collectSigns.length;
			
			int []subsetDims = this.subsetDims;
			int []parentSubsetDims = fileMatrix.subsetDims;
			int []subsetDimSizes = this.subsetDimSizes;
			int subsetDimCount = subsetDims.length, parentSubsetDimCount = parentSubsetDims.length;

			// map[i] is the index within the parent of this combination's dimension i. Parent
			// dimensions not listed in map stay 0 in indexes, which makes accumulateSubset sum
			// over them.
			int []map = new int[subsetDimCount];
			for (int i = 0; i < subsetDimCount; i++) {
				map[i] = MatrixUtil.indexOf(parentSubsetDims, subsetDims[i]);
			}
			
			// 开始进行merge

			int [] xs = new int[subsetDimCount];
			int [] indexes = new int[parentSubsetDimCount];
			int sizeLen = subsetDimCount - 1;
			for (int i = 0; i < sizeLen; ++i) {
				xs[i] = 1;
				indexes[map[i]] = 1;
			}
			
			long []cells = new long[fieldCount];
			// Same odometer as the plus methods: row i has coordinates xs, and indexes mirrors
			// them in parent order.
			for (long i = 1, len = this.getMatrixLen(); i <= len; ++i) {
				int t;
				for (t = sizeLen; t >= 0; --t) {
					if (xs[t] < subsetDimSizes[t]) {
						xs[t]++;
						indexes[map[t]]++;
						break;
					} else {
						xs[t] = 1;
						indexes[map[t]] = 1;
					}
				}
				System.arraycopy(defaultValues, 0, cells, 0, cells.length);
				fileMatrix.accumulateSubset(indexes, 0, cells);
				// The rolled-up value replaces whatever the row held before.
				writeRow(i, cells);
			}

		} finally {
			fileMatrix.closeFile();
		}
	}
	
	/**
	 * Returns the internal array itself, so changes made by the caller affect this matrix.
	 */
	public char[] getCollectSign() {
		return collectSigns;
	}
	
	public int[] getCombinations() {
		return combinationMasks;
	}

	/**
	 * Recovers decimal counts by counting factors of ten in each scale; 1000 gives 3 and 1 gives
	 * 0.
	 */
	public int[] getDecimalDigits() {
		double []scales = this.scales;
		int []decimals = new int[scales.length];
		for (int i = 0, count = scales.length; i < count; ++i) {
			long tmpScale = (long)scales[i];
			int otherDecimalPos = 0;
			while ( tmpScale >= 10 ) {
				tmpScale /= 10;
				otherDecimalPos++;
			}
			
			decimals[i] = otherDecimalPos;
		}
		
		return decimals;
	}

	public int getDimensionCount() {
		if (this.subsetMask > 0) {
			return this.subsetDims.length;
		} else {
			return baseMatrix.getDimensionCount();
		}
	}

	public int[] getDimensionSize() {
		if (subsetMask != 0) {
			return subsetDimSizes;
		} else {
			return baseMatrix.getDimensionSize();
		}
	}

	public int getFieldCount() {
		return collectSigns.length;
	}

	public int getFieldIndex(String fieldName) {
		return dataStruct.getFieldIndex(fieldName);
	}

	public String[] getFieldNames() {
		return dataStruct.getNormalFieldNames();
	}

	// 读取指定行中所选字段的值
	public void getFieldValues(long row, int[] fields, long[] result) {
		// Returns raw stored longs, still scaled, for the chosen fields of one row; slots with -1
		// are left unchanged.
		RandomFileCache randomFile = this.randomFile;
		randomFile.seek(getSubsetDataPos() + recordSize * (row-1));
		randomFile.read(rowBuffer);
		
		int []fieldOffsets = this.fieldOffsets;
		for (int i = 0, count = fields.length; i < count; ++i) {
			if (fields[i] != -1) {
				result[i] = readLong(rowBuffer, fieldOffsets[fields[i]]);
			}
		}
	}

	/**
	 * Row count of the selected combination, or of the full matrix when none is selected.
	 */
	public long getMatrixLen() {
		if ( subsetMask != 0 ) {
			return subsetMatrixLen;
		} else {
			return baseMatrix.getMatrixLen();
		}
	}

	public static int getReadBufSize() {
		return ReadBufSize;
	}

	public static int getReadForWriteBufSize() {
		return ReadForWriteBufSize;
	}

	public static int getWriteBufSize() {
		return WriteBufSize;
	}

	/**
	 * True after an update that ended in an exception, since each plus method clears the flag only
	 * on success.
	 */
	public boolean isFileErrror() {
		return fileError;
	}

	/**
	 * Delegates to the base matrix regardless of which combination is selected.
	 */
	public long p(int[] indexes) {
		return baseMatrix.p(indexes);
	}

	public int pc(long matrixPos, int dimIndex) {
		return baseMatrix.pc(matrixPos, dimIndex);
	}

	/**
	 * Adds another matrix to this one. keys[i] maps the source positions of dimension dims[i] onto
	 * this matrix's coordinates, and fields names the source field for each own field. Queue
	 * sources are streamed; file and in-memory sources are handled per combination.
	 */
	public void plus(INumericMatrix other
			,int []dims, Sequence []keys, String[] fields, String opt) {
		fileError = false;
		this.resetSubset();
		
		if (other instanceof FileMatrix) {
			((FileMatrix)other).resetSubset();
		}
		
		// A matrix cannot be added to itself.
		if (this == other) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		if (other == null || dims == null || keys == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		// 记录本矩阵和被添加矩阵字段的对应关系
		String []fieldNames = getFieldNames();
		int fieldCount = fieldNames.length;
		int []fieldMap = new int[fieldCount];
		if (fields == null) {
			return;
		}
		
		// fields中没指定的就给-1
		int fieldCount2 = fields.length;
		// Own fields beyond the fields array, or with a null or empty name, map to -1 and are left
		// unchanged.
		for (int i = 0; i < fieldCount; ++i) {
			if (i >= fieldCount2 || fields[i] == null || fields[i].length() == 0) {
				fieldMap[i] = -1;
			} else {
				fieldMap[i] = other.getFieldIndex(fields[i]);
			}
		}
		
		if (other instanceof QueueMatrix) {
			QueueMatrix newTable = (QueueMatrix)other;
			newTable.checkSigned();
			
			plusQueue(newTable, dims, keys, fieldMap, opt);
			return;
		}
		
		int []cubeDims = this.baseMatrix.getDimensionSize();
		int cubeDimCount = cubeDims.length;
		int keyCount = dims.length;
		// There must be one key for each own dimension at least; any extra keys fix positions in
		// further source dimensions.
		if (keyCount < cubeDimCount || keys.length != keyCount) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}
		
		int otherDimCount = other.getDimensionCount();
		int []dimValues = other.getDimensionSize();
		
		// 超出本矩阵维数的键对应被加矩阵中的固定维
		int fixedCount = keyCount - cubeDimCount;
		// A fixed source dimension keeps the 1-based positions whose key value is nonzero;
		// {0,1,null,3} keeps {2,4}. If no position is kept, the call returns without changes.
		int []fixedDimNos = new int[fixedCount];
		int [][]otherFixedPos = new int[fixedCount][];
		for (int i = 0, j = cubeDimCount; i < fixedCount; ++i, ++j) {
			int dimNo = dims[j] - 1;
			if (dimNo < 0 || dimNo >= otherDimCount) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}
			
			Sequence seq = keys[j];
			int len = seq.length();
			if (len > dimValues[dimNo]) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}
			
			IntArrayList list = new IntArrayList( len );
			for ( int t = 1; t <= len; ++t ) {
				Object obj = seq.get( t );
				if (obj == null) {
					continue;
				}
				
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				if ( ((Number)obj).intValue() != 0 ) {
					list.addInt( t );
				}
			}
			
			fixedDimNos[i] = dimNo;
			otherFixedPos[i] = list.toIntArray();
			
			if ( otherFixedPos[i].length == 0 ) return;
		}
		
		// dimPositions[i][x]为本矩阵第i维的维值x在被加矩阵中对应的位置
		int [][][]dimPositions = new int[cubeDimCount][][];
		// dimPositions[i][x] lists the source positions mapped to own coordinate x. Index 0 is
		// unused because coordinates start at 1.
		int []dimMap = new int[cubeDimCount];
		for (int i = 0; i < cubeDimCount; ++i) {
			if (dims[i] > otherDimCount) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}
			
			dimMap[i] = dims[i] - 1;
			int dimSize = cubeDims[i];
			int [][]positions = new int[dimSize + 1][];
			dimPositions[i] = positions;
			
			Sequence seq = keys[i];
			int len = seq.length();
			
			int dimNo = dimMap[i];
			if (dimNo >= 0) {
				if (len == 0) {
					return;
				}
				
				int otherDimSize = dimValues[dimNo];
				if (len > otherDimSize) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				// origin[j] holds the own coordinate named for source position j. With own size 2
				// and keys {2,1,2}, coordinate 1 gets {2} and coordinate 2 gets {1,3}.
				int []origin = new int[otherDimSize + 1];
				for (int j = 1; j <= len; ++j) {
					Object obj = seq.get(j);
					if (obj == null) {
						continue;
					}
					
					if (!(obj instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("plus" + mm.getMessage("function.invalidParam"));
					}
					
					origin[j] = ((Number)obj).intValue();
				}
				
				for (int j = 1; j <= dimSize; ++j) {
					positions[j] = positionsOf(origin, j);
				}
			} else {
				// A dimension with no source counterpart takes exactly one coordinate. Only that
				// coordinate receives an empty marker, so every other slice is skipped, and an
				// out-of-range coordinate makes the call return.
				if (len != 1) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				Object obj = seq.get(1);
				if (obj == null) {
					return;
				}
				
				if (!(obj instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}
				
				int pos = ((Number)obj).intValue();
				if (pos < 1 || pos > dimSize) {
					return;
				}
				positions[pos] = new int[0];
			}
		}
		
		// From here on, an exception leaves fileError set to true.
		fileError = true;
		
		if (other instanceof FileMatrix) {
			FileMatrix otherFileMatrix = (FileMatrix) other;
			try {
				openFile("rw", WriteBufSize);

				otherFileMatrix.openFile("r", ReadForWriteBufSize);
				plusFile(otherFileMatrix, dimMap, dimPositions, fixedDimNos, otherFixedPos, fieldMap);
			} finally {
				resetSubset();
				otherFileMatrix.resetSubset();

				// The nested finally closes the source even if closing this file throws.
				try {
					closeFile();
				} finally {
					otherFileMatrix.closeFile();
				}
			}
		} else {
			NumericMatrix otherNumericMatrix = (NumericMatrix)other;
			try {
				openFile("rw", WriteBufSize);
				plusNumeric(otherNumericMatrix, dimMap, dimPositions, fixedDimNos, otherFixedPos, fieldMap);
			} finally {
				resetSubset();
				closeFile();
			}
		}
		
		fileError = false;
	}
	
	/**
	 * Evaluates rows of a sequence into coordinates and values and merges them into every
	 * combination. keys gives one key per dimension, optionally followed by extra keys that must
	 * be at least 1, and values gives one expression per field.
	 */
	public void plus(Sequence table, Expression []keys, Expression []filters
			,Expression []values, String opt, Context ctx) {
		fileError = false;
		resetSubset();
		if (values == null) {
			return;
		}
		
		if (table == null || keys == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}
		
		int []dims = baseMatrix.getDimensionSize();
		char []signs = getCollectSign();
		int dimCount = dims.length;
		int fieldCount = signs.length;
		int keyCount = keys.length;
		
		// A missing filter array means no key is cached.
		if (filters == null) {
			filters = new Expression[keyCount];
		}
		
		if (keyCount < dimCount || filters.length != keyCount || values.length != fieldCount) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}
		
		// Fields without an expression evaluate to null, which becomes the merge identity and
		// leaves them unchanged.
		for (int i = 0; i < fieldCount; ++i) {
			if (values[i] == null) {
				values[i] = Expression.NULL;
			}
		}		
		
		// The table is built before the file is opened, so an evaluation error changes nothing on
		// disk.
		Table vtable = buildTable(table, keys, filters, values, dims, opt, ctx);
		fileError = true;
		try {
			openFile("rw", WriteBufSize);
			collectTable(vtable, opt);
		} finally {
			resetSubset();
			closeFile();
		}
		fileError = false;
	}
	
	/**
	 * Restores the metadata and the file name; cell data stays in the file and is read through it.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte();
		baseMatrix = (BaseMatrix) in.readObject();
		dataStruct = (DataStruct) in.readObject();
		
		collectSigns = (char[]) in.readObject();
		scales = (double[]) in.readObject();
		combinationMasks = (int[]) in.readObject();
		
		metaLength = in.readInt();
		fileName = (String) in.readObject();
		
		initLayout();
	}

	/**
	 * Affects every instance from the next openFile onward.
	 */
	public static void setReadBufSize(int readBufSize) {
		ReadBufSize = readBufSize;
	}

	public static void setReadForWriteBufSize(int readForWriteBufSize) {
		ReadForWriteBufSize = readForWriteBufSize;
	}

	public static void setWriteBufSize(int writeBufSize) {
		WriteBufSize = writeBufSize;
	}


	/**
	 * Writes the same metadata as the file header, plus metaLength and the file name, but no cell
	 * data.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);
		out.writeObject(baseMatrix);
		out.writeObject(dataStruct);
		
		out.writeObject(collectSigns);
		out.writeObject(scales);
		out.writeObject(combinationMasks);
		
		out.writeInt(metaLength);
		out.writeObject(fileName);
	}

	/**
	 * Single-window buffered access to a RandomAccessFile: reads and writes inside the window
	 * touch only memory, and anything else flushes the window and reloads it starting at the
	 * current position.
	 */
	private static class BufferedRandomFile {
		public int bufferSize = 1024;
		
		// 当前缓冲区是否被改过
		private boolean dirty;
		private byte[] buffer;
		// 当前缓冲区对应的起始文档位置
		private long bufferStart;
		private long position;
		private RandomAccessFile file;
		
		public BufferedRandomFile(String file_path, String mode, int bufSize) {
			dirty = false;
			// Long.MAX_VALUE puts the window out of reach, so the first access always loads it.
			bufferStart = Long.MAX_VALUE;
			position = 0;
			try {
				file = new RandomAccessFile(file_path, mode);
				bufferSize = bufSize;
				buffer = new byte[bufferSize];
			} catch (FileNotFoundException fe) {
				throw new RQException(fe.getMessage(), fe);
			}
		}
		
		public void close() {
			try {
				if (file != null) {
                    flush();
					file.close();
					file = null;
				}
			} catch (IOException ie) {
				throw new RQException(ie.getMessage(), ie);
			}
		}
		
		public void flush() throws IOException {
            if ( !dirty ) {
                return;
            }
			
			file.seek(bufferStart);
			file.write(buffer);
			dirty = false;
		}
		
		/**
		 * Each request must fit within bufferSize, because after a refill it is copied from the
		 * start of the window.
		 */
		public void read(byte [] b) {
			int count = b.length;
			if (position >= bufferStart && position + count <= bufferStart + bufferSize) {
				System.arraycopy(buffer, (int) (position - bufferStart), b, 0, count);
			} else {
				fillBuffer();
				System.arraycopy(buffer, 0, b, 0, count);
			}
		}

		/**
		 * Writes a dirty window back before moving it, so changes are never dropped.
		 */
		private void fillBuffer() {
			try {
				// 写入旧缓冲区内容
				flush();
	
				// 读入新缓冲区内容
				bufferStart = position;
				file.seek(position);
				int realCount = 0;
				// Loops because one read may return fewer bytes than asked; it stops at end of
				// file.
				do {
					int count = file.read(buffer, realCount, bufferSize - realCount);
					if (count < 0) {
						break;
					}
					
					realCount += count;
				} while (realCount < bufferSize);
			} catch (IOException ie) {
				throw new RQException(ie.getMessage(), ie);
			}
		}
		
		public void seek(long pos) {
			position = pos;
		}
		
		public void write(byte [] b) {
			int count = b.length;
			if (position >= bufferStart && position + count <= bufferStart + bufferSize) {
				System.arraycopy(b, 0, buffer, (int) (position - bufferStart), count);
			} else {
				fillBuffer();
				System.arraycopy(b, 0, buffer, 0, count);
			}
			dirty = true;
		}
		
	}
	
	/**
	 * Single-window write-back cache used for all row I/O. seek only records the position, and
	 * read and write either copy within the current window or flush it and reload it starting at
	 * that position.
	 */
	private static class RandomFileCache {
		public int bufferSize = 1024;
		
		private boolean dirty;
		private byte[] buffer;
		private long bufferStart;
		private long position;
		private RandomAccessFile file;
		
		public RandomFileCache(String file_path, String mode, int bufSize) {
			try {
				dirty = false;
				// An unreachable window start forces the first read or write to load from the
				// file.
				bufferStart = Long.MAX_VALUE;
				position = 0;
				file = new RandomAccessFile(file_path, mode);
				bufferSize = bufSize;
				buffer = new byte[bufferSize];
			} catch (FileNotFoundException fe) {
				throw new RQException(fe.getMessage(), fe);
			}
		}
		
		/**
		 * Saves the dirty window before reloading it at the current position.
		 */
		private void fillBuffer() {
			try {
				// 写入旧缓冲区内容
				flush();
	
				// 读入新缓冲区内容
				bufferStart = position;
				file.seek(position);
				int realCount = 0;
				do {
					// Partial reads are repeated until the window is full or the end of the file
					// is reached.
					int count = file.read(buffer, realCount, bufferSize - realCount);
					if (count < 0) {
						break;
					}
					
					realCount += count;
				} while (realCount < bufferSize);
			} catch (IOException ie) {
				throw new RQException(ie.getMessage(), ie);
			}
		}
		
		/**
		 * Flushing first keeps pending record writes from being lost; a second close does nothing.
		 */
		public void close() {
			try {
				if (file == null) {
					return;
				}
				
				flush();
				file.close();
				file = null;
			} catch (IOException ie) {
				throw new RQException(ie.getMessage(), ie);
			}
		}
		
		/**
		 * Writes the whole window back at its start; a clean window causes no I/O.
		 */
		public void flush() throws IOException {
            if ( !dirty ) {
                return;
            }
			
			file.seek(bufferStart);
			file.write(buffer);
			dirty = false;
		}
		
		/**
		 * A record must not be larger than the window, because after a refill it is copied from
		 * offset 0.
		 */
		public void read(byte [] b) {
			int count = b.length;
			if (position >= bufferStart && position + count <= bufferStart + bufferSize) {
				System.arraycopy(buffer, (int) (position - bufferStart), b, 0, count);
			} else {
				fillBuffer();
				System.arraycopy(buffer, 0, b, 0, count);
			}
		}

		public void seek(long pos) {
			position = pos;
		}
		
		/**
		 * Marks the window dirty, so the change reaches disk on the next refill, flush or close.
		 */
		public void write(byte [] b) {
			int count = b.length;
			if (position >= bufferStart && position + count <= bufferStart + bufferSize) {
				System.arraycopy(b, 0, buffer, (int) (position - bufferStart), count);
			} else {
				fillBuffer();
				System.arraycopy(b, 0, buffer, 0, count);
			}
			dirty = true;
		}
		
	}
}
