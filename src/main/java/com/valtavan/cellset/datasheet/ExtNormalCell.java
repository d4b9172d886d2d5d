/*
 * Wraps a NormalCell as an extended sheet cell with its own position, merge span, computed value
 * and a sparse byte-keyed map of per-instance property overrides. For overridable properties,
 * getters look in that map first, check the stored object's type, and otherwise fall back to the
 * source cell reached through the NormalCellEngine. Border, alignment and several other setters
 * write straight to the source cell instead of the map. calculate evaluates the engine's
 * expression in the sheet engine's context, uses the sheet's pending list to detect circular
 * references, and defers with a StepException when the sheet's step is below the cell's extend
 * mode. calcProperties evaluates property expressions in two passes, and reset clears per-round
 * results before the next round.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.CellGraphConfig;
import com.valtavan.cellset.CellStyle;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IStyleCell;
import com.valtavan.cellset.StepException;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditStyle;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.resources.ReportMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedList;

/**
 * ExtNormalCell实现的是IStyleCell接口，可以看作是对普通单元格NormalCell扩展后所形成的临时单元格，
 * 其一些属性与所附加到的NormalCell中相一致。在应用获取属性时，需要判断是否已经进行了动态配置，
 * 如果已经配置，则返回动态配置值；否则返回NormalCell中的属性。
 */
public class ExtNormalCell implements IStyleCell{
  private static final long serialVersionUID = 67239970L;
  
  /**
   * Supplies the value expression, the property expression maps, the extend mode, the source
   * NormalCell and the owning cell set; the copy constructor shares this reference rather than
   * duplicating it.
   */
  private NormalCellEngine engine; //对应的格子引擎
  private int row; //行坐标
  private int col; //列坐标
  /**
   * A merge span of 1 means not merged; getEndRow and getEndCol derive the last covered index from
   * these, e.g. row 5 with rowMergedCount 3 ends at row 7.
   */
  private int rowMergedCount = 1; //合并的行数
  private int colMergedCount = 1; //合并的列数

  
  /**
   * Written by calculate or setValue; getValue only returns it once the calculated bit in flags is
   * set.
   */
  private Object value; // 计算后的cell的值

  /**
   * Keys are NormalCell.KEY_* bytes. Filled by calcProperties and by the override setters through
   * setProp, and set back to null by reset; a missing key or null entry means the source cell's
   * value applies.
   */
  private IByteMap props;//计算后的属性值,为空值时表示都为默认属性值，key类型为byte，对应类型为Object 
 
  /**
   * 状态标记：是否已经计算过、值是否已设置
   */
  private int flags = 0;
 
  /**
   * Leaves every field at its default until readExternal fills them in, so engine is null and
   * almost every other method would fail before that.
   */
  public ExtNormalCell(){
    
  }
  
  /**
   * Copies position, merge span, value reference and flags; the engine is shared, but props is
   * deep-cloned so overrides set on the copy do not change the original.
   */
  public ExtNormalCell(ExtNormalCell bc){
    this.engine = bc.engine;
    this.row = bc.row;
    this.col = bc.col;
    this.rowMergedCount = bc.rowMergedCount;
    this.colMergedCount = bc.colMergedCount;
    this.value = bc.value;
    if (bc.props!=null){
      this.props = (IByteMap)bc.props.deepClone();
    }
    this.flags = bc.flags;
  }
  
  /**
   * Builds a fresh NormalCellEngine around nc and takes its position and merge span; props stays
   * null and flags 0, so getters fall back to nc and the first calculate call evaluates.
   */
  public ExtNormalCell(SheetEngine engine, NormalCell nc){
    this.engine = new NormalCellEngine(engine, nc);
    this.row = nc.getRow();
    this.col = nc.getCol();
    this.rowMergedCount = nc.getRowMergedCount();
    this.colMergedCount = nc.getColMergedCount();   
  }
  
  private boolean isCalculated(){
    return (flags&CALCULATED_FLAG)!=0;
  }
  
  /**
   * Creates the override map lazily with a small initial capacity of 4, so cells that never
   * receive an override keep props null and skip the lookup in every getter.
   */
  private void setProp(byte p, Object v){
    if(props==null)props = new ByteMap((short)4);
    props.put(p,v);
  }
  
