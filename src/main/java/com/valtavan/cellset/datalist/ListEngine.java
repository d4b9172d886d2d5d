/*
 * Binds a DataList layout to records that its series config computes, and routes reads, edits,
 * filters, sorts, inserts and deletes through them. Records are computed lazily: calcSeries fills
 * baseSeq once, and most public methods call it first. resultSeq starts as the same object as
 * baseSeq and becomes a separate Sequence after a filter, so edits must update both and then tell
 * the list so its rows stay in step. Serialization writes a marker byte, the list, the context and
 * both sequences, and reading rebinds the list to the restored context and result.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.dm.UPRecord;
import com.valtavan.dm.UPTable;
import com.valtavan.expression.Expression;
import com.valtavan.expression.function.series.SerSort;
import com.valtavan.resources.ReportMessage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <p>Title: ResultSet Engin</p>
 *
 */
public class ListEngine implements Externalizable {
  private static final long serialVersionUID = 67174404L;
  private DataList list; //数据源对象
  private Context context;
  private boolean upMode; //是否是更新模式
  /**
   * Both sequences stay null until calcSeries runs, and recalculate resets them to null; record
   * numbers used with them start at 1.
   */
  private Sequence baseSeq; //基本序列
  private Sequence resultSeq; //结果序列（过滤后形成的序列）

  /**
   * Public no-argument constructor, which Externalizable needs to rebuild the object before
   * readExternal fills it.
   */
  public ListEngine() {
  }

  public ListEngine(DataList dataList, Context ctx) { //结果集引擎
    this(dataList, ctx, false);
  }

  public ListEngine(DataList dataList, Context ctx, boolean updateMode) {
    // A null context is replaced by a fresh one, so context is never null after construction.
    if (ctx == null) ctx = new Context();
    context = ctx;
    upMode = updateMode;
    list = dataList;
    list.setContext(ctx);
    // Records are computed and handed to the list before its cells are calculated, and the context
    // is set on the list before either step.
    calcSeries(); //计算序表
    list.calculateCells();
  }

  /**
   * 获得数据集列表
   * @return DataList
   */
  DataList getList() {
    return list;
  }

  ColCell cloneColCell(int no) {
    return (ColCell) list.getColCell(no).deepClone();
  }

  RowCell cloneRowCell(int r, int expandNo) {
    RowCell rc = (RowCell) list.getRowCell(r).deepClone();
    // The clone's height comes from the height of row r at this expansion, not from the source
    // cell.
    rc.setHeight(list.getRowHeight(r, expandNo));

    return rc;
  }
  
  PageCell getPageCell(int colNo, int rowNo, int pageNo) {
    return list.getPageCell(colNo, rowNo, pageNo);
  }

  /**
   * Returns null when there is no series config or its name is null or empty, so callers publish
   * the result only under a real name.
   */
  private String getSeriesVName() {
    ISeriesConfig sc = list.getSeriesConfig();
    if(sc!=null) {
      String s = sc.getVName();
      if(s!=null && s.length()>0) {
        return s;
      }
    }
    
    return null;
  }
  Sequence getResult() {
    return resultSeq;
  }

  /**
   * Returns the record count. It computes only while baseSeq is null, so repeated calls are cheap
   * and keep earlier edits.
   */
  private int calcSeries() {
    if (baseSeq != null) {
      return baseSeq.length();
    }
    else {
      ISeriesConfig seriesConfig = list.getSeriesConfig();
      if (seriesConfig == null) {
        MessageManager mm = ReportMessage.get();
        throw new RQException(mm.getMessage( "dl.lessDs"));
      }
      baseSeq = seriesConfig.calc(context, true);
      // Update mode wraps the records in a UPTable, which the status and counting methods require.
      if (upMode && !(baseSeq instanceof UPTable)) {
        baseSeq = new UPTable(baseSeq, null);
      }
      // Before any filter, the result is the same object as the base.
      resultSeq = baseSeq;

      if (baseSeq == null) {
        MessageManager mm = ReportMessage.get();
        throw new RQException(mm.getMessage( "dl.lessDs"));
      }

      // The after-retrieve sort runs on baseSeq after resultSeq was set to it, so both names see
      // one ordering.
      String exp = list.getSortAfterRetrieve();
      if (exp != null && exp.length() > 0) {
        SerSort.calculate(baseSeq, exp, context, "o");
      }

      list.setSequence(resultSeq); //把数据集赋给每个格子

      return baseSeq.length();
    }
  }

