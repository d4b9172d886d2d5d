/*
 * Fills the base pager settings from a PrintSetup; a null setup leaves the base defaults
 * untouched.
 */
package com.ixbeto.report4.usermodel;

/**
 * 报表的分页信息：由打印设置得到纸张、页边距和方向（尺寸以毫米计），其余同com.valtavan.cellset.common.PagerInfo。
 * 打印设置没有指定纸张（纸张编码不大于0）时用缺省的纸张
 */
public class PagerInfo extends com.valtavan.cellset.common.PagerInfo {
	private static final long serialVersionUID = 1L;

	public PagerInfo(PrintSetup ps) {
		if (ps == null) {
			return;
		}
		if (ps.getPaper() > 0) {
			setPaper(ps.getPaper());
			// Width and height apply only when both are positive, and setPaper then runs again so
			// the setup's paper code is set last.
			if (ps.getPaperWidth() > 0 && ps.getPaperHeight() > 0) {
				setPaperSize(ps.getPaperWidth(), ps.getPaperHeight());
				setPaper(ps.getPaper());
			}
		}
		// Margins, orientation, pager style and rows per page are copied whatever the paper code.
		setLeftMargin(ps.getLeftMargin());
		setRightMargin(ps.getRightMargin());
		setTopMargin(ps.getTopMargin());
		setBottomMargin(ps.getBottomMargin());
		setOrientation(ps.getOrientation());
		setPagerStyle(ps.getPagerStyle());
		setRowNumPerPage(ps.getRowNumPerPage());
	}
}
