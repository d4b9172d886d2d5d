/*
 * Represents one row of a table. It holds an array of normal field values, a reference to the
 * owning Table (which supplies the DataStruct used for field names, primary keys and alias fields)
 * and an integer sequence number. Expression evaluation in calc, run and toString with expressions
 * pushes the record onto the context's compute stack and pops it in a finally block, so the stack
 * stays balanced even when an expression throws. switchFk replaces foreign-key field values with
 * matches, or their positions, from lookup sequences, or turns record values back into primary-key
 * values. Three serialized forms exist: writeRecord/readRecord for the dm streams,
 * serialize/fillRecord for byte arrays, and writeExternal/readExternal, which also carries the
 * owning table.
 */
package com.valtavan.dm;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Tuple Class
 *
 */
public class Record implements Externalizable, IRecord {
  private static final long serialVersionUID = 0x2010002;

  /**
   * Owning table; dataStruct, getNameFieldIndex and isSameDataStruct all go through it, so it is
   * null after the no-arg constructor until readExternal, readRecord or setHome sets it.
   */
  protected Table home;
  /**
   * Normal field values by 0-based index; its length normally equals the data struct's normal
   * field count, and indexes past its end are alias fields resolved by getFieldValue.
   */
  protected Object []values;
  /**
   * Sequence number of the record; the single-argument constructor sets it to one past the table's
   * current length, and negateSeq flips its sign.
   */
  private int seq;

  /**
   * Needed by Externalizable; fields stay unset until readExternal fills them.
   */
  public Record() {}

  public Record(Table ds) {
    // A table currently holding 5 records gives this record seq 6.
    this(ds, ds.length() + 1);
  }

  public Record(Table ds, int seq) {
    home = ds;
    this.seq = seq;
    // The array is sized from the data struct's normal field count and starts all null.
    values = new Object[ds.dataStruct().getNormalFieldCount()];
  }

  public Record(Table ds, int seq, Object []vals) {
    this(ds, seq);
    // Copies vals.length entries, so vals longer than the field count throws
    // IndexOutOfBoundsException, while a shorter vals leaves the trailing fields null.
    System.arraycopy(vals, 0, values, 0, vals.length);
  }

  /**
   * Calling this twice restores the original value.
   */
  void negateSeq() {
    seq = -seq;
  }

  void setSeq(int seq) {
    this.seq = seq;
  }

  /**
   * No check beyond the array's own bounds; only normal field indexes are valid.
   */
  void setNormalValue(int index, Object value) {
    values[index] = value;
  }

  /**
   * Reads the layout written by writeRecord. The leading marker byte is discarded, and the field
   * count comes from ds rather than the stream, so ds must have the same normal field count as the
   * table the record was written from.
   */
  void readRecord(DmObjectInputStream in, Table ds) throws IOException, ClassNotFoundException {
    in.readByte();
    home = ds;

    int len = ds.dataStruct().getNormalFieldCount();
    Object []vals = new Object[len];
    values = vals;

    for (int i = 0; i < len; ++i) {
      vals[i] = in.readObject();
    }

    seq = in.readInt();
  }

  /**
   * Writes marker byte 1, each value, then seq; home is not written, so the reader must pass the
   * table to readRecord.
   */
  void writeRecord(DmObjectOutputStream out) throws IOException {
    out.writeByte(1);
    for (Object val : values) {
      out.writeObject(val);
    }
    out.writeInt(seq);
  }

  void setHome(Table table) {
    home = table;
  }

  void setHomeAndSeq(Table table, int seq) {
    home = table;
    this.seq = seq;
  }

  /**
   * Reallocates only when the length differs; otherwise it overwrites in place, so an array
   * obtained earlier from getAllFieldValues sees the new values.
   */
  void setValues(Object []vals) {
    int count = vals.length;
    if (values.length != count) {
      values = new Object[count];
    }

    System.arraycopy(vals, 0, values, 0, count);
  }

