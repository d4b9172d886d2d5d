/*
 * Turns a grid of cell values into a tab-delimited report text, prefixes it with setup commands,
 * currency and row-member clauses, and sends it over the connection to get a new grid back.
 * compatibilityMode drives the flow. convertV30DataToV2X renders the grid and records where its
 * first data cell is. performV2XQuery then reads the row members and the currency cell out of that
 * text, and retrieve or zoomIn assembles the final spec and calls Operation.report. These steps
 * pass state through instance fields such as m_HEADER, m_szRow1, m_currency, m_CURRENCY2 and the
 * drill flags, so initHeader, stripDataAndFindRow and getCurrencyInfo must run before a spec is
 * built.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

/**
 * Keeps per-call state in fields, so each call of compatibilityMode reads and overwrites what an
 * earlier call left; m_szRow1 keeps its old value whenever stripDataAndFindRow skips its scan.
 */
class EssConditionalRetrieve
{
    /**
     * Line separator that copyRow splits on.
     */
    private static char NEWLINE = '\n';
    private static final char SINGLE_DELIM = '"';
    /**
     * A text cell whose first non-blank character is in this set is written as it stands; any
     * other first character makes convertV30DataToV2X wrap the cell in double quotes.
     */
    private static final String SZINVALIDFIRSTCHARS =
                " \"@=_+-*/:;{}().|\\',<!";
    private static final int BASESIZE          = (256 * 16);
    private boolean m_fLOCK = false;
    /**
     * Setup commands that start every spec, rebuilt by each initHeader call from the options and
     * flags.
     */
    private String m_HEADER = null;
    private String m_RPTEXCEL =
        new String("<SETUP { Tabdelimit } <QuoteMbrNames ");
    private String m_UNDERSCORE = new String("{ unders \" \" } ");
    private String m_INDENTBEGIN = new String("{ IndentGen ");
    private String m_INDENTEND = new String(" } ");
    /**
     * Value written into the IndentGen command; setIndentMember maps option 1, 2 and 3 to 0, 5 and
     * -5.
     */
    private int m_wIndent = -5;
    private String m_ACCUMULATE = new String("<ACCON ");
    private String m_SYMETRIC = new String("<SYM ");
    private String m_ZEROROWS = new String("{ SUPZERO } ");
    private String m_AUTOSORT = new String("<SORTROWS ");
    private String m_MISSINGROWS = new String("{ SUPMISSING } ");
    private String m_NODATA = new String("<NODATA ");
    private String m_OUTALTS = new String("{ OUTALTNAMES } ");
    /**
     * Eighty spaces; drillDown appends eight copies to reserve room that the ROW clause later
     * overwrites.
     */
    private String m_BLANKS =
        new String("                                        " +
                "                                        ");
    /**
     * Ends a locked spec; when a show location is given, its trailing '0' is removed and appended
     * again after the location.
     */
    private String m_ZERODATA = new String(" 0");
    /**
     * Drill verb chosen by initHeader from the drill level and the include-selection option.
     */
    private String m_ZOOMIN;
    private String m_ZOOMOUT = new String(" <Zoomout ");
    private String m_PARENTOF = new String(" <Parent ");
    /**
     * Currency command built from the first text cell when that cell carries the currency marker;
     * it ends with a space and a NUL character.
     */
    private String m_currency;
    /**
     * Currency command built from the options' currency tag when the first cell does not supply
     * one.
     */
    private String m_CURRENCY2;
    private String m_ZOOM;
    /**
     * Set when the drilled cell is at or beyond the first data cell in both directions, or by
     * conditional type 3; drillDown then uses the plain row list.
     */
    private boolean m_fAcross = false;
    /**
     * Cleared by copyChildRow when the drill row is among the top rows; while it is true,
     * drillDown leaves the drilled member out of the ROW clause and forces symmetric output.
     */
    private boolean m_fRelated = true;
    private int m_ulGlobRetBuffSize = 0;
    private int m_ulGlobRetDataSize = 0;
    /**
     * Member names on the text line of the first data cell, later shaped by tidyRowSpec into a ROW
     * clause.
     */
    private StringBuffer m_szRow1 = new StringBuffer();
    /**
     * Member names from the lines above the first data cell, collected by stripDataAndFindRow.
     */
    private String m_szTrans1 = null;
    private boolean m_fReturnNoData = false;
    private boolean m_fSymetric = false;
    private boolean m_fTooLarge = false;
    private boolean m_fTitle;
    private int m_sRowLen = 7;
    private int m_sSelRowSt;
    private int m_sSelColSt;
    private int m_sSelRowEnd;
    private int m_sSelColEnd;
    private int m_rows = 0;
    private int m_cols = 0;
    private int m_rPivData = 0;
    private int m_cPivData = 0;
    private int m_rPivAct = 0;
    private int m_cPivAct = 0;
    private int m_iTitleItems;
    private boolean m_fNaturalReporting = false;
    private boolean m_fRowStart = false;
    private boolean m_fRowEnd = false;
    private boolean m_fSelect;
    /**
     * Grid returned by the last report call; compatibilityMode returns it.
     */
    private EssGValue[][] m_output;
    EssGConnection conn;
    private boolean m_fOutputSpecs;

