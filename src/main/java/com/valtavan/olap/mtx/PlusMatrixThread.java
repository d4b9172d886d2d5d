/*
 * Loads the rows of several SQL queries into a numeric matrix using three kinds of threads that
 * share this object. A producer starts at most MAX_PENDING cursor threads at a time. Each cursor
 * thread fetches its query block by block into a queue that is also bounded by MAX_PENDING. A
 * single plus thread takes blocks from that queue and adds them to the destination matrix.
 * setCursorConfig and setPlusConfig must be called before start; every loop checks the volatile
 * finished flag, and callers poll finish(), getError() and getRunStatus().
 */
package com.valtavan.olap.mtx;

import com.valtavan.common.DBSession;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.DMCursor;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.olap.IPlusMatrixThread;

import java.util.LinkedList;

public class PlusMatrixThread implements IPlusMatrixThread{
  /**
   * sqls is drained by the producer; tableQueue holds fetched blocks waiting for the plus thread
   * and is also the monitor that guards openCursors.
   */
  private LinkedList sqls, tableQueue = new LinkedList();
  /**
   * openCursors starts at the query count and drops as each cursor thread ends normally; the plus
   * thread stops only once it is zero and the queue is empty.
   */
  private int openCursors = 0, sqlCount = 0;
  private boolean isContinue;
  private String cursorOpt, plusOpt;
  private Object[] params;
  private Context context;
  private INumericMatrix destMatrix;
  private byte[] types;
  private DBSession dbSession;
  private Expression[] seqExps, optExps, valExps;
  /**
   * Set on normal completion, by stop() and by handleError; once it is true, debug and info log
   * nothing.
   */
  private volatile boolean finished = false;
  private PlusMatrixLogger logger;
  /**
   * Monitor guarding activeCursorThreads, the number of cursor threads started and not yet ended.
   */
  private Object cursorLock = new Object();
  private int activeCursorThreads = 0;
  private String runStatus = "";
  private volatile Throwable error;
  /**
   * Caps both the running cursor threads and the queued blocks, which bounds how many fetched
   * tables are held at once.
   */
  private static final int MAX_PENDING=2;
  private void debug(String s){
    if(finished){
      return;
    }
    Logger.debug(s);
  }

  /**
   * Keeps the failure for getError and logs its message while finished may still be false, then
   * sets finished so every thread stops at its next check.
   */
  private void handleError(Throwable e){
    error = e;
    runStatus = e.getMessage();
    debug(e.getMessage());
    finished = true;
  }

  public boolean finish(){
    return finished;
  }

  public String getRunStatus(){
    return runStatus;
  }

  public Throwable getError(){
    return error;
  }

  private void info(String msg){
    if(finished){
      return;
    }
    Logger.info(msg);
  }

  /**
   * Must run before start, because the query count taken here seeds openCursors and the producer
   * consumes the list. An empty list gives openCursors 0, so the plus thread ends at once and
   * finishes with nothing added.
   */
  public void setCursorConfig(LinkedList sqls, Object[] params, byte[] types,DBSession dbs, String opt){
    this.sqls = sqls;
    this.sqlCount=sqls.size();
    this.openCursors=sqlCount;
    this.params = params;
    this.types = types;
    this.dbSession = dbs;
    this.cursorOpt=opt;
  }

  /**
   * A logger together with isContinue makes each cursor thread resume from the block index the
   * logger recorded for its SQL.
   */
  public void setLogger(PlusMatrixLogger logger, boolean isContinue){
    this.logger = logger;
    this.isContinue = isContinue;
  }

  public void setPlusConfig(INumericMatrix matrix, Expression[] seqExps, Expression[] optExps, Expression[] valExps, String plusOpt, Context ctx){
    this.destMatrix = matrix;
    this.seqExps = seqExps;
    this.optExps = optExps;
    this.valExps = valExps;
    this.plusOpt = plusOpt;
    this.context = ctx;
  }
  long beginTime;
  /**
   * Starts the producer and the plus thread and returns at once; completion is seen only through
   * finish().
   */
  public void start(){
    try{
      beginTime = System.currentTimeMillis();
      ThreadProducer t = new ThreadProducer();
      t.start();
      PlusThread p = new PlusThread();
      p.start();
    }
    catch(Throwable t){
      handleError(t);
    }
  }

  /**
   * Records a false plus flag when a logger is set, ignoring any failure of that write, then marks
   * the run finished so threads stop at their next check.
   */
  public void stop(){
    try{
      if(logger!=null) logger.writePlusFlag(false);
    }
    catch(Exception e){
    }
    finished = true;
  }
  class CursorTableStruct{
    int sqlCode;
    int sqlIndex;
    Table table;
  }

  class ThreadProducer extends Thread{
    public ThreadProducer(){
      // Runs in the thread that calls start, so setCursorConfig must already have set sqls.
      runStatus = "总共要执行的SQL条数:" + sqls.size();
      info(runStatus);
    }
    public void run(){
      try{
        while(sqls.size()>0){
          if(finished) return;
          synchronized(cursorLock){
            // The SQL is taken off the list before waiting for a free slot, all while holding
            // cursorLock.
            String sql = (String)sqls.removeFirst();
            // Waits while MAX_PENDING cursor threads are running; each cursor thread that ends
            // decrements the count and notifies this lock.
            while(activeCursorThreads == MAX_PENDING){
              if(finished){
                cursorLock.notifyAll();
                return;
              }
              try{
                debug("ThreadProducer waiting");
                cursorLock.wait();
              }
              catch(InterruptedException e){
                e.printStackTrace();
              }
            }
            CursorThread t = new CursorThread(sql);
            // The count rises before the thread starts, so the next pass already sees the slot as
            // taken.
            activeCursorThreads++;
            t.start();
            debug("ThreadProducer start Cursor:"+t.hashCode());
          }
        }
      }
      catch(Throwable t){
        handleError(t);
      }
    }
  }

