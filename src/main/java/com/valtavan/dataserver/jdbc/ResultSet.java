/*
 * Serves query results as an in-memory JDBC result set: a list of rows, each an ArrayList of cell
 * objects in column order, plus a ResultSetMetaData that supplies column names. A cursor made of
 * rowNum and currentRow is moved by next(), first(), last(), absolute(), beforeFirst() and
 * afterLast(). Getters read currentRow either by 1-based index or by scanning the metadata for a
 * matching name. Most getters cast the stored object directly, while the BigDecimal, date and time
 * getters accept a few stored types. writeExternal and readExternal exchange a version byte, the
 * row list and the metadata in that fixed order; update methods either throw
 * UnsupportedOperationException or do nothing.
 */
package com.valtavan.dataserver.jdbc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Read-only, fully materialised result set; all rows are held in memory and nothing is fetched
 * lazily. Externalizable needs the public no-arg constructor below so that readExternal can fill
 * the fields after the object is created.
 */
public class ResultSet implements java.sql.ResultSet, Externalizable {
	/**
	 * Null until first(), last(), absolute() or next() loads a row, and null again after
	 * beforeFirst() or afterLast(). Any getter
	 * called before that throws NullPointerException.
	 */
	private ArrayList currentRow;	//当前行数据
	/**
	 * 1-based position of the cursor: 0 before the first row and rows.size()+1 after afterLast().
	 * next() uses the old value as the 0-based index of the row it loads and then increments it,
	 * so afterwards it again equals the 1-based number of the loaded row.
	 */
	private int rowNum;				//当前行号
	
	/**
	 * Each element must be an ArrayList of cells, because every positioning method casts
	 * rows.get(...) to ArrayList. It stays null only when the no-arg constructor is used and
	 * readExternal has not run.
	 */
	private ArrayList rows = null;	//记录的集合
	/**
	 * Only source of column names for every by-name getter and for findColumn. Its
	 * getColumnCount() bounds those scans, so a name beyond that count is never found even if the
	 * row has more cells.
	 */
	private ResultSetMetaData metaData = null;

	/**
	 * Stores the given list and metadata as they are, without copying them, so later changes to
	 * dataArray show through this result set. The cursor starts before the first row.
	 */
	public ResultSet(ArrayList dataArray, ResultSetMetaData rsmd) throws SQLException{
		rowNum = 0;
		currentRow = null;
		
		rows = dataArray;
		metaData = rsmd;
	}
	
	/**
	 * Builds a fixed set of rows from dfxNames, one row per name, using metadata created with the
	 * byte argument 1. For dfxNames {"a", "b"} there are two rows; after the first next(),
	 * getString(3) returns "a" and every other column returns null.
	 */
	public ResultSet(String[] dfxNames) throws SQLException{
		rowNum = 0;
		currentRow = null;
		
		this.metaData = new ResultSetMetaData((byte) 1);
		this.rows = new ArrayList(10);
		// Nine cells are added per row whatever getColumnCount() returns; that count only sets the
		// initial capacity of the list, which still grows as needed.
		ArrayList row;
		for(int i=0; i<dfxNames.length; i++){
			row = new ArrayList( metaData.getColumnCount() );
			row.add( null );
			row.add( null );
			// The name sits at 0-based index 2, so it is read as column 3 by the 1-based getters.
			row.add( dfxNames[i] );
			row.add( null );
			row.add( null );
			row.add( null );
			row.add( null );
			row.add( null );
			row.add( null );
			rows.add( row );
		}
	}
	
	/**
	 * Leaves rows and metaData null for readExternal to fill. next() returns false in this state,
	 * but first(), last(), absolute() and every by-name getter would dereference the null fields.
	 */
	public ResultSet(){
		rowNum = 0;
		currentRow = null;
	}

	/**
	 * Accepts only positive positions in 1..rows.size(). Zero, negative (count-from-end) and
	 * too-large values return false and leave the cursor and currentRow exactly where they were.
	 * For example, with 3 rows, absolute(3) loads rows.get(2) and sets rowNum to 3, while
	 * absolute(4) changes nothing.
	 */
	public boolean absolute(int row) throws SQLException {
		if( row < 1 || row > rows.size() ){
			return false;
		}
		rowNum = row;
		currentRow = (ArrayList)rows.get(rowNum-1);
		return true;
	}

