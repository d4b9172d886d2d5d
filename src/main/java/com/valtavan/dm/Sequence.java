package com.valtavan.dm;

import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.IRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Escape;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 序列，成员位置从1开始
 *
 */
public class Sequence implements Externalizable, IRecord {
	private static final long serialVersionUID = 0x02010000;

	/**
	 * Written first by writeExternal and serialize, so that a later layout can be told apart.
	 */
	private static final byte VERSION = 1;

	protected ListBase1 mems; // 成员
	private int current; // 当前成员的序号，0表示没有当前成员

	/**
	 * The level fields name the levels from the top down; rootNodes[i] and its subs at depth k
	 * belong to levelInfo[k]. Level nodes set by setRootLevelNodes may come without names.
	 */
	String []levelInfo; // 层次字段名
	private LevelNode []rootNodes; // 层次树的根节点

	/**
	 * 建立一个空序列
	 */
	public Sequence() {
		mems = new ListBase1(8);
	}

	/**
	 * 建立一个空序列
	 * @param capacity 初始容量
	 */
	public Sequence(int capacity) {
		mems = new ListBase1(capacity);
	}

	/**
	 * 建立由start到end的整数序列，start大于end时为递减序列
	 * @param start 起始值，包含
	 * @param end 结束值，包含
	 */
	public Sequence(int start, int end) {
		int step = start <= end ? 1 : -1;
		mems = new ListBase1((end - start) * step + 1);
		for (int i = start; ; i += step) {
			mems.add(Integer.valueOf(i));
			if (i == end) break;
		}
	}

	/**
	 * 建立一个与seq成员相同的序列
	 * @param seq 源序列
	 */
	public Sequence(Sequence seq) {
		mems = new ListBase1(seq.length());
		mems.addAll(seq.mems);
	}

	private static RQException indexError(int index) {
		MessageManager mm = EngineMessage.get();
		return new RQException(index + mm.getMessage("engine.indexOutofBound"));
	}

	/**
	 * 取成员
	 * @param index 位置，从1开始
	 * @return Object
	 */
	public Object get(int index) {
		if (index < 1 || index > mems.size()) {
			throw indexError(index);
		}
		return mems.get(index);
	}

	/**
	 * 取多个位置上的成员组成新序列
	 * @param pos 位置序列
	 * @return Sequence
	 */
	public Sequence get(Sequence pos) {
		int []index = pos.toIntArray();
		Sequence result = new Sequence(index.length);
		for (int i : index) {
			result.mems.add(get(i));
		}
		return result;
	}

	/**
	 * 返回成员数
	 */
	public int length() {
		return mems.size();
	}

