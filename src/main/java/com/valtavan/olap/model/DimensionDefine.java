/*
 * Holds the working state of one dimension column in a pivot: the base hierarchical row sequence
 * (hSeries), a display order over it and the reordered view built from that order, slice and
 * drill-to-top selections, per-level pivot layer display flags, and row slices for matrix-based
 * views. Derived views are built lazily on first access and cached: hSeriesOrder, hSeriesSub, the
 * two trees, dispMap4Middle and bottom. Setters such as setHSeries and setHSeriesOrder null these
 * caches so the next getter rebuilds them. Trees come from feeding records to
 * CubeUtils.addRowNodes and are then walked depth-first to collect leaf positions under a chosen
 * node. State persists two ways: write/read with a version byte and length-prefixed sequence
 * bytes, and Externalizable writeExternal/readExternal with whole objects.
 */
package com.valtavan.olap.model;

import com.valtavan.app.common.Section;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.util.CellSetUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class DimensionDefine implements Externalizable{
	private static final long serialVersionUID = 1L;
	/**
	 * Optional link to the owning config. When set, setHSeries and setUsed tell it to clear its
	 * cached matrices. getDimRoot4Analyze reads isReallySlice from it, so that method needs it to
	 * be set.
	 */
	private BaseConfig baseConfig;
	
	private String colName;
	private boolean used=false;
	/**
	 * Setters keep at most one of these above zero: setting one to a positive value zeroes the
	 * other. Both are forced to 0 when the dimension is unused, hidden, or drilled to its bottom.
	 */
	private byte hAnalyzeIndex = 0,vAnalyzeIndex = 0;
	private Sequence hSeries;//基准序列
	private Sequence mtxHSeries;//矩阵序列
	private Sequence mtxSlice;
	/**
	 * 1-based positions into hSeries giving display order; null or empty is rebuilt as the
	 * identity order by getHSeriesOrder.
	 */
	private Sequence hSeriesOrder;
	private Sequence hSeriesSub;
	/**
	 * The drilled-into node: its 1-based hierarchy level (0 means none) and the seq of its record.
	 * topSeries holds the seqInSub of every leaf under that node.
	 */
	private int topLevel,topSeq;
	private Sequence topSeries;
	private Sequence slicedSeries;//过滤条件
	private String bottom;
	private Sequence mtxNullSlice;//矩阵排除空值区相对行号
	private Sequence mtxNullHSeries;//排除空值区矩阵序列
	private Sequence filterMtxSlice;//已过滤 相对行号
	private Sequence filterHSeries;//已过滤矩阵序列
	private Sequence dispMap4Middle;//展示按中维序列
	private Sequence middleHSeries;//中维
	private PivotLayer[] pivotLayers;
	private Sequence middleMap2Filter;//中维与过滤数据映射
	/**
	 * Searched linearly by getRecord; entries are only appended.
	 */
	private ArrayList records = new ArrayList();
	/**
	 * Cached trees; their getters hand out copies made by copyNode, so callers can add to or
	 * remove from the returned tree without touching the cache.
	 */
	private CubeTreeNode dimRoot4Analyze;
	private CubeTreeNode dimRoot4Sub;
	/**
	 * Same role as topLevel/topSeq, but matched against the tree built over middleHSeries.
	 */
	private int topLevel4Mtx,topSeq4Mtx;
	private boolean available = true;
	
	public DimensionDefine(){
	}
		
	public void addRecord( CubeTreeRecord record){
		records.add(record);
	}

	/**
	 * Copies colName, the used flag, both analyze indexes and a clone of each PivotLayer. hSeries
	 * is shared by reference, and its level info is first reapplied with option "i". Slices,
	 * orders, caches and baseConfig stay at their defaults in the copy.
	 */
	public Object clone(){
		DimensionDefine dd=new DimensionDefine();
		dd.colName=colName;
		if(hSeries!=null){
			String opt="i";
			this.hSeries.setLevelInfo(this.hSeries.getLevelInfo(), opt);
			dd.hSeries=this.hSeries;
		}
		dd.used=this.used;
		dd.hAnalyzeIndex=this.hAnalyzeIndex;
		dd.vAnalyzeIndex=this.vAnalyzeIndex;
		if(this.slicedSeries!=null){
		
		};
		if(this.pivotLayers!=null){
			PivotLayer[] pl=new PivotLayer[this.pivotLayers.length];
			for(int i=0;i<this.pivotLayers.length;i++){
				pl[i]=(PivotLayer) this.pivotLayers[i].clone();
			}
			dd.pivotLayers=pl;
		}
		return dd;
	}
	
	/**
	 * Rebuilds the node structure recursively, giving every new node this dimension's colName and
	 * the source node's record. Records are shared rather than duplicated, and recursion depth
	 * equals tree depth.
	 */
	private CubeTreeNode copyNode(CubeTreeNode src){
		CubeTreeNode dest = new CubeTreeNode(this.colName,src.getCubeTreeRecord());
		for(int i=0;i<src.getChildCount();i++){
			CubeTreeNode sub = this.copyNode((CubeTreeNode)src.getChildAt(i));
			dest.add(sub);
		}
		return dest;
	}
	
	/**
	 * Lazily defaults to the last level name of middleHSeries and stays null when that has no
	 * level info. It reads the field directly, so middleHSeries must already be set when bottom is
	 * null.
	 */
	public String getBottom(){
		if(bottom==null){
			if(middleHSeries.getLevelInfo()!=null&&middleHSeries.getLevelInfo().length>0){
				bottom = middleHSeries.getLevelInfo()[middleHSeries.getLevelInfo().length-1];
			}
		}
		return bottom;
	}
	public String getColName(){
		return this.colName;
	}

	/**
	 * Builds the tree from the analysis rows (slice applied when baseConfig says so, top always)
	 * over the displayed layers only. Each addRowNodes call gets the record's positions in
	 * middleHSeries, hSeries and hSeriesSub, plus its position j in the analysis rows. The seqs
	 * array is shared by every call in the loop.
	 */
	public CubeTreeNode getDimRoot4Analyze(){
		if(dimRoot4Analyze==null){
			dimRoot4Analyze = new CubeTreeNode( this.colName, null);
			Sequence series = this.getHSeries4Analyze(this.baseConfig.isReallySlice(), true);
			String[] layers = this.listDispPivotLayers();
			int[] seqs = new int[layers.length];
			for(int j=1;j<=series.count();j++){
				Record r = (Record)series.get(j);
				CubeUtils.addRowNodes(dimRoot4Analyze, r,this.middleHSeries.firstIndexOf(r), this.hSeries.firstIndexOf(r), this.getHSeriesSub().firstIndexOf(r),j, layers,seqs);
			}
		}
		return this.copyNode(dimRoot4Analyze);
	}
	
	/**
	 * Builds over the whole of hSeriesSub with every level name. The record's hSeriesSub position
	 * j goes in the slot that getDimRoot4Analyze fills from getHSeriesSub, and -1 fills the last
	 * position slot.
	 */
	public CubeTreeNode getDimRoot4Sub(){
		if(dimRoot4Sub==null){
			dimRoot4Sub = new CubeTreeNode( this.colName, null);
			Sequence series = this.getHSeriesSub();
			String[] layers = this.hSeriesSub.getLevelInfo();
			int[] seqs = new int[layers.length];
			for(int j=1;j<=series.count();j++){
				Record r = (Record)series.get(j);
				CubeUtils.addRowNodes(dimRoot4Sub, r,this.middleHSeries.firstIndexOf(r), this.hSeries.firstIndexOf(r), j,-1, layers,seqs);
			}
		}
		return this.copyNode(dimRoot4Sub);
	}
	
	/**
	 * Takes the middleHSeries rows at the mtxSlice positions, labels them with hSeries levels,
	 * runs plevel at the bottom level, and maps the result with levelPos over mtxSlice.count().
	 * The result is cached until setHSeries clears it.
	 */
	public Sequence getDispMap4Middle() {
		if(dispMap4Middle==null){
			Sequence s = this.middleHSeries.get(this.mtxSlice);
			s.setLevelInfo(this.getHSeries().getLevelInfo(), null);
			Sequence level = s.plevel(this.getBottom());
			dispMap4Middle = CubeUtils.levelPos(level, mtxSlice.count());
		}
		return dispMap4Middle;
	}

	public Sequence getFilterHSeries() {
		return filterHSeries;
	}

	public Sequence getFilterMtxSlice() {
		return filterMtxSlice;
	}

	public byte getHAnalyzeIndex(){
		return this.hAnalyzeIndex;
	}

	public Sequence getHSeries() {
		return this.hSeries;
	}

	/**
	 * Picks positions into hSeriesSub: the slice when caseSlice holds and one exists, else
	 * topSeries when caseTop holds, or their intersection when both apply. For example, with
	 * slicing off and topSeries [4,5,6], the result holds hSeriesSub records 4, 5 and 6. With no
	 * positions it returns hSeriesSub itself, not a copy.
	 */
	public Sequence getHSeries4Analyze(boolean caseSlice,boolean caseTop){
		Sequence pos = null;
		if(caseSlice) pos = this.getSlicedSeries();
		if(pos==null){
			if(caseTop) pos = this.topSeries;
		}else{
			if(caseTop&&this.topSeries!=null) pos = pos.isect(topSeries, true);
		}
		Sequence all = this.getHSeriesSub();
		if(pos==null) return all;
		Sequence result = new Sequence();
		for(int i=1;i<=pos.count();i++){
			result.add(all.get(((Integer)(pos.get(i))).intValue()));
		}
		result.setLevelInfo(all.getLevelInfo(), null);
		return result;
	}
	
	/**
	 * Uses the same position choice as getHSeries4Analyze but maps it through hSeriesOrder, giving
	 * hSeries row numbers instead of records. For example, order [3,1,2] and positions [1,3] give
	 * [3,2]. No level info is set on the result.
	 */
	public Sequence getHSeries4AnalyzePos(boolean caseSlice,boolean caseTop){
		Sequence pos = null;
		if(caseSlice) pos = this.getSlicedSeries();
		if(pos==null){
			if(caseTop) pos = this.topSeries;
		}else{
			if(caseTop&&this.topSeries!=null) pos = pos.isect(topSeries, true);
		}
		Sequence all = this.getHSeriesOrder();
		if(pos==null) return all;
		Sequence result = new Sequence();
		for(int i=1;i<=pos.count();i++){
			result.add(all.get(((Integer)(pos.get(i))).intValue()));
		}
		return result;
	}

	/**
	 * Rebuilds the identity order when empty, so a 4-row hSeries gives [1,2,3,4]. hSeries must be
	 * set.
	 */
	public Sequence getHSeriesOrder(){
		if(hSeriesOrder==null||hSeriesOrder.count()==0){
			hSeriesOrder=new Sequence();
			for(int i=1;i<=this.hSeries.count();i++){
				this.hSeriesOrder.add( new Integer(i));
			}
		}
		return this.hSeriesOrder;
	}
	
	/**
	 * Reorders hSeries by hSeriesOrder, so order [3,1,2] over rows [A,B,C] gives [C,A,B]. The
	 * result is cached until setHSeries, setHSeriesOrder or readExternal nulls it.
	 */
	public Sequence getHSeriesSub(){
		if(this.hSeriesSub==null){
			Sequence order = this.getHSeriesOrder();
			this.hSeriesSub = new Sequence();
			for( int i=1;i<=order.count();i++){
				this.hSeriesSub.add( this.hSeries.get(((Integer)order.get(i)).intValue()));
			}
			this.hSeriesSub.setLevelInfo(this.hSeries.getLevelInfo(), null);
		}
		return this.hSeriesSub;
	}
	
	/**
	 * Returns 0 both when no layer is displayed and when only the first is. pivotLayers must be
	 * non-null.
	 */
	public int getLastDisplayLayerIndex(){
		for(int i=this.pivotLayers.length-1;i>=0;i--){
			if(this.pivotLayers[i].isDisplay()) return i;
		}
		return 0;
	}
	
	/**
	 * Returns hSeries level names from the first through bottom inclusive, or null if bottom is
	 * not among them. For example, levels [Year,Quarter,Month] with bottom Quarter give
	 * [Year,Quarter].
	 */
	public String[] getLevelInfo(){
		for(int i=0;i<this.hSeries.getLevelInfo().length;i++){
			if(this.hSeries.getLevelInfo()[i].equals(this.getBottom())){
				String[] result = new String[i+1];
				for(int j=0;j<this.hSeries.getLevelInfo().length;j++){
					result[j] = this.hSeries.getLevelInfo()[j];
					if(j==i) return result;
				}
			}
		}
		return null;
	}
	public Sequence getMiddleHSeries() {
		// Falls back to hSeries and keeps that reference.
		if(middleHSeries==null){
			middleHSeries = this.hSeries;
		}
		return middleHSeries;
	}

	public Sequence getMiddleMap2Filter() {
		return middleMap2Filter;
	}

	public Sequence getMtxHSeries() {
		return mtxHSeries;
	}
	
	/**
	 * Picks mtxHSeries rows at the positions in mtxNullSlice; for example, [2,4] yields rows 2 and
	 * 4. It is cached in the same field that getMtxNullHSeries and setMtxNullHSeries use, and is
	 * reused while non-empty.
	 */
	public Sequence getMtxNotNullHSeries(){
		if(mtxNullHSeries!=null&&mtxNullHSeries.count()>0) return mtxNullHSeries;
		this.mtxNullHSeries=new Sequence();
		for(int i=1;i<=this.mtxNullSlice.count();i++){
			mtxNullHSeries.add(mtxHSeries.get(((Integer)mtxNullSlice.get(i)).intValue()));
		} 
		mtxNullHSeries.setLevelInfo(mtxHSeries.getLevelInfo(), null);
		return mtxNullHSeries;
	}

	public Sequence getMtxNullHSeries() {
		return mtxNullHSeries;
	}
	
	/**
	 * Returns one entry per mtxHSeries row: that row's position in the displayed middle layout, or
	 * 0 when it is excluded. The kept set is mtxSlice, narrowed to the leaves under the matrix top
	 * node when one is set.
	 */
	public Sequence getMtxPoses(){
		Sequence result = new Sequence();
		if(this.topLevel4Mtx>0){
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("dimTree");
			CubeTreeNode colNode = new CubeTreeNode( this.colName, null);
			root.add(colNode);
			//生成树形结构
			String[] layers = this.middleHSeries.getLevelInfo();
			int[] seqs = new int[layers.length];
			for(int j=1;j<=this.middleHSeries.count();j++){
				Record r = (Record)this.middleHSeries.get(j);
				CubeUtils.addRowNodes(colNode, r,this.middleHSeries.firstIndexOf(r), -1,-1,-1, layers,seqs);
			}
			Enumeration enums = colNode.depthFirstEnumeration();
			while(enums.hasMoreElements()){
				CubeTreeNode curr = (CubeTreeNode)enums.nextElement();
				if( (curr.getCubeTreeRecord()!=null &&  (curr.getHierarchyLevel()== this.topLevel4Mtx && curr.getCubeTreeRecord().getSeq() ==this.topSeq4Mtx))){
					Enumeration subs = curr.depthFirstEnumeration();
					//取此节点下所有叶子节点的序号
					while(subs.hasMoreElements()){
						CubeTreeNode sub = (CubeTreeNode)subs.nextElement();
						if(sub.isLeaf()) result.add(new Integer(sub.getCubeTreeRecord().getSeqInMtx()));
					}
					// Narrows the top node's leaves to rows that are still in the matrix slice.
					result=result.isect(this.mtxSlice,false);//交集
				}
			}
		}
		// With no top node, no matching node, or an empty intersection, every row in mtxSlice
		// counts as kept.
		if(result.count()==0) result = this.mtxSlice;
		//转换对应的中序列
		Sequence sliceInMtxNull = new Sequence();
		// For each filtered row i that is kept by its middleMap2Filter value, records the
		// mtxHSeries row number reached through filterMtxSlice and mtxNullSlice.
		for(int i=1;i<=this.filterMtxSlice.count();i++){
			if(result.contains(this.middleMap2Filter.get(i),true)){
				sliceInMtxNull.add(this.mtxNullSlice.get(((Integer)this.filterMtxSlice.get(i)).intValue()));
			}
		}
		Sequence s = new Sequence();
		// Each mtxHSeries row gets the middleMap2Filter entry at the place where the row occurs in
		// sliceInMtxNull, or 0 when it is absent.
		for(int i=1;i<=mtxHSeries.count();i++){
			if(sliceInMtxNull.contains(new Integer(i),true)){
				s.add(this.middleMap2Filter.get(((Integer)sliceInMtxNull.pos(new Integer(i),"b")).intValue()));
			}else{
				s.add(new Integer(0));
			}
		}
		//转换对应展现的中序列
		Sequence ss = this.getDispMap4Middle();
		// Zero entries are left as 0; the others are replaced by the dispMap4Middle value at that
		// index.
		for(int i=1;i<=s.count();i++){
			if("0".equals(s.get(i).toString())) continue;
			s.set(i,ss.get(((Integer)s.get(i)).intValue()));
		}
		return s;
		
	}

	public Sequence getMtxSlice() {
		return mtxSlice;
	}

	/**
	 * Searches only displayed layers at or below topLevel and returns null when parent is last or
	 * absent. parent must be non-null.
	 */
	public String getNextDispLayer(String parent){
		String[] layers = this.listDispPivotLayers();
		for(int i=0;i<layers.length;i++){
			if(parent.equals(layers[i])){
				if(i==layers.length-1) return null;
				else return layers[i+1];
			}
		}
		return null;
	}
	
	/**
	 * Lazily creates one PivotLayer per hSeries level name. Unlike setOrderedPivotLayers, it
	 * neither carries over hidden flags nor hides levels below bottom, and it returns null when
	 * hSeries is unset.
	 */
	public PivotLayer[] getOrderedPivotLayers() {
		if(this.pivotLayers==null&&hSeries!=null){
			String[] ls = hSeries.getLevelInfo();
			pivotLayers=new PivotLayer[ls.length];
			for(int i=0;i<ls.length;i++){
				PivotLayer pl = new PivotLayer();
				pl.setName(ls[i]);
				pivotLayers[i]=pl;
			}
		}
		return pivotLayers;
	}
	public Sequence getOriginalHSeries() {
		return this.hSeries;
	}

	/**
	 * topLevel is 1-based, so topLevel 2 gives pivotLayers[1], the level of the top node itself.
	 */
	public String getParentLayer(){
		if(this.topLevel==0) return null;
		return this.pivotLayers[this.topLevel-1].getName();
	}

	public PivotLayer getPivotLayer(String name){
		if(this.pivotLayers!=null){
			for(int i=0;i<this.pivotLayers.length;i++){
				if(this.pivotLayers[i].getName().equals(name)) return this.pivotLayers[i];
			}
			return null;
		}else return null;
	}
	
	/**
	 * Returns 0 both for no match and for a match on the first layer.
	 */
	public int getPivotLayerIndex(String name){
		if(this.pivotLayers!=null){
			for(int i=0;i<this.pivotLayers.length;i++){
				if(this.pivotLayers[i].getName().equals(name)) return i;
			}
			return 0;
		}else return 0;
	
	}
	
	public PivotLayer[] getPivotLayers(){
		return this.pivotLayers;
	}
	
	/**
	 * Returns the first record whose values array has the same length and whose elements are each
	 * the same object (==, not equals), or null if none matches.
	 */
	public CubeTreeRecord getRecord( Object[] values){
		for(  int i=0;i<this.records.size();i++){
			CubeTreeRecord record = (CubeTreeRecord)records.get(i);
			if(record.getValues().length==values.length){
				boolean equal = true;
				for(int j=0;j<values.length;j++){
					if( !( values[j]==record.getValues()[j] ) ){
						equal = false;
						break;
					}
				}
				if(equal){
					return record;
				}
			}
		}
		return null;
	}
	
	public Sequence getSlicedSeries() {
		return slicedSeries;
	}
	
	public int getTopLevel(){
		return this.topLevel;
	}

	public int getTopLevel4Mtx(){
		return this.topLevel4Mtx;
	}

	public int getTopSeq(){
		return this.topSeq;
	}

	public int getTopSeq4Mtx(){
		return this.topSeq4Mtx;
	}

	public Sequence getTopSeries(){
		// Fills missing level info on read from hSeries.
		if(this.topSeries!=null&&this.topSeries.getLevelInfo()==null)this.topSeries.setLevelInfo(this.hSeries.getLevelInfo(), null);
		return this.topSeries;
	}

	public byte getVAnalyzeIndex(){
		return this.vAnalyzeIndex;
	}
	
	public boolean isAvailable(){
		return this.available;
	}
	
	/**
	 * Hides the dimension when there is no hierarchy or the top sits at or past the last displayed
	 * layer. For example, with layers 0 and 1 displayed, topLevel 2 gives 2 >= 1+1, so it is
	 * hidden. Hiding also clears both analyze indexes.
	 */
	public boolean isHide(){
		if(this.hSeries.getLevelInfo()==null){//没有层次结构
			this.vAnalyzeIndex = 0;
			this.hAnalyzeIndex = 0;
			return true;
		}
		if(this.getTopLevel()>=this.getLastDisplayLayerIndex()+1){
			this.vAnalyzeIndex = 0;
			this.hAnalyzeIndex = 0;
			return true;
		}else return false;
	}
	
	public boolean isUsed(){
		return this.used;
	}

	/**
	 * Skips indices below topLevel, so layers [Year,Quarter,Month] all displayed with topLevel 1
	 * give [Quarter,Month].
	 */
	public String[] listDispPivotLayers(){
		Section layers=new Section();

		if(pivotLayers==null) getOrderedPivotLayers();
		
		for(int i=0;i<pivotLayers.length;i++){
			if(pivotLayers[i].isDisplay()&&i>=this.topLevel) layers.addSection(pivotLayers[i].getName());
		}
		return layers.toStringArray();
	}

	/**
	 * Reads fields in exactly the order write emits them. A zero length leaves slicedSeries and
	 * mtxSlice unchanged, and a zero layer count leaves pivotLayers as they were. mtxNullSlice is
	 * read only from version 2 and available only from version 3; older streams keep the current
	 * values.
	 */
	public void read(ObjectInputStream in)throws IOException,OptionalDataException,ClassNotFoundException{
		byte ver = in.readByte();
		this.colName = (String)in.readObject();
		this.used = in.readBoolean();
		this.hAnalyzeIndex = in.readByte();
		this.vAnalyzeIndex = in.readByte();
		byte[] bs;
		int len = in.readInt();
		if(len>0){
			this.slicedSeries = new Sequence();
			bs = new byte[len];
			CellSetUtil.readBytes(in, bs);
			this.slicedSeries.fillRecord(bs);
		}
		len = in.readInt();
		if(len>0){
			this.mtxSlice = new Sequence();
			bs = new byte[len];
			CellSetUtil.readBytes(in, bs);
			this.mtxSlice.fillRecord(bs);
		}
		len = in.readInt();
		if(len>0){
			this.pivotLayers = new PivotLayer[len];
			for(int i=0;i<len;i++){
				this.pivotLayers[i] = new PivotLayer();
				this.pivotLayers[i].read(in);
			}
		}
		// Always present in the stream, since write emits the order even when none was set.
		this.hSeriesOrder = new Sequence();
		len = in.readInt();
		bs = new byte[len];
		CellSetUtil.readBytes(in, bs);
		this.hSeriesOrder.fillRecord(bs);
		
		this.topLevel = in.readInt();
		this.topSeq = in.readInt();
		this.bottom = (String)in.readObject();
		this.topLevel4Mtx = in.readInt();
		this.topSeq4Mtx = in.readInt();
		if(ver>1){
			len = in.readInt();
			this.mtxNullSlice = new Sequence();
			bs = new byte[len];
			CellSetUtil.readBytes(in, bs);
			this.mtxNullSlice.fillRecord(bs);
		}
		if(ver>=3) this.available = in.readBoolean();
	}

	/**
	 * Discards the version byte and reads in writeExternal order. The slices and available flag
	 * are not part of this format.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			OptionalDataException, ClassNotFoundException {
		in.readByte();
		this.colName = (String)in.readObject();
		this.used = in.readBoolean();
		this.hAnalyzeIndex = in.readByte();
		this.vAnalyzeIndex = in.readByte();
		this.slicedSeries = (Sequence)in.readObject();
		this.pivotLayers = (PivotLayer[])in.readObject();
		this.hSeriesOrder = (Sequence)in.readObject();
		// Forces hSeriesSub to be rebuilt from the order just read.
		this.hSeriesSub = null;
		this.topLevel = in.readInt();
		this.topSeq = in.readInt();
		this.bottom = (String)in.readObject();
		this.topLevel4Mtx = in.readInt();
		this.topSeq4Mtx = in.readInt();
	}
	
	/**
	 * Builds a tree over middleHSeries and deselects leaves outside mtxSlice. It then collects the
	 * selected leaf rows under the matrix top node, or under the whole column when none matches,
	 * and trims them to the levels from just below the top through bottom. The trimmed rows are
	 * installed as the new hSeries, which resets slices, order, top and pivot layers.
	 */
	public void refreshMtxTopSeries(){
		Sequence result = null;
		boolean findTop=false;
		CubeTreeNode colNode = new CubeTreeNode( this.colName, null);
		//生成树形结构
		String[] layers = this.middleHSeries.getLevelInfo();
		int[] seqs = new int[layers.length];
		for(int j=1;j<=this.middleHSeries.count();j++){
			Record r = (Record)this.middleHSeries.get(j);
			CubeUtils.addRowNodes(colNode, r,this.middleHSeries.firstIndexOf(r), -1,-1,-1, layers,seqs);
		}
		Enumeration enums = colNode.depthFirstEnumeration();
		while(enums.hasMoreElements()){
			CubeTreeNode curr = (CubeTreeNode)enums.nextElement();
			// A leaf whose seqInMtx is not in mtxSlice gets state 0.
			if( (curr.isLeaf()&&!this.mtxSlice.contains( new Integer(curr.getCubeTreeRecord().getSeqInMtx()), false) )){//叶子节点未被选中
				curr.setSelectedState( (byte)0 );
			}
		}
		CubeTreeNode topNode = colNode;
		enums = colNode.depthFirstEnumeration();
		// Looks for the top node only when topLevel4Mtx lies within 1..level count.
		if(this.topLevel4Mtx>0&&this.topLevel4Mtx<=middleHSeries.getLevelInfo().length){
			while(enums.hasMoreElements()){
				CubeTreeNode curr = (CubeTreeNode)enums.nextElement();
				if( (curr.getCubeTreeRecord()!=null && (curr.getHierarchyLevel()== this.topLevel4Mtx && curr.getCubeTreeRecord().getSeq() ==this.topSeq4Mtx))){
					topNode = curr;
					findTop=true;
					break;
				}
			}
		}
		Enumeration subs = topNode.depthFirstEnumeration();
		result = new Sequence();
		Sequence all = new Sequence();
		for(int i=1;i<=result.count();i++){
			all.add(new Integer(i));
		}
		Sequence used = new Sequence(); 
		while(subs.hasMoreElements()){
			CubeTreeNode sub = (CubeTreeNode)subs.nextElement();
			if(sub.isLeaf()&&sub.getSelectedState()==CubeTreeNode.SELECTED){//需找到下级所有被选中的节点对应的行号
				used.add(new Integer(sub.getCubeTreeRecord().getSeqInMtx()));
			}
		}
		for(int i=1;i<=used.count();i++){
			result.add(this.middleHSeries.get(((Integer)used.get(i)).intValue()));
		}
		
		//计算对应的层次
		int bottomLevel = 0;
		// bottomLevel is the 1-based index of bottom, or 0 when it is absent. With duplicate
		// names, the last match wins.
		for(int i=0;i<this.middleHSeries.getLevelInfo().length;i++){
			if(this.getBottom().equals(this.middleHSeries.getLevelInfo()[i])){
				bottomLevel=i+1;
			}
		}
		// A bottom above the top is moved down to the top's own level. A missing bottom becomes
		// the last level.
		if(bottomLevel>0&&bottomLevel<this.topLevel4Mtx){
			bottomLevel=this.topLevel4Mtx;
			this.bottom = this.middleHSeries.getLevelInfo()[this.topLevel4Mtx-1];
		}
		if(bottomLevel==0){
			bottomLevel = middleHSeries.getLevelInfo().length;
			this.bottom = this.middleHSeries.getLevelInfo()[bottomLevel-1];
		}
		// Keeps level names after the top through bottom. For example, [Year,Quarter,Month] with
		// topLevel4Mtx 1 and bottom Quarter give [Quarter], and topLevel4Mtx 0 with bottom Month
		// keeps all three.
		String[] levels = new String[bottomLevel-this.topLevel4Mtx];
		for(int i=0;i<levels.length;i++){
			levels[i]= this.middleHSeries.getLevelInfo()[i+this.topLevel4Mtx];
		}
		// When the top sits at the bottom, no levels remain: the analyze indexes are cleared and
		// hSeries and the top fields are left unchanged.
		if(levels.length==0){
			this.vAnalyzeIndex =0;
			this.hAnalyzeIndex =0;
			levels = null;
		}
		if(levels==null) return;
		result.setLevelInfo(levels, null);
		
		Sequence s = result.plevel(this.bottom);//过滤掉不在底部层次的行假设有几级路径，所以不是在所有层次都会找到对应关系
		// Uses plevel's result as the positions to keep. For example, with 5 rows and plevel
		// giving [1,3,4], removes becomes [2,5] and rows 1, 3 and 4 stay.
		Sequence removes = new Sequence();
		for(int i=1;i<=result.count();i++){
			removes.add(new Integer(i));
		}
		removes.delete(s);
		result.delete(removes);
		// A top that was not found is reset, so later calls work from the whole column.
		if(!findTop){
			this.topSeq4Mtx=0;
			this.topLevel4Mtx=0;
		}
		this.setHSeries(result, false);
	}
	/**
	 * Recomputes topSeries from topLevel/topSeq against a freshly built dimRoot4Sub. If no node
	 * matches or the level is out of range, topLevel and topSeq fall back to 0. dimRoot4Analyze is
	 * cleared at the end because it depends on topSeries.
	 */
	public void refreshTopSeries() {
		this.topSeries=null;
		if(this.topLevel>0&&this.topLevel<=hSeries.getLevelInfo().length){
			
			this.dimRoot4Sub=null;
			CubeTreeNode colNode = this.getDimRoot4Sub();
			Enumeration enums = colNode.depthFirstEnumeration();
			while(enums.hasMoreElements()){
				CubeTreeNode curr = (CubeTreeNode)enums.nextElement();
				if( (curr.getCubeTreeRecord()!=null && (curr.getHierarchyLevel()== this.topLevel && curr.getCubeTreeRecord().getSeq() ==this.topSeq))){
					// Drilling to a leaf, or past the last displayed layer, leaves nothing to
					// analyze below.
					if(curr.isLeaf()||this.topLevel>=this.getLastDisplayLayerIndex()+1){
							this.vAnalyzeIndex= 0;
							this.hAnalyzeIndex = 0;
					}
					Enumeration subs = curr.depthFirstEnumeration();
					this.topSeries = new Sequence();
					while(subs.hasMoreElements()){
						CubeTreeNode sub = (CubeTreeNode)subs.nextElement();
						if(sub.isLeaf()) this.topSeries.add(new Integer(sub.getCubeTreeRecord().getSeqInSub()));
					}
					break;
				}
			}
		}
		if(this.topSeries==null){
			this.topSeq = 0;
			this.topLevel = 0;
		}else this.topSeries.setLevelInfo(this.hSeries.getLevelInfo(), null);
		this.dimRoot4Analyze=null;
	}
	

	public void setAvailable( boolean available ){
		this.available = available;
	}
	
	public void setBaseConfig( BaseConfig config ){
		this.baseConfig = config;
	}
	
	public void setBottom(String bottom) {
		this.bottom = bottom;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	
	public void setFilterHSeries(Sequence filterHSeries) {
		this.filterHSeries = filterHSeries;
	}

	public void setFilterMtxSlice(Sequence filterMtxSlice) {
		this.filterMtxSlice = filterMtxSlice;
	}

	/**
	 * Ignored while unused. Setting 0 leaves vAnalyzeIndex as it is.
	 */
	public void setHAnalyzeIndex(byte index){
		if(!this.used) return;
		this.hAnalyzeIndex = index;
		if(this.hAnalyzeIndex>0){
			this.vAnalyzeIndex = 0;
		}
	}

	/**
	 * The same reference returns at once, with no reset. doNothing swaps the reference but keeps
	 * every cache. Otherwise it clears slices, order, caches and the top, then rebuilds pivot
	 * layers, keeping hidden flags by name.
	 */
	public void setHSeries( Sequence hSeries,boolean doNothing ){
		if(this.hSeries==hSeries) return;
		this.hSeries = hSeries;
		if(doNothing) return;
		this.slicedSeries = null;
		this.hSeriesOrder=null;
		this.hSeriesSub=null;
		this.dispMap4Middle=null;
		if(this.baseConfig!=null){
			this.baseConfig.clearMiddleMatrix();
		}
		this.topLevel = 0;
		this.topSeq = 0;
		this.topSeries = null;
		this.dimRoot4Sub = null;
		this.setOrderedPivotLayers(null);
	}
	
	/**
	 * Clears every cache derived from the order.
	 */
	public void setHSeriesOrder(Sequence seriesOrder){
		this.hSeriesOrder=seriesOrder;
		this.hSeriesSub = null;
		this.dimRoot4Sub=null;
		this.dimRoot4Analyze=null;
	}
	
	public void setMiddleHSeries(Sequence mtxHSeries) {
		this.middleHSeries = mtxHSeries;
	}

	public void setMiddleMap2Filter(Sequence middleMap2Filter) {
		this.middleMap2Filter = middleMap2Filter;
	}
	
	public void setMtxHSeries(Sequence mtxHSeries) {
		this.mtxHSeries = mtxHSeries;
	}
	
	public void setMtxNullHSeries(Sequence mtxNullHSeries) {
		this.mtxNullHSeries = mtxNullHSeries;
	}

	public void setMtxNullSlice(Sequence mtxNullSlice) {
		this.mtxNullSlice = mtxNullSlice;
	}

	/**
	 * Null means every middle row, 1..middleHSeries.count(). The field is read directly, so
	 * middleHSeries must be set.
	 */
	public void setMtxSlice(Sequence mtxSlice) {
		if(mtxSlice == null){
			this.mtxSlice = new Sequence();
			for(int j=1;j<=this.middleHSeries.count();j++){
				this.mtxSlice.add( new Integer(j));
			}
		}else{
			this.mtxSlice = mtxSlice;
		}
	}

	/**
	 * Given null, remembers the names of currently hidden layers and rebuilds one layer per
	 * hSeries level. A layer is hidden if its name was hidden or it comes after bottom. For
	 * example, levels [Year,Quarter,Month,Day], bottom Quarter and Year previously hidden leave
	 * only Quarter shown. Without level info it returns before clearing dimRoot4Analyze.
	 */
	public void setOrderedPivotLayers(PivotLayer[] pivotLayers){
		Section hiddenLayers=new Section();
		
		if(this.pivotLayers!=null&&pivotLayers==null){
			for(int i=0;i<this.pivotLayers.length;i++){
				if(!this.pivotLayers[i].isDisplay()) hiddenLayers.addSection(this.pivotLayers[i].getName());
			}
		}
		this.pivotLayers=pivotLayers;
		
		if(this.pivotLayers==null&&hSeries!=null){
			String[] ls = hSeries.getLevelInfo();
			if(ls==null) return;
			this.pivotLayers=new PivotLayer[ls.length];
			int bottomLevel=-1;
			for(int i=0;i<ls.length;i++){
				PivotLayer pl = new PivotLayer();
				pl.setName(ls[i]);
				if(hiddenLayers.containsSection(ls[i])||bottomLevel>=0) pl.setDisplay(false);
				this.pivotLayers[i]=pl;
				
				// Set after the display check, so the bottom layer itself stays shown.
				if(ls[i].equals(this.bottom)) bottomLevel=i;
			}
		}
		this.dimRoot4Analyze=null;
	}
	
	/**
	 * Unlike setOrderedPivotLayers, it leaves dimRoot4Analyze cached.
	 */
	public void setPivotLayers(PivotLayer[] pivotLayers) {
		this.pivotLayers = pivotLayers;
	}
	
	public void setSlicedSeries(Sequence series){
		this.slicedSeries = series;
		if(this.baseConfig!=null){
		}
	}
		
	public void setTopLevel(int topLevel){
		this.topLevel = topLevel;
	}
	
	public void setTopLevel4Mtx(int topLevel4Mtx){
		this.topLevel4Mtx = topLevel4Mtx;
	}
	
	public void setTopSeq(int topSeq){
		this.topSeq = topSeq;
	}


	public void setTopSeq4Mtx(int topSeq4Mtx){
		this.topSeq4Mtx = topSeq4Mtx;
	}

	/**
	 * Matrices are cleared only on an actual change. Turning the dimension off zeroes both
	 * indexes, and the index setters ignore calls while it is off.
	 */
	public void setUsed(boolean used){
		if(this.used!=used){
			if(this.baseConfig!=null)this.baseConfig.clearMatrix();
			this.used = used;
		}
		if(!this.used){
			this.hAnalyzeIndex=0;
			this.vAnalyzeIndex=0;
		}
	}
	
	public void setVAnalyzeIndex(byte index){
		if(!this.used) return;
		
		this.vAnalyzeIndex = index;
		if(this.vAnalyzeIndex>0){
			this.hAnalyzeIndex = 0;
		}
	}
	
	/**
	 * Version 3 layout read by read(). Sequences go out as an int length and raw bytes, and length
	 * 0 stands for a null slice. The order is written through its getter, so an identity order is
	 * stored when none is set. mtxNullSlice must be non-null here.
	 */
	public void write(ObjectOutputStream out)throws IOException{
		byte ver = 3;//版本
		out.writeByte(ver);
		out.writeObject( this.colName);
		out.writeBoolean( this.used);
		
		out.writeByte( this.hAnalyzeIndex);
		out.writeByte( this.vAnalyzeIndex);
		byte[] bs;
		if(slicedSeries==null) out.writeInt(0);
		else{
			bs = this.slicedSeries.serialize();
			out.writeInt(bs.length);
			out.write(bs);
		}
		if(mtxSlice==null) out.writeInt(0);
		else{
			bs = this.mtxSlice.serialize();
			out.writeInt(bs.length);
			out.write(bs);
		}
		if(this.pivotLayers!=null){
			out.writeInt( this.pivotLayers.length);
			for(int i=0;i<this.pivotLayers.length;i++){
				this.pivotLayers[i].write(out);
			}
		}else{
			out.writeInt(0);
		}
		bs = this.getHSeriesOrder().serialize();
		out.writeInt(bs.length);
		out.write(bs);
		out.writeInt(this.topLevel);
		out.writeInt(this.topSeq);
		out.writeObject(this.bottom);
		out.writeInt(this.topLevel4Mtx);
		out.writeInt(this.topSeq4Mtx);
		bs = this.mtxNullSlice.serialize();
		out.writeInt(bs.length);
		out.write(bs);
		out.writeBoolean(this.available);
	}
	
	/**
	 * Version 1 layout with whole objects. slicedSeries and pivotLayers are written even when
	 * null. mtxSlice, mtxNullSlice and available are not included.
	 */
	public void writeExternal( ObjectOutput out )throws IOException{
		byte ver = 1;//版本
		out.writeByte(ver);
		out.writeObject( this.colName);
		out.writeBoolean( this.used);
		out.writeByte( this.hAnalyzeIndex);
		out.writeByte( this.vAnalyzeIndex);
		out.writeObject( this.slicedSeries);
		out.writeObject( this.pivotLayers);
		out.writeObject( this.getHSeriesOrder());
		out.writeInt(this.topLevel);
		out.writeInt(this.topSeq);
		out.writeObject(this.bottom);
		out.writeInt(this.topLevel4Mtx);
		out.writeInt(this.topSeq4Mtx);
	}
}