    /**
     * Conditional type 6 makes the conversion write data values into the text instead of leaving
     * those cells blank; the other types choose the query in performV2XQuery.
     */
    EssGValue[][] compatibilityMode(EssGConnection ess,
                                    EssGDataRange selection,
                                    EssGValue[][] output,
                                    EssGGridOption options,
                                    String showLocation,
                                    int conditionalType,
                                    boolean ifTitleCorner)
                throws EssMAPIException
    {
        conn = ess;
        EssGDataRange inputDR = null;
        // A null or empty grid gives a zero-sized range, so the conversion loop writes no lines.
        if(output==null || output.length == 0)
        {
            inputDR = new EssGDataRange(0L,0L,0L,0L);
        }else{
        // The width of the first row is used as the column count for every row.
        inputDR = new EssGDataRange(0L,0L,output.length,output[0].length);
        }
        EssGValue[][] finalArray = null;
        EssGDataRange adjustedDR = null;
        // The conversion fills this with the position of the first data cell, with a size of 1 by
        // 1, or leaves it all zero when there is no data cell.
        adjustedDR = new EssGDataRange(0L,0L,0L,0L);
        EssGValue[][] valArray = (EssGValue[][])null;
        String pzValueSelArray = null;
        // Renders the grid as tab-separated lines ending in CR LF; this text is parsed again by
        // the later steps.
        StringBuffer v2xInput =
            convertV30DataToV2X(
                    ess, inputDR, output, adjustedDR,
                    (conditionalType == 6),
                    options.getOptionIfTemplate(),
                    ifTitleCorner);

        performV2XQuery(ess, v2xInput, inputDR, adjustedDR, selection, options,
                showLocation, conditionalType);
        return(m_output);

    }
    /**
     * Resets the drill and size state, extracts the row members and currency from the text, then
     * runs the query chosen by conditionalType.
     */
    private void performV2XQuery(EssGConnection ess,
            StringBuffer v2xInput, EssGDataRange inputDR,
            EssGDataRange adjustedDR, EssGDataRange selection,
            EssGGridOption options, String showLocation, int conditionalType)
            throws EssMAPIException
    {
        int iError = 0;
        m_fSelect = false;
        m_fAcross = false;
        m_fRelated = true;
        m_cols = 0;
        m_rows = 0;
        m_ulGlobRetBuffSize  = 0;
        m_ulGlobRetDataSize  = 0;
        m_fTooLarge = false;
        initHeader(options);
        int invalidRow = (int) inputDR.rowStart;
        int invalidCol = (int) inputDR.columnStart;
        inputDR.rowStart = 0;
        inputDR.columnStart = 0;
        adjustedDR.rowStart -= invalidRow;
        adjustedDR.columnStart -= invalidCol;
        // Despite their names, relCol is the 1-based text line of the first data cell: a data cell
        // in grid row 1 gives relCol 2, the second line.
        int relCol = (int) adjustedDR.rowStart + 1;
        int relRow = (int) adjustedDR.columnStart + 1;

        // Members are only collected when not in template mode and a data cell was found, because
        // the conversion sets numRows to 1 only then.
        stripDataAndFindRow(
                        v2xInput, (!options.getOptionIfTemplate() &&
                        adjustedDR.numRows==1), relCol, relRow);

        // Must run before retrieve or zoomIn: when the first cell is a currency cell, it is
        // blanked in v2xInput so it does not appear in the data text.
        getCurrencyInfo(v2xInput, options.getCurrencyInfo());
        m_fLOCK = false;
        // Types 8 and 9 lock and type 9 also suppresses data; both fall through to the plain
        // retrieve of type 1. Type 2 sets symmetric output and falls into type 3's drill, and type
        // 3 sets across. Any other type sends no query and leaves m_output unchanged.
        switch(conditionalType)
        {
          case 8:
          case 9:
              if (conditionalType == 9) setReturnNoData(true);
              m_fLOCK = true;
          case 1:
              initHeader(options);
              iError = retrieve(new String(v2xInput), options, showLocation);
              if(m_fReturnNoData) {
                  iError = 1;
              }
              // Cleared so later headers in this instance no longer include the NODATA command.
              setReturnNoData(false);
              break;
          case 2:
              m_fSymetric = true;
          case 3:
          if (conditionalType == 3) {
            m_fAcross = true;
          }
          initHeader(options);
          // Arguments bind by position: zoomIn's selection parameter receives inputDR, its inputDR
          // parameter receives adjustedDR, and its firstCellDR parameter receives selection, so
          // the drill cell comes from selection.
          zoomIn(
                  v2xInput, inputDR, adjustedDR, selection,
                  options, showLocation);
          break;
        default:
        break;
        }
        // m_rows and m_cols were zeroed at the start of this method.
        adjustedDR.numRows = m_rows;
        adjustedDR.numColumns = m_cols;
        // Puts back the starts saved before the relative adjustment, on both ranges.
        adjustedDR.rowStart = invalidRow;
        adjustedDR.columnStart = invalidCol;
        inputDR.rowStart = invalidRow;
        inputDR.columnStart = invalidCol;

    }
    /**
     * Builds a locked retrieve spec from the header, currency, row clause and data text, sends it,
     * and stores the resulting grid.
     */
    private int retrieve(String v2sInput, EssGGridOption options,
            String showLocation) throws EssMAPIException
    {
        int iError = 0;
        int sRow1 = 0;
        int sCol1 = 0;
        int sRow2 = 0;
        int sCol2 = 0;
        StringBuffer szMDX = new StringBuffer();
        m_sSelRowSt = sRow1;
        m_sSelColSt = sCol1;
        m_sSelRowEnd = sRow2;
        m_sSelColEnd = sCol2;
        StringBuffer p = m_szRow1;
        // tidyRowSpec rewrites m_szRow1 in place and returns true only if it found member text, so
        // an all-blank row gives no ROW clause.
        if(p.length() > 0 && tidyRowSpec(p))
        {
            szMDX.append("<ROW(");
            szMDX.append(new String(p));
            szMDX.append(") ");
        }
        // fLOCK is true, so the spec gets the header, currency commands and the " 0" ending.
        StringBuffer finalQuery = copyPokeData(v2sInput, new String(szMDX),
                        true, options);
        // The spec ends in " 0"; with a show location of L it ends instead in " L0".
        if (showLocation != null && showLocation.length() > 0) {
            finalQuery.deleteCharAt(finalQuery.length() - 1);
            finalQuery.append(showLocation);
            finalQuery.append('0');
            }
        conn.setReportSpec(new String(finalQuery));
        // Data is fetched unless no-data mode is on, and the lock flag from types 8 and 9 is
        // passed through.
        this.m_output =  Operation.report(conn, !this.m_fReturnNoData, this.m_fLOCK);
        return(iError);
    }
    private int zoomIn(StringBuffer v2xInput,
            EssGDataRange selection,
        EssGDataRange inputDR,
        EssGDataRange firstCellDR, EssGGridOption optionsB,
        String showLocation) throws EssMAPIException
    {
        // Set by the initHeader call that performV2XQuery makes just before this one.
        String s = m_ZOOMIN;
        StringBuffer finalQuery = null;
        int sRow = (int) firstCellDR.getStartRow();
        int sCol = (int) firstCellDR.getStartColumn();
        // In only mode, the query is sent only for drill row 1, or row 2 when a currency command
        // exists; otherwise it returns 0 at once and m_output keeps its earlier value.
        if (optionsB.getOptionIfOnlyMode() &&
                    !(sRow == 1 ||
                     (sRow == 2 && m_currency != null && m_currency.length() > 0))
                   ) {
              return(0);
        } else {
            finalQuery = drillDown(v2xInput, selection,
                        inputDR, firstCellDR, optionsB, s);
        }

        // Replaces the final '0' of the " 0" ending with the show location followed by '0'.
        if (showLocation != null && showLocation.length() > 0) {
            finalQuery.deleteCharAt(finalQuery.length() - 1);
            finalQuery.append(showLocation);
            finalQuery.append('0');
            }
         conn.setReportSpec(new String(finalQuery));
         // Drill results always fetch data and never lock.
         m_output =  Operation.report(conn, true, false);
         return(0);
        }

