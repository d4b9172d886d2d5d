/*
 * Produces a Sequence by running a program cell set file. The calcSeries method first loads the
 * optional sub files and registers each one in the session under its file base name, with ctx as
 * the parent context. It then runs the main file in ctx and returns its first result when that
 * result is a Sequence. Each file is read from disk, or from the classpath when no such file
 * exists. Only dfxFile and subDfxs are serialized, after a version byte.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.util.CellSetUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 更新数据源中可以选择dfx文件
 *
 */
public class MsrSrcDfx
        implements Externalizable {
  private String dfxFile; //目标dfx文件
  private static final long serialVersionUID = 1L;
  private String[] subDfxs; //用来计算dfxFile的dfx文件，可选

  public MsrSrcDfx() {
  }

  /**
   * 计算结果
   * @param ctx Context
   * @return Sequence
   * @throws Exception
   */
  public Sequence calcSeries(Context ctx) throws Exception {
    // A sub file that is not a program cell set is skipped silently, while one that cannot be
    // found throws FileNotFoundException.
    if (subDfxs != null) {
      Session session = ctx.getSession();
      for (int i = 0; i < subDfxs.length; i++) {
        String dfxPath = subDfxs[i];
        PgmCellSet pcs = readPgmCellSet(dfxPath);
        if (pcs != null) {
          String varName = fileBaseName(dfxPath);
          pcs.getContext().setParent(ctx);
          session.addCellSet(varName, pcs);
        }
      }
    }
    PgmCellSet dfxCellSet = readPgmCellSet(dfxFile);
    // Returns null when the main file is not a program cell set, when it yields no result, or when
    // its first result is not a Sequence.
    if (dfxCellSet == null) {
      return null;
    }
    dfxCellSet.setContext(ctx);
    dfxCellSet.calculateResult();
    if (dfxCellSet.hasNextResult()) {
      Object result = dfxCellSet.nextResult();
      if (result instanceof Sequence) {
        return (Sequence) result;
      }
    }
    return null;
  }

  public String getDfxFile() {
    return dfxFile;
  }

  /**
   * Strips the directory and the last extension. For example, "data/sub.dfx" gives "sub" and
   * "a.b.dfx" gives "a.b", while a name without a dot is kept whole.
   */
  private String fileBaseName(String dfxPath) {
    String name = new File(dfxPath).getName();
    int index = name.lastIndexOf(".");
    if (index >= 0) {
      name = name.substring(0, index);
    }
    return name;
  }

  public String[] getSubDfxs() {
    return subDfxs;
  }

  /**
   * Falls back to a classpath resource when no file exists, prefixing "/" to relative
   * paths; neither found is reported as a missing file. Returns null if the content is not a
   * program cell set.
   */
  private PgmCellSet readPgmCellSet(String path) throws Exception {
    InputStream is;
    File f = FileObject.getFile(path);
    if (f.exists()) {
      is = new FileInputStream(f);
    }
    else {
      // For example, "x/y.dfx" becomes "/x/y.dfx", so getResourceAsStream resolves it from the
      // classpath root rather than relative to this class's package.
      if (!path.startsWith("/") && !path.startsWith(File.separator)) {
        path = "/" + path;
      }
      is = MsrSrcDfx.class.getResourceAsStream(path);
      if (is == null) {
        throw new FileNotFoundException(IdeMsrMessage.get().getMessage("msrsrcdfx.notfound", f.getPath()));
      }
    }
    CellSet cs = CellSetUtil.readCellSet(is);
    if (! (cs instanceof PgmCellSet)) {
      return null;
    }
    return (PgmCellSet) cs;
  }

  /**
   * The version byte is read and ignored, and the two fields follow in the order writeExternal
   * writes them.
   */
  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    in.readByte();
    dfxFile = (String)in.readObject();
    subDfxs = (String[])in.readObject();
  }

  public void setDfxFile(String dfxFile) {
    this.dfxFile = dfxFile;
  }

  public void setSubDfxs(String[] subDfxs) {
    this.subDfxs = subDfxs;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(dfxFile);
    out.writeObject(subDfxs);
  }
}