  class CursorThread extends Thread{
    String sql;
    public CursorThread(String sql){
      this.sql = sql;
    }
    public void run(){
      DMCursor cursor = null;
      try{
        runStatus = "游标ID:" + hashCode() + " 开始准备.\r\nSQL:" + sql;
        info(runStatus);
        cursor = new DMCursor(sql, params, types, dbSession, cursorOpt);
        // 1-based number of the queued block, stored as sqlIndex so a resume can skip that many
        // blocks; a resumed run counts on from the skipped blocks.
        int fetchCount=0;
        if(logger!=null&&isContinue){
          int sqlIndex = logger.getSqlCursorIndex(sql);
          // Example: with a stored index of 3 and a default fetch size of 500, 1500 rows are
          // skipped and the next block queued is numbered 4.
          if(sqlIndex!=-1) cursor.skip((fetchCount=sqlIndex)*DMCursor.getDefFetchSize());
        }
        info("游标:" + hashCode() + "准备完成，开始取数。");
        Table table = cursor.fetchDefault();
        runStatus = "游标:" + hashCode() + " 取数完成，取数大小：" + table.count();
        info(runStatus);
        String[] fields = table.dataStruct().getNormalFieldNames();
        StringBuffer b = new StringBuffer();
        for(int i = 0; i<fields.length; i++){
          if(i>0) b.append(",");
          b.append(fields[i]);
        }
        debug("获取表的字段名："+b.toString());
        // An empty fetch ends the query; each non-empty block is queued with the SQL's hash and
        // its block number.
        while(table.length()>0){
          if(finished) return;
          fetchCount ++;
          synchronized(tableQueue){
            // Blocks while the queue is full; the plus thread notifies after each removal.
            while(tableQueue.size() == MAX_PENDING){
              if(finished){
                tableQueue.notifyAll();
                return;
              }
              try{
                debug("游标:" + hashCode() + " waiting");
                tableQueue.wait();
              }
              catch(InterruptedException e){
                e.printStackTrace();
              }
            }
            CursorTableStruct cursorStruct = new CursorTableStruct();
            cursorStruct.sqlCode = sql.hashCode();
            cursorStruct.sqlIndex = fetchCount;
            cursorStruct.table = table;
            // Wakes the plus thread if it is waiting on an empty queue.
            if(tableQueue.add(cursorStruct)) tableQueue.notifyAll();
          }
          debug("游标:" + hashCode() + " fetch more");
          table = cursor.fetchDefault();
          debug("游标:" + hashCode() + " fetch end:"+"  取数大小："+table.count());
        }
      }
      catch(Throwable t){
        // On failure the counters are left unchanged; the finished flag set by handleError is what
        // stops the other threads.
        handleError(t);
        return;
      }
      finally{
        // The cursor is closed on every path out of the fetch loop, including the early returns
        // taken when finished is set.
        if(cursor!=null) cursor.close();
      }
      try{
        synchronized(tableQueue){
          // Decrementing under tableQueue and notifying lets a waiting plus thread see the last
          // cursor end.
          openCursors --;
          tableQueue.notifyAll();
        }
        runStatus = "游标:" + hashCode() + " 执行结束.";
        info(runStatus);
        synchronized(cursorLock){
          // Frees a slot so the producer can start the next query.
          activeCursorThreads--;
          cursorLock.notifyAll();
        }
      }
      catch(Throwable t){
        handleError(t);
      }
    }
  }

  class PlusThread extends Thread{
    public void run(){
      try{
        int tablecount = 0;
        while(true){
          if(finished) return;
          CursorTableStruct cursorStruct = null;
          Table table = null;
          synchronized(tableQueue){
            // Waits only while the queue is empty and cursors are still open.
            while((tableQueue.size() == 0) && (openCursors > 0)){
              if(finished){
                tableQueue.notifyAll();
                return;
              }
              try{
                debug("Plus waiting:" + openCursors);
                tableQueue.wait();
              }
              catch(InterruptedException e){
                e.printStackTrace();
              }
              debug("Plus awake:" + openCursors);
            }
            // The run ends only when no block is queued and every cursor has ended, so blocks
            // still in the queue are always taken first.
            if((tableQueue.size() == 0) && (openCursors <1)) break;
            cursorStruct = (CursorTableStruct)tableQueue.removeFirst();
            table = cursorStruct.table;
            // Wakes cursor threads waiting for room in the queue.
            tableQueue.notifyAll();
          }
          runStatus = "正在往矩阵追加数据..." + (++tablecount);
          debug(runStatus);
          info("Plus "+tablecount + "begin.");
          // The block is added outside the lock, so cursors can keep fetching in the meantime.
          MatrixUtil.plus(destMatrix, table, seqExps, optExps, valExps, plusOpt, context);
          info("Plus "+tablecount + "end.");
          // Logged only after the add, so the index stored for a SQL counts blocks already added
          // to the matrix.
          if(logger!=null) logger.writeSqlCode(cursorStruct.sqlCode, cursorStruct.sqlIndex);
        }
        runStatus = "矩阵计算完成,共耗费时间[ " + ((System.currentTimeMillis() - beginTime) / 1000) + " ]秒.";
        info(runStatus);
        // A true flag marks the whole run as complete for the logger.
        if(logger!=null) logger.writePlusFlag(true);
        finished = true;
      }
      catch(Throwable t){
        handleError(t);
      }
    }
  }
}