  /**
   * 计算序表，已计算过则不再计算
   */
  public void calculate() {
    calcSeries();
  }

  /**
   * 根据表达式计算返回一个值
   * @param exp Expression
   * @param seqNo int
   * @return Object
   */
  public Object calculateExp(Expression exp, int seqNo) {
    calcSeries();
    return resultSeq.calc(seqNo, exp, context);
  }

  /**
   * 删除记录
   * @param recordNo int
   */
  public void deleteRecord(int recordNo) {
    calcSeries();
    // The record is fetched before the delete so it can still be found in baseSeq.
    Record r = (Record)resultSeq.get(recordNo);
    resultSeq.delete(recordNo);
    
    //结果序列与基本序列不同时，同步删除基本序列中的记录
    if (resultSeq != baseSeq) {
      // A Table base is located by the record's own seq, and other sequences by searching for the
      // record object.
      if (baseSeq instanceof Table) {
        baseSeq.delete(r.getSeq());
      }
      else {
        baseSeq.delete(baseSeq.firstIndexOf(r));
      }
    }
    
    list.deleteRow(recordNo);
  }

  /**
   * 过滤
   * @param strExp String
   */
  public void filter(String strExp) {
    calcSeries();
    
    // Filtering always selects from the full baseSeq, so a new filter replaces the old one instead
    // of narrowing it.
    if (baseSeq == null) return;

    Expression expression = new Expression(context, strExp);
    Object val = baseSeq.select(expression, null, context);
    // select may give a Sequence, null or one value, and each case becomes a Sequence: null gives
    // an empty one, and a single value gives a one-element one.
    if (val instanceof Sequence) {
      resultSeq = (Sequence) val;
    }
    else if (val == null) {
      resultSeq = new Sequence();
    }
    else {
      resultSeq = new Sequence(1);
      resultSeq.add(val);
    }
    
    String vName = getSeriesVName();
    if(vName!=null) {
      // Publishing the filtered rows under the series name lets expressions that use that name see
      // the filtered rows.
      context.setParamValue(vName, resultSeq);
    }
    list.setSequence(resultSeq);
  }

  /**
   * 获得计算上下文
   * @return Context
   */
  public Context getContext() {
    return context;
  }

  public int getDeletedCount() {
    // Before records are computed this returns 0 instead of throwing.
    if (baseSeq == null) return 0;
    if (!(baseSeq instanceof UPTable)) {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }

    return ((UPTable)baseSeq).getDeleteBuffer().length();
  }

  /**
   * 获得展开的明细行的个数
   * @return int
   */
  public int getExpandedBandCount() {
    return list.getTotalCount();
  }

  /**
   * 获得指定列指定顺序的字段的名字，如果不是字段则返回null
   * @param colNo int 列号
   * @param expandNo int 顺序号
   * @return String 字段名
   */
  public String getField(int colNo, int expandNo) {
    NormalCell nc = getSourceCell(colNo, expandNo);
    if (nc == null) return null;
    return nc.getFieldName();
 }

  /**
   * 获得指定列名的字段的名字，如果不是字段则返回null
   * @param colName String
   * @return String
   */
  public String getField(String colName) {
    NormalCell nc = getSourceCell(colName);
    if (nc == null) return null;
    return nc.getFieldName();
 }

  public int getInsertedCount() {
    if (baseSeq == null) return 0;
    if (!(baseSeq instanceof UPTable)) {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }

    int len = 0;

    UPTable tmp = (UPTable) baseSeq;
    int count = tmp.length();
    // Counts across baseSeq, so records hidden by a filter are included.
    for (int i = 1; i <= count; i++) {
      UPRecord ur = tmp.getUPRecord(i);
      if (ur.status(null) == 2) { //插入状态
        len++;
      }
    }

    return len;
  }

  public int getModifiedCount() {
    if (baseSeq == null) return 0;
    if (!(baseSeq instanceof UPTable)) {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }

    int len = 0;

    UPTable tmp = (UPTable) baseSeq;
    int count = tmp.length();
    for (int i = 1; i <= count; i++) {
      UPRecord ur = tmp.getUPRecord(i);
      if (ur.status(null) == 1) { //修改状态
        len++;
      }
    }

    return len;
  }