  /**
   * 判断是否是和指定格子同一个主格
   * @param enc 指定格子
   * @return 是同一个主格返回true，否则返回false
   */
  boolean isSameMasterCell(ExtNormalCell enc){
    // Two cells count as one master cell when each differing row resolves to the same master row
    // and each differing column to the same master column; coordinates that are equal skip the
    // lookup, so a cell compared with itself is true at once.
    if(enc==null)return false;
    SheetEngine engine = this.getSheetEngine();
    if(this.row!=enc.row){
      // Rows taken from this engine are cast to ExtRowCell, and a non-master row is replaced by
      // its master, e.g. rows 4 and 5 both expanded from master row 3 compare equal here.
      ExtRowCell erc1 = (ExtRowCell)engine.getRowCell(this.row);
      if(!erc1.isMasterRow())erc1=erc1.getMasterRow();
      ExtRowCell erc2 = (ExtRowCell)engine.getRowCell(enc.row);
      if(!erc2.isMasterRow())erc2=erc2.getMasterRow();
      if(erc1!=erc2)return false;
    }
      
    // Columns get the same treatment; both the row and the column test must pass for the method to
    // return true.
    if(this.col!=enc.col){
      ExtColCell ecc1 = (ExtColCell)engine.getColCell(this.col);
      if(!ecc1.isMasterCol())ecc1=ecc1.getMasterCol();
      ExtColCell ecc2 = (ExtColCell)engine.getColCell(enc.col);
      if(!ecc2.isMasterCol())ecc2=ecc2.getMasterCol();
      if(ecc1!=ecc2)return false;
    }
      
    return true;
  }

  /**
   * Sets or clears only the CALCULATED_FLAG bit, leaving VALUE_SET_FLAG as it is.
   */
  private void setCalculated(boolean calculated){
    if (calculated){
      flags |= CALCULATED_FLAG;
    }else{
      flags &= ~CALCULATED_FLAG;
    }
  }

  private boolean isValueSet(){
    return (flags&VALUE_SET_FLAG)!=0;
  }

  /**
   * Same bit handling as setCalculated, for the bit that reset checks before clearing value.
   */
  private void setValueSet(boolean valueSet){
    if (valueSet){
      flags |= VALUE_SET_FLAG;
    }else{
      flags &= ~VALUE_SET_FLAG;
    }
  }
  
  /**
   * 准备计算
   */
  void prepareCalculate(){
    engine.prepareCalculate();    
  }
  
  /**
   * With type 1 this is the first pass over the engine's property expressions; any other type
   * evaluates the page-property expressions that the first pass postponed.
   */
  public void calcProperties(byte type){
    if(type==1){
      IByteMap exps = engine.getPropMap();
      if(exps==null) return;
      short size = exps.size();
      // A new map replaces props, so overrides from earlier setProp calls are dropped when there
      // are property expressions to evaluate.
      props = new ByteMap(size);
      IByteMap delays = null;
      SheetEngine cellSet = this.getSheetEngine();
      Context ctx = cellSet.getContext();
      // Runs from the last index down so removeEntry(i) only shifts entries already visited; with
      // size 3, removing index 2 leaves indices 1 and 0 unchanged for the rest of the loop.
      for(int i=size-1; i>=0; --i){
        Expression exp = (Expression)exps.getValue(i);
        try{
          props.add(exps.getKey(i),exp.calculate(ctx));
        }catch(StepException se){
          if(delays==null)delays = new ByteMap(size);
          delays.add(exps.getKey(i), exp);
          exps.removeEntry(i);
          cellSet.setPageProps(true);
        }
      }
      // The postponed expressions become the engine's page-property map, which the non-1 branch
      // evaluates later.
      if(delays!=null)engine.setPagePropMap(delays);
    }else{
      IByteMap exps = engine.getPagePropMap();
      if(exps==null) return;
      short size = exps.size();
      // Reuses props when the first pass created it, so first-pass results survive and second-pass
      // values are added beside them; a StepException here is not caught and propagates to the
      // caller.
      if(props==null)props = new ByteMap(size);
      SheetEngine cellSet = this.getSheetEngine();
      Context ctx = cellSet.getContext();
      for(int i=size-1; i>=0; --i){
        Expression exp = (Expression)exps.getValue(i);
        props.add(exps.getKey(i),exp.calculate(ctx));
      }
    }
  }
  
