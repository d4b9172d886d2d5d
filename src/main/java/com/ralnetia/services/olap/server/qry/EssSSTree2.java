/*
 * Models one node of a linked grid tree. Each node wraps a cell value or outline member info plus
 * a row and column, and links to parent, siblings and the next dimension. The constructor decides
 * whether a node is a member, taking the cell value over member info. The accessors return outline
 * data only for member nodes that have info, and fixed defaults otherwise. The static helpers
 * decide sameness by dimension and member numbers, and print the column and row chains.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.Serializable;

class EssSSTree2 implements Serializable {

  EssGValue m_dataValue;

  String m_name;

  /**
   * Outline data for a member node; the accessors fall back to defaults while it is null.
   */
  EssSSOtlMemberInfo m_info;

  int m_lRow;

  int m_lCol;

  int m_cellType;

  int m_cellAttribute;

  boolean m_Member;

  /**
   * Offsets added to m_lRow and m_lCol when dumpTree prints a position.
   */
  int m_lDeltaRow;

  int m_lDeltaCol;

  /**
   * dumpTree walks m_lpSibling across one chain, then follows m_lpNextDim from that chain's head
   * to the next.
   */
  EssSSTree2 m_lpSibling;

  EssSSTree2 m_lpPrevSib;

  EssSSTree2 m_lpNextDim;

  EssSSTree2 m_lpParent;

  /**
   * Read by SSIsVTime and AD_SS_IF_SAME_MEMBER_M; a node with it null never counts as a time
   * member.
   */
  EssSSOtlMemberInfo m_pLatest;

  boolean m_fValid;

  boolean m_fData;

  boolean m_fInternal;

  boolean m_fImplRange;

  boolean m_fImplRangeSrc;

  boolean m_fImplRangeTgt;

  boolean m_fCellNode;

  boolean m_fImplZoomRange;

  boolean m_fDefaultLatest;

  boolean m_fGenerated;

  boolean m_createdbysamelevelzoomin;

  boolean m_fKeep;

  boolean m_fZoomed;

  boolean m_isDummyMember; // false, by default.

  /**
   * All fields stay at their defaults: not a member, cell type 0, no name.
   */
  EssSSTree2() {
  }

  /**
   * x becomes the row and y the column. A non-null value decides the cell type, and the info then
   * only feeds later lookups.
   */
  EssSSTree2(EssGValue m_hpValue, EssSSOtlMemberInfo m_Info, int x, int y) throws EssMAPIException

  {
    m_info = m_Info;

    m_dataValue = m_hpValue;

    m_lRow = x;

    m_lCol = y;

    if (m_dataValue != null) {
      m_cellType = m_dataValue.getCellTypebyValue();

      m_cellAttribute = m_dataValue.getAttributesValue();

      // cell types that denote members
      m_Member = m_cellType == 10 || m_cellType == 1
          || m_cellType == 19 || m_cellType == 18;

      if (m_Member) {
        Serializable Value = m_dataValue.getValue();

        // m_name is set only for string values; a member cell with another value type keeps m_name
        // null.
        if (Value instanceof String) {
          m_name = (String) Value;
        }
      }
    } else if (m_info != null) {
      // With no value but with info, the node is built as a member of cell type 1, with a string
      // value and name taken from the info. With both null, every field stays at its default.
      m_cellType = 1;

      m_Member = true;

      m_dataValue = new EssGValue(m_info.getMember(), EssDatatype.STRING);

      m_name = m_info.getMember();
    }

  }

  boolean isMember() {
    return m_Member;
  }

  void setIsMember(boolean b) {
    m_Member = b;
  }

  /**
   * 0 also comes back for non-member nodes and nodes without info; getMemNo does the same.
   */
  int getDimNo() {
    if (m_Member && m_info != null) {
      return (int) m_info.getDimNumber();
    }

    return 0;
  }

  int getMemNo() {
    if (m_Member && m_info != null) {
      return (int) m_info.getMemNumber();
    }

    return 0;
  }

  /**
   * Falls back to the info only when both the name and the value are null. A member with a
   * non-string value returns null even when info is present.
   */
  String getMemberName()

  {
    if ((m_name == null) && (m_dataValue == null) && (m_info != null)) {
      return m_info.getMember();
    }

    return m_name;
  }

  /**
   * Generation 1 is the top of a dimension.
   */
  boolean isDimTop() {
    if (m_Member && m_info != null) {
      return m_info.getGen() == 1;
    }

    return false;
  }

  boolean isAttribute() {
    if (m_Member && m_info != null) {
      // True when either bit of 0x0006 is set: category 2, 4 or 6 gives true, 1 or 8 gives false.
      return (m_info.getCategory() & 0x0006) > 0;
    }

    return false;
  }

  boolean SSIsVTime() {
    if (m_Member && m_info != null) {
      // 0x100 is the time status bit
      return (m_info.getStatus() & 0x100L) > 0L && m_pLatest != null;
    }

    return false;
  }

  /**
   * -1 marks "not available" for non-member or info-less nodes; getLevel does the same.
   */
  int getGener() {
    if (m_Member && m_info != null) {
      return m_info.getGen();
    }

    return -1;
  }

  int getLevel() {
    if (m_Member && m_info != null) {
      return m_info.getLevel();
    }

    return -1;
  }

  /**
   * Two nulls count as equal and one null does not. Otherwise only dimension and member numbers
   * count, so two info objects with dim 2 and member 15 match.
   */
  static boolean compareMemInfos(EssSSOtlMemberInfo pMi1, EssSSOtlMemberInfo pMi2) {
    if (pMi1 == null && pMi2 == null) {
      return true;
    }

    if ((pMi1 != null && pMi2 != null) && (pMi1.getDimNumber() == pMi2.getDimNumber())
        && (pMi1.getMemNumber() == pMi2.getMemNumber())) {

      return true;
    }

    return false;
  }

  /**
   * Same member only if the infos match, the m_pLatest infos both match or are both null, and both
   * statuses agree on bit 0x100. One node with a latest and one without gives false.
   */
  static boolean AD_SS_IF_SAME_MEMBER_M(EssSSTree2 tree1, EssSSTree2 tree2)
  {
    if (compareMemInfos(tree1.m_info, tree2.m_info)) {
      EssSSOtlMemberInfo info1, info2;

      info1 = tree1.m_pLatest;
      info2 = tree2.m_pLatest;

      if (((info1 != null && info2 != null) && compareMemInfos(info1, info2))
          || (info1 == null && info2 == null)) {

        if ((tree1.m_info.getStatus() & 0x100L) == (tree2.m_info.getStatus() & 0x100L)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Prints the column tree from m_pRoot, then the row tree from m_pRowRoot, to standard output,
   * one line per dimension chain. Each member shows as
   * name(parent,sibling,prevSib,nextDim,row+deltaRow,col+deltaCol). All six flags are true, so
   * every field is printed.
   */
  static void dumpTree(EssGSSTreeInfo2 treeInfo) {
    StringBuffer str = new StringBuffer();

    boolean fParent, fNextDim, fSibling, fPrevSib, fRow, fCol;

    EssSSTree2 tree, root = null, rowRoot = null;

    String parent = null, nextDim = null, sibling = null, prevSib = null;

    tree = root = treeInfo.m_pRoot;

    fParent = fNextDim = fSibling = fPrevSib = fRow = fCol = true;

    System.out.println("Prints name(parentname, siblingname, prevsiblingname, childname, lrow, lcol)");

    while (tree != null) {
      // Non-member nodes print nothing but are still walked through their sibling link.
      if (tree.m_Member) {
        EssSSTree2 lpParent, lpSibling, lpPrevSib, lpNextDim;

        parent = nextDim = sibling = prevSib = null;

        lpParent = tree.m_lpParent;

        lpNextDim = tree.m_lpNextDim;

        lpSibling = tree.m_lpSibling;

        lpPrevSib = tree.m_lpPrevSib;

        if (lpParent != null) {
          parent = lpParent.m_info.getMember();
        }

        if (lpNextDim != null) {
          nextDim = lpNextDim.m_info.getMember();
        }

        if (lpSibling != null) {
          sibling = lpSibling.m_info.getMember();
        }

        if (lpPrevSib != null) {
          prevSib = lpPrevSib.m_info.getMember();
        }

        str = new StringBuffer();

        str.append(tree.m_info.getMember()).append('(');

        if (fParent) {
          str.append(parent).append(',');
        }

        if (fSibling) {
          str.append(sibling).append(',');
        }

        if (fPrevSib) {
          str.append(prevSib).append(',');
        }

        if (fNextDim) {
          str.append(nextDim).append(',');
        }

        if (fRow) {
          str.append(tree.m_lRow + tree.m_lDeltaRow).append(',');
        }

        if (fCol) {
          str.append(tree.m_lCol + tree.m_lDeltaCol);
        }

        str.append(')');

        System.out.print(str);

        System.out.print('\t');
      }

      tree = tree.m_lpSibling;

      if (tree == null) {
        // Moves from the chain's head, not its last node, so each dimension chain starts a new
        // line. The loop ends when the last head has no next dimension.
        tree = root = root.m_lpNextDim;

        System.out.println();
      }
    }

    System.out.println("Row Tree...");

    // Always true here, because the loop above exits only with tree null.
    if (tree == null) {
      tree = rowRoot = treeInfo.m_pRowRoot;

      while (tree != null) {
        if (tree.m_Member) {
          EssSSTree2 lpParent, lpSibling, lpPrevSib, lpNextDim;

          parent = nextDim = sibling = prevSib = null;

          lpParent = tree.m_lpParent;

          lpNextDim = tree.m_lpNextDim;

          lpSibling = tree.m_lpSibling;

          lpPrevSib = tree.m_lpPrevSib;

          if (lpParent != null) {
            parent = lpParent.m_info.getMember();
          }

          if (lpNextDim != null) {
            nextDim = lpNextDim.m_info.getMember();
          }

          if (lpSibling != null) {
            sibling = lpSibling.m_info.getMember();
          }

          if (lpPrevSib != null) {
            prevSib = lpPrevSib.m_info.getMember();
          }

          str = new StringBuffer();

          str.append(tree.m_info.getMember()).append('(');

          if (fParent) {
            str.append(parent).append(',');
          }

          if (fSibling) {
            str.append(sibling).append(',');
          }

          if (fPrevSib) {
            str.append(prevSib).append(',');
          }

          if (fNextDim) {
            str.append(nextDim).append(',');
          }

          if (fRow) {
            str.append(tree.m_lRow + tree.m_lDeltaRow).append(',');
          }

          if (fCol) {
            str.append(tree.m_lCol + tree.m_lDeltaCol);
          }

          str.append(')');

          System.out.print(str);

          System.out.print('\t');
        }

        tree = tree.m_lpSibling;

        if (tree == null) {
          tree = rowRoot = rowRoot.m_lpNextDim;

          System.out.println();
        }
      }
    }

    // Prints blank lines after the row tree.
    System.out.println("\n");
  }

}
