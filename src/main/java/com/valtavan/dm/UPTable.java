/*
 * Table whose members are UPRecord objects, so field changes carry an update status, and whose
 * removed records are kept in a separate delete buffer instead of being dropped. A live record's
 * seq is always its 1-based position in mems. A record moved into the buffer gets a negative seq
 * equal to minus its buffer position, so the first buffered record is -1 and the next is -2. The
 * append, compose and delete methods keep both numberings in step, renumbering live records from
 * the first changed position on. reset drops the buffer, and writeExternal writes the buffer after
 * the base table data.
 */
package com.valtavan.dm;

import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

/**
 * 可更新的序表
 *
 */
public class UPTable extends Table
{
	private static final long serialVersionUID = 33619974L;
	
	/**
	 * Records removed from the table, in removal order; null until the first delete, compose or
	 * merging append. It is transient for default serialization but writeExternal writes it
	 * explicitly.
	 */
	private transient Sequence deleteBuffer; // 删除数据缓冲
	
	/**
	 * 建立一个可更新序表
	 */
	public UPTable()
	{
	}
	
	/**
	 * 建立一个数据结构为ds的可更新序表
	 * @param ds DataStruct
	 */
	public UPTable( DataStruct ds )
	{
		super( ds );
	}
	
	/**
	 * 建立一个可更新序表
	 * @param seq 序列
	 * @param opt 选项，可以为空，n表示新记录状态设为2
	 */
	public UPTable( Sequence seq, String opt )
	{
		// Only a sequence with a data structure can be wrapped; the structure is duplicated so
		// this table does not share it with the source.
		DataStruct ds = seq.dataStruct();
		if ( ds == null )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( mm.getMessage( "engine.needTablePmt" ) );
		}
		
		super.dataStruct = ds.dup();
		ListBase1 srcMems = seq.mems;
		int size = srcMems.size();
		ListBase1 dstMems = mems;
		dstMems.ensureCapacity( size );

		// With option n every wrapped record is marked S_NEW; otherwise it keeps the status its
		// constructor gives. In both loops record i gets seq i.
		if ( opt != null && opt.indexOf( 'n' ) != -1 )
		{
			for ( int i = 1; i <= size; ++i )
			{
				Record src = (Record)srcMems.get( i );
				UPRecord r = new UPRecord( this, i, src );
				r.setStatus( UPRecord.S_NEW );
				dstMems.add( r );
			}
			return;
		}

