/*
 * Presents an export matrix whose dimensions and measures map onto a source matrix stored in the
 * file named by mtxgFileName, and answers queries by translating them into source terms. The
 * mtxMapMtx field holds, for each export dimension and measure, a 1-based index into the source's
 * arrays, plus an optional position series per dimension that remaps member positions. Each query
 * method rereads the source file, converts names or positions, calls the matching source method,
 * and for list queries converts the source results back to export objects. Before delegating,
 * getMatrix registers this instance's hashCode against a capped count. All state is serialized
 * through writeExternal and readExternal in the same fixed order after a version byte.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class MtxgExport extends MTXG implements Externalizable {

	private Measure[] measures;
	private Dimension[] dimensions;
	private DetailMTX[] detailMTXs;
	private String mtxgFileName;
	/**
	 * Its three arrays are indexed by export position; each dimension or measure entry is a
	 * 1-based source position, and a non-null position series marks a remapped dimension.
	 */
	private MtxMapMtx mtxMapMtx;
	/**
	 * Stays empty after deserialization, so the count restarts for each instance. Holds Integer
	 * hash codes of export matrices already admitted by checkLicense.
	 */
	private transient ArrayList licensedHashes = new ArrayList();

	private static final long serialVersionUID = 1L;

	// 按哈希值登记已计算的导出矩阵，数量不能超过授权允许的最大数目
	private void checkLicense() {
		Integer hash = new Integer(hashCode());
		// A hash already in the list passes without counting again, so repeated queries on the
		// same mapping use up only one slot.
		if (-1 == licensedHashes.indexOf(hash)) {
			int reserved = Sequence.getReserved((byte) 7, 0);
			if (licensedHashes.size() >= reserved) {
				throw new RuntimeException("计算导出矩阵出错,超过了授权允许的最大数目.");
			}
			licensedHashes.add(hash);
		}
	}

	/**
	 * Searches this matrix's own detail matrices first. If none has all the given dimensions and
	 * the named measure, it retries in the source matrix. Any failure during that retry is logged
	 * and yields null.
	 */
	DetailMTX findDetailMTX(Dimension[] detailDimensions, String measureName) {
		if (detailMTXs == null)
			return null;
		for (int i = 0; i < detailMTXs.length; i++) {
			DetailMTX mtx = detailMTXs[i];
			if (mtx.containsAllDimensions(detailDimensions)
					&& mtx.containsMeasure(measureName)) {
				return mtx;
			}
		}
		try {
			// 如果用导出矩阵的维表构造的明细表达式在明细矩阵中没有找到，
			// 那么就将导出矩阵的维表转成源矩阵的维表，在源矩阵的明细矩阵中查找。
			Dimension[] transferSrcDimensions = toSourceDimensions(detailDimensions);
			// toSourceDimensions returns null when any requested dimension has a position series,
			// because remapped positions cannot be looked up in the source's detail data.
			if (transferSrcDimensions == null) {
				return null;
			}
			Measure transferSrcMeasure = toSourceMeasure(measureName);
			MtxgMatrix srcMtxg = (MtxgMatrix)MTXG.readFile(mtxgFileName);
			return srcMtxg
					.findDetailMTX(transferSrcDimensions, transferSrcMeasure.getTitle());
		} catch (Throwable t) {
			Logger.info("查找映射源矩阵出错", t);
			return null;
		}
	}

	public DetailMTX[] getDetailMTXs() {
		return detailMTXs;
	}

	public Dimension[] getDimensions() {
		return dimensions;
	}

	/**
	 * Linear search returning the 0-based slot holding id, or -1 when absent.
	 */
	private int indexOfId(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Keeps only the source dimensions that some export dimension maps to, in the source list's
	 * order. For example, with getSrcDimIndexes() = {3, 1} and source dimensions at 1-based
	 * positions 1 and 2, only position 1 matches, at slot 1, and the result is {dimensions[1]}.
	 */
	private Dimension[] toExportDimensions(MtxgMatrix srcMtxg,
			Dimension[] sourceDims) {
		ArrayList list = new ArrayList();
		int[] mapSrcIndexes = mtxMapMtx.getSrcDimIndexes();
		for (int i = 0; i < sourceDims.length; i++) {
			Dimension srcDim = sourceDims[i];
			int srcDimId = MtxUtil.getDimensionIndexByName(srcMtxg
					.getDimensions(), srcDim.getName());
			int localId = this.indexOfId(mapSrcIndexes, srcDimId);
			if (localId > -1)
				list.add(dimensions[localId]);
		}

		Dimension[] dims = new Dimension[list.size()];
		for (int i = 0; i < dims.length; i++)
			dims[i] = (Dimension) list.get(i);

		return dims;
	}

	private Measure[] toExportMeasures(MtxgMatrix srcMtxg, Measure[] sourceMeas) {
		ArrayList list = new ArrayList();
		int[] mapSrcIndexes = mtxMapMtx.getSrcMeasureIndexes();
		for (int i = 0; i < sourceMeas.length; i++) {
			Measure srcMea = sourceMeas[i];
			int srcMeaId = MtxUtil.getMeasureIndexByTitle(srcMtxg.getMeasures(),
					srcMea.getTitle());
			int localId = this.indexOfId(mapSrcIndexes, srcMeaId);
			if (localId > -1)
				list.add(measures[localId]);
		}

		Measure[] meas = new Measure[list.size()];
		for (int i = 0; i < meas.length; i++)
			meas[i] = (Measure) list.get(i);

		return meas;
	}

	public INumericMatrix getMatrix(Dimension[] midDimensions,
			int n, Sequence[] midPoses, Measure[] midMeasures, Context context)
			throws Throwable {
		// This must run before any source access, so that a count over the limit throws before the
		// source file is even read.
		checkLicense();

		MTXG srcMtxg = null;
		srcMtxg = MTXG.readFile(mtxgFileName);

		// Translation only goes one level deep, so a source that is itself an export matrix is
		// rejected.
		if (srcMtxg instanceof MtxgExport) {
			throw new RuntimeException("导出矩阵的源不能是导出矩阵。");
		}

		Dimension[] srcDims;
		Sequence[] srcPoses;
		Dimension[] allSrcDims;
		Dimension[] allExportDims;
		int[] dimIndexMap;
		Sequence[] dimPosMap;

		srcDims = new Dimension[midDimensions.length];
		srcPoses = new Sequence[midPoses.length];

		allSrcDims = ((MtxgMatrix) srcMtxg).getDimensions();
		allExportDims = dimensions;
		dimIndexMap = mtxMapMtx.getSrcDimIndexes();
		dimPosMap = mtxMapMtx.getPosSeries();

		for (int i = 0; i < midDimensions.length; i++) {
			// 先在allExportDims中找到这个dim的索引值,然后得到相应的源维和源位置
			Dimension userDim = midDimensions[i];
			int userDimIndex = indexOfByName(allExportDims, userDim);
			// indexOfByName compares names ignoring case. A name not found gives -1, and the array
			// access then throws.
			int inSrcIndex = dimIndexMap[userDimIndex] - 1;
			srcDims[i] = allSrcDims[inSrcIndex];
			Sequence userPos = midPoses[i];
			Sequence mapPos = dimPosMap[userDimIndex];
			// Requested positions are expressed in export members, so they are pushed through the
			// dimension's position series before reaching the source.
			srcPoses[i] = mergePositions(mapPos, userPos);
		}
		Measure[] userMeasures = new Measure[midMeasures.length];
		Measure[] allExportMeas = this.measures;
		Measure[] allSrcMeas = ((MtxgMatrix) srcMtxg).getMeasures();
		int[] meaIndexMap = mtxMapMtx.getSrcMeasureIndexes();
		for (int i = 0; i < midMeasures.length; i++) {
			Measure userMea = midMeasures[i];
			int userMeasureIndex = indexOfByName(allExportMeas, userMea);
			int inSrcIndex = meaIndexMap[userMeasureIndex] - 1;
			// The source measure is cloned so that setting the export's calcs does not alter the
			// source's own measure array.
			Measure srcMeasure = (Measure) allSrcMeas[inSrcIndex].clone();
			srcMeasure.setCalcs(userMea.getCalcs()); // 只有计算形式是导出矩阵自己的。
			userMeasures[i] = srcMeasure;
		}
		// Sizes come from the export-side dimensions and positions, and the source is told to use
		// them, so the result keeps the export's shape even when positions were merged.
		int[] dimSizes = MtxUtil.getDimensionSizes(midDimensions, n,
				midPoses, context);
		((MtxgMatrix) srcMtxg).setSpecifiedDimSize(dimSizes);

		return srcMtxg.getMatrix(srcDims, n, srcPoses, userMeasures, context);
	}

	public Measure[] getMeasures() {
		return measures;
	}

	public MtxMapMtx getMtxMapMtx() {
		return mtxMapMtx;
	}

	public String getMtxgFileName() {
		return mtxgFileName;
	}

	/**
	 * A null name array stays null so the source applies no filter. Each export name is turned
	 * into a 1-based index, mapped to a source index, and converted back to a source dimension
	 * name.
	 */
	private String[] toSourceDimNames(MtxgMatrix srcMtxg, String[] dimNames) {
		if (dimNames == null)
			return null;

		String[] srcDimNames = new String[dimNames.length];
		Dimension[] srcDims = srcMtxg.getDimensions();
		int[] mapSrcIndexes = mtxMapMtx.getSrcDimIndexes();
		for (int i = 0; i < dimNames.length; i++) {
			int index = MtxUtil.getDimensionIndexByName(dimensions, dimNames[i]);
			int srcIndex = mapSrcIndexes[index - 1];
			srcDimNames[i] = srcDims[srcIndex - 1].getName();
		}
		return srcDimNames;
	}

	/**
	 * Reads the source file again on every call. Each dimension goes from a 1-based export index,
	 * through the map, to the source dimension at the same 1-based position minus one.
	 */
	private Dimension[] toSourceDimensions(Dimension[] dims) throws Throwable {
		Dimension[] srcDims = new Dimension[dims.length];
		MtxgMatrix srcMtxg = (MtxgMatrix)MTXG.readFile(mtxgFileName);
		Dimension[] allSrcDims = srcMtxg.getDimensions();
		for (int i = 0; i < dims.length; i++) {
			int id = MtxUtil.getDimensionIndexByName(this.dimensions, dims[i]
					.getName()) - 1;
			Sequence mapSeries = mtxMapMtx.getPosSeries()[id];
			if(mapSeries!=null)return null; // 如果根据此维做了映射，那么此维就不能转回源类维了。
			int srcPos = mtxMapMtx.getSrcDimIndexes()[id] - 1;
			srcDims[i] = allSrcDims[srcPos];
		}
		return srcDims;
	}

	private String[] toSourceMeasureNames(MtxgMatrix srcMtxg, String[] meaNames) {
		if (meaNames == null)
			return null;

		String[] srcMeaNames = new String[meaNames.length];
		Measure[] srcMeas = srcMtxg.getMeasures();
		int[] mapSrcIndexes = mtxMapMtx.getSrcMeasureIndexes();
		for (int i = 0; i < meaNames.length; i++) {
			int index = MtxUtil.getMeasureIndexByTitle(this.measures,
					meaNames[i]);
			int srcIndex = mapSrcIndexes[index - 1];
			srcMeaNames[i] = srcMeas[srcIndex - 1].getTitle();
		}

		return srcMeaNames;
	}

	/**
	 * Maps a measure title to the source measure through the 1-based measure index map.
	 */
	private Measure toSourceMeasure(String measureName) throws Throwable {
		MtxgMatrix srcMtxg = (MtxgMatrix)MTXG.readFile(mtxgFileName);
		Measure[] allSrcMeas = srcMtxg.getMeasures();
		int id = MtxUtil.getMeasureIndexByTitle(this.measures, measureName) - 1;
		int srcPos = mtxMapMtx.getSrcMeasureIndexes()[id] - 1;
		return allSrcMeas[srcPos];
	}

	/**
	 * Sums the file name's hash, every mapped source dimension and measure index, and the integer
	 * sum of each non-null position series. For example, a null file name, dimension indexes {1,
	 * 3}, no series and measure index {2} give 6.
	 */
	public int hashCode() {
		int hash = 0;
		if (mtxgFileName != null)
			hash += mtxgFileName.hashCode();
		int[] ids = mtxMapMtx.getSrcDimIndexes();
		for (int i = 0; i < ids.length; i++) {
			hash += ids[i];
		}
		com.valtavan.dm.Sequence[] ss = mtxMapMtx.getPosSeries();
		if (ss != null) {
			for (int i = 0; i < ss.length; i++) {
				com.valtavan.dm.Sequence s = ss[i];
				if (s != null && s.sum() != null) {
					hash += ((Number) s.sum()).intValue();
				}
			}
		}
		
		ids = mtxMapMtx.getSrcMeasureIndexes();
		for (int i = 0; i < ids.length; i++) {
			hash += ids[i];
		}
		return hash;
	}
	
	// 按维名或测度标题（忽略大小写）查找位置
	private int indexOfByName(Object[] items, Object target) {
		for (int i = 0; i < items.length; i++) {
			String name, otherName;
			// The target's type decides whether names or titles are compared, so items must hold
			// the same type as target.
			if (target instanceof Dimension) {
				name = ((Dimension) target).getName();
				otherName = ((Dimension) items[i]).getName();
			} else {
				name = ((Measure) target).getTitle();
				otherName = ((Measure) items[i]).getTitle();
			}
			if (name.equalsIgnoreCase(otherName))
				return i;
		}
		return -1;
	}

	/**
	 * Translates the filters to source names, lists the matching source dimensions, and keeps
	 * those this export maps; a null source result stays null.
	 */
	public Dimension[] listDimensions(String[] dimNames, String[] meaNames)
			throws Throwable {
		MtxgMatrix srcMtxg = (MtxgMatrix)MTXG.readFile(mtxgFileName);
		String[] srcDims = toSourceDimNames(srcMtxg, dimNames);
		String[] srcMeas = toSourceMeasureNames(srcMtxg, meaNames);
		Dimension[] sourceDims = srcMtxg.listDimensions(srcDims, srcMeas);
		if (sourceDims == null)
			return null;
		else
			return toExportDimensions(srcMtxg, sourceDims);
	}

	/**
	 * Uses the same translation as listDimensions, but for measures.
	 */
	public Measure[] listMeasures(String[] dimNames, String[] meaNames)
			throws Throwable {
		MtxgMatrix srcMtxg = (MtxgMatrix)MTXG.readFile(mtxgFileName);
		String[] srcDims = toSourceDimNames(srcMtxg, dimNames);
		String[] srcMeas = toSourceMeasureNames(srcMtxg, meaNames);
		Measure[] sourceMeas = srcMtxg.listMeasures(srcDims, srcMeas);
		if (sourceMeas == null)
			return null;
		else
			return toExportMeasures(srcMtxg, sourceMeas);
	}

	// 将映射位置转换为用户位置；空映射或0位置记为0
	private Sequence mergePositions(Sequence mapPos, Sequence userPos) {
		if (mapPos == null)
			return userPos;

		Sequence merge = new Sequence();
		// Sequences are read 1-based. For example, mapPos {2, 0, null, 1} with userPos {7, 9}
		// gives {9, 0, 0, 7}.
		for (int i = 1; i <= mapPos.length(); i++) {
			if (mapPos.get(i) == null) {
				merge.add(new Integer(0));
			} else {
				int pos = ((Number) mapPos.get(i)).intValue();
				if (pos != 0)
					pos = ((Number) userPos.get(pos)).intValue();
				merge.add(new Integer(pos));
			}
		}
		return merge;
	}

	public void readExternal(ObjectInput in)
			throws IOException, ClassNotFoundException {
		// The version byte is read and discarded; the reads below must follow writeExternal's
		// order exactly.
		in.readByte(); // version

		dimensions = (Dimension[]) in.readObject();
		measures = (Measure[]) in.readObject();
		detailMTXs = (DetailMTX[]) in.readObject();
		mtxgFileName = (String) in.readObject();
		mtxMapMtx = (MtxMapMtx) in.readObject();
	}

	public void setDetailMTXs(DetailMTX[] detailMTXs) {
		this.detailMTXs = detailMTXs;
	}

	public void setDimensions(Dimension[] dimensions) {
		this.dimensions = dimensions;
	}

	public void setMeasures(Measure[] measures) {
		this.measures = measures;
	}

	public void setMtxMapMtx(MtxMapMtx mapMtx) {
		this.mtxMapMtx = mapMtx;
	}

	public void setMtxgFileName(String mtxgFileName) {
		this.mtxgFileName = mtxgFileName;
	}

	/**
	 * Writes version 1, then the fields in the order readExternal reads them; licensedHashes is
	 * not written.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version

		out.writeObject(dimensions);
		out.writeObject(measures);
		out.writeObject(detailMTXs);
		out.writeObject(mtxgFileName);
		out.writeObject(mtxMapMtx);
	}

}