  /**
   * The copy length is the old length, so count must be at least the current field count; growing
   * leaves the new slots null.
   */
  void resize(int count) {
    Object []tmp = new Object[count];
    System.arraycopy(values, 0, tmp, 0, values.length);
    values = tmp;
  }
  
  /**
   * Pushing this record first makes field references inside exp resolve against it; the finally
   * pops it even when calculate throws. A null exp returns null without touching the stack.
   */
  public Object calc(Expression exp, Context ctx) {
    if (exp == null) return null;
    ComputeStack stack = ctx.getComputeStack();
    stack.push(this);
    
    try {
      return exp.calculate(ctx);
    } finally {
      stack.pop();
    }
  }
  
  /**
   * All expressions run under a single push; a null entry leaves null at the same position in the
   * result.
   */
  public Object[] calc(Expression[] exp, Context ctx) {
    if (exp == null) return null;
    ComputeStack stack = ctx.getComputeStack();
    stack.push(this);
    
    try {
      Object []result = new Object[exp.length];
      for (int i = 0, count = exp.length; i < count; ++i) {
        if (exp[i] != null) {
          result[i] = exp[i].calculate(ctx);
        }
      }
      
      return result;
    } finally {
      stack.pop();
    }
  }

  /**
   * Looks only one level deep: a direct Record or Table field counts, and a Sequence field counts
   * only when its hasRecord reports true.
   */
  public boolean checkReference() {
    for (Object obj : values) {
      if (obj instanceof Record || obj instanceof Table) {
        return true;
      }
      
      if (obj instanceof Sequence) {
        if (((Sequence)obj).hasRecord()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Fields are compared in order and the first non-zero result decides. A null other sorts before
   * this (returns 1). The loop uses this record's length, so other must have at least as many
   * fields.
   */
  public int compare(Record other) {
    if (other == null) {
      return 1;
    }
    else if (other == this) {
      return 0;
    }
    
    int count = values.length;
    for (int i = 0; i < count; ++i) {
      int r = Variant.compare(values[i], other.values[i], true);
      if (r != 0) {
        return r;
      }
    }
    
    return 0;
  }

  /**
   * Goes through getFieldValue, so the listed indexes may include alias fields as well as normal
   * ones.
   */
  public int compare(Record other, int []fields) {
    if (other == null) {
      return 1;
    }
    else if (other == this) {
      return 0;
    }
    
    int count = fields.length;
    for (int i = 0; i < count; ++i) {
      int r = Variant.compare(getFieldValue(fields[i]), other.getFieldValue(fields[i]), true);
      if (r != 0) {
        return r;
      }
    }
    
    return 0;
  }

  /**
   * Pairs fields[i] with vals[i], so vals must be at least as long as fields.
   */
  public int compare(int []fields, Object []vals) {
    for (int i = 0, count = fields.length; i < count; ++i) {
      int r = Variant.compare(getFieldValue(fields[i]), vals[i], true);
      if (r != 0) {
        return r;
      }
    }
    
    return 0;
  }
  
  public DataStruct dataStruct() {
    return home.dataStruct();
  }

  /**
   * Restore record from byte array
   * @param array byte array
   */
  public void fillRecord(byte[] array) throws IOException, ClassNotFoundException {
    ByteArrayInputRecord in = new ByteArrayInputRecord(array);
    int count = in.readInt();
    Object []objs = new Object[count];
    values = objs;
    
    for (int i = 0; i < count; ++i) {
      objs[i] = in.readObject(true);
    }

    seq = in.readInt();
  }

  /**
   * Get all field values
   * @return all field values
   */
  public Object []getAllFieldValues() {
    // Returns the internal array itself, so writes to it change the record.
    return values;
  }

  public int getFieldIndex(String name) {
    return dataStruct().getFieldIndex(name);
  }

  /**
   * Get field value by index
   * @param index field index
   * @return Object field value
   */
  public Object getFieldValue(int index) {
    // Indexes below the array length are normal fields; higher ones are alias fields computed by
    // the data struct from this record. A negative index throws ArrayIndexOutOfBoundsException.
    if (index < values.length) return values[index];
    return dataStruct().getAliasValue(index, this);
  }

  /**
   * The name resolves through the data struct and may yield an alias index; an unknown name throws
   * RQException with the ds.fieldNotExist message appended to the name.
   */
  public Object getFieldValue(String name) {
    int index = dataStruct().getFieldIndex(name);
    if (index != -1) {
      return getFieldValue(index);
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException(name + mm.getMessage("ds.fieldNotExist"));
    }
  }

  public int getNameFieldIndex() {
    return home.getNameFieldIndex();
  }
  
  public Object getNameFieldValue() {
    return getFieldValue(home.getNameFieldIndex());
  }
  
  public int getNormalFieldCount() {
    return values.length;
  }
  
  public String[] getNormalFieldNames() {
    return dataStruct().getNormalFieldNames();
  }

  /**
   * With no declared primary key, the first field is the key; with one key field, that field's
   * value is returned; with several, a Sequence is built. Record values are replaced by their own
   * key recursively. Only the multi-field case flattens sequences: key fields (a, r) where r's key
   * is [x, y] give [a, x, y].
   */
  public Object getPKValue() {
    int []refs = dataStruct().getPKIndex();
    if (refs == null) {
      Object val = getFieldValue(0);
      if (val instanceof Record) {
        return ((Record)val).getPKValue();
      } else {
        return val;
      }
    }

    int len = refs.length;
    if (len == 1) {
      Object val = getFieldValue(refs[0]);
      if (val instanceof Record) {
        return ((Record)val).getPKValue();
      } else {
        return val;
      }
    }

    Sequence seq = new Sequence(len);
    for (int i = 0; i < len; ++i) {
      Object val = getFieldValue(refs[i]);
      if (val instanceof Record) {
        val = ((Record)val).getPKValue();
      }

      if (val instanceof Sequence) {
        seq.addAll((Sequence)val);
      } else {
        seq.add(val);
      }
    }

    return seq;
  }
  
  /**
   * The index is 1-based into the flattened key. Example: key fields a and r, where r's key is [x,
   * y], with index 3. Field a is a single value, so index drops to 2; r then contributes a
   * length-2 sequence, 2 <= 2, and y is returned.
   */
  public Object getPKValue(int index) {
    if (index < 1) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(index + mm.getMessage("engine.indexOutofBound"));
    }
    
    int []refs = dataStruct().getPKIndex();
    // Without a declared key, a record in the first field delegates, a sequence gives its 1-based
    // element, and a plain value accepts only index 1.
    if (refs == null) {
      Object val = getFieldValue(0);
      if (val instanceof Record) {
        return((Record)val).getPKValue(index);
      } else if (val instanceof Sequence) {
        Sequence seq = (Sequence)val;
        return seq.get(index);
      } else if (index != 1) {
        MessageManager mm = EngineMessage.get();
        throw new RQException(index + mm.getMessage("engine.indexOutofBound"));
      } else {
        return val;
      }
    }

    for (int ref : refs) {
      Object val = getFieldValue(ref);
      if (val instanceof Record) {
        val = ((Record)val).getPKValue();
      }
      
      if (val instanceof Sequence) {
        Sequence seq = (Sequence)val;
        int len = seq.length();
        if (index <= len) {
          return seq.get(index);
        } else {
          index -= len;
        }
      } else {
        if (index == 1) {
          return val;
        }
        
        index--;
      }
    }
    
    // The number in the message is the remaining offset after subtracting the key parts passed
    // over, not the caller's original index.
    MessageManager mm = EngineMessage.get();
    throw new RQException(index + mm.getMessage("engine.indexOutofBound"));
  }

  /**
   * The name is ignored; the result is the same as getPKValue().
   */
  public Object getPKValue(String name) {
    return getPKValue();
  }

  public int getSeq() {
    return seq;
  }

  /**
   * indexs[0] selects the field and indexs[1] is a 1-based position inside a sequence value or a
   * record's key; a plain value is returned as is and indexs[1] is ignored.
   */
  public Object getTableFieldValue(int []indexs) {
    Object val = getFieldValue(indexs[0]);
    if (val instanceof Sequence) {
      return ((Sequence)val).get(indexs[1]);
    } else if (val instanceof Record) {
      return ((Record)val).getPKValue(indexs[1]);
    } else {
      return val;
    }
  }

  /**
   * A null name means field index 1, the second field.
   */
  public Object getValueFieldValue(String name) {
    if (name == null) {
      return getFieldValue(1);
    } else {
      return getFieldValue(name);
    }
  }

  public Table home() {
    return home;
  }
  
  /**
   * Needs the same field count and Variant.isEquals at every position; the owning tables are not
   * compared.
   */
  public boolean isEquals(Record other) {
    if (other == null) {
      return false;
    }
    else if (other == this) {
      return true;
    }
  
    int count = values.length;
    if (other.values.length != count) {
      return false;
    }
  
    for (int i = 0; i < count; ++i) {
      if (!Variant.isEquals(values[i], other.values[i])) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Reads values directly, so fields must be normal field indexes and other must not be null.
   */
  public boolean isEquals(Record other, int []fields) {
    for (int i = 0; i < fields.length; ++i) {
      if (!Variant.isEquals(values[fields[i]], other.values[fields[i]])) {
        return false;
      }
    }
      
    return true;
  }
  
  /**
   * Compares table identity only; two tables with identical structures still give false.
   */
  public boolean isSameDataStruct(Record other) {
    if (home != other.home) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * By name, each source field whose name exists among this record's normal fields is copied and
   * the rest are ignored; by position, the shorter of the two lengths is copied.
   */
  public void paste(Record record, boolean byName) {
    if (record == null) return;
    if (byName) {
      DataStruct ds = dataStruct();
      String []names = record.dataStruct().getNormalFieldNames();
      
      for (int i = 0, count = names.length; i < count; ++i) {
        int index = ds.getNormalFieldIndex(names[i]);
        if (index >= 0) {
          values[index] = record.values[i];
        }
      }
    } else {
      int count = values.length > record.values.length ? record.values.length : values.length;
      System.arraycopy(record.values, 0, values, 0, count);
    }
  }
  
  /**
   * Sequence element i+1 goes to field i; extra elements are ignored and fields past the
   * sequence's length keep their values.
   */
  public void paste(Sequence seq) {
    if (seq == null) return;
    Object []vals = values;
    int count = seq.length();
    if (count > vals.length) count = vals.length;
    for (int i = 0; i < count; ++i) {
      vals[i] = seq.get(i + 1);
    }
  }
  
  /**
   * start is 1-based: a length-5 sequence with start 3 gives count 3, so fields 0..2 receive
   * elements 3, 4 and 5. When start exceeds the length, count is zero or negative and nothing is
   * copied.
   */
  public void paste(Sequence seq, int start) {
    Object []vals = values;
    int count = seq.length() - start + 1;
    if (count > vals.length) count = vals.length;
    for (int i = 0; i < count; ++i) {
      vals[i] = seq.get(i + start);
    }
  }
  
  /**
   * Mirrors writeExternal: marker byte, owning table, value array, then seq.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readByte();
    home = (Table)in.readObject();
    values = (Object[])in.readObject();
    seq = in.readInt();
  }
  
  /**
   * Like calc, but the result is discarded; used for the expression's side effects.
   */
  public void run(Expression exp, Context ctx) {
    if (exp == null) {
      return;
    }
    
    ComputeStack stack = ctx.getComputeStack();
    stack.push(this);
    
    try {
      exp.calculate(ctx);
    } finally {
      stack.pop();
    }
  }
  
  /**
   * With null assigns, every expression is only evaluated; otherwise each non-null assigns[i]
   * receives the value of exps[i]. A length mismatch throws before anything is pushed, and exps
   * must contain no null entries.
   */
  public void run(Expression[] assigns, Expression[] exps, Context ctx) {
    if (exps == null || exps.length == 0) {
      return;
    }
    
    int count = exps.length;
    if (assigns == null) {
      assigns = new Expression[count];
    }
    if (assigns.length != count) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("run" + mm.getMessage("function.invalidParam"));
    }
    
    ComputeStack stack = ctx.getComputeStack();
    stack.push(this);
    
    try {
      for (int i = 0; i < count; ++i) {
        if (assigns[i] == null) {
          exps[i].calculate(ctx);
        } else {
          assigns[i].assign(exps[i].calculate(ctx), ctx);
        }
      }
    } finally {
      stack.pop();
    }
  }

  /**
   * Layout is field count, each value, then seq; the owning table is not included, and fillRecord
   * reads the same layout back.
   */
  public byte[] serialize() throws IOException {
    ByteArrayOutputRecord out = new ByteArrayOutputRecord();
    
    int count = values.length;
    out.writeInt(count);
    for (Object val : values) {
      out.writeObject(val, true);
    }
    out.writeInt(seq);

    return out.toByteArray();
  }

  /**
   * Only normal fields can be set; an alias index throws, and the message reports the 1-based
   * field number.
   */
  public void set(int index, Object val) {
    if (index >= values.length) {
      MessageManager mm = EngineMessage.get();
      throw new RQException((index + 1) + mm.getMessage("ds.aliasValueSet"));
    }

    values[index] = val;
  }

  /**
   * Copies other's full length, so other must not have more fields than this record.
   */
  public void set(Record other) {
    System.arraycopy(other.values, 0, values, 0, other.values.length);
  }

  /**
   * A name that resolves to an alias field is rejected by set(int, Object).
   */
  public void set(String name, Object val) {
    int index = dataStruct().getFieldIndex(name);
    if (index != -1) {
      set(index, val);
    } else {
      MessageManager mm = EngineMessage.get();
      throw new RQException(name + mm.getMessage("engine.fieldNotExist"));
    }
  }

  /**
   * Copies all of other's fields into this record starting at 0-based position start, so start
   * plus other's field count must fit.
   */
  public void setStart(int start, Record other) {
    System.arraycopy(other.values, 0, values, start, other.values.length);
  }

  public void setStart(int start, Object[] vals) {
    System.arraycopy(vals, 0, values, start, vals.length);
  }

  /**
   * A null name means field index 1, the second field.
   */
  public void setValueFieldValue(String name, Object val) {
    if (name == null) {
      set(1, val);
    } else {
      set(name, val);
    }
  }

  /**
   * For each target field: with no lookup sequence, a Record value is replaced by its primary key.
   * Otherwise the key is searched in pks[i]: without an expression by pfindByKey, with one by
   * pfind, or with option 'a' by pfindAll for every match. 'p' stores 1-based positions instead of
   * members, and 'b' tells the search the sequence is sorted. When nothing matches, the field
   * keeps its value.
   */
  public void switchFk(String []targetNames, Sequence []pks, Expression []exps, String []opts, Context ctx) {
    if (targetNames == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("switch" + mm.getMessage("function.missingParam"));
    }
    
    int keyCount = targetNames.length;
    // Null arrays become arrays of nulls so per-key entries may be omitted; after that, all
    // lengths must equal the target count.
    if (pks == null) pks = new Sequence[keyCount];
    if (exps == null) exps = new Expression[keyCount];
    if (opts == null) opts = new String[keyCount];
    if ( !(pks.length == keyCount && exps.length == keyCount && opts.length == keyCount) ) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("function.paramCountNotMatch"));
    }

    for (int i = 0; i < keyCount; ++i) {
      int refIndex = dataStruct().getNormalFieldIndex(targetNames[i]);
      if (refIndex == -1) {
        MessageManager mm = EngineMessage.get();
        throw new RQException(targetNames[i] + mm.getMessage("ds.fieldNotExist"));
      }

      Object keyVal = getFieldValue(refIndex);
      if (pks[i] == null) {
        if (keyVal instanceof Record) {
          setNormalValue(refIndex, ((Record)keyVal).getPKValue());
        }
        continue;
      }

      // A field that already holds a record is looked up by that record's key, so switching an
      // already switched field searches by the same key.
      if (keyVal instanceof Record) {
        keyVal = ((Record)keyVal).getPKValue();
      }

      String option = opts[i];
      boolean isSorted = false;
      boolean getPos = false;
      boolean getRecord = false;
      if (option != null) {
        if (option.indexOf('p') != -1) getPos = true;
        if (option.indexOf('b') != -1) isSorted = true;
        if (option.indexOf('a') != -1) getRecord = true;
      }

      Object result = null;
      if (exps[i] == null) {
        int pos = pks[i].pfindByKey(keyVal, isSorted);
        // Positions are 1-based, so a positive result means a match was found.
        if (pos > 0) {
          if (getPos) {
            result = Integer.valueOf(pos);
          } else {
            result = pks[i].get(pos);
          }
        }
      } else if (getRecord) {
        int []poss = pks[i].pfindAll(exps[i], keyVal, isSorted, ctx);
        if (poss != null) {
          int count = poss.length;
          Sequence resultSeq = new Sequence(count);
          if (getPos) {
            for (int p = 0; p < count; ++p) {
              resultSeq.add(Integer.valueOf(poss[p]));
            }
          } else {
            Sequence seq = pks[i];
            for (int p = 0; p < count; ++p) {
              resultSeq.add(seq.get(poss[p]));
            }
          }

          result = resultSeq;
        }
      } else {
        int pos = pks[i].pfind(exps[i], keyVal, isSorted, ctx);
        if (pos > 0) {
          if (getPos) {
            result = Integer.valueOf(pos);
          } else {
            result = pks[i].get(pos);
          }
        }
      }

      // An unmatched key leaves the original value in place.
      if (result != null) {
        setNormalValue(refIndex, result);
      }
    }
  }

  /**
   * Each targetNames[i] is a group of fields. A one-name group behaves like the single-name
   * version, except that when undoing a switch only the first part of a multi-part key is stored.
   * For a multi-name group, the key is a sequence of the group's values and the result goes into
   * the group's last field.
   */
  public void switchFk(String [][]targetNames, Sequence []pks, Expression []exps, String []opts, Context ctx) {
    if (targetNames == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("switch" + mm.getMessage("function.missingParam"));
    }
    
    int keyCount = targetNames.length;
    if (pks == null) pks = new Sequence[keyCount];
    if (exps == null) exps = new Expression[keyCount];
    if (opts == null) opts = new String[keyCount];
    if ( !(pks.length == keyCount && exps.length == keyCount && opts.length == keyCount) ) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("function.paramCountNotMatch"));
    }
    
    DataStruct ds = dataStruct();
    for (int i = 0; i < keyCount; ++i) {
      String []names = targetNames[i];
      int nameCount = names.length;
      if (nameCount == 1) {
        int refIndex = ds.getNormalFieldIndex(names[0]);
        if (refIndex == -1) {
          MessageManager mm = EngineMessage.get();
          throw new RQException(names[0] + mm.getMessage("ds.fieldNotExist"));
        }

        Object keyVal = getFieldValue(refIndex);
        if (pks[i] == null) {
          if (keyVal instanceof Record) {
            keyVal = ((Record)keyVal).getPKValue();
            // A single field holds one value, so a multi-part key is reduced to its first element.
            if (keyVal instanceof Sequence) {
              keyVal = ((Sequence)keyVal).get(1);
            }

            setNormalValue(refIndex, keyVal);
          }

          continue;
        }

        if (keyVal instanceof Record) {
          keyVal = ((Record)keyVal).getPKValue();
        }

        String option = opts[i];
        boolean isSorted = false;
        boolean getPos = false;
        boolean getRecord = false;
        if (option != null) {
          if (option.indexOf('p') != -1) getPos = true;
          if (option.indexOf('b') != -1) isSorted = true;
          if (option.indexOf('a') != -1) getRecord = true;
        }

        Object result = null;
        if (exps[i] == null) {
          int pos = pks[i].pfindByKey(keyVal, isSorted);
          if (pos > 0) {
            if (getPos) {
              result = Integer.valueOf(pos);
            } else {
              result = pks[i].get(pos);
            }
          }
        } else if (getRecord) {
          int []poss = pks[i].pfindAll(exps[i], keyVal, isSorted, ctx);
          if (poss != null) {
            int count = poss.length;
            Sequence resultSeq = new Sequence(count);
            if (getPos) {
              for (int p = 0; p < count; ++p) {
                resultSeq.add(Integer.valueOf(poss[p]));
              }
            } else {
              Sequence seq = pks[i];
              for (int p = 0; p < count; ++p) {
                resultSeq.add(seq.get(poss[p]));
              }
            }

            result = resultSeq;
          }
        } else {
          int pos = pks[i].pfind(exps[i], keyVal, isSorted, ctx);
          if (pos > 0) {
            if (getPos) {
              result = Integer.valueOf(pos);
            } else {
              result = pks[i].get(pos);
            }
          }
        }

        if (result != null) {
          setNormalValue(refIndex, result);
        }
      } else {
        int []indexs = new int[nameCount];
        for (int n = 0; n < nameCount; ++n) {
          int refIndex = ds.getNormalFieldIndex(names[n]);
          if (refIndex == -1) {
            MessageManager mm = EngineMessage.get();
            throw new RQException(names[n] + mm.getMessage("ds.fieldNotExist"));
          }

          indexs[n] = refIndex;
        }

        // Undoing a multi-field switch reads the last field and spreads a sequence key back over
        // the group from the end. Example: a 3-field group and key [x, y] give fkCount 2, so the
        // third field gets y, the second gets x, and the first is unchanged.
        if (pks[i] == null) {
          Object keyVal = getFieldValue(indexs[nameCount - 1]);
          if (keyVal instanceof Record) {
            keyVal = ((Record)keyVal).getPKValue();
          }

          if (keyVal instanceof Sequence) {
            Sequence fks = (Sequence)keyVal;
            int fkCount = fks.length();
            if (fkCount > nameCount) fkCount = nameCount;
            for (int n = nameCount - 1; fkCount > 0; --fkCount) {
              setNormalValue(indexs[n--], fks.get(fkCount));
            }
          } else {
            setNormalValue(indexs[nameCount - 1], keyVal);
          }

          continue;
        }

        // The composite key holds the group's current field values in name order.
        Sequence keys = new Sequence(nameCount);
        for (int n = 0; n < nameCount; ++n) {
          keys.add(getFieldValue(indexs[n]));
        }

        String option = opts[i];
        boolean isSorted = false;
        boolean getPos = false;
        boolean getRecord = false;
        if (option != null) {
          if (option.indexOf('p') != -1) getPos = true;
          if (option.indexOf('b') != -1) isSorted = true;
          if (option.indexOf('a') != -1) getRecord = true;
        }

        Object result = null;
        if (exps[i] == null) {
          int pos = pks[i].pfindByKey(keys, isSorted);
          if (pos > 0) {
            if (getPos) {
              result = Integer.valueOf(pos);
            } else {
              result = pks[i].get(pos);
            }
          }
        } else if (getRecord) {
          int []poss = pks[i].pfindAll(exps[i], keys, isSorted, ctx);
          if (poss != null) {
            int count = poss.length;
            Sequence resultSeq = new Sequence(count);
            if (getPos) {
              for (int p = 0; p < count; ++p) {
                resultSeq.add(Integer.valueOf(poss[p]));
              }
            } else {
              Sequence seq = pks[i];
              for (int p = 0; p < count; ++p) {
                resultSeq.add(seq.get(poss[p]));
              }
            }

            result = resultSeq;
          }
        } else {
          int pos = pks[i].pfind(exps[i], keys, isSorted, ctx);
          if (pos > 0) {
            if (getPos) {
              result = Integer.valueOf(pos);
            } else {
              result = pks[i].get(pos);
            }
          }
        }

        // Only the last field of the group is replaced; the other fields keep their raw key
        // values.
        if (result != null) {
          setNormalValue(indexs[nameCount - 1], result);
        }
      }
    }
  }

  /**
   * Option 't' uses a tab separator, 'd' quotes strings, and 'f' writes field names instead of
   * values (quoted when 'd' is also given). Values that Variant.canConvertToString rejects are
   * skipped along with their separator, so a line can hold fewer columns than fields.
   */
  public String toString(String opt) {
    char sep = ',';
    boolean isStringQuoted = false;
    boolean isFieldQuoted = false;
    
    if (opt != null) {
      if (opt.indexOf('t') != -1) {
        sep = '\t';
      }

      if (opt.indexOf('d') != -1) {
        isStringQuoted = true;
      }

      if (opt.indexOf('f') != -1) {
        isFieldQuoted = true;
      }
    }

    int count = getNormalFieldCount();
    // Initial capacity assumes about 20 characters per field.
    StringBuffer sb = new StringBuffer(20 * count);
    
    if (isFieldQuoted) {
      DataStruct ds = dataStruct();
      for (int i = 0; i < count; ++i) {
        if (i > 0) {
          sb.append(sep);
        }
        
        if (isStringQuoted) {
          sb.append('"');
          sb.append(ds.getFieldName(i));
          sb.append('"');
        } else {
          sb.append(ds.getFieldName(i));
        }
      }
    } else {
      boolean isFirst = true;
      Object []vals = values;
      for (int i = 0; i < count; ++i) {
        Object value = vals[i];
        if (Variant.canConvertToString(value)) {
          if (isFirst) {
            isFirst = false;
          } else {
            sb.append(sep);
          }
          
          if (isStringQuoted && value instanceof String) {
            sb.append('"');
            sb.append((String)value);
            sb.append('"');
          } else {
            sb.append(Variant.toString(value));
          }
        }
      }
    }
    
    return sb.toString();
  }

  /**
   * Null or empty exps falls back to toString(opt); option 'f' is not read here. Each expression
   * is evaluated with this record on the stack and every result is written, including ones
   * toString(opt) would skip. A null expression throws partway through, and the finally still pops
   * the stack.
   */
  public String toString(Expression []exps, String opt, Context ctx) {
    if (exps == null || exps.length == 0) {
      return toString(opt);
    }
    
    char sep = ',';
    boolean isStringQuoted = false;
    if (opt != null) {
      if (opt.indexOf('t') != -1) {
        sep = '\t';
      }

      if (opt.indexOf('d') != -1) {
        isStringQuoted = true;
      }
    }

    ComputeStack stack = ctx.getComputeStack();
    stack.push(this);
    
    try {
      int count = exps.length;
      StringBuffer sb = new StringBuffer(20 * count);
      
      for (int i = 0; i < count; ++i) {
        if (exps[i] == null) {
          MessageManager mm = EngineMessage.get();
          throw new RQException(mm.getMessage("function.paramValNull"));
        }
        
        if (i > 0) {
          sb.append(sep);
        }
        
        Object obj = exps[i].calculate(ctx);
        if (isStringQuoted && obj instanceof String) {
          sb.append('"');
          sb.append((String)obj);
          sb.append('"');
        } else {
          sb.append(Variant.toString(obj));
        }
      }
      
      return sb.toString();
    } finally {
      stack.pop();
    }
  }

  /**
   * Writes marker byte 1, the owning table object, the value array and seq, so deserializing
   * restores home as well as the values.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(home);
    out.writeObject(values);
    out.writeInt(seq);
  }
}
