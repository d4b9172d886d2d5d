/*
 * Holds a dense multidimensional matrix of numeric cells in memory, each cell storing one
 * fixed-point long per named field, and each field aggregated by its own sign: '0', '1' and '2'
 * add, 'a' keeps the maximum and 'i' keeps the minimum. Cells are filled either from records,
 * where the plus overload taking a Sequence evaluates index and value expressions, or from another
 * INumericMatrix, where the other plus overload maps source indexes through index lists and
 * rescales decimals. Both write paths go through mergeCell or mergeScaledCell. Readers divide by
 * the field scale (getFieldValue, getFieldValues, toTable, derive), and converge and aggregateDims
 * aggregate ranges or selections of cells. All methods share cells, collectSigns, scales and
 * defaultValues, and use cell positions 1 to getMatrixLen, leaving slot 0 unused.
 */
package com.valtavan.dm;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NumericMatrix implements INumericMatrix {
	private final static byte VERSION = 2;
	private static final long serialVersionUID = 0x03000002;

	private BaseMatrix baseMatrix; // 基础的矩阵结构
	private String [] fieldNames; // 字段名
	/**
	 * One row per cell position, allocated on the first merge; a null row means nothing was merged
	 * there yet. Each entry is the field value times scales[f], rounded, so 3.15 at scale 100 is
	 * stored as 315.
	 */
	private long [][] cells; // 单元格的值，取值为int * scales
	private char [] collectSigns; // 聚合方式：0代表不聚合 1代表加 2代表加平方和 a代表最大值 i代表最小值
	private double [] scales; // 各字段小数位数对应的放大倍数

	/**
	 * Identity values per field: Long.MIN_VALUE for 'a', Long.MAX_VALUE for 'i', 0 otherwise. They
	 * seed accumulators and also act as the "no value" markers that getFieldValue turns into
	 * infinities. The field is transient, so the constructors and readExternal each rebuild it.
	 */
	private transient long [] defaultValues; // 聚合的默认值，int型

	public NumericMatrix() {}

	/**
	 * 构建矩阵
	 * @param dims 各维的长度
	 * @param fieldNames 各字段的名称
	 * @param signs 各字段的聚合方式：0代表不聚合 1代表加 2代表加平方和 a代表最大值 i代表最小值
	 * @param scales 各字段的放大倍数
	 */
	private NumericMatrix(int []dims, String []fieldNames, char []signs, double []scales) {
		// Used by converge to build a result with the same signs and scales; it takes already
		// resolved sign characters and scale factors instead of option strings and digit counts.
		baseMatrix = new BaseMatrix(dims);
		long len = baseMatrix.getMatrixLen();
		// Positions are used as int array indexes, so a matrix with more than Integer.MAX_VALUE
		// cells cannot be held and is reported as out of memory with the computed length.
		if (len > Integer.MAX_VALUE) {
			throw new OutOfMemoryError(Long.toString(len));
		}

		// 内部下标从1开始所以多申请一个
		cells = new long[(int)len + 1][];

		int size = fieldNames.length;
		this.fieldNames = new String[size];
		this.collectSigns = new char[size];
		System.arraycopy(fieldNames, 0, this.fieldNames, 0, size);
		System.arraycopy(signs, 0, this.collectSigns, 0, size);
		
		// The scales array is kept by reference, so a matrix built by converge shares it with its
		// source, while fieldNames and signs are copied.
		this.scales = scales;
		defaultValues = new long[size];
		
		for (int i = 0; i < size; ++i) {
			if (signs[i] == 'a') {
				defaultValues[i] = Long.MIN_VALUE;
			} else if (signs[i] == 'i') {
				defaultValues[i] = Long.MAX_VALUE;
			} else {
				defaultValues[i] = 0;
			}
		}
	}

	/**
	 * 构建矩阵
	 * @param dims 各维的长度
	 * @param fieldNames 各字段的名称
	 * @param options 各字段的聚合方式：0代表不聚合 1代表加 2代表加平方和 a代表最大值 i代表最小值
	 * @param precediums 各字段的小数位数
	 */
	public NumericMatrix(int []dims, String []fieldNames, String []options, int []precediums) {
		// Refuses construction unless the function point checked through Sequence is enabled; the
		// message ends with the word matrix.
		if (!Sequence.getFunctionPoint((byte) 7, 2)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("license.fpNotSupport") + "matrix");
		}

		int size = fieldNames.length;
		// Requires at least one field and one option string per field; a null fieldNames array
		// fails on the length read before this check.
		if (size == 0 || options == null || size != options.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		baseMatrix = new BaseMatrix(dims);
		long len = baseMatrix.getMatrixLen();
		if (len > Integer.MAX_VALUE) {
			throw new OutOfMemoryError(Long.toString(len));
		}

		// 序列基只有int型，取值范围不能超过该范围
		cells = new long[(int)len + 1][];

		this.fieldNames = new String[size];
		System.arraycopy(fieldNames, 0, this.fieldNames, 0, size);
		this.collectSigns = new char[size];
		this.scales = new double[size];
		this.defaultValues = new long[size];

		for (int i = 0; i < size; ++i) {
			// The scale is 10 to the power of the decimal digit count, for example 2 digits give
			// 100 and 0 digits give 1.
			int digitNum = precediums[i];
			double scale = 1;
			for (int n = 0; n < digitNum; ++n) {
				scale *= 10;
			}
			scales[i] = scale;

			// Sign selection is by precedence, not by position in the string: '1' wins over '0',
			// then '2', 'i', 'a'. For example "a2" selects '2' and "i0" selects '0'. A null option
			// or one with none of these characters means '1'.
			String option = options[i];
			if (option == null) {
				collectSigns[i] = '1';
			} else if (option.indexOf('1') != -1) {
				collectSigns[i] = '1';
			} else if (option.indexOf('0') != -1) {
				collectSigns[i] = '0';
			} else if (option.indexOf('2') != -1) {
				collectSigns[i] = '2';
			} else if (option.indexOf('i') != -1) {
				collectSigns[i] = 'i';
			} else if (option.indexOf('a') != -1) {
				collectSigns[i] = 'a';
			} else {
				collectSigns[i] = '1';
			}

			if (collectSigns[i] == 'a') {
				defaultValues[i] = Long.MIN_VALUE;
			} else if (collectSigns[i] == 'i') {
				defaultValues[i] = Long.MAX_VALUE;
			} else {
				defaultValues[i] = 0;
			}
		}
	}

	/**
	 * Folds the cell at position p into vs. ds[i] names the field whose value goes into result
	 * slot i, and vs is expected to be seeded with the matching defaults by the caller.
	 */
	private void gatherCell(long p, int []ds, long []vs) {
		long []curValues = cells[(int)p];
		// An empty cell contributes nothing, which equals folding in the defaults.
		if (curValues == null) {
			return;
		}

		int fsize = ds.length;
		for (int i = 0; i < fsize; ++i) {
			int f = ds[i];
			// A -1 entry marks a result slot that has no source field and leaves that slot
			// unchanged.
			if (f == -1) {
				continue;
			}

			char sign = collectSigns[f];
			switch (sign) {
			case '0':
			case '1':
			case '2':
				// Count fields ('0') and square-sum fields ('2') already hold per-record
				// contributions, so combining cells is plain addition for them too.
				vs[i] += curValues[f];
				break;
			case 'a':
				if (vs[i] < curValues[f]) {
					vs[i] = curValues[f];
				}
				break;
			case 'i':
				if (vs[i] > curValues[f]) {
					vs[i] = curValues[f];
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}

	// 把values向cells(p)里合并
	private void mergeCell(long p, long []values) {
		// Combines one record's scaled values into the cell at p using each field's sign; values
		// must be in this matrix's scale and hold one entry per field.
		long []curValues = cells[(int)p];
		// The first write to a cell copies values directly, so sentinels such as Long.MIN_VALUE
		// for an empty 'a' field are stored as they are.
		if (curValues == null) {
			cells[(int)p] = new long[collectSigns.length];
			curValues = cells[(int)p];
			System.arraycopy(values, 0, curValues, 0, curValues.length);
			return;
		}

		int fsize = values.length;
		for (int f = 0; f < fsize; ++f) {
			switch (collectSigns[f]) {
			case '0':
			case '1':
			case '2':
				curValues[f] += values[f];
				break;
			case 'a':
				if (curValues[f] < values[f]) {
					curValues[f] = values[f];
				}
				break;
			case 'i':
				if (curValues[f] > values[f]) {
					curValues[f] = values[f];
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}

	// 按小数位数差调整values后向cells(p)里合并
	private void mergeScaledCell(long p, long []values, int []ds, long []scales) {
		// Like mergeCell, but first converts each value from the source scale. ds[f] is this
		// matrix's decimal digits minus the source's, and scales[f] is 10 to the power of its
		// absolute value.
		long []curValues = cells[(int)p];
		if (curValues == null) {
			cells[(int)p] = new long[collectSigns.length];
			curValues = cells[(int)p];
			System.arraycopy(values, 0, curValues, 0, curValues.length);

			for (int f = 0, fsize = curValues.length; f < fsize; ++f) {
				int d = ds[f];
				long value = values[f];
				switch (collectSigns[f]) {
				case '0':
				case '1':
				case '2':
					// A positive difference multiplies, a negative one divides with truncation.
					// For example 2 digits here and 1 in the source give d=1 and scale 10, so 123
					// (12.3) becomes 1230 (12.30), while d=-1 turns 1237 into 123.
					if (d > 0) {
						value *= scales[f];
					} else if (d < 0) {
						value /= scales[f];
					}
					curValues[f] = value;
					break;
				case 'a':
					// The max sentinel is kept unscaled; multiplying or dividing Long.MIN_VALUE
					// would turn it into a real-looking value.
					if (value != Long.MIN_VALUE) {
						if (d > 0) {
							value *= scales[f];
						} else if (d < 0) {
							value /= scales[f];
						}
						curValues[f] = value;
					} else {
						curValues[f] = Long.MIN_VALUE;
					}
					break;
				case 'i':
					if (value != Long.MAX_VALUE) {
						if (d > 0) {
							value *= scales[f];
						} else if (d < 0) {
							value /= scales[f];
						}
						curValues[f] = value;
					} else {
						curValues[f] = Long.MAX_VALUE;
					}
					break;
				default:
					throw new RuntimeException();
				}
			}
			return;
		}

		// For an existing cell the same conversion runs, and a sentinel value is simply skipped,
		// so an empty source field never lowers a max or raises a min.
		int fsize = values.length;
		for (int f = 0; f < fsize; ++f) {
			int d = ds[f];
			long value = values[f];
			switch (collectSigns[f]) {
			case '0':
			case '1':
			case '2':
				if (d > 0) {
					value *= scales[f];
				} else if (d < 0) {
					value /= scales[f];
				}
				curValues[f] += value;
				break;
			case 'a':
				if (value != Long.MIN_VALUE) {
					if (d > 0) {
						value *= scales[f];
					} else if (d < 0) {
						value /= scales[f];
					}

					if (curValues[f] < value) {
						curValues[f] = value;
					}
				}
				break;
			case 'i':
				if (value != Long.MAX_VALUE) {
					if (d > 0) {
						value *= scales[f];
					} else if (d < 0) {
						value /= scales[f];
					}

					if (curValues[f] > value) {
						curValues[f] = value;
					}
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Walks every cell of the source matrix in position order and adds each mapped cell into this
	 * matrix. indexes[k] is a 0-based source dimension, or negative for a constant index.
	 * indexLists[k] maps a 1-based source index to a target index, and fields maps each target
	 * field to a source field or -1.
	 */
	private void plusMatrix(INumericMatrix matrix, int []indexes, int [][]indexLists, int []fields) {
		int fsize = fields.length;
		int []d2s = new int[fsize];
		long []scales = new long[fsize];
		int []precediums = getDecimalDigits();
		int []mprecediums = matrix.getDecimalDigits();
		for (int f = 0; f < fsize; ++f) {
			if (fields[f] != -1) {
				// The digit difference uses target field f against the source field it reads from,
				// so each field pair is rescaled independently.
				int d = precediums[f] - mprecediums[fields[f]];
				d2s[f] = d;
				long scale = 1;
				if (d < 0) {
					d = -d;
				}
				for (int n = 0; n < d; ++n) {
					scale *= 10;
				}
				scales[f] = scale;
			} else {
				scales[f] = 1;
			}
		}

		// values carries the raw long values read from each source cell; seeding it with defaults
		// keeps the result slots that have no source field neutral when merged.
		long []values = new long[fsize];
		System.arraycopy(defaultValues, 0, values, 0, fsize);

		// 取两个矩阵的维数
		int dims = getDimensionCount();
		int []dimSize = getDimensionSize();
		int mdims = matrix.getDimensionCount();
		int []mdimSize = matrix.getDimensionSize();

		int isize = indexes.length;
		int []indexes0 = new int[dims];

		// op is an odometer of 1-based source indexes with the last dimension changing fastest.
		// Every digit starts at 1 except the last, which starts at 0, so the first increment
		// produces all ones, matching q=1.
		int []op = new int[mdims];
		int mdLen = mdims - 1;
		for (int i = 0; i < mdLen; ++i) {
			op[i] = 1;
		}

		// 表示各维的每次加1时q各变化多少
		int []mdimStep = new int[mdims];
		int temp = 1;
		for (int i = mdims-2; i >= 0; --i) {
			temp *= mdimSize[i + 1];
			mdimStep[i] = temp - 1;
		}

		long length = matrix.getMatrixLen();
		// q is the linear source position and must stay in step with op: each pass adds one, and a
		// skip adds mdimStep.
		for (long q = 1; q <= length; ++q) {
			// Advances the odometer by one, carrying into earlier dimensions when a digit passes
			// its size.
			for (int i = mdLen; i >= 0; --i) {
				if (op[i] < mdimSize[i]) {
					++op[i];
					break;
				} else {
					op[i] = 1;
				}
			}

			// Positions at or beyond this matrix's dimension count refer to extra source
			// dimensions used only as filters; plus guarantees those entries are non-negative.
			int i = dims;
			for (; i < isize; ++i) {
				int dim = indexes[i];
				int idx = indexLists[i][op[dim]];
				// A zero mapping means this source index has no target. The rest of the block is
				// skipped, and later digits are set to their maxima so the next increment carries
				// into the next index of dim.
				if (idx == 0) {
					q += mdimStep[dim];
					int s = dim + 1;
					for (; s < mdims; ++s) {
						op[s] = mdimSize[s];
					}

					break;
				}
			}

			// The loop ran to the end only when every extra filter accepted the current source
			// indexes.
			if (i == isize) {
				// 自变量组合都可以映射到目标矩阵
				int k = 0;
				boolean next = true;
				for (; k < dims; ++k) {
					int dim = indexes[k];
					// A negative source dimension means this target dimension uses the single
					// constant index stored in slot 0 of its list.
					if (dim < 0) {
						indexes0[k] = indexLists[k][0];
					} else {
						indexes0[k] = indexLists[k][op[dim]];
						// A mapped index outside 1..dimSize[k] rejects the whole block for that
						// source index, using the same jump and carry as an unmapped filter.
						if (indexes0[k] < 1 || indexes0[k] > dimSize[k]) {
							q += mdimStep[dim];
							int s = dim + 1;
							for (; s < mdims; ++s) {
								op[s] = mdimSize[s];
							}

							next = false;
							break;
						}
					}
				}

				if (next) {
					// The target position comes from the mapped indexes. The source values are
					// read as raw longs at q and rescaled during the merge.
					long p = MatrixUtil.p(dimSize, indexes0);
					matrix.getFieldValues(q, fields, values);
					mergeScaledCell(p, values, d2s, scales);
				}
			}
		}
	}

	/**
	 * Adds records streamed from a QueueMatrix. Each fixed-length record decides its own target
	 * indexes through locateDimensions, so unlike plusMatrix there is no odometer or block
	 * skipping.
	 */
	private void plusQueueMatrix(QueueMatrix matrix, int []indexes, int [][]indexLists, int []fields, String option) {
		int fsize = fields.length;
		int []d2s = new int[fsize];
		long []scales = new long[fsize];
		int []precediums = getDecimalDigits();
		int []mprecediums = matrix.getDecimalDigits();
		for (int f = 0; f < fsize; ++f) {
			if (fields[f] != -1) {
				int d = precediums[f] - mprecediums[fields[f]];
				d2s[f] = d;
				long scale = 1;
				if (d < 0) {
					d = -d;
				}
				for (int n = 0; n < d; ++n) {
					scale *= 10;
				}
				scales[f] = scale;
			} else {
				scales[f] = 1;
			}
		}

		int dims = getDimensionCount();
		int []dimSize = getDimensionSize();
		int []indexes0 = new int[dims];
		long []values = new long[fsize];
		System.arraycopy(defaultValues, 0, values, 0, fsize);		
		
		byte []buf = new byte[matrix.getRecordLength()];
		// isAll is true when the option is null or lacks 'a', and it is passed to fillValues along
		// with this matrix's signs.
		boolean isAll = option == null || option.indexOf('a') == -1;

		InputStream in = matrix.openInputStream();
		try {
			char []mfsigns = collectSigns;
			// Each read must fill one whole record. A shorter read ends the loop, and records
			// rejected by locateDimensions are skipped.
			while (in.read(buf) == buf.length) {
				if (!matrix.locateDimensions(buf, indexes, indexLists, dimSize, indexes0)) {
					continue;
				}

				// values is reused across records, and fillValues overwrites the slots it reads
				// before the merge.
				long p = MatrixUtil.p(dimSize, indexes0);
				matrix.fillValues(buf, fields, values, mfsigns, isAll);
				mergeScaledCell(p, values, d2s, scales);
			}
		} catch (IOException e) {
			throw new RQException(e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new RQException(e.getMessage(), e);
			}
		}
	}

	// 根据指定维度聚合对应的单元格
	// dimValues[i]存放第i维应该过滤出来的序列号
	void aggregateDims(int []dims, int [][]dimValues, int []fields, long []fvals) {
		// Collects fvals over the cells selected by dimValues, indexed by target dimension.
		// Dimensions not named in dims, or named with a negative entry, stay null and are taken in
		// full.
		int dimCount = getDimensionCount();
		int [][]indexLists = new int[dimCount][];
		int resultDims = dims.length;
		for (int i = 0; i < resultDims; ++i) {
			if (dims[i] >= 0) {
				indexLists[dims[i]] = dimValues[i];
			}
		}
		
		gatherDims(indexLists, new int[dimCount], 0, fields, fvals);
	}

	/**
	 * Recursively fixes one dimension at a time in indexes, and at the last dimension folds the
	 * selected cells into fvals through gatherCell, with fields as the slot-to-field map.
	 */
	private void gatherDims(int [][]indexLists, int []indexes, int curdim, int []fields, long []fvals) {
		int [] indexList = indexLists[curdim];
		int []dimensionSize = getDimensionSize();

		// At the last dimension, neighbouring indexes occupy neighbouring positions, so only the
		// first position is computed and the rest are reached by offset.
		if (curdim == indexLists.length - 1) {
			if (indexList == null) {
				// 维全选
				indexes[curdim] = 1;
				long q = MatrixUtil.p(dimensionSize, indexes);
				// A fully selected last dimension is a run of dimensionSize[curdim] consecutive
				// positions starting at index 1.
				long end = q + dimensionSize[curdim];
				while (q < end) {
					gatherCell(q++, fields, fvals);
				}
			} else {
				// 维部分选
				int from = indexList[0];
				indexes[curdim] = from;
				long q = MatrixUtil.p(dimensionSize, indexes);
				gatherCell(q, fields, fvals);

				int len = indexList.length;
				for (int i = 1; i < len; ++i) {
					// Each selected index is reached by its offset from the first one; for list
					// [2,5,6] the positions are q, q+3 and q+4.
					gatherCell(q + indexList[i] - from, fields, fvals);
				}
			}
			return;
		}

		if (indexList == null) {
			// 维全选
			int lastDimension = dimensionSize[curdim];
			for (int i = 1; i <= lastDimension; ++i) {
				indexes[curdim] = i;
				gatherDims(indexLists, indexes, curdim + 1, fields, fvals);
			}
		} else {
			// 维部分选
			int len = indexList.length;
			for (int i = 0; i < len; ++i) {
				indexes[curdim] = indexList[i];
				gatherDims(indexLists, indexes, curdim + 1, fields, fvals);
			}
		}
	}

	// indexLists[i]存放第i维的起始序号和连续个数
	private void collectRange(int [][]indexLists, int []index, int curdim, long []fvals) {
		// Aggregates a hyper-rectangle whose extent in dimension i is indexLists[i][0] (start) and
		// indexLists[i][1] (count), walking the last dimension as a contiguous run of positions.
		int from = indexLists[curdim][0];
		int size = indexLists[curdim][1];
		if (curdim == indexLists.length - 1) {
			// 连续的最后一维
			index[curdim] = from;
			// The position is narrowed to int because cells is indexed by int, which the
			// constructors bound.
			int q = (int) MatrixUtil.p(getDimensionSize(), index);
			for (int i = 0; i < size; ++i) {
				collectCell(q + i, fvals);
			}
			return;
		}

		for (int i = 0; i < size; ++i) {
			// 第curdim维按序列循环
			index[curdim] = from + i;
			collectRange(indexLists, index, curdim + 1, fvals);
		}
	}

	/**
	 * Folds one cell into fieldValues over every field, in field order, using this matrix's signs;
	 * an empty cell adds nothing.
	 */
	private void collectCell(long p, long []fieldValues) {
		long []curValues = cells[(int)p];
		if (curValues == null) {
			return;
		}
		
		int fsize = fieldValues.length;
		for (int f = 0; f < fsize; ++f) {
			switch (collectSigns[f]) {
			case '0':
			case '1':
			case '2':
				fieldValues[f] += curValues[f];
				break;
			case 'a':
				if (fieldValues[f] < curValues[f]) {
					fieldValues[f] = curValues[f];
				}
				break;
			case 'i':
				if (fieldValues[f] > curValues[f]) {
					fieldValues[f] = curValues[f];
				}
				break;
			default:
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Builds a smaller matrix where each cell aggregates a block of this one. partitions[i] lists
	 * ascending 1-based start indexes of the groups in dimension i. For a dimension of size 10,
	 * [1,4,8] makes groups 1..3, 4..7 and 8..10.
	 */
	public NumericMatrix converge(Sequence []partitions, String options) {
		int []dimensionSize = getDimensionSize();
		int countdims = dimensionSize.length;
		if (partitions == null || partitions.length != countdims) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("engine.sideCountNotMatch"));
		}

		int [] pcount = new int[countdims];
		int [][] plist = new int[countdims][];
		int [][] vplist = new int[countdims][];
		int doubleDims = 0;
		int ncols = 1;
		boolean []empty = new boolean[countdims];

		for (int i = 0; i < countdims; ++i) {
			Sequence p = partitions[i];
			// A null or empty partition becomes a single group [1] that spans the whole dimension,
			// and that dimension is left out of the result's shape.
			if (p == null || p.length() == 0) {
				doubleDims++;
				p = new Sequence(1);
				p.add(new Integer(1));
				empty[i] = true;
			}

			int []indexList = p.toIntArray();
			int cycleNum = indexList.length;
			int dimLine = dimensionSize[i];

			// The first group must start at index 1 so that the groups cover the dimension from
			// its first index.
			if (indexList[0] != 1) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("total" + mm.getMessage("function.invalidParam"));
			}

			// Later starts must be strictly increasing and within the dimension size, which keeps
			// every group non-empty.
			for (int c = 1; c < cycleNum; ++c) {
				if (indexList[c] > dimLine) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(indexList[c] + mm.getMessage("engine.indexOutofBound"));
				} else if (indexList[c] <= indexList[c - 1]){
					MessageManager mm = EngineMessage.get();
					throw new RQException("total" + mm.getMessage("function.invalidParam"));
				}
			}

			plist[i] = indexList;
			pcount[i] = cycleNum;
			ncols *= cycleNum;

			vplist[i] = new int[2];
		}

		NumericMatrix nm;
		String []fieldNames = this.fieldNames;
		// Dropping the whole-dimension groups is safe for the layout, because each of them
		// contributes exactly one group and so does not change the result cell count.
		if (doubleDims > 0) {
			int []pcount0 = new int[countdims - doubleDims];
			int pos = 0;
			for (int i = 0; i < countdims; ++i) {
				if (!empty[i]) {
					pcount0[pos] = pcount[i];
					pos++;
				}
			}

			nm = new NumericMatrix(pcount0, fieldNames, collectSigns, scales);		
		} else {
			nm = new NumericMatrix(pcount, fieldNames, collectSigns, scales);		
		}
		// Result cells are written directly. Every result cell gets a row, even for a group whose
		// source cells are all empty, in which case it holds the defaults.
		long [][] ncells = nm.cells;
		int fsize = fieldNames.length;
		long []vs = this.defaultValues;
		int []curFields = new int[countdims];
		int dimLine = countdims - 1;
		// All dimensions but the last start on their first group. The last is left at 0 so the
		// first odometer step selects its group 1, the same scheme as plusMatrix.
		for (int i = 0; i < dimLine; ++i) {
			curFields[i] = 1;
			int [] p0 = plist[i];
			vplist[i][0] = p0[0];
			if (p0.length > 1) {
				vplist[i][1] = p0[1] - p0[0];
			} else {
				vplist[i][1] = dimensionSize[i];
			}
		}

		int []indexes = new int[countdims];
		// n walks result cells in position order while curFields steps through group numbers with
		// the last dimension fastest, and vplist is updated to the current group's start and
		// length.
		for (int n = 1; n <= ncols; ++n) {
			int i = dimLine;
			for (; i >= 0; --i) {
				int [] p0 = plist[i];
				if (curFields[i] >= pcount[i]) {
					curFields[i] = 1;					
					vplist[i][0] = p0[0];
					if (p0.length > 1) {
						vplist[i][1] = p0[1] - p0[0];
					} else {
						vplist[i][1] = dimensionSize[i];
					}

					continue;
				}

				curFields[i]++;
				int k = curFields[i];
				vplist[i][0] = p0[k - 1];
				if (k < p0.length) {
					vplist[i][1] = p0[k] - p0[k - 1];
				} else {
					// The last group runs to the end of the dimension; in the example above, start
					// 8 in a size 10 dimension gives length 10-8+1=3.
					vplist[i][1] = dimensionSize[i] - p0[k - 1] + 1;
				}
				
				break;
			}

			// Each result cell starts from a fresh copy of the defaults, so sums start at 0 and
			// max and min start at their sentinels.
			long[] vs0 = new long[fsize];
			System.arraycopy(vs, 0, vs0, 0, fsize);
			collectRange(vplist, indexes, 0, vs0);
			ncells[n] = vs0;
		}

		return nm;
	}

	/**
	 * 导出序列表，同时导出序列及矩阵的值
	 */
	public Table derive(String []seriesNames, Sequence []fields, String []valueFields) {
		// Exports one row per cell with leading key columns, followed by the field values. Key
		// column f is read from fields[f] at the cell's index in dimension f, so only the first
		// fields.length dimensions get keys.
		if (fields == null || fields.length == 0) {
			return toTable();
		}

		int []dims = getDimensionSize();
		int countdims = getDimensionCount();
		int countfkeys = fields.length;
		if (seriesNames == null) {
			seriesNames = new String[countfkeys];
		}

		if (valueFields == null) {
			valueFields = new String[countfkeys];
		}

		if (countfkeys > countdims || seriesNames.length != countfkeys || valueFields.length != countfkeys ) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("derive" + mm.getMessage("function.invalidParam"));
		}

		// 域键序列换成字段号
		int [] findexes = new int[countfkeys];
		// zom counts null key sequences; those columns are left out of the table, and the two
		// branches below differ only in skipping them.
		int zom = 0;
		for (int f = 0; f < countfkeys; ++f) {
			if (fields[f] == null) {
				findexes[f] = -1;
				zom++;
				continue;
			}

			// Without a value field name, the key column holds the sequence element itself;
			// otherwise the element is read as a Record and that field's value is stored.
			if (valueFields[f] == null || valueFields[f].length() == 0) {
				findexes[f] = -1;
				continue;
			}

			DataStruct fds = fields[f].dataStruct();
			if (fds == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.needPurePmt"));
			}

			findexes[f] = fds.getFieldIndex(valueFields[f]);
			if (findexes[f] == -1) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(valueFields[f] + mm.getMessage("ds.fieldNotExist"));
			}
		}

		int []indexes = new int[countdims];
		// The index odometer starts with the last dimension at 0, so the first step gives all ones
		// for cell 1.
		int dimLine = countdims - 1;
		for (int i = 0; i < dimLine; ++i) {
			indexes[i] = 1;
		}

		int rows = (int) getMatrixLen();
		String [] fnames = getFieldNames();
		int countfs = fnames.length;
		Double []vals = new Double[countfs];

		if (zom == 0) {
			String [] names = new String[countfkeys + countfs];
			System.arraycopy(seriesNames, 0, names, 0, countfkeys);
			System.arraycopy(fnames, 0, names, countfkeys, countfs);
			DataStruct ds = new DataStruct(names);
			Table tmp = new Table(ds, rows);		
			for (int n = 1; n <= rows; ++n) {
				int i = dimLine;
				for (; i >= 0; --i) {
					if (indexes[i] < dims[i]) {
						indexes[i]++;
						break;
					} else {
						indexes[i] = 1;
					}
				}

				Record r = tmp.newLast();
				for (int f = 0; f < countfkeys; ++f) {
					// indexes[f] must be a valid position in fields[f], so each key sequence has
					// to be at least as long as its dimension.
					Object n0 = fields[f].get(indexes[f]);
					if (findexes[f] == -1) {
						r.set(f, n0);
					} else {
						r.set(f, ((Record)n0).getFieldValue(findexes[f]));
					}
				}

				// Value columns are only set when the cell holds data, and converted values go
				// through getFieldValues, so sentinels appear as infinities.
				double []fs = getFieldValues(n);
				if (fs != null) {
					for (int m = 0; m < countfs; ++m) {
						vals[m] = new Double(fs[m]);
					}

					r.setStart(countfkeys, vals);
				}
			}

			return tmp;
		} else {
			// valuekeys is the number of key columns kept; idx below advances only for those,
			// keeping table columns dense.
			int valuekeys = countfkeys - zom;
			String [] names = new String[valuekeys + countfs];
			for (int f = 0, i = 0; f < countfkeys; ++f) {
				if (fields[f] != null) {
					names[i] = seriesNames[f];
					i++;
				}
			}

			System.arraycopy(fnames, 0, names, valuekeys, countfs);
			DataStruct ds = new DataStruct(names);
			Table tmp = new Table(ds, rows);		
			for (int n = 1; n <= rows; ++n) {
				int i = dimLine;
				for (; i >= 0; --i) {
					if (indexes[i] < dims[i]) {
						indexes[i]++;
						break;
					} else {
						indexes[i] = 1;
					}
				}

				Record r = tmp.newLast();
				for (int f = 0, idx = 0; f < countfkeys; ++f) {
					if (fields[f] != null) {
						Object n0 = fields[f].get(indexes[f]);
						if (findexes[f] == -1) {
							r.set(idx, n0);
						} else {
							r.set(idx, ((Record)n0).getFieldValue(findexes[f]));
						}
						idx++;
					}
				}

				double []fs = getFieldValues(n);
				if (fs != null) {
					for (int m = 0; m < countfs; ++m) {
						vals[m] = new Double(fs[m]);
					}

					r.setStart(valuekeys, vals);
				}
			}

			return tmp;
		}
	}

	public char[] getCollectSign() {
		return collectSigns;
	}

	/**
	 * Recovers decimal digit counts from the scales by counting factors of ten, for example 1000
	 * gives 3 and 1 gives 0. plusMatrix uses these to compare precision between matrices.
	 */
	public int[] getDecimalDigits() {
		int[] precediums = new int[scales.length];
		for (int i = 0; i < precediums.length; ++i) {
			int precedium = 0;
			long x = (long)scales[i];
			while (x >= 10) {
				x /= 10;
				precedium++;
			}

			precediums[i] = precedium;
		}

		return precediums;
	}

	public int getDimensionCount() {
		return baseMatrix.getDimensionCount();
	}

	public int[] getDimensionSize() {
		return baseMatrix.getDimensionSize();
	}

	/**
	 * 取字段数
	 */
	public int getFieldCount() {
		return fieldNames.length;
	}

	public int getFieldIndex(String fieldName) {
		if (fieldName == null || fieldName.length() == 0) {
			return -1;
		}

		int fieldCount = fieldNames.length;
		for (int i = 0; i < fieldCount; ++i) {
			if (fieldName.equals(fieldNames[i])) {
				return i;
			}
		}

		// Falls back to the "#n" form with a 1-based n, so "#2" gives field 1 when fewer than two
		// names matched. A number at or below zero yields a negative index that the bound check
		// does not reject.
		if (KeyWord.isFieldId(fieldName)) {
			int c = Integer.parseInt(fieldName.substring("#".length())) - 1;
			if (c < fieldCount) {
				return c;
			}
		}

		return -1;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	/**
	 * Returns the field value as a double. Empty cells and sentinel values give Double.MAX_VALUE
	 * for 'i' and Double.NEGATIVE_INFINITY for 'a', and 0 for other signs.
	 */
	public double getFieldValue(int p, int f) {
		long []curValues = cells[p];
		if (curValues == null) {
			if (collectSigns[f] == 'i') {
				return Double.MAX_VALUE;
			} else if (collectSigns[f] == 'a') {
				return Double.NEGATIVE_INFINITY;
			} else {
				return 0;
			}
		}

		if (collectSigns[f] == 'i') {
			if (curValues[f] == Long.MAX_VALUE) {
				return Double.MAX_VALUE;
			}
		} else if (collectSigns[f] == 'a') {
			if (curValues[f] == Long.MIN_VALUE) {
				return Double.NEGATIVE_INFINITY;
			}
		}

		// Converts fixed point back to decimal, for example 315 at scale 100 gives 3.15; for '0'
		// fields this yields the count, because each record stores one scale unit.
		return curValues[f] / scales[f];
	}

	public double getFieldValue(int p, String fieldName) {
		int f = getFieldIndex(fieldName);
		return getFieldValue(p, f);
	}

	/**
	 * Returns null for an empty cell instead of defaults, and toTable and derive rely on that to
	 * leave the row without values.
	 */
	public double[] getFieldValues(int p) {
		long []vs = cells[p];
		if (vs == null) {
			return null;
		}
		
		char []csign = collectSigns;
		double []scale = scales;
		double []fs = new double[vs.length];
		for (int i = 0, fsize = vs.length; i < fsize; ++i) {
			if (csign[i] == 'i') {
				if (vs[i] == Long.MAX_VALUE) {
					fs[i] = Double.MAX_VALUE;
				} else {
					fs[i] = vs[i] / scale[i];
				}
			} else if (csign[i] == 'a') {
				if (vs[i] == Long.MIN_VALUE) {
					fs[i] = Double.NEGATIVE_INFINITY;
				} else {
					fs[i] = vs[i] / scale[i];
				}
			} else {
				fs[i] = vs[i] / scale[i];
			}
		}

		return fs;
	}

	/**
	 * Reads raw scaled longs for the fields selected by ds into matching slots of fieldValues,
	 * falling back to the defaults for an empty cell. Slots whose entry is -1 are left untouched;
	 * plusMatrix calls this on its source matrix.
	 */
	public void getFieldValues(long p, int []ds, long []fieldValues) {
		long []curValues = cells[(int)p];
		if (curValues == null) {
			long []vs = defaultValues;
			for (int i = 0, fsize = ds.length; i < fsize; ++i) {
				if (ds[i] != -1) {
					fieldValues[i] = vs[ds[i]];
				}
			}
			return;
		}

		int fsize = ds.length;
		for (int i = 0; i < fsize; ++i) {
			if (ds[i] != -1) {
				fieldValues[i] = curValues[ds[i]];
			}
		}
	}

	public long getMatrixLen() {
		return baseMatrix.getMatrixLen();
	}

	public long p(int []index) {
		return baseMatrix.p(index);
	}

	public int pc(long p, int index) {
		return baseMatrix.pc(p, index);
	}

	/**
	 * 用另一个矩阵累加本矩阵
	 * @param mIndexes 指定matrix的哪些维参加累加，比如matrix是五维，本矩阵为三维，指定matrix参加累加的是i1 i4 i5维
	 * @param indexSeqs 指定累加过程中自变量的索引变形
	 * @param mfields 指定matrix的哪些字段参加累加
	 */
	public void plus(INumericMatrix matrix, int []mIndexes, Sequence []indexSeqs, String []mfields, String option) {
		// File and queue sources are reset or checked before validation, so their reading state is
		// prepared even when the call later returns without adding anything.
		if (matrix instanceof FileMatrix) {
			FileMatrix fm = (FileMatrix)matrix;
			fm.resetSubset();
		} else if (matrix instanceof FileMatrix2) {
			FileMatrix2 fm = (FileMatrix2)matrix;
			fm.checkSigned();
			fm.resetCurrent();
		} else if (matrix instanceof QueueMatrix) {
			QueueMatrix qm = (QueueMatrix)matrix;
			qm.checkSigned();
		}
		
		// Adding a matrix into itself is rejected, because the source would be read while its own
		// cells are being merged into.
		if (this == matrix || matrix == null || mIndexes == null || indexSeqs == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}

		int size = getFieldCount();
		int []mfs = new int[size];
		long []vs = new long[size];
		System.arraycopy(defaultValues, 0, vs, 0, size);

		// A null field list ends the call quietly after the source preparation above.
		if (mfields == null) {
			return;
		}

		int minLen = mfields.length;
		for (int f = 0; f < size; ++f) {
			// Target field f reads source field mfields[f]. Missing, empty or extra-length entries
			// map to -1, as does a name the source does not know, so those fields receive only
			// their defaults.
			if (f < minLen && mfields[f] != null && mfields[f].length() != 0) {
				mfs[f] = matrix.getFieldIndex(mfields[f]);
			} else {
				mfs[f] = -1;
			}
		}

		int countv = mIndexes.length;
		// There must be one index sequence per entry, and at least one entry per target dimension;
		// entries beyond that act as filters on the source.
		if (countv < getDimensionCount() || indexSeqs.length != countv) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plus" + mm.getMessage("function.invalidParam"));
		}

		int[] mterms = matrix.getDimensionSize();
		int[] terms = getDimensionSize();
		int len = terms.length;
		int mlen = mterms.length;
		int[] indexes = new int[countv];
		int[][] indexLists = new int[countv][];
		for (int i = 0; i < countv; ++i) {
			if (mIndexes[i] > mlen) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plus" + mm.getMessage("function.invalidParam"));
			}

			// mIndexes is 1-based, and zero or below becomes a negative entry meaning a constant
			// index for this target dimension.
			indexes[i] = mIndexes[i] - 1;
			Sequence seq = indexSeqs[i];
			int seqlen = seq.length();
			if (indexes[i] >= 0) {
				// An empty mapping for a used source dimension means no source cell can map, so
				// nothing is added.
				if (seqlen == 0) {
					return;
				}

				int term = mterms[indexes[i]];
				if (seqlen > term) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}

				// The mapping table is indexed by source index, with slot 0 unused, and unset or
				// null entries stay 0 meaning unmapped. For source size 4 and sequence [2,null,1]
				// it becomes [0,2,0,1,0].
				indexLists[i] = new int[term + 1];
				for (int v = 1; v <= seqlen; ++v) {
					Object value = seq.get(v);
					if (value == null) {
						continue;
					}

					if (!(value instanceof Number)) {
						MessageManager mm = EngineMessage.get();
						throw new RQException("plus" + mm.getMessage("function.invalidParam"));
					}

					indexLists[i][v] = ((Number)value).intValue();
				}
			} else {
				// A constant index is only allowed for a target dimension and must be a single
				// value; a null or out-of-range constant selects nothing and the call returns.
				if (seqlen != 1 || i >= len) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}

				Object value = seq.get(1);
				if (value == null) {
					return;
				}

				if (!(value instanceof Number)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException("plus" + mm.getMessage("function.invalidParam"));
				}

				indexLists[i] = new int[1];
				indexLists[i][0] = ((Number)value).intValue();
				if (indexLists[i][0] < 1 || indexLists[i][0] > terms[i]) {
					return;
				}
			}
		}
		
		// For a FileMatrix, the chosen combination is entered and the dimension numbers are
		// translated through dimsOf before the shared walk. The file is always closed and the
		// subset reset afterwards.
		if (matrix instanceof FileMatrix) {
			// 如果m是FileMatrix最好把所有能放到内存的块都放到内存里，或者FileMatrix提供一个按维过滤单元格的函数
			FileMatrix fm = (FileMatrix)matrix;
			int filterId = fm.findCombination(indexes);
			int []maxIndexes = fm.dimsOf(filterId);
			for (int i = 0; i < countv; ++i) {
				indexes[i] = MatrixUtil.indexOf(maxIndexes, indexes[i]);
			}

			try {
				fm.openFile("r", FileMatrix.ReadBufSize);
				fm.setCombination(filterId);
				plusMatrix(fm, indexes, indexLists, mfs);
			} finally {
				fm.resetSubset();
				fm.closeFile();
			}
		} else if (matrix instanceof FileMatrix2) {
			FileMatrix2 fm = (FileMatrix2)matrix;
			int filterId = fm.selectCombination(indexes, indexLists);
			try {
				fm.openFile("r", FileMatrix.ReadBufSize);
				fm.enterCombinationAt(filterId);
				plusMatrix(fm, indexes, indexLists, mfs);
			} finally {
				fm.resetCurrent();
				fm.closeFile();
			}
		} else if (matrix instanceof QueueMatrix) {
			// Queue matrices are streamed record by record instead of being walked by position.
			plusQueueMatrix((QueueMatrix)matrix, indexes, indexLists, mfs, option);
		} else {
			plusMatrix(matrix, indexes, indexLists, mfs);
		}
	}

	/**
	 * 
	 * @param cur 当前记录
	 * @param mIndexes 自变量表达式
	 * @param mConditions 自变量的重算条件表达式
	 * @param mfields 目标字段的值表达式
	 * @param ctx 上下文
	 */
	public void plus(Sequence cur, Expression []mIndexes, Expression [] mConditions, Expression []mfields, String option, Context ctx) {
		// Adds one aggregated contribution per record of cur. The first mIndexes.length entries up
		// to the dimension count give the target indexes, and the rest are extra index expressions
		// that only decide whether a record is kept.
		if (mfields == null) {
			return;
		}

		if (cur == null || mIndexes == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		int []terms = getDimensionSize();
		char []csign = getCollectSign();
		int len = terms.length;
		int fieldCount = csign.length;

		int countv = mIndexes.length;
		int mfieldCount = mfields.length;
		// A missing condition array means every index is recomputed for every record.
		if (mConditions == null) {
			mConditions = new Expression[countv];
		}

		if (countv < len || mConditions.length != countv || mfieldCount != fieldCount) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
		}

		// Null value expressions are replaced in the caller's array, so such fields evaluate to
		// null and contribute their defaults.
		for (int f = 0; f < fieldCount; ++f) {
			if (mfields[f] == null) {
				mfields[f] = Expression.NULL;
			}
		}

		// With option 'a', '0' fields store one scale unit per non-null value, making them counts,
		// and '2' fields store squares. Without it, every sign stores the rounded value itself.
		boolean isAll = option != null && option.indexOf('a') != -1;
		int curIndex = cur.getCurrentIndex();
		ComputeStack stack = ctx.getComputeStack();
		// cur is pushed so that expressions resolve against its current record; the finally block
		// pops it and restores the original current index even if evaluation throws.
		stack.push(cur);
		try {
			int[] indexes = new int[len];
			Object []lastConditions = new Object[countv];
			int [] mIndexes1 = new int[countv];
			long [] mvalues = new long[fieldCount];
			long value;
			for (int v = 0; v < countv; ++v) {
				lastConditions[v] = new Object();
			}

			int v;
			Object v0;
			int curLen = cur.length();
			for (int p = 1; p <= curLen; ++p) {
				cur.setCurrent(p);

				// 先计算维之外的自变量索引
				for (v = len; v < countv; ++v) {
					// With a condition, the index expression is evaluated only when the condition
					// value changes, and otherwise the cached index from an earlier record is
					// reused.
					if (mConditions[v] != null) {
						v0 = mConditions[v].calculate(ctx);
						if (!Variant.isEquals(v0, lastConditions[v])) {
							lastConditions[v] = v0;
							v0 = mIndexes[v].calculate(ctx);
							if (v0 == null) {
								// A null index is cached as 0, so later records with the same
								// condition are skipped by the check below without evaluating the
								// index again.
								mIndexes1[v] = 0;
								break;
							} else if (v0 instanceof Number) {
								mIndexes1[v] = ((Number)v0).intValue();
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
						}
					} else {
						v0 = mIndexes[v].calculate(ctx);
						if (v0 == null) {
							break;
						} else if (v0 instanceof Number) {
							mIndexes1[v] = ((Number)v0).intValue();
						} else {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
					}

					// Extra indexes must be at least 1 to keep the record, but they have no upper
					// bound and do not affect the position.
					if(mIndexes1[v] < 1) {
						break; // 不合法的下标，跳过当前记录
					}
				}

				// Breaking early leaves v below countv, which marks the record as rejected.
				if (v < countv) {
					continue;
				}

				// 再处理维
				for (v = 0; v < len; ++v) {
					// Dimension indexes use the same caching, and are then checked against the
					// dimension size.
					if (mConditions[v] != null) {
						v0 = mConditions[v].calculate(ctx);
						if (!Variant.isEquals(v0, lastConditions[v])) {
							lastConditions[v] = v0;
							v0 = mIndexes[v].calculate(ctx);
							if (v0 == null) {
								indexes[v] = 0;
								break;
							} else if (v0 instanceof Number) {
								indexes[v] = ((Number)v0).intValue();
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("engine.needIntExp"));
							}
						}
					} else {
						v0 = mIndexes[v].calculate(ctx);
						if (v0 == null) {
							break;
						} else if (v0 instanceof Number) {
							indexes[v] = ((Number)v0).intValue();
						} else {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("engine.needIntExp"));
						}
					}

					// An index outside 1..terms[v], including a cached 0, rejects the record
					// instead of failing, so out-of-range data is dropped.
					if (indexes[v] >= 1 &&  indexes[v] <= terms[v]) {
						continue;
					}

					break; // 维的下标越界，跳过当前记录
				}

				if (v < len) {
					continue;
				}

				// 所有的自变量，维及索引字段计算全部结束
				if (isAll) {
					for (v = 0; v < fieldCount; ++v) {
						v0 = mfields[v].calculate(ctx);
						if (v0 == null) {
							if (csign[v] == 'a') {
								value = Long.MIN_VALUE;
							} else if (csign[v] == 'i') {
								value = Long.MAX_VALUE;
							} else {
								value = 0;
							}
						} else {
							// A count field ignores the numeric value and adds one scale unit per
							// non-null value, so four records at scale 100 store 400 and read back
							// as 4.0.
							if (csign[v] == '0') {
								value = (long) scales[v];
							} else if (v0 instanceof Number) {
								double value0 = ((Number)v0).doubleValue();
								if (csign[v] == '2') {
									value = Math.round(value0 * value0 * scales[v]);
								} else {
									value = Math.round(value0 * scales[v]);
								}
							} else {
								MessageManager mm = EngineMessage.get();
								throw new RQException(mm.getMessage("function.paramTypeError"));
							}
						}

						mvalues[v] = value;
					}
				} else {
					for (v = 0; v < fieldCount; ++v) {
						v0 = mfields[v].calculate(ctx);
						if (v0 == null) {
							if (csign[v] == 'a') {
								value = Long.MIN_VALUE;
							} else if (csign[v] == 'i') {
								value = Long.MAX_VALUE;
							} else {
								value = 0;
							}
						} else if (v0 instanceof Number) {
							// The value is rounded, so 3.149 at scale 100 is stored as 315.
							value = Math.round(((Number)v0).doubleValue() * scales[v]);
						} else {
							MessageManager mm = EngineMessage.get();
							throw new RQException(mm.getMessage("function.paramTypeError"));
						}

						mvalues[v] = value;
					}
				}

				// Records that survive all checks merge here, with values already in this matrix's
				// scale.
				mergeCell(MatrixUtil.p(terms, indexes), mvalues);
			}

		} finally {
			stack.pop();
			cur.setCurrent(curIndex);
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The leading version byte is read and ignored; the fields must then be read in the same
		// order writeExternal wrote them.
		in.readByte();
		baseMatrix = (BaseMatrix)in.readObject();
		fieldNames = (String [])in.readObject();
		cells = (long [][])in.readObject();
		collectSigns = (char [])in.readObject();
		scales = (double [])in.readObject();

		// defaultValues is transient and not written, so it is rebuilt from the signs using the
		// same rule as the constructors.
		int fsize = collectSigns.length;
		defaultValues = new long[fsize];
		for (int i = 0; i < fsize; ++i) {
			if (collectSigns[i] == 'a') {
				defaultValues[i] = Long.MIN_VALUE;
			} else if (collectSigns[i] == 'i') {
				defaultValues[i] = Long.MAX_VALUE;
			} else {
				defaultValues[i] = 0;
			}
		}
	}

	/**
	 * 把矩阵转换成序表
	 */
	public Table toTable() {
		// Rows follow cell positions 1 to getMatrixLen in order, so row i describes cell i.
		int rows = (int)getMatrixLen();
		Table table = new Table(fieldNames, rows);
		int countfs = getFieldCount();
		Double []vs = new Double[countfs];

		for (int i = 1; i <= rows; ++i) {
			double []fs = getFieldValues(i);
			if (fs != null) {
				for (int f = 0; f < countfs; ++f) {
					vs[f] = new Double(fs[f]);
				}

				table.newLast(vs);
			} else {
				table.newLast();
			}
		}

		return table;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The written order is baseMatrix, fieldNames, cells, collectSigns, scales, and
		// readExternal depends on it.
		out.writeByte(1);
		out.writeObject(baseMatrix);
		out.writeObject(fieldNames);
		out.writeObject(cells);
		out.writeObject(collectSigns);
		out.writeObject(scales);
	}
}
