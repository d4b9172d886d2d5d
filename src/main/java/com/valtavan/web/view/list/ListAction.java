/*
 * Handles one list request: the PageControl stored in the session under the listId parameter is
 * looked up, and the listAction parameter selects an operation on its ListModel. The
 * do-while(false) block lets each branch break out before rendering. Only "get", a missing action
 * and any unmatched action fall through to HtmlList, which writes the page straight to the
 * response. Exceptions from the operations are printed, and the response keeps whatever was
 * written so far.
 */
package com.valtavan.web.view.list;

import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.cellset.datalist.PageCell;
import com.valtavan.common.CellLocation;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 列表操作
 */
public class ListAction {

    /**
     * Parses a spreadsheet-style reference of capital letters followed by a row number. The first
     * digit 1–9 starts the row, and the letters before it form a base-26 column with A=1. "B12"
     * gives row 12 and column 66-65+1 = 2; "AA3" gives column 1*26+1 = 27. Without such a digit
     * the result is (0, 0).
     */
    public static CellLocation getLocation(String coderow) {
        int row = 0;
        int col = 0;
        for (int i = 0; i < coderow.length(); i++) {
            char c = coderow.charAt(i);
            if (c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9') {
                String r = coderow.substring(i);
                row = Integer.parseInt(r);
                for (int j = 0; j < i; j++) {
                    col = col * 26 + coderow.charAt(j) - 65 + 1;
                }
                break;
            }
        }
        return new CellLocation(row, col);
    }

