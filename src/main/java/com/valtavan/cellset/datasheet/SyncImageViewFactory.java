/*
 * Swing HTML view factory that switches each image view it creates to synchronous loading.
 */
package com.valtavan.cellset.datasheet;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

//设置图片读为同步读取
final class SyncImageViewFactory extends HTMLEditorKit.HTMLFactory {
  public View create(Element elem) {
    // Views that are not images are returned unchanged.
    View view = super.create(elem);
    if (view instanceof ImageView) {
      ((ImageView)view).setLoadsSynchronously(true);
    }
    
    return view;
  }
}
