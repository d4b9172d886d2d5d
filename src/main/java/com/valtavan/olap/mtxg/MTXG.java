/*
 * Describes a matrix group kept as one Java-serialized object per file, with helpers to read and
 * write the file and shared logic for listing and detail queries. Subclasses list dimensions and
 * measures, compute matrices, and locate the member that holds a measure's details. The listAll
 * and detail methods here build on those. readFile also hands the path to a MtxgMatrix after
 * loading.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 矩阵组（.mtxg文件）：矩阵组MtxgMatrix或导出矩阵MtxgExport
 * 文件内容为对象序列化的矩阵组
 */
public abstract class MTXG {

	/**
	 * 读矩阵组文件
	 * @param fileName 文件路径
	 * @return 矩阵组，MtxgMatrix会记住文件路径
	 */
	public static MTXG readFile(String fileName) throws Exception {
		// A missing file throws before anything is read. Once the file is open, the stream is
		// closed in finally even if deserialization fails.
		FileInputStream fis = new FileInputStream(fileName);
		MTXG mtxg;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			mtxg = (MTXG) ois.readObject();
		} finally {
			fis.close();
		}

		// Other MTXG subclasses are returned without a path.
		if (mtxg instanceof MtxgMatrix) {
			((MtxgMatrix) mtxg).setFileName(fileName);
		}
		return mtxg;
	}

	/**
	 * 写矩阵组文件，readFile能读回
	 * @param fileName 文件路径
	 */
	public void writeFile(String fileName) throws IOException {
		// Closing the object stream in finally flushes it and also closes the file stream beneath
		// it.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileName));
		try {
			oos.writeObject(this);
		} finally {
			oos.close();
		}
	}

	/**
	 * 名称数组是否为空
	 */
	protected static boolean isEmpty(String[] names) {
		// Null and zero-length arrays are treated the same.
		return names == null || names.length == 0;
	}

	public abstract Dimension[] getDimensions();

	public abstract Measure[] getMeasures();

	/**
	 * 按维、各维成员序号和度量计算矩阵
	 * @param dimensions 所求的维
	 * @param sizeLimit 前几个维决定矩阵大小
	 * @param dimPoses 各维成员在结果中的序号
	 * @param measures 所求的度量
	 * @param context 计算上下文
	 */
	public abstract INumericMatrix getMatrix(Dimension[] dimensions, int sizeLimit, Sequence[] dimPoses,
			Measure[] measures, Context context) throws Throwable;

	/**
	 * 列出与指定的维和度量能一起分析的维，都为空时列出所有用到的维
	 */
	public abstract Dimension[] listDimensions(String[] dimNames, String[] meaNames) throws Throwable;

	/**
	 * 列出与指定的维和度量能一起分析的度量，都为空时列出所有度量
	 */
	public abstract Measure[] listMeasures(String[] dimNames, String[] meaNames) throws Throwable;

	/**
	 * 查找存放度量的可钻取明细的矩阵
	 * @param detailDimensions 要钻取的维
	 * @param measureName 度量标题
	 */
	abstract DetailMTX findDetailMTX(Dimension[] detailDimensions, String measureName);

	public Dimension[] listAllDimensions() throws Throwable {
		return listDimensions(null, null);
	}

	public Measure[] listAllMeasures() throws Throwable {
		return listMeasures(null, null);
	}

	/**
	 * 列出在这些维上能钻取明细的度量的标题
	 * @param dims 要钻取的维
	 */
	public String[] testDetailMeasureNames(Dimension[] dims) throws Throwable {
		// Every listed measure is tested against the detail lookup. A title is added once even if
		// several measures share it, and the result keeps the order of listAllMeasures.
		Measure[] measures = listAllMeasures();
		ArrayList names = new ArrayList();
		for (int i = 0; i < measures.length; i++) {
			String title = measures[i].getTitle();
			DetailMTX mtx = findDetailMTX(dims, title);
			if (mtx != null && mtx.hasDetail() && !names.contains(title)) {
				names.add(title);
			}
		}
		// An empty list gives a zero-length array, not null.
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * 取度量在各维成员上的明细记录
	 * @param dims 要钻取的维
	 * @param dimPoses 各维的成员序号
	 * @param measureName 度量标题
	 * @param ctx 计算上下文
	 */
	public Sequence getDetail(Dimension[] dims, Sequence[] dimPoses, Object measureName,
			Context ctx) throws Throwable {
		// measureName is cast to String, so any other type fails with a ClassCastException.
		String title = (String) measureName;
		DetailMTX mtx = findDetailMTX(dims, title);
		// The call fails with the title when no member holds the measure for these dimensions, or
		// when the holder has no details. This is the same test testDetailMeasureNames uses to
		// list titles.
		if (mtx == null || !mtx.hasDetail()) {
			throw new RQException(title);
		}
		return mtx.getDetail(dims, dimPoses, title, ctx);
	}
}