    public void service(HttpServletRequest req, HttpServletResponse res) {
        int id = new Double(Math.random() * 1000).intValue();
        HttpSession httpSession = req.getSession();
        // Responses are declared as GBK-encoded XML whatever the action.
        res.setContentType("text/xml;charset=GBK");
        PrintWriter writer = null;
        try {
            writer = res.getWriter();
        } catch (IOException e1) {
        }
        String listId = req.getParameter("listId");
        // Without a listId the session object cannot be found, so a timeout message is written
        // instead.
        if (listId == null) {
            writer.write("操作超时，请重新设置列表对象！");
            return;
        }
        try {
            PageControl pageControl = (PageControl) httpSession.getAttribute(listId);
            ListModel listModel = pageControl.getListModel();
            String action = req.getParameter("listAction");
            int row = 0;
            int col = 0;
            System.out.println("action ==== " + action);
            do {
                if ("get".equals(action)) {
                    int height = Integer.parseInt(req.getParameter("height"));
                    int band = Integer.parseInt(req.getParameter("band"));
                    // Band -2 reloads the current band and -1 keeps the page as is. Any other
                    // value sets that band, after first updating the view height if the client's
                    // height differs from the model's height truncated to an int.
                    if (band == -2) {
                        pageControl.setPage(pageControl.getBand());
                    } else if (band != -1) {
                        if (height != new java.lang.Float(listModel.getViewHeight()).intValue()) {
                            listModel.setViewHeight(height);
                        }
                        pageControl.setPage(band);
                    }
                } else if ("focus".equals(action)) {
                    String cid = req.getParameter("cid");
                    String direction = req.getParameter("direction");
                    int focusrow = 0;
                    Object focuscol = null;
                    Page focuspage = null;
                    if (cid != null) {
                        PageCell cell = (PageCell) pageControl.getPage().getCell(cid);
                        // A result of 0 from setPageFocus clears the focus instead of keeping the
                        // requested location.
                        int result = listModel.setPageFocus(pageControl.getPage(), new CellLocation(cell.getRow(), cell.getCol()));
                        System.out.println(req.getParameter("ctrl") + " == " + req.getParameter("shift"));
                        if (result == 0) {
                            listModel.setPageFocus(pageControl.getPage(), null);
                        }

                        boolean ctrl = "true".equals(req.getParameter("ctrl"));
                        boolean shift = "true".equals(req.getParameter("shift"));
                        String[] cids = req.getParameter("cids").split(",");
                        // Without shift, each listed row's record is added on its own, and the
                        // selection is cleared first unless ctrl is pressed. With shift, the
                        // selection is cleared and each listed record is joined by an interval to
                        // the lead index when that is non-negative.
                        if (!shift) {
                            if (!ctrl) {
                                listModel.clearSelection();
                            }
                            for (int i = 0; i < cids.length; i++) {
                                cell = (PageCell) pageControl.getPage().getCell(cids[i]);
                                int recordIndex = pageControl.getPage().getRowID(cell.getRow()).getRecordIndex();
                                listModel.addSelectionInterval(recordIndex, recordIndex);
                            }
                        } else {
                            listModel.clearSelection();
                            int leadIndex = listModel.getLeadSelectionIndex();
                            for (int i = 0; i < cids.length; i++) {
                                cell = (PageCell) pageControl.getPage().getCell(cids[i]);
                                int recordIndex = pageControl.getPage().getRowID(cell.getRow()).getRecordIndex();
                                listModel.addSelectionInterval(recordIndex, leadIndex >= 0 ? leadIndex : recordIndex);
                            }
                            listModel.addSelectionInterval(leadIndex, leadIndex);
                        }
                    } else if (direction != null) {
                        // The directions are browser key codes: 37 left, 38 up, 39 right, 40 down.
                        // A nonzero focus record then becomes the selected index, and the page
                        // switches to the one returned for the new focus.
                        if ("37".equals(direction)) {
                            focuspage = listModel.prevFocusCell();
                        } else if ("38".equals(direction)) {
                            focuspage = listModel.prevFocusRow();
                        } else if ("39".equals(direction)) {
                            focuspage = listModel.nextFocusCell();
                        } else if ("40".equals(direction)) {
                            focuspage = listModel.nextFocusRow();
                        }
                        if (listModel.getFocusRecord() != 0) {
                            listModel.setSelectedIndex(listModel.getFocusRecord());
                        }

                        pageControl.setPage(focuspage);
                    }
                    break;
                } else if ("set".equals(action)) {
                    String cid = req.getParameter("cid");
                    PageCell cell = (PageCell) pageControl.getPage().getCell(cid);
                    // The value goes into the focused record's field, located through the cell's
                    // source row and column, and an empty span is returned.
                    listModel.modifyRecord(listModel.getFocusRecord(), listModel.getField(pageControl.getPage().getSourceRow(cell.getRow()), cell.getCol()), req.getParameter("value"));
                    writer.println("<span></span>");
                    break;
                } else if ("save".equals(action)) {
                    String errMess = ""; // update 保存成功返回TRUE，失败时抛出异常
                    try { listModel.update(true); } catch (RuntimeException e) { errMess = e.getMessage(); }
                    // An empty body means the save succeeded; otherwise it carries the exception's
                    // message.
                    writer.println(errMess);
                    break;
                } else if ("add".equals(action)) {
                    int[] selected = listModel.getSelectedIndices();
                    if (selected != null && selected.length > 0) {
                        // "add" places the new record after the last selected index and "insert"
                        // at the first; with nothing selected both use 0.
                        listModel.insertAfterRecord(selected[selected.length - 1]);
                    } else {
                        listModel.insertAfterRecord(0);
                    }
                    break;
                } else if ("insert".equals(action)) {
                    int[] selected = listModel.getSelectedIndices();
                    if (selected != null && selected.length > 0) {
                        listModel.insertRecord(selected[0]);
                    } else {
                        listModel.insertRecord(0);
                    }
                    break;
                } else if ("delete".equals(action)) {
                    listModel.delete();
                    break;
                } else if ("refresh".equals(action)) {
                    listModel.retrieve();
                    break;
                } else if ("sort".equals(action)) {
                    String exp = req.getParameter("exp");
                    // Sort and filter take the expression from the exp parameter, trimmed of
                    // surrounding whitespace.
                    listModel.sort(exp.trim());
                    break;
                } else if ("filter".equals(action)) {
                    String exp = req.getParameter("exp");
                    listModel.filter(exp.trim());
                    break;
                } else if ("reset".equals(action)) {
                    listModel.reset();
                    break;
                }
                HtmlList htmlList = new HtmlList(pageControl, writer);
                htmlList.generateHtml(httpSession);
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
