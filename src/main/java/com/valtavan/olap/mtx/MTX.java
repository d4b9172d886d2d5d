/*
 * Loads an old-format matrix stored as one serialized object, remembers the path it came from, and
 * converts it to the new format. The matrix holds dimensions, measures and a data source, and
 * getMatrix asks the source for the data. convert2Mtxg maps each part to its new-format
 * counterpart, producing either an export or a one-member matrix group. It can also write the
 * result and copy the physical data file.
 */
package com.valtavan.olap.mtx;

import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxMeasure;
import com.valtavan.olap.mtxg.MtxgExport;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PhysicalMatrix;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 旧格式的矩阵（.mtx文件），一个文件一个矩阵，文件内容为对象序列化的矩阵
 * 物理矩阵的数据文件与矩阵文件同名，扩展名为.dat
 */
public class MTX implements Externalizable {
	private Dimension[] dimensions;
	private Measure[] measures;
	private IMtxMatrix iMatrix;
	/**
	 * Transient and set only by readFile, so an instance built any other way has no file, and
	 * getDataFileName returns null for it.
	 */
	private transient String fileName; // 读自的文件
	private static final long serialVersionUID = 1L;

	public MTX() {
	}

	/**
	 * 读矩阵文件
	 */
	public static MTX readFile(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(fileName);
		MTX mtx;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			mtx = (MTX) ois.readObject();
		} finally {
			// The stream is closed even when reading or the cast fails.
			fis.close();
		}
		mtx.fileName = fileName;
		return mtx;
	}

	/**
	 * 读矩阵文件，读不出时记日志并返回null
	 * @param fileName 文件路径
	 * @param ctx 计算上下文
	 */
	public static MTX readFile(String fileName, Context ctx) {
		try {
			return readFile(fileName);
		} catch (Exception e) {
			Logger.error(fileName, e);
			return null;
		}
	}

	public Dimension[] getDimensions() {
		return dimensions;
	}

	public void setDimensions(Dimension[] dimensions) {
		this.dimensions = dimensions;
	}

	public Measure[] getMeasures() {
		return measures;
	}

	public void setMeasures(Measure[] measures) {
		this.measures = measures;
	}

	public IMtxMatrix getIMatrix() {
		return iMatrix;
	}

	public void setIMatrix(IMtxMatrix iMatrix) {
		this.iMatrix = iMatrix;
	}

	/**
	 * 取数据文件名，没有矩阵文件时返回null
	 */
	public String getDataFileName() {
		if (fileName == null) return null;
		int dot = fileName.lastIndexOf('.');
		// A dot counts only if it comes after the last separator: "/data/sales.mtx" gives
		// "/data/sales.dat", while "dir.v/file" gives "dir.v/file.dat".
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		String stem = dot > sep ? fileName.substring(0, dot) : fileName;
		return stem + ".dat";
	}

	/**
	 * 取与meas依次对应的本矩阵的度量，本矩阵没有的为不含运算类型的度量
	 */
	public Measure[] getOrginalMeasures(Measure[] meas) {
		Measure[] result = new Measure[meas.length];
		for (int i = 0; i < meas.length; i++) {
			int index = MtxUtil.getMeasureIndexByTitle(measures, meas[i].getTitle());
			// The lookup result is treated as 1-based. Any value of 0 or below means no measure
			// has that title, and that slot gets a new empty Measure.
			result[i] = index > 0 ? measures[index - 1] : new Measure();
		}
		return result;
	}

	/**
	 * 取矩阵的全部数据
	 */
	public INumericMatrix getMatrix(Context ctx) throws Throwable {
		return iMatrix.getMainMatrix(this, ctx);
	}

	/**
	 * 转成新格式的矩阵组：导出矩阵转成MtxgExport，其它转成只有一个成员矩阵的MtxgMatrix，
	 * 成员名为文件名；物理矩阵的数据文件新格式能直接读
	 * @param ctx 计算上下文
	 * @param isWrite 是否写到同名的.mtxg文件，物理矩阵同时复制数据文件
	 * @return 新格式的矩阵组
	 */
	public MTXG convert2Mtxg(Context ctx, boolean isWrite) throws Throwable {
		int dimCount = dimensions.length;
		com.valtavan.olap.mtxg.Dimension[] dims = new com.valtavan.olap.mtxg.Dimension[dimCount];
		MtxDimension[] mds = new MtxDimension[dimCount];
		for (int i = 0; i < dimCount; i++) {
			dims[i] = dimensions[i].convert2Mtxg();
			mds[i] = new MtxDimension();
			mds[i].setDimension(dims[i]);
		}

		int meaCount = measures.length;
		com.valtavan.olap.mtxg.Measure[] meas = new com.valtavan.olap.mtxg.Measure[meaCount];
		MtxMeasure[] mms = new MtxMeasure[meaCount];
		for (int i = 0; i < meaCount; i++) {
			meas[i] = measures[i].convert2Mtxg();
			mms[i] = new MtxMeasure();
			mms[i].setMeasure(meas[i]);
		}

		// Replaces the last three characters with "mtxg"; for example, "sales.mtx" becomes
		// "sales.mtxg".
		String newFile = fileName == null ? null : fileName.substring(0, fileName.length() - "mtx".length()) + "mtxg";
		if (iMatrix instanceof MtxExportMatrix) {
			MtxExportMatrix em = (MtxExportMatrix) iMatrix;
			MtxgExport export = new MtxgExport();
			export.setDimensions(dims);
			export.setMeasures(meas);
			// The export refers to its source by appending 'g' to the source matrix file name.
			export.setMtxgFileName(em.getSrcMtxFile() + 'g');
			export.setMtxMapMtx(em.getMtxMapMtx().convert2MtxgMap());
			if (isWrite) export.writeFile(newFile);
			return export;
		}

		MtxgMatrix mtxg = new MtxgMatrix();
		mtxg.setDimensions(dims);
		com.valtavan.olap.mtxg.MTX member = new com.valtavan.olap.mtxg.MTX(mtxg);
		// The single member is named after the matrix file, or "mtx" when there is none.
		member.setName(fileName == null ? "mtx" : com.valtavan.olap.mtxg.MtxUtil.extractFileName(fileName));
		member.setMtxDimensions(mds);
		member.setMtxMeasures(mms);
		if (iMatrix instanceof MtxLogicMatrix) {
			MtxSrcSql src = ((MtxLogicMatrix) iMatrix).getMtxSrcSql();
			DataBaseMatrix dbm = new DataBaseMatrix();
			dbm.setMtxSrcSql(src == null ? null : src.convert2MtxgSrc());
			member.setIMatrix(dbm);
		} else {
			member.setIMatrix(new PhysicalMatrix());
		}
		mtxg.setMatrixs(new com.valtavan.olap.mtxg.MTX[] {member});

		if (isWrite) {
			mtxg.writeFile(newFile);
			mtxg.setFileName(newFile);
			// Copies the .dat file to the member's data file name, replacing any existing file.
			// This happens only for a physical matrix whose data file exists.
			if (iMatrix instanceof MtxPhysicalMatrix && new File(getDataFileName()).exists()) {
				Files.copy(new File(getDataFileName()).toPath(), new File(member.getDataFileName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return mtxg;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields follow the version byte in the order writeExternal writes them: dimensions,
		// measures, data source.
		in.readByte(); // version
		dimensions = (Dimension[]) in.readObject();
		measures = (Measure[]) in.readObject();
		iMatrix = (IMtxMatrix) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(dimensions);
		out.writeObject(measures);
		out.writeObject(iMatrix);
	}
}
