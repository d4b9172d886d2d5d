/*
 * Splits a band-structured data list into pages of a fixed height, either growing forward from a
 * given band or growing backward to it. Both page builders fill a PageInfo by taking each band's
 * or row's visible height away from a free-height budget. They stop when the budget goes negative
 * or a page-break row stops them. createPage then lays the rows out in order: repeated page
 * header, repeated group headers, body, repeated group tails, repeated page footer. It copies
 * column, row and cell data from the engine, shortens row merges to the rows actually placed, and
 * makes the repeated rows non-focusable and non-editable. The repeat-row lists, their heights and
 * the group flags are worked out once, in the constructor.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.Pager;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.LevelNode;
import com.valtavan.dm.Sequence;

import java.util.ArrayList;

class BandPager extends Pager {
	private ListEngine engine;
	private DataList dataList;
	/**
	 * Screen height converted into the list's unit. It is the budget handed to both page builders.
	 */
	private float pageHeight;

	/**
	 * Sum of the visible repeat-per-page rows of the page header band, measured with record 1. It
	 * is reserved on every page, and given back when the builder reaches the real page header
	 * band.
	 */
	private float headerHeight; // 页面表头的高度
	private float footerHeight; // 页面表尾的高度

	// 页面表头和表尾中需要重复打印的行
	private int[] headerRepeatRows;
	private int[] footerRepeatRows;

	// 是否有分组表头和表尾，以便提高效率
	private boolean hasGroupHeaders;
	private boolean hasGroupTails;

	/**
	 * initRepeatRows must run after dataList is set, because it reads row cells through it.
	 */
	public BandPager(ListEngine engine, float scrHeight) {
		dataList = engine.getList();
		this.engine = engine;
		byte unit = dataList.getUnit();
		// Unit 1 gives millimetres, so 720 becomes 254; unit 2 gives inches, so 720 becomes 10;
		// any other unit keeps the value as it is.
		if (unit == 1) {
			// 72点/英寸 = 25.4毫米/英寸
			// 换算成毫米
			pageHeight = scrHeight * 25.4f / 72;
		} else if (unit == 2) {
			// 换算成英寸
			pageHeight = scrHeight / 72;
		} else {
			pageHeight = scrHeight;
		}
		initRepeatRows();
	}

	/**
	 * Numbering always reports a single page; callers fetch pages by band sequence through getPage
	 * and getForwardPage instead.
	 */
	public int getCurrentPageNo() {
		return 1;
	}

	public Sequence getCurrentPageRecords() {
		return engine.getResult();
	}

	public int getCurrentXPageNo() {
		return 1;
	}

	public int getCurrentYPageNo() {
		return 1;
	}

	/**
	 * Builds the page that ends at bandSeq, walking backward. Returns null when the list has no
	 * band at that sequence.
	 */
	public Page getForwardPage(int bandSeq) {
		PageInfo pageInfo = buildPageToBand(bandSeq, pageHeight);
		if (pageInfo == null)
			return null;
		return createPage(pageInfo);

	}

	/**
	 * Linear search. It throws when the band belongs to no group, so callers pass only group
	 * header or tail bands.
	 */
	private int groupIndexOf(GroupBand[] groups, Band band) {
		int len = groups.length;
		for (int i = 0; i < len; i++) {
			if (groups[i].contains(band))
				return i;
		}
		throw new RuntimeException();
	}

	/**
	 * Builds the page that starts at bandSeq, walking forward.
	 */
	public Page getPage(int bandSeq) {
		PageInfo pageInfo = buildPageFromBand(bandSeq, pageHeight);
		if (pageInfo == null)
			return null;
		return createPage(pageInfo);
	}

	public int getPageCount() {
		return 1;
	}

	public int getXPageCount() {
		return 1;
	}

	public int getYPageCount() {
		return 1;
	}

	/**
	 * Mutable page description that the builders fill step by step. The band sequence fields and
	 * page flags keep their defaults of 0 and false unless set, as in the unlimited-height
	 * shortcuts.
	 */
	private static class PageInfo {
		private int startBandSeq; // 包含在页中的第一个带状区序号
		private int endBandSeq; // 包含在页中的最后一个带状区序号
		private RowID startRow; // 页的第一行
		private RowID endRow; // 页的最后一行
		private boolean hasPageHeader; // 有没有页表头
		private boolean hasPageFooter; // 有没有页表尾
		private RowID[] repeatGroupHeaders; // 在页中重复打印的组表头的数组
		private RowID[] repeatGroupTails; // 在页中重复打印的组表尾的数组

		public PageInfo(RowID start, RowID end, RowID[] repeatHeads,
				RowID[] repeatTails) {
			this.startRow = start;
			this.endRow = end;
			this.repeatGroupHeaders = repeatHeads;
			this.repeatGroupTails = repeatTails;
		}

		public PageInfo(RowID start, RowID end) {
			this.startRow = start;
			this.endRow = end;
		}

		public PageInfo() {
		}

		public int getEndBandSeq() {
			return endBandSeq;
		}

		public RowID getEndRow() {
			return endRow;
		}

		public RowID[] getRepeatGroupHeaders() {
			return repeatGroupHeaders;
		}

		public RowID[] getRepeatGroupTails() {
			return repeatGroupTails;
		}

		public int getStartBandSeq() {
			return startBandSeq;
		}

		public RowID getStartRow() {
			return startRow;
		}

		public boolean isHasPageFooter() {
			return hasPageFooter;
		}

		public boolean isHasPageHeader() {
			return hasPageHeader;
		}

		public void setEndBandSeq(int endBandSeq) {
			this.endBandSeq = endBandSeq;
		}

		public void setEndRow(RowID endRow) {
			this.endRow = endRow;
		}

		public void setHasPageFooter(boolean hasPageFooter) {
			this.hasPageFooter = hasPageFooter;
		}

		public void setHasPageHeader(boolean hasPageHeader) {
			this.hasPageHeader = hasPageHeader;
		}

		public void setRepeatGroupHeaders(RowID[] repeatHeaders) {
			this.repeatGroupHeaders = repeatHeaders;
		}

		public void setRepeatGroupTails(RowID[] repeatTails) {
			this.repeatGroupTails = repeatTails;
		}

		public void setStartBandSeq(int startBandSeq) {
			this.startBandSeq = startBandSeq;
		}

		public void setStartRow(RowID startRow) {
			this.startRow = startRow;
		}
	}

	/**
	 * A negative freeHeight means unlimited: the page runs from the start band to the list's last
	 * row. Otherwise the start band is always kept, even when it alone overflows. Example: budget
	 * 100, start band 30, repeated group rows 10, header and footer 15 each leave 30; a detail
	 * band of 20 leaves 10, and the next band of 20 ends the page before it.
	 */
	private PageInfo buildPageFromBand(int bandSeq, float freeHeight) {
		RowID startRow = dataList.getRowIDAt(bandSeq);
		if (startRow == null)
			return null;
		DataList dl = dataList;
		Band startBand = dl.getBandOfRow(startRow.getSourceRow());
		// Moves the start to the first row of its band, so the page never begins partway through a
		// band.
		startRow.setSourceRow(startBand.getStartRow());
		if (freeHeight < 0) {
			return new PageInfo(startRow, dl.getLastRowID());
		}

		int startRecord = startRow.getRecordIndex();
		RowID endRow = new RowID(startBand.getEndRow(), startRecord);
		PageInfo pi = new PageInfo(startRow, endRow);
		pi.setStartBandSeq(bandSeq);
		pi.setEndBandSeq(bandSeq);

		freeHeight -= bandHeight(startBand, startRecord);
		if (freeHeight <= 0)
			return pi; // 第一个带状区就已经放不下了，则空搜索页

		freeHeight = addGroupHeadersAndTails(startBand, startRecord, pi,
				freeHeight);
		if (freeHeight < 0)
			return pi; // 组表头、表尾已经放不下了，则空搜索页
		freeHeight = reservePageHeaderFooter(startBand, pi, freeHeight);
		if (freeHeight < 0)
			return pi; // 页表头、表尾已经放不下了，则空搜索页

		if (isBreakPageRow(startBand.getEndRow()))
			return pi; // 遇到分页行就不能再往下扩展了

		RowID curRow = dl.getNextRowID(endRow);
		while (curRow != null) {
			Band curBand = dl.getBandOfRow(curRow.getSourceRow());
			int curRecord = curRow.getRecordIndex();
			byte bandType = curBand.getBandType();
			// A real group tail replaces its own repeated copies, so only rows not already
			// reserved are charged.
			if (bandType == Band.BAND_GROUPTAIL) { // 组表尾
				freeHeight = trimRepeatTails(curBand, curRecord, pi,
						freeHeight);
				if (freeHeight < 0)
					return pi;
			} else if (curBand.getBandType() == Band.BAND_PAGEFOOTER) { // 页表尾
				freeHeight -= bandHeight(curBand, curRecord);
				// The footer height was reserved earlier, so the real footer band may overflow by
				// up to that amount and still fit.
				if (freeHeight < 0 && freeHeight + footerHeight < 0)
					return pi;
				pi.setHasPageFooter(false); // 页表尾已放入页中，不再重复放表尾
			} else {
				freeHeight -= bandHeight(curBand, curRecord);
				if (freeHeight < 0)
					return pi;
				// The new band sets a new record context, so the repeated tails needed below it
				// are added for that context.
				freeHeight = addGroupTails(curBand, curRecord, pi, freeHeight);
				if (freeHeight < 0)
					return pi;
			}

			// Moving the RowID to the band's last row makes getNextRowID step to the next band and
			// makes the end row cover the whole band.
			curRow.setSourceRow(curBand.getEndRow());
			pi.setEndRow(curRow);

			// bandSeq counts the bands taken so far, so the end sequence stays in step with the
			// end row.
			bandSeq++;
			pi.setEndBandSeq(bandSeq);

			// A page-break row ends the page after its band has been included.
			if (isBreakPageRow(curBand.getEndRow()))
				return pi;
			curRow = dl.getNextRowID(curRow);
		}
		return pi;
	}

	/**
	 * Mirror of buildPageFromBand, growing upward from the band at bandSeq. bakHeight keeps the
	 * untouched budget for the restart at the top of the list.
	 */
	private PageInfo buildPageToBand(int bandSeq, float freeHeight) {
		float bakHeight = freeHeight;
		RowID endRow = dataList.getRowIDAt(bandSeq);
		if (endRow == null) {
			return null; // 要构造的页中没有内容
		}

		DataList dl = dataList;
		Band endBand = dl.getBandOfRow(endRow.getSourceRow());
		// Moves the end to the last row of its band, so the page ends on a whole band.
		endRow.setSourceRow(endBand.getEndRow());

		if (freeHeight < 0) {
			return new PageInfo(dl.getFirstRowID(), endRow);
		}

		int endRecord = endRow.getRecordIndex();
		RowID startRow = new RowID(endBand.getStartRow(), endRecord);
		PageInfo pi = new PageInfo(startRow, endRow);
		pi.setStartBandSeq(bandSeq);
		pi.setEndBandSeq(bandSeq);

		freeHeight -= bandHeight(endBand, endRecord);
		if (freeHeight <= 0)
			return pi;

		freeHeight = addGroupHeadersAndTails(endBand, endRecord, pi,
				freeHeight);
		if (freeHeight < 0)
			return pi;

		freeHeight = reservePageHeaderFooter(endBand, pi, freeHeight);
		if (freeHeight < 0)
			return pi;

		RowID curRow = dl.getPrevRowID(startRow);
		while (curRow != null) {
			// The row from getPrevRowID is tested before its band is added, so a page-break row there
			// keeps that band off this page.
			if (isBreakPageRow(curRow.getSourceRow()))
				return pi;
			Band curBand = dl.getBandOfRow(curRow.getSourceRow());
			int curRecord = curRow.getRecordIndex();
			byte bandType = curBand.getBandType();
			// A real group header replaces its own repeated copies when the walk moves upward into
			// it.
			if (bandType == Band.BAND_GROUPHEADER) { // 组表头
				freeHeight = trimRepeatHeaders(curBand, curRecord, pi,
						freeHeight);
				if (freeHeight < 0)
					return pi;

			} else if (curBand.getBandType() == Band.BAND_PAGEHEADER) { // 页表头
				freeHeight -= bandHeight(curBand, curRecord);
				// Gives back the reserved header height, the same way the forward walk treats the
				// page footer.
				if (freeHeight < 0 && freeHeight + headerHeight < 0)
					return pi;
				pi.setHasPageHeader(false); // 页表头已放入页中，不再重复放表头
			} else {
				freeHeight -= bandHeight(curBand, curRecord);
				if (freeHeight < 0)
					return pi;
				// Repeated headers are refreshed for the new, higher band's record context.
				freeHeight = addGroupHeaders(curBand, curRecord, pi, freeHeight);
				if (freeHeight < 0)
					return pi;

			}
			curRow.setSourceRow(curBand.getStartRow());
			pi.setStartRow(curRow);
			bandSeq--;
			pi.setStartBandSeq(bandSeq);

			curRow = dl.getPrevRowID(curRow);
		}
		// Reached only when the walk runs past the first row with room left. The page is then
		// rebuilt forward from band 1, so it fills from the top and can end at a band other than
		// bandSeq.
		if (curRow == null) {
			return buildPageFromBand(1, bakHeight); // 从第一个带状区开始重新构造页
		}
		return pi;
	}

	/**
	 * Sums rowHeight over every row of the band for one record; hidden rows add nothing.
	 */
	private float bandHeight(Band band, int record) {
		float height = 0;
		int startRow = band.getStartRow();
		int endRow = band.getEndRow();
		for (int row = startRow; row <= endRow; row++) {
			height += rowHeight(row, record);
		}
		return height;
	}

	/**
	 * Walks the band bottom-up against the repeated headers from the end, matching by source row
	 * only. Matched rows were already charged when reserved, so only unmatched rows are
	 * subtracted, and matched entries are dropped. Example: repeated rows [3,5] and band rows 4..5
	 * give a match on 5 and a charge for 4, leaving [3].
	 */
	private float trimRepeatHeaders(Band band, int record, PageInfo pi,
			float freeHeight) {
		RowID[] repeatHeads = pi.getRepeatGroupHeaders();
		if (repeatHeads != null) {
			int sr = band.getStartRow();
			int endRow = band.getEndRow();
			int index = repeatHeads.length - 1; // 组表头数组的最后一项
			int initIndex = index; // 组表头数组的最后一项
			for (int i = endRow; i >= sr; i--) {
				if (index < 0 || repeatHeads[index].getSourceRow() != i) {
					freeHeight -= rowHeight(i, record);
					if (freeHeight < 0)
						return freeHeight;
				} else {
					index--;
				}
			}

			if (index < 0) { // 已经没有重复表头了
				pi.setRepeatGroupHeaders(null);
			} else if (index != initIndex) {
				RowID[] curRepeatHeads = new RowID[index + 1];
				System.arraycopy(repeatHeads, 0, curRepeatHeads, 0,
						curRepeatHeads.length);
				pi.setRepeatGroupHeaders(curRepeatHeads);
			}
			// 否则 index == initIndex 无须处理
			return freeHeight;

		} else {// 无表头需要裁剪,到本组第一个表头之前仍可以有更多
			freeHeight -= bandHeight(band, record);
			return freeHeight;
		}
	}

	/**
	 * Top-down mirror of trimRepeatHeaders, consuming repeated tails from the front of the array.
	 * Example: repeated rows [8,9,12] and band rows 8..9 match both, leaving [12].
	 */
	private float trimRepeatTails(Band band, int record, PageInfo pi,
			float freeHeight) {
		RowID[] repeatTails = pi.getRepeatGroupTails();
		if (repeatTails != null) {
			int sr = band.getStartRow();
			int endRow = band.getEndRow();
			int index = 0; // 组表尾数组的第一项
			int initIndex = repeatTails.length; // 组表尾数组的长度

			for (int i = sr; i <= endRow; i++) {
				if (index >= initIndex
						|| repeatTails[index].getSourceRow() != i) {
					freeHeight -= rowHeight(i, record);
					if (freeHeight < 0)
						return freeHeight;
				} else {
					index++;
				}
			}

			if (index == initIndex) { // 已经没有重复表尾了
				pi.setRepeatGroupTails(null);
			} else if (index > 0) {
				RowID[] curRepeatTails = new RowID[initIndex - index];
				System.arraycopy(repeatTails, index, curRepeatTails, 0,
						curRepeatTails.length);
				pi.setRepeatGroupTails(curRepeatTails);
			}
			// 否则 index == 0 无须处理
	
			return freeHeight;
		} else {// 无表尾需要裁剪,到本组最后一个表尾之后仍可以有更多
			freeHeight -= bandHeight(band, record);
			return freeHeight;
		}
	}

	/**
	 * Picks the levels from the band type. A detail band takes every level. A group header at
	 * level k takes headers 0..k-1 and tails 0..k. A group tail at level k takes headers 0..k and
	 * tails 0..k-1. If the budget runs out, it returns negative without storing either array.
	 */
	private float addGroupHeadersAndTails(Band band, int record, PageInfo pi,
			float freeHeight) {
		// 没有需要重复打印的组表头或表尾，则不用加入组表头表尾数组
		if (!hasGroupHeaders && !hasGroupTails)
			return freeHeight;

		DataList dl = dataList;
		GroupBand[] groups = dl.getGroupBands();
		byte bandType = band.getBandType();
		int headerLevel = -1;
		int tailLevel = -1;
		if (bandType == Band.BAND_DETAIL) { // 普通带状区
			headerLevel = groups.length - 1;
			tailLevel = headerLevel;
		} else if (bandType == Band.BAND_GROUPHEADER) { // 组表头
			tailLevel = groupIndexOf(groups, band);
			headerLevel = tailLevel - 1;
		} else if (bandType == Band.BAND_GROUPTAIL) { // 组表尾
			headerLevel = groupIndexOf(groups, band);
			tailLevel = headerLevel - 1;
		} else {
			return freeHeight;
		}

		// 遍历所有组表头和表尾
		ArrayList headerRows = new ArrayList();
		ArrayList tailRows = new ArrayList();
		int maxLevel = headerLevel > tailLevel ? headerLevel : tailLevel;
		LevelNode[] nodes = dl.getRootNodes();
		for (int i = 0; i <= maxLevel; i++) {
			// Descends the level tree one depth per pass to the node holding this record. Headers
			// use that node's first record and tails its last record.
			LevelNode node = dl.findNode(nodes, record);
			nodes = node.getSubs();

			if (i <= headerLevel) { // 处理组表头
				Band groupHeader = groups[i].getHeader();
				int curRecord = node.getStart();
				int r = groupHeader.getStartRow();
				int er = groupHeader.getEndRow();
				for (; r <= er; r++) {
					if (isRepeatRow(r)) {
						RowID id = new RowID(r, curRecord);
						freeHeight -= rowHeight(r, curRecord);
						if (freeHeight < 0)
							return freeHeight;
						headerRows.add(id);
					}
				}
			}

			if (i <= tailLevel) { // 处理组表尾
				Band groupTail = groups[i].getTail();
				if (groupTail != null) {
					int curRecord = node.getEnd();
					int r = groupTail.getEndRow();
					int sr = groupTail.getStartRow();
					for (; r >= sr; r--) {
						if (isRepeatRow(r)) {
							RowID id = new RowID(r, curRecord);
							freeHeight -= rowHeight(r, curRecord);
							if (freeHeight < 0)
								return freeHeight;

							tailRows.add(id);
						}
					}
				}
			}
		}

		if (headerRows.size() > 0) {
			RowID[] head = new RowID[headerRows.size()];
			headerRows.toArray(head);
			pi.setRepeatGroupHeaders(head);

		}
		// Tails are gathered outermost first and bottom-up, so reversing them puts the innermost
		// tail first with rows top-down. Example: level 0 rows [20,21] and level 1 row [18] are
		// gathered as 21,20,18 and stored as 18,20,21.
		int tailSize = tailRows.size();
		if (tailSize > 0) {
			// 组表尾要反序放因为组表头和组表尾是反的
			RowID[] tail = new RowID[tailSize];
			for (int i = 0, j = tailSize - 1; i < tailSize; i++, j--) {
				tail[i] = (RowID) tailRows.get(j);
			}
			pi.setRepeatGroupTails(tail);

		}
		return freeHeight;
	}

	/**
	 * Used by the backward walk. Levels already covered by repeated headers are skipped: the band
	 * index of the last header's band plus one gives the first level still missing. New rows are
	 * appended after the existing ones, outer to inner.
	 */
	private float addGroupHeaders(Band band, int record, PageInfo pi,
			float freeHeight) {
		if (!hasGroupHeaders)
			return freeHeight;

		DataList dl = dataList;
		GroupBand[] groups = dl.getGroupBands();
		byte bandType = band.getBandType();
		int headerLevel = -1;
		if (bandType == Band.BAND_DETAIL) { // 普通带状区
			headerLevel = groups.length - 1;
		} else if (bandType == Band.BAND_GROUPHEADER) { // 组表头
			headerLevel = groupIndexOf(groups, band) - 1;
		} else if (bandType == Band.BAND_GROUPTAIL) { // 组表尾
			headerLevel = groupIndexOf(groups, band);
		} else {
			return freeHeight;
		}

		// 要首先确定开始组
		int latestLevel = 0;
		RowID[] currRepeatHeaders = pi.getRepeatGroupHeaders();
		if (currRepeatHeaders != null) {
			int rid = currRepeatHeaders[currRepeatHeaders.length - 1]
					.getSourceRow();
			latestLevel = dl.getBandIndex(dl.getBandOfRow(rid)) + 1;
			if (latestLevel > headerLevel)
				return freeHeight;
		}

		// 遍历所有组表头
		ArrayList headerRows = new ArrayList();
		LevelNode[] nodes;
		if (latestLevel == 0) {
			nodes = dl.getRootNodes();
		} else {
			LevelNode node = dl.findNodeAtDepth(record, latestLevel - 1);
			nodes = node.getSubs();
		}

		for (int i = latestLevel; i <= headerLevel; i++) {
			LevelNode node = dl.findNode(nodes, record);
			nodes = node.getSubs();
			Band groupHeader = groups[i].getHeader();
			int curRecord = node.getStart();
			int r = groupHeader.getStartRow();
			int er = groupHeader.getEndRow();
			for (; r <= er; r++) {
				if (isRepeatRow(r)) {
					RowID id = new RowID(r, curRecord);
					freeHeight -= rowHeight(r, curRecord);
					if (freeHeight < 0)
						return freeHeight;
					headerRows.add(id);

				}
			}
		}

		int headerSize = headerRows.size();
		if (headerSize > 0) {
			if (currRepeatHeaders == null) {
				RowID[] head = new RowID[headerSize];
				headerRows.toArray(head);
				pi.setRepeatGroupHeaders(head);
			} else {
				// 已有的组表头在前，新加的组表头在后
				int currSize = currRepeatHeaders.length;
				RowID[] head = new RowID[currSize + headerSize];
				System.arraycopy(currRepeatHeaders, 0, head, 0, currSize);
				for (int i = 0; i < headerSize; i++) {
					head[currSize + i] = (RowID) headerRows.get(i);
				}
				pi.setRepeatGroupHeaders(head);
			}
		}
		return freeHeight;
	}

	/**
	 * Used by the forward walk. Levels from tailLevel up to the first missing level are walked
	 * through node parents, innermost first. New rows are placed ahead of the existing array,
	 * which starts with its innermost tail.
	 */
	private float addGroupTails(Band band, int record, PageInfo pi,
			float freeHeight) {
		// 没有需要重复打印的组表尾，则不用加入组表尾数组
		if (!hasGroupTails)
			return freeHeight;

		DataList dl = dataList;
		GroupBand[] groups = dl.getGroupBands();
		byte bandType = band.getBandType();
		int tailLevel = -1;
		if (bandType == Band.BAND_DETAIL) { // 普通带状区
			tailLevel = groups.length - 1;
		} else if (bandType == Band.BAND_GROUPHEADER) { // 组表头
			tailLevel = groupIndexOf(groups, band);
		} else if (bandType == Band.BAND_GROUPTAIL) { // 组表尾
			tailLevel = groupIndexOf(groups, band) - 1;
		} else {
			return freeHeight;
		}

		// 要首先确定开始组
		int latestLevel = 0;
		RowID[] currRepeatTails = pi.getRepeatGroupTails();
		if (currRepeatTails != null) {
			// The first entry is the innermost tail already repeated, so levels at or above its
			// band index are already present.
			int rid = currRepeatTails[0].getSourceRow();
			latestLevel = dl.getBandIndex(dl.getBandOfRow(rid)) + 1;
			if (latestLevel > tailLevel)
				return freeHeight;
		}

		// 遍历所有组表尾
		ArrayList tailRows = new ArrayList();
		LevelNode node = dl.findNodeAtDepth(record, tailLevel);
		for (int i = tailLevel; i >= latestLevel; i--) {
			Band groupTail = groups[i].getTail();
			if (groupTail != null) {
				int curRecord = node.getEnd();
				int r = groupTail.getStartRow();
				int er = groupTail.getEndRow();
				for (; r <= er; r++) {
					if (isRepeatRow(r)) {
						RowID id = new RowID(r, curRecord);
						freeHeight -= rowHeight(r, curRecord);
						if (freeHeight < 0)
							return freeHeight;
						tailRows.add(id);

					}
				}
			}
			node = node.getParent();
		}

		int tailSize = tailRows.size();
		if (tailSize > 0) {
			if (currRepeatTails == null) {
				RowID[] tail = new RowID[tailSize];
				tailRows.toArray(tail);
				pi.setRepeatGroupTails(tail);
			} else {
				RowID[] tail = new RowID[tailSize
						+ currRepeatTails.length];
				tailRows.toArray(tail);
				System.arraycopy(currRepeatTails, 0, tail, tailSize,
						currRepeatTails.length);
				// 合并的组表尾按顺序放置
				pi.setRepeatGroupTails(tail);
			}
		}
		return freeHeight;
	}

	/**
	 * The page header band never needs a repeated header reserved, and the page footer band never
	 * needs a repeated footer. A flag turns false when there are no repeat rows or no room. The
	 * budget stays reduced even then, so callers see the negative value and stop.
	 */
	private float reservePageHeaderFooter(Band band, PageInfo pi,
			float freeHeight) {
		byte bandType = band.getBandType();
		if (bandType == Band.BAND_PAGEHEADER) { // 页表头
			pi.setHasPageHeader(false);
			if (footerRepeatRows == null) { // 没有需要重复打印的表尾
				pi.setHasPageFooter(false);
			} else {
				freeHeight -= footerHeight;
				if (freeHeight < 0) {
					pi.setHasPageFooter(false); // 没有地方放表尾了
				} else {
					pi.setHasPageFooter(true);
				}
			}
		} else if (bandType == Band.BAND_PAGEFOOTER) { // 页表尾
			pi.setHasPageFooter(false);
			if (headerRepeatRows == null) { // 没有需要重复打印的表头
				pi.setHasPageHeader(false);
			} else {
				freeHeight -= headerHeight;
				if (freeHeight < 0) {
					pi.setHasPageHeader(false); // 没有地方放表头了
				} else {
					pi.setHasPageHeader(true);
				}
			}
		} else {
			if (headerRepeatRows == null) { // 没有需要重复打印的表头
				pi.setHasPageHeader(false);
			} else {
				freeHeight -= headerHeight;
				if (freeHeight < 0) {
					pi.setHasPageHeader(false); // 没有地方放表头了
				} else {
					pi.setHasPageHeader(true);
				}
			}

			if (footerRepeatRows == null) { // 没有需要重复打印的表尾
				pi.setHasPageFooter(false);
			} else {
				freeHeight -= footerHeight;
				if (freeHeight < 0) {
					pi.setHasPageFooter(false); // 没有地方放表尾了
				} else {
					pi.setHasPageFooter(true);
				}
			}

		}

		return freeHeight;
	}

	private Page createPage(PageInfo pageInfo) {
		DataList dl = dataList;
		
		// Registers this pager with the list before the page is built.
		dl.setPager(this);
		
		ListEngine engine = this.engine;
		ArrayList rows = new ArrayList();
		if (pageInfo.isHasPageHeader()) { // 添加页表头
			int[] headerRepeatRows = this.headerRepeatRows;
			// Repeated page header rows are shown with record 1, and footer rows with the last
			// record.
			int curRecord = 1;
			for (int i = 0, len = headerRepeatRows.length; i < len; i++) {
				rows.add(new RowID(headerRepeatRows[i], curRecord));
			}
		}

		RowID[] headers = pageInfo.getRepeatGroupHeaders();
		if (headers != null) { // 添加组表头
			for (int i = 0, len = headers.length; i < len; i++) {
				rows.add(headers[i]);
			}
		}

		// 1-based index of the first body row. Example: two page header rows plus one group header
		// row give 4.
		int startRowIndex = rows.size() + 1;
		RowID rid = pageInfo.getStartRow();
		RowID er = pageInfo.getEndRow();
		// Walks getNextRowID until it reaches the end row, so the end row must follow the start
		// row.
		while (!rid.isEquals(er)) {
			rows.add(rid);
			rid = dl.getNextRowID(rid);
		}
		rows.add(er);
		int endRowIndex = rows.size();

		RowID[] tails = pageInfo.getRepeatGroupTails();
		if (tails != null) { // 添加组表尾
			for (int i = 0, len = tails.length; i < len; i++) {
				rows.add(tails[i]);
			}
		}

		if (pageInfo.isHasPageFooter()) { // 添加页表尾
			int lastRec = dl.getSequenceLength();
			int[] footerRepeatRows = this.footerRepeatRows;
			for (int i = 0, len = footerRepeatRows.length; i < len; i++) {
				rows.add(new RowID(footerRepeatRows[i], lastRec));
			}
		}

		int columns = dl.getColCount();
		int rows2 = rows.size();
		RowID[] curRows = new RowID[rows2];
		rows.toArray(curRows);
		Page page = new Page(rows2, columns);
		page.setStartRow(startRowIndex);
		page.setEndRow(endRowIndex);
		page.setRowIDs(curRows);
		page.setStartBandSeq(pageInfo.getStartBandSeq());
		page.setEndBandSeq(pageInfo.getEndBandSeq());

		// 填充列宽等信息
		for (int i = 1; i <= columns; i++) {
			page.setColCell(i, engine.cloneColCell(i));
		}

		for (int i = 1; i <= rows2; i++) {
			RowID curRowID = curRows[i - 1];
			int row = curRowID.getSourceRow();
			int record = curRowID.getRecordIndex();
			// 填充行高等信息
			RowCell rc = engine.cloneRowCell(row, record);
			rc.setRow(i);
			page.setRowCell(i, rc);
			// 填充单元格
			for (int j = 1; j <= columns; j++) {
				PageCell pc = engine.getPageCell(row, j, record);
				pc.setCellSet(page);

				// A merge can span source rows that are not on this page, so it counts only the
				// following page rows whose source row lies just past this row and within the
				// merge. Example: row 10 merges 3 rows and the next page rows are 11 then 20,
				// giving 2.
				int count = pc.getRowMergedCount();
				if (count > 1) {
					int mergedEnd = row + count - 1;
					int curCount = 1;
					for (int k = i; k < rows2; k++) {
						int cr = curRows[k].getSourceRow();
						if (cr <= mergedEnd && cr > row) {
							curCount++;
						} else
							break;
					}
					pc.setRowMergedCount(curCount);
				}
				pc.setRow(i);
				page.setCell(i, j, pc);
			}
		}

		PageCell pc;
		// Rows before the body are repeated header copies, so they are locked with flag value 0.
		for (int i = 1; i < startRowIndex; i++) {
			for (int j = 1; j <= columns; j++) {
				pc = (PageCell) page.getCell(i, j);
				pc.setFocusable((byte) 0);
				pc.setEditable((byte) 0);
			}
		}

		// Rows after the body are repeated tail and footer copies, so they are locked with flag
		// value 0 as well.
		for (int i = endRowIndex + 1; i <= rows2; i++) {
			for (int j = 1; j <= columns; j++) {
				pc = (PageCell) page.getCell(i, j);
				pc.setFocusable((byte) 0);
				pc.setEditable((byte) 0);
			}
		}

		page.fill(engine);
		return page;
	}

	/**
	 * Hidden rows count as zero height, so they never use up page space.
	 */
	private float rowHeight(int row, int record) {
		RowCell rc = (RowCell) dataList.getRowCell(row);
		return rc.isVisible() ? dataList.getRowHeight(row, record) : 0f;
	}

	/**
	 * Header and footer heights are measured with record 1 and cached in fields. For groups only
	 * presence flags are set, because group rows depend on each page's record context.
	 */
	private void initRepeatRows() {
		DataList dl = dataList;
		Band header = dl.getHeaderBand();
		Band footer = dl.getFooterBand();
		GroupBand[] groups = dl.getGroupBands();
		if (header != null) {
			IntArrayList list = new IntArrayList();
			int sr = header.getStartRow();
			int er = header.getEndRow();
			for (int i = sr; i <= er; i++) {
				if (isRepeatRow(i)) {
					headerHeight += rowHeight(i, 1);
					list.addInt(i);
				}
			}
			if (list.size() > 0)
				headerRepeatRows = list.toIntArray();
		}
		if (footer != null) {
			IntArrayList list = new IntArrayList();
			int sr = footer.getStartRow();
			int er = footer.getEndRow();
			for (int i = sr; i <= er; i++) {
				if (isRepeatRow(i)) {
					footerHeight += rowHeight(i, 1);
					list.addInt(i);
				}
			}
			if (list.size() > 0)
				footerRepeatRows = list.toIntArray();
		}

		if (groups != null) {
			for (int i = 0; i < groups.length; i++) {
				Band gh = groups[i].getHeader();
				int sr = gh.getStartRow();
				int er = gh.getEndRow();
				for (int j = sr; j <= er; j++) {
					if (isRepeatRow(j)) {
						hasGroupHeaders = true;
						break;
					}
				}

				Band gt = groups[i].getTail();
				if (gt != null) {
					sr = gt.getStartRow();
					er = gt.getEndRow();
					for (int j = sr; j <= er; j++) {
						if (isRepeatRow(j)) {
							hasGroupTails = true;
							break;
						}
					}
				}
			}
		}
	}

	private boolean isBreakPageRow(int row) {
		return ((RowCell) dataList.getRowCell(row)).isBreakPage();
	}

	private boolean isRepeatRow(int row) {
		return ((RowCell) dataList.getRowCell(row)).isRepeatPerPage();
	}
}
