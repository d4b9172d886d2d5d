/*
 * Stores a numeric matrix in a file: a header of serialized metadata and its MD5 digest, then one
 * block of fixed-size rows per level combination, each row holding one scaled long per field. A
 * combination picks, for each base dimension, level 0 (absent), the full level, or a grouping from
 * dimSeqs, and packs these levels into one mixed-radix number. The plus methods open the file
 * through BufferedFile and walk the combinations in file order with enterPrevComb. They fold new
 * values into rows by each field's sign: '0', '1' and '2' add, 'a' keeps the maximum, 'i' the
 * minimum. The cur* fields describe the entered combination and are shared by every row reader and
 * writer.
 */
package com.valtavan.dm;

import com.valtavan.common.IntArrayList;
import com.valtavan.common.MD5;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Row r (counting from 1) of the entered combination starts at curOffset + 8 * fieldCount * (r -
 * 1); with 3 fields, row 4 starts 72 bytes into the block.
 */
public class FileMatrix2 implements INumericMatrix {
  private static final long serialVersionUID = 0x3000003;

  /**
   * The 16-byte digest plus zero padding fill exactly this many bytes after the metadata, so row
   * data begin at 9 + metaLength + PAD_SIZE.
   */
  private static final int PAD_SIZE = 1024; // 签名区预留的字节数

  /**
   * These sizes are static, so every instance shares them; openFile raises any of them to the row
   * size when it is smaller.
   */
  public static int WriteBufSize = 256; // BufferedFile写默认缓存大小
  public static int ReadBufSize = 16384; // BufferedFile读默认缓存大小
  public static int ReadForWriteBufSize = 256; // BufferedFile为写而读默认缓存大小

  private BaseMatrix baseMatrix; // 基础矩阵
  /**
   * Each dimSeqs[d][l-1] lists, ascending, the 1-based base member that starts each group at level
   * l. The top level levelCounts[d] has no entry and means ungrouped. The array stays null when
   * the matrix is built without groupings.
   */
  private int[][][] dimSeqs; // 每一纬各级别的分层序号，dimSeqs[纬][级别-1]
  /**
   * Digit d of a combination number runs from 0 to levelCounts[d], so it is written in base
   * levelCounts[d] + 1.
   */
  private int[] levelCounts; // 每一纬的级别数，用于创建和解析组合号
  private String[] fieldNames; // 字段名
  private char[] collectSigns; // 字段的聚合方式
  private double[] scales; // 字段值的放大倍数
  /**
   * Sorted descending when the constructor receives a list. The file stores one row block per
   * entry in exactly this order, and enterCombinationAt and enterPrevComb rely on that order to
   * compute offsets.
   */
  private int[] combinations; // 所有组合号
  private int metaLength; // 元数据长度
  private String fileName; // 文件名
  private boolean signed; // 是否被签名

  private transient BufferedFile bufFile; // 指向文件
  /**
   * Rebuilt by initBuffers after construction or deserialisation.
   */
  private transient long dataOffset; // 数据偏移量
  private transient byte[] rowBuffer; // 缓存一行的数据
  /**
   * Set to true before a plus pass touches the file and back to false only when the pass returns
   * normally, so an exception leaves it true.
   */
  private transient boolean fileError = false; // 文件操作是否未正常结束

  // 记录当前组合的信息，切换组合时重新计算
  private transient int curComb = 0; // 当前组合号
  private transient long curLength; // 当前组合成员数
  /**
   * -1 means no combination has been entered; resetCurrent restores this value.
   */
  private transient long curOffset = -1; // 从文件开头到当前组合的偏移量
  private transient int[] curDims; // 当前组合矩阵引用的基础矩阵的纬号
  private transient int[] curSizes; // 当前组合矩阵每一纬的计数器尺寸
  /**
   * Parallel to curDims: an entry is null for a full dimension and otherwise holds the group
   * starts taken from dimSeqs.
   */
  private transient int[][] curSeqs; // 当前组合矩阵每一纬的层次序号

  public FileMatrix2() {
  }

