/*
 * Implements the engine's sequence: a 1-based member list with a current-member pointer and an
 * optional level tree. On top of these it provides lookup, set algebra, sorting, grouping,
 * reshaping of record sequences, and combining of several sequences. Expression evaluation pushes
 * the sequence on the context's compute stack and steps current through the members, restoring it
 * afterward, so field references read the current member. The level tree is held as LevelNode
 * objects and flattened to an int array for serialization and copying. Static methods at the end
 * keep one License per product and answer queries from it.
 */
package com.valtavan.dm;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.IRecord;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Escape;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.expression.Expression;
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
	/**
	 * calc, run and filter save and restore this value. A nested evaluation on the same sequence
	 * therefore leaves the outer position intact.
	 */
	private int current; // 当前成员的序号，0表示没有当前成员

	/**
	 * The level fields name the levels from the top down; rootNodes[i] and its subs at depth k
	 * belong to levelInfo[k]. Level nodes set by setRootLevelNodes may come without names.
	 */
	String []levelInfo; // 层次字段名
	/**
	 * Built by setLevelInfo and copied through levelCodes and setLevelCodes. Cleared by reset or
	 * by setLevelInfo with null.
	 */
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
		// For 5..3 the step is -1 and the capacity is (3-5)*-1+1 = 3. The loop adds 5, 4, 3 and
		// stops when i reaches end. When start equals end there is one member.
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
		// Builds the out-of-range message from the bad index; callers throw the result.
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
		// Each position goes through get, so any bad position throws and no partial result is
		// returned.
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
		// A position of 0 means append: insert(0,x) on a 3-member sequence inserts at 4.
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
			// Past the end the gap is filled with null. With 2 members, set(5,x) adds null at 3
			// and 4, then x at 5.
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

		// All positions are checked before anything is removed, so a bad one leaves the sequence
		// unchanged. Sorting gives the ascending order that removeIndices needs.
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
		// Only members of whole-number types make seq a list of positions. Any other member, a
		// Double included, makes the whole argument a list of values to match.
		if (seq.isIntSequence()) {
			return seq.toIntArray();
		}

		ListBase1 mems = this.mems;
		int size = mems.size();
		// used stops two equal members of seq from taking the same position. Deleting [a,a] from
		// [a,b,a] marks position 1 and then position 3.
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
			// Any Number is accepted and truncated by intValue, so 2.7 becomes 2. A non-number,
			// null included, throws.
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
			// The binary search relies on ascending order. On unsorted data it can miss a member
			// that is present.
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
			// The unsigned shift keeps the midpoint right even if low+high passes
			// Integer.MAX_VALUE. With several equal members, any one of them may be returned.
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
	 * 返回不同的成员，按首次出现的次序；成员相等按==，1与1.0是同一个值，null也算一个值
	 * @param opt 选项，o：序列已按值排好，只与前一个值比较
	 * @return Sequence
	 */
	public Sequence id(String opt) {
		boolean isOrdered = opt != null && opt.indexOf('o') != -1;
		int len = length();
		Sequence result = new Sequence();
		for (int i = 1; i <= len; ++i) {
			Object v = get(i);
			// Without o, each value is searched for in the result so far. With o, only the last
			// kept value is compared, so [1,1,2,1] gives [1,2,1].
			boolean isNew = isOrdered ? result.length() == 0 || !Variant.isEquals(result.get(result.length()), v)
				: result.firstIndexOf(v) == 0;
			if (isNew) result.add(v);
		}
		return result;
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
		// With b the position found may be any one of several equal members, not necessarily the
		// first.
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
			// A merge walk over two ascending lists. The side with the smaller member advances,
			// and a match advances both sides, so each match pairs one member from each side.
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
		// Rebuilding the tree from its int codes gives the copy its own LevelNode objects. The
		// level name array itself is shared.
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
			// Example: [3,1].inv(3) gives [2,null,1]. A repeated position keeps the later index.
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
			// The total starts at null, and each member goes through Variant.add, which decides
			// how a null member combines with the total.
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
			// A sign of 1 keeps a member that compares greater, and -1 keeps one that compares
			// smaller. Only a strict win replaces the result, so on a tie the earlier member
			// stays.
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
				// A nested sequence is always joined with ",", whatever sep is. It takes the same
				// opt, so d also quotes the strings inside it.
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
		// A one-char separator is split by ArgumentTokenizer. A longer one is found with
		// indexOfSep, and then an empty or null string yields no members.
		if (sep.length() == 1) {
			ArgumentTokenizer at = new ArgumentTokenizer(str, sep.charAt(0));
			while (at.hasMoreTokens()) {
				items.add(at.nextToken());
			}
		} else if (str != null && str.length() > 0) {
			int start = 0;
			for (int end; (end = indexOfSep(str, sep, start)) != -1; start = end + sep.length()) {
				items.add(str.substring(start, end));
			}
			items.add(str.substring(start));
		}

		Sequence result = new Sequence(items.size());
		for (String item : items) {
			String text = item.trim();
			int len = text.length();
			// An item wrapped in [ ] becomes a nested sequence split on ",". One wrapped in double
			// quotes becomes a string without its quotes and escapes. Anything else is passed
			// untrimmed to Variant.parse.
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
	 * 从start起查找sep，引号和括号中的不算
	 */
	private static int indexOfSep(String str, String sep, int start) {
		int depth = 0;
		for (int i = start, len = str.length(); i < len; ++i) {
			char c = str.charAt(i);
			// Only at depth 0 does a separator count. For example, "a;;[b;;c];;d" split on ";;"
			// gives the items a, [b;;c] and d.
			if (depth == 0 && str.startsWith(sep, i)) {
				return i;
			} else if (c == '"' || c == '\'') {
				for (++i; i < len && str.charAt(i) != c; ++i) {
					// A backslash skips the next char, so an escaped quote does not end the quoted
					// run. An unclosed quote runs to the end of the string.
					if (str.charAt(i) == '\\') ++i;
				}
			} else if (c == '(' || c == '[' || c == '{') {
				++depth;
			} else if (c == ')' || c == ']' || c == '}') {
				--depth;
			}
		}
		return -1;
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

		// An unknown level name, or a sequence without a tree, is reported as an invalid parameter
		// of plevel.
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
			// depth drops by one for each level descended. At 0 the node starts are added in tree
			// order, so the result lists nodes from left to right.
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

		// Example: a root over 1..3 with leaves 1..2 and 3..3 is encoded as [1, 1,3, 2, 1,2,-1,
		// 3,3,-1].
		codes.add(nodes.length);
		for (LevelNode node : nodes) {
			codes.add(node.getStart());
			codes.add(node.getEnd());
			encodeNodes(node.getSubs(), codes);
		}
	}

	private static LevelNode[] decodeNodes(int []codes, int []pos, LevelNode parent) {
		// pos is a one-element array used as a cursor shared by all recursive calls, so each call
		// continues where its last child stopped. codes must be exactly what encodeNodes produced.
		int count = codes[pos[0]++];
		if (count == -1) return null;

		LevelNode []nodes = new LevelNode[count];
		for (int i = 0; i < count; ++i) {
			int start = codes[pos[0]++];
			int end = codes[pos[0]++];
			// seq and parent are rebuilt from the order and nesting of the codes, which is why
			// encodeNodes does not store them.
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
		// fillRecord reads and skips this byte, then reads the size, the members, the level names
		// and the level codes in this same order.
		out.writeByte(VERSION);

		ListBase1 mems = this.mems;
		int size = mems.size();
		out.writeInt(size);
		for (int i = 1; i <= size; ++i) {
			// Members are written with the flag true and the level codes with false. fillRecord
			// reads each with the same flag.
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
		// The new member list replaces the old one only after every member is read, so a failure
		// during that loop leaves the old members in place.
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

	/**
	 * 返回当前成员，没有当前成员时返回null
	 * @return Object
	 */
	public Object getCurrent() {
		// current is not range-checked here. When it is nonzero it must lie within 1..length(), or
		// mems.get throws.
		return current == 0 ? null : mems.get(current);
	}

	/**
	 * 取各成员（记录）的字段值组成序列，成员为null时取null
	 * @param field 字段名
	 * @return Sequence
	 */
	public Sequence fieldValues(String field) {
		ListBase1 mems = this.mems;
		int size = mems.size();
		Sequence result = new Sequence(size);
		for (int i = 1; i <= size; ++i) {
			Object obj = mems.get(i);
			// A null member gives null, and a record gives its field value. Any other member
			// throws the needs-record error.
			if (obj == null) {
				result.add(null);
			} else if (obj instanceof Record) {
				result.add(((Record)obj).getFieldValue(field));
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.needPmt"));
			}
		}
		return result;
	}

	// ---- 记录序列 ----

	/**
	 * 是否有成员是记录
	 * @return boolean
	 */
	public boolean hasRecord() {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			if (mems.get(i) instanceof Record) return true;
		}
		return false;
	}

	/**
	 * 是否是排列：非空且成员都是记录
	 * @return boolean
	 */
	public boolean isPmt() {
		ListBase1 mems = this.mems;
		int size = mems.size();
		// An empty sequence does not count as a record sequence.
		if (size == 0) return false;
		for (int i = 1; i <= size; ++i) {
			if (!(mems.get(i) instanceof Record)) return false;
		}
		return true;
	}

	/**
	 * 是否是纯排列：是排列且各记录的数据结构相同
	 * @return boolean
	 */
	public boolean isPurePmt() {
		return dataStruct() != null;
	}

	/**
	 * 纯排列返回记录的数据结构，否则返回null
	 * @return DataStruct
	 */
	public DataStruct dataStruct() {
		if (!isPmt()) return null;
		ListBase1 mems = this.mems;
		DataStruct ds = ((Record)mems.get(1)).dataStruct();
		for (int i = 2, size = mems.size(); i <= size; ++i) {
			// The records must share one DataStruct object. Equal but separate structures make
			// this return null.
			if (((Record)mems.get(i)).dataStruct() != ds) return null;
		}
		return ds;
	}

	/**
	 * 设置各记录成员的普通字段的值
	 * @param field 字段名
	 * @param value 值
	 */
	public void setNormal(String field, Object value) {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (obj instanceof Record) {
				Record r = (Record)obj;
				int index = r.dataStruct().getNormalFieldIndex(field);
				// Non-record members, and records without that normal field, are left unchanged.
				if (index != -1) r.set(index, value);
			}
		}
	}

	/**
	 * 主键值比较，多个主键字段的键值为序列，逐个成员比较
	 */
	static int compareKey(Object k1, Object k2) {
		if (k1 instanceof Sequence && k2 instanceof Sequence) {
			Sequence s1 = (Sequence)k1, s2 = (Sequence)k2;
			// Multi-field keys compare member by member. When one key is a prefix of the other,
			// the shorter is smaller, so [1,2] comes before [1,2,3].
			int len = Math.min(s1.length(), s2.length());
			for (int i = 1; i <= len; ++i) {
				int r = Variant.compare(s1.get(i), s2.get(i), true);
				if (r != 0) return r;
			}
			return Integer.compare(s1.length(), s2.length());
		}
		return Variant.compare(k1, k2, true);
	}

	private static Object keyOf(Object member) {
		return member instanceof Record ? ((Record)member).getPKValue() : member;
	}

	/**
	 * 按主键查找成员，记录成员的键为其主键值，其它成员的键为成员本身
	 * @param key 主键值，多个主键字段时为序列
	 * @param isSorted 成员是否已按键升序排列，是则用二分法查找
	 * @return int 成员的位置，找不到时返回0
	 */
	public int pfindByKey(Object key, boolean isSorted) {
		return search(null, key, isSorted);
	}

	/**
	 * 查找键等于key的第一个成员
	 * @param keys 各成员的键，为null时用keyOf取
	 * @param isSorted 是否已按键升序排列，是则用二分法查找
	 * @return int 位置，找不到时返回0
	 */
	private int search(Object []keys, Object key, boolean isSorted) {
		ListBase1 mems = this.mems;
		int size = mems.size();
		if (!isSorted) {
			for (int i = 1; i <= size; ++i) {
				// The unsorted search is linear and returns the first match.
				if (compareKey(keys == null ? keyOf(mems.get(i)) : keys[i - 1], key) == 0) return i;
			}
			return 0;
		}

		// On a match the search keeps going left, so it returns the first of several equal keys.
		// Trace: keys [1,2,2,3] and key 2 probe position 2 and record it, then probe 1 and stop,
		// returning 2.
		int low = 1, high = size, found = 0;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int r = compareKey(keys == null ? keyOf(mems.get(mid)) : keys[mid - 1], key);
			if (r < 0) {
				low = mid + 1;
			} else {
				if (r == 0) found = mid;
				high = mid - 1;
			}
		}
		return found;
	}

	/**
	 * 查找exp的值等于key的第一个成员，Record.switchFk用它按表达式找外键指向的成员
	 * @param exp 对每个成员计算的表达式
	 * @param key 要找的值
	 * @param isSorted 成员是否已按exp的值升序排列，是则用二分法查找
	 * @param ctx 计算上下文
	 * @return int 位置，找不到时返回0
	 */
	public int pfind(Expression exp, Object key, boolean isSorted, Context ctx) {
		// exp is computed for every member before the search, even when the binary search reads
		// only a few of the values.
		return search(calc(exp, ctx).toArray(), key, isSorted);
	}

	/**
	 * 查找exp的值等于key的全部成员
	 * @see #pfind(Expression, Object, boolean, Context)
	 * @return int[] 位置，找不到时返回null
	 */
	public int[] pfindAll(Expression exp, Object key, boolean isSorted, Context ctx) {
		int first = pfind(exp, key, isSorted, ctx);
		if (first == 0) return null;

		Object []values = calc(exp, ctx).toArray();
		IntArrayList list = new IntArrayList(4);
		// The scan starts at the first match. On sorted data it stops at the first key that
		// differs; on unsorted data it checks to the end.
		for (int i = first - 1; i < values.length; ++i) {
			if (compareKey(values[i], key) == 0) {
				list.addInt(i + 1);
			} else if (isSorted) {
				break;
			}
		}
		return list.toIntArray();
	}

	/**
	 * 按层次字段建立层次树：每一层把上一层节点中连续的、层次字段值相同的成员作为一个节点
	 * @param levels 层次字段名，从上往下，为null时清除层次信息
	 * @param opt 选项，1：检查同一个父节点下同值的成员是否连续，不连续时出错
	 */
	public void setLevelInfo(String []levels, String opt) {
		if (levels == null) {
			levelInfo = null;
			rootNodes = null;
			return;
		}

		int count = levels.length;
		Object [][]values = new Object[count][];
		for (int k = 0; k < count; ++k) {
			// All level values are read before the tree is built. Both levelInfo and rootNodes are
			// assigned only after building succeeds, so an error leaves the old tree.
			values[k] = fieldValues(levels[k]).toArray();
		}
		buildLevels(values, opt);
		levelInfo = levels;
	}

	/**
	 * 按层次表达式建立层次树，表达式对每个成员计算
	 * @param exps 层次表达式，从上往下
	 * @param opt 选项，1：检查同值的成员是否连续
	 * @param ctx 计算上下文
	 */
	public void setLevelInfo(Expression []exps, Object opt, Context ctx) {
		if (exps == null) {
			setLevelInfo((String[])null, null);
			return;
		}

		int count = exps.length;
		Object [][]values = new Object[count][];
		String []names = new String[count];
		for (int k = 0; k < count; ++k) {
			values[k] = calc(exps[k], ctx).toArray();
			// Level names come from each expression's identifier name, so plevel and the other
			// level lookups must use those names.
			names[k] = exps[k].getIdentifierName();
		}
		buildLevels(values, (String)opt);
		levelInfo = names;
	}

	private void buildLevels(Object [][]values, String opt) {
		boolean check = opt != null && opt.indexOf('1') != -1;
		// The tree spans members 1..length(). An empty sequence gets rootNodes null, because start
		// is then greater than end.
		rootNodes = buildNodes(values, 0, 1, length(), null, check);
	}

	private static LevelNode[] buildNodes(Object [][]values, int depth, int start, int end,
			LevelNode parent, boolean check) {
		// Recursion ends below the last level or on an empty range, so the deepest nodes have subs
		// of null.
		if (depth == values.length || start > end) return null;

		Object []vals = values[depth];
		ArrayList<LevelNode> nodes = new ArrayList<LevelNode>();
		for (int s = start; s <= end; ) {
			// A node runs on while the next member has the same value as its first; vals is
			// 0-based, so vals[e] is member e+1. Example: level 0 [A,A,B] and level 1 [x,y,y] give
			// A over 1..2 with children x 1..1 and y 2..2, then B over 3..3 with child y 3..3.
			int e = s;
			while (e < end && Variant.isEquals(vals[e], vals[s - 1])) ++e;
			if (check) {
				// With check, a value already used by an earlier sibling means the same value
				// appears in more than one run. Level values [A,B,A] therefore fail on the third
				// member.
				for (LevelNode node : nodes) {
					if (Variant.isEquals(vals[node.getStart() - 1], vals[s - 1])) {
						MessageManager mm = EngineMessage.get();
						throw new RQException(Variant.toString(vals[s - 1]) + mm.getMessage("engine.levelNotGrouped"));
					}
				}
			}

			LevelNode node = new LevelNode(parent, nodes.size() + 1, s, e);
			node.setSubs(buildNodes(values, depth + 1, s, e, node, check));
			nodes.add(node);
			s = e + 1;
		}
		return nodes.toArray(new LevelNode[nodes.size()]);
	}

	// ---- 表达式计算：计算时序列在计算栈顶，当前成员依次为各成员，~和字段名引用当前成员 ----

	/**
	 * 返回成员组成的数组
	 */
	Object[] toArray() {
		ListBase1 mems = this.mems;
		int size = mems.size();
		Object []array = new Object[size];
		for (int i = 0; i < size; ++i) {
			array[i] = mems.get(i + 1);
		}
		return array;
	}

	/**
	 * 对每个成员计算表达式
	 * @param exp 表达式，为null时取成员本身
	 * @param ctx 计算上下文
	 * @return Sequence 各成员对应的值
	 */
	public Sequence calc(Expression exp, Context ctx) {
		// A null expression returns a copy of the members without touching the stack.
		if (exp == null) return new Sequence(this);
		int size = length();
		Sequence result = new Sequence(size);
		ComputeStack stack = ctx.getComputeStack();
		int old = current;
		// Pushing this makes it the sequence that ~ and field names resolve against. The finally
		// block pops it and restores current even if the expression throws.
		stack.push(this);
		try {
			for (int i = 1; i <= size; ++i) {
				current = i;
				result.add(exp.calculate(ctx));
			}
		} finally {
			stack.pop();
			current = old;
		}
		return result;
	}

	/**
	 * 对指定位置的成员计算表达式
	 * @param index 位置
	 * @param exp 表达式
	 * @param ctx 计算上下文
	 * @return Object
	 */
	public Object calc(int index, Expression exp, Context ctx) {
		// The position is checked before the stack changes, so a bad index leaves current
		// untouched.
		if (index < 1 || index > length()) throw indexError(index);
		ComputeStack stack = ctx.getComputeStack();
		int old = current;
		stack.push(this);
		try {
			current = index;
			return exp.calculate(ctx);
		} finally {
			stack.pop();
			current = old;
		}
	}

	/**
	 * 对多个位置上的成员计算表达式
	 * @param pos 位置序列
	 * @param exp 表达式
	 * @param ctx 计算上下文
	 * @return Sequence 各位置对应的值
	 */
	public Sequence calc(Sequence pos, Expression exp, Context ctx) {
		int []index = pos.toIntArray();
		Sequence result = new Sequence(index.length);
		for (int i : index) {
			result.add(calc(i, exp, ctx));
		}
		return result;
	}

	/**
	 * 对每个成员计算表达式，返回值不为空的个数
	 */
	public int count(Expression exp, Context ctx) {
		// Counts the members whose computed value is non-null.
		return calc(exp, ctx).count();
	}

	/**
	 * 对每个成员计算表达式，不要结果
	 * @param exp 表达式
	 * @param ctx 计算上下文
	 */
	public void run(Expression exp, Context ctx) {
		calc(exp, ctx);
	}

	/**
	 * 对每个成员依次计算exps，把值赋给对应的assigns，assigns为空时赋给记录成员的names字段
	 * @param assigns 被赋值的表达式，可为null
	 * @param exps 值表达式
	 * @param names 字段名表达式，可为null
	 * @param ctx 计算上下文
	 */
	public void run(Expression []assigns, Expression []exps, Expression []names, Context ctx) {
		if (exps == null || exps.length == 0) return;

		int count = exps.length;
		int size = length();
		ComputeStack stack = ctx.getComputeStack();
		int old = current;
		stack.push(this);
		try {
			for (int i = 1; i <= size; ++i) {
				current = i;
				for (int k = 0; k < count; ++k) {
					Object value = exps[k].calculate(ctx);
					// An assign target takes priority over a field name. When both are null for k,
					// the value is computed and discarded. The field name is the identifier name
					// of names[k], and it is set on the current member, which must be a record.
					if (assigns != null && assigns[k] != null) {
						assigns[k].assign(value, ctx);
					} else if (names != null && names[k] != null) {
						Object obj = mems.get(i);
						if (!(obj instanceof Record)) {
							MessageManager mm = EngineMessage.get();
							throw new RQException("run" + mm.getMessage("engine.needPmt"));
						}
						((Record)obj).set(names[k].getIdentifierName(), value);
					}
				}
			}
		} finally {
			stack.pop();
			current = old;
		}
	}

	/**
	 * 条件的值，null为假，不是布尔值时出错
	 */
	private static boolean isTrue(Object value) {
		if (value instanceof Boolean) return ((Boolean)value).booleanValue();
		// A null condition counts as false, and any non-Boolean value throws.
		if (value == null) return false;
		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("engine.needBoolExp"));
	}

	/**
	 * 找出满足条件的成员的位置
	 * @param exps 条件表达式，values为null时每个表达式的值须为布尔值
	 * @param values 与表达式的值相比较的值，为null时表达式本身是条件
	 * @param opt 选项，1：只找第一个，z：从后往前找
	 */
	private IntArrayList filter(Expression []exps, Object []values, String opt, Context ctx) {
		boolean isOne = opt != null && opt.indexOf('1') != -1;
		boolean isBack = opt != null && opt.indexOf('z') != -1;
		int size = length();
		IntArrayList result = new IntArrayList(isOne ? 1 : 8);
		ComputeStack stack = ctx.getComputeStack();
		int old = current;
		stack.push(this);
		try {
			for (int n = 1; n <= size; ++n) {
				// With z the walk runs from the last member to the first, so with 1 the last
				// matching member is the one found.
				int i = isBack ? size - n + 1 : n;
				current = i;
				boolean match = true;
				for (int k = 0; match && k < exps.length; ++k) {
					// A null expression imposes no test, so select with a null condition keeps
					// every member.
					if (exps[k] == null) continue;
					Object value = exps[k].calculate(ctx);
					// Without values, each expression must give a Boolean. With values, each
					// result is compared with values[k] by Variant.isEquals. Every test must pass,
					// and the loop stops at the first failure.
					match = values == null ? isTrue(value) : Variant.isEquals(value, values[k]);
				}

				if (match) {
					result.addInt(i);
					if (isOne) break;
				}
			}
		} finally {
			stack.pop();
			current = old;
		}
		return result;
	}

	private Object toSelectResult(IntArrayList pos, String opt, boolean isPos) {
		// The 1 option returns a single member or position, or null when nothing matched.
		// Otherwise a sequence is returned, which may be empty.
		if (opt != null && opt.indexOf('1') != -1) {
			if (pos.size() == 0) return null;
			int i = pos.getInt(0);
			return isPos ? (Object)Integer.valueOf(i) : mems.get(i);
		}

		int []index = pos.toIntArray();
		Sequence result = new Sequence(index.length);
		for (int i : index) {
			result.add(isPos ? (Object)Integer.valueOf(i) : mems.get(i));
		}
		return result;
	}

	/**
	 * 选出使条件为真的成员
	 * @param exp 条件，为null时选出全部成员
	 * @param opt 选项，1：只返回第一个满足条件的成员，找不到时返回null；z：从后往前找
	 * @param ctx 计算上下文
	 * @return Object 成员组成的序列，有1选项时为成员
	 */
	public Object select(Expression exp, String opt, Context ctx) {
		return toSelectResult(filter(new Expression[] {exp}, null, opt, ctx), opt, false);
	}

	/**
	 * 选出各表达式的值分别等于values的成员
	 * @see #select(Expression, String, Context)
	 */
	public Object select(Expression []exps, Object []values, String opt, Context ctx) {
		return toSelectResult(filter(exps, values, opt, ctx), opt, false);
	}

	/**
	 * 返回使条件为真的成员的位置
	 * @param exp 条件
	 * @param opt 选项，1：只返回第一个位置，找不到时返回null；z：从后往前找
	 * @param ctx 计算上下文
	 * @return Object 位置组成的序列，有1选项时为位置
	 */
	public Object pselect(Expression exp, String opt, Context ctx) {
		return toSelectResult(filter(new Expression[] {exp}, null, opt, ctx), opt, true);
	}

	/**
	 * 返回各表达式的值分别等于values的成员的位置
	 * @see #pselect(Expression, String, Context)
	 */
	public Object pselect(Expression []exps, Object []values, String opt, Context ctx) {
		return toSelectResult(filter(exps, values, opt, ctx), opt, true);
	}

	// ---- 排序 ----

	/**
	 * 成员的比较：记录按字段依次比较，其它按值比较，null最小
	 */
	private static int compareMember(Object o1, Object o2) {
		if (o1 instanceof Record && o2 instanceof Record) {
			// Two records compare through Record.compare. Any other pair, including a record and a
			// non-record, goes to Variant.compare.
			return ((Record)o1).compare((Record)o2);
		}
		return Variant.compare(o1, o2, true);
	}

	/**
	 * 求排序后各成员原来的位置，值相同的成员保持原来的次序
	 * @param keys keys[k][i]为第i个成员的第k个排序值
	 * @param orders 各排序值的次序，小于0时降序
	 */
	private static int[] sortIndex(final Object [][]keys, final int []orders, int size) {
		Integer []index = new Integer[size];
		for (int i = 0; i < size; ++i) {
			index[i] = Integer.valueOf(i);
		}

		// Sorting an Integer array with a comparator is stable, so members with equal keys keep
		// their original order. A negative order flips the result for that key only.
		Arrays.sort(index, new java.util.Comparator<Integer>() {
			public int compare(Integer i1, Integer i2) {
				for (int k = 0; k < keys.length; ++k) {
					int r = compareMember(keys[k][i1], keys[k][i2]);
					if (r != 0) return orders[k] < 0 ? -r : r;
				}
				return 0;
			}
		});

		int []result = new int[size];
		for (int i = 0; i < size; ++i) {
			// The result holds 1-based original positions in sorted order.
			result[i] = index[i].intValue() + 1;
		}
		return result;
	}

	private int[] sortIndex(Expression []exps, int []orders, String opt, Context ctx) {
		int size = length();
		Object [][]keys;
		int []signs;
		if (exps == null) {
			// With no expressions the members themselves are the single key, so ctx is not used.
			keys = new Object[][] {toArray()};
			signs = new int[] {1};
		} else {
			keys = new Object[exps.length][];
			signs = new int[exps.length];
			for (int k = 0; k < exps.length; ++k) {
				keys[k] = calc(exps[k], ctx).toArray();
				// A null orders array means ascending on every key. The z option then negates
				// every sign, so a descending key becomes ascending.
				signs[k] = orders == null ? 1 : orders[k];
			}
		}

		if (opt != null && opt.indexOf('z') != -1) {
			for (int k = 0; k < signs.length; ++k) {
				signs[k] = -signs[k];
			}
		}
		return sortIndex(keys, signs, size);
	}

	private Sequence sortResult(int []index, String opt) {
		ListBase1 mems = this.mems;
		ListBase1 sorted = new ListBase1(index.length);
		for (int i : index) {
			sorted.add(mems.get(i));
		}

		// Members are gathered in sorted order into a new list. withMembers decides whether that
		// list replaces this sequence's members.
		return withMembers(sorted, opt);
	}

	private static Sequence toPosSequence(int []index) {
		Sequence result = new Sequence(index.length);
		for (int i : index) {
			result.add(Integer.valueOf(i));
		}
		return result;
	}

	/**
	 * 替换全部成员，序表随之重排记录序号
	 */
	void setMembers(ListBase1 newMems) {
		mems = newMems;
	}

	/**
	 * 按成员的值排序，值相同的成员保持原来的次序
	 * @param opt 选项，z：降序，o：改变本序列并返回本序列
	 * @return Sequence 排序后的序列
	 */
	public Sequence sort(String opt) {
		return sortResult(sortIndex(null, null, opt, null), opt);
	}

	/**
	 * 按表达式的值排序
	 * @see #sort(String)
	 */
	public Sequence sort(Expression exp, String opt, Context ctx) {
		return sortResult(sortIndex(new Expression[] {exp}, null, opt, ctx), opt);
	}

	/**
	 * 按多个表达式的值排序
	 * @param exps 排序表达式
	 * @param orders 各表达式的次序，小于0时降序
	 * @see #sort(String)
	 */
	public Sequence sort(Expression []exps, int []orders, String opt, Context ctx) {
		return sortResult(sortIndex(exps, orders, opt, ctx), opt);
	}

	/**
	 * 返回排序后各成员原来的位置
	 * @param opt 选项，z：降序
	 * @return Sequence 位置序列
	 */
	public Sequence psort(String opt) {
		return toPosSequence(sortIndex(null, null, opt, null));
	}

	/**
	 * 返回按表达式的值排序后各成员原来的位置
	 * @see #psort(String)
	 */
	public Sequence psort(Expression exp, String opt, Context ctx) {
		return toPosSequence(sortIndex(new Expression[] {exp}, null, opt, ctx));
	}

	/**
	 * 返回按多个表达式的值排序后各成员原来的位置
	 * @see #psort(String)
	 */
	public Sequence psort(Expression []exps, int []orders, String opt, Context ctx) {
		return toPosSequence(sortIndex(exps, orders, opt, ctx));
	}

	/**
	 * 返回各成员在升序排列中的位置，即psort结果的逆
	 * @return Sequence
	 */
	public Sequence psort2() {
		// Example: [30,10,20] has psort [2,3,1], and its inverse [3,1,2] is each member's rank in
		// ascending order.
		return psort((String)null).inv(length());
	}

	/**
	 * 返回各成员按多个表达式的值升序排列时的位置
	 * @return Sequence
	 */
	public Sequence psort2(Expression []exps, Context ctx) {
		return psort(exps, null, null, ctx).inv(length());
	}

	/**
	 * 把本序列的成员放到pos指定的位置上，第i个成员放到第pos(i)个位置
	 * @param pos 位置序列，如psort的结果
	 * @param opt 选项，o：改变本序列并返回本序列
	 * @return Sequence
	 */
	public Sequence inv(Sequence pos, String opt) {
		int []index = pos.toIntArray();
		int size = length();
		if (index.length != size) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("inv" + mm.getMessage("function.invalidParam"));
		}

		Object []array = new Object[size];
		for (int i = 0; i < size; ++i) {
			if (index[i] < 1 || index[i] > size) throw indexError(index[i]);
			// Member i goes to slot index[i]: [a,b,c] with [2,3,1] gives [c,a,b]. The position
			// count must equal the length.
			array[index[i] - 1] = mems.get(i + 1);
		}

		ListBase1 newMems = new ListBase1(size);
		newMems.addAll(array);
		return withMembers(newMems, opt);
	}

	/**
	 * 有o选项时以newMems为本序列的成员并返回本序列，否则返回以newMems为成员的新序列
	 */
	private Sequence withMembers(ListBase1 newMems, String opt) {
		if (opt != null && opt.indexOf('o') != -1) {
			// With o this sequence is changed and returned, so every holder of it sees the new
			// order. Without o it is left as it was.
			setMembers(newMems);
			return this;
		}

		Sequence result = new Sequence(0);
		// The new sequence takes newMems itself, without a copy, and has no level tree.
		result.mems = newMems;
		return result;
	}

	// ---- 分组 ----

	/**
	 * 分组的键，数值按值比较
	 */
	private static class GroupKey {
		private final Object []values;
		private final int hash;

		GroupKey(Object []values) {
			this.values = values;
			int h = 1;
			for (Object v : values) {
				int vh;
				if (v == null) {
					vh = 0;
				} else if (v instanceof Number) {
					// Numbers hash through their double value and dates through their time. An
					// Integer 1 and a Double 1.0 therefore get the same hash.
					vh = Double.hashCode(((Number)v).doubleValue());
				} else if (v instanceof java.util.Date) {
					vh = Long.hashCode(((java.util.Date)v).getTime());
				} else {
					vh = v.hashCode();
				}
				// Combines the values in order as 31*h plus each hash, so the same values in
				// another order usually hash differently.
				h = h * 31 + vh;
			}
			hash = h;
		}

		public int hashCode() {
			return hash;
		}

		public boolean equals(Object o) {
			Object []other = ((GroupKey)o).values;
			// Compares value by value with Variant.isEquals. Keys built in one group call all have
			// the same length.
			for (int i = 0; i < values.length; ++i) {
				if (!Variant.isEquals(values[i], other[i])) return false;
			}
			return true;
		}
	}

	/**
	 * 按表达式的值分组，组的次序为首次出现的次序，组内保持原来的次序
	 * @param exps 分组表达式
	 * @param opt 选项，o：只把相邻的同值成员分为一组，1：每组只取第一个成员
	 * @param ctx 计算上下文
	 * @return Sequence 各组组成的序列；有1选项时为各组第一个成员组成的序列
	 */
	public Sequence group(Expression []exps, String opt, Context ctx) {
		boolean isAdjacent = opt != null && opt.indexOf('o') != -1;
		boolean isFirst = opt != null && opt.indexOf('1') != -1;
		int size = length();
		int count = exps.length;
		Object [][]keys = new Object[count][];
		for (int k = 0; k < count; ++k) {
			// The group values for all members are computed first, one array per expression.
			keys[k] = calc(exps[k], ctx).toArray();
		}

		Sequence result = new Sequence();
		java.util.HashMap<GroupKey, Sequence> map = new java.util.HashMap<GroupKey, Sequence>();
		GroupKey prev = null;
		Sequence group = null;
		for (int i = 0; i < size; ++i) {
			Object []vals = new Object[count];
			for (int k = 0; k < count; ++k) {
				vals[k] = keys[k][i];
			}

			GroupKey key = new GroupKey(vals);
			if (isAdjacent) {
				// In adjacent mode a new group starts whenever the key differs from the previous
				// one. Values [a,b,a] give groups of positions [[1],[2],[3]], while the hash map
				// mode gives [[1,3],[2]].
				if (prev == null || !prev.equals(key)) {
					group = new Sequence();
					result.add(group);
					prev = key;
				}
			} else {
				// The map finds a key's group, and result keeps the groups in order of first
				// appearance.
				group = map.get(key);
				if (group == null) {
					group = new Sequence();
					map.put(key, group);
					result.add(group);
				}
			}
			group.add(mems.get(i + 1));
		}

		if (isFirst) {
			for (int g = 1, len = result.length(); g <= len; ++g) {
				// Every group has at least one member, so position 1 always exists.
				result.mems.set(g, ((Sequence)result.mems.get(g)).mems.get(1));
			}
		}
		return result;
	}

	/**
	 * 分组汇总，每组生成一条记录：分组表达式对组的第一个成员计算，汇总表达式计算时~为该组
	 * @param exps 分组表达式
	 * @param names 分组字段名，为null的取表达式串
	 * @param aggrExps 汇总表达式，如~.sum(amount)
	 * @param aggrNames 汇总字段名，为null的取表达式串
	 * @param opt 选项，o：只把相邻的同值成员分为一组
	 * @param ctx 计算上下文
	 * @return Table
	 */
	public Table group(Expression []exps, String []names, Expression []aggrExps, String []aggrNames,
			String opt, Context ctx) {
		// Only o is passed on. The 1 option is dropped, so each group keeps all its members for
		// the aggregates.
		String groupOpt = opt != null && opt.indexOf('o') != -1 ? "o" : null;
		Sequence groups = group(exps, groupOpt, ctx);
		int count = exps.length;
		int aggrCount = aggrExps == null ? 0 : aggrExps.length;
		String []fields = new String[count + aggrCount];
		for (int k = 0; k < count; ++k) {
			// A field with no name falls back to its expression's identifier name.
			fields[k] = names != null && names[k] != null ? names[k] : exps[k].getIdentifierName();
		}
		for (int k = 0; k < aggrCount; ++k) {
			fields[count + k] = aggrNames != null && aggrNames[k] != null ? aggrNames[k] : aggrExps[k].getIdentifierName();
		}

		int len = groups.length();
		Table table = new Table(fields, len);
		ComputeStack stack = ctx.getComputeStack();
		for (int g = 1; g <= len; ++g) {
			Sequence group = (Sequence)groups.get(g);
			Object []values = new Object[fields.length];
			for (int k = 0; k < count; ++k) {
				// Group field values are computed on the group's first member.
				values[k] = group.calc(1, exps[k], ctx);
			}

			// groups is pushed with current set to g, so ~ in an aggregate such as ~.sum(amount)
			// is the g-th group. current is reset to 0 afterward.
			groups.current = g;
			stack.push(groups);
			try {
				for (int k = 0; k < aggrCount; ++k) {
					values[count + k] = aggrExps[k].calculate(ctx);
				}
			} finally {
				stack.pop();
				groups.current = 0;
			}
			table.newLast(values);
		}
		return table;
	}

	/**
	 * 对每个成员计算表达式生成记录，组成新序表
	 * @param names 字段名，为null的取表达式串
	 * @param exps 字段值表达式，为null的字段值为空
	 * @param descExps 字段描述表达式，可为null，对第一个成员计算
	 * @param ctx 计算上下文
	 * @return Table
	 */
	public Table newTable(String []names, Expression []exps, Expression []descExps, Context ctx) {
		int count = names.length;
		String []fields = new String[count];
		for (int k = 0; k < count; ++k) {
			// An unnamed field takes its expression's identifier name, or _k (1-based) when it has
			// no expression either. names and exps must have the same length.
			fields[k] = names[k] != null ? names[k] : (exps[k] == null ? "_" + (k + 1) : exps[k].getIdentifierName());
		}

		int size = length();
		Table table = new Table(fields, size);
		Object [][]values = new Object[count][];
		for (int k = 0; k < count; ++k) {
			// All values are computed field by field before any record is made. A null expression
			// leaves the field null.
			values[k] = exps[k] == null ? new Object[size] : calc(exps[k], ctx).toArray();
		}
		for (int i = 0; i < size; ++i) {
			Record r = table.newLast();
			for (int k = 0; k < count; ++k) {
				r.setNormalValue(k, values[k][i]);
			}
		}

		// Descriptions are computed on member 1 only, so they need a non-empty sequence.
		if (descExps != null && size > 0) {
			String []descs = new String[count];
			for (int k = 0; k < count; ++k) {
				if (descExps[k] != null) descs[k] = Variant.toString(calc(1, descExps[k], ctx));
			}
			table.dataStruct().setDesc(fields, descs);
		}
		return table;
	}

	/**
	 * 把各记录成员的外键字段换成pks中主键对应的记录
	 * @see Record#switchFk(String[][], Sequence[], Expression[], String[], Context)
	 */
	public void switchFk(String [][]targetNames, Sequence []pks, Expression []exps, String []opts, Context ctx) {
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			// Non-record members are skipped.
			if (obj instanceof Record) {
				((Record)obj).switchFk(targetNames, pks, exps, opts, ctx);
			}
		}
	}

	/**
	 * 宽表转成长表，names等数组每项描述结果的一列：
	 * 没有子字段也没有维的列为保留的源字段；有子字段的列把各子字段折成多行，
	 * 维字段dims的值为子字段名（有别名时为别名序列的对应成员），值字段names的值为子字段的值；
	 * 有维而没有子字段的列折叠其它列没有提到的所有源字段。
	 * 每个源记录生成的行数为各折叠列子字段数的最大值，某折叠列的值等于它的空值时不生成此行
	 * @param names 各列的字段名
	 * @param subNames 各列折叠的源字段，不折叠的为空数组
	 * @param aliases 各列子字段的别名，可为null
	 * @param nullExps 各列的空值表达式，对源记录计算，可为null
	 * @param dims 各列的维字段名，可为null
	 * @param ctx 计算上下文
	 * @return Table
	 */
	public Table convert(String []names, String [][]subNames, Sequence []aliases, Expression []nullExps,
			String []dims, Context ctx) {
		// Only the first member is checked here. The later cast to Record needs every member to be
		// a record.
		if (length() > 0 && !(mems.get(1) instanceof Record)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("convert" + mm.getMessage("engine.needPmt"));
		}

		DataStruct ds = dataStruct();
		int count = names.length;
		String [][]folds = new String[count][];
		ArrayList<String> named = new ArrayList<String>();
		// named gathers every source field that some column mentions: kept fields and all listed
		// sub-fields. A dim column without sub-fields then folds the remaining normal fields.
		for (int i = 0; i < count; ++i) {
			if (subNames[i].length == 0) {
				if (dims[i] == null) named.add(names[i]);
			} else {
				named.addAll(Arrays.asList(subNames[i]));
			}
		}

		ArrayList<String> fields = new ArrayList<String>();
		int rows = 1;
		for (int i = 0; i < count; ++i) {
			if (subNames[i].length == 0 && dims[i] == null) {
				fields.add(names[i]);
				continue;
			}

			if (subNames[i].length > 0) {
				folds[i] = subNames[i];
			} else {
				ArrayList<String> rest = new ArrayList<String>();
				// Without a shared DataStruct there is no field list, so such a column folds
				// nothing.
				for (String f : ds == null ? new String[0] : ds.getNormalFieldNames()) {
					if (!named.contains(f)) rest.add(f);
				}
				folds[i] = rest.toArray(new String[rest.size()]);
			}

			// rows is at least 1 and grows to the longest fold, so each record gives that many
			// candidate rows. Shorter folds give null for the missing sub-fields.
			rows = Math.max(rows, folds[i].length);
			// A kept column gives one output field. A fold column gives its dim field, when it has
			// one, followed by its value field.
			if (dims[i] != null) fields.add(dims[i]);
			fields.add(names[i]);
		}

		Table table = new Table(fields.toArray(new String[fields.size()]), length() * rows);
		for (int r = 1, size = length(); r <= size; ++r) {
			Record record = (Record)mems.get(r);
			Object []nulls = new Object[count];
			for (int i = 0; i < count; ++i) {
				// The null values are computed once per record, on that record.
				if (nullExps[i] != null && folds[i] != null) nulls[i] = calc(r, nullExps[i], ctx);
			}

			for (int k = 0; k < rows; ++k) {
				Object []values = new Object[fields.size()];
				int f = 0;
				boolean isNull = false;
				for (int i = 0; i < count; ++i) {
					if (folds[i] == null) {
						values[f++] = record.getFieldValue(names[i]);
						continue;
					}

					String sub = k < folds[i].length ? folds[i][k] : null;
					Object value = sub == null ? null : record.getFieldValue(sub);
					// Example: value column v folds q1 and q2 with dim quarter. A record with id
					// 7, q1=5 and q2 equal to the null value gives (7,q1,5), and its q2 row is
					// dropped.
					if (nullExps[i] != null && Variant.isEquals(value, nulls[i])) isNull = true;
					if (dims[i] != null) {
						Sequence alias = aliases[i];
						// The dim value is the alias at the same position when one exists,
						// otherwise the sub-field name. Past the end of the fold it is null.
						values[f++] = alias != null && k < alias.length() ? alias.get(k + 1) : sub;
					}
					values[f++] = value;
				}
				if (!isNull) table.newLast(values);
			}
		}
		return table;
	}

	/**
	 * 把记录的序列字段切片：字段值（不是序列的当作只有一个成员）从start位置起每parts个成员为一片，
	 * parts为0时每个成员为一片且片为成员本身。每条记录按各字段片数的最大值生成多条记录，
	 * 第k条记录取各字段的第k片，片数不够的为空，其它字段照抄
	 * @param start 起始位置，小于1时从1开始
	 * @param fields 切片的字段名
	 * @param parts 各字段每片的成员数
	 * @param opt 选项
	 * @return Table
	 */
	public Table slice(int start, String []fields, int []parts, String opt) {
		if (length() > 0 && !(mems.get(1) instanceof Record)) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("slice" + mm.getMessage("engine.needPmt"));
		}

		DataStruct ds = dataStruct();
		String []names = ds == null ? fields : ds.getNormalFieldNames();
		int count = fields.length;
		int []index = new int[count];
		for (int i = 0; i < count; ++i) {
			// Each slice field must exist in the shared structure. Without a shared structure,
			// every field is reported missing.
			index[i] = ds == null ? -1 : ds.getFieldIndex(fields[i]);
			if (index[i] < 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fields[i] + mm.getMessage("ds.fieldNotExist"));
			}
		}

		if (start < 1) start = 1;
		Table table = new Table(names, length());
		for (int r = 1, size = length(); r <= size; ++r) {
			Record record = (Record)mems.get(r);
			Sequence [][]pieces = new Sequence[count][];
			int rows = 0;
			for (int i = 0; i < count; ++i) {
				Object value = record.getFieldValue(index[i]);
				// A null value slices as empty, and a non-sequence value as a one-member sequence.
				Sequence seq = value == null ? new Sequence(0) : toSequence(value);
				int n = parts[i] < 1 ? 1 : parts[i];
				int len = seq.length() - start + 1;
				// The piece count is ceil(len/n) over the members from start. [a,b,c,d,e] with
				// start 2 and parts 2 gives [b,c] and [d,e]. A start past the end gives 0 pieces.
				pieces[i] = new Sequence[len < 1 ? 0 : (len + n - 1) / n];
				for (int p = 0; p < pieces[i].length; ++p) {
					pieces[i][p] = new Sequence(n);
					for (int m = start + p * n, end = Math.min(m + n, seq.length() + 1); m < end; ++m) {
						pieces[i][p].add(seq.get(m));
					}
				}
				// rows stays 0 when every slice field is empty, and then the record produces no
				// output.
				rows = Math.max(rows, pieces[i].length);
			}

			for (int k = 0; k < rows; ++k) {
				Object []values = new Object[names.length];
				for (int f = 0; f < names.length; ++f) {
					// Other fields are copied by position. Each slice field is then overwritten
					// with its k-th piece, or with null when it has fewer pieces.
					values[f] = record.getFieldValue(f);
				}
				for (int i = 0; i < count; ++i) {
					Sequence piece = k < pieces[i].length ? pieces[i][k] : null;
					// With parts below 1, each piece has one member and that member is stored, not
					// a one-member sequence.
					values[index[i]] = piece == null ? null : (parts[i] < 1 ? piece.get(1) : piece);
				}
				table.newLast(values);
			}
		}
		return table;
	}

	/**
	 * 序列的成员为条件串（?表示参与判断的值，也可以引用网格），返回值满足的第一个条件的位置
	 * @param key 参与判断的值，为null时不另设值
	 * @param exp 名字表达式，不为null时条件中也可以用此名字引用值
	 * @param opt 选项，r：返回满足的所有条件的位置组成的序列；n：没有满足的条件时返回条件数加1
	 * @param ctx 计算上下文
	 * @param cs 条件引用的网格，可为null
	 * @return Object 位置，没有满足的条件时为null
	 */
	public Object penum(Object key, Expression exp, String opt, Context ctx, ICellSet cs) {
		Expression []conds = parseConditions(this, "penum", ctx, cs);
		boolean isRepeat = opt != null && opt.indexOf('r') != -1;
		boolean hasRest = opt != null && opt.indexOf('n') != -1;
		String name = exp == null ? null : exp.getIdentifierName();
		Param old = null;
		// The key is bound under the name as a variable while the conditions are matched. The
		// finally block removes it and restores any parameter it hid, even if a condition throws.
		if (name != null) {
			old = ctx.removeParam(name);
			ctx.addParam(new Param(name, Param.VAR, key));
		}

		IntArrayList pos;
		try {
			pos = matchConditions(conds, null, 0, key, isRepeat, ctx);
		} finally {
			if (name != null) {
				ctx.removeParam(name);
				if (old != null) ctx.addParam(old);
			}
		}

		// Indices are 0-based here. The n option adds index conds.length, which becomes
		// conds.length+1 below, so with 3 conditions and no match the result is 4.
		if (pos.size() == 0 && hasRest) pos.addInt(conds.length);
		// With r, the position of every matching condition is returned as a sequence, which may be
		// empty.
		if (isRepeat) {
			Sequence result = new Sequence(pos.size());
			for (int i = 0; i < pos.size(); ++i) {
				result.add(Integer.valueOf(pos.getInt(i) + 1));
			}
			return result;
		}
		return pos.size() == 0 ? null : Integer.valueOf(pos.getInt(0) + 1);
	}

	/**
	 * 把条件串组成的序列解析成表达式
	 */
	private static Expression[] parseConditions(Sequence condStrs, String fn, Context ctx, ICellSet cs) {
		int count = condStrs.length();
		Expression []conds = new Expression[count];
		for (int c = 0; c < count; ++c) {
			Object str = condStrs.get(c + 1);
			// Each member must be a string. It is parsed as an expression that may reference cells
			// of cs.
			if (!(str instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(fn + mm.getMessage("function.paramTypeError"));
			}
			conds[c] = new Expression(cs, ctx, (String)str);
		}
		return conds;
	}

	/**
	 * 以value为参数计算各条件，seq不为null时它的第index个成员为当前成员
	 * @return 满足的条件的序号，从0开始，isRepeat为false时最多一个
	 */
	private static IntArrayList matchConditions(Expression []conds, Sequence seq, int index, Object value,
			boolean isRepeat, Context ctx) {
		IntArrayList result = new IntArrayList(isRepeat ? conds.length : 1);
		ComputeStack stack = ctx.getComputeStack();
		// value is pushed as the argument that ? reads, and it is popped in finally.
		stack.pushArg(value);
		try {
			for (int c = 0; c < conds.length; ++c) {
				// When seq is given, the condition is computed with member index of seq as
				// current, so it can also use that member's fields.
				Object b = seq == null ? conds[c].calculate(ctx) : seq.calc(index, conds[c], ctx);
				// A non-Boolean result, null included, throws.
				if (!(b instanceof Boolean)) {
					MessageManager mm = EngineMessage.get();
					throw new RQException(mm.getMessage("engine.needBoolExp"));
				}

				if (((Boolean)b).booleanValue()) {
					result.addInt(c);
					if (!isRepeat) break;
				}
			}
		} finally {
			stack.popArg();
		}
		return result;
	}

	// ---- 统计与集合运算 ----

	/**
	 * 求平均值，空成员不参加运算
	 * @return Object 没有非空成员时返回null
	 */
	public Object average() {
		int n = count();
		// Divides the sum by the count of non-null members, so [2,null,4] gives 6 divided by 2.
		return n == 0 ? null : Variant.divide(sum(), Integer.valueOf(n));
	}

	/**
	 * 求累计值，第i个成员为前i个成员之和
	 * @return Sequence
	 */
	public Sequence cumulate() {
		int size = length();
		Sequence result = new Sequence(size);
		Object total = null;
		for (int i = 1; i <= size; ++i) {
			// Each position gets the running total so far: [1,2,3] gives [1,3,6].
			total = Variant.add(total, mems.get(i));
			result.add(total);
		}
		return result;
	}

	/**
	 * 求各成员占总和的比例，空成员的比例为空
	 * @return Sequence
	 */
	public Sequence proportion() {
		Object total = sum();
		int size = length();
		Sequence result = new Sequence(size);
		for (int i = 1; i <= size; ++i) {
			// Each member is divided by the total; both go through Variant.divide.
			result.add(Variant.divide(mems.get(i), total));
		}
		return result;
	}

	/**
	 * 求各成员的排名：比它大的非空成员数加1，相同的值名次相同，空成员的名次为空
	 * @param opt 选项
	 * @return Sequence
	 */
	public Sequence rank(String opt) {
		int size = length();
		Sequence result = new Sequence(size);
		for (int i = 1; i <= size; ++i) {
			Object obj = mems.get(i);
			// Example: [5,3,5,null] gives [1,3,1,null]. Equal values share a rank, and the next
			// rank skips past them.
			result.add(obj == null ? null : Integer.valueOf(ranki(obj, opt)));
		}
		return result;
	}

	/**
	 * 求值在成员中的排名：比它大的非空成员数加1
	 * @param value 值
	 * @param opt 选项
	 * @return int
	 */
	public int ranki(Object value, String opt) {
		int rank = 1;
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			// Counts the non-null members strictly greater than value, then adds 1.
			if (obj != null && Variant.compare(obj, value, true) > 0) ++rank;
		}
		return rank;
	}

	/**
	 * 把成员序列连接起来，成员不是序列时作为一个成员
	 * @param opt 选项
	 * @return Sequence
	 */
	public Sequence conj(String opt) {
		Sequence result = new Sequence();
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (obj instanceof Sequence) {
				// Only one level is flattened; sequences nested inside a member stay as they are.
				result.addAll((Sequence)obj);
			} else {
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * 求成员序列的并：依次加入各成员序列中还没有的成员
	 * @param opt 选项
	 * @return Sequence
	 */
	public Sequence union(String opt) {
		Sequence all = conj(opt);
		Sequence result = new Sequence(all.length());
		ListBase1 mems = all.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			// First occurrences are kept in order: [[1,2],[2,3]] gives [1,2,3].
			if (result.firstIndexOf(obj) == 0) result.add(obj);
		}
		return result;
	}

	/**
	 * 求成员序列的差：第一个成员序列去掉后面各成员序列中的成员，每个成员只去掉一次
	 * @param opt 选项
	 * @return Sequence
	 */
	public Sequence diff(String opt) {
		int size = length();
		if (size == 0) return new Sequence(0);

		// The first member is copied, so the original is not changed. Each member of a later
		// operand removes only its first remaining match: [[1,1,2],[1]] gives [1,2].
		Sequence result = new Sequence(toSequence(mems.get(1)));
		for (int i = 2; i <= size; ++i) {
			Sequence other = toSequence(mems.get(i));
			for (int j = 1, len = other.length(); j <= len; ++j) {
				int p = result.firstIndexOf(other.get(j));
				if (p > 0) result.mems.remove(p);
			}
		}
		return result;
	}

	private static Sequence toSequence(Object obj) {
		if (obj instanceof Sequence) return (Sequence)obj;
		Sequence seq = new Sequence(1);
		seq.add(obj);
		return seq;
	}

	/**
	 * 从start位置开始查找obj
	 * @param obj 值
	 * @param start 起始位置，从1开始
	 * @param opt 选项，z：从start往前找
	 * @return Object 位置，找不到时返回null
	 */
	public Object pos(Object obj, int start, String opt) {
		boolean isBack = opt != null && opt.indexOf('z') != -1;
		int size = length();
		// The loop stops as soon as i leaves 1..size, so a start outside that range returns null
		// at once.
		for (int i = start; i >= 1 && i <= size; i += isBack ? -1 : 1) {
			if (Variant.isEquals(mems.get(i), obj)) return Integer.valueOf(i);
		}
		return null;
	}

	/**
	 * 按给定顺序查找成员：pseq的成员须依次出现在本序列中
	 * @param pseq 要找的成员
	 * @param opt 选项
	 * @return Object 位置组成的序列，有成员找不到时返回null
	 */
	public Object posi(Sequence pseq, String opt) {
		int len = pseq.length();
		Sequence result = new Sequence(len);
		int p = 0;
		for (int i = 1; i <= len; ++i) {
			// Each search starts just after the previous match, so order matters. On [b,a,b],
			// [a,b] gives [2,3], while [b,b,a] finds b at 1 and 3 and then returns null for a.
			Object found = pos(pseq.get(i), p + 1, null);
			if (found == null) return null;
			p = ((Integer)found).intValue();
			result.add(found);
		}
		return result;
	}

	/**
	 * 交换由两个位置序列指定的成员：第i个pos1位置与第i个pos2位置上的成员交换
	 * @param pos1 位置序列
	 * @param pos2 位置序列，长度与pos1相同
	 * @return Sequence 交换后的新序列
	 */
	public Sequence swap(Sequence pos1, Sequence pos2) {
		int []p1 = pos1.toIntArray();
		int []p2 = pos2.toIntArray();
		if (p1.length != p2.length) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("swap" + mm.getMessage("function.invalidParam"));
		}

		Sequence result = new Sequence(this);
		for (int i = 0; i < p1.length; ++i) {
			// Values are read from this, not from result, so every exchange uses the original
			// members.
			Object o1 = get(p1[i]);
			result.mems.set(p1[i], get(p2[i]));
			result.mems.set(p2[i], o1);
		}
		return result;
	}

	/**
	 * 两个序列的成员个数、值和次序是否都相同
	 * @param seq 序列
	 * @return boolean
	 */
	public boolean isPeq(Sequence seq) {
		int size = length();
		if (seq.length() != size) return false;
		for (int i = 1; i <= size; ++i) {
			// Members are compared position by position with Variant.isEquals.
			if (!Variant.isEquals(mems.get(i), seq.mems.get(i))) return false;
		}
		return true;
	}

	/**
	 * 与0比较：返回第一个不为0（且不为空）的成员的符号，都为0时返回0
	 * @return int -1、0或1
	 */
	public int cmp0() {
		Integer zero = Integer.valueOf(0);
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (obj != null) {
				// Null members are skipped, and the first non-zero comparison decides.
				// [0,null,-2,5] gives the result of comparing -2 with 0.
				int r = Variant.compare(obj, zero, true);
				if (r != 0) return r;
			}
		}
		return 0;
	}

	// ---- 位置与层次 ----

	/**
	 * 取第n大的值的位置
	 * @param exp 对每个成员计算的表达式，为null时取成员本身
	 * @param n 第几大，从1开始
	 * @param opt 选项，b：成员已按升序排列
	 * @param ctx 计算上下文
	 * @return Object 位置，没有时返回null
	 */
	public Object pmax(Expression exp, int n, String opt, Context ctx) {
		return extremePos(exp, n, true, opt, ctx);
	}

	/**
	 * 取最大值的位置，有多个时取第一个
	 * @see #pmax(Expression, int, String, Context)
	 */
	public Object pmax(Expression exp, String opt, Context ctx) {
		return extremePos(exp, 1, true, opt, ctx);
	}

	/**
	 * 取第n小的值的位置
	 * @see #pmax(Expression, int, String, Context)
	 */
	public Object pmin(Expression exp, int n, String opt, Context ctx) {
		return extremePos(exp, n, false, opt, ctx);
	}

	/**
	 * 取最小值的位置，有多个时取第一个
	 * @see #pmax(Expression, int, String, Context)
	 */
	public Object pmin(Expression exp, String opt, Context ctx) {
		return extremePos(exp, 1, false, opt, ctx);
	}

	/**
	 * 取最大成员的位置，同pmax
	 */
	public Object maxp(Expression exp, String opt, Context ctx) {
		return extremePos(exp, 1, true, opt, ctx);
	}

	/**
	 * 取最小成员的位置，同pmin
	 */
	public Object minp(Expression exp, String opt, Context ctx) {
		return extremePos(exp, 1, false, opt, ctx);
	}

	/**
	 * 空值不参加比较，值相同的取前面的位置
	 */
	private Object extremePos(Expression exp, int n, boolean isMax, String opt, Context ctx) {
		// A null exp compares the members themselves.
		Object []values = calc(exp, ctx).toArray();
		IntArrayList pos = new IntArrayList(values.length);
		// With b the values are taken as ascending. For min, the non-null positions are already in
		// order. For max, runs of equal values are emitted from the largest down, each run in its
		// original order. Example: values [1,3,3] give [2,3,1], so pmax returns 2.
		if (opt != null && opt.indexOf('b') != -1) {
			for (int i = 0; i < values.length; ++i) {
				if (values[i] != null) pos.addInt(i + 1);
			}
			if (isMax) {
				int []tmp = pos.toIntArray();
				pos = new IntArrayList(tmp.length);
				for (int i = tmp.length - 1; i >= 0; --i) {
					int s = i;
					while (s > 0 && Variant.isEquals(values[tmp[s - 1] - 1], values[tmp[i] - 1])) --s;
					for (int j = s; j <= i; ++j) pos.addInt(tmp[j]);
					i = s;
				}
			}
		} else {
			// Otherwise a stable sort orders the positions by value, descending for max, and null
			// values are dropped, so ties put the earlier position first.
			int []index = sortIndex(new Object[][] {values}, new int[] {isMax ? -1 : 1}, values.length);
			for (int i : index) {
				if (values[i - 1] != null) pos.addInt(i);
			}
		}
		// An n outside 1..the count of non-null values gives null.
		return n < 1 || n > pos.size() ? null : Integer.valueOf(pos.getInt(n - 1));
	}

	/**
	 * 找各字段值分别等于values的成员的位置
	 * @param fields 字段名
	 * @param values 字段值
	 * @param opts 各字段的选项，v：按值比较（缺省）
	 * @param opt 选项
	 * @return Sequence 位置序列
	 */
	public Sequence locate(String []fields, Object []values, String []opts, Object opt) {
		Sequence result = new Sequence();
		ListBase1 mems = this.mems;
		for (int i = 1, size = mems.size(); i <= size; ++i) {
			Object obj = mems.get(i);
			if (!(obj instanceof Record)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.needPmt"));
			}
			Record r = (Record)obj;
			boolean match = true;
			for (int k = 0; match && k < fields.length; ++k) {
				// Each field is compared with Variant.isEquals. A member that is not a record
				// throws.
				match = Variant.isEquals(r.getFieldValue(fields[k]), values[k]);
			}
			if (match) result.add(Integer.valueOf(i));
		}
		return result;
	}

	private int levelDepth(String level, String fn) {
		String []levelInfo = this.levelInfo;
		// Both the names and the tree are needed. A missing one, or an unknown name, is reported
		// as an invalid parameter of fn.
		if (levelInfo != null && rootNodes != null) {
			for (int i = 0; i < levelInfo.length; ++i) {
				if (levelInfo[i].equals(level)) return i;
			}
		}

		MessageManager mm = EngineMessage.get();
		throw new RQException(fn + mm.getMessage("function.invalidParam"));
	}

	/**
	 * 取包含成员pos的第depth层节点
	 */
	private LevelNode nodeOf(int pos, int depth) {
		LevelNode []nodes = rootNodes;
		for (int d = 0; nodes != null; ++d) {
			LevelNode found = null;
			for (LevelNode node : nodes) {
				// Sibling ranges built by buildNodes do not overlap, so at most one node matches
				// per level.
				if (pos >= node.getStart() && pos <= node.getEnd()) found = node;
			}
			if (found == null) break;
			if (d == depth) return found;
			nodes = found.getSubs();
		}
		// A pos outside every node at some level, or a depth below the deepest level, throws an
		// index error.
		throw indexError(pos);
	}

	/**
	 * 取各成员所在的给定层次节点的首成员位置
	 * @param levelName 层次字段名
	 * @param values 成员的位置
	 * @return Object 只有一个位置时为位置，否则为位置序列
	 */
	public Object plevel(String levelName, Object []values) {
		int depth = levelDepth(levelName, "plevel");
		Sequence result = new Sequence(values.length);
		for (Object v : values) {
			if (!(v instanceof Number)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("plevel" + mm.getMessage("function.paramTypeError"));
			}
			result.add(Integer.valueOf(nodeOf(((Number)v).intValue(), depth).getStart()));
		}
		// A single position gives a number, and several give a sequence.
		return values.length == 1 ? result.get(1) : result;
	}

	/**
	 * 成员pos在它所在的给定层次节点中的序号
	 * @param pos 成员的位置
	 * @param level 层次字段名
	 * @return int
	 */
	public int ord(int pos, String level) {
		// Gives the 1-based offset inside the node: in a node over 4..7, member 6 gets 3.
		return pos - nodeOf(pos, levelDepth(level, "ord")).getStart() + 1;
	}

	/**
	 * 成员pos所在的给定层次节点是该层次的第几个节点
	 * @param pos 成员的位置
	 * @param level 层次字段名
	 * @return int
	 */
	public int seq(int pos, String level) {
		int depth = levelDepth(level, "seq");
		Sequence starts = plevel(level);
		// Finds the node's start among all starts at that level, which gives its 1-based rank
		// across the whole sequence.
		return starts.firstIndexOf(Integer.valueOf(nodeOf(pos, depth).getStart()));
	}

	/**
	 * 成员pos所在的level2层次节点是它的level1层次祖先节点下的第几个level2节点
	 * @param pos 成员的位置
	 * @param level1 上层的层次字段名
	 * @param level2 下层的层次字段名
	 * @return int
	 */
	public int seq(int pos, String level1, String level2) {
		LevelNode top = nodeOf(pos, levelDepth(level1, "seq"));
		Sequence starts = plevel(level2);
		int n = 0;
		for (int i = 1, len = starts.length(); i <= len; ++i) {
			int start = ((Integer)starts.get(i)).intValue();
			// Counts the level2 nodes whose start lies inside the level1 ancestor's range, up to
			// and including the one that contains pos.
			if (start >= top.getStart() && start <= top.getEnd()) {
				++n;
				if (start == nodeOf(pos, levelDepth(level2, "seq")).getStart()) return n;
			}
		}
		return n;
	}

	/**
	 * 转置：把成员按每行n个排成多行，依次取各列的成员
	 * @param n 每行的成员数
	 * @return Sequence
	 */
	public Sequence transpose(int n) {
		int size = length();
		if (n < 1) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("transpose" + mm.getMessage("function.invalidParam"));
		}

		Sequence result = new Sequence(size);
		for (int c = 1; c <= n; ++c) {
			for (int i = c; i <= size; i += n) {
				// Reads column by column: [1,2,3,4,5,6] with n 2 gives [1,3,5,2,4,6].
				result.add(mems.get(i));
			}
		}
		return result;
	}

	/**
	 * 在按键升序排列的序列中找键为key的第一个成员，记录成员的键为其主键值
	 * @param key 键
	 * @return int 位置，找不到时返回0
	 */
	public int pfind2(Object key) {
		return search(null, key, true);
	}

	// ---- 多个序列的运算 ----

	private static String[] fieldNames(String []names, int count) {
		String []fields = new String[count];
		for (int i = 0; i < count; ++i) {
			fields[i] = names != null && names[i] != null ? names[i] : "_" + (i + 1);
		}
		return fields;
	}

	/**
	 * 求多个序列的笛卡尔积，每种组合为一条记录，前面序列的成员变化得慢
	 * @param seqs 序列
	 * @param names 字段名，为null的取_1、_2…
	 * @return Table
	 */
	public static Table cross(Sequence []seqs, String []names) {
		int count = seqs.length;
		Table table = new Table(fieldNames(names, count));
		int []index = new int[count];
		for (Sequence seq : seqs) {
			// Any empty input gives a table with its fields and no records.
			if (seq.length() == 0) return table;
		}

		Arrays.fill(index, 1);
		while (true) {
			Object []values = new Object[count];
			for (int i = 0; i < count; ++i) {
				values[i] = seqs[i].get(index[i]);
			}
			table.newLast(values);

			// An odometer step: the last index advances fastest, and indices at their end reset to
			// 1 and carry left. A carry past index 0 ends the loop. [a,b]×[x,y] gives (a,x),
			// (a,y), (b,x), (b,y).
			int i = count - 1;
			for (; i >= 0 && index[i] == seqs[i].length(); --i) {
				index[i] = 1;
			}
			if (i < 0) return table;
			index[i]++;
		}
	}

	/**
	 * 按位置连接多个序列：第i条记录由各序列的第i个成员组成，以第一个序列的长度为准
	 * @param seqs 序列
	 * @param names 字段名，为null的取_1、_2…
	 * @param opt 选项
	 * @return Table
	 */
	public static Table pjoin(Sequence []seqs, String []names, String opt) {
		int count = seqs.length;
		int len = seqs[0].length();
		Table table = new Table(fieldNames(names, count), len);
		for (int r = 1; r <= len; ++r) {
			Object []values = new Object[count];
			for (int i = 0; i < count; ++i) {
				// The first sequence sets the row count. Shorter sequences give null, and longer
				// ones are cut off.
				values[i] = r <= seqs[i].length() ? seqs[i].get(r) : null;
			}
			table.newLast(values);
		}
		return table;
	}

	/**
	 * 按键连接多个序列：第一个序列的每个成员生成一条记录，其它序列取键相同的第一个成员，没有时为null
	 * @param seqs 序列
	 * @param exps 各序列的键表达式，为null的键为成员本身（记录取主键）
	 * @param names 字段名，为null的取_1、_2…
	 * @param opt 选项，i：去掉有序列找不到对应成员的记录
	 * @param ctx 计算上下文
	 * @return Table
	 */
	public static Table join(Sequence []seqs, Expression []exps, String []names, String opt, Context ctx) {
		int count = seqs.length;
		Object [][]keys = new Object[count][];
		for (int i = 0; i < count; ++i) {
			Expression exp = exps == null ? null : exps[i];
			// Keys default to keyArray: a record's primary key, or the member itself.
			keys[i] = exp == null ? seqs[i].keyArray() : seqs[i].calc(exp, ctx).toArray();
		}

		boolean isInner = opt != null && opt.indexOf('i') != -1;
		int len = seqs[0].length();
		Table table = new Table(fieldNames(names, count), len);
		for (int r = 0; r < len; ++r) {
			Object []values = new Object[count];
			values[0] = seqs[0].get(r + 1);
			boolean isFull = true;
			for (int i = 1; i < count; ++i) {
				Object []other = keys[i];
				for (int j = 0; j < other.length; ++j) {
					// Each lookup is a linear scan for the first equal key.
					if (compareKey(other[j], keys[0][r]) == 0) {
						values[i] = seqs[i].get(j + 1);
						break;
					}
				}
				// A field is null when no key matched or when the matched member is itself null.
				// Either way the i option drops the record.
				if (values[i] == null) isFull = false;
			}
			if (isFull || !isInner) table.newLast(values);
		}
		return table;
	}

	/**
	 * 把多个序列按键对齐到第一个序列：结果的第i个成员与第一个序列等长，其第j个成员为
	 * 第i个序列中键等于第一个序列第j个成员的键的第一个成员，没有时为null
	 * @param seqs 序列
	 * @param exps 各序列的键表达式，为null的键为成员本身（记录取主键）
	 * @param opts 各序列的选项，a：取所有键相同的成员组成的序列；p：取成员的位置
	 * @param optStrs 各序列的选项照参数中的写法
	 * @param ctx 计算上下文
	 * @return Sequence 各序列对齐后的序列
	 */
	public static Sequence align(Sequence []seqs, Expression []exps, String []opts, String []optStrs, Context ctx) {
		int count = seqs.length;
		Object [][]keys = new Object[count][];
		for (int i = 0; i < count; ++i) {
			Expression exp = exps == null ? null : exps[i];
			keys[i] = exp == null ? seqs[i].keyArray() : seqs[i].calc(exp, ctx).toArray();
		}

		int len = seqs[0].length();
		Sequence result = new Sequence(count);
		for (int i = 0; i < count; ++i) {
			String opt = opts == null ? null : opts[i];
			boolean isAll = opt != null && opt.indexOf('a') != -1;
			boolean isPos = opt != null && opt.indexOf('p') != -1;
			Object []other = keys[i];
			Sequence aligned = new Sequence(len);
			for (int r = 0; r < len; ++r) {
				Sequence all = isAll ? new Sequence() : null;
				Object found = null;
				for (int j = 0; j < other.length; ++j) {
					if (compareKey(other[j], keys[0][r]) != 0) continue;
					// With p the position is taken instead of the member. With a, all matches are
					// gathered, and none gives an empty sequence; without a, the first match or
					// null is taken.
					Object member = isPos ? (Object)Integer.valueOf(j + 1) : seqs[i].get(j + 1);
					if (!isAll) {
						found = member;
						break;
					}
					all.add(member);
				}
				aligned.add(isAll ? all : found);
			}
			result.add(aligned);
		}
		return result;
	}

	/**
	 * 按条件枚举分组：第一个序列由条件串组成（?表示成员的值），其后的每个序列的成员
	 * 归入它满足的第一个条件对应的组，结果的第i个成员为第i+1个序列的各组组成的序列
	 * @param seqs 序列，第一个为条件串
	 * @param exps 各序列成员的值表达式，为null的值为成员本身
	 * @param opts 各序列的选项，r：成员归入它满足的每个条件的组；n：多出一组，放不满足任何条件的成员
	 * @param optStrs 各序列的选项照参数中的写法
	 * @param ctx 计算上下文
	 * @param cs 条件引用的网格，可为null
	 * @return Sequence
	 */
	public static Sequence enumerate(Sequence []seqs, Expression []exps, String []opts, String []optStrs,
			Context ctx, ICellSet cs) {
		Expression []conds = parseConditions(seqs[0], "enum", ctx, cs);
		int condCount = conds.length;
		Sequence result = new Sequence(seqs.length - 1);
		for (int s = 1; s < seqs.length; ++s) {
			Sequence seq = seqs[s];
			String opt = opts == null ? null : opts[s];
			boolean isRepeat = opt != null && opt.indexOf('r') != -1;
			boolean hasRest = opt != null && opt.indexOf('n') != -1;
			Expression exp = exps == null ? null : exps[s];
			// Values default to the members themselves. opts and exps are indexed by the
			// sequence's own index s, so index 0 belongs to the conditions.
			Sequence values = exp == null ? seq : seq.calc(exp, ctx);

			// With n, one extra group at index condCount collects the members that matched no
			// condition.
			Sequence []groups = new Sequence[hasRest ? condCount + 1 : condCount];
			for (int g = 0; g < groups.length; ++g) {
				groups[g] = new Sequence();
			}

			for (int i = 1, len = seq.length(); i <= len; ++i) {
				IntArrayList pos = matchConditions(conds, seq, i, values.get(i), isRepeat, ctx);
				if (pos.size() == 0 && hasRest) pos.addInt(condCount);
				for (int k = 0; k < pos.size(); ++k) {
					// With r, a member is added to every group whose condition it meets.
					groups[pos.getInt(k)].add(seq.get(i));
				}
			}

			Sequence enums = new Sequence(groups.length);
			for (Sequence group : groups) {
				enums.add(group);
			}
			result.add(enums);
		}
		return result;
	}

	private Object[] keyArray() {
		// toArray gives a fresh array, which is then overwritten with the keys.
		Object []keys = toArray();
		for (int i = 0; i < keys.length; ++i) {
			keys[i] = keyOf(keys[i]);
		}
		return keys;
	}

	/**
	 * 归并多个按键升序排列的序列，键相同时前面序列的成员在前
	 * @param seqs 序列
	 * @param exps 各序列的键表达式，为null的键为成员本身（记录取主键）
	 * @param opt 选项，u：键相同的成员只保留第一个
	 * @param ctx 计算上下文
	 * @return Sequence
	 */
	public static Sequence merge(Sequence []seqs, Expression []exps, String opt, Context ctx) {
		int count = seqs.length;
		Object [][]keys = new Object[count][];
		int total = 0;
		for (int i = 0; i < count; ++i) {
			Expression exp = exps == null ? null : exps[i];
			keys[i] = exp == null ? seqs[i].keyArray() : seqs[i].calc(exp, ctx).toArray();
			total += keys[i].length;
		}

		boolean isUnique = opt != null && opt.indexOf('u') != -1;
		Sequence result = new Sequence(total);
		int []index = new int[count];
		Object last = null;
		while (true) {
			int min = -1;
			for (int i = 0; i < count; ++i) {
				// The strict comparison keeps the lowest-numbered sequence on a tie, so its member
				// comes out first.
				if (index[i] < keys[i].length && (min == -1 || compareKey(keys[i][index[i]], keys[min][index[min]]) < 0)) {
					min = i;
				}
			}
			if (min == -1) return result;

			Object key = keys[min][index[min]];
			// last is the key of the previously taken member even when that member was skipped, so
			// with u only the first of each run of equal keys is kept. Keys [1,2] and [1,3] give
			// the members for 1, 2 and 3, and the second 1 is dropped.
			if (!isUnique || result.length() == 0 || compareKey(key, last) != 0) {
				result.add(seqs[min].get(index[min] + 1));
			}
			last = key;
			index[min]++;
		}
	}

	// ---- 授权：产品1程序、2 gexcel、3清单、4报表、7 olap各登记一个授权文件，格式见ide.manager.lic.License ----

	private static final com.valtavan.ide.manager.lic.License []licenses = new com.valtavan.ide.manager.lic.License[8];

	/**
	 * 读入产品的授权文件，校验发行方签名、所属产品、操作系统、绑定的IP、有效期和CPU数，
	 * 有一项不符时抛出异常，此产品此后没有授权
	 * @param product 产品
	 * @param fileName 授权文件名
	 */
	public static synchronized void setLicenseFile(byte product, String fileName) {
		boolean inRange = product > 0 && product < licenses.length;
		// The slot is cleared before anything is checked, so a failed load leaves the product
		// without a license.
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
		// An out-of-range product number and a license for another product give the same error.
		if (!inRange || lic.getPart() != product) {
			throw new RQException(mm.getMessage("license.otherPart"));
		}
		if (!lic.checkExpiration()) {
			throw new RQException(mm.getMessage("license.expired"));
		}
		int cpus = Runtime.getRuntime().availableProcessors();
		// The CPU limit applies only when the license has a server limit and a positive CPU count.
		// More available processors than that count is an error.
		if (lic.hasServerLimit() && lic.getEnabledCPUNum() > 0 && cpus > lic.getEnabledCPUNum()) {
			throw new RQException(mm.getMessage("license.cpuNum", Short.toString(lic.getEnabledCPUNum()), Integer.toString(cpus)));
		}
		// The license is stored only after every check has passed.
		licenses[product] = lic;
	}

	/**
	 * 取产品在效期内的授权，没有时返回null
	 */
	private static com.valtavan.ide.manager.lic.License getLicense(byte product) {
		com.valtavan.ide.manager.lic.License lic = product > 0 && product < licenses.length ? licenses[product] : null;
		// Expiration is checked on every lookup, so a license that expires after loading stops
		// being returned.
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
	 * 用发行方公钥还原授权密文。本系统不持有发行方公钥，总是抛出异常
	 * @param cipher 密文
	 * @throws RQException 没有公钥
	 */
	public static byte[] decryptLic(byte []cipher) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("license.noKey"));
	}

	/**
	 * 用发行方公钥还原激活码或签名（128字节）。本系统不持有发行方公钥，总是返回null
	 */
	public static byte[] decryptActOrSig(byte []cipher) {
		// Returns null whatever the input.
		return null;
	}
}