  /**
   * 返回指定记录引用
   * @param recordNo int 记录的序号
   * @return Record 记录引用
   */
  public Record getRecord(int recordNo) {
    calcSeries();
    return (Record)resultSeq.get(recordNo);
  }

  /**
   * 得到返回记录的条数
   * @return int
   */
  public int getRecordCount() {
    calcSeries();
    if (resultSeq == null) return 0;
    return resultSeq.length();
  }

  /**
   * 得到单元格对象
   * @param colNo int 列号
   * @param expandNo int 顺序号
   * @return NormalCell
   */
  public NormalCell getSourceCell(int colNo, int expandNo) {
    return list.getNormalCell(colNo, expandNo);
  }

  /**
   * 得到单元格对象
   * @param cellName 单元格名称
   * @return NormalCell
   */
  public NormalCell getSourceCell(String cellName) {
    return (NormalCell) list.getCell(cellName);
  }

  public NormalCell getSourceCellByField(String colName) {
    return list.getCellByName(colName);
  }

  /**
   * 获得源列数
   * @return int
   */
  public int getSourceColCount() {
    return list.getColCount();
  }

  /**
   * 获得源行数
   * @return int
   */
  public int getSourceRowCount() {
    return list.getRowCount();
  }

  public byte getStatus(int row) {
    calcSeries();
    // Only UPRecord elements carry a status, so a result built without update mode throws here.
    Object val = resultSeq.get(row);
    if (val instanceof UPRecord) {
      return ((UPRecord)val).status(null);
    }
    else {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }
  }

  /**
   * 插入记录，如果指定的序号小于1，则插入到结果集最后一条记录之后
   * 指定的序号应该是结果集中的序号，而不是基本序列的
   * @param recordNo int 结果集中记录的序号
   */
  public void insertAfterRecord(int recordNo) {
    calcSeries();
    if (!(baseSeq instanceof Table)) {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }
    // A recordNo below 1 means after the last result record. With an empty result it stays 0 and
    // takes the else branch.
    if (recordNo < 1) recordNo = resultSeq.length();

    Table tmp = (Table) baseSeq;
    if (recordNo > 0) {
      Record r = (Record) resultSeq.get(recordNo);
      // Example: if result record 3 has seq 7 in the base, the new base record goes at 8 and the
      // new result entry at 4.
      int newSeq = r.getSeq() + 1;
      tmp.insert(newSeq);
      
      if (resultSeq != baseSeq) {
        Object newRecord = tmp.get(newSeq);
        resultSeq.insert(recordNo + 1, newRecord);
      } 
    }
    else {
      // After insert(0) the new record is read back from the last base position, so this branch
      // treats it as appending at the end.
      tmp.insert(0);
      if (resultSeq != baseSeq) {
        Object newRecord = tmp.get(tmp.length());
        resultSeq.insert(1, newRecord);
      }
    }
    list.insertRecord(recordNo);
  }

  public void insertBeforeRecord(int recordNo) {
    // A recordNo below 1 is passed to insertAfterRecord(0), which adds after the last result
    // record, or at the end of the base when the result is empty.
    if (recordNo < 1) {
      insertAfterRecord(0);
      return;
    }

    calcSeries();
    if (!(baseSeq instanceof Table)) {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }

    Table tmp = (Table) baseSeq;
    Record r = (Record) resultSeq.get(recordNo);
    // Inserting at the record's own seq pushes it down one place. For seq 7 the new base record
    // takes 7, and in the result it takes recordNo.
    int newSeq = r.getSeq();
    tmp.insert(newSeq);
    if (resultSeq != baseSeq) {
      Object newRecord = tmp.get(newSeq);
      resultSeq.insert(recordNo, newRecord);
    }
    list.insertRecord(recordNo);
  }

  /**
   * 修改记录的内容
   * @param recordNo int
   * @param colNo int
   * @param value Object
   */
  public void modifyRecord(int recordNo, int colNo, Object value) {
    calcSeries();
    Record r = (Record)resultSeq.get(recordNo);
    // Edits go through the record object, which both sequences share, so no separate update of
    // baseSeq is needed.
    r.set(colNo, value);
  }

  /**
   * 修改记录的内容
   * @param recordNo int
   * @param colName String
   * @param value Object
   */
  public void modifyRecord(int recordNo, String colName, Object value) {
    calcSeries();
    Record r = (Record)resultSeq.get(recordNo);
    r.set(colName, value);
  }

