/*
 * Lays out one page of a data list at a time, either downward from a band sequence (getPage) or
 * upward to it (getForwardPage). It subtracts band and row heights from the page height until a
 * band no longer fits or a row carries a page-break flag. The constructor records which page
 * header and footer rows repeat and whether any group header or tail has repeating rows, and the
 * span builders read that state to reserve room in a PageSpan. buildPage then turns the span into
 * a Page by listing RowIDs in display order and cloning column, row and cell objects from the
 * engine.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.IntArrayList;
import com.valtavan.dm.LevelNode;
import com.valtavan.dm.Sequence;

import java.util.ArrayList;

class ListPager extends Pager {
	private DataList dataList;
	/**
	 * Page height after unit scaling in the constructor; a negative value makes both span builders
	 * put the whole list on one page.
	 */
	private float pageHeight;
	private ListEngine engine;
	/**
	 * Sum of the visible repeat-row heights of the page header band, measured at record index 1;
	 * stays 0 when no row repeats.
	 */
	private float headerHeight;
	private float footerHeight;
	/**
	 * Source rows of the header and footer bands flagged to repeat per page, or null when there
	 * are none; adjustPageHeaderFooter sets a page flag true only when the matching array is
	 * non-null, which buildPage relies on when it loops over them.
	 */
	private int []headerRows;
	private int []footerRows;
	/**
	 * Set when at least one group header or tail band has a repeat row; when false, the group
	 * repeat helpers return the height untouched.
	 */
	private boolean hasGroupHeaders;
	private boolean hasGroupTails;

	public ListPager(ListEngine engine, float pageHeight) {
		this.dataList = engine.getList();
		this.engine = engine;
		//按单位换算页高
		byte unit;
		// Unit 1 scales by 25.4/72 and unit 2 divides by 72, so a height of 720 becomes 254 or 10;
		// any other unit keeps the value as given.
		if ((unit = dataList.getUnit()) == 1) {
				this.pageHeight = pageHeight * 25.4f / 72;
		}
		else if (unit == 2) {
				this.pageHeight = pageHeight / 72;
		}
		else {
			this.pageHeight = pageHeight;
		}
		//初始化重复行
		initRepeatRows();
	}

	//初始化页眉页脚
	private void initRepeatRows() {
		// Group header bands are read without a null check, while group tails may be null; each
		// break only leaves the row loop of the current band, so later groups are still scanned.
		DataList dl = dataList;
		Band header = dl.getHeaderBand();
		Band tail = dl.getFooterBand();
		GroupBand []groups = dl.getGroupBands();
		//初始化页眉页脚
		if (header != null) {
			// Only rows flagged repeat-per-page are kept, so a header band with none leaves
			// headerRows null.
			IntArrayList list = new IntArrayList();
			for (int r = header.getStartRow(), end = header.getEndRow();
			r <= end; ++r) {
				if (isRepeatRow(r)) {
					headerHeight += rowHeight(r, 1);
					list.addInt(r);
				}
			}

			if (list.size() > 0) {
				headerRows = list.toIntArray();
			}
		}

		if (tail != null) {
			IntArrayList list = new IntArrayList();
			for (int r = tail.getStartRow(), end = tail.getEndRow();
			r <= end; ++r) {
				if (isRepeatRow(r)) {
					footerHeight += rowHeight(r, 1);
					list.addInt(r);
				}
			}

			if (list.size() > 0) {
				footerRows = list.toIntArray();
			}
		}

		//检查组表头和组表尾是否有重复行
		if (groups != null) {
			for (int i = 0; i < groups.length; ++i) {
				Band gh = groups[i].getHeader();
				for (int r = gh.getStartRow(), end = gh.getEndRow();
				r <= end; ++r) {
					if (isRepeatRow(r)) {
						hasGroupHeaders = true;
						break;
					}
				}

				Band gt = groups[i].getTail();
				if (gt != null) {
					for (int r = gt.getStartRow(), end = gt.getEndRow();
					r <= end; ++r) {
						if (isRepeatRow(r)) {
							hasGroupTails = true;
							break;
						}
					}
				}
			}
		}
	}

	private boolean isRepeatRow(int r) {
		// The row cell is cast to RowCell, so getRowCell must return that type for every row asked
		// about.
		RowCell rc = (RowCell)dataList.getRowCell(r);
		return rc.isRepeatPerPage();
	}

	private PageSpan createPageSpan(int bandSeq, float height) {
		// A null RowID means bandSeq has no row, and the caller gets null instead of a span.
		RowID startRow = dataList.getRowIDAt(bandSeq);
		if (startRow == null) {
			return null;
		}

		DataList dl = dataList;
		Band band = dl.getBandOfRow(startRow.getSourceRow());
		// The span starts at the first row of the band, whichever of its rows bandSeq pointed at.
		startRow.setSourceRow(band.getStartRow());
		// A negative height means no paging: the span runs from this band to the last row and
		// carries no repeat rows, and both page header and footer flags stay false.
		if (height < 0) { // 此时的page是最后一页
			return new PageSpan(startRow, dl.getLastRowID());
		}

		int seq = startRow.getRecordIndex();
		RowID endRow = new RowID(band.getEndRow(), seq);
		PageSpan page = new PageSpan(startRow, endRow);

		page.setStartBandSeq(bandSeq);
		page.setEndBandSeq(bandSeq);
		
		//减去初始带的高
		height -= bandHeight(band, seq);
		if (height <= 0) {
			return page;
		}

		//增加组重复行
		if ((height = addRepeatGroupRows(band, seq, page, height)) < 0) {
			return page;
		}

		//分析和调整页头页脚
		if ((height = adjustPageHeaderFooter(band, page, height)) < 0) {
			return page;
		}

		// A break-page flag on the band's last row ends the page right after that band.
		if (isBreakPage(band.getEndRow())) {
			return page;
		}

		//往下页面
		for (RowID row = dl.getNextRowID(endRow); row != null;
		row = dl.getNextRowID(row)) {
			band = dl.getBandOfRow(row.getSourceRow());
			seq = row.getRecordIndex();

			// Rows of this tail that are already reserved as repeated tails are not charged a
			// second time.
			if (band.getBandType() == Band.BAND_GROUPTAIL) { //组尾
				//重复组尾
				if ((height = addRepeatGroupTails(band, seq, page, height)) < 0) {
					return page;
				}
			}
			else if (band.getBandType() == Band.BAND_PAGEFOOTER) { //页脚
				//减去页脚的高
				if ((height -= bandHeight(band, seq)) < 0) {
					// An overflowing page footer band is still taken when the space reserved for
					// the repeated footer covers the excess, since the repeated footer is dropped
					// below: with 5 left, a band of 12 and footerHeight 10, -7 + 10 = 3, so the
					// band fits.
					if (height + footerHeight < 0) {
						return page;
					}
				}
				page.setHasPageFooter(false);
			}
			else {
				//减去带的高
				if ((height -= bandHeight(band, seq)) < 0) {
					return page;
				}

				//组表尾重复
				if ((height = addRepeatGroupTails2(band, seq, page, height)) < 0) {
					return page;
				}
			}

			// The end row is moved to the band's last row so the next step continues after this
			// band; bandSeq grows by one per band taken.
			row.setSourceRow(band.getEndRow());
			page.setEndRow(row);
			page.setEndBandSeq(++bandSeq);

			if (isBreakPage(band.getEndRow())) {
				return page;
			}
		}

		return page;
	}

	/**
	 * Hidden rows weigh 0, so they take no page height.
	 */
	private float rowHeight(int row, int recordIndex) {
		RowCell rc = (RowCell)dataList.getRowCell(row);
		if (!rc.isVisible()) {
			return 0;
		}

		return dataList.getRowHeight(row, recordIndex);
	}

	private Page buildPage(PageSpan page) {
		ListPager pager = this;
		DataList dl = dataList;
		// The data list is pointed at this pager before any cell is cloned or filled.
		dl.setPager(pager);
		ListEngine engine = this.engine;

		ArrayList list = new ArrayList();
		//重复页眉
		if (page.isHasPageHeader()) {
			int []rows = headerRows;
			for (int i = 0, end = rows.length; i < end; ++i) {
				// Page header rows use record index 1, matching how headerHeight was measured.
				list.add(new RowID(rows[i], 1));
			}
		}

		//重复组头
		RowID []rows = page.getRepeatGroupHeaders();
		if (rows != null) {
			for (int i = 0, end = rows.length; i < end; ++i) {
				list.add(rows[i]);
			}
		}

		//页面体开始行号
		int bodyStart = list.size() + 1;
		RowID startRow = page.getStartRow();
		RowID endRow = page.getEndRow();
		// Steps from the start to the end RowID with getNextRowID, so endRow must be reachable
		// from startRow; the end row is added after the loop because the test stops before it.
		for (RowID row = startRow; !row.isEquals(endRow); row = dl.getNextRowID(row)) {
			list.add(row);
		}
		list.add(endRow);
		//页面体结束行号
		int bodyEnd = list.size();

		//重复组尾
		rows = page.getRepeatGroupTails();
		if (rows != null) {
			for (int i = 0, end = rows.length; i < end; ++i) {
				list.add(rows[i]);
			}
		}

		//重复页脚
		if (page.isHasPageFooter()) {
			// Page footer rows take the sequence length as their record index.
			int seq = dl.getSequenceLength();
			int []footRows = footerRows;
			for (int i = 0, end = footRows.length; i < end; ++i) {
				list.add(new RowID(footRows[i], seq));
			}
		}

		int colCount = dl.getColCount();
		RowID[] rowIDs = new RowID[list.size()];
		list.toArray(rowIDs);

		Page p = new Page(rowIDs.length, colCount);
		p.setStartRow(bodyStart);
		p.setEndRow(bodyEnd);
		p.setRowIDs(rowIDs);
		p.setStartBandSeq(page.getStartBandSeq());
		p.setEndBandSeq(page.getEndBandSeq());

		//列不变
		for (int i = 1; i <= colCount; ++i) {
			p.setColCell(i, engine.cloneColCell(i));
		}

		for (int r = 1, rowCount = rowIDs.length; r <= rowCount; ++r) {
			RowID src = rowIDs[r - 1];
			int srow = src.getSourceRow();
			int seq = src.getRecordIndex();

			//复制行单元格
			RowCell rc = engine.cloneRowCell(srow, seq);
			rc.setRow(r);
			p.setRowCell(r, rc);
			//复制单元格
			for (int c = 1; c <= colCount; ++c) {
				BaseCell tc = engine.getPageCell(srow, c, seq);
				tc.setCellSet(p);
				//计算合并单元格
				int merged;
				// A merged cell is re-counted for the page: it spans the following page rows whose
				// source rows fall in (srow, srow + merged - 1], stopping at the first row
				// outside; for srow 5 and merged 3, following source rows 6, 7, 5 give a count of
				// 3.
				if ((merged = tc.getRowMergedCount()) > 1) {
					int srow2 = srow + merged - 1;
					int mergedCount = 1;
					// rowIDs[k] is page row k + 1, so starting at k = r looks at the row just
					// below the current one.
					for (int k = r; k < rowCount; ++k) {
						int srow1 = rowIDs[k].getSourceRow();
						if (srow1 > srow2 || srow1 <= srow) {
							break;
						}
						++mergedCount;
					}
					tc.setRowMergedCount(mergedCount);
				}

				tc.setRow(r);
				p.setCell(r, c, tc);
			}
		}

		//页头页脚不可聚焦、不可编辑
		for (int r = 1; r < bodyStart; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				PageCell pc = (PageCell)p.getCell(r, c);
				pc.setFocusable((byte) 0);
				pc.setEditable((byte) 0);
			}
		}

		for (int r = bodyEnd + 1, rowCount = rowIDs.length; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				PageCell pc = (PageCell)p.getCell(r, c);
				pc.setFocusable((byte) 0);
				pc.setEditable((byte) 0);
			}
		}

		// fill runs last, after every cell has been placed.
		p.fill(engine);
		return p;
	}

	private float bandHeight(Band band, int recordSeq) {
		float sum = 0;
		// Each row of the band is measured for the same record, so one band can have different
		// heights for different records.
		for (int r = band.getStartRow(), end = band.getEndRow(); r <= end; ++r) {
			sum += rowHeight(r, recordSeq);
		}

		return sum;
	}

	//增加入组重复行，参数不能已为负
	private float addRepeatGroupRows(Band curBand, int recordSeq, PageSpan page,
	float height) {
		DataList dl;

		// Nothing is reserved when no group has repeat rows.
		if (!hasGroupHeaders && !hasGroupTails) {
			return height;
		}

		GroupBand []groups = (dl = dataList).getGroupBands();

		int startGroupSeq = -1, endGroupSeq = -1;

		// A detail band repeats every level's header and tail; a header at level g repeats headers
		// 0..g-1 and tails 0..g; a tail at level g repeats headers 0..g and tails 0..g-1; other
		// band types repeat none.
		byte bandType = curBand.getBandType();
		if (bandType == Band.BAND_DETAIL) { //明细
			startGroupSeq = endGroupSeq = groups.length - 1;
		}
		else if (bandType == Band.BAND_GROUPHEADER) { //组头
			endGroupSeq = indexOfGroup(groups, curBand);
			startGroupSeq = endGroupSeq - 1;
		}
		else if (bandType == Band.BAND_GROUPTAIL) { //组尾
			startGroupSeq = indexOfGroup(groups, curBand);
			endGroupSeq = startGroupSeq - 1;
		}
		else {
			return height;
		}

		ArrayList headerArray = new ArrayList();
		ArrayList tailArray = new ArrayList();

		int maxGroupSeq = startGroupSeq > endGroupSeq ? startGroupSeq : endGroupSeq;

		LevelNode []nodes = dl.getRootNodes();
		// Descends the group tree one level per pass by locating the node holding recordSeq;
		// header rows take the node's first record and tail rows its last.
		for (int i = 0; i <= maxGroupSeq; ++i) {
			LevelNode node = dl.findNode(nodes, recordSeq);
			nodes = node.getSubs();

			//添加重复头
			if (i <= startGroupSeq) {
				Band head = groups[i].getHeader();
				int r1 = node.getStart();
				for (int r = head.getStartRow(), end = head.getEndRow(); r <= end; ++r) {
					if (isRepeatRow(r)) {
						RowID row = new RowID(r, r1);
						// Overflow returns the negative height before anything is stored, so the
						// span keeps no repeated group rows.
						if ((height -= rowHeight(r, r1)) < 0) {
							return height;
						}

						headerArray.add(row);
					}
				}
			}

			//添加重复尾
			if (i <= endGroupSeq) {
				Band tail = groups[i].getTail();
				if (tail != null) {
					int r = node.getEnd();
					for (int r1 = tail.getEndRow(), startRow = tail.getStartRow();
					r1 >= startRow; --r1) {
						if (isRepeatRow(r1)) {
							RowID row = new RowID(r1, r);
							if ((height -= rowHeight(r1, r)) < 0) {
								return height;
							}

							tailArray.add(row);
						}
					}
				}
			}
		}

		int count;
		if ((count = headerArray.size()) > 0) {
			RowID []rows = new RowID[count];
			headerArray.toArray(rows);
			page.setRepeatGroupHeaders(rows);
		}

		if ((count = tailArray.size()) > 0) {
			RowID []rows = new RowID[count];
			//由于组尾的排放方法，跟组头相反。故倒排一遍
			for (int i = 0, j = count - 1; i < count; ++i, --j) {
				rows[i] = (RowID)tailArray.get(j);
			}
			page.setRepeatGroupTails(rows);
		}

		return height;
	}

	//分析和调整页头页脚
	private float adjustPageHeaderFooter(Band band, PageSpan page, float height) {
		byte bandType = band.getBandType();

		if (bandType == Band.BAND_PAGEHEADER) { //页眉
			//页眉开头，不再重复页眉
			page.setHasPageHeader(false);

			if (footerRows == null) {
				page.setHasPageFooter(false);
			}
			else {
				if ((height -= footerHeight) < 0) {
					page.setHasPageFooter(false);
				}
				else {
					page.setHasPageFooter(true);
				}
			}
		}
		else if (bandType == Band.BAND_PAGEFOOTER) { //页脚
			page.setHasPageFooter(false);
			if (headerRows == null) {
				page.setHasPageHeader(false);
			}
			else {
				if ((height -= headerHeight) < 0) {
					page.setHasPageHeader(false);
				}
				else {
					page.setHasPageHeader(true);
				}
			}
		}
		else {
			//页头重复
			if (headerRows == null) {
				page.setHasPageHeader(false);
			}
			else {
				if ((height -= headerHeight) < 0) {
					page.setHasPageHeader(false);
				}
				else {
					page.setHasPageHeader(true);
				}
			}

			//页脚重复
			if (footerRows == null) {
				page.setHasPageFooter(false);
			}
			else {
				if ((height -= footerHeight) < 0) {
					page.setHasPageFooter(false);
				}
				else {
					page.setHasPageFooter(true);
				}
			}
		}

		return height;
	}

	private int indexOfGroup(GroupBand []groups, Band band) {
		for (int i = 0, end = groups.length; i < end; ++i) {
			if (groups[i].contains(band)) {
				return i;
			}
		}

		// An unchecked exception is thrown when no group contains the band, so callers must pass a
		// band that belongs to a group.
		throw new RuntimeException();
	}

	private boolean isBreakPage(int r) {
		RowCell rc = (RowCell)dataList.getRowCell(r);
		return rc.isBreakPage();
	}

	/**
	 * Holds one page before it is built: body start and end RowIDs, the band sequences at both
	 * ends, repeated group header and tail rows, and whether the repeated page header and footer
	 * appear.
	 */
	private static class PageSpan {
		private int endBandSeq;
		private int startBandSeq;
		private RowID startRow;
		private RowID endRow;
		private RowID []repeatGroupHeaders;
		private RowID []repeatGroupTails;
		private boolean hasPageHeader;
		private boolean hasPageFooter;

		public PageSpan() {
		}

		public PageSpan(RowID startRow, RowID endRow) {
			this.startRow = startRow;
			this.endRow = endRow;
		}

		public PageSpan(RowID startRow, RowID endRow,
				RowID []repeatGroupHeaders, RowID []repeatGroupTails) {
			this.startRow = startRow;
			this.endRow = endRow;
			this.repeatGroupHeaders = repeatGroupHeaders;
			this.repeatGroupTails = repeatGroupTails;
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

		public void setRepeatGroupHeaders(RowID[] repeatGroupHeaders) {
			this.repeatGroupHeaders = repeatGroupHeaders;
		}

		public void setRepeatGroupTails(RowID[] repeatGroupTails) {
			this.repeatGroupTails = repeatGroupTails;
		}

		public void setStartBandSeq(int startBandSeq) {
			this.startBandSeq = startBandSeq;
		}

		public void setStartRow(RowID startRow) {
			this.startRow = startRow;
		}
	}

	/**
	 * Mirror of createPageSpan that grows the page upward from the band at bandSeq, which becomes
	 * the page's last band.
	 */
	private PageSpan createPageSpanBackward(int bandSeq, float height) {
		float fullHeight = height;
		RowID endRow = dataList.getRowIDAt(bandSeq);
		if (endRow == null) {
			return null;
		}

		DataList dl = dataList;
		Band band = dl.getBandOfRow(endRow.getSourceRow());
		endRow.setSourceRow(band.getEndRow());

		// A negative height means no paging: the span runs from the first row down to this band.
		if (height < 0) { //此时的page是第一页
			return new PageSpan(dl.getFirstRowID(), endRow);
		}

		int seq = endRow.getRecordIndex();
		RowID startRow = new RowID(band.getStartRow(), seq);
		PageSpan page = new PageSpan(startRow, endRow);

		page.setStartBandSeq(bandSeq);
		page.setEndBandSeq(bandSeq);
		
		//减去初始带的高
		height -= bandHeight(band, seq);
		if (height <= 0) {
			return page;
		}

		//增加组重复行
		if ((height = addRepeatGroupRows(band, seq, page, height)) < 0) {
			return page;
		}

		//分析和调整页头页脚
		if ((height = adjustPageHeaderFooter(band, page, height)) < 0) {
			return page;
		}

		//往上页面
		RowID row;
		for (row = dl.getPrevRowID(startRow); row != null;
		row = dl.getPrevRowID(row)) {
			// The break test runs on the row above before its band is taken, so a break flag there
			// ends the page below it.
			if (isBreakPage(row.getSourceRow())) { //分页符号
				return page;
			}

			band = dl.getBandOfRow(row.getSourceRow());
			seq = row.getRecordIndex();

			// Group header rows already reserved as repeated headers are not charged a second
			// time.
			if (band.getBandType() == Band.BAND_GROUPHEADER) { //组头
				//重复组头
				if ((height = trimRepeatGroupHeaders2(band, seq, page, height)) < 0) {
					return page;
				}
			}
			else if (band.getBandType() == Band.BAND_PAGEHEADER) { //页眉
				//减去页眉的高
				if ((height -= bandHeight(band, seq)) < 0) {
					// Same allowance as for the page footer going down: an overflow covered by the
					// reserved header height still fits, and the repeated header is dropped.
					if (height + headerHeight < 0) {
						return page;
					}
				}
				page.setHasPageHeader(false);
			}
			else {
				//减去带的高
				if ((height -= bandHeight(band, seq)) < 0) {
					return page;
				}

				//组表头重复
				if ((height = addRepeatGroupHeaders(band, seq, page, height)) < 0) {
					return page;
				}
			}

			// The start row moves to the band's first row and bandSeq drops by one per band taken.
			row.setSourceRow(band.getStartRow());
			page.setStartRow(row);
			page.setStartBandSeq(--bandSeq);
		}

		//已到开头，从第一带往下分页
		if (row == null) {
			return createPageSpan(1, fullHeight);
		}

		return page;
	}

	private float addRepeatGroupTails2(Band curBand, int recordSeq, PageSpan page, float height) {
		DataList dl;

		if (!hasGroupTails) {
			return height;
		}

		GroupBand []groups = (dl = dataList).getGroupBands();

		int startGroupSeq = -1, endGroupSeq = -1;

		byte bandType = curBand.getBandType();
		// A detail band needs tails of every level, a header at level g needs levels up to g, and
		// a tail at level g needs levels up to g - 1.
		if (bandType == Band.BAND_DETAIL) { //明细
			startGroupSeq = endGroupSeq = groups.length - 1;
		}
		else if (bandType == Band.BAND_GROUPHEADER) { //组头
			startGroupSeq = endGroupSeq = indexOfGroup(groups, curBand);
		}
		else if (bandType == Band.BAND_GROUPTAIL) { //组尾
			startGroupSeq = endGroupSeq = indexOfGroup(groups, curBand) - 1;
		}
		else {
			return height;
		}

		//已有重复组尾
		RowID []startRow = null;
		int startSeq = 0;
		if ((startRow = page.getRepeatGroupTails()) != null) {
			// startSeq is one past the band index of the first reserved tail row; if that passes
			// startGroupSeq, no new level is needed.
			startSeq = dl.getBandIndex(dl.getBandOfRow(startRow[0].getSourceRow()));
			++startSeq;

			//已经填满了
			if (startSeq > startGroupSeq) {
				return height;
			}
		}

		ArrayList tailArray = new ArrayList();

		// Walks from the deepest needed level up to startSeq through parent nodes, taking each
		// tail's repeat rows top-down at the node's last record.
		LevelNode node = dl.findNodeAtDepth(recordSeq, endGroupSeq);
		for (int i = endGroupSeq; i >= startSeq; --i) {
			//添加重复尾
			Band tail = groups[i].getTail();
			if (tail != null) {
				int r = node.getEnd();
				for (int r1 = tail.getStartRow(), end = tail.getEndRow();
				r1 <= end; ++r1) {
					if (isRepeatRow(r1)) {
						RowID row = new RowID(r1, r);
						if ((height -= rowHeight(r1, r)) < 0) {
							return height;
						}

						tailArray.add(row);
					}
				}
			}
			node = node.getParent();
		}

		int count;
		if ((count = tailArray.size()) > 0) {
			if (startRow == null) {
				RowID []rows = new RowID[count];
				tailArray.toArray(rows);
				page.setRepeatGroupTails(rows);
			}
			else {
				int oldCount = startRow.length;
				// New tails from deeper levels go before those already reserved, keeping the
				// innermost first.
				RowID []rows = new RowID[count + oldCount];
				tailArray.toArray(rows);
				System.arraycopy(startRow, 0, rows, count, oldCount);

				//设置重复组尾行
				page.setRepeatGroupTails(rows);
			}
		}

		return height;
	}

	private float addRepeatGroupTails(Band band, int seq, PageSpan page,
			float height) {
		RowID []rows = page.getRepeatGroupTails();
		if (rows == null) {
			height -= bandHeight(band, seq);
		}
		else {
			int r = band.getStartRow();
			int end = band.getEndRow();
			int count = rows.length;
			int k = 0;
			// Reserved rows are matched in order against the band's rows by source row; matched
			// rows were already paid for and the rest cost their height, so for reserved sources
			// 10, 11, 20 and band rows 10 to 12, k ends at 2 and only row 12 is charged.
			for (int r1 = r; r1 <= end; ++r1) {
				if (k < count && rows[k].getSourceRow() == r1) {
					++k;
				}
				else {
					if ((height -= rowHeight(r1, seq)) < 0) {
						return height;
					}
				}
			}

			// Matched rows are now shown by the band itself and are dropped from the reserve; with
			// k = 2 above, only the row from source 20 stays.
			if (k == count) //入组尾已全部展开
			{
				page.setRepeatGroupTails(null);
			}
			else if (k > 0) {
				RowID []newRows = new RowID[count - k];
				System.arraycopy(rows, k, newRows, 0, newRows.length);
				page.setRepeatGroupTails(newRows);
			}
		}

		return height;
	}

	private float addRepeatGroupHeaders(Band curBand, int recordSeq, PageSpan page, float height) {
		DataList dl;

		// Upward mirror of addRepeatGroupTails2: only levels not yet reserved are added, as
		// headers at the page top.
		if (!hasGroupHeaders) {
			return height;
		}

		GroupBand []groups = (dl = dataList).getGroupBands();

		int startGroupSeq = -1;

		byte bandType = curBand.getBandType();
		if (bandType == Band.BAND_DETAIL) { //明细
			startGroupSeq = groups.length - 1;
		}
		else if (bandType == Band.BAND_GROUPHEADER) { //组头
			startGroupSeq = indexOfGroup(groups, curBand) - 1;
		}
		else if (bandType == Band.BAND_GROUPTAIL) { //组尾
			startGroupSeq = indexOfGroup(groups, curBand);
		}
		else {
			return height;
		}

		//已有重复组头
		RowID []startRow = null;
		int startSeq = 0;
		if ((startRow = page.getRepeatGroupHeaders()) != null) {
			// startSeq is one past the band index of the last reserved header row.
			startSeq = dl.getBandIndex(dl.getBandOfRow(startRow[startRow.length - 1].getSourceRow()));
			++startSeq;

			//已经填满了
			if (startSeq > startGroupSeq) {
				return height;
			}
		}

		ArrayList headerArray = new ArrayList();

		LevelNode []nodes;
		// Descent starts at the root nodes or at the children of the node at depth startSeq - 1,
		// so only the missing levels are visited.
		if (startSeq == 0) {
			nodes = dl.getRootNodes();
		}
		else {
			LevelNode node = dl.findNodeAtDepth(recordSeq, startSeq - 1);
			nodes = node.getSubs();
		}

		for (int i = startSeq; i <= startGroupSeq; ++i) {
			LevelNode node = dl.findNode(nodes, recordSeq);
			nodes = node.getSubs();

			Band head = groups[i].getHeader();
			int r = node.getStart();
			for (int r1 = head.getStartRow(), end = head.getEndRow();
					r1 <= end; ++r1) {
				if (isRepeatRow(r1)) {
					RowID row = new RowID(r1, r);
					if ((height -= rowHeight(r1, r)) < 0) {
						return height;
					}

					headerArray.add(row);
				}
			}
		}

		int count;
		if ((count = headerArray.size()) > 0) {
			if (startRow == null) {
				RowID []rows = new RowID[count];
				headerArray.toArray(rows);
				page.setRepeatGroupHeaders(rows);
			}
			else {
				//设置重复组头行
				int oldCount = startRow.length;
				RowID []rows = new RowID[count + oldCount];
				// Existing headers stay first and new deeper-level ones are appended, keeping the
				// outermost first.
				System.arraycopy(startRow, 0, rows, 0, oldCount);

				for (int i = 0; i < count; ++i) {
					rows[oldCount + i] = (RowID)headerArray.get(i);
				}

				page.setRepeatGroupHeaders(rows);
			}
		}

		return height;
	}

	private float trimRepeatGroupHeaders2(Band band, int seq, PageSpan page,
			float height) {
		// Upward mirror of addRepeatGroupTails: reserved headers are matched from the end against
		// the band's rows bottom-up.
		RowID []rows = page.getRepeatGroupHeaders();
		if (rows == null) {
			height -= bandHeight(band, seq);
		}
		else {
			int r = band.getStartRow();
			int end = band.getEndRow();
			int count = rows.length - 1;
			int k = count;
			for (int r1 = end; r1 >= r; --r1) {
				if (k >= 0 && rows[k].getSourceRow() == r1) {
					--k;
				}
				else {
					if ((height -= rowHeight(r1, seq)) < 0) {
						return height;
					}
				}
			}

			// k below 0 means every reserved header matched; otherwise the first k + 1 entries
			// stay reserved.
			if (k < 0) //组头已全部展开
			{
				page.setRepeatGroupHeaders(null);
			}
			else if (k != count) {
				RowID []newRows = new RowID[k + 1];
				System.arraycopy(rows, 0, newRows, 0, newRows.length);
				page.setRepeatGroupHeaders(newRows);
			}
		}

		return height;
	}

	// 取当前页记录
	public Sequence getCurrentPageRecords() {
		return engine.getResult();
	}

	//当前页码
	public int getCurrentPageNo() {
		// Page numbers and page counts in this pager are the constant 1.
		return 1;
	}

	//当前页码，列方向
	public int getCurrentXPageNo() {
		return 1;
	}

	//当前页码，行方向
	public int getCurrentYPageNo() {
		return 1;
	}

	// 根据带序号往上取得页
	public Page getForwardPage(int bandSeq) {
		// The page is laid out upward so that it ends at bandSeq; null when bandSeq has no row.
		PageSpan pageSpan = createPageSpanBackward(bandSeq, pageHeight);
		if (pageSpan == null) {
			return null;
		}

		Page page = buildPage(pageSpan);

		return page;
	}

	// 根据带序号取得页
	public Page getPage(int bandSeq) {
		// The page is laid out downward starting at bandSeq; null when bandSeq has no row.
		PageSpan pageSpan = createPageSpan(bandSeq, pageHeight);
		if (pageSpan == null) {
			return null;
		}

		return buildPage(pageSpan);
	}

	//总页码
	public int getPageCount() {
		return 1;
	}

	//总页码，列方向
	public int getXPageCount() {
		return 1;
	}

	//总页码，行方向
	public int getYPageCount() {
		return 1;
	}
}