		for ( int i = 1; i <= size; ++i )
		{
			Record src = (Record)srcMems.get( i );
			UPRecord r = new UPRecord( this, i, src );
			dstMems.add( r );
		}
	}
	
	/**
	 * 修改列名为cols
	 * @param srcNames String[]	原字段名
	 * @param newNames String[]	新字段名
 	 */
	public void alter( String[] srcNames, String[] newNames )
	{
		throw new RQException( "unimplemented!" );
	}
	
	/**
	 * 追加其它table或纯表，两者的DataStruct必须相同
	 * @param table Table
	 * @param opt String p：去掉当前表中与table主键相同的记录
	 */
	public void append( Table table, String opt )
	{
		if ( table == null ) return;
		
		// The field-count check runs before any change, so a mismatch leaves both tables
		// untouched.
		int count = super.dataStruct.getNormalFieldCount();
		if ( table.dataStruct.getNormalFieldCount() != count )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( mm.getMessage( "engine.dsNotMatch" ) );
		}
		
		ListBase1 mems = this.mems;
		ListBase1 srcMems = table.mems;
		int size = mems.size();
		int size2 = srcMems.size();
		
		// 去掉同名记录
		if ( opt != null && opt.indexOf( 'p' ) != -1 && this.getPrimary() != null )
		{
			// With option p and a primary key on this table, each current record whose key is
			// found in the source is removed first, so the appended record takes its place. These
			// removed records are not put in the delete buffer. Indices are gathered in ascending
			// order, which removeIndices and the renumbering below rely on.
			boolean sorted = table.isPrimarySorted();
			IntArrayList removeList = new IntArrayList();

			for ( int i = 1; i <= size; ++i )
			{
				Record rec = (Record)mems.get( i );
				Object key = rec.getPKValue(); // 去掉同名的记录
				int r = table.pfindByKey( key, sorted );
				if ( r > 0 ) removeList.addInt( i );
			}
			
			int rsize = removeList.size();
			if ( rsize > 0 )
			{
				int[] removeArray = removeList.toIntArray();
				for ( int i = 0; i < rsize; ++i )
				{
					Record rec = (Record)mems.get( removeArray[ i ] );
					rec.negateSeq();
				}
				
				mems.removeIndices( removeArray );
				// Records before the first removed index keep their positions, so renumbering
				// starts there; removing 2 and 5 from 6 records renumbers positions 2..4.
				size = mems.size();
				
				// 重设内存序列号
				for ( int i = removeArray[ 0 ]; i <= size; ++i )
				{
					Record rec = (Record)mems.get( i );
					rec.setSeq( i );
				}
			}
		}
		
		// An UPTable source gives up its records instead of copying them: each is rehomed and
		// numbered after this table's last record, then the source list is cleared.
		if ( table instanceof UPTable )
		{
			// 数据成员
			UPTable src = (UPTable)table;
			for ( int i = 1; i <= size2; ++i )
			{
				Record rec = (Record)srcMems.get( i );
				rec.setHomeAndSeq( this, size + i );
			}
			
			mems.addAll( srcMems );
			srcMems.clear();
			
			// 删除的数据
			Sequence srcDeleteBuf = src.deleteBuffer;
			if ( srcDeleteBuf != null && srcDeleteBuf.length() > 0 )
			{
				ListBase1 deleteMems = srcDeleteBuf.mems;
				// The source's deleted records continue this table's negative numbering: with 2
				// already buffered they become -3, -4 and so on; with no buffer they start at -1.
				int seq = deleteBuffer == null ? -1 : -deleteBuffer.length() - 1;
				for ( int i = 1, q = deleteMems.size(); i <= q; ++i, --seq )
				{
					Record rec = (Record)deleteMems.get( i );
					rec.setHome( this );
					rec.setSeq( seq );
				}
				
				// A missing or empty buffer is replaced by the source buffer object itself, and
				// the source then drops its reference so the two tables do not share it.
				if ( deleteBuffer == null || deleteBuffer.length() == 0 )
				{
					deleteBuffer = srcDeleteBuf;
				}
				else
				{
					deleteBuffer.addAll( srcDeleteBuf );
				}
				
				src.deleteBuffer = null;
			}
			
			return;
		}
		
		// Any other table is left intact: each of its records is wrapped in a new UPRecord at
		// position size+i.
		mems.ensureCapacity( size + size2 );
		for ( int i = 1; i <= size2; ++i )
		{
			Record src = (Record)srcMems.get( i );
			UPRecord r = new UPRecord( this, size + i, src );
			mems.add( r );
		}
	}
	
	/**
	 * 追加一组表，两者的DataStruct必须相同
	 * @param tables Table[]
	 * @param opt String p：去掉当前表中与追加表主键相同的记录
	 */
	public void append( Table[] tables, String opt )
	{
		if ( tables == null || tables.length == 0 ) return;
		
		// 去掉同名记录
		if ( opt != null && opt.indexOf( 'p' ) != -1 && this.getPrimary() != null )
		{
			// With option p each table goes through the single-table append in turn, so a record
			// appended from an earlier table can be removed by a later one with the same key.
			for ( int i = 0; i < tables.length; i++ )
			{
				append( tables[i], opt );
			}
			return;
		}
		
		// All non-null tables are checked first and their record and delete-buffer counts summed,
		// so a mismatch throws before anything moves and both lists grow only once.
		int count = super.dataStruct.getNormalFieldCount();
		int length = 0;
		int delcount = 0;
		
		for ( int i = 0; i < tables.length; i++ )
		{
			Table t = tables[i];
			if ( t != null )
			{
				if ( t.dataStruct.getNormalFieldCount() != count )
				{
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.dsNotMatch"));
				}
				if( t instanceof UPTable )
				{
					delcount += ((UPTable) t).getDeleteBufferLength();
				}
				length += t.length();
			}
		}
		ListBase1 mems= this.mems;
		mems.ensureCapacity( mems.size() + length );
		if ( delcount > 0 )
		{
			if ( deleteBuffer == null )
			{
				deleteBuffer = new Sequence( delcount );
			}
			else
			{
				deleteBuffer.ensureCapacity( deleteBuffer.length() + delcount );
			}
		}
		for ( int i=0; i<tables.length; ++i )
		{
			Sequence seq = tables[i];
			if ( seq != null )
			{
				ListBase1 datas = seq.mems;
				// beginPos is read per table, so each source's records are numbered after those
				// appended from earlier tables.
				int beginPos = mems.size();
				
				if ( seq instanceof UPTable )
				{
					UPTable utable = (UPTable)seq;
					for ( int j = 1, size = datas.size(); j <= size; ++j )
					{
						Record rec = (Record)datas.get( j );
						rec.setHomeAndSeq( this, beginPos + j );
					}
					mems.addAll( datas );
					datas.clear();
					
					if ( delcount > 0 && utable.deleteBuffer != null )
					{
						ListBase1 deleteMems = utable.deleteBuffer.mems;
						// deleteBuffer is non-null here whenever delcount > 0, since it was
						// created above; the start seq is recomputed for each source so negative
						// numbering continues across sources.
						int seq1 = deleteBuffer == null ? -1 : -deleteBuffer.length() - 1;
						for ( int j = 1, size = deleteMems.size(); j <= size; ++j, --seq1 )
						{
							Record rec = (Record)deleteMems.get( j );
							rec.setHome( this );
							rec.setSeq( seq1 );
						}
						
						deleteBuffer.addAll( utable.deleteBuffer );
						utable.deleteBuffer = null;
					}
				}
				else
				{
					for ( int j = 1, size = datas.size(); j <= size; ++j )
					{
						Record src = (Record)datas.get( j );
						UPRecord r = new UPRecord( this, beginPos + j, src );
						// Records from a plain table are wrapped with status 2, unlike the
						// single-table append, which leaves the constructor's status.
						r.setStatus( (byte)2 );
						mems.add( r );
					}
				}
			}
		}
	}
	
	/**
	 * 以seq中的记录为基础改变当前表的成员关系和顺序依次为seq中的记录（要删除和新增）
	 * @param seq Sequence
	 */
	public void compose( Sequence seq )
	{
		// seq may hold positions or records of this table; the table keeps only those, in seq's
		// order, and buffers the rest. An empty seq, or one naming no current record, empties the
		// table through reset(null), which also drops the delete buffer.
		if ( seq == null || seq.length() == 0 )
		{
			reset( null );
			return;
		}
		
		int []iseq = null;
		try 
		{
			// If seq cannot become an int array, it is read as a sequence of records below.
			iseq = seq.toIntArray();
		}
		catch (RQException re)
		{
			
		}
		
		ListBase1 mems = this.mems;
		int size = mems.size();
		int count = 0;
		if ( iseq == null )
		{
			// A record counts only if it still sits in this table at its own seq; other records
			// are skipped silently, while out-of-range integers throw.
			ListBase1 members = seq.mems;
			iseq = new int[members.size()];
			for (int i = 1, len = members.size(); i <= len; i++)
			{
				Object obj = members.get(i);
				if (obj instanceof Record)
				{
					int index = ((Record)obj).getSeq();
					if (index > 0 && index <= size && mems.get(index) == obj)
					{
						iseq[count] = index;
						count++;
					}
				}
			}
		}
		else
		{
			count = iseq.length;
			for (int i = 0; i < count; i++)
			{
				if (iseq[i] < 1 || iseq[i] > size)
				{
					MessageManager mm = EngineMessage.get();
					throw new RQException(iseq[i] + mm.getMessage("engine.indexOutofBound"));
				}
			}
		}

		if (count == 0)
		{
			reset( null );
			return;
		}
		
		// tags[p] marks positions already kept, so a repeated position or record is kept once, at
		// its first occurrence. Example: with 4 records, seq [3,1,3] gives new members record3 and
		// record1 with seq 1 and 2, and records 2 and 4 go to the buffer.
		boolean[] tags = new boolean[size + 1];
		ListBase1 newMems = new ListBase1(count);
		int seqno = 1;
		for (int i = 0; i < count; i++)
		{
			if (tags[iseq[i]])
			{
				continue;
			}
			tags[iseq[i]] = true;
			Record rec = (Record)mems.get( iseq[i] );
			newMems.add( rec );
			rec.setSeq( seqno++ );
		}
		
		// An existing buffer is appended to; a new one is sized for the records left out.
		if ( deleteBuffer == null )
		{
			deleteBuffer = new Sequence( size - count );
		}
		
		// Dropped records are buffered in their old position order, each taking the next negative
		// seq.
		for (int i = 1; i <= size; i++)
		{
			if (!tags[i])
			{
				Record rec = (Record)mems.get( i );
				rec.negateSeq();
				deleteBuffer.add( rec );
				rec.setSeq( -deleteBuffer.length() );
			}
		}
		
		this.mems = newMems;
	}
	
	/**
	 * 创建一个同结构的表
	 * @param opt String 忽略，总是以u选项创建
	 * @return Table
	 */
	public Table create( String opt )
	{
		// opt is ignored; the base create always receives option u.
		return super.create( "u" );
	}
	
	/**
	 * 删除序列号为index的记录
	 * @param index int
	 */
	public void delete( int index )
	{
		ListBase1 mems = this.mems;
		int size = mems.size();

		// Valid positions are 1..length. The removed record is buffered with minus its buffer
		// position as seq, and the records after it shift down by one.
		if ( index < 1 || index > size )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( index + mm.getMessage( "engine.indexOutofBound" ) );
		}

		Record rec = (Record)mems.remove( index );
		//将记录detach
		rec.negateSeq();
		
		if ( deleteBuffer == null )
		{
			deleteBuffer = new Sequence();
		}
		
		// 将删除的记录加到删除缓冲区
		deleteBuffer.add( rec );
		rec.setSeq( -deleteBuffer.length() );
		--size;
		
		// 将删除位置后的内存序列号减1
		for ( int i = index; i <= size; ++i )
		{
			rec = (Record)mems.get( i );
			rec.setSeq( i );
		}
	}
	
	/**
	 * 删除seq序列指定的成员
	 * @param seq Sequence
	 */
	public void delete( Sequence seq )
	{
		// seq is read as positions or, if that conversion throws, as records. Records count only
		// when they sit in this table at their seq and are otherwise ignored; positions out of
		// range throw.
		if ( seq == null || seq.length() == 0 ) return;
		
		int []iseq = null;
		try 
		{
			iseq = seq.toIntArray();
		}
		catch (RQException re)
		{
			
		}
		
		ListBase1 mems = this.mems;
		int size = mems.size();
		int count = 0;
		if ( iseq == null )
		{
			ListBase1 members = seq.mems;
			iseq = new int[members.size()];
			for (int i = 1, len = members.size(); i <= len; i++)
			{
				Object obj = members.get(i);
				if (obj instanceof Record)
				{
					int index = ((Record)obj).getSeq();
					if (index > 0 && index <= size && mems.get(index) == obj)
					{
						iseq[count] = index;
						count++;
					}
				}
			}
			if (count == 0)
			{
				return;
			}
			// Drops the unused tail so the array holds only matched positions.
			if (count < members.size())
			{
				int[] tmpi = new int[count];
				System.arraycopy(iseq, 0, tmpi, 0, count);
				iseq = tmpi;
			}
		}
		else
		{
			count = iseq.length;
			if (count == 0)
			{
				return;
			}
			for (int i = 0; i < count; i++)
			{
				if (iseq[i] < 1 || iseq[i] > size)
				{
					MessageManager mm = EngineMessage.get();
					throw new RQException(iseq[i] + mm.getMessage("engine.indexOutofBound"));
				}
			}
		}

		// Sorting and removing duplicates give removeIndices ascending unique positions: [5,2,5]
		// becomes [2,5], so record 2 is buffered before record 5.
		Arrays.sort( iseq );
		int n = 0;
		for ( int j = 0; j < count; ++j )
		{
			if ( n == 0 || iseq[j] != iseq[n - 1] ) iseq[n++] = iseq[j];
		}
		if ( n < count )
		{
			iseq = Arrays.copyOf( iseq, n );
			count = n;
		}
		
		Record rec;
		if ( deleteBuffer == null )
		{
			deleteBuffer = new Sequence( count );
		}
		
		for ( int i = 0; i < count; ++i )
		{
			rec = (Record)mems.get( iseq[i] );
			//将记录detach
			rec.negateSeq();
			deleteBuffer.add( rec );
			rec.setSeq( -deleteBuffer.length() );
		}
		
		mems.removeIndices( iseq );
		// 将首条删除位置后的内存序列号重设
		int i = iseq[ 0 ];
		for ( int q = mems.size(); i <= q; ++i )
		{
			rec = (Record)mems.get( i );
			rec.setSeq( i );
		}
	}
	
	public void derive( String srcField[], Expression[] exps, Expression[] opExps, Context ctx )
	{
		throw new RQException( "unimplemented!" );
	}

	/**
	 * 返回删除缓冲区
	 * @return
	 */
	public Sequence getDeleteBuffer()
	{
		// Returns the buffer itself; null when nothing has been deleted or after reset.
		return deleteBuffer;
	}
	
	/**
	 * 返回删除缓冲区的长度
	 * @return
	 */
	public int getDeleteBufferLength()
	{
		if( deleteBuffer == null )
			return 0;
		return deleteBuffer.length();
	}
	
	/**
	 * 取指定序列号上的记录
	 * @param index int
	 * @return Record
	 */
	public UPRecord getUPRecord( int index )
	{
		Object obj = get( index );
		if ( !( obj instanceof UPRecord ) )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( mm.getMessage( "engine.needUP" ) );
		}

		return (UPRecord)obj;
	}
	
	/**
	 * 在seq的位置插入一条记录
	 * @param seq int			范围为1..记录数+1
	 */
	public void insert( int seq )
	{
		// seq 0 appends one blank record. A seq past the end pads with blank records so that one
		// sits at seq: with 3 records, seq 6 adds records at 4, 5 and 6, and seq 4 takes the same
		// path with one record.
		if ( seq < 0 )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( seq + mm.getMessage( "engine.indexOutofBound" ) );
		}
		if ( seq == 0 )
		{
			newLast();
			return;
		}
		
		ListBase1 mems = this.mems;
		int size = mems.size();

		// seq大于当前行数
		if ( seq > size )
		{
			int count = seq - size;
			UPRecord []records = new UPRecord[count];
			for ( int i = 0, curSeq = size + 1; i < count; ++i, ++curSeq )
			{
				records[i] = new UPRecord( this, curSeq );
			}
			mems.addAll( records );
			return;
		}
		
		// Otherwise the new record takes position seq, and the shifted records seq+1..size+1 are
		// renumbered.
		UPRecord r = new UPRecord( this, seq );
		mems.add( seq, r );
		
		// 将插入位置后的内存序列号加1
		for ( int i = seq + 1, curSeq = size + 1; i <= curSeq; ++i )
		{
			r = (UPRecord)mems.get( i );
			r.setSeq( i );
		}
	}
	
	/**
	 * 在seq的位置插入count条记录
	 * @param seq int			范围为1..记录数+1
	 * @param count int
	 */
	public void insert( int seq, int count )
	{
		if ( seq < 0 )
		{
			MessageManager mm = EngineMessage.get();
			throw new RQException( seq + mm.getMessage( "engine.indexOutofBound" ) );
		}
		if ( count < 1 ) return;

		ListBase1 mems = this.mems;
		int oldCount = mems.size();
		// newPos is the first free position. seq 0 inserts at the end; a seq beyond newPos grows
		// count so the gap is filled too: with 3 records, seq 6 and count 2 give count 4 from
		// position 4, records 4..7.
		int newPos =  oldCount + 1;

		// seq为0或大于当前行数
		if ( seq == 0 )
		{
			seq = newPos;
		}
		else if ( seq > newPos )
		{
			count += seq - newPos;
			seq = newPos;
		}

		UPRecord []records = new UPRecord[count];
		for ( int i = 0; i < count; ++i )
		{
			records[i] = new UPRecord( this, seq + i );
		}

		// Only an insert before the current end shifts records, which are then renumbered from
		// seq+count.
		if ( seq <= oldCount )
		{
			mems.addAll( seq, records );
			
			// 将插入位置后的内存序列号加count
			for ( int i = seq + count, endSeq = mems.size(); i <= endSeq; ++i )
			{
				Record r = (Record)mems.get( i );
				r.setSeq( i );
			}
		}
		else
		{
			mems.addAll( records );
		}
	}

	/**
	 * 在recNo的位置插入records
	 * @param recNo int 范围为0..记录数+1，0表示在最后位置插入，然后同recNo+1
	 * @param records Sequence
	 * @param exps Expression
	 * @param names String[]
	 * @param ctx Context
	 */
	public void insert( int recNo, Sequence records, Expression[] exps, Expression[] gexps, String[] names, Context ctx )
	{
		super.insert( recNo, records, exps, gexps, names, ctx );
	}

	/**
	 * 在pos位置插入一行记录
	 * @param pos int
	 * @param values Object
	 * @param names String[]
	 */
	public void insert( int pos, Object[] values, String[] names )
	{
		super.insert( pos, values, names );
	}
	
	/**
	 * 修改pos位置上的记录
	 * @param pos int
	 * @param values Sequence
	 * @param names String[]
	 * @param ctx Context
	 */
	public void modify( int pos, Sequence values, Expression[] exps, Expression[] sexps, String[] names, Context ctx )
	{
		super.modify( pos, values, exps, sexps, names, ctx );
	}
	
	public void modify( int pos, Object[] values, String[] names )
	{
		super.modify( pos, values, names );
	}
	
	/**
	 * 在最后一行插入一条空记录
	 * @return Record 返回新插入的记录
	 */
	public Record newLast()
	{
		// The new record's seq is length+1, the position it takes once added.
		UPRecord r = new UPRecord( this, this.length() + 1 );
		mems.add( r );
		return r;
	}
	
	/**
	 * 在最后一行插入一条记录
	 * @param values Object
	 * @return Record
	 */
	public Record newLast( Object values[] )
	{
		UPRecord r = new UPRecord( this, this.length() + 1 );
		r.setStart( 0, values );
		mems.add( r );
		return r;
	}
	
	/**
	 * 在recNo的位置粘贴表记录
	 * @param recNo int 范围为0..记录数，0表示在最后位置粘贴，然后同recNo+1
	 * @param src Sequence
	 * @param opt String 可选项，s表示记录已排序
	 */
	public void paste( int recNo, Sequence src, String opt )
	{
		super.paste( recNo, src, opt );
	}

	/**
	 * 在某一列的pkValue所在行插入records
	 * @param pkExp String 主键表达式
	 * @param records Sequence
	 */
	public void paste( String pkExp, Sequence records )
	{
		super.paste( pkExp, records );
	}
	
	/**
	 * 修改表的pkValue所在行的记录值和状态，加前缀为修改后的值，加后缀为原来的值
	 * @param key Object
	 * @param pkValue Object
	 * @param newValueName String
	 * @param newValues String
	 */
	public void put( Object key, Object pkValue, String newValueName, String newValues )
	{
		throw new RQException( "unimplemented!" );
	}
	
	/**
	 * 修改表的已排序的pkValue所在行的记录值和状态，加前缀为修改后的值，加后缀为原来的值
	 * @param keys Object[]
	 * @param pkValues Object[]
	 * @param newValueName String
	 * @param newValues String
	 */
	public void put( Object[] keys, Object[] pkValues, String newValueName, String newValues )
	{
		throw new RQException( "unimplemented!" );
	}
	
	/**
	 * 从输入流中读入对象的内容
	 * @param in ObjectInput
	 */
	public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
	{
		super.readExternal( in );
		in.readByte(); // 版本号
		deleteBuffer = (Sequence)in.readObject();
	}
	
	/**
	 * 在pos位置记录表记录
	 * @param pos int
	 * @param record Sequence
	 * @param opt String r表示不克隆记录
	 */
	public void record( int pos, Sequence record, String opt )
	{
		super.record( pos, record, opt );
	}

	/**
	 * 将所有成员的状态置为正常
	 */
	public void reset( String opt )
	{
		// s：只重置各记录的状态
		if ( opt != null && opt.indexOf( 's' ) != -1 )
		{
			// With option s each record's status is reset in place and the records are kept; every
			// member must be an UPRecord for the cast.
			ListBase1 mems = this.mems;
			for ( int i = 1, size = mems.size(); i <= size; ++i )
			{
				UPRecord r = (UPRecord)mems.get( i );
				r.resetStatus();
			}
		}
		else
		{
			super.reset( null );
		}
		
		// Both paths discard the delete buffer.
		deleteBuffer = null;
	}
	
	/**
	 * 返回指定字段的更新状态
	 * @param recNo int
	 * @param fieldName String
	 * @return byte 返回状态
	 */
	public byte status( int recNo, String fieldName )
	{
		// The member at recNo must be an UPRecord, or the cast throws.
		UPRecord r = (UPRecord)get( recNo );
		return r.status( fieldName );
	}

	/**
	 * 去除冗余空间
	 */
	public void trimToSize()
	{
		mems.trimToSize();
		if ( deleteBuffer != null ) deleteBuffer.trimToSize();
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal( out );
		// The version byte 1 and the buffer follow the base table data, the order readExternal
		// expects.
		out.writeByte( 1 ); // 版本号
		out.writeObject( deleteBuffer );
	}
}