    /**
     * Builds the drill spec: the text lines are copied into a new buffer with the drill verb
     * placed at the drilled cell, and a ROW clause is written into reserved padding after the
     * header.
     */
    private StringBuffer
    drillDown(StringBuffer v2xInput,
              EssGDataRange selection,
              EssGDataRange inputDR,
              EssGDataRange firstCellDR,
              EssGGridOption options,
              String cmdVerb)
          {
              int sRow = 0;
              int sCol = 0;
              int inputRowSt = 0;
              int inputColSt = 0;
              int parentFlag = 0;
              StringBuffer buf = new StringBuffer();
              int iPos = 0;
              int currentPos = 0;
              int outputSize = 0;
              // Positions are made 1-based to match the line and column counting of copyChildRow.
              sRow = (int) firstCellDR.getStartRow() + 1;
              sCol = (int) firstCellDR.getStartColumn() + 1;
              inputRowSt = (int) inputDR.getStartRow() + 1;
              inputColSt = (int) inputDR.getStartColumn() + 1;
              int i = m_szRow1.length();
              // Drilling at the top-left cell adds no drill verb and gives the same spec as a
              // plain retrieve.
              if(sRow == 1 && sCol == 1)
              {
                  // Leading blanks are skipped only to test whether any member text remains.
                  for(; iPos < i && m_szRow1.charAt(iPos) == ' '; iPos++);
                  if(iPos < i && tidyRowSpec(m_szRow1))
                  {
                      buf.append("<ROW(");
                      buf.append(m_szRow1);
                      buf.append(") ");
                  }
              return(copyPokeData(new String(v2xInput),
                      new String(buf), true, options));
              }
              // The header, both currency commands and 640 blank characters come first; the blanks
              // hold the place of the ROW clause.
              StringBuffer sourceString = new StringBuffer();
              sourceString.append(m_HEADER);
              sourceString.append(m_currency);
              sourceString.append(m_CURRENCY2);
              for(iPos = 0; iPos < 6; iPos++)
                  sourceString.append(m_BLANKS);

              sourceString.append(m_BLANKS);
              sourceString.append(m_BLANKS);
              StringBuffer szMDXPart = new StringBuffer();
              // Kept empty, so it adds nothing to the offset q below.
              m_ZOOM = "";
              int l = v2xInput.length();
              // v2xInput is replaced by a copy here, so the NUL that copyChildRow writes lands in
              // the copy and not in the caller's buffer.
              char[] array = new char[l];
              v2xInput.getChars(0, v2xInput.length(),array,0);
              v2xInput = new StringBuffer(new String(array));
              if(inputRowSt != 0 || inputColSt != 0)
              {
                  int iLevelOrPos = 0;
                  // The drilled cell lies at or beyond the first data cell in both directions.
                  if(sRow >= inputRowSt && sCol >= inputColSt)
                      m_fAcross = true;
                  // Lines before iCopyFrom - 1 are copied unchanged. When the drill row is above
                  // the data start, iCopyFrom is the line after the drill row.
                  int iCopyFrom = inputRowSt;
                  if(sRow < inputRowSt)
                      iCopyFrom = sRow + 1;
                  // Each copyRow call moves one line from v2xInput to sourceString and returns the
                  // lines after it.
                  for(iPos = 1; iPos < iCopyFrom - 1; iPos++)
                      v2xInput = copyRow(v2xInput, sourceString);
                  v2xInput = copyChildRow(v2xInput, sourceString, sCol, cmdVerb, szMDXPart, -1 * iPos);
                  // Copies the lines up to the drill row; it stops early if the text runs out.
                  for(iPos = iCopyFrom; iPos < sRow; iPos++)
                  {
                      v2xInput = copyRow(v2xInput, sourceString);
                      if(v2xInput == null)
                          break;
                      iCopyFrom++;
                  }

                  // For a drill row inside the data rows, the verb goes at the drill column or at
                  // the column just before the data column, whichever comes first.
                  if(sRow >= inputRowSt)
                      v2xInput = copyChildRow(v2xInput, sourceString, sCol, cmdVerb, null, inputColSt);
                  if(v2xInput != null && v2xInput.length() > 0)
                      sourceString.append(new String(v2xInput));
              } else
              {
                  sourceString.append(new String(v2xInput));
              }
              // The drilled member is added only when one was captured and neither the across nor
              // the related flag is set.
              if(szMDXPart == null || szMDXPart.length() == 0 || m_fAcross || m_fRelated)
              {
                  if(tidyRowSpec(m_szRow1))
                  {
                      buf.append("<ROW(");
                      buf.append(m_szRow1);
                      buf.append(") ");
                  }
              } else
              {
                  // The captured member name is appended after the row members, so it joins the
                  // same comma-separated list.
                  StringBuffer attrBuf = new StringBuffer();
                  attrBuf.append(m_szRow1);
                  attrBuf.append(',');
                  attrBuf.append(szMDXPart);
                  if(tidyRowSpec(attrBuf))
                  {
                      buf.setLength(0);
                      buf.append("<ROW(");
                      buf.append(attrBuf);
                      buf.append(") ");
                  }
              }
              // Rebuilds m_HEADER with the symmetric command. The header text already copied into
              // sourceString stays as it was, but q below measures the new m_HEADER.
              if(m_fRelated || (sCol >= inputColSt && sRow > 1))
              {
                  m_fSymetric = true;
                  initHeader(options);
              }
              // q is the combined length of the header and both currency commands plus two, so the
              // clause lands inside the blank padding.
              int q = m_HEADER.length() + m_currency.length() + m_CURRENCY2.length() + m_ZOOM.length() + 1 + 1;
              // The replaced span has the same length as the clause, so the text after the padding
              // keeps its place.
              sourceString.replace(q , q + buf.length(),new String(buf));
              sourceString.append(m_ZERODATA);
              return sourceString;
          }
    /**
     * Moves the first line of dest into source without its last character before the newline (the
     * CR), and returns the lines after it, or null when dest is empty. For example "A\tB\r\nC"
     * appends "A\tB" and returns "C".
     */
    private StringBuffer copyRow(StringBuffer dest, StringBuffer source)
    {
        int iLevelOrPos = 0;
        int iPos = 0;
        int i = 0;
        if(dest != null && (i = dest.length()) != 0)
        {
            char[] array = new char[i];
            dest.getChars(0, dest.length(),array,0);
            char c = NEWLINE;
            // If dest holds no newline, iPos ends at its length.
            for(; iPos < i && dest.charAt(iPos) != c; iPos++);
            source.append(array,0, iPos - 1);
            return new StringBuffer(new String(array,iPos + 1, i - iPos - 1));
        } else
        {
            return null;
        }
    }
    // Copies the first line of dest into source, writing cmdVerb at the drill column;
    // returns the remaining lines.
    private StringBuffer copyChildRow(StringBuffer dest, StringBuffer source,
            int sCol, String cmdVerb, StringBuffer attrBuf, int inputCol)
    {
        int level = 0;
        boolean changed = false;
        int iPos = 0;
        int iPosPrev = 0;
        int i = 0;
        if(dest != null && (i = dest.length()) != 0)
        {
            char ch = NEWLINE;
            for(; iPos < i && (ch = dest.charAt(iPos)) != '\n'; iPos++);
            char[] array = new char[i];
            dest.getChars(0, i,array,0);
            // Puts a NUL in place of the line's newline, so the attribute copy below stops at the
            // end of the line.
            dest.setCharAt(iPos, '\0');
            iPosPrev = iPos;
            level = 1;
            iPos = 0;
            // A drill row in the first two lines makes inputCol -1 or -2; -1 always clears
            // m_fRelated, and -2 clears it only when a currency command exists.
            if(inputCol == -1 || (inputCol == -2 && m_currency != null && m_currency.length() > 0))
                m_fRelated = false;
            // level is the 1-based column of the character being read and goes up by one at each
            // tab.
            while(level <= sCol)
            {
                if(iPos < i && (ch = dest.charAt(iPos)) == '\t')
                {
                    level++;
                    source.append(ch);
                    iPos++;
                    continue;
                }
                // A CR means the line ended before the drill column was reached, so no verb is
                // written.
                if(ch == 13)
                  break;
                // A positive inputCol marks a data row, where the verb may stop at the column just
                // before the data column.
                if(inputCol > 0)
                {
                    if(level == sCol || level == inputCol - 1)
                    {
                        source.append(cmdVerb);
                        changed = true;
                        break;
                    }
                } else
                if(level == sCol)
                {
                    source.append(cmdVerb);
                    changed = true;
                    break;
                }
                source.append(ch);
                iPos++;
            }
            // The rest of the original line, from the drill cell up to the newline, follows the
            // verb. For "\t\tSales\r\n" with sCol 3, source gets two tabs, the verb, then
            // "Sales\r" and a space.
            source.append(new String(array,iPos, iPosPrev - iPos));
            source.append(' ');
            // attrBuf is overwritten from its start with the drilled cell's text up to the next
            // tab or line end, for example Sales in the case above.
            if(changed && attrBuf != null)
            {
                int iPosSrc = 0;
                int attrLength = attrBuf.length();
                for(; iPos < i && (ch = dest.charAt(iPos)) != '\t' && ch != '\n' && ch != '\0'; iPos++)
                {
                    if(iPosSrc < attrLength)
                        attrBuf.setCharAt(iPosSrc, ch);
                    else
                        attrBuf.append(ch);
                    iPosSrc++;
                }
            }
            // Returns the lines after the first one, taken from the copy made before the NUL was
            // written.
            return new StringBuffer(new String(array,iPosPrev + 1, i - iPosPrev - 1));
        } else
        {
            return null;
        }
    }