  /**
   * 外部调用计算完整的表达式，包括条件和过滤等影响行数
   */
  public void perfect() {
    list.adjustColumns();
  }

  /**
   * 外部化对象，顺序为标记(1字节)，列集，计算环境，基本结果集，结果集
   * @param in ObjectInput
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // The marker byte is read and ignored, but reading it keeps the stream in the same order as
    // writeExternal.
    in.readByte();
    list = (DataList) in.readObject();
    context = (Context) in.readObject();
    baseSeq = (Sequence) in.readObject();
    resultSeq = (Sequence) in.readObject();

    // The list is rebound without calling calcSeries, because the restored baseSeq is not null.
    list.setContext(context);
    list.calculateCells();
    list.setSequence(resultSeq); //重新关联数据集
  }

  /**
   * 重计算，包括组别和计算出来的值
   * 如果没有计算过，则相当于calculate方法
   */
  public void recalculate() {
    // Clearing baseSeq makes calculate recompute records from the series config, which drops any
    // filter and any unsaved edits.
    baseSeq = null;
    resultSeq = null;
    list.setSequence((Sequence)null); //清除格子关联的数据集
    calculate();
  }

  /**
   * 重计算组别，包括组别和计算出来的值
   * 如果没有计算过，则相当于calculate方法
   */
  public void recalculateGroup() {
    // With no records yet, a full calculate already sets everything up, so level expressions are
    // only rebuilt when records exist.
    if (baseSeq == null) {
      calculate();
      return;
    }

    list.setupLevelExpressions();
  }

  /**
   * Reloads the data, so edits not saved are cancelled. Sequence.reset would empty the records.
   */
  public void reset() {
    // Does nothing when records were never computed.
    if (baseSeq == null) return;
    recalculate();
  }

  public void setStatus(int recordNo, byte status) {
    calcSeries();
    Object val = resultSeq.get(recordNo);
    if (val instanceof UPRecord) {
      ((UPRecord)val).setStatus(status);
    }
    else {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.dsNeedUP"));
    }
  }

  public void setWidth(int colNo, float width) {
    list.getColCell(colNo).setWidth(width);
  }

  /**
   * 排序
   * @param sortExp String
   */
  public void sort(String sortExp) {
    calcSeries();
    // A null or empty sort expression leaves both sequences untouched.
    if (baseSeq == null ||sortExp==null || sortExp.length() == 0) {
      return;
    }

    SerSort.calculate(baseSeq, sortExp, context, "o");
    
    // A separate result of zero or one record needs no reordering.
    if (resultSeq != baseSeq && resultSeq.length() > 1) {
      if (baseSeq instanceof Table) {
        Expression exp = new Expression(context, "#0");
        resultSeq.sort(exp, "o", context);
      }
      else {
        // The result is cleared and refilled instead of replaced, so it stays the same object that
        // the list and the context parameter already hold.
        Sequence tmp = baseSeq.isect(resultSeq, false);
        resultSeq.clear();
        resultSeq.addAll(tmp);
      }
    }

    // The rows have moved, so grouping and computed values are rebuilt.
    recalculateGroup();
  }

  /**
   * 更新保存数据到数据库表
   * @param isSuperUpdate : 同时更新父查询结果集
   * @exception RQException
   */
  public void update(boolean isSuperUpdate) {
    // Does nothing when records were never computed. Without an update property it throws.
    if (baseSeq == null) return;

    UpdateProperty up = list.getUpdateProperty();
    if (up != null) {
      up.update(context, baseSeq, isSuperUpdate);
      // Saved records count as unchanged, so a later save does not send them again.
      if (baseSeq instanceof UPTable) ((UPTable)baseSeq).reset("s");
    }
    else {
      MessageManager mm = ReportMessage.get();
      throw new RQException(mm.getMessage( "dl.lessUpdateProperty"));
    }
  }
  
  /**
   * 将对象的内容写到流out里
   * @param out ObjectOutput 进行对象内容写出的流
   * @throws IOException
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    // The field order here must match readExternal exactly.
    out.writeByte(1); //标记字节
    out.writeObject(list);
    out.writeObject(context);
    out.writeObject(baseSeq);
    out.writeObject(resultSeq);
  }
}