  /**
   * 计算格子的值
   */
  public void calculate(){
    // A cell is evaluated once per round; reset clears the bit so the next round evaluates again.
    if (isCalculated()){
      return;
    }
    Expression exp = getExpression();
    // Without an expression the source cell's stored value becomes the result and is marked
    // calculated right away.
    if (exp == null){
      value = getSourceCell().getValue();
      setCalculated(true);
      return;
    }
    
    // 未到格子所需的计算阶段时不计算
    SheetEngine sheetEngine = getSheetEngine();
    // If the sheet's current step is lower than the extend mode the engine requires, the method
    // returns without setting the calculated bit; e.g. step 1 with extend mode 2 leaves the cell
    // pending, and getValue then throws StepException(2).
    int calcStage = sheetEngine.getStep();
    int ics = engine.getExtendMode();
    if(calcStage<ics)return;
    Context ctx = sheetEngine.getContext();
    StringBuffer sb;
    
    // The pending list holds the cells being evaluated on this sheet, outermost first; finding
    // this cell already there means its expression reached itself again, and the error message
    // lists the chain, e.g. A1--B1--A1.
    LinkedList ll = sheetEngine.getPending();
    if(ll.contains(this)){//出现循环引用
      sb = new StringBuffer();
      for (Object o:ll){
        ExtNormalCell bc = (ExtNormalCell)o;
        sb.append(bc.getCellId()).append("--");
      }
      sb.append(getCellId());
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("cellset.cell")+sb.toString()+mm.getMessage("cellset.circleRef"));
    }
    // setCurrent returns the cell that was current before, so nested evaluation of referenced
    // cells can put the outer cell back in the finally block.
    ExtNormalCell ec = sheetEngine.setCurrent(this);
    ll.addLast(this);
    try{
      // value and the calculated bit change only after the expression returns, so a thrown
      // exception leaves the previous value and an uncalculated state.
      Object result = exp.calculate(ctx);
      value = result;
      setCalculated(true);
    }catch (RQException re) {
      // The engine error is prefixed with this cell's id and rethrown, so nested failures keep the
      // message text already built by inner cells.
      MessageManager mm = EngineMessage.get();
      re.setMessage(mm.getMessage("error.cell", getCellId())+ ":" + re.getMessage());
      throw re;
    }catch(StepException se){
      // The required step is stored as the engine's extend mode so the early return above skips
      // the cell until that step; step 2 marks the sheet special and any other step marks it for
      // page calculation. The exception is not rethrown.
      byte step = se.getStep();
      engine.setExtendMode(step);
      if(step==2)sheetEngine.setSpecial(true);
      else sheetEngine.setPageCalc(true);
    }finally{
      // Restores the previous current cell and pops this cell in every outcome, so the pending
      // list stays in step with the call stack and later calls do not falsely report a cycle.
      sheetEngine.setCurrent(ec);
      ll.removeLast();
    }
  }
  
  public String checkValidity(){
    // The validity rule comes from the override map or the source cell; without one the cell is
    // treated as valid.
    String validity = getValidity();
    if (validity == null) return null;
    SheetEngine sheetEngine = getSheetEngine();
    Context ctx = sheetEngine.getContext();
    
    // The rule text is compiled again on every call; a String result is returned as the message,
    // null means valid, and any other type raises a type error.
    Expression exp = new Expression(sheetEngine, ctx, validity);
    Object result = exp.calculate(ctx);
    if(result instanceof String)return (String)result;
    if(result==null) return null;
    MessageManager mm = ReportMessage.get();
    throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.validity"), mm.getMessage("type.string")));
    
  }
    
  public CellStyle createCellStyleFormCell(){
    // Each property is read through this cell's getters, so the style holds the effective values,
    // overrides first and then source-cell values.
    CellStyle cs = new CellStyle();
    cs.setBackColor(getBackColor());
    cs.setForeColor(getForeColor());
    cs.setFontName(getFontName());
    cs.setFontSize(getFontSize());
    cs.setBold(isBold());
    cs.setItalic(isItalic());
    cs.setUnderline(isUnderline());
    cs.setVisible(isVisible());
    cs.setVAlign(getVAlign());
    cs.setHAlign(getHAlign());
    cs.setIndent(getIndent());
    cs.setLBColor(getLBColor());
    cs.setLBStyle(getLBStyle());
    cs.setLBWidth(getLBWidth());
    cs.setRBColor(getRBColor());
    cs.setRBStyle(getRBStyle());
    cs.setRBWidth(getRBWidth());
    cs.setTBColor(getTBColor());
    cs.setTBStyle(getTBStyle());
    cs.setTBWidth(getTBWidth());
    cs.setBBColor(getBBColor());
    cs.setBBStyle(getBBStyle());
    cs.setBBWidth(getBBWidth());
    return cs;
  }

  public Object deepClone(){
    return new ExtNormalCell(this);
  }

  public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException{
    // fillRecord and serialize always throw; this class is written through writeExternal and
    // readExternal instead.
    throw new RQException("IRecord inteface is unimplemented!");
  }

  public byte getAdjustSizeMode(){
    return getSourceCell().getAdjustSizeMode();
  }

  public int getBBColor(){
    return getSourceCell().getBBColor();
  }

  public byte getBBStyle(){
    return getSourceCell().getBBStyle();
  }

  public float getBBWidth(){
    return getSourceCell().getBBWidth();
  }

  /**
   * Every overridable getter follows this pattern: an override of the wrong type raises a type
   * error naming the property, a valid one is converted and returned, and an absent one defers to
   * the source cell.
   */
  public int getBackColor(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_BACKCOLOR);
      if (prop!=null){
        if (!(prop instanceof Number)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.backColor"), mm.getMessage("type.int")));
        }
        // Any Number is accepted and narrowed, e.g. a Long 255 from an expression yields 255.
        return ((Number)prop).intValue();
      }
    }
    return getSourceCell().getBackColor();
  }

  public CellGraphConfig getCellGraphConfig(){
    return getSourceCell().getCellGraphConfig();
  }

  public String getCellId(){
    // The id is built from the current row and col, so it follows any change made by setRow or
    // setCol.
    return CellLocation.getCellId(row, col);
  }

  public ICellSet getCellSet(){
    return engine.getCellSet();
  }

  public int getCol(){
    return col;
  }

  public int getColMergedCount(){
    return colMergedCount;
  }

  public Object getDefValue(){
    if (props!=null){
      // Unlike the other overrides, the default value is not type-checked; any non-null object is
      // returned as is.
      Object prop = props.get(NormalCell.KEY_DEFVALUE);
      if (prop!=null) return prop;
    }
    return getSourceCell().getDefValue();
  }

  public int getDiagonalColor(){
    return getSourceCell().getDiagonalColor();
  }

  public byte getDiagonalStyle(){
    return getSourceCell().getDiagonalStyle();
  }

  public float getDiagonalWidth(){
    return getSourceCell().getDiagonalWidth();
  }

  public String getDispValue(){
    // getValue may throw StepException when evaluation is deferred; a format string, from override
    // or source, routes the value through Variant.format, otherwise Variant.toString is used.
    Object val = getValue();
    String str = getFormat();
    if (str==null){
      return Variant.toString(val);
    }else{
      return Variant.format(val, str);
    }
  }

  public EditStyle getEditStyle(){
    return getSourceCell().getEditStyle();
  }

  public byte getEditable(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_EDITABLE);
      if (prop != null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.editable"), mm.getMessage("type.bool")));
        }

        // The Boolean override maps to the byte codes 1 and 0; setEditable stores TRUE only for 1,
        // so setting 2 and reading it back yields 0.
        if ((Boolean)prop){
          return 1;
        }else{
          return 0;
        }
      }
    }
    return getSourceCell().getEditable();
  }

  public int getEndCol(){
    // The last merged column is col plus the span minus one, e.g. col 2 spanning 4 columns ends at
    // col 5.
    if (colMergedCount>1) return col+colMergedCount-1;
    return col;
  }

  public int getEndRow(){
    if (rowMergedCount>1) return row+rowMergedCount-1;
    return row;
  }

  public String getExpString(){
    return engine.getExpString();
  }

  public byte getExportMode(){
    return getSourceCell().getExportMode();
  }

  public Expression getExpression(){
    return engine.getExpression();
  }

  public byte getFocusable(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_FOCUSABLE);
      if (prop != null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.focusable"), mm.getMessage("type.bool")));
        }

        if ((Boolean)prop){
          return 1;
        }else{
          return 0;
        }
      }
    }
    return getSourceCell().getFocusable();
  }

  public String getFontName(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_FONTNAME);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.fontName"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getFontName();
  }

  public short getFontSize(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_FONTSIZE);
      if (prop!=null){
        if (!(prop instanceof Number)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.fontSize"), mm.getMessage("type.int")));
        }
        // shortValue narrows without range checks, e.g. an Integer 70000 becomes 4464.
        return ((Number)prop).shortValue();
      }
    }
    return getSourceCell().getFontSize();
  }

  public int getForeColor(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_FORECOLOR);
      if (prop!=null){
        if (!(prop instanceof Number)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.foreColor"), mm.getMessage("type.int")));
        }
        return ((Number)prop).intValue();
      }
    }
    return getSourceCell().getForeColor();
  }

  public String getFormat(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_FORMAT);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.format"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getFormat();
  }

  public byte getHAlign(){
    return getSourceCell().getHAlign();
  }

  public String getHTMLEvent(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_HTMLEVENT);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.htmlEvent"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getHTMLEvent();
  }

  public String getHyperlink(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_LINK);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.hyperlink"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getHyperlink();
  }

  public String getHyperlinkWindow(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_LINKWINDOW);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.linkWindow"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getHyperlinkWindow();
  }

  public float getIndent(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_INDENT);
      if (prop!=null){
        if (!(prop instanceof Number)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.indent"), mm.getMessage("type.float")));
        }
        // Any Number is accepted and converted with floatValue.
        return ((Number)prop).floatValue();
      }
    }
    return getSourceCell().getIndent();
  }

  public int getLBColor(){
    return getSourceCell().getLBColor();
  }

  public byte getLBStyle(){
    return getSourceCell().getLBStyle();
  }

  public float getLBWidth(){
    return getSourceCell().getLBWidth();
  }

  public int getLimit(){
    return getSourceCell().getLimit();
  }

  public String getNotes(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_NOTES);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.notes"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getNotes();
  }

  public int getRBColor(){
    return getSourceCell().getRBColor();
  }

  public byte getRBStyle(){
    return getSourceCell().getRBStyle();
  }

  public float getRBWidth(){
    return getSourceCell().getRBWidth();
  }

  public int getRow(){
    return row;
  }

  public int getRowMergedCount(){
    return rowMergedCount;
  }

  public SheetEngine getSheetEngine(){
    // The cell set held by the engine is assumed to be a SheetEngine; any other ICellSet given to
    // setCellSet makes this cast throw ClassCastException.
    return (SheetEngine)engine.getCellSet();
  }

  public NormalCell getSourceCell(){
    return engine.getSourceCell();
  }

  public String getStyleName(){
    return getSourceCell().getStyleName();
  }

  public int getTBColor(){
    return getSourceCell().getTBColor();
  }

  public byte getTBStyle(){
    return getSourceCell().getTBStyle();
  }

  public float getTBWidth(){
    return getSourceCell().getTBWidth();
  }

  public String getTip(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_TIP);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.tip"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getTip();
  }

  public byte getType(){
    return getSourceCell().getType();
  }

  public Object getTypeObject(){
    return getSourceCell().getTypeObject();
  }

  public byte getVAlign(){
    return getSourceCell().getVAlign();
  }

  public String getValidity(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_VALIDITY);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.validity"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getValidity();
  }

  public Object getValue(){
    // Triggers evaluation first; if the cell is still not calculated because its step has not been
    // reached, a StepException carrying the required extend mode tells the caller to postpone.
    calculate();
    if (!isCalculated()){
      throw new StepException(engine.getExtendMode());
    }
    return value;
  }

  public Object getValue(boolean calc){
    // With calc false nothing is evaluated: the computed value is returned if present, otherwise
    // the source cell's stored value.
    if (calc) return getValue();
    if (isCalculated()){
      return value;
    }else{
      return getSourceCell().getValue();
    }
  }

  public String getVarName(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_VARNAME);
      if (prop!=null){
        if (!(prop instanceof String)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.varName"), mm.getMessage("type.string")));
        }
        return (String)prop;
      }
    }
    return getSourceCell().getVarName();
  }

  public boolean isBold(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_BOLD);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.bold"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isBold();
  }

  public boolean isColBreakPage(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_COLBREAKPAGE);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.colBreakPage"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isColBreakPage();
  }

  public boolean isColHidden(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_COLHIDDEN);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.colHidden"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isColHidden();
  }

  public boolean isEmptyIsNull(){
    return getSourceCell().isEmptyIsNull();
  }

  public boolean isItalic(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_ITALIC);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.italic"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isItalic();
  }

  public boolean isMerged(){
    return (rowMergedCount>1)||(colMergedCount>1);
  }

  public boolean isPassword(){
    return getSourceCell().isPassword();
  }

  public boolean isRequired(){
    return getSourceCell().isRequired();
  }

  public boolean isRowBreakPage(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_ROWBREAKPAGE);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.rowBreakPage"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isRowBreakPage();
  }

  public boolean isRowHidden(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_ROWHIDDEN);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.rowHidden"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isRowHidden();
  }

  public boolean isSplitted(){
    return getSourceCell().isSplitted();
  }

  public boolean isTextWrap(){
    return getSourceCell().isTextWrap();
  }

  public boolean isUnderline(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_UNDERLINE);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.underline"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isUnderline();
  }

  public boolean isVisible(){
    if (props!=null){
      Object prop = props.get(NormalCell.KEY_VISIBLE);
      if (prop!=null){
        if (!(prop instanceof Boolean)){
          MessageManager mm = ReportMessage.get();
          throw new RQException(mm.getMessage("cell.expTypeError", mm.getMessage("cell.visible"), mm.getMessage("type.bool")));
        }
        return ((Boolean)prop).booleanValue();
      }
    }
    return getSourceCell().isVisible();
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
    // The leading byte written by writeExternal is read and discarded; the remaining fields must
    // be read in exactly the order writeExternal writes them.
    in.readByte();
    engine = (NormalCellEngine)in.readObject();
    row = in.readInt();
    col = in.readInt();
    rowMergedCount = in.readInt();
    colMergedCount = in.readInt();
    value = in.readObject();
    props = (IByteMap)in.readObject();
    flags = in.readInt();
  }

  /**
   * 新一轮计算前清除上一轮的结果，已设置的值除外
   */
  public void reset() {
    // Clearing props drops both computed properties and overrides set through the setters.
    props = null;
    // A value assigned through setValue at step 3 is kept along with its calculated state; every
    // other value is cleared so the next getValue evaluates again.
    if(!isValueSet()){
      value = null;
      setCalculated(false);
    }
  }
  
  public byte[] serialize() throws IOException{
    throw new RQException("IRecord inteface is unimplemented!");  
  }

  public void setAdjustSizeMode(byte adjustMode){
    getSourceCell().setAdjustSizeMode(adjustMode);
  }

  public void setBBColor(int color){
    getSourceCell().setBBColor(color);
  }

  public void setBBStyle(byte style){
    getSourceCell().setBBStyle(style);
  }

  public void setBBWidth(float width){
    getSourceCell().setBBWidth(width);
  }

  public void setBackColor(int backColor){
    // Overridable setters store boxed values in props, where the matching getter finds them before
    // the source cell.
    setProp(NormalCell.KEY_BACKCOLOR, new Integer(backColor));
  }

  public void setBold(boolean bold){
    setProp(NormalCell.KEY_BOLD, Boolean.valueOf(bold));
  }

  public void setCellGraphConfig(CellGraphConfig cgc){
    getSourceCell().setCellGraphConfig(cgc);
  }

  public void setCellSet(ICellSet cellSet){
    engine.setCellSet(cellSet);
  }

  public void setCellStyleToCell(CellStyle style){
    // Each style getter receives the cell's current effective value as its fallback, so properties
    // the style leaves unset are written back unchanged; overridable ones land in props, borders
    // and alignment on the source cell.
    if(style==null)return;
    setBackColor(style.getBackColor(getBackColor()));
    setForeColor(style.getForeColor(getForeColor()));
    setFontName(style.getFontName(getFontName()));
    setFontSize(style.getFontSize(getFontSize()));
    setBold(style.getBold(isBold()));
    setItalic(style.getItalic(isItalic()));
    setUnderline(style.getUnderline(isUnderline()));
    setVisible(style.getVisible(isVisible()));
    setVAlign(style.getVAlign(getVAlign()));
    setHAlign(style.getHAlign(getHAlign()));
    setIndent(style.getIndent(getIndent()));
    setLBColor(style.getLBColor(getLBColor()));
    setLBStyle(style.getLBStyle(getLBStyle()));
    setLBWidth(style.getLBWidth(getLBWidth()));
    setRBColor(style.getRBColor(getRBColor()));
    setRBStyle(style.getRBStyle(getRBStyle()));
    setRBWidth(style.getRBWidth(getRBWidth()));
    setTBColor(style.getTBColor(getTBColor()));
    setTBStyle(style.getTBStyle(getTBStyle()));
    setTBWidth(style.getTBWidth(getTBWidth()));
    setBBColor(style.getBBColor(getBBColor()));
    setBBStyle(style.getBBStyle(getBBStyle()));
    setBBWidth(style.getBBWidth(getBBWidth()));
    
  }

  public void setCol(int col){
    this.col = col;
  }

  public void setColBreakPage(boolean colBreakPage){
    setProp(NormalCell.KEY_COLBREAKPAGE, Boolean.valueOf(colBreakPage));
  }

  public void setColHidden(boolean colHidden){
    setProp(NormalCell.KEY_COLHIDDEN, Boolean.valueOf(colHidden));
  }

  public void setColMergedCount(int count){
    this.colMergedCount = count;
  }

  public void setDefValue(Object defVal){
    setProp(NormalCell.KEY_DEFVALUE, defVal);
  }

  public void setDiagonalColor(int color){
    getSourceCell().setDiagonalColor(color);
  }

  public void setDiagonalStyle(byte style){
    getSourceCell().setDiagonalStyle(style);
  }

  public void setDiagonalWidth(float width){
    getSourceCell().setDiagonalWidth(width);
  }

  public void setEditStyle(EditStyle style){
    getSourceCell().setEditStyle(style);
  }


  public void setEditable(byte value){
    // Only the byte 1 maps to TRUE; every other byte, including values outside 0 and 1, is stored
    // as FALSE.
    setProp(NormalCell.KEY_EDITABLE, (value==1) ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setEmptyIsNull(boolean emptyIsNull){
    getSourceCell().setEmptyIsNull(emptyIsNull);
  }

  public void setExpString(String expString){
    engine.setExpString(expString);
  }

  public void setExportMode(byte exportMode){
    getSourceCell().setExportMode(exportMode);
  }

  public void setFocusable(byte value){
    // Same mapping as setEditable: 1 becomes TRUE, anything else FALSE.
    setProp(NormalCell.KEY_FOCUSABLE, (value==1) ? Boolean.TRUE : Boolean.FALSE);
  }

  public void setFontName(String fontName){
    setProp(NormalCell.KEY_FONTNAME, fontName);
  }

  public void setFontSize(short fontSize){
    setProp(NormalCell.KEY_FONTSIZE, new Short(fontSize));
  }

  public void setForeColor(int foreColor){
    setProp(NormalCell.KEY_FORECOLOR, new Integer(foreColor));
  }

  public void setFormat(String format){
    setProp(NormalCell.KEY_FORMAT, format);
  }

  public void setHAlign(byte hAlign){
    getSourceCell().setHAlign(hAlign);
  }

  public void setHTMLEvent(String htmlEvent){
    setProp(NormalCell.KEY_HTMLEVENT, htmlEvent);
  }

  public void setHyperlink(String hyperlink){
    setProp(NormalCell.KEY_LINK, hyperlink);
  }

  public void setHyperlinkWindow(String window){
    setProp(NormalCell.KEY_LINKWINDOW, window);
  }

  public void setIndent(float value){
    setProp(NormalCell.KEY_INDENT, new Float(value));
  }

  public void setItalic(boolean italic){
    setProp(NormalCell.KEY_ITALIC, Boolean.valueOf(italic));
  }

  public void setLBColor(int color){
    getSourceCell().setLBColor(color);
  }

  public void setLBStyle(byte style){
    getSourceCell().setLBStyle(style);
  }

  public void setLBWidth(float width){
    getSourceCell().setLBWidth(width);
  }

  public void setLimit(int limit){
    getSourceCell().setLimit(limit);
  }

  public void setNotes(String notes){
    setProp(NormalCell.KEY_NOTES, notes);
  }

  public void setPassword(boolean password){
    getSourceCell().setPassword(password);
  }

  public void setRBColor(int color){
    getSourceCell().setRBColor(color);
  }

  public void setRBStyle(byte style){
    getSourceCell().setRBStyle(style);
  }

  public void setRBWidth(float width){
    getSourceCell().setRBWidth(width);
  }

  public void setRequired(boolean required){
    getSourceCell().setRequired(required);
  }

  public void setRow(int row){
    this.row = row;
  }

  public void setRowBreakPage(boolean rowBreakPage){
    setProp(NormalCell.KEY_ROWBREAKPAGE, Boolean.valueOf(rowBreakPage));
  }

  public void setRowHidden(boolean rowHidden){
    setProp(NormalCell.KEY_ROWHIDDEN, Boolean.valueOf(rowHidden));
  }

  public void setRowMergedCount(int count){
    this.rowMergedCount = count;
  }

  public void setSplitted(boolean splitted){
    getSourceCell().setSplitted(splitted);
  }

  public void setStyleName(String styleName){
    getSourceCell().setStyleName(styleName);
  }

  public void setTBColor(int color){
    getSourceCell().setTBColor(color);
  }

  public void setTBStyle(byte style){
    getSourceCell().setTBStyle(style);
  }

  public void setTBWidth(float width){
    getSourceCell().setTBWidth(width);
  }

  public void setTextWrap(boolean textWrap){
    getSourceCell().setTextWrap(textWrap);
  }

  public void setTip(String tip){
    setProp(NormalCell.KEY_TIP, tip);
  }

  public void setType(byte type){
    getSourceCell().setType(type);
  }

  public void setTypeObject(IRecord recordType){
    getSourceCell().setTypeObject(recordType);
  }

  public void setUnderline(boolean underline){
    setProp(NormalCell.KEY_UNDERLINE, Boolean.valueOf(underline));
  }

  public void setVAlign(byte vAlign){
    getSourceCell().setVAlign(vAlign);
  }

  public void setValidity(String validity){
    setProp(NormalCell.KEY_VALIDITY, validity);
  }

  public void setValue(Object value){
    // Only at step 3 is the value-set bit raised, which makes reset keep this value; at other
    // steps the value is stored but cleared by the next reset. The calculated bit is left as it
    // was.
    int calcStage = this.getSheetEngine().getStep();
    if(calcStage==3)setValueSet(true);
    this.value = value;
  }

  public void setVarName(String varName){
    setProp(NormalCell.KEY_VARNAME, varName);
  }

  public void setVisible(boolean visible){
    setProp(NormalCell.KEY_VISIBLE, Boolean.valueOf(visible));
  }
  
  public void writeExternal(ObjectOutput out) throws IOException{
    // The mark byte 1 is written first and skipped by readExternal; the fields that follow must
    // keep the same order as the reads there.
    byte mark = 1;
    out.writeByte(mark);
    out.writeObject(engine);
    out.writeInt(row);
    out.writeInt(col);
    out.writeInt(rowMergedCount);
    out.writeInt(colMergedCount);
    out.writeObject(value);
    out.writeObject(props);
    out.writeInt(flags);
  }
  
  

  /**
   * Distinct single bits, so both states can be held in flags at once; e.g. flags 3 means
   * calculated and value set.
   */
  private static final int CALCULATED_FLAG = 1;
  private static final int VALUE_SET_FLAG = 2;
}
