/*
 * Stores a cell grid whose cells are created as CubeCell objects and converts that grid to and
 * from byte records. serialize writes the row count, the column count, then each cell row by row
 * from index 1, and fillRecord reads the same layout back into a new matrix. write and read frame
 * a buffer as a version byte, a length and the bytes, while writeExternal and readExternal put the
 * version byte after the superclass data.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.Matrix;
import com.valtavan.common.RQException;
import com.valtavan.olap.model.CubeCell;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class OlapCellSet
  extends CellSet
{
  private static final long serialVersionUID = 33619984L;
  
  public OlapCellSet() {}
  
  public OlapCellSet(int rowSize, int colSize) {
    super(rowSize, colSize);
  }
  
  public void setCurrentCell(INormalCell cell) {
    setCurrent(cell);
  }
  
  void resetCell(int row, int col) {}
  
  public Object deepClone() {
    return null;
  }
  
  public void fillRecord(byte[] buf)
    throws IOException, ClassNotFoundException
  {
    ByteArrayInputRecord ir = new ByteArrayInputRecord(buf);
    int rowCount = ir.readInt();
    int colCount = ir.readInt();
    
    // The matrix is one larger in each dimension so cells sit at indices 1..rowCount and
    // 1..colCount; a 2x3 grid gives a 3x4 matrix with row 0 and column 0 unused.
    cellMatrix = new Matrix(rowCount + 1, colCount + 1);
    for (int i = 1; i <= rowCount; i++) {
      for (int j = 1; j <= colCount; j++) {
        // Records must arrive in the same row-major order serialize writes them, each one filled
        // into a fresh CubeCell.
        CubeCell cell = (CubeCell)ir.readRecord(new CubeCell());
        cellMatrix.set(i, j, cell);
      }
    }
  }
  
  public INormalCell getCurrent() {
    return null;
  }
  
  public String getMacroReplaceString(String sDataSourceName)
  {
    throw new RQException("$():unimplemented!");
  }
  
  public Pager getPager() {
    return null;
  }
  
  public NormalCell newCell(int row, int col) {
    // Each new cell is a CubeCell tied to this set and its row and column.
    return new CubeCell(this, row, col);
  }
  
  public ColCell newColCell(int col) {
    return new ColCell(col);
  }
  
  public RowCell newRowCell(int row) {
    return new RowCell(row);
  }
  
  public void read(ObjectInputStream in) throws IOException, IOException, ClassNotFoundException
  {
    // version byte
    in.readByte();
    
    int len = in.readInt();
    byte[] buf = new byte[len];
    // readFully blocks until len bytes arrive or throws EOFException.
    in.readFully(buf);
    super.fillRecord(buf);
  }
  
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    // version byte
    in.readByte();
  }
  
  public void run() {}
  
  public void runCell(int row, int col) {}
  
  public byte[] serialize() throws IOException {
    ByteArrayOutputRecord out = new ByteArrayOutputRecord();
    
    int rowCount = getRowCount();
    int colCount = getColCount();
    out.writeInt(rowCount);
    out.writeInt(colCount);
    
    for (int i = 1; i <= rowCount; i++) {
      for (int j = 1; j <= colCount; j++) {
        out.writeRecord(getCell(i, j));
      }
    }
    return out.toByteArray();
  }
  
  public void setCurrent(INormalCell cell) {}
  
  public void write(ObjectOutputStream out) throws IOException
  {
    // Version 1 goes before the length and buffer; read expects exactly this order.
    out.writeByte(1);
    
    byte[] buf = super.serialize();
    out.writeInt(buf.length);
    out.write(buf);
  }
  
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeByte(1);
  }
}