  /**
   * Reads the header of an existing matrix file. A positive leading int is the metadata length of
   * the older layout. -1 marks the current layout: a version byte, the length, the metadata, the
   * digest and a following block. Any other value is rejected as a format error. The data itself
   * is not kept open; openFile opens it later.
   */
  public FileMatrix2(String fileName) {
    FileInputStream inStream = null;
    try {
      this.fileName = fileName;
      File f = new File(fileName);
      inStream = new FileInputStream(f);
      int b = Variant.readInt(inStream);

      if (b > 0) { // 老格式的矩阵

        metaLength = b;
        byte[] buf = new byte[metaLength];
        inStream.read(buf, 0, metaLength);
        inStream.close();
        ByteArrayInputStream in = new ByteArrayInputStream(buf);

        ObjectInputStream innerin = new ObjectInputStream(in);
        innerin.readByte(); // 跳过一个字节
        baseMatrix = (BaseMatrix) innerin.readObject();
        // The older layout stored a DataStruct, of which only the normal field names are kept.
        fieldNames = ((DataStruct) innerin.readObject()).getNormalFieldNames();
        collectSigns = (char[]) innerin.readObject();
        scales = (double[]) innerin.readObject();
        combinations = (int[]) innerin.readObject();

        // The older layout has no groupings, so each dimension has only full level 1. With base 2
        // per digit, a combination number is then a bit mask of the dimensions present.
        int dimCount = baseMatrix.getDimensionCount();
        levelCounts = new int[dimCount];
        for (int i = 0; i < dimCount; i++) {
          levelCounts[i] = 1;
        }
        
        // 老格式的组合号按位颠倒
        for (int i = 0; i < combinations.length; i++) {
          // Example with 3 dimensions: stored 6 (binary 110) becomes 3 (binary 011). This puts
          // dimension 0 in the highest bit, as createLevelCombination expects.
          combinations[i] = reverseBits(combinations[i], dimCount);
        }
      } else if (b == -1) {
        // Skips the version byte that writeFile writes after the marker.
        inStream.read();
        metaLength = Variant.readInt(inStream);
        byte[] metaBuf = new byte[metaLength];
        inStream.read(metaBuf, 0, metaLength);

        // 读签名
        MD5 md5 = new MD5();
        md5.md5Init();
        md5.md5Update(metaBuf, metaBuf.length);
        byte[] data = md5.md5Final(); // 用元数据做签名数据
        byte[] old = new byte[data.length];
        inStream.read(old);
        byte[] encryptedBytes = new byte[128];
        inStream.read(encryptedBytes);
        inStream.close();

        // The 128 bytes after the digest are decrypted. The matrix counts as signed only when
        // their first 16 bytes equal the digest just computed over the metadata.
        byte[] sigData = Sequence.decryptActOrSig(encryptedBytes);
        signed = Variant.compare(data, 0, sigData, 0, 16);

        // The metadata objects are read back in the same order writeFile wrote them.
        ByteArrayInputStream in = new ByteArrayInputStream(metaBuf);
        ObjectInputStream innerin = new ObjectInputStream(in);
        baseMatrix = (BaseMatrix) innerin.readObject();
        dimSeqs = (int[][][]) innerin.readObject();
        levelCounts = (int[]) innerin.readObject();
        fieldNames = (String[]) innerin.readObject();
        collectSigns = (char[]) innerin.readObject();
        scales = (double[]) innerin.readObject();
        combinations = (int[]) innerin.readObject();
      } else {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("license.fileFormatError"));
      }
    } catch (Exception e) {
      // Every failure, including the format error thrown above, is rethrown as an RQException that
      // carries the original message.
      throw new RQException(e.getMessage(), e);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
        }
      }
    }

    initBuffers();
  }

  /**
   * 生成一个完全组合的矩阵
   * @param dimSizes 纬的尺寸
   * @param fieldNames 字段名数组
   * @param collectSigns 字段值聚合方式，'0'计数，'1'累加,'2'平方累加，'a'取大，'i'取小
   * @param collectDecimals 字段浮点型值保留小数位的个数
   * @param fileName 文件名
   */
  public FileMatrix2(int[] dimSizes, String[] fieldNames, String[] collectSigns,
		  int[] collectDecimals, String fileName) {
	  // Delegates with no groupings and no combination list, which yields a single combination
	  // holding every dimension at its full level.
	  this(dimSizes, null, fieldNames, collectSigns, collectDecimals,
			  fileName, null);
  }

  /**
   * 根据纬的分层序列生成矩阵
   * 
   * @param dimSizes 纬尺寸数组
   * @param dimSeqs 二维数组，会根据此数组确定某层的元素序号
   * @param fieldNames 字段名数组
   * @param collectSigns 字段值聚合方式，'0'计数，'1'累加,'2'平方累加，'a'取大，'i'取小
   * @param collectDecimals 字段浮点型值保留小数位的个数
   * @param fileName 文件名
   * @param combinations 要产生的级别组合，null表示创建完全组合
   */
  public FileMatrix2(int[] dimSizes, Sequence[][] dimSeqs, String[] fieldNames,
                     String[] collectSigns, int[] collectDecimals, String fileName,
                     int[] combinations) {
    // Each field needs one sign and one decimal count, and an empty field list is rejected.
    int fsCount = fieldNames.length;
    if (fsCount == 0 || collectSigns == null || collectDecimals == null ||
        fsCount != collectSigns.length || fsCount != collectDecimals.length) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
    }

    baseMatrix = new BaseMatrix(dimSizes);
    this.fieldNames = new String[fsCount];
    System.arraycopy(fieldNames, 0, this.fieldNames, 0, fsCount);

    this.collectSigns = new char[fsCount];
    this.scales = new double[fsCount];
    for (int i = 0; i < fsCount; i++) {
      // Example: 2 decimals give a scale of 100, so 3.14159 is later stored as 314.
      int decimalDigits = collectDecimals[i];
      double value = 1;
      for (int j = 0; j < decimalDigits; j++) {
        value *= 10;
      }
      this.scales[i] = value;

      // The first matching character wins, in the order '1', '0', '2', 'i', 'a', so "a2" becomes
      // '2'. A null or unrecognised string falls back to '1'.
      if (collectSigns[i] == null || collectSigns[i].indexOf('1') != -1) {
        this.collectSigns[i] = '1';
      } else if (collectSigns[i].indexOf('0') != -1) {
        this.collectSigns[i] = '0';
      } else if (collectSigns[i].indexOf('2') != -1) {
        this.collectSigns[i] = '2';
      } else if (collectSigns[i].indexOf('i') != -1) {
        this.collectSigns[i] = 'i';
      } else if (collectSigns[i].indexOf('a') != -1) {
        this.collectSigns[i] = 'a';
      } else {
        this.collectSigns[i] = '1';
      }
    }

    this.fileName = fileName;

    // 设置每一纬的级别
    int dimCount = dimSizes.length;
    levelCounts = new int[dimCount];
    // Every dimension starts with the single full level; the groupings below can raise it.
    for (int i = 0; i < dimCount; i++) {
      levelCounts[i] = 1;
    }

    // 只生成完全组合
    if (combinations == null || combinations.length == 0) {
      // With every level at its maximum, the only combination number is the largest possible one;
      // two ungrouped dimensions give (1 * 2) + 1 = 3.
      int comb = FileMatrix2.createLevelCombination(levelCounts, levelCounts);
      this.combinations = new int[] {comb};
    } else {

      // Groupings are read only when an explicit combination list is given; without one, dimSeqs
      // stays null.
      if (dimSeqs != null) {
        this.dimSeqs = new int[dimCount][][];
        int[][] mems;

        for (int i = 0; i < dimCount; i++) {
          Sequence[] srcMems = dimSeqs[i];
          if (srcMems == null) continue;

          int memCount = srcMems.length;
          // n groupings give levels 1 to n plus the full level n + 1.
          levelCounts[i] = memCount + 1;
          mems = new int[memCount][];
          this.dimSeqs[i] = mems;
          for (int j = 0; j < memCount; j++) {
            // Stored in reverse: the last Sequence passed becomes level 1 and the first becomes
            // level n.
            mems[memCount - j - 1] = srcMems[j].toIntArray();
          }
        }
      }
      
      int len = combinations.length;
      this.combinations = new int[len];
      System.arraycopy(combinations, 0, this.combinations, 0, len);
      
      // Descending order fixes the file block order and the order in which the plan searches scan
      // the combinations.
      Variant.sortDesc(this.combinations, 0, len);
      int maxLevelComb = FileMatrix2.createLevelCombination(levelCounts, levelCounts);
      // After the sort the smallest entry is last. 0 would be a combination with no dimensions,
      // and a number above maxLevelComb would not decode to valid levels.
      if (this.combinations[len - 1] < 1 || this.combinations[0] > maxLevelComb) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("matrix" + mm.getMessage("function.invalidParam"));
      }
    }

    try {
      // The file is created or overwritten here, before initBuffers computes offsets from the
      // metaLength that writeFile sets.
      writeFile();
    } catch (IOException e) {
      throw new RQException(e.getMessage(), e);
    }

    initBuffers();
  }

  /**
   * Writes the whole file in this order: the marker -1, version byte 1, the metadata length and
   * bytes, the MD5 digest of the metadata, and zero padding up to PAD_SIZE. Every combination's
   * rows follow, filled with the fields' starting values.
   */
  private void writeFile() throws IOException {
    int[] combinations = this.combinations;

    // 将元数据序列化
    ByteArrayOutputStream memStream = new ByteArrayOutputStream(PAD_SIZE);
    ObjectOutputStream objstream = new ObjectOutputStream(memStream);

    objstream.writeObject(baseMatrix);
    objstream.writeObject(dimSeqs);
    objstream.writeObject(levelCounts);
    objstream.writeObject(fieldNames);
    objstream.writeObject(collectSigns);
    objstream.writeObject(scales);
    objstream.writeObject(combinations);
    objstream.flush();

    byte[] metaBuf = memStream.toByteArray(); // 将元数据序列化为字节流
    metaLength = metaBuf.length;
    objstream.close();

    // 生成一行数据的字节流
    int bytesOfLine = rowSize();
    ByteArrayOutputStream lineStream = new ByteArrayOutputStream(bytesOfLine);
    DataOutputStream outStream = new DataOutputStream(lineStream);

    // Starting values are each aggregation's identity: 0 for sums and counts, Long.MIN_VALUE for
    // 'a' and Long.MAX_VALUE for 'i', so the first merged value replaces them.
    long[] initValues = initialValues();
    for (int i = 0, fieldCount = getFieldCount(); i < fieldCount; i++) {
      outStream.writeLong(initValues[i]);
    }

    outStream.flush();
    byte[] line = lineStream.toByteArray();
    outStream.close();

    // 生成矩阵文件，文件头存放元数据
    File f = new File(fileName);
    FileOutputStream stream = new FileOutputStream(f);
    BufferedOutputStream outs = new BufferedOutputStream(stream, 16384);
    try {

    Variant.writeInt(outs, -1);
    outs.write(1); // 写入一个字节
    Variant.writeInt(outs, metaLength);
    outs.write(metaBuf, 0, metaLength);

    // 签名
    MD5 md5 = new MD5();
    md5.md5Init();
    md5.md5Update(metaBuf, metaBuf.length);
    byte[] data = md5.md5Final(); // 用元数据做签名数据
    outs.write(data);

    // The digest and padding together take PAD_SIZE bytes, which matches the skip computed in
    // initBuffers.
    byte[] padBytes = new byte[PAD_SIZE - data.length];
    outs.write(padBytes);

    // Blocks follow the order of combinations, and each block has combLength(comb) rows. Example:
    // base sizes [10, 4] and levels [2, 0] with level 2 full give 10 * 1 = 10 rows.
    for (int comb : combinations) {
      long cnt = combLength(comb);
      for (long i = 0; i < cnt; i++) {
        outs.write(line, 0, bytesOfLine);
      }
    }
    } finally {
      outs.close();
    }
  }

  /**
   * Row count of a combination: the product, over dimensions, of the members or groups at its
   * level, with an absent dimension counting as 1.
   */
  private long combLength(int comb) {
    int[] dimSizes = parseLevelCombination(levelCounts, comb);
    return combSize(dimSizes);
  }

  // 将thisValue的低dimCount位按位颠倒
  private static int reverseBits(int thisValue, int dimCount) {
    // Reads bits from the lowest up while placing them from bit dimCount - 1 downward.
    int b = 0;
    for (int i = dimCount - 1; i >= 0; i--) {
      if ((thisValue & 1) == 1) {
        b += (1 << i);
      }

      thisValue = thisValue >> 1;
    }

    return b;
  }

  /**
   * 更新内部对象以指向comb所对应的组合
   * @param comb 要切换到的组合
   * @param curOffset 到comb的偏移量
   */
  private void enterCombination(int comb, long curOffset) {
    curComb = comb;
    this.curOffset = curOffset;

    int[] dimSizes = baseMatrix.getDimensionSize();
    int dimCount = dimSizes.length;
    int[] levelCounts = this.levelCounts;

    // 解析comb，找出矩阵纬尺寸，若副本是基础矩阵的派生则记录原矩阵的纬
    int[] levels = parseLevelCombination(levelCounts, comb);
    IntArrayList curDimsList = new IntArrayList(dimCount);
    IntArrayList curSizesList = new IntArrayList(dimCount);
    ArrayList<int[]> curSeqsList = new ArrayList<int[]>(dimCount);

    // curLength multiplies the member or group count of each present dimension. Example: sizes
    // [10, 4], levelCounts [2, 1], comb 2 decodes to levels [1, 0]. Dimension 0 then uses its
    // first grouping and dimension 1 is absent, so curDims is [0] and curLength is that grouping's
    // group count.
    long curLength = 1;
    for (int i = 0; i < dimCount; i++) {
      int level = levels[i];
      int levelCount = levelCounts[i];
      if (level == 0) {
        // 0级别的纬不在组合中
      } else if (level == levelCount) { // 完全纬
        curSeqsList.add(null);
        int len = dimSizes[i];
        curLength *= len;
        curDimsList.addInt(i);
        curSizesList.addInt(len);
      } else { // 派生纬，从dimSeqs找到相应的seq
        int[] seq = seqsFor(i, level);
        curSeqsList.add(seq);
        int len = seq.length;
        curLength *= len;
        curDimsList.addInt(i);
        curSizesList.addInt(len);
      }
    }

    this.curLength = curLength;
    this.curDims = curDimsList.toIntArray();
    this.curSizes = curSizesList.toIntArray();
    this.curSeqs = new int[curSeqsList.size()][];
    curSeqsList.toArray(this.curSeqs);
  }

  /**
   * 返回dimSeqs[dim]中第一个使values在每层内取值都相同的级别
   * @param dim 原始的纬的序号，0开始
   * @param values 原始纬上每个成员的值
   */
  private int findSeqIndex(int dim, int[] values) {
    // A negative dim is an all-member dimension and needs no level. Without groupings, 1 is this
    // dimension's only level and also its full level.
    if (dim < 0) return 0;
    if (dimSeqs == null) return 1;
    int[][] mems = dimSeqs[dim];
    if (mems == null) return 1;

    int len = values.length;
    // Groupings are tried from level 1 upward. One fits when values is constant over every group,
    // a group running from its start to the next start (the last one to values.length). Example:
    // starts [1, 3] fit values [0, 5, 5, 7, 7] but not [0, 5, 6, 7, 7].
    next:
    for (int i = 0, count = mems.length; i < count; i++) {
      int[] seq = mems[i];
      int seqLen = seq.length;
      for (int j = 1; j <= seqLen; j++) {
        int level = seq[j - 1];
        int last = j < seqLen ? seq[j] : len;
        int aValue = values[level];

        // 同一层中的值必须相同
        for (int x = level + 1; x < last; x++) {
          if (values[x] != aValue) continue next;
        }
      }

      return i + 1;
    }

    // No grouping fits, so the full level, which equals mems.length + 1, is required.
    return mems.length + 1;
  }

  /**
   * 将原矩阵纬上的成员序号values映射为seq分层后的层序号
   * @param dimLen 基础矩阵纬尺寸
   * @param seq 分层序号，null表示不分层
   * @param values 原矩阵纬上的成员序号，应该升序
   * @return 转换后的层序号，返回null表示不能转换
   */
  private int[] mapIndexes(int dimLen, int[] seq, int[] values) {
    // A null seq means the dimension is ungrouped here, so member numbers already are positions.
    if (seq == null) return values;
    int seqLen = seq.length;
    int len = values.length;
    IntArrayList memList = new IntArrayList(len);

    // Each member found must start a group, and that group's last member must sit where a run of
    // consecutive members puts it. Example: starts [1, 4, 7], dimLen 9, values [4, 5, 6] map to
    // [2]; values [4, 5] return null because group 2 ends at 6.
    for (int i = 0; i < len; i++) {
      int level = values[i];
      int seqIndex = Arrays.binarySearch(seq, level);
      if (seqIndex < 0) return null;
      seqIndex++;

      // bValue是此层在原始的纬尺寸上的最后一个成员
      int bValue = seqIndex < seqLen ? seq[seqIndex] - 1 : dimLen;

      // 此层的成员必须连续地出现在values中
      i += bValue - level;
      // i now points at the group's last member, and the loop's i++ moves it to the next group's
      // start.
      if (i >= len || values[i] != bValue) return null;
      memList.addInt(seqIndex);
    }

    return memList.toIntArray();
  }

  /**
   * 将多组原矩阵纬上的成员序号映射为seq分层后的层序号
   * @param dimLen 基础矩阵纬尺寸
   * @param seq 分层序号，null表示不分层
   * @param seqs 多组原矩阵纬上的成员序号
   * @return 转换后的层序号，返回null表示不能转换
   */
  private int[][] mapSeqs(int dimLen, int[] seq, int[][] seqs) {
    // Null entries stay null, and a single entry that cannot be mapped makes the whole result
    // null.
    if (seq == null) return seqs;
    int[][] mapSeqs = new int[seqs.length][];
    for (int i = 0, seqsLen = mapSeqs.length; i < seqsLen; i++) {
      if (seqs[i] == null) continue;
      mapSeqs[i] = mapIndexes(dimLen, seq, seqs[i]);
      if (mapSeqs[i] == null) return null;
    }

    return mapSeqs;
  }

  /**
   * 计算纬dim上能满足seqs中各成员序列的级别
   * @param dim 原始的纬的序号，0开始
   * @param seqs 所要查询的稀疏成员，只对非空元素有效
   */
  private int matchCombination(int dim, int[][] seqs) {
    if (dim < 0) return 0;

    int levelCount = levelCounts[dim];
    int match = 0;

    // 需要完全级别时直接返回
    for (int i = 0, len = seqs.length; i < len; i++) {
      if (seqs[i] == null) continue;
      // The highest level demanded by any one list is the level the dimension needs.
      match = Math.max(match, seqCountFor(dim, seqs[i]));
      if (match == levelCount) break;
    }

    // When no list is given, the full level is required.
    return match == 0 ? levelCount : match;
  }

  /**
   * 初始化几个缓存数据对象
   */
  private void initBuffers() {
    // The 9 bytes are those in front of the metadata (marker, version byte and length). rowBuffer
    // is the single scratch row shared by every row read and write.
    dataOffset = 9 + metaLength + PAD_SIZE;
    rowBuffer = new byte[rowSize()];
  }

  /**
   * 更新内部对象指向组合号comb所对应的组合
   * @param comb 要切换到的组合号
   */
  void enterCombinationAt(int comb) {
    // 切换到此组合
    long offset = dataOffset;
    // A block's offset is dataOffset plus the rows of all earlier combinations times rowSize. comb
    // must be one of combinations, or a RuntimeException is thrown.
    int[] combs = getCombinations();
    for (int j = 0, len = combs.length; j < len; ++j) {
      if (comb == combs[j]) {
        enterCombination(comb, offset);
        return;
      }

      // 累加组合j的数据长度
      offset += combLength(combs[j]) * rowSize();
    }

    throw new RuntimeException(); // 不应该跑到这里
  }

  /**
   * 取纬dim下级别为level的分层序号数组，level必须大于0
   * @param dim 纬下标，从0开始
   * @param level 纬级别
   * @return 完全级别时返回null
   */
  private int[] seqsFor(int dim, int level) {
    // 对应全成员
    if (level == levelCounts[dim]) return null;

    // Grouping levels run from 1 to levelCounts[dim] - 1, so level l maps to index l - 1.
    return dimSeqs[dim][level - 1];
  }

  /**
   * Multiplies levelSize over the decoded levels; an absent dimension contributes 1.
   */
  private long combSize(int[] dimSizes) {
    long len = 1;
    for (int i = 0, dimCount = dimSizes.length; i < dimCount; ++i) {
      int size = levelSize(i, dimSizes[i]);
      len *= size;
    }

    return len;
  }

  // value在seq分层后所在的层序号，seq为null时就是value
  private int positionOf(int[] seq, int value) {
    // Example with starts [1, 4, 7]: value 5 is not a start, its insertion point is 2, giving
    // group 2. Value 4 is found at index 1, also giving group 2, and value 7 gives 3.
    if (seq == null) return value;
    int index = Arrays.binarySearch(seq, value);
    if (index < 0) return -index - 1;
    return index + 1;
  }

  /**
   * The full level gives the base size, level 0 gives 1, and a grouping gives its group count.
   */
  private int levelSize(int dim, int level) {
    if (level == levelCounts[dim]) return baseMatrix.getDimensionSize()[dim];
    else if (level == 0) return 1;
    else return dimSeqs[dim][level - 1].length;
  }

  /**
   * 按seq的分层合并values，每层内的值必须相同
   * @param seq 分层序号，null表示不分层
   * @param values 原始纬上每个成员的值
   * @return 每层对应的值，下标从1开始，不能合并时返回null
   */
  private int[] composeIndexes(int[] seq, int[] values) {
    if (seq == null) return values;

    int seqLen = seq.length;
    int len = values.length;
    int[] result = new int[seqLen + 1]; // 返回值

    // result[0] stays 0 so that group i sits at result[i]. Example: starts [1, 3] and values [0,
    // 5, 5, 7, 7] give [0, 5, 7]; a differing value inside a group returns null.
    for (int i = 1; i <= seqLen; i++) {
      int seqIndex = seq[i - 1]; // 此层的开始
      int seqNextIndex = i < seqLen ? seq[i] : len; // 下一层的开始

      int level = values[seqIndex];
      for (int j = seqIndex + 1; j < seqNextIndex; j++) {
        if (values[j] != level) {
          return null;
        }
      }

      result[i] = level;
    }

    return result;
  }

  /**
   * 从combinations中查找一个能满足dims和seqs且成员数最少的组合，返回其组合号。
   * dims会被修改为查找到的组合中的纬序号，seqs会被修改为相对于该组合的值。
   * @param dims 原始的纬的序号，0开始
   * @param seqs 所要查找的成员
   * @return 组合号
   */
  int selectCombination(int[] dims, int[][] seqs) {
	  // First finds, for each requested dimension, the lowest level whose grouping keeps the
	  // requested values constant per group.
	  int[] combinations = this.combinations;
	  int size = dims.length;
	  int bestComb = 0;
      long bestCombSize = Long.MAX_VALUE;
      int[] dimSizes, bestDimSizes = null;
      int[] dimSeqMatches = new int[size];

      for (int i = 0; i < size; i++) {
        dimSeqMatches[i] = findSeqIndex(dims[i], seqs[i]);
      }

      // Scans from the smallest combination number upward. A larger size than the best so far is
      // skipped and an equal size replaces it, so on ties the entry nearer the front of
      // combinations wins.
      for (int i = combinations.length - 1; i >= 0; i--) {
        int comb = combinations[i];
        dimSizes = parseLevelCombination(levelCounts, comb);
        long curCombSize = combSize(dimSizes);
        
        if (curCombSize > bestCombSize) continue;

        int index = 0, limit = dims.length;
        for (; index < limit; index++) {
          int dim = dims[index];
          if (dim < 0) continue; // 全成员
          // A combination qualifies only when each requested dimension is present at a level at
          // least as high as the one needed.
          if (dimSizes[dim] < dimSeqMatches[index]) break; // 级别不够
        }

        if (index == limit) {
          bestComb = comb;
          bestDimSizes = dimSizes;
          bestCombSize = curCombSize;
        }
      }

      if (bestDimSizes == null) {
        MessageManager mm = EngineMessage.get();
        throw new RQException(mm.getMessage("matrix.combNotFound"));
      }
      
      // Rewrites the request relative to the chosen combination: values are merged per group, and
      // each dimension becomes its position among the dimensions present there. Example: levels
      // [2, 0, 1] put base dimension 2 at position 1.
      int[] dims2 = new int[size];
      int[][] seqs2 = new int[size][]; // 暂时允许null元素

      for (int i = 0; i < size; i++) {
        int dim = dims[i];
        if (dim < 0) {
          dims2[i] = dim;
          seqs2[i] = seqs[i];
          continue;
        }
        
        dimSizes = seqsFor(dim, bestDimSizes[dim]);
        seqs2[i] = composeIndexes(dimSizes, seqs[i]);
        int count = 0; // dims2[i]

        // 获得dims2[i]具体值
        for (int j = 0; j < dim; ++j) {
          if (bestDimSizes[j] > 0) ++count;
        }

        dims2[i] = count;
      }

      // The caller's dims and seqs arrays are overwritten in place.
      System.arraycopy(dims2, 0, dims, 0, size);
      System.arraycopy(seqs2, 0, seqs, 0, size);
      return bestComb;
  }

  /**
   * 此方法只按索引值取字段值，而不判断是否在分层序列中
   * @param dims 纬下标，小于0的忽略
   * @param seqs 维seqs[i]对应纬dims[i]
   * @param fieldIndexes 字段下标，由getFieldIndex得到
   * @param resultValues 用于放汇总的数据值
   */
  private void aggregateDims(int[] dims, int[][] seqs, int[] fieldIndexes,
                             long[] resultValues) {
    // Indexed by the entered combination's dimensions. Negative entries of dims are dropped, and a
    // dimension left null is walked over all its members.
    int[][] dimSeqs = new int[getDimensionCount()][];

    for (int i = 0, len = dims.length; i < len; i++) {
      if (dims[i] >= 0) {
        dimSeqs[dims[i]] = seqs[i];
      }
    }

    int[] levels = new int[dimSeqs.length];
    // 按纬递归汇总
    walkDimsSlice(dimSeqs, levels, 0, fieldIndexes, resultValues);
  }

  /**
   * 此方法只读取字段值，不考虑分层序列
   * @param dims 纬下标，从0开始
   * @param seqs 维seqs[i]对应纬dims[i]
   * @param aggrValues 读取的字段值会与放在这里的值按字段的聚合方式合并
   */
  private void aggregateDimsNoSlice(int[] dims, int[][] seqs, long[] aggrValues) {
    // Uses the same mapping as aggregateDims, but walkDims merges every field by position instead
    // of going through fieldIndexes.
    int[][] dimSeqs = new int[getDimensionCount()][];

    for (int i = 0, len = dims.length; i < len; i++) {
      if (dims[i] >= 0) {
        dimSeqs[dims[i]] = seqs[i];
      }
    }

    int[] levels = new int[dimSeqs.length];
    // 按纬递归汇总
    walkDims(dimSeqs, levels, 0, aggrValues);
  }

  /**
   * 计算执行本次plus操作的最佳组合及其plus参数
   * @param dims 原始的纬的序号，0开始
   * @param dimSeqs 每一纬的成员序号数组
   * @param plusDims 需要被汇总的纬
   * @param plusSeqs 需要被汇总的纬的成员序号
   * @return 最佳组合及相对于它的参数
   */
  private CombinationPlan buildPlan(int[] dims, int[][][] dimSeqs,
                              int[] plusDims, int[][] plusSeqs) {
    // Chooses the smallest combination of this matrix that can answer one plus request, then
    // expresses the request in that combination's groups and dimension positions.
    int sliceCount = plusDims == null? 0 : plusDims.length;
    int[] dimSizes = baseMatrix.getDimensionSize();
    int[] combs = combinations;
    long bestCombSize = Long.MAX_VALUE;
    int bestComb = 0;

    // 用于优化的数据结构
    int size = dims.length;
    int[] bestDimSizes = null;
    int[] dimSeqFinds = new int[size]; // 每一纬需要的级别
    int[] plusDimSeqFinds = new int[sliceCount]; // 每个汇总纬需要的级别

    // dimSeqFinds holds the level each mapped dimension needs so that every target member's source
    // list is made of whole groups; plusDimSeqFinds does the same for the summed-over dimensions.
    for (int i = 0; i < size; i++) {
      dimSeqFinds[i] = matchCombination(dims[i], dimSeqs[i]);
    }

    for (int i = 0; i < sliceCount; i++) {
      plusDimSeqFinds[i] = seqCountFor(plusDims[i], plusSeqs[i]);
    }

    // 选择此次操作参数能命中的最小组合
    for (int i = combs.length - 1; i >= 0; i--) {
      // Same smallest-size scan as selectCombination, with ties again going to the entry nearer
      // the front.
      int comb = combs[i];
      int[] levels = parseLevelCombination(levelCounts, comb);
      long curCombSize = combSize(levels);
      if (curCombSize > bestCombSize) continue; // 当前包含的成员比之前的大

      // 判断当前组合是否能找到所需维序列
      int j, limit;
      for (j = 0, limit = dims.length; j < limit; ++j) {
        int dim = dims[j];
        if (dim < 0) {
          continue;
        }

        if (levels[dim] < dimSeqFinds[j]) {
          break;
        }
      }

      if (j != limit) continue;

      // 判断当前组合是否能找到所需汇总纬序列
      for (j = 0, limit = sliceCount; j < limit; ++j) {
        int dim = plusDims[j];
        if (levels[dim] < plusDimSeqFinds[j]) {
          break;
        }
      }

      if (j == limit) {
        bestComb = comb;
        bestDimSizes = levels;
        bestCombSize = curCombSize;
      }
    }

    if (bestDimSizes == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("matrix.combNotFound"));
    }

    // 构造与最佳组合配合的参数
    int[] bestDims = new int[size];
    int[][][] bestSeqs = new int[size][][];

    int[] plusDims2 = null;
    int[][] plusSeqs2 = null;

    if (sliceCount > 0) {
    	plusDims2 = new int[sliceCount];
        plusSeqs2 = new int[sliceCount][];
    }
    
    // Member lists become group numbers of the chosen combination, and dimension numbers become
    // positions among its present dimensions. A dimension whose lists do not split into whole
    // groups gets null.
    for (int j = 0, count, len, start; j < size; ++j) {
      int dim = dims[j];
      if (dim < 0) {
        bestDims[j] = dim;
        bestSeqs[j] = dimSeqs[j];
        continue;
      }

      // 对应的层读取数据
      int[] dimMems = seqsFor(dim, bestDimSizes[dim]);
      bestSeqs[j] = mapSeqs(dimSizes[dim], dimMems, dimSeqs[j]);

      // 获得bestDims[j]实际对应值，因为0级别的纬不在组合中
      for (count = 0, len = dim, start = 0;
           start < len; ++start) {
        if (bestDimSizes[start] > 0) ++count;
      }

      bestDims[j] = count;
    }
    
    for (int i = 0; i < sliceCount; ++i) {
      // 从plusDims中获得对应的层
      int plusDim = plusDims[i];
      int[] plusMems = seqsFor(plusDim, bestDimSizes[plusDim]);
      
      plusSeqs2[i] = mapIndexes(dimSizes[plusDim], plusMems, plusSeqs[i]);

      // 获得plusDims2[i]实际对应的维，因为0级别的纬不在组合中
      int count = 0;
      for (int len = plusDim, start = 0;
           start < len; ++start) {
        if (bestDimSizes[start] > 0) ++count;
      }

      plusDims2[i] = count;
    }

    return new CombinationPlan(bestComb, bestDims, bestSeqs, plusDims2, plusSeqs2);
  }

  /** 由各纬的级别生成组合号 */
  public static int createLevelCombination(int[] levelCounts, int[] levels) {
    // Mixed radix with digit i in base levelCounts[i] + 1 and dimension 0 most significant.
    // Example: levelCounts [2, 1] and levels [2, 1] give 2 * 2 + 1 = 5. Levels must not exceed
    // levelCounts.
    int comb = 0;
    for (int i = 0, len = levels.length - 1; i < len; ++i) {
      comb = (comb + levels[i]) * (levelCounts[i + 1] + 1);
    }

    comb += levels[levels.length - 1];
    return comb;
  }

  public char[] getCollectSign() {
    return collectSigns;
  }

  public int[] getCombinations() {
    return combinations;
  }

  /**
   * 求每个字段值保留的小数位数，即scales中放大倍数的位数
   */
  public int[] getDecimalDigits() {
    int[] digits = new int[scales.length];
    for (int i = 0, len = digits.length; i < len; i++) {
      // Counts the powers of ten in the scale: 1000 gives 3 and 1 gives 0.
      long r = (long)scales[i];
      int digit = 0;
      while (r >= 10) {
        digit++;
        r = r / 10;
      }
      digits[i] = digit;
    }
    return digits;
  }

  public int getDimensionCount() {
    // Before any combination is entered (curComb 0) the base matrix answers; afterwards only the
    // entered combination's present dimensions count.
    if (curComb > 0) {
      return curDims.length;
    } else {
      return baseMatrix.getDimensionCount();
    }
  }

  public int[] getDimensionSize() {
    if (curComb == 0) {
      return baseMatrix.getDimensionSize();
    } else {
      return curSizes;
    }
  }

  public int getFieldCount() {
    return fieldNames.length;
  }

  /**
   * 返回该字段的下标（从0开始），如果找不到返回-1
   * @param fieldName 字段名
   * @return 下标
   */
  public int getFieldIndex(String fieldName) {
    // Exact names are tried first, then the "#n" form.
    if (fieldName == null || fieldName.length() == 0) return -1;
    int fsCount = fieldNames.length;
    for (int i = 0; i < fsCount; i++) {
      if (fieldName.equals(fieldNames[i])) {
        return i;
      }
    }

    // "#"+ 数字的格式，从1开始
    int i = -1;
    if (KeyWord.isFieldId(fieldName)) {
      // "#2" gives index 1, and a number past the field count falls through to -1.
      i = Integer.parseInt(fieldName.substring("#".length())) - 1;
      if (i < fsCount) {
        return i;
      }
    }

    return -1;
  }

  public String[] getFieldNames() {
    return fieldNames;
  }

  /**
   * 取指定行，指定列（字段）的值
   * @param row 当前组合中的行号，从1开始
   * @param idx 字段下标，由getFieldIndex得到
   * @param values 用于放字段值数组
   */
  public void getFieldValues(long row, int[] idx, long[] values) {
    // 定位到row，按idx的值读取并返回之
    BufferedFile bfile = bufFile;
    // Rows are counted relative to the entered combination, and entries of idx equal to -1 leave
    // values untouched.
    long offset = currentOffset();
    byte[] buf = rowBuffer;

    // 记录号从1开始
    bfile.seek(offset + rowSize() * (row - 1));
    bfile.read(buf);

    for (int i = 0, len = idx.length; i < len; ++i) {
      if (idx[i] == -1) continue;
      // Field k of a row is the long at byte offset 8 * k.
      values[i] = MatrixUtil.readLong(buf, 8*idx[i]);
    }
  }

  public long getMatrixLen() {
    if (curComb != 0) {
      return curLength;
    } else {
      return baseMatrix.getMatrixLen();
    }
  }

  public static int getReadBufSize() {
    return ReadBufSize;
  }

  public static int getReadForWriteBufSize() {
    return ReadForWriteBufSize;
  }

  public static int getWriteBufSize() {
    return WriteBufSize;
  }

  public boolean isFileErrror() {
    return fileError;
  }

  public final boolean isSigned() {
		return signed;
	}

  /**
   * 返回seqs对应于该矩阵的下标
   * @param seqs 各纬的序号
   */
  public long p(int[] seqs) {
    // Always addresses the base matrix, whichever combination is entered.
    return baseMatrix.p(seqs);
  }

  public static int[]  parseLevelCombination(int[] levelCounts, int comb) {
    int[] levels = new int[levelCounts.length];
    // Undoes createLevelCombination from the last dimension backward. Example: levelCounts [2, 1],
    // comb 5 gives 5 % 2 = 1 and then 2 % 3 = 2, so the levels are [2, 1].
    for (int i = levels.length - 1; i >= 0; --i) {
      levels[i] = comb % (levelCounts[i] + 1);
      comb /= (levelCounts[i] + 1);
    }

    return levels;
  }

  public int pc(long row, int dim) {
    return baseMatrix.pc(row, dim);
  }

  /**
   * 将矩阵other按指定纬映射汇总到本矩阵
   * @param other 汇总矩阵
   * @param dims 本矩阵每一纬对应other的纬序号，多出的为other中被汇总的纬
   * @param searchExps 每一纬的成员序号序列，与dims一一对应
   * @param aggrFields 汇总矩阵对应目标矩阵的字段名，下标对应
   * @param opt 选项
   */
  public void plus(INumericMatrix other, int[] dims,
                     Sequence[] searchExps, String[] aggrFields, String opt) {
    // Adding a matrix into itself is rejected along with null arguments.
    if (this == other || other == null || dims == null ||
        searchExps == null || aggrFields == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }

    // 准备字段在二者中的下标
    fileError = false;
    resetCurrent();
    String[] srcFieldNames = getFieldNames();
    int fieldCount = srcFieldNames.length;

    // fieldIndexes[i] is the position in other of this matrix's field i. It is -1 when aggrFields
    // gives no name for it or other has no such field, and aggrFields entries past the field count
    // are ignored.
    int[] fieldIndexes = new int[fieldCount];
    int countOfIdx = aggrFields.length;
    if (countOfIdx > fieldCount) {
      countOfIdx = fieldCount;
    }
    for (int i = 0; i < fieldCount; ++i) {
      if (i < countOfIdx && aggrFields[i] != null && aggrFields[i].length() != 0) {
        fieldIndexes[i] = other.getFieldIndex(aggrFields[i]);
      } else {
        fieldIndexes[i] = -1;
      }
    }

    // A QueueMatrix is streamed record by record in plusQueue, which does its own argument checks.
    if (other instanceof QueueMatrix) {
      QueueMatrix queueMatrix = (QueueMatrix)other;
      queueMatrix.checkSigned();
      plusQueue(queueMatrix, dims, searchExps, fieldIndexes, opt);
      return;
    }

    ((FileMatrix2)other).checkSigned();

    // 检查dims与searchExps长度是否相等且不能少于本矩阵的纬度数
    int[] dimSizes = baseMatrix.getDimensionSize();
    int dimCount = dimSizes.length;
    int plusDimCount = dims.length;
    // dims needs one entry per dimension of this matrix; any further entries name dimensions of
    // other that are summed over.
    if (plusDimCount < dimCount || searchExps.length != plusDimCount) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }
    
    int otherDimCount = other.getDimensionCount();
    int[] otherSizes = other.getDimensionSize();
    // 取被汇总的纬
    int countOfSlice = plusDimCount - dimCount;
    int[] plusDims = new int[countOfSlice];
    int[][] plusSeqs = new int[countOfSlice][];
    // The extra entries are 1-based dimensions of other. Member k of such a dimension is included
    // when searchExps[j] holds a non-zero number at position k.
    for (int i = 0, j = dimCount; i < countOfSlice; ++i, ++j) {
      int dim = dims[j] - 1;
      if (dim < 0 || dim >= otherDimCount) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }

      Sequence memSeq = searchExps[j];
      int dimLen = memSeq.length();
      if (dimLen > otherSizes[dim]) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }

      IntArrayList members = new IntArrayList(dimLen);
      for (int k = 1; k <= dimLen; k++) {
        Object tmp = memSeq.get(k);
        if (tmp != null) {
          if (!(tmp instanceof Number)){
            MessageManager mm = EngineMessage.get();
            throw new RQException("plus" + mm.getMessage("function.invalidParam"));
          }
          int idx = ((Number)tmp).intValue();
          if (idx != 0) members.addInt(k);
        }
      }

      plusDims[i] = dim;
      plusSeqs[i] = members.toIntArray();
      // An empty selection ends the call before the file is opened, leaving fileError false.
      if(plusSeqs[i].length == 0) {
        // 有空维序列则跳过
        return;
      }
    }

    // 检查searchExps的每个元素是否是整数或者空
    int[][][] dimSeqs = new int[dimCount][][];
    int[] dims2 = new int[dimCount];
    for(int i = 0; i < dimCount; i++) {
      // A dims value above other's dimension count is rejected; 0 or below is allowed and handled
      // in the else branch.
      if (dims[i] > otherDimCount) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }
      // dims[i] is 1-based, and a value of 0 or below marks a dimension that other does not have.
      int otherDim = dims[i] - 1;
      dims2[i] = otherDim;
      int memberCount = dimSizes[i];
      int[][] members = new int[memberCount + 1][];
      dimSeqs[i] = members;
      Sequence memSeq = searchExps[i];
      int dimLen = memSeq.length();
      if (otherDim >= 0) {
        // 非全成员
        if (dimLen == 0) {
          // 有空维序列则跳过
          return;
        }

        if (dimLen > otherSizes[otherDim]) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        // other纬上每个成员对应本矩阵纬的序号
        int[] levelIndex = new int[otherSizes[otherDim] + 1];
        for (int k = 1; k <= dimLen; k++) {
          Object tmp = memSeq.get(k);
          if (tmp != null) {
            if (!(tmp instanceof Number)){
              MessageManager mm = EngineMessage.get();
              throw new RQException("plus" + mm.getMessage("function.invalidParam"));
            }
            levelIndex[k] = ((Number)tmp).intValue();
          }
        }

        // 本矩阵纬上每个成员对应的other纬成员
        for (int k = 1; k <= memberCount; k++) {
          // Example: searchExps [2, 1, 2] give levelIndex [0, 2, 1, 2], so member 1 is fed by [2]
          // and member 2 by [1, 3]. A member fed by nothing gets null.
          int[] idx = indexesOf(levelIndex, k);
          members[k] = idx;
        }
      } else {
        // 全成员
        if (dimLen != 1) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        // Without a matching dimension in other, a single number names the one member of this
        // dimension that receives the data. An empty array marks that member as selected, and the
        // others stay null and are skipped.
        Object obj = memSeq.get(1);
        if (obj == null) {
          // 有空维序列则跳过
          return;
        }
        if (!(obj instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        int memberIndex = ((Number)obj).intValue();
        // An out-of-range member ends the call quietly instead of throwing.
        if (memberIndex < 1 || memberIndex > memberCount) {
          // 全成员序号非法
          return;
        }
        members[memberIndex] = new int[0];
      }
    }

    // 执行算法
    fileError = true;
    // Both files stay open for the whole pass, this one read-write and other read-only, with the
    // static buffer sizes. The nested finally closes other even if closing this file throws.
    if (other instanceof FileMatrix2) {
      FileMatrix2 other2 = (FileMatrix2)other;
      try {
        openFile("rw", WriteBufSize);
        other2.openFile("r", ReadForWriteBufSize);
        plusFileMatrixCells(other2, dims2, dimSeqs, plusDims, plusSeqs, fieldIndexes);
      } finally {
        resetCurrent();
        other2.resetCurrent();
        try {
          closeFile();
        } finally {
          other2.closeFile();
        }
      }
    } else {
      NumericMatrix other2 = (NumericMatrix)other;
      try {
        openFile("rw", WriteBufSize);
        plusNumeric(other2, dims2, dimSeqs, plusDims, plusSeqs, fieldIndexes);
      } finally {
        resetCurrent();
        closeFile();
      }
    }
    fileError = false;
  }

  /**
   * 按表达式计算序列的每一行并汇总到矩阵
   * @param table 序列
   * @param dimExps 各纬的序号表达式
   * @param dimFilters 纬表达式的判断表达式，值不变时沿用上一次的纬序号
   * @param calExps 字段值表达式
   * @param opt 选项
   * @param ctx 计算上下文
   */
  public void plus(Sequence table, Expression[] dimExps,
		  Expression[] dimFilters, Expression[] calExps,
		  String opt, Context ctx) {
    if (table == null || dimExps == null || calExps == null) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }

    // 检查表达式信息是否和该组合矩阵对应
    fileError = false;
    resetCurrent();
    int fieldCount = getFieldCount();
    int dimCount = baseMatrix.getDimensionCount();
    int cols = dimExps.length;
    // Missing filters mean each coordinate is computed for every row.
    if (dimFilters == null) dimFilters = new Expression[cols];

    // dimExps may hold more expressions than dimensions; the extra ones only filter rows.
    if (cols < dimCount || dimFilters.length != cols ||
        calExps.length != fieldCount) {
      MessageManager mm = EngineMessage.get();
      throw new RQException("plus" + mm.getMessage("function.invalidParam"));
    }

    // Filling the gaps lets computeCoords call calculate on every field expression without a null
    // check.
    for (int i = 0; i < fieldCount; ++i) {
      if (calExps[i] == null) {
        calExps[i] = Expression.NULL;
      }
    }

    CoordBuffer coordsList = computeCoords(table, dimExps,
			dimFilters, calExps, opt, ctx);
    // When no row qualifies, the file is not opened at all.
    if (coordsList.size() == 0) return;

    // 将坐标列表汇总到各组合
    try {
      fileError = true;
      openFile("rw", WriteBufSize);
      plusCoords(coordsList); // 修改当前文件中记录的值
    } finally {
      resetCurrent();
      closeFile();
    }
    fileError = false;
  }

  /**
   * 计算序列每一行的纬坐标和字段值
   */
  private CoordBuffer computeCoords(Sequence table, Expression[] dimExps,
		  Expression[] dimFilters, Expression[] calExps, String opt, Context ctx) {
    boolean aggrMode = false; // 选项a
    boolean clearTable = false; // 选项0，序表计算后清空
    if (opt != null) {
      if (opt.indexOf('a') != -1) aggrMode = true;
      // Clearing applies only to a Table: each used row is set to null as it is consumed, and the
      // table is emptied at the end.
      if (opt.indexOf('0') != -1 && table instanceof Table) clearTable = true;
    }

    int[] dimSizes = baseMatrix.getDimensionSize();
    int fieldCount = calExps.length;
    int dimCount = dimSizes.length;
    int expCount = dimExps.length;
    char[] collectSigns = this.collectSigns;
    long[] values = new long[fieldCount];
    int[] coord = new int[dimCount];
    int[] sliceCoord = new int[expCount];
    // lastFilters start as fresh Objects, meant to differ from any filter result, so the first row
    // computes every coordinate.
    Object[] lastFilters = new Object[expCount];
    for (int i = 0; i < expCount; i++) {
      lastFilters[i] = new Object();
    }

    int len = table.length();
    CoordBuffer coordsList = new CoordBuffer(len);
    // The table's current index and the compute stack are restored in the finally block, even if
    // an expression throws.
    int oldCurrent = table.getCurrentIndex();
    ComputeStack stack = ctx.getComputeStack();
    stack.push(table);
    try {
      nextRow:
      for (int r = 1; r <= len; r++) {
        table.setCurrent(r);

        // 先计算多出的纬
        for (int i = dimCount; i < expCount; i++) {
          if (dimFilters[i] != null) {
            Object filter = dimFilters[i].calculate(ctx);
            // The coordinate is recomputed only when the filter value changes; otherwise the
            // previous row's value is reused. A null result stores 0, so later rows with the same
            // filter value are rejected by the < 1 check without recomputing.
            if (!Variant.isEquals(filter, lastFilters[i])) {
              lastFilters[i] = filter;
              Object obj = dimExps[i].calculate(ctx);
              if (obj == null) {
                sliceCoord[i] = 0;
                continue nextRow;
              }
              if (!(obj instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException(mm.getMessage("engine.needIntExp"));
              }
              sliceCoord[i] = ((Number)obj).intValue();
            }
          } else {
            Object obj = dimExps[i].calculate(ctx);
            if (obj == null) continue nextRow;
            if (!(obj instanceof Number)) {
              MessageManager mm = EngineMessage.get();
              throw new RQException(mm.getMessage("engine.needIntExp"));
            }
            sliceCoord[i] = ((Number)obj).intValue();
          }

          // These extra coordinates only decide whether the row is kept; they are not stored in
          // coordsList.
          if (sliceCoord[i] < 1) continue nextRow;
        }

        // 再计算本矩阵的纬
        for (int i = 0; i < dimCount; i++) {
          if (dimFilters[i] != null) {
            Object filter = dimFilters[i].calculate(ctx);
            if (!Variant.isEquals(filter, lastFilters[i])) {
              lastFilters[i] = filter;
              Object obj = dimExps[i].calculate(ctx);
              if (obj == null) {
                coord[i] = 0;
                continue nextRow;
              }
              if (!(obj instanceof Number)) {
                MessageManager mm = EngineMessage.get();
                throw new RQException(mm.getMessage("engine.needIntExp"));
              }
              coord[i] = ((Number)obj).intValue();
            }
          } else {
            Object obj = dimExps[i].calculate(ctx);
            if (obj == null) continue nextRow;
            if (!(obj instanceof Number)) {
              MessageManager mm = EngineMessage.get();
              throw new RQException(mm.getMessage("engine.needIntExp"));
            }
            coord[i] = ((Number)obj).intValue();
          }

          // Coordinates outside 1..dimSizes[i] drop the row silently.
          if (coord[i] < 1 || coord[i] > dimSizes[i]) continue nextRow;
        }

        // 计算字段值
        for (int f = 0; f < fieldCount; f++) {
          Object obj = calExps[f].calculate(ctx);
          if (obj == null) {
            // Null contributes the identity of the field's aggregation, so merging it changes
            // nothing.
            switch (collectSigns[f]) {
            case 'a':
              values[f] = Long.MIN_VALUE;
              break;
            case 'i':
              values[f] = Long.MAX_VALUE;
              break;
            default:
              values[f] = 0;
              break;
            }
          } else if (aggrMode && collectSigns[f] == '0') {
            // Under option a, a count field adds one unit at the field's scale whatever the value,
            // e.g. 100 for 2 decimals.
            values[f] = (long)scales[f];
          } else {
            if (!(obj instanceof Number)) {
              MessageManager mm = EngineMessage.get();
              throw new RQException(mm.getMessage("function.paramTypeError"));
            }
            double d = ((Number)obj).doubleValue();
            // Values are scaled to longs and rounded: with scale 100, 1.234 becomes 123. For a
            // sum-of-squares field under option a, 1.5 becomes round(2.25 * 100) = 225.
            if (aggrMode && collectSigns[f] == '2') {
              values[f] = Math.round(d * d * scales[f]);
            } else {
              values[f] = Math.round(d * scales[f]);
            }
          }
        }

        coordsList.add(coord, values);
        if (clearTable) {
          table.set(r, null);
        }
      }
    } finally {
      stack.pop();
      table.setCurrent(oldCurrent);
    }

    if (clearTable) table.clear();
    return coordsList;
  }

  public void readExternal(ObjectInput input) throws IOException,
                                                    ClassNotFoundException {
    // Skips the version byte and reads the fields in the order writeExternal writes them;
    // initBuffers then rebuilds the offset and row buffer.
    input.readByte();
    // 读入基础矩阵
    baseMatrix = (BaseMatrix) input.readObject();
    dimSeqs = (int[][][]) input.readObject();
    levelCounts = (int[]) input.readObject();
    fieldNames = (String[]) input.readObject();
    collectSigns = (char[]) input.readObject();
    scales = (double[]) input.readObject();
    combinations = (int[]) input.readObject();

    metaLength = input.readInt();
    fileName = (String) input.readObject();
    signed = input.readBoolean();

    initBuffers();
  }

  /**
   * 读块大小
   * @param bufSize
   */
  public static void setReadBufSize(int bufSize) {
    ReadBufSize = bufSize;
  }

  public static void setReadForWriteBufSize(int bufSize) {
    ReadForWriteBufSize = bufSize;
  }

  /**
   * 写块大小
   * @param bufSize
   */
  public static void setWriteBufSize(int bufSize) {
    WriteBufSize = bufSize;
  }

  public void writeExternal(ObjectOutput output) throws IOException {
    // 第一个字节，版本
    output.writeByte(1);
    // 写入基础矩阵
    output.writeObject(baseMatrix);

    output.writeObject(dimSeqs);
    output.writeObject(levelCounts);
    output.writeObject(fieldNames);
    output.writeObject(collectSigns);
    output.writeObject(scales);
    output.writeObject(combinations);
    // metaLength is kept so that initBuffers can recompute the data offset without reading the
    // file.
    output.writeInt(metaLength);
    output.writeObject(fileName);
    output.writeBoolean(signed);
  }

  /**
   * Holds the same five values as CombinationPlan.
   */
  private static class PlusParam {
    public int comb;
    public int[] dimensions;
    public int[][][] allDimSeqs;
    public int[] sliceDims;
    public int[][] sliceSeqs;

    public PlusParam(int comb, int[] dimensions, int[][][] allDimSeqs,
                     int[] sliceDims, int[][] sliceSeqs) {
      this.comb = comb;
      this.dimensions = dimensions;
      this.allDimSeqs = allDimSeqs;
      this.sliceDims = sliceDims;
      this.sliceSeqs = sliceSeqs;
    }
  }

  /**
   * Result of buildPlan: the chosen combination number, the request's dimensions as positions in
   * it, their member lists as group numbers, and the same for the summed-over dimensions (null
   * when there are none).
   */
  private static class CombinationPlan {
    public int comb;
    public int[] dimensions;
    public int[][][] allDimSeqs;
    public int[] sliceDims;
    public int[][] sliceSeqs;

    public CombinationPlan(int comb, int[] dimensions, int[][][] allDimSeqs,
                           int[] sliceDims, int[][] sliceSeqs) {
      this.comb = comb;
      this.dimensions = dimensions;
      this.allDimSeqs = allDimSeqs;
      this.sliceDims = sliceDims;
      this.sliceSeqs = sliceSeqs;
    }
  }

  /**
   * Moves to combinations[combIndex + 1] on the assumption that combinations[combIndex] is
   * entered, since its block begins where the entered one ends. Callers pass i - 1 while i counts
   * up from 0, so -1 starts at the first block.
   */
  private void enterPrevComb(int combIndex) {
    // 切换到下一个组合
    if (combIndex < 0) {
      enterCombination(combinations[0], dataOffset);
    } else {
      long offset = curOffset + curLength * rowSize();
      enterCombination(combinations[combIndex + 1], offset);
    }
  }

  /**
   * Flushes and closes, and a second call does nothing.
   */
  void closeFile() {
    if (bufFile != null) {
      bufFile.close();
      bufFile = null;
    }
  }

  void openFile(String param, int bufSize) {
    int rowSize = rowSize();
    // The window must hold a whole row, because BufferedFile copies a row out of a single window.
    if (bufSize < rowSize) bufSize = rowSize;
    bufFile = new BufferedFile(fileName, param, bufSize);
  }

  /**
   * Returns to the base-matrix view used by getDimensionCount, getDimensionSize and getMatrixLen;
   * curSeqs keeps its last value.
   */
  void resetCurrent() {
    curComb = 0;
    curOffset = -1;
    curDims = null;
    curSizes = null;
    curLength = 0;
  }

  /**
   * Returns the indexes that hold v in ascending order, or null when there are none.
   */
  private static int[] indexesOf(int[] values, int v) {
    IntArrayList indexList = new IntArrayList();
    for (int i = 0, len = values.length; i < len; i++) {
      if (values[i] == v) {
        indexList.addInt(i);
      }
    }

    if (indexList.size() == 0) return null;
    return indexList.toIntArray();
  }

  private long currentOffset() {
    return curOffset;
  }

  /**
   * Each field takes one 8-byte long.
   */
  private int rowSize() {
    return 8 * getFieldCount();
  }

  void checkSigned() {
    // Throws unless this file's digest matched at load time or the Sequence.getFunctionPoint check
    // passes.
    if (!isSigned() && !Sequence.getFunctionPoint((byte) 7, 1)) {
      MessageManager mm = EngineMessage.get();
      throw new RQException(mm.getMessage("license.notSigned"));
    }
  }

  /**
   * A sign outside the five known ones leaves its starting value at 0.
   */
  private long[] initialValues() {
    char[] collectSign = getCollectSign();
    long[] datas = new long[collectSign.length];
    for (int i = 0, len = datas.length; i < len; i++) {
      if (collectSign[i] == '1') datas[i] = 0;
      else if (collectSign[i] == '2') datas[i] = 0;
      else if (collectSign[i] == '0') datas[i] = 0;
      else if (collectSign[i] == 'a') datas[i] = Long.MIN_VALUE;
      else if (collectSign[i] == 'i') datas[i] = Long.MAX_VALUE;
    }
    return datas;
  }

  /**
   * 读取当前组合中row行的字段，按其聚合方式合并到values中
   * @param row 行号，从1开始
   * @param fieldIndexes 字段下标，-1的忽略
   * @param values 合并结果
   */
  private void aggregateRow(long row, int[] fieldIndexes, long[] values) {
    // Folds one stored row into values using the sign of source field idx, so values[i] collects
    // other's field fieldIndexes[i]. The file is only read.
    BufferedFile bfile = bufFile;
    long offset = currentOffset();
    long index = row;
    long pos = offset + rowSize() * (index - 1);
    char[] collectSigns = this.collectSigns;

    // 定位到row，读取此行
    byte[] buf = rowBuffer;
    bfile.seek(pos);
    bfile.read(buf);

    // 结果放values中返回
    for (int i = 0, fCount = fieldIndexes.length; i < fCount; i++) {
      int idx = fieldIndexes[i];
      if (idx == -1) continue;
      long oldVal = MatrixUtil.readLong(buf, 8*idx);
      switch (collectSigns[idx]) {
      case '1':
      case '0':
      case '2':
        values[i] += oldVal;
        break;
      case 'i':
        if (values[i] > oldVal) {
          values[i] = oldVal;
        }

        break;
      case 'a':
        if (values[i] < oldVal) {
          values[i] = oldVal;
        }

        break;
      // A sign outside the five known ones aborts with a RuntimeException.
      default:
        throw new RuntimeException(); // Unknown aggr
      }
    }
  }

  /**
   * Merges values into the stored row after converting each value from the source's decimals to
   * this matrix's. A positive digit difference multiplies by its scale, and a negative one divides
   * and truncates; e.g. 2 decimals here and 0 in the source turn 7 into 700. Min and max sentinels
   * are skipped, so empty source cells leave the row unchanged.
   */
  private void aggregateScaled(long row, long[] values, int[] scaledDigits,
                               long[] scales) {
    BufferedFile bfile = bufFile;
    long offset = currentOffset();
    long index = row;
    // values.length equals this matrix's field count, so it serves as the row width.
    long pos = offset + values.length * 8 * (index - 1);
    char[] collectSigns = this.collectSigns;

    // 定位到row，直接更新缓存中的对应列的值
    byte[] buf = rowBuffer;
    bfile.seek(pos);
    bfile.read(buf);

    int idx = 0;
    // 放缩后汇总到buf上
    for (int fIdx = 0, offset2 = 0,
           fCount = values.length; fIdx < fCount; fIdx++, offset2 += 8) {
      idx = scaledDigits[fIdx];
      long value = values[fIdx];
      long oldVal = MatrixUtil.readLong(buf, offset2);
      switch (collectSigns[fIdx]) {
      case '1':
      case '0':
      case '2':
        if (idx > 0) value = value * scales[fIdx];
        else if (idx < 0) value = value / scales[fIdx];

        oldVal += value;
        MatrixUtil.writeLong(buf, offset2, oldVal);
        break;
      case 'i':
        if (value != Long.MAX_VALUE) {
          if (idx > 0) value = value * scales[fIdx];
          else if (idx < 0) value = value / scales[fIdx];

          if (oldVal > value) {
            MatrixUtil.writeLong(buf, offset2, value);
          }
        }

        break;
      case 'a':
        if (value != Long.MIN_VALUE) {
          if (idx > 0) value = value * scales[fIdx];
          else if (idx < 0) value = value / scales[fIdx];

          if (value > oldVal) {
            MatrixUtil.writeLong(buf, offset2, value);
          }
        }

        break;
      default:
        throw new RuntimeException(); // Unknown aggr
      }
    }

    // 写回文件
    bfile.seek(pos);
    bfile.write(buf);
  }

  /**
   * 将values中的值与该组合中下标行对应的字段合并
   * @param row 要合并行的逻辑下标，从1开始
   * @param values 要合并的数据值
   */
  private void readRowValues(long row, long[] values) {
    // 定位到row，直接读取此行并与values中的数据合并
    BufferedFile bfile = bufFile;
    long offset = currentOffset();
    long index = row;
    long pos = offset + values.length * 8 * (index - 1);
    char[] collectSigns = this.collectSigns;

    byte[] buf = rowBuffer;
    bfile.seek(pos);
    bfile.read(buf);

    // 结果放values中返回
    for (int fIdx = 0, offset2 = 0,
           fCount = values.length; fIdx < fCount; fIdx++, offset2 += 8) {
      long value = values[fIdx];
      long oldVal = MatrixUtil.readLong(buf, offset2);
      // Uses the same merging rules as mergeValues, with the stored row as the second operand; the
      // file is not changed.
      switch (collectSigns[fIdx]) {
      case '1':
      case '0':
      case '2':
        value += oldVal;
        break;
      case 'i':
        if (value > oldVal) {
          value = oldVal;
        }

        break;
      case 'a':
        if (value < oldVal) {
          value = oldVal;
        }

        break;
      default:
        throw new RuntimeException(); // Unknown aggr
      }

      values[fIdx] = value;
    }
  }

  /**
   * 将values写入row所对应的行
   * @param row 写入数据的行逻辑下标
   */
  private void writeRowValues(long row, long[] values) {
    // Overwrites the whole row and discards what was stored there.
    byte[] buf = rowBuffer;
    for (int i = 0, offset = 0, len = values.length; i < len; i++, offset += 8) {
      MatrixUtil.writeLong(buf, offset,  values[i]);
    }

    // 定位到当前行
    long offset = currentOffset();
    long index = row;
    long pos = offset + values.length * 8 * (index - 1);

    BufferedFile stream = bufFile;
    stream.seek(pos);
    stream.write(buf);
  }

  /**
   * Recursively visits every cell that dimSeqs selects in the entered combination and merges each
   * row into aggrValues. The last dimension varies fastest in row order, so its members are
   * reached by offsets from one computed row; with members [2, 5], the second row is row + 3.
   */
  private void walkDims(int[][] dimSeqs, int[] levels, int dim, long[] aggrValues) {
    int[] dimMembers = dimSeqs[dim];
    int[] dimSizes = getDimensionSize();

    if (dim == dimSeqs.length - 1) {
      if (dimMembers == null) {
        // 最后一个维的全成员
        levels[dim] = 1;
        long row = MatrixUtil.p(dimSizes, levels);
        int rowCount = dimSizes[dim];

        for (int i = 0; i < rowCount; ++i) {
          readRowValues(row + i, aggrValues);
        }
      } else {
        // 最后一个维的非全成员
        int rowCount = dimMembers.length;
        levels[dim] = dimMembers[0];
        long row = MatrixUtil.p(dimSizes, levels);
        readRowValues(row, aggrValues);

        for (int i = 1; i < rowCount; ++i) {
          readRowValues(row + dimMembers[i] - dimMembers[0], aggrValues);
        }
      }

      return;
    }

    if (dimMembers == null) {
      // 全成员
      int rowCount = dimSizes[dim];
      for (int i = 1; i <= rowCount; ++i) {
        levels[dim] = i;
        walkDims(dimSeqs, levels, dim + 1, aggrValues);
      }
    } else {
      // 非全成员
      for (int i = 0, count = dimMembers.length; i < count; ++i) {
        levels[dim] = dimMembers[i];
        walkDims(dimSeqs, levels, dim + 1, aggrValues);
      }
    }
  }

  // 按纬递归遍历成员，汇总指定字段
  private void walkDimsSlice(int[][] dimSeqs, int[] levels, int dim,
                        int[] fieldIndexes, long[] aggrValues) {
    // Same traversal as walkDims, but only the fields named by fieldIndexes are merged, through
    // aggregateRow.
    int[] dimMembers = dimSeqs[dim];
    int[] dimSizes = getDimensionSize();

    if (dim == dimSeqs.length - 1) {
      if (dimMembers == null) {
        // 最后一个维的全成员
        levels[dim] = 1;
        long row = MatrixUtil.p(dimSizes, levels);
        int rowCount = dimSizes[dim];

        for (int i = 0; i < rowCount; ++i) {
          aggregateRow(row + i, fieldIndexes, aggrValues);
        }
      } else {
        // 最后一个维的非全成员
        int rowCount = dimMembers.length;
        levels[dim] = dimMembers[0];
        long row = MatrixUtil.p(dimSizes, levels);
        aggregateRow(row, fieldIndexes, aggrValues);

        for (int i = 1; i < rowCount; ++i) {
          aggregateRow(row + dimMembers[i] - dimMembers[0], fieldIndexes, aggrValues);
        }
      }

      return;
    }

    if (dimMembers == null) {
      // 全成员
      int rowCount = dimSizes[dim];
      for (int i = 1; i <= rowCount; ++i) {
        levels[dim] = i;
        walkDimsSlice(dimSeqs, levels, dim + 1, fieldIndexes, aggrValues);
      }
    } else {
      // 非全成员
      for (int i = 0, count = dimMembers.length; i < count; ++i) {
        levels[dim] = dimMembers[i];
        walkDimsSlice(dimSeqs, levels, dim + 1, fieldIndexes, aggrValues);
      }
    }
  }

  /**
   * Adds buffered coordinates to each combination in file order. Coordinates are mapped to rows
   * with positionOf, and runs that land on one row are merged in memory and then written with one
   * read-modify-write. coordsList must not be empty, since the value width comes from its first
   * entry.
   */
  private void plusCoords(CoordBuffer coordsList) {
    int[] combs = getCombinations();
    int valueLen = coordsList.getValue(0).length;
    int[] lastDims = null;

    for (int i = 0, cmb = combs.length; i < cmb; i++) {
      lastDims = curDims;
      enterPrevComb(i - 1);

      int[] dims = curDims;
      int[] dimSizes = curSizes;
      int[][] seqs = curSeqs;

      int dimCount = dims.length;
      // Sorting by the present dimensions puts coordinates that share a row next to each other,
      // because positionOf keeps order. The sort is skipped when the previous combination had the
      // same dimensions.
      if (!sameArray(lastDims, dims)) {
    	  coordsList.sortByCoord(dims);
      }

      int[] dimsIndex = new int[dimCount];
      // lastLines starts at zeros, which is no row, so a 0 in lastLines[0] means no run is pending
      // yet.
      int[] lastLines = new int[dimCount];

      long[] allValues = new long[valueLen];
      for (int r = 0, len = coordsList.size(); r < len; r++) {
        int[] coord = coordsList.getCoord(r);
        boolean isEq = true;
        for (int j = 0; j < dimCount; j++) {
          dimsIndex[j] = positionOf(seqs[j], coord[dims[j]]);
          if (dimsIndex[j] != lastLines[j]) isEq = false;          
        }

        if (isEq) {
          mergeValues(allValues, coordsList.getValue(r));
          continue;
        }

        // Writes out the finished run before starting a new one; the last run is written after the
        // loop.
        if (lastLines[0] > 0) {
          long row = MatrixUtil.p(dimSizes, lastLines);
          aggregateIntoRow(row, allValues);
        }

        System.arraycopy(dimsIndex, 0, lastLines, 0, dimCount);
        System.arraycopy(coordsList.getValue(r), 0, allValues, 0, valueLen);
      }

      if (lastLines[0] > 0) {
        long row = MatrixUtil.p(dimSizes, lastLines);
        aggregateIntoRow(row, allValues);
      }
    }
  }

  /**
   * Combines in memory by each field's sign: sums add, 'a' keeps the larger value and 'i' the
   * smaller.
   */
  private void mergeValues(long[] allValues, long[] values) {
    char[] collectSigns = this.collectSigns;
    for (int i = 0, len = values.length; i < len; i++) {
      switch (collectSigns[i]) {
      case '1':
      case '0':
      case '2':
        allValues[i] += values[i];
        break;
      case 'a':
        if (allValues[i] < values[i]) allValues[i] = values[i];
        break;
      case 'i':
        if (allValues[i] > values[i]) allValues[i] = values[i];
        break;
      default:
        throw new RuntimeException(); // Unknown aggr
      }
    }
  }

  /**
   * Compares element by element and treats two nulls as equal.
   */
  private boolean sameArray(int[] lastDims, int[] dims) {
    if (lastDims == null) return dims == null? true:false;
    if (dims == null) return false;
    int len = lastDims.length;
    if (dims.length != len) return false;
    for (int i = 0; i < len; i++) {
      if (lastDims[i] != dims[i]) return false;
    }
    
    return true;
  }

  /**
   * Read-modify-write of one row: sums are added, and 'a' or 'i' replace the stored value only
   * when the new one is larger or smaller. Unlike aggregateScaled, no rescaling is done here.
   */
  private void aggregateIntoRow(long row,
                                long[] values) {
    BufferedFile bfile = bufFile;
    long offset = currentOffset();
    long pos = offset + values.length * 8 * (row - 1);
    char[] collectSigns = this.collectSigns;

    // 定位到row，直接更新缓存中的对应列的值
    byte[] buf = rowBuffer;
    bfile.seek(pos);
    bfile.read(buf);

    // 汇总到buf上
    for (int fIdx = 0, offset2 = 0,
           fLen = values.length; fIdx < fLen; fIdx++, offset2 += 8) {
      long value = values[fIdx];
      long oldVal = MatrixUtil.readLong(buf, offset2);
      switch (collectSigns[fIdx]) {
      case '1':
      case '0':
      case '2':
        MatrixUtil.writeLong(buf, offset2, oldVal + value);
        break;
      case 'i':
        if (oldVal > value) {
          MatrixUtil.writeLong(buf, offset2, value);
        }
        break;
      case 'a':
        if (value > oldVal) {
          MatrixUtil.writeLong(buf, offset2, value);
        }
        break;
      default:
        throw new RuntimeException(); // Unknown aggr
      }
    }

    // 写回文件
    bfile.seek(pos);
    bfile.write(buf);
  }

  /**
   * Buffered random access through a single window, following the same scheme as BufferedFile
   * below.
   */
  private static class BufferedRandomFile {
    private RandomAccessFile file;
    private byte[] buffer;
    private long position;
    private long bufferStart;
    public int bufferSize = 1024;
    private boolean dirty = false;

	public BufferedRandomFile(String fileName, String mode, int bufSize) {
      bufferStart = Long.MAX_VALUE;
      position = 0;
      try {
        file = new RandomAccessFile(fileName, mode);
        bufferSize = bufSize;
        buffer = new byte[bufferSize];
      } catch (FileNotFoundException e) {
        throw new RQException(e.getMessage(), e);
      }
    }

    public void close() {
      try {
        if (file != null) {
          flush();
          file.close();
          file = null;
        }
      } catch (IOException e){
        throw new RQException(e.getMessage(), e);
      }
    }

    // 将buf中的内容写入文件，不关闭文件
    public void flush() throws IOException {
      if (!dirty) return;
      file.seek(bufferStart);
      file.write(buffer);
      dirty = false;
    }

    public void read(byte[] buf) {
      int size = buf.length;
      // 是否还在当前buffer里
      if (position < bufferStart || position + size > bufferStart + bufferSize) {
        fillBuffer(); // 切换当前buffer
        System.arraycopy(buffer, 0, buf, 0, size);
      } else {
        System.arraycopy(buffer, (int) (position - bufferStart), buf, 0, size);
      }
    }

    private void fillBuffer() {
      try {
        flush();
        bufferStart = position;
        file.seek(position);
        int curIndex = 0;
        do {
          int len = file.read(buffer, curIndex, bufferSize - curIndex);
          if (len < 0) break;
          curIndex += len;
        } while (curIndex < bufferSize);

      } catch (IOException e) {
        throw new RQException(e.getMessage(), e);
      }
    }

    public void seek(long pos) {
      position = pos;
    }

    public void write(byte[] buf) {
      int size = buf.length;
      // 是否还在当前buffer里
      if (position < bufferStart || position + size > bufferStart + bufferSize) {
        fillBuffer(); // 切换当前buffer
        System.arraycopy(buf, 0, buffer, 0, size);
      } else {
        System.arraycopy(buf, 0, buffer, (int) (position - bufferStart), size);
      }

      dirty = true;
    }
  }

  /**
   * 带一块缓存的随机访问文件
   */
  private static class BufferedFile {
    private RandomAccessFile raf;
    private byte[] buffer;
    private long position;
    /**
     * Long.MAX_VALUE makes the first read or write load a window, since every position is below
     * it.
     */
    private long bufferStart;
    public int bufferSize = 1024;
    private boolean dirty = false;

	public BufferedFile(String fileName, String mode, int bufSize) {
      bufferStart = Long.MAX_VALUE;
      position = 0;
      try {
        raf = new RandomAccessFile(fileName, mode);
        bufferSize = bufSize;

        buffer = new byte[bufferSize];
      } catch (FileNotFoundException e) {
        throw new RQException(e.getMessage(), e);
      }
    }

    /**
     * Flushes before closing, and a second call returns at once.
     */
    public void close() {
      try {
        if (raf == null) return;
        flush();
        raf.close();
        raf = null;
      } catch (IOException e){
        throw new RQException(e.getMessage(), e);
      }
    }

    // 将buf中的内容写入文件，不关闭文件
    public void flush() throws IOException {
      // Writes the entire window back at bufferStart.
      if (!dirty) return;
      raf.seek(bufferStart);
      raf.write(buffer);
      dirty = false;
    }

    /**
     * Only records the position; no I/O happens until read or write.
     */
    public void seek(long pos) {
      position = pos;
    }

    /**
     * A request that does not lie wholly inside the window reloads the window starting at
     * position. The request must not be longer than bufferSize.
     */
    public void read(byte[] buf) {
      int size = buf.length;
      // 是否还在当前buffer里
      if (position < bufferStart || position + size > bufferStart + bufferSize) {
        fillBuffer(); // 切换当前buffer
        System.arraycopy(buffer, 0, buf, 0, size);
      } else {
        System.arraycopy(buffer, (int) (position - bufferStart), buf, 0, size);
      }
    }

    public void write(byte[] buf) {
      int size = buf.length;

      // 是否还在当前buffer里
      if (position < bufferStart || position + size > bufferStart + bufferSize) {
        // Loading before writing keeps the window's other bytes equal to the file, so flush does
        // not overwrite them with stale data.
        fillBuffer(); // 切换当前buffer
        System.arraycopy(buf, 0, buffer, 0, size);
      } else {
        System.arraycopy(buf, 0, buffer, (int) (position - bufferStart), size);
      }

      this.dirty = true;
    }

    private void fillBuffer() {
      try {
        // A dirty window is written out before it is replaced.
        flush();
        bufferStart = position;

        raf.seek(position);
        int curIndex = 0;
        do {
          int len = raf.read(buffer, curIndex, bufferSize - curIndex);
          // The loop stops at end of file, and the rest of the window keeps its previous contents.
          if (len < 0) break;
          curIndex += len;
        } while (curIndex < bufferSize);

      } catch (IOException e) {
        throw new RQException(e.getMessage(), e);
      }
    }
  }

  /**
   * 按seq的分层展开为每层包含的另一组合中的成员序号
   * @param dimLen 纬尺寸
   * @param seq 本组合该纬的分层序号，null表示全成员
   * @param seqIndex 另一组合该纬的分层序号，null表示全成员
   * @return 下标从1开始的每层的成员序号
   */
  private int[][] expandSeqs(int dimLen, int[] seq, int[] seqIndex) {
    // Ungrouped here, so each member forms its own group.
    if (seq == null) {
      int[][] createSeqs = new int[dimLen + 1][];
      for (int i = 1; i <= dimLen; ++i) {
        createSeqs[i] = new int[] {i};
      }
      
      return createSeqs;
    }

    int[][] newSeqs = new int[seq.length + 1][]; // 返回结果
    // The other combination is ungrouped, so group i lists the base members from its start up to
    // the next start, and the last group ends at dimLen.
    if (seqIndex == null) {
      for (int i = 1, len = seq.length; i <= len; i++) {
        int start = seq[i - 1];
        int end = i < len ? seq[i] : dimLen + 1;
        newSeqs[i] = new int[end - start];
        for (int x = 0, index = start; index < end; ++index) {
          newSeqs[i][x++] = index;
        }
      }

      return newSeqs;
    }

    // Both are grouped, and this grouping's starts must also be starts in seqIndex. Group i
    // collects the consecutive group numbers of seqIndex up to the next shared start. Example:
    // seqIndex [1, 3, 5, 7] and seq [1, 5] give group 1 = [1, 2] and group 2 = [3, 4].
    for (int i = 1, lastValue = 1, len = seq.length; i <= len; i++) {
      int bValue = lastValue;
      if (i < len) {
        // 找到下一层的开始
        while (seqIndex[bValue] != seq[i]) bValue++;
      } else {
        // 最后一层，直接到序列尾
        bValue = seqIndex.length;
      }
      
      bValue++;
      newSeqs[i] = new int[bValue - lastValue];
      for (int x = 0, index = lastValue; index < bValue; ++index) {
        newSeqs[i][x++] = index;
      }

      lastValue = bValue;
    }

    return newSeqs;
  }

  /**
   * 将文件矩阵other汇总到本矩阵的每一个组合
   * @param dims 本矩阵每一纬对应other的纬
   * @param seqs 本矩阵每一纬每个成员对应的other成员
   * @param plusDims other中被汇总的纬
   * @param plusSeqs other中被汇总的纬的成员
   * @param fieldIndexes 本矩阵每个字段在other中的下标
   */
  private void plusFileMatrixCells(FileMatrix2 other, int[] dims,
                               int[][][] seqs, int[] plusDims, int[][] plusSeqs,
                               int[] fieldIndexes) {
    // For each combination of this matrix, translates the request into that combination's groups
    // and asks other for its cheapest matching combination. It then either rebuilds rows from an
    // earlier combination of this file or walks every row and aggregates other's matching cells
    // into it.
    int[] combs = this.combinations;
    int combSize = combs.length;
    int sliceCount = plusDims == null? 0 : plusDims.length;

    // 计算两个矩阵字段放大倍数的差
    int[] digits = new int[fieldIndexes.length];
    long[] scales = new long[fieldIndexes.length]; 
    int[] digits1 = getDecimalDigits();
    int[] digits2 = other.getDecimalDigits();
    
    // digits[j] is this field's decimals minus the source field's, and scales[j] is ten to the
    // power of its absolute value; 1 and 3 decimals give -2 and 100.
    for (int j = 0, len = fieldIndexes.length; j < len; j++) {
      if (fieldIndexes[j] == -1) {
        scales[j] = 1;
        continue;
      }

      int digit = digits1[j] - digits2[fieldIndexes[j]];
      digits[j] = digit;
      long scaled = 1;
      if (digit < 0) digit = -digit;
      for (int i = 0; i < digit; i++) {
        scaled *= 10;
      }

      scales[j] = scaled;
    }

    long[] fieldBuffer = initialValues();
    // 为节省创建对象消耗，行记录申请了一次共用
    long[] values = new long[fieldIndexes.length];

    // 遍历每一个组合
    for (int i = 0; i < combSize; ++i) {
      enterPrevComb(i - 1);
      long curLength = this.curLength;
      int[] dims2 = this.curDims;
      int[] dimSizes2 = this.curSizes;
      int[][] seqs2 = this.curSeqs;
      int dimCount2 = dims2.length;
      int[] otherDims = new int[dimCount2];
      int[][][] otherSeqs = new int[dimCount2][][];

      // For a grouped dimension, the member lists of each group's members are merged per group by
      // mergeSeqs.
      for (int j = 0; j < dimCount2; j++) {
        int curDim = dims2[j];
        otherDims[j] = dims[curDim];
        otherSeqs[j] = seqs[curDim];
        if (seqs2[j] == null) {
          otherSeqs[j] = seqs[curDim];
        } else {
          otherSeqs[j] = mergeSeqs(seqs[curDim], seqs2[j]);
        }
      }

      // other is planned and entered once for each combination of this matrix.
      CombinationPlan plan = other.buildPlan(otherDims, otherSeqs,
                                             plusDims, plusSeqs);
      other.enterCombinationAt(plan.comb);
      
      // 本矩阵中已有可用的组合时从它汇总
      int smallComb;
      // An earlier combination is a cheaper source when it was already updated in this pass, has
      // every level at least as high, and is no larger than other's chosen combination.
      if ((smallComb = findBaseComb(i, other.getMatrixLen())) > 0) {
        mergeRowsFromComb(smallComb);
        continue;
      }

      // 遍历汇总结果
      int[] dimensions = plan.dimensions;
      int[][][] allDimSeqs = plan.allDimSeqs;
      int[] sliceDims = plan.sliceDims;
      int[][] sliceSeqs = plan.sliceSeqs;
      // planMaxMembers holds other's dimension positions, request dimensions first and summed-over
      // ones after; planMembers holds the matching member lists.
      int[] planMaxMembers = new int[dimCount2 + sliceCount];
      int[][] planMembers = new int[dimCount2 + sliceCount][];
      // dimSeqIndex counts through this combination's cells. The loop below sets all but the last
      // entry to 1 and leaves the last at 0, so the first increment reaches row 1's cell (1, ...,
      // 1).
      int[] dimSeqIndex = new int[dimensions.length];

      System.arraycopy(dimensions, 0, planMaxMembers, 0, dimensions.length);
      if (sliceDims != null) {
        System.arraycopy(sliceDims, 0, planMaxMembers, dimensions.length, sliceCount);
        System.arraycopy(sliceSeqs, 0, planMembers, dimensions.length, sliceCount);
      }

      // 保存每一维的开始值
      for (int j = 0, len = dimensions.length - 1; j < len; ++j) {
        dimSeqIndex[j] = 1;
        planMembers[j] = allDimSeqs[j][1];
      }

      // dimOffsets[j] is the number of rows, after the first, that share index j: the product of
      // later sizes minus 1. Sizes [3, 4, 5] give [19, 4, 0].
      int[] dimOffsets = new int[dimensions.length];
      for (int j = dimensions.length - 2, offset = 1; j >= 0; j--) {
        offset *= dimSizes2[j + 1];
        dimOffsets[j] = offset - 1;
      }

      for (long row = 1; row <= curLength; row++) {
        // 切换到下一个查询点
        for (int j = dimensions.length - 1; j >= 0; j--) {
          if (dimSeqIndex[j] < dimSizes2[j]) {
            dimSeqIndex[j]++;
            planMembers[j] = allDimSeqs[j][dimSeqIndex[j]];
            break;
          } else {
            dimSeqIndex[j] = 1;
            planMembers[j] = allDimSeqs[j][1];
          }
        }

        // 有纬没有对应成员时跳过
        int j = 0, len = dimensions.length;
        // When a dimension's current member has no source list, the remaining rows under it are
        // skipped. row jumps to the end of that block, and later counters are set to their maximum
        // so the next increment carries into dimension j. With sizes [3, 4, 5] and j = 0 at row 1,
        // row becomes 20 and the walk continues at 21.
        for (; j < len; ++j) {
          if (planMembers[j] != null) {
            continue;
          }

          row += dimOffsets[j];
          for (int x = j + 1; x < len; ++x) {
            dimSeqIndex[x] = dimSizes2[x];
          }

          break;
        }

        if (j != len) continue;
        // values restarts from this matrix's identities for each row before other's cells are
        // folded in.
        System.arraycopy(fieldBuffer, 0, values, 0, values.length);
        other.aggregateDims(planMaxMembers, planMembers, fieldIndexes, values);
        aggregateScaled(row, values, digits, scales);
      }
    }
  }

  private void plusNumeric(NumericMatrix other, int[] dims,
                          int[][][] seqs, int[] plusDims, int[][] plusSeqs, int[] fieldIndexes) {
    // Follows the same row walk as plusFileMatrixCells, but reads other in its own dimensions,
    // with no combination plan and no reuse of earlier combinations.
    int[] combs = this.combinations;
    int combSize = combs.length;
    int sliceCount = plusDims == null? 0 : plusDims.length;

    // 计算两个矩阵字段放大倍数的差
    int[] digits = new int[fieldIndexes.length];
    long[] scales = new long[fieldIndexes.length]; 
    int[] digits1 = getDecimalDigits();
    int[] digits2 = other.getDecimalDigits();
    
    for (int j = 0, len = fieldIndexes.length; j < len; j++) {
      if (fieldIndexes[j] == -1) {
        scales[j] = 1;
        continue;
      }

      int digit = digits1[j] - digits2[fieldIndexes[j]];
      digits[j] = digit;
      long scaled = 1;
      if (digit < 0) digit = -digit;
      for (int i = 0; i < digit; i++) {
        scaled *= 10;
      }

      scales[j] = scaled;
    }

    // 为节省创建对象消耗，行记录申请了一次共用
    long[] values = new long[fieldIndexes.length];
    long[] fieldBuffer = initialValues();

    // 遍历每一个组合
    for (int i = 0; i < combSize; ++i) {
      enterPrevComb(i - 1);
      long curLength = this.curLength;
      int[] dims2 = this.curDims;
      int[] dimSizes2 = this.curSizes;
      int[][] seqs2 = this.curSeqs;

      int m = dims2.length;
      int[][][] allDimSeqs = new int[m][][];
      int[] maxDims;

      // Unlike plusFileMatrixCells, the lists are passed to other unchanged and use other's own
      // dimension numbers.
      for (int j = 0; j < m; ++j) {
        int curDim = dims2[j];
        if (seqs2[j] == null) {
          allDimSeqs[j] = seqs[curDim];
        } else {
          allDimSeqs[j] = mergeSeqs(seqs[curDim], seqs2[j]);
        }
      }

      maxDims = new int[m + sliceCount];
      for (int j = 0; j < m; j++) {
        int curDim = dims2[j];
        maxDims[j] = dims[curDim];
      }

      int[] dimSeqIndex = new int[m];
      int[][] planMembers = new int[m + sliceCount][];
      int[] planMaxMembers = maxDims;

      if (plusDims != null) {
        System.arraycopy(plusDims, 0, planMaxMembers, m, sliceCount);
        System.arraycopy(plusSeqs, 0, planMembers, m, sliceCount);
      }

      // 保存每一维的开始值
      for (int j = 0, len = m - 1; j < len; ++j) {
        dimSeqIndex[j] = 1;
        planMembers[j] = allDimSeqs[j][1];
      }

      int[] dimOffsets = new int[m];
      for (int j = m - 2, offset = 1; j >= 0; j--) {
        offset *= dimSizes2[j + 1];
        dimOffsets[j] = offset - 1;
      }

      for (long row = 1; row <= curLength; row++) {
        // 切换到下一个查询点
        for (int j = m - 1; j >= 0; j--) {
          if (dimSeqIndex[j] < dimSizes2[j]) {
            dimSeqIndex[j]++;
            planMembers[j] = allDimSeqs[j][dimSeqIndex[j]];
            break;
          } else {
            dimSeqIndex[j] = 1;
            planMembers[j] = allDimSeqs[j][1];
          }
        }

        // 有纬没有对应成员时跳过
        int j = 0, len = m;
        for (; j < len; ++j) {
          if (planMembers[j] != null) {
            continue;
          }

          row += dimOffsets[j];
          for (int x = j + 1; x < len; ++x) {
            dimSeqIndex[x] = dimSizes2[x];
          }

          break;
        }

        if (j != len) continue;
        System.arraycopy(fieldBuffer, 0, values, 0, values.length);
        other.aggregateDims(planMaxMembers, planMembers, fieldIndexes, values);
        aggregateScaled(row, values, digits, scales);
      }
    }
  }

  /**
   * Streams other's fixed-size records and turns each into a coordinate of this matrix plus scaled
   * values. These are added in batches of 16384 through plusCoords.
   */
  private void plusQueue(QueueMatrix other, int[] dims, Sequence[] searchExps,
                         int[] fieldIndexes, String opt) {
    // 计算两个矩阵字段放大倍数的差
    int[] digits = new int[fieldIndexes.length];
    long[] scales = new long[fieldIndexes.length]; 
    int[] digits1 = getDecimalDigits();
    int[] digits2 = other.getDecimalDigits();
    
    boolean isVoice = false; // 是否需要放缩
    for (int j = 0, len = fieldIndexes.length; j < len; j++) {
      if (fieldIndexes[j] == -1) {
        scales[j] = 1;
        continue;
      }

      int digit = digits1[j] - digits2[fieldIndexes[j]];
      digits[j] = digit;
      if (digit != 0) isVoice = true;
      long scaled = 1;
      if (digit < 0) digit = -digit;
      for (int i = 0; i < digit; i++) {
        scaled *= 10;
      }

      scales[j] = scaled;
    }
    
    int combLevelCount = baseMatrix.getDimensionCount();
    int[] others2DimSizes = baseMatrix.getDimensionSize();
    int[] others1DimSizes = other.getDimensionSize();
    int countOfDim = others1DimSizes.length;
    int[] dims2 = new int[dims.length];
    int[][] memberSeqs = new int[dims.length][];
    
    // dims are 1-based into other. memberSeqs[i] maps other's members to this dimension's members,
    // or, for an absent dimension, holds the single member that receives the data. An empty
    // selection or an out-of-range member ends the call without touching the file.
    for (int i = 0, len = dims2.length; i < len; ++i) {
      if (dims[i] > countOfDim) {
        MessageManager mm = EngineMessage.get();
        throw new RQException("plus" + mm.getMessage("function.invalidParam"));
      }

      Sequence sq = searchExps[i];
      int dimSeqLen = sq.length();
      int dim = dims[i] - 1;
      dims2[i] = dim;

      if (dim >= 0) {
        if (dimSeqLen == 0) {
          // 有空纬序列则跳过
          return;
        }

        if (dimSeqLen > others1DimSizes[dim]) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        // other纬上每个成员对应本矩阵纬的序号
        int[] uniqueDimSeq = new int[others1DimSizes[dim] + 1];
        memberSeqs[i] = uniqueDimSeq;
        for (int j = 1; j <= dimSeqLen; j++) {
          Object obj = sq.get(j);
          if (obj != null) {
            if (!(obj instanceof Number)) {
              MessageManager mm = EngineMessage.get();
              throw new RQException("plus" + mm.getMessage("function.invalidParam"));
            }
            uniqueDimSeq[j] = ((Number)obj).intValue();
          }
        }
      } else {
        // 全成员
        if (dimSeqLen != 1 || i >= combLevelCount) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        Object obj = sq.get(1);
        if (obj == null) {
          return;
        }

        if (!(obj instanceof Number)) {
          MessageManager mm = EngineMessage.get();
          throw new RQException("plus" + mm.getMessage("function.invalidParam"));
        }

        int[] uniqueDimSeq = new int[] {((Number)obj).intValue()};
        memberSeqs[i] = uniqueDimSeq;
        if (uniqueDimSeq[0] < 1 || uniqueDimSeq[0] > others2DimSizes[i]) {
          // 全成员序号非法
          return;
        }
      }
    }

    // 循环读入数据值并聚合
    int[] curIndex = new int[combLevelCount];
    long[] values = new long[fieldIndexes.length];
    System.arraycopy(initialValues(), 0 , values, 0, values.length);
    int size = other.getRecordLength();
    byte[] data = new byte[size];
    boolean needsMerge = opt == null || opt.indexOf('a') == -1;
    
    fileError = true;
    // The stream is opened before this file; the finally block closes the stream and then this
    // file.
    InputStream in = other.openInputStream();
    char[] collectSigns = this.collectSigns;
    
    try {
      openFile("rw", WriteBufSize);
      int ROWS = 1024 * 16;
      CoordBuffer coordsList = new CoordBuffer(ROWS);
      
      while (true) {
        int readByte = in.read(data);
        // A short read, including end of stream, ends the loop.
        if (readByte != size) break;
        // Records for which locateDimensions returns false are skipped.
        if (!other.locateDimensions(data, dims2, memberSeqs,
                            others2DimSizes, curIndex)) continue;

        other.fillValues(data, fieldIndexes, values, collectSigns, needsMerge);
        if (isVoice) {
          // 字段值的放缩
          scaleValues(values, digits, scales);
        }
        
        coordsList.add(curIndex, values);
        // Bounds memory: each full batch is written into all combinations before more records are
        // read.
        if (coordsList.size() == ROWS) {
          plusCoords(coordsList);
          coordsList.clear();
        }
      }
      
      if (coordsList.size() > 0) plusCoords(coordsList);
    } catch (IOException ex) {
      throw new RQException(ex.getMessage(), ex);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        throw new RQException(e.getMessage(), e);
      }

      resetCurrent();
      closeFile();
    }
    
    fileError = false;
  }
  
  /**
   * Rescales values in place by the same rule as aggregateScaled and leaves min and max sentinels
   * unchanged.
   */
  private void scaleValues(long[] values, int[] digits, long[] scales) {
    char[] collectSigns = this.collectSigns;
    
    for (int fIdx = 0, len = values.length; fIdx < len; fIdx++) {
      int scale = digits[fIdx];
      
      switch (collectSigns[fIdx]) {
      case '1':
      case '0':
      case '2':
        if (scale > 0) values[fIdx] *= scales[fIdx];
        else if (scale < 0) values[fIdx] /= scales[fIdx];
        break;
      case 'i':
        if (values[fIdx] != Long.MAX_VALUE) {
          if (scale > 0) values[fIdx] *= scales[fIdx];
          else if (scale < 0) values[fIdx] /= scales[fIdx];
        }
        break;
      case 'a':
        if (values[fIdx] != Long.MIN_VALUE) {
          if (scale > 0) values[fIdx] *= scales[fIdx];
          else if (scale < 0) values[fIdx] /= scales[fIdx];
        }
        break;
      default:
        throw new RuntimeException(); // Unknown aggr
      }
    }
  }

  /**
   * seqs is indexed by this dimension's members from 1. Each group of seqs2 gets the sorted union
   * of its members' lists, or null when none has any. Example: seqs [null, [2], [5], [1, 4]] and
   * starts [1, 3] give [null, [2, 5], [1, 4]].
   */
  private int[][] mergeSeqs(int[][] seqs, int[] seqs2) {
    // 按seqs2的分层合并seqs中的成员
    int dimSeqsLen = seqs.length;
    int[][] combSeqs = new int[seqs2.length + 1][];

    IntArrayList memberList = new IntArrayList();
    for (int currentLevel = 1, len = seqs2.length; currentLevel <= len; currentLevel++) {
      int sIndex = seqs2[currentLevel - 1], eIndex;
      if (currentLevel < len) {
        eIndex = seqs2[currentLevel];
      } else {
        eIndex = dimSeqsLen;
      }

      for (int j = sIndex; j < eIndex; j++) {
        int[] curSeqs = seqs[j];
        if (curSeqs != null) memberList.addAll(curSeqs);
      }

      if (memberList.size() > 0) {
        combSeqs[currentLevel] = memberList.toIntArray();
        Arrays.sort(combSeqs[currentLevel]);
        memberList.clear();
      }
    }

    return combSeqs;
  }
  
  // 返回dimSeqs[dim]中第一个能使plusSeq按层完整包含的级别
  private int seqCountFor(int dim, int[] plusSeq) {
    // Applies the same whole-group test as mapIndexes to each level from 1 upward. The first level
    // where plusSeq splits into whole groups is returned, otherwise the full level.
    if (dim < 0) return 0;
    if (dimSeqs == null) return 1;
    int[][] levels = dimSeqs[dim];
    if (levels == null) return 1;
    int dimLen = baseMatrix.getDimensionSize()[dim];

    for (int i = 0, len = plusSeq.length, count = levels.length; i < count; ++i) {
      boolean goon = true;
      int[] levelCluster = levels[i];
      int clusterLen = levelCluster.length;

      for (int j = 0; j < len; ++j) {
        int level = plusSeq[j];
        int memberIndex = Arrays.binarySearch(levelCluster, level);
        if (memberIndex < 0) {
          goon = false;
          break;
        }
        memberIndex++;

        // bValue是此层在原始的纬尺寸上的最后一个成员
        int bValue = memberIndex < clusterLen ?
          levelCluster[memberIndex] - 1 : dimLen;

        // 此层的成员必须连续地出现在plusSeq中
        j += bValue - level;
        if (j >= len || plusSeq[j] != bValue) {
          goon = false;
          break;
        }
      }

      if (goon) return i + 1;
    }

    return levels.length + 1;
  }

  // 在curComb之前的组合中找一个各纬级别都不低于它且成员数不超过maxSize的最小组合，返回其组合号，找不到返回-1
  private int findBaseComb(int curComb, long maxSize) {
    // curComb is an index into combinations here, and only earlier entries are considered. On
    // equal sizes the entry nearer the front wins; -1 means none, which callers test with > 0.
    int[] sizes = parseLevelCombination(levelCounts, combinations[curComb]);
    int len = sizes.length, baseComb = -1;
    long size = maxSize;

    for (int i = curComb - 1; i >= 0; i--) {
      int[] dimSizes =  parseLevelCombination(levelCounts, combinations[i]);
      
      // 每一纬判断
      int j;
      for (j = 0; j < len; ++j) {
        if (dimSizes[j] < sizes[j]) break;
      }

      if (j < len) continue;
      long aSize = combSize(dimSizes);
      if (aSize > size) continue;
      size = aSize;
      baseComb = combinations[i];
    }

    return baseComb;
  }

  private void mergeRowsFromComb(int smallComb) {
    try {
      // Pending writes are pushed to disk because a second FileMatrix2, opened on the same file,
      // reads the source rows.
      bufFile.flush();
    } catch (IOException e) {
      throw new RQException(e.getMessage(), e);
    }

    FileMatrix2 other = new FileMatrix2(fileName);
    long[] fieldBuffer = initialValues();
    long[] values = new long[fieldBuffer.length];
    int[] dimSizes = baseMatrix.getDimensionSize();

    try {
      other.openFile("r", ReadForWriteBufSize);
      // other is positioned at smallComb, while this instance stays on the combination being
      // rebuilt.
      other.enterCombinationAt(smallComb);
      // 当前组合的信息
      long curLength = this.curLength;
      int[] curDims = this.curDims;
      int[] curSizes = this.curSizes;
      int[][] curSeqs = this.curSeqs;

      int m = curDims.length;
      int[] combDims = other.curDims;
      int[][] combSeqs = other.curSeqs;
      int[] otherDims = new int[m]; // 当前组合各纬在other组合中的下标
      int[][][] allDimSeqs = new int[m][][];
      
      for (int j = 0; j < m; ++j) {
        int curDim = curDims[j];
        // Each dimension of the current combination is also present in smallComb, whose levels are
        // at least as high. indexOf therefore finds it, and expandSeqs lists the smallComb groups
        // that fall inside each group here.
        otherDims[j] = MatrixUtil.indexOf(combDims, curDim);
        allDimSeqs[j] = expandSeqs(dimSizes[curDim], curSeqs[j], combSeqs[otherDims[j]]);
      }

      int[] dimSeqIndex = new int[m];
      int[][] planMembers = new int[m][];

      // 保存每一维的开始值
      for (int j = 0, len = m - 1; j < len; j++) {
        dimSeqIndex[j] = 1;
        planMembers[j] = allDimSeqs[j][1];
      }

      for (long row = 1; row <= curLength; row++) {
        // 切换到下一个查询点
        for (int j = m - 1; j >= 0; j--) {
          if (dimSeqIndex[j] < curSizes[j]) {
            dimSeqIndex[j]++;
            planMembers[j] = allDimSeqs[j][dimSeqIndex[j]];
            break;
          } else {
            dimSeqIndex[j] = 1;
            planMembers[j] = allDimSeqs[j][1];
          }
        }

        System.arraycopy(fieldBuffer, 0, values, 0, values.length);
        other.aggregateDimsNoSlice(otherDims, planMembers, values);
        // The row is overwritten rather than merged, because the smallComb rows already hold the
        // totals this row summarises.
        writeRowValues(row, values);
      }
    } finally {
      other.closeFile();
    }
  }
}
