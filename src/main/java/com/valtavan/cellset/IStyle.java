package com.valtavan.cellset;

/**
 * 样式的标记接口：单元格样式（CellStyle）、单元格属性（CellProperty）和带样式的单元格
 * （IStyleCell）都实现它，表示它们携带字体、颜色、边框、对齐等显示属性。
 */
public interface IStyle {
}
