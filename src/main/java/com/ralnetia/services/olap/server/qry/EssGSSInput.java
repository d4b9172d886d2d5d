/*
 * Holds the input table of grid values and many counters, flags and strings in one serializable,
 * cloneable object. It has no logic of its own beyond clone. That method copies through
 * Object.clone, so the copy shares the EssGValue table, the two boolean arrays and the EssGLRODesc
 * with the original.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGValue;

import java.io.Serializable;

class EssGSSInput implements Serializable, Cloneable {
  /**
   * Version levels 0 to 7 as short constants, the same type as m_usVersion.
   */
  private static final short AD_SSEVERSION_ORIG = 0;

  private static final short AD_SSEVERSION_ONE = 1;

  private static final short AD_SSEVERSION_TWO = 2;

  private static final short AD_SSEVERSION_THREE = 3;

  private static final short AD_SSEVERSION_FOUR = 4;

  private static final short AD_SSEVERSION_FIVE = 5;

  private static final short AD_SSEVERSION_SIX = 6;

  private static final short AD_SSEVERSION_SEVEN = 7;

  /**
   * Two-dimensional grid of input values. clone copies only this reference, so edits to cells show
   * in both copies.
   */
  EssGValue m_hpSSInTable[][];

  int m_dwTabSize; // Form EssGValue table

  short m_usVersion;

  boolean m_fByteSwapped;

  boolean m_fSupUnderscores;

  boolean m_fInputBothNameAlias;

  int m_wFormat;

  int m_wIndent;

  String m_pCurrency;

  int m_lDataRow;

  int m_lDataCol;

  int m_wDataRepCount;

  int m_wDataIndex;

  int m_lCurRow;

  int m_lCurCol;

  int m_lRow;

  int m_lCol;

  int m_lStartRow;

  int m_lStartCol;

  int m_lMaxRow;

  int m_lMaxCol;

  int m_wRepCount;

  int m_wIndex;

  int m_lOutRow;

  int m_lOutCol;

  int m_lNumInputRowDim;

  int m_lNumOutputRowDim;

  int m_lNumOfPfInsertCols;

  int m_lNoAccessCellRow;

  int m_lNoAccessCellCol;

  int m_wCDT;

  int m_cb;

  double m_dblNum;

  int m_wTypeOfLinkedObject;

  int m_wNumOfLinkedObject;

  int m_wNumOfCellNote;

  int m_wNumOfWinApp;

  int m_wNumOfURL;

  EssGLRODesc m_LRO;

  int m_wDrillAcrossLinkId;

  String m_pDrillAcrossLinkServer;

  String m_pDrillAcrossLinkAppName;

  String m_pDrillAcrossLinkDbName;

  int m_userAction;

  int m_wInputAction;

  int m_lAsIsMaxRow;

  int m_lAsIsMaxCol;

  String m_pLatestMember;

  boolean m_bDefaultLatest;

  int m_wModifier;

  boolean m_bValidRequest;

  boolean m_pfMissingDims[];

  boolean m_pfOutputDims[];

  int m_lDupRowDims;

  /**
   * The class implements Cloneable, so super.clone does not throw and the catch never runs; a null
   * return does not happen in practice.
   */
  public Object clone() {
    EssGSSInput newElement = null;

    try {
      newElement = (EssGSSInput) super.clone();
    } catch (CloneNotSupportedException e) {
    }

    return newElement;
  }

}