	/**
	 * Sets rowNum to size+1 so that next() finds no further row: size < size+2 makes it return
	 * false.
	 */
	public void afterLast() throws SQLException {
		rowNum = rows.size()+1;
		currentRow = null;
	}

	/**
	 * Resetting rowNum to 0 makes the next call to next() load rows.get(0) again, so the rows can
	 * be walked a second time.
	 */
	public void beforeFirst() throws SQLException {
		rowNum = 0;
		currentRow = null;
	}

	public void cancelRowUpdates() throws SQLException {
		throw new UnsupportedOperationException("Method cancelRowUpdates() not yet implemented.");
	}

	public void clearWarnings() throws SQLException {
		throw new UnsupportedOperationException("Method clearWarnings() not yet implemented.");
	}

	/**
	 * Does nothing. Rows stay readable after close(), and isClosed() keeps returning false.
	 */
	public void close() throws SQLException {
	}

	public void deleteRow() throws SQLException {
		throw new UnsupportedOperationException("Method deleteRow() not yet implemented.");
	}

	/**
	 * Linear scan using String.equals, so the match is case-sensitive and the first of any
	 * duplicate names wins. Returns -1 instead of throwing when no column matches.
	 */
	public int findColumn(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does not check for an empty list. With no rows, rows.get(0) throws IndexOutOfBoundsException
	 * instead of returning false.
	 */
	public boolean first() throws SQLException {
		rowNum = 1;
		currentRow = (ArrayList)rows.get(rowNum-1);
		return true;
	}

	public Array getArray(String colName) throws SQLException {
		throw new UnsupportedOperationException("Method getArray() not yet implemented.");
	}

	public Array getArray(int i) throws SQLException {
		throw new UnsupportedOperationException("Method getArray() not yet implemented.");
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getUnicodeStream() not yet implemented.");
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getAsciiStream() not yet implemented.");
	}

	/**
	 * Uses the same name scan as findColumn and delegates to the index form. An unknown name
	 * yields null, which callers cannot tell apart from a stored value of an unsupported type.
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return getBigDecimal( i );
			}
		}
		return null;
	}

	/**
	 * Converts by runtime type of the cell. A Double, a String or a BigInteger produces a value;
	 * any other type, including a stored Integer, Long, BigDecimal or null, returns null.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object obj = currentRow.get(columnIndex-1);
		if( obj instanceof Double ){
			// new BigDecimal(double) keeps the exact binary value of the double. For example, a
			// stored 0.1 comes back as 0.1000000000000000055511151231257827021181583404541015625,
			// not 0.1.
			return new BigDecimal(((Double)obj).doubleValue());
		}else if( obj instanceof String ){
			// Text is parsed as given, so "12.50" keeps scale 2. Text that is not a number throws
			// NumberFormatException, which is not wrapped in SQLException.
			return new BigDecimal( (String)(obj));
		}else if( obj instanceof BigInteger ){
			return new BigDecimal( (BigInteger)(obj));
		}
		return null;
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return getBigDecimal(i, scale);
			}
		}
		return null;
	}

	/**
	 * Same type dispatch as the one-argument form, but the result is forced to the requested
	 * scale.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		Object obj = currentRow.get(columnIndex-1);
		
		if( obj instanceof Double ){
			// Rounds half up after exact conversion. For example, a stored 1.5 with scale 0 gives
			// 2, and 0.125, which is exact in binary, with scale 2 gives 0.13.
			return new BigDecimal(((Double)obj).doubleValue()).setScale(scale, RoundingMode.HALF_UP);
		}else if( obj instanceof String ){
			return new BigDecimal( (String)(obj)).setScale(scale, RoundingMode.HALF_UP);
		}else if( obj instanceof BigInteger ){
			// Here the integer is taken as the unscaled value rather than being rescaled. For
			// example, BigInteger 12345 with scale 2 gives 123.45, not 12345.00 as the Double and
			// String branches would produce for 12345.
			return new BigDecimal( (BigInteger)(obj), scale);
		}
		
		return null;
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getBinaryStream() not yet implemented.");
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getBinaryStream() not yet implemented.");
	}

	public Blob getBlob(String colName) throws SQLException {
		throw new UnsupportedOperationException("Method getBlob() not yet implemented.");
	}

	public Blob getBlob(int i) throws SQLException {
		throw new UnsupportedOperationException("Method getBlob() not yet implemented.");
	}

	/**
	 * Reads the cell directly instead of calling the index form. A null cell throws
	 * NullPointerException on unboxing, and a non-Boolean cell throws ClassCastException.
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Boolean) currentRow.get(i-1) ).booleanValue();
			}
		}
		// Reached only when no column name matches.
		return false;
	}

	/**
	 * No conversion from numbers or text; only a stored Boolean is accepted.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		return ( (Boolean) currentRow.get(columnIndex-1) ).booleanValue();
	}

	/**
	 * Returns -1 when the name is not found, which is indistinguishable from a stored byte of -1.
	 */
	public byte getByte(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Byte)(currentRow.get(i-1)) ).byteValue();
			}
		}
		return -1;
	}

	/**
	 * Only a stored Byte is accepted; an Integer cell with a small value still throws
	 * ClassCastException.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		return ( (Byte)(currentRow.get(columnIndex-1) ) ).byteValue();
	}

	/**
	 * Returns the stored array reference itself, so changes made by the caller alter the row held
	 * here.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return (byte[])(currentRow.get(i-1));
			}
		}
		return null;
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return (byte[])(currentRow.get(columnIndex-1));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getCharacterStream() not yet implemented.");
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getCharacterStream() not yet implemented.");
	}

	public Clob getClob(String colName) throws SQLException {
		throw new UnsupportedOperationException("Method getClob() not yet implemented.");
	}

	public Clob getClob(int i) throws SQLException {
		throw new UnsupportedOperationException("Method getClob() not yet implemented.");
	}

	public int getConcurrency() throws SQLException {
		throw new UnsupportedOperationException("Method getConcurrency() not yet implemented.");
	}

	public String getCursorName() throws SQLException {
		throw new UnsupportedOperationException("Method getCursorName() not yet implemented.");
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getDate() not yet implemented.");
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getDate() not yet implemented.");
	}

	/**
	 * Delegates to getDate(int) once the name is found, so the same Long-only rule applies.
	 */
	public Date getDate(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return getDate(i);
			}
		}
		return null;
	}

	/**
	 * Only a Long cell is converted, taken as milliseconds since the epoch as java.sql.Date
	 * expects. Any other stored type, including an existing Date, returns null.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		Object obj = currentRow.get(columnIndex-1);
		if( obj instanceof Long ){
			return new Date(((Long)obj).longValue());
		}
		return null;
	}

	/**
	 * Returns -1 when the name is not found; a stored -1.0 looks the same to the caller.
	 */
	public double getDouble(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Double)(currentRow.get(i-1)) ).doubleValue();
			}
		}
		return -1;
	}

	/**
	 * No widening: a Float or Integer cell throws ClassCastException here.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		return ( (Double)(currentRow.get(columnIndex-1)) ).doubleValue();
	}

	public int getFetchDirection() throws SQLException {
		throw new UnsupportedOperationException("Method getFetchDirection() not yet implemented.");
	}

	public int getFetchSize() throws SQLException {
		throw new UnsupportedOperationException("Method getFetchSize() not yet implemented.");
	}

	/**
	 * Same pattern as getDouble, with -1 as the not-found result.
	 */
	public float getFloat(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Float)(currentRow.get(i-1)) ).floatValue();
			}
		}
		return -1;
	}

	/**
	 * Only a stored Float is accepted; a Double cell throws ClassCastException.
	 */
	public float getFloat(int columnIndex) throws SQLException {
		return ( (Float)(currentRow.get(columnIndex-1)) ).floatValue();
	}

	/**
	 * Returns -1 when no column matches; a null cell throws NullPointerException on unboxing.
	 */
	public int getInt(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Integer)(currentRow.get(i-1)) ).intValue();
			}
		}
		return -1;
	}

	/**
	 * Exact Integer only; a Long, Short or String cell throws ClassCastException.
	 */
	public int getInt(int columnIndex) throws SQLException {
		return ( (Integer)(currentRow.get(columnIndex-1)) ).intValue();
	}

	/**
	 * Returns -1 when no column matches, same as a stored -1L.
	 */
	public long getLong(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Long)(currentRow.get(i-1)) ).longValue();
			}
		}
		return -1;
	}

	/**
	 * Exact Long only; an Integer cell is not widened.
	 */
	public long getLong(int columnIndex) throws SQLException {
		return ((Long)(currentRow.get(columnIndex-1))).longValue();
	}

	/**
	 * Returns the same metadata instance this object holds, so the caller sees the names used by
	 * the by-name lookups.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return metaData;
	}

	public Object getObject(String colName, Map map) throws SQLException {
		throw new UnsupportedOperationException("Method getObject() not yet implemented.");
	}

	public Object getObject(int i, Map map) throws SQLException {
		throw new UnsupportedOperationException("Method getObject() not yet implemented.");
	}

	/**
	 * Returns the cell exactly as stored, including null. Null is also what an unknown name
	 * produces.
	 */
	public Object getObject(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return (Object)currentRow.get(i-1);
			}
		}
		return null;
	}

	/**
	 * No type mapping is applied; the caller receives whatever object the row list contains.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return (Object)currentRow.get(columnIndex-1);
	}

	public Ref getRef(String colName) throws SQLException {
		throw new UnsupportedOperationException("Method getRef() not yet implemented.");
	}

	public Ref getRef(int i) throws SQLException {
		throw new UnsupportedOperationException("Method getRef() not yet implemented.");
	}

	/**
	 * Reports rowNum as it is. This is 0 before the first row, size+1 after afterLast(), and after
	 * a failed next() it is still the number of the last row loaded.
	 */
	public int getRow() throws SQLException {
		return rowNum;
	}

	/**
	 * Returns -1 on an unknown name; a non-Short cell throws ClassCastException.
	 */
	public short getShort(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return ( (Short)(currentRow.get(i-1)) ).shortValue();
			}
		}
		return -1;
	}

	public short getShort(int columnIndex) throws SQLException {
		return ( (Short)(currentRow.get(columnIndex-1)) ).shortValue();
	}

	public Statement getStatement() throws SQLException {
		throw new UnsupportedOperationException("Method getStatement() not yet implemented.");
	}

	/**
	 * Returns null both for an unknown name and for a null cell.
	 */
	public String getString(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return (String)(currentRow.get(i-1));
			}
		}
		return null;
	}

	/**
	 * Plain cast, not toString(). A numeric cell throws ClassCastException instead of being
	 * rendered as text.
	 */
	public String getString(int columnIndex) throws SQLException {
		return (String)(currentRow.get(columnIndex-1));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getTime() not yet implemented.");
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getTime() not yet implemented.");
	}

	/**
	 * Delegates to getTime(int) after the name scan.
	 */
	public Time getTime(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return getTime(i);
			}
		}
		return null;
	}

	/**
	 * As with getDate, only a Long holding epoch milliseconds is converted; other types return
	 * null.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		Object obj = currentRow.get(columnIndex-1);
		if( obj instanceof Long ){
			return new Time(((Long)obj).longValue());
		}
		return null;
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getTimestamp() not yet implemented.");
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new UnsupportedOperationException("Method getTimestamp() not yet implemented.");
	}

	/**
	 * Delegates to getTimestamp(int) after the name scan.
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException {
		for( int i=1; i<=metaData.getColumnCount(); i++ ){
			String name = metaData.getColumnName(i);
			if( name.equals(columnName) ){
				return getTimestamp(i);
			}
		}
		return null;
	}

	/**
	 * Long epoch milliseconds become a Timestamp with millisecond precision; any other stored type
	 * returns null.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object obj = currentRow.get(columnIndex-1);
		if( obj instanceof Long ){
			return new Timestamp(((Long)obj).longValue());
		}
		return null;
	}

	/**
	 * Returns the constant TYPE_FORWARD_ONLY in every case, regardless of which positioning
	 * methods the caller uses.
	 */
	public int getType() throws SQLException {
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}

	public URL getURL(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getURL() not yet implemented.");
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getURL() not yet implemented.");
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method getUnicodeStream() not yet implemented.");
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method getUnicodeStream() not yet implemented.");
	}

	public SQLWarning getWarnings() throws SQLException {
		throw new UnsupportedOperationException("Method getWarnings() not yet implemented.");
	}

	public void insertRow() throws SQLException {
		throw new UnsupportedOperationException("Method insertRow() not yet implemented.");
	}

	public boolean isAfterLast() throws SQLException {
		throw new UnsupportedOperationException("Method isAfterLast() not yet implemented.");
	}

	public boolean isBeforeFirst() throws SQLException {
		throw new UnsupportedOperationException("Method isBeforeFirst() not yet implemented.");
	}

	/**
	 * Compares only rowNum, so it is true after first(), absolute(1) or the first next(). On an
	 * empty set it stays false.
	 */
	public boolean isFirst() throws SQLException {
		if( rowNum ==1 ){
			return true;
		}
		return false;
	}

	/**
	 * The rowNum > 0 guard keeps an empty set from reporting true: there rowNum is 0 and
	 * rows.size() is 0, so the two would otherwise be equal.
	 */
	public boolean isLast() throws SQLException {
		if( rowNum > 0 && rowNum == rows.size() ){
			return true;
		}
		
		return false;
	}

	/**
	 * With no rows, rowNum becomes 0 and rows.get(-1) throws IndexOutOfBoundsException instead of
	 * returning false.
	 */
	public boolean last() throws SQLException {
		rowNum = rows.size();
		currentRow = (ArrayList)rows.get(rowNum-1);
		return true;
	}

	public void moveToCurrentRow() throws SQLException {
		throw new UnsupportedOperationException("Method moveToCurrentRow() not yet implemented.");
	}

	public void moveToInsertRow() throws SQLException {
		throw new UnsupportedOperationException("Method moveToInsertRow() not yet implemented.");
	}

	/**
	 * The null check covers an instance built with the no-arg constructor before readExternal has
	 * run.
	 */
	public boolean next() throws SQLException {
		if( rows == null ){
			return false;
		}
		// True when no row remains at index rowNum. For example, with 3 rows and rowNum 3, 3 < 4
		// returns false. currentRow is not cleared, so getters still read the last row.
		if( rows.size()<rowNum+1 ){
			return false;
		}
		// Post-increment: the row at the old 0-based index is loaded, and rowNum then becomes its
		// 1-based number. From rowNum 0 this loads rows.get(0) and leaves rowNum at 1.
		currentRow = (ArrayList)rows.get(rowNum++);
		return true;
	}

	public boolean previous() throws SQLException {
		throw new UnsupportedOperationException("Method previous() not yet implemented.");
	}

	/**
	 * Reads in exactly the order writeExternal wrote: version byte, row list, metadata. Any change
	 * to one method must be mirrored in the other. The cursor is not part of the stream, so it
	 * keeps whatever values the constructor set.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// version byte
		in.readByte();

		// Rows are read with the same Utils helper that writeExternal uses to write them, so both
		// sides agree on the encoding.
		rows = Utils.readArrayList2(in);
		// The cast requires the stream to hold this package's ResultSetMetaData; anything else
		// throws ClassCastException.
		metaData = (ResultSetMetaData) in.readObject();
	}

	public void refreshRow() throws SQLException {
		throw new UnsupportedOperationException("Method refreshRow() not yet implemented.");
	}

	/**
	 * The parameter name hides the rows field inside this method.
	 */
	public boolean relative(int rows) throws SQLException {
		throw new UnsupportedOperationException("Method relative() not yet implemented.");
	}

	public boolean rowDeleted() throws SQLException {
		throw new UnsupportedOperationException("Method rowDeleted() not yet implemented.");
	}

	public boolean rowInserted() throws SQLException {
		throw new UnsupportedOperationException("Method rowInserted() not yet implemented.");
	}

	public boolean rowUpdated() throws SQLException {
		throw new UnsupportedOperationException("Method rowUpdated() not yet implemented.");
	}

	public void setFetchDirection(int direction) throws SQLException {
		throw new UnsupportedOperationException("Method setFetchDirection() not yet implemented.");
	}

	public void setFetchSize(int rows) throws SQLException {
		throw new UnsupportedOperationException("Method setFetchSize() not yet implemented.");
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		throw new UnsupportedOperationException("Method updateArray() not yet implemented.");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new UnsupportedOperationException("Method updateArray() not yet implemented.");
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateAsciiStream() not yet implemented.");
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBigDecimal() not yet implemented.");
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBigDecimal() not yet implemented.");
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateBinaryStream() not yet implemented.");
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBlob() not yet implemented.");
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBoolean() not yet implemented.");
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBoolean() not yet implemented.");
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		throw new UnsupportedOperationException("Method updateByte() not yet implemented.");
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new UnsupportedOperationException("Method updateByte() not yet implemented.");
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBytes() not yet implemented.");
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new UnsupportedOperationException("Method updateBytes() not yet implemented.");
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new UnsupportedOperationException("Method updateCharacterStream() not yet implemented.");
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new UnsupportedOperationException("Method updateClob() not yet implemented.");
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		throw new UnsupportedOperationException("Method updateDate() not yet implemented.");
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new UnsupportedOperationException("Method updateDate() not yet implemented.");
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		throw new UnsupportedOperationException("Method updateDouble() not yet implemented.");
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new UnsupportedOperationException("Method updateDouble() not yet implemented.");
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		throw new UnsupportedOperationException("Method updateFloat() not yet implemented.");
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new UnsupportedOperationException("Method updateFloat() not yet implemented.");
	}

	public void updateInt(String columnName, int x) throws SQLException {
		throw new UnsupportedOperationException("Method updateInt() not yet implemented.");
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new UnsupportedOperationException("Method updateInt() not yet implemented.");
	}

	public void updateLong(String columnName, long x) throws SQLException {
		throw new UnsupportedOperationException("Method updateLong() not yet implemented.");
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new UnsupportedOperationException("Method updateLong() not yet implemented.");
	}

	public void updateNull(String columnName) throws SQLException {
		throw new UnsupportedOperationException("Method updateNull() not yet implemented.");
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Method updateNull() not yet implemented.");
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		throw new UnsupportedOperationException("Method updateObject() not yet implemented.");
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new UnsupportedOperationException("Method updateRef() not yet implemented.");
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new UnsupportedOperationException("Method updateRef() not yet implemented.");
	}

	public void updateRow() throws SQLException {
		throw new UnsupportedOperationException("Method updateRow() not yet implemented.");
	}

	public void updateShort(String columnName, short x) throws SQLException {
		throw new UnsupportedOperationException("Method updateShort() not yet implemented.");
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new UnsupportedOperationException("Method updateShort() not yet implemented.");
	}

	public void updateString(String columnName, String x) throws SQLException {
		throw new UnsupportedOperationException("Method updateString() not yet implemented.");
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new UnsupportedOperationException("Method updateString() not yet implemented.");
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		throw new UnsupportedOperationException("Method updateTime() not yet implemented.");
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new UnsupportedOperationException("Method updateTime() not yet implemented.");
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		throw new UnsupportedOperationException("Method updateTimestamp() not yet implemented.");
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new UnsupportedOperationException("Method updateTimestamp() not yet implemented.");
	}

	public boolean wasNull() throws SQLException {
		throw new UnsupportedOperationException("Method wasNull() not yet implemented.");
	}
	
	/**
	 * The leading byte 1 is read and discarded by readExternal, so its value is never checked on
	 * input.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);

		// Only rows and metadata are written; currentRow and rowNum are not saved.
		Utils.writeArrayList2(out, rows);
		out.writeObject(metaData);
	}

	/**
	 * Returns a fixed 0 without consulting any setting.
	 */
	public int getHoldability() throws SQLException {
		return 0;
	}

	/**
	 * JDBC 4 readers for national-character, NClob, RowId and SQLXML columns return null without
	 * reading currentRow, even when a column holds data.
	 */
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return null;
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return null;
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return null;
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return null;
	}

	public String getNString(String columnLabel) throws SQLException {
		return null;
	}

	public String getNString(int columnIndex) throws SQLException {
		return null;
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return null;
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return null;
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return null;
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return null;
	}

	/**
	 * Fixed false, matching close(), which keeps no closed state.
	 */
	public boolean isClosed() throws SQLException {
		return false;
	}

	/**
	 * These long-length and stream update variants return without doing anything and leave the row
	 * unchanged, whereas the int-length variants above throw UnsupportedOperationException.
	 */
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		
	}

	/**
	 * The typed getObject overloads return null without reading the row or converting to the
	 * requested type.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return null;
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return null;
	}

	/**
	 * Reports no wrapped interfaces, consistent with unwrap returning null for any requested type.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	/**
	 * Like the other overridden update methods below, this does nothing, so calls succeed silently
	 * and no cell is changed.
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		
	}

	/**
	 * The last of the no-op updates; the stored rows can be changed only through the list passed
	 * to the first constructor.
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		
	}

}
