package com.valtavan.ide.dwx.control.run;

import com.valtavan.cellset.datalist.ListModel;

/**
 * 数据清单运行后的浏览网格：按ListModel的分页一页一页地显示记录
 */
public class ListControl extends PageControl {

  /**
   * @param model 已按视图高度分页的数据(setViewHeight之后)
   */
  public ListControl(ListModel model) {
    super();
    this.model = model;
    setPage(model.gotoBand(1));
    draw();
  }

  /**
   * Runs from PageControl's constructor, before this class's fields are set.
   */
  ContentPanel createContentView() {
    return new ContentPanel(this);
  }

  /**
   * 换页后内容面板按新页的行列重新布局；编辑框留在原位置时换上新页该格的值，
   * 否则下次绘制会把旧记录的文字提交给新记录
   */
  void pageChanged(int bandSeq) {
    contentView.draw();
    contentView.reloadEditorText();
    revalidate();
  }
}