	/**
	 * 返回非空成员数
	 */
	public int count() {
		int n = 0;
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			if (mems.get(i) != null) ++n;
		}
		return n;
	}

	/**
	 * 在最后追加一个成员
	 * @param obj 成员
	 */
	public void add(Object obj) {
		mems.add(obj);
	}

	/**
	 * 在最后追加seq的全部成员
	 * @param seq 序列
	 */
	public void addAll(Sequence seq) {
		if (seq != null) mems.addAll(seq.mems);
	}

	/**
	 * 在pos位置插入成员
	 * @param pos 位置，范围为1..长度+1，0表示追加到最后
	 * @param obj 成员
	 */
	public void insert(int pos, Object obj) {
		int size = mems.size();
		if (pos == 0) pos = size + 1;
		if (pos < 1 || pos > size + 1) {
			throw indexError(pos);
		}
		mems.add(pos, obj);
	}

	/**
	 * 设置index位置的成员，index超过长度时序列以null补齐
	 * @param index 位置，从1开始
	 * @param obj 成员
	 */
	public void set(int index, Object obj) {
		if (index < 1) {
			throw indexError(index);
		}

		ListBase1 mems = this.mems;
		int size = mems.size();
		if (index <= size) {
			mems.set(index, obj);
		} else {
			mems.ensureCapacity(index);
			for (; size < index - 1; ++size) {
				mems.add(null);
			}
			mems.add(obj);
		}
	}

	/**
	 * 删除index位置的成员
	 * @param index 位置，从1开始
	 */
	public void delete(int index) {
		if (index < 1 || index > mems.size()) {
			throw indexError(index);
		}
		mems.remove(index);
	}

	/**
	 * 删除成员。seq为整数序列时按位置删除，否则删除与seq的成员相等的成员，每个seq成员删除一个
	 * @param seq 位置序列或成员序列
	 */
	public void delete(Sequence seq) {
		if (seq == null || seq.length() == 0) return;

		int []index = positionsOf(seq);
		for (int i : index) {
			if (i < 1 || i > mems.size()) {
				throw indexError(i);
			}
		}

		Arrays.sort(index);
		mems.removeIndices(index);
	}

	/**
	 * Positions named by an integer sequence, or else the positions of members equal to seq's
	 * members. A member found for one element of seq is not taken again for another.
	 */
	private int[] positionsOf(Sequence seq) {
		if (seq.isIntSequence()) {
			return seq.toIntArray();
		}

		ListBase1 mems = this.mems;
		int size = mems.size();
		boolean []used = new boolean[size + 1];
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 1, count = seq.length(); i <= count; ++i) {
			Object obj = seq.mems.get(i);
			for (int p = 1; p <= size; ++p) {
				if (!used[p] && Variant.isEquals(mems.get(p), obj)) {
					used[p] = true;
					list.add(p);
					break;
				}
			}
		}

		int []index = new int[list.size()];
		for (int i = 0; i < index.length; ++i) {
			index[i] = list.get(i);
		}
		return index;
	}

	private boolean isIntSequence() {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (!(obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除全部成员
	 */
	public void clear() {
		mems.clear();
	}

	/**
	 * 删除全部成员，同时清除当前成员和层次信息
	 * @param opt 选项
	 */
	public void reset(String opt) {
		mems.clear();
		current = 0;
		levelInfo = null;
		rootNodes = null;
	}

	/**
	 * 去除冗余空间
	 */
	public void trimToSize() {
		mems.trimToSize();
	}

	public void ensureCapacity(int capacity) {
		mems.ensureCapacity(capacity);
	}

	/**
	 * 返回成员组成的整数数组
	 * @return int[]
	 */
	public int[] toIntArray() {
		ListBase1 mems = this.mems;
		int size = mems.size();
		int []values = new int[size];
		for (int i = 1; i <= size; ++i) {
			Object obj = mems.get(i);
			if (!(obj instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.needIntSeries"));
			}
			values[i - 1] = ((Number)obj).intValue();
		}
		return values;
	}

	/**
	 * 判断序列是否包含obj
	 * @param obj 值
	 * @param isSorted 序列是否已按升序排列，是则用二分法查找
	 * @return boolean
	 */
	public boolean contains(Object obj, boolean isSorted) {
		if (isSorted) {
			return binarySearch(obj) > 0;
		} else {
			return firstIndexOf(obj) > 0;
		}
	}

	/**
	 * 用二分法查找obj，序列须已按升序排列
	 * @return 位置，找不到时返回0
	 */
	private int binarySearch(Object obj) {
		ListBase1 mems = this.mems;
		int low = 1, high = mems.size();
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int r = Variant.compare(mems.get(mid), obj, true);
			if (r < 0) {
				low = mid + 1;
			} else if (r > 0) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return 0;
	}

	/**
	 * 返回第一个与obj相等的成员的位置
	 * @param obj 值
	 * @return int 找不到时返回0
	 */
	public int firstIndexOf(Object obj) {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			if (Variant.isEquals(mems.get(i), obj)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 取obj在序列中的位置
	 * @param obj 值
	 * @param opt 选项，a：返回所有位置组成的序列，b：序列已按升序排列，用二分法查找
	 * @return Object 位置，找不到时返回null；有a选项时返回序列
	 */
	public Object pos(Object obj, String opt) {
		if (opt != null && opt.indexOf('a') != -1) {
			Sequence result = new Sequence();
			ListBase1 mems = this.mems;
			for (int i = 1, size = mems.size(); i <= size; ++i) {
				if (Variant.isEquals(mems.get(i), obj)) {
					result.add(Integer.valueOf(i));
				}
			}
			return result;
		}

		boolean isSorted = opt != null && opt.indexOf('b') != -1;
		int index = isSorted ? binarySearch(obj) : firstIndexOf(obj);
		return index > 0 ? Integer.valueOf(index) : null;
	}

	/**
	 * 求与seq的交集，成员的次序同本序列
	 * @param seq 序列
	 * @param isSorted 两个序列是否都已按升序排列
	 * @return Sequence
	 */
	public Sequence isect(Sequence seq, boolean isSorted) {
		ListBase1 mems = this.mems;
		ListBase1 other = seq.mems;
		int size = mems.size();
		int size2 = other.size();
		Sequence result = new Sequence(Math.min(size, size2));
		if (isSorted) {
			for (int i = 1, j = 1; i <= size && j <= size2; ) {
				Object obj = mems.get(i);
				int r = Variant.compare(obj, other.get(j), true);
				if (r == 0) {
					result.add(obj);
					++i;
					++j;
				} else if (r < 0) {
					++i;
				} else {
					++j;
				}
			}
		} else {
			// Each member of seq matches at most one member here, so [1,1,2] and [1,2] give [1,2].
			boolean []used = new boolean[size2 + 1];
			for (int i = 1; i <= size; ++i) {
				Object obj = mems.get(i);
				for (int j = 1; j <= size2; ++j) {
					if (!used[j] && Variant.isEquals(obj, other.get(j))) {
						used[j] = true;
						result.add(obj);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 复制序列，新序列与本序列的成员和层次信息相同
	 * @param opt 选项
	 * @return Sequence
	 */
	public Sequence dup(String opt) {
		Sequence result = new Sequence(this);
		result.levelInfo = levelInfo;
		result.setLevelCodes(levelCodes());
		return result;
	}

	/**
	 * 本序列为1..n中的位置，返回长为n的序列，第pos(i)个成员为i，没有出现的位置为null
	 * @param n 长度
	 * @return Sequence
	 */
	public Sequence inv(int n) {
		Sequence result = new Sequence(n);
		ListBase1 dst = result.mems;
		for (int i = 0; i < n; ++i) {
			dst.add(null);
		}

		int []pos = toIntArray();
		for (int i = 0; i < pos.length; ++i) {
			if (pos[i] < 1 || pos[i] > n) {
				throw indexError(pos[i]);
			}
			dst.set(pos[i], Integer.valueOf(i + 1));
		}
		return result;
	}

	/**
	 * 返回成员次序颠倒的序列
	 * @return Sequence
	 */
	public Sequence rvs() {
		ListBase1 mems = this.mems;
		int size = mems.size();
		Sequence result = new Sequence(size);
		for (int i = size; i > 0; --i) {
			result.mems.add(mems.get(i));
		}
		return result;
	}

	/**
	 * 返回第一个非空成员
	 * @return Object 都为空时返回null
	 */
	public Object ifn() {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (obj != null) return obj;
		}
		return null;
	}

	/**
	 * 求和，空成员不参加运算
	 * @return Object 没有非空成员时返回null
	 */
	public Object sum() {
		Object result = null;
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			result = Variant.add(result, mems.get(i));
		}
		return result;
	}

	/**
	 * 求平方和，空成员不参加运算
	 * @return Object 没有非空成员时返回null
	 */
	public Object sum2() {
		Object result = null;
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			result = Variant.add(result, Variant.square(mems.get(i)));
		}
		return result;
	}

	/**
	 * 求最大值，空成员不参加比较
	 * @return Object 没有非空成员时返回null
	 */
	public Object max() {
		return extreme(1);
	}

	/**
	 * 求最小值，空成员不参加比较
	 * @return Object 没有非空成员时返回null
	 */
	public Object min() {
		return extreme(-1);
	}

	private Object extreme(int sign) {
		Object result = null;
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (obj != null && (result == null || Variant.compare(obj, result, true) * sign > 0)) {
				result = obj;
			}
		}
		return result;
	}

	/**
	 * 返回当前成员的序号
	 * @return int 0表示没有当前成员
	 */
	public int getCurrentIndex() {
		return current;
	}

	/**
	 * 设置当前成员，计算时字段引用取当前成员的值
	 * @param index 序号，0表示没有当前成员
	 */
	public void setCurrent(int index) {
		current = index;
	}

	/**
	 * 把成员用逗号连成串，成员为序列时写成[...]，由toSeries读回
	 */
	public String toString() {
		return toString(",", null);
	}

	/**
	 * 把成员连成串，成员为序列时写成[...]
	 * @param sep 分隔符
	 * @param opt 选项，d：串成员加引号
	 * @return String
	 */
	public String toString(String sep, String opt) {
		boolean quote = opt != null && opt.indexOf('d') != -1;
		StringBuffer sb = new StringBuffer();
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			if (i > 1) sb.append(sep);
			Object obj = mems.get(i);
			if (obj instanceof Sequence) {
				sb.append('[').append(((Sequence)obj).toString(",", opt)).append(']');
			} else if (quote && obj instanceof String) {
				sb.append(Escape.addEscAndQuote((String)obj));
			} else {
				sb.append(Variant.toString(obj));
			}
		}
		return sb.toString();
	}

	/**
	 * 把串按分隔符拆成序列，引号和括号中的分隔符不拆分。[...]拆成子序列，引号中的内容为串，
	 * 其它的项解析成值
	 * @param str 串
	 * @param sep 分隔符，为空时用逗号
	 * @param opt 选项
	 * @return Sequence
	 */
	public static Sequence toSeries(String str, String sep, Object opt) {
		if (sep == null || sep.length() == 0) sep = ",";
		ArrayList<String> items = new ArrayList<String>();
		if (sep.length() == 1) {
			ArgumentTokenizer at = new ArgumentTokenizer(str, sep.charAt(0));
			while (at.hasMoreTokens()) {
				items.add(at.nextToken());
			}
		} else if (str != null && str.length() > 0) {
			int start = 0;
			for (int end; (end = Sentence.indexOf(str, sep, start, Sentence.IGNORE_QUOTE)) != -1; start = end + sep.length()) {
				items.add(str.substring(start, end));
			}
			items.add(str.substring(start));
		}

		Sequence result = new Sequence(items.size());
		for (String item : items) {
			String text = item.trim();
			int len = text.length();
			if (len > 1 && text.charAt(0) == '[' && text.charAt(len - 1) == ']') {
				result.add(toSeries(text.substring(1, len - 1), ",", opt));
			} else if (len > 1 && text.charAt(0) == '"' && text.charAt(len - 1) == '"') {
				result.add(Escape.removeEscAndQuote(text));
			} else {
				result.add(Variant.parse(item));
			}
		}
		return result;
	}

	/**
	 * 返回层次字段名，没有层次信息时返回null
	 * @return String[]
	 */
	public String[] getLevelInfo() {
		return levelInfo;
	}

	/**
	 * 返回层次树的根节点
	 * @return LevelNode[]
	 */
	public LevelNode[] getRootLevelNodes() {
		return rootNodes;
	}

	/**
	 * 设置层次树的根节点
	 * @param nodes 根节点
	 */
	public void setRootLevelNodes(LevelNode []nodes) {
		rootNodes = nodes;
	}

	/**
	 * 取给定层次上各节点的首成员位置
	 * @param levelName 层次字段名
	 * @return Sequence 按节点次序排列的位置
	 */
	public Sequence plevel(String levelName) {
		String []levelInfo = this.levelInfo;
		int depth = -1;
		if (levelInfo != null) {
			for (int i = 0; i < levelInfo.length; ++i) {
				if (levelInfo[i].equals(levelName)) {
					depth = i;
					break;
				}
			}
		}

		if (depth == -1 || rootNodes == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("plevel" + mm.getMessage("function.invalidParam"));
		}

		Sequence result = new Sequence();
		addStarts(rootNodes, depth, result);
		return result;
	}

	private static void addStarts(LevelNode []nodes, int depth, Sequence result) {
		if (nodes == null) return;
		for (LevelNode node : nodes) {
			if (depth == 0) {
				result.add(Integer.valueOf(node.getStart()));
			} else {
				addStarts(node.getSubs(), depth - 1, result);
			}
		}
	}

	/**
	 * The tree is kept as ints: for each node list its length (-1 for none), then for each node its
	 * start, its end and its subs in the same way. seq and parent follow from the layout.
	 */
	private static int[] encodeNodes(LevelNode []nodes) {
		if (nodes == null) return null;
		ArrayList<Integer> codes = new ArrayList<Integer>();
		encodeNodes(nodes, codes);
		int []result = new int[codes.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = codes.get(i);
		}
		return result;
	}

	private static void encodeNodes(LevelNode []nodes, ArrayList<Integer> codes) {
		if (nodes == null) {
			codes.add(-1);
			return;
		}

		codes.add(nodes.length);
		for (LevelNode node : nodes) {
			codes.add(node.getStart());
			codes.add(node.getEnd());
			encodeNodes(node.getSubs(), codes);
		}
	}

	private static LevelNode[] decodeNodes(int []codes, int []pos, LevelNode parent) {
		int count = codes[pos[0]++];
		if (count == -1) return null;

		LevelNode []nodes = new LevelNode[count];
		for (int i = 0; i < count; ++i) {
			int start = codes[pos[0]++];
			int end = codes[pos[0]++];
			LevelNode node = new LevelNode(parent, i + 1, start, end);
			node.setSubs(decodeNodes(codes, pos, node));
			nodes[i] = node;
		}
		return nodes;
	}

	int[] levelCodes() {
		return encodeNodes(rootNodes);
	}

	void setLevelCodes(int []codes) {
		rootNodes = codes == null ? null : decodeNodes(codes, new int[1], null);
	}

	/**
	 * 把序列写成字节数组，由fillRecord读回
	 * @return byte[]
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeByte(VERSION);

		ListBase1 mems = this.mems;
		int size = mems.size();
		out.writeInt(size);
		for (int i = 1; i <= size; ++i) {
			out.writeObject(mems.get(i), true);
		}

		out.writeStrings(levelInfo);
		out.writeObject(levelCodes(), false);
		return out.toByteArray();
	}

	/**
	 * 由serialize写出的字节数组恢复序列
	 * @param buf 字节数组
	 */
	public void fillRecord(byte []buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		in.readByte();

		int size = in.readInt();
		ListBase1 mems = new ListBase1(size);
		for (int i = 0; i < size; ++i) {
			mems.add(in.readObject(true));
		}
		this.mems = mems;

		levelInfo = in.readStrings();
		setLevelCodes((int[])in.readObject(false));
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);

		ListBase1 mems = this.mems;
		int size = mems.size();
		out.writeInt(size);
		for (int i = 1; i <= size; ++i) {
			out.writeObject(mems.get(i));
		}

		out.writeObject(levelInfo);
		out.writeObject(levelCodes());
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte();

		int size = in.readInt();
		ListBase1 mems = new ListBase1(size);
		for (int i = 0; i < size; ++i) {
			mems.add(in.readObject());
		}
		this.mems = mems;

		levelInfo = (String[])in.readObject();
		setLevelCodes((int[])in.readObject());
	}

	// ---- 授权：产品1程序、2 gexcel、3清单、4报表、7 olap各登记一个授权文件，格式见ide.manager.lic.License ----

	/**
	 * 系统属性，指定发行方校验公钥的文件（X.509编码的RSA公钥）。没有公钥时任何授权和签名都不能通过校验
	 */
	private static final String LICENSE_KEY = "license.publicKey";

	private static final com.valtavan.ide.manager.lic.License []licenses = new com.valtavan.ide.manager.lic.License[8];

	/**
	 * 读入产品的授权文件，校验发行方签名、所属产品、操作系统、绑定的IP、有效期和CPU数，
	 * 有一项不符时抛出异常，此产品此后没有授权
	 * @param product 产品
	 * @param fileName 授权文件名
	 */
	public static synchronized void setLicenseFile(byte product, String fileName) {
		boolean inRange = product > 0 && product < licenses.length;
		if (inRange) licenses[product] = null;

		com.valtavan.ide.manager.lic.License lic = new com.valtavan.ide.manager.lic.License();
		try {
			lic.read(fileName);
			lic.check();
		} catch (RQException e) {
			throw e;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}

		MessageManager mm = EngineMessage.get();
		if (!inRange || lic.getPart() != product) {
			throw new RQException(mm.getMessage("license.otherPart"));
		}
		if (!lic.checkExpiration()) {
			throw new RQException(mm.getMessage("license.expired"));
		}
		int cpus = Runtime.getRuntime().availableProcessors();
		if (lic.hasServerLimit() && lic.getEnabledCPUNum() > 0 && cpus > lic.getEnabledCPUNum()) {
			throw new RQException(mm.getMessage("license.cpuNum", Short.toString(lic.getEnabledCPUNum()), Integer.toString(cpus)));
		}
		licenses[product] = lic;
	}

	/**
	 * 取产品在效期内的授权，没有时返回null
	 */
	private static com.valtavan.ide.manager.lic.License getLicense(byte product) {
		com.valtavan.ide.manager.lic.License lic = product > 0 && product < licenses.length ? licenses[product] : null;
		return lic != null && lic.checkExpiration() ? lic : null;
	}

	/**
	 * 产品的授权是否含有功能点，没有授权时返回false
	 */
	public static boolean getFunctionPoint(byte product, int point) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic != null && lic.getFunctionPoint(point);
	}

	/**
	 * 取产品授权的保留值，index为0到7，没有授权时返回0
	 */
	public static int getReserved(byte product, int index) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getReserved(index);
	}

	/**
	 * 取授权类型（0开发版、1服务器、2运行时），没有授权时返回-1
	 */
	public static byte getType(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? -1 : lic.getType();
	}

	public static int getLicID(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getLicID();
	}

	public static String getProductName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProductName();
	}

	public static String getProviderName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProviderName();
	}

	public static String getProviderHTTP(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProviderHTTP();
	}

	public static String getProviderTel(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProviderTel();
	}

	public static String getProviderLogo(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProviderLogo();
	}

	public static String getCopyright(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getCopyright();
	}

	public static String getIntegratorName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getIntegratorName();
	}

	public static String getCustomerName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getCustomerName();
	}

	public static String getProjectName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProjectName();
	}

	public static String getPrompt(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getPrompt();
	}

	public static String getOsName(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getOsName();
	}

	public static String getBindingIPs(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getBindingIPs();
	}

	public static int getEnabledCPUNum(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getEnabledCPUNum();
	}

	public static int getConcurrentTaskNum(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getConcurrentTaskNum();
	}

	public static int[] getProperties(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? null : lic.getProperties();
	}

	/**
	 * 取生效时间（秒），没有授权时返回0
	 */
	public static int getEffectTime(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getEffectTime();
	}

	/**
	 * 取到期时间（秒），没有授权时返回0
	 */
	public static int getExpirationTime(byte product) {
		com.valtavan.ide.manager.lic.License lic = getLicense(product);
		return lic == null ? 0 : lic.getExpirationTime();
	}

	/**
	 * 授权只能用发行方的私钥加密生成，本系统不持有私钥，总是抛出异常
	 */
	public static byte[] encryptLic(byte []text) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("license.issuerOnly"));
	}

	/**
	 * 用发行方公钥还原授权密文
	 * @param cipher 密文
	 * @return 明文
	 * @throws RQException 没有公钥或不能通过校验时
	 */
	public static byte[] decryptLic(byte []cipher) {
		MessageManager mm = EngineMessage.get();
		java.security.interfaces.RSAPublicKey key = getIssuerKey();
		if (key == null) {
			throw new RQException(mm.getMessage("license.noKey", LICENSE_KEY));
		}
		byte []text = decrypt(cipher, key);
		if (text == null) {
			throw new RQException(mm.getMessage("license.notVerified"));
		}
		return text;
	}

	/**
	 * 用发行方公钥还原激活码或签名（128字节）
	 * @return 明文，没有公钥或不能通过校验时返回null
	 */
	public static byte[] decryptActOrSig(byte []cipher) {
		java.security.interfaces.RSAPublicKey key = getIssuerKey();
		return key == null ? null : decrypt(cipher, key);
	}

	/**
	 * 读系统属性license.publicKey指定的公钥文件，没有或读不出时返回null
	 */
	private static java.security.interfaces.RSAPublicKey getIssuerKey() {
		String file = System.getProperty(LICENSE_KEY);
		if (file == null || file.trim().length() == 0) return null;
		try {
			byte []encoded = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file.trim()));
			java.security.KeyFactory kf = java.security.KeyFactory.getInstance("RSA");
			return (java.security.interfaces.RSAPublicKey)kf.generatePublic(new java.security.spec.X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 密文按公钥模长（1024位的公钥为128字节）分段，每段作为无符号整数用公钥还原后仍取模长的字节：
	 * 首字节为此段明文的长度（小于模长，因此小于模数），其后为明文，余下的字节为0。
	 * 各段明文依次相连
	 * @return 明文，格式不符时返回null
	 */
	private static byte[] decrypt(byte []cipher, java.security.interfaces.RSAPublicKey key) {
		java.math.BigInteger n = key.getModulus();
		int k = (n.bitLength() + 7) / 8;
		if (cipher == null || cipher.length == 0 || cipher.length % k != 0) return null;

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(cipher.length);
		for (int pos = 0; pos < cipher.length; pos += k) {
			java.math.BigInteger c = new java.math.BigInteger(1, Arrays.copyOfRange(cipher, pos, pos + k));
			if (c.compareTo(n) >= 0) return null;

			byte []m = c.modPow(key.getPublicExponent(), n).toByteArray();
			byte []block = new byte[k];
			int len = Math.min(m.length, k);
			System.arraycopy(m, m.length - len, block, k - len, len);

			int textLen = block[0] & 0xFF;
			if (textLen >= k) return null;
			for (int i = textLen + 1; i < k; ++i) {
				if (block[i] != 0) return null;
			}
			out.write(block, 1, textLen);
		}
		return out.toByteArray();
	}
}