    /**
     * Writes one text line per grid row, with a tab after every cell. Member and label cells keep
     * their text; data cells are blank unless zoom info is set. The position of the first data
     * cell is written into extractedRange.
     */
    private static
    StringBuffer
    convertV30DataToV2X(EssGConnection ess,
            EssGDataRange requestedRange,
            EssGValue[][] valArray,
            EssGDataRange extractedRange,
            boolean isZoomInfo, boolean RCIfTemplate,
            boolean RCTitleCorner)
            throws EssMAPIException
    {

        StringBuffer queryDest=new StringBuffer();
        int align = 0;
        boolean dataRow = false;
        boolean dataRange = false;
        int i = 0;
        int col;
        String szText;
        int j = 0;
        String sAppend = "\t";
        String sAppendEOL = "\r\n";
        String sQuote = "\"";
        int size = BASESIZE;
        int blankSpaces = 0;
        // extractedRange stays all zero unless some data cell is found.
        extractedRange.columnStart = 0L;
        extractedRange.rowStart = 0L;
        extractedRange.numColumns = 0L;
        extractedRange.numRows = 0L;
        // Zoom info turns template mode off, so data rows do not get the template line ending.
        if(isZoomInfo)
            RCIfTemplate = false;
        // A nonzero start row without a title corner adds one line of tabs first; rowStart is set
        // back to 0 at the end.
        if(!RCTitleCorner && requestedRange.rowStart != 0)
        {
            col = (int)requestedRange.columnStart;
            for(; col < requestedRange.columnStart + requestedRange.numColumns; col++)
                queryDest.append(sAppend);

            queryDest.append(sAppendEOL);
        }
        // In template mode, lines that hold data end with " !" before the CR LF.
        if(RCIfTemplate)
        {
            align = 4;
            sAppendEOL = " !\r\n";
        }
        i = 0;
        // Despite their names, col walks grid rows and row walks columns; i and j index valArray
        // from 0.
        for(col = (int)requestedRange.rowStart; col < requestedRange.rowStart + requestedRange.numRows; col++)
        {
            int row = 0;
            j = 0;
            for(row = (int)requestedRange.columnStart; row < requestedRange.columnStart + requestedRange.numColumns; row++)
            {
                short cellValueType = valArray[i][j].getCellTypebyValue();
                switch(cellValueType)
                {
                // Text cell types: leading spaces are dropped, an all-blank cell gives just a tab,
                // and the text is quoted unless its first character is in SZINVALIDFIRSTCHARS.
                case 1:
                case 10:
                case 11:
                case 15:
                {
                    szText = (String)valArray[i][j].getValue();
                    int len = szText.length();
                    int firstChar = findFirstChar(szText);
                    if(firstChar == len)
                    {
                        queryDest.append(sAppend);
                    } else
                    {
                        szText = szText.substring(firstChar);
                        boolean fGroupQualify = isArborMemberName(szText);
                        if(fGroupQualify)
                            queryDest.append(sQuote);
                        queryDest.append(szText);
                        if(fGroupQualify)
                            queryDest.append(sQuote);
                        queryDest.append(sAppend);
                    }
                    break;
                }

                // Numeric data cells. With zoom info, type 13 writes at most its first eight
                // characters and type 3 writes Double.toString of its value.
                case 3:
                case 13:
                    if(isZoomInfo)
                    {
                        String szNumString = null;
                        if(cellValueType == 13)
                        {
                            szNumString = (String)valArray[i][j].getValue();
                            int slength = szNumString.length();
                            if(slength > 8)
                                szNumString = szNumString.substring(0,8);
                        } else
                        {
                            szNumString =((Double)valArray[i][j].getValue()).toString();
                        }
                        queryDest.append(szNumString);
                        queryDest.append(sAppend);
                    } else
                    if(!RCIfTemplate)
                    {
                        // Outside template mode a data cell becomes an empty field; in template
                        // mode it writes nothing, not even a tab.
                        queryDest.append(sAppend);
                    }
                    // Only the first data cell found, in row-major order, is recorded, with a size
                    // of 1 by 1.
                    if(!dataRange)
                    {
                        extractedRange.rowStart = col;
                        extractedRange.columnStart = row;
                        extractedRange.numRows = 1L;
                        extractedRange.numColumns = 1L;
                        dataRange = true;
                    }
                    dataRow = true;
                    break;

                // These types become empty fields.
                case 4:
                case 6:
                case 14:
                    queryDest.append(sAppend);
                    break;

                // Missing-value cells write "#MI" with zoom info, and follow the same blank and
                // template rules as the other data cells.
                case 7:
                case 16:
                    if(isZoomInfo)
                    {
                        queryDest.append("#MI");
                        queryDest.append(sAppend);
                    } else
                    if(!RCIfTemplate)
                    {
                        queryDest.append(sAppend);
                    }
                    if(!dataRange)
                    {
                        extractedRange.rowStart = col;
                        extractedRange.columnStart = row;
                        extractedRange.numRows = 1L;
                        extractedRange.numColumns = 1L;
                        dataRange = true;
                    }
                    dataRow = true;
                    break;

                // These data cells write "0" with zoom info.
                case 8:
                case 12:
                    if(isZoomInfo)
                    {
                        queryDest.append("0");
                        queryDest.append(sAppend);
                    } else
                    if(!RCIfTemplate)
                    {
                        queryDest.append(sAppend);
                    }
                    if(!dataRange)
                    {
                        extractedRange.rowStart = col;
                        extractedRange.columnStart = row;
                        extractedRange.numRows = 1L;
                        extractedRange.numColumns = 1L;
                        dataRange = true;
                    }
                    dataRow = true;
                    break;

                // More member text types; for type 23 the text after the first "++" is used.
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                {
                    if(cellValueType == 23)
                    {
                        String szStringValue = (String)valArray[i][j].getValue();
                        int iGenLevel = szStringValue.indexOf("++") + "++".length();
                        szText = szStringValue.substring(iGenLevel);
                    } else
                    {
                        szText = (String)valArray[i][j].getValue();
                    }
                    int len = szText.length();
                    int firstChar = findFirstChar(szText);
                    if(firstChar == len)
                    {
                        queryDest.append(sAppend);
                    } else
                    {
                        szText = szText.substring(firstChar);
                        boolean fGroupQualify = isArborMemberName(szText);
                        if(fGroupQualify)
                            queryDest.append(sQuote);
                        queryDest.append(szText);
                        if(fGroupQualify)
                            queryDest.append(sQuote);
                        queryDest.append(sAppend);
                    }
                    break;
                }

                // Any other cell type stops the conversion with an exception.
                default:
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("SS_INVALID_SSDATA"));
                }
                j++;
            }
            // Only lines that hold a data cell use the template ending; all other lines end in a
            // plain CR LF.
            if(dataRow)
                queryDest.append(sAppendEOL);
            else
                queryDest.append("\r\n");
            dataRow = false;
            i++;
        }
        if(!RCTitleCorner && requestedRange.rowStart != 0)
            requestedRange.rowStart = 0L;
        return queryDest;
    }
    /**
     * Returns the index of the first non-space character, or the length when all characters are
     * spaces, so an empty string counts as blank.
     */
    private static int findFirstChar(String inString)
    {
        int iChar = 0;
        int maxLen = inString.length();
        for(; iChar < maxLen && inString.charAt(iChar) == ' '; iChar++);
        return iChar;
    }

    /**
     * Returns false when the first character is in SZINVALIDFIRSTCHARS; an empty string gives
     * true.
     */
    private static boolean isArborMemberName(String m)
    {
        char first;
        if(m.length() > 0)
            first = m.charAt(0);
        else
            first = 0;
        int len = SZINVALIDFIRSTCHARS.length();
        int i = 0;
        for(i = 0; i < len; i++)
            if(SZINVALIDFIRSTCHARS.charAt(i) == first)
                return false;

        return true;
    }
    /**
     * Chooses the drill verb, updates the natural-reporting and indent settings, and builds
     * m_HEADER from the options and the current no-data and symmetric flags.
     */
    private void initHeader(EssGGridOption option)
    {
        StringBuffer bufOptions = new StringBuffer();
        int iLevel = 2;
        int iInclude = 3;
        int iAccum = 4;
        int bIndent = 3;
        int iDrill = 2;
        int iNow = 3;
        int iSuppRoot = 1;
        int bLabel = 1;
        int bAlpha = 0;
        int i = 0;
        int iReadOnly = 0;
        // If reading the drill level fails, the default of 2 is kept.
        try
        {
            iDrill = option.getOptionDrillLevel().getValue();
        }
        catch(Exception e)
        {
            ;
        }

        if(iDrill == 2)
        {
            if(option.getOptionIncludeSelection() == true)
            {
                m_ZOOMIN = new String(" <IZOOMIND ");
            } else
            {
                m_ZOOMIN = new String(" <ZOOMIND ");
            }
        } else
        if(iDrill == 3)
        {
            m_ZOOMIN = new String(" <DIMBOTTOM ");
        } else
        {
            if(option.getOptionIncludeSelection() == true)
                m_ZOOMIN = new String(" <IZOOMIN ");
            else
                m_ZOOMIN = new String(" <ZOOMIN ");
        }
        setNaturalReporting(option.getOptionIfTemplate());
        setIndentMember(option.getOptionIndent());
        // Header order: setup and quoting, indent, 13 decimals, then each optional command, then
        // the END command.
        bufOptions.append(m_RPTEXCEL);
        bufOptions.append(makeIndent());
        bufOptions.append("{ deci 13 } ");
        // No-data mode also leaves out the underscore command.
        if(m_fReturnNoData)
            bufOptions.append(m_NODATA);
        if(option.getOptionSupressUnderscore() && !m_fReturnNoData)
            bufOptions.append(m_UNDERSCORE);
        if(option.getOptionIfAutoSort())
            bufOptions.append(m_AUTOSORT);
        // Accumulation is requested only outside template mode.
        if(!option.getOptionIfTemplate())
            bufOptions.append(m_ACCUMULATE);
        if(m_fSymetric)
            bufOptions.append(m_SYMETRIC);
        if(option.getOptionAliasNames())
            bufOptions.append(m_OUTALTS);
        if(option.getOptionSupressZeros())
            bufOptions.append(m_ZEROROWS);
        if(option.getOptionSupressMissing())
            bufOptions.append(m_MISSINGROWS);
        bufOptions.append("<END  ");
        m_HEADER = new String(bufOptions);
    }

    /**
     * Sets both currency commands: m_currency from a marked first cell, or m_CURRENCY2 from the
     * options' tag.
     */
    private void getCurrencyInfo(StringBuffer szReturn, String currencyTag)
    {
        StringBuffer sb = new StringBuffer();
        char ch = 0;
        m_currency = "";
        m_CURRENCY2 = "";
        int i = 0;
        int iMax = szReturn.length();
        // An empty text counts as a NUL first character, which takes neither branch, so both
        // commands stay empty.
        char c = szReturn.length() <= 0 ? '\0' : szReturn.charAt(0);
        // A blank first cell gives the tag in quotes, for example <NCurrency: "USD" followed by a
        // space.
        if(c == '\t' || c == '\r')
        {
            if(currencyTag != null && currencyTag.length() > 0)
                m_CURRENCY2 = new StringBuffer().append("<NCurrency: \"").append(currencyTag).append("\" ").toString();
        } else
        {
            // The text must be longer than nine characters before its first nine are compared with
            // the fixed marker.
            if(iMax > 9)
            {
                int k = 0;
                int l = 9;
                // Without the marker the tag is written unquoted.
                if(!szReturn.substring(k, l).equalsIgnoreCase("\u0263Currency"))
                {
                    if(currencyTag != null && currencyTag.length() > 0)
                        m_CURRENCY2 = new StringBuffer().append("<NCurrency: ").append(currencyTag).append(" ").toString();
                } else
                {
                    sb.append('<');
                    i = 0;
                    ch = ' ';
                    // Copies the first cell up to its tab or CR into the command without quote
                    // marks, and blanks each copied character in szReturn.
                    for(; i < iMax && (ch = szReturn.charAt(i)) != '\t' && ch != '\r'; i++)
                    {
                        if(ch != '"')
                            sb.append(ch);
                        // The character after a colon is also blanked in szReturn.
                        if(ch == ':' && i < iMax - 1)
                            szReturn.setCharAt(i + 1, ' ');
                        szReturn.setCharAt(i, ' ');
                    }

                    sb.append(' ');
                    // The command ends with a space followed by a NUL character.
                    sb.append('\0');
                    m_currency = new String(sb);
                }
            }
        }
    }
    // Collects the member names of row relCol into m_szRow1 and those of the rows above into m_szTrans1.
    private boolean stripDataAndFindRow(StringBuffer v2xInput, boolean isZoomInfo, int relCol, int relRow)
    {
        char ch = 0;
        int l = 1;
        int c = 0;
        boolean hasRules = true;
        boolean leftMargin = true;
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        int i = 0;
        int iMax = v2xInput.length();
        char c1 = 0;
        m_szTrans1 = new String();
        if(v2xInput.length() <= 0)
            c1 = 0;
        else
            c1 = v2xInput.charAt(0);
        m_iTitleItems = 0;
        // Outside this case the method changes only m_szTrans1 and m_iTitleItems, so m_szRow1
        // keeps whatever it held before.
        if(isZoomInfo && !m_fNaturalReporting)
        {
            while(i < iMax)
            {
                ch = v2xInput.charAt(i);
                // A tab moves to the next column of the current line.
                if(ch == '\t')
                {
                    i++;
                    c++;
                } else
                if(ch == '\r')
                {
                    // A CR starts the next line, and i skips both the CR and the LF. A lone comma
                    // is put into sb2 so that it always starts with a separator.
                    hasRules = true;
                    leftMargin = true;
                    l++;
                    c = 0;
                    i += 2;
                    if(sb2.length() == 0)
                        sb2.append(',');
                } else
                if(isArborNum(ch))
                {
                    // Tokens that start with a digit or one of #-$(. are skipped up to the next
                    // tab or CR.
                    if(leftMargin)
                        leftMargin = false;
                    while(ch != '\t' && ch != '\r') 
                    {
                        i++;
                        if(i >= iMax)
                            break;
                        ch = v2xInput.charAt(i);
                    }
                    c = 0;
                } else
                if(isArborMemberName(ch))
                {
                    if(l == relCol)
                    {
                        sb1.append(',');
                        sb1.append(ch);
                    } else
                    if(l < relCol && hasRules)
                    {
                        sb2.append(',');
                        sb2.append(ch);
                    }
                    for(i++; i < iMax; i++)
                    {
                        ch = v2xInput.charAt(i);
                        if(ch == '\t' || ch == '\r' || ch == '\n')
                            break;
                        if(l == relCol)
                            sb1.append(ch);
                        else
                        if(l < relCol && hasRules)
                            sb2.append(ch);
                    }

                    if(l > 1)
                        hasRules = false;
                    else
                        m_iTitleItems++;
                } else
                if(ch != ' ')
                {
                    // Other text is skipped up to and including the next tab or CR.
                    for(; i < iMax; i++)
                    {
                        ch = v2xInput.charAt(i);
                        if(ch == '\t' || ch == '\r')
                            break;
                    }
                    if(i < iMax)
                        i++;
                } else
                {
                    i++;
                }
            }

            // The trailing tab makes both buffers non-empty, so setting index 0 is always in
            // range; it turns the leading comma into a space. For example ",Sales" becomes "
            // Sales\t".
            sb1.append('\t');
            sb2.append('\t');
            sb1.setCharAt(0, ' ');
            sb2.setCharAt(0, ' ');
            // One title item is dropped from the count.
            if(m_iTitleItems > 0)
                m_iTitleItems--;
            m_szRow1 = sb1;
            m_szTrans1 = new String(sb2);
        }
        return true;
    }
    private void setReturnNoData(boolean fReturnNoData)
    {
        m_fReturnNoData = fReturnNoData;
    }
    private void setNaturalReporting(boolean fNaturalReporting)
    {
        m_fNaturalReporting = fNaturalReporting;
    }
    /**
     * Values other than 1, 2 and 3 leave m_wIndent unchanged.
     */
    private void setIndentMember(short bIndent)
    {
        switch(bIndent)
        {
        case 1:
            m_wIndent = 0;
            break;

        case 2:
            m_wIndent = 5;
            break;

        case 3:
            m_wIndent = -5;
            break;
        }
    }
    /**
     * Characters that can start a number token in the text.
     */
    private boolean isArborNum(char c)
    {
        return Character.isDigit(c) || c == '#' || c == '-' || c == '$' || c == '(' || c == '.';
    }
    /**
     * Gives, for example, "{ IndentGen -5 } ".
     */
    private String makeIndent()
    {
        return new StringBuffer().append(m_INDENTBEGIN).append(m_wIndent).append(m_INDENTEND).toString();
    }
    /**
     * A letter or a double quote starts a member name.
     */
    private boolean isArborMemberName(char ch)
    {
        return Character.isLetter(ch) || ch == '"';
    }
    // Blanks out commands and separators outside quotes, collapses the blanks to tabs
    // and turns the first tab after a member into a comma.
    private boolean tidyRowSpec(StringBuffer p)
    {
        StringBuffer sb = p;
        int iParms = 0;
        int i = 0;
        int iParm1 = 0;
        boolean fAOK = false;
        boolean fFound = false;
        boolean bQMbrESCANT = false;
        int l = p.length();
        char ch = 0;
        int k = 0;
        // The first pass tracks quoting: outside quotes it blanks each '<' command up to the next
        // space and turns commas into spaces. CR and LF are blanked everywhere.
        for(k = 0; k < l; k++)
        {
            ch = sb.charAt(k);
            if(ch == '"')
                bQMbrESCANT = !bQMbrESCANT;
            if(ch == '<' && !bQMbrESCANT)
                for(; k < l && (ch = sb.charAt(k)) != ' '; k++)
                    sb.setCharAt(k, ' ');

            if(ch == ',' && !bQMbrESCANT)
                sb.setCharAt(k, ' ');
            if(ch == '\r')
                sb.setCharAt(k, ' ');
            if(ch == '\n')
                sb.setCharAt(k, ' ');
        }

        // The second pass skips quoted names and turns each space into a tab. When the character
        // after the next one is also blank, the blanks that follow are deleted; for example "A
        // B" becomes "A\tB".
        k = 0;
        while(k < l)
        {
            ch = sb.charAt(k);
            if(ch == '"')
            {
                for(k++; k < l && (ch = sb.charAt(k)) != '"'; k++);
                k++;
            } else
            if(ch == '"')
            {
                for(k++; k < l && (ch = sb.charAt(k)) != '"'; k++);
                k++;
            } else
            if(ch == ' ')
            {
                sb.setCharAt(k, '\t');
                k++;
                if(k < l - 1 && sb.charAt(k + 1) != ' ')
                    continue;
                for(; k < l && ((ch = sb.charAt(k)) == ' ' || ch == '\t'); l--)
                    sb.deleteCharAt(k);

            } else
            {
                k++;
            }
        }

        l = sb.length();
        // k becomes the index of the first character that is not a blank or tab.
        for(k = 0; k < l && ((ch = sb.charAt(k)) == ' ' || ch == '\t'); k++)
            iParms++;

        int iLevelOrPos = k + 1;
        if(iLevelOrPos - 1 < l && sb.charAt(iLevelOrPos - 1) == '\0')
        {
            ;
        } else
        {
            // After each run of non-tab text, the first tab becomes a comma and iParm1 records its
            // place; further tabs in the same run stay tabs.
            while(iLevelOrPos < l)
            {
                while(iLevelOrPos < l && (ch = sb.charAt(iLevelOrPos)) != '\t')
                {
                    iLevelOrPos++;
                    fAOK = false;
                    fFound = true;
                    iParms++;
                }
                if(!fAOK && iLevelOrPos < l && (ch = sb.charAt(iLevelOrPos)) == '\t')
                {
                    fAOK = true;
                    sb.setCharAt(iLevelOrPos, ',');
                    iParm1 = iParms;
                }
                if(iLevelOrPos < l)
                    iLevelOrPos++;
                iParms++;
            }

        }
        // iParms stays one behind iLevelOrPos, so iParm1 + 1 is the last comma written. It becomes
        // a space, so " Sales\t" ends as "\tSales " and " Year,Market\t" ends as "\tYear,Market ".
        if(fAOK && iParm1 + 1 < l)
            p.setCharAt(iParm1 + 1, ' ');
        // True only if some non-tab text followed the first member character.
        return fFound;
    }
    /**
     * Every caller here passes fLOCK true, so the header is always rebuilt and included.
     */
    private StringBuffer copyPokeData(String szReturn, String szMDX, boolean fLOCK, EssGGridOption options)
    {
        initHeader(options);
        StringBuffer finalQuery = new StringBuffer();
        if(fLOCK)
        {
            finalQuery.append(m_HEADER);
            finalQuery.append(m_currency);
            finalQuery.append(m_CURRENCY2);
            // In natural (template) reporting the ROW clause is left out.
            if(!m_fNaturalReporting)
                finalQuery.append(szMDX);
            finalQuery.append(szReturn);
            finalQuery.append(m_ZERODATA);
        } else
        {
            // Without the lock, only the ROW clause and the data text are returned, with no header
            // or ending.
            if(szMDX != null && szMDX.length() > 0)
                finalQuery.append(szMDX);
            finalQuery.append(szReturn);
        }
        return finalQuery;

    }
}
