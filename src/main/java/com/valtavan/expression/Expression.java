/*
 * Turns an expression string into a tree of Node objects with a recursive-descent parser.
 * Calculation, assignment, cell lookup and parameter queries are all passed to the root node.
 * Parsing runs once, in the constructor: parse handles binary operators by priority, parseUnary
 * handles prefix signs, parsePrimary handles literals, brackets, names and calls, and parsePostfix
 * handles chains of ., [ ] and { }. All parse methods share the cursor pos over expStr and the
 * fields cs and ctx, which the constructor clears once parsing ends. A blank string leaves home
 * null, so the queries fall back to null, 101 or false, and assign throws.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.CellLocation;
import com.valtavan.common.Escape;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.expression.operator.Add;
import com.valtavan.expression.operator.And;
import com.valtavan.expression.operator.Assign;
import com.valtavan.expression.operator.Comma;
import com.valtavan.expression.operator.Divide;
import com.valtavan.expression.operator.DotOperator;
import com.valtavan.expression.operator.Equals;
import com.valtavan.expression.operator.Greater;
import com.valtavan.expression.operator.Mod;
import com.valtavan.expression.operator.Multiply;
import com.valtavan.expression.operator.Negative;
import com.valtavan.expression.operator.Not;
import com.valtavan.expression.operator.NotEquals;
import com.valtavan.expression.operator.NotGreater;
import com.valtavan.expression.operator.NotSmaller;
import com.valtavan.expression.operator.Or;
import com.valtavan.expression.operator.Smaller;
import com.valtavan.expression.operator.Subtract;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

import java.util.Collection;

/**
 * 表达式：把表达式串解析成节点树，计算时计算根节点。
 * <pre>
 * 运算符（优先级从低到高）：= || &amp;&amp; ==、!= &gt;、&gt;=、&lt;、&lt;= +、- *、/、% 单目-、!、+
 * 后缀：a.f(...)成员函数、a.b字段、a.(x)对成员计算、a.#成员数、a.#0记录序号、x[n]相对位置、x{a:b}相对范围
 * 常数：123、1.5、"串"或'串'、true、false、null
 * 函数：f(...)、f@opt(...)，参数由ParamParser按;,:拆分；f不是普通函数而是成员函数时为~.f(...)
 * 网格：A1、$A$1单元格，A1#循环格的当前循环序，~5、~A行列（A1、~5后接@名字时为另一个网格的，~5也可以写成~5$名字），@当前格，@名字网格的全部行
 * 其它：(a,b)依次计算取最后的值，~当前成员，#当前序列成员数，#0当前记录序号，#n当前记录第n个字段，?当前参数，[a,b,A1:B2]值列表，
 *       名字：参数或当前记录的字段
 * </pre>
 */
public class Expression {
	/** 值为null的表达式 */
	public static final Expression NULL = new Expression((String)null);

	private String expStr; // 表达式串
	Node home; // 根节点，表达式串为空时为null

	// 以下只在解析时使用
	private ICellSet cs;
	private Context ctx;
	/**
	 * Shared cursor into expStr; each parse step advances it past exactly the text it consumed.
	 */
	private int pos;

	public Expression(String str) {
		this(null, null, str);
	}

	public Expression(Context ctx, String str) {
		this(null, ctx, str);
	}

	/**
	 * 解析表达式
	 * @param cs 网格，用于解析单元格引用，可为null
	 * @param ctx 计算上下文，用于解析参数名，可为null
	 * @param str 表达式串
	 * @throws RQException 表达式有语法错误时
	 */
	public Expression(ICellSet cs, Context ctx, String str) {
		expStr = str;
		// A null or whitespace-only string parses to nothing: home stays null and cs and ctx are
		// never stored.
		if (str == null || str.trim().length() == 0) return;

		this.cs = cs;
		this.ctx = ctx;
		try {
			// parse(0) accepts operators of every priority. Any text left after it, such as a
			// stray ')', is reported as an unknown symbol at that position.
			Node node = parse(0);
			skipSpace();
			if (pos < str.length()) throw unknownSymbol(pos);
			home = node.optimize(ctx);
		} finally {
			// Cleared in finally, so neither field keeps a reference after the constructor, even
			// when a syntax error is thrown.
			this.cs = null;
			this.ctx = null;
		}
	}

	/**
	 * 计算表达式
	 * @param ctx 计算上下文
	 * @return 表达式的值，表达式为空时返回null
	 */
	public Object calculate(Context ctx) {
		return home == null ? null : home.calculate(ctx);
	}

	/**
	 * 表达式引用单元格时返回单元格，如A1、cell(-1,0)
	 * @param ctx 计算上下文
	 * @return 不是单元格时返回null
	 */
	public INormalCell calculateCell(Context ctx) {
		return home == null ? null : home.calculateCell(ctx);
	}

	/**
	 * 给表达式引用的变量、字段或单元格赋值
	 * @param value 值
	 * @param ctx 计算上下文
	 * @return 所赋的值
	 */
	public Object assign(Object value, Context ctx) {
		if (home == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.notAssignable"));
		}
		return home.assign(value, ctx);
	}

	/**
	 * 返回表达式的值的类型：1 数据库，2 文件，101 未知，102 需计算才知道
	 */
	public byte getExpValueType(Context ctx) {
		return home == null ? 101 : home.calcExpValueType(ctx);
	}

	/**
	 * 取用到的参数
	 * @param argList 在其中查找参数
	 * @param expList 表达式参数，其值作为表达式继续查找
	 * @param resultList 存放找到的参数
	 */
	public void getUsedParams(ParamList argList, ParamList expList, ParamList resultList) {
		if (home != null) home.getUsedParams(argList, expList, resultList);
	}

	/**
	 * 把表达式作为名字使用，如字段名，引号括起的串取其中的串
	 * @return String
	 */
	public String getIdentifierName() {
		return expStr == null ? null : KeyWord.parseStringOptions(new String[] {expStr})[0];
	}

	/**
	 * 返回表达式串
	 */
	public String toString() {
		return expStr;
	}

	boolean containParam(String name) {
		return home != null && home.containParam(name);
	}

	void getRefCells(Collection cells) {
		if (home != null) home.getRefCells(cells);
	}

	/**
	 * 优化根节点
	 * @return 表达式是否为常数
	 */
	boolean optimize(Context ctx) {
		if (home == null) return true;
		home = home.optimize(ctx);
		return home instanceof Constant;
	}

	// ---- 解析 ----

	/**
	 * 解析优先级不低于minPri的二元运算，=为右结合，其它为左结合
	 */
	private Node parse(int minPri) {
		Node left = parseUnary();
		while (true) {
			skipSpace();
			int start = pos;
			Node op = scanOperator();
			if (op == null) return left;

			int pri = op.getPriority();
			// An operator binding more loosely than minPri belongs to an outer call. The cursor is
			// rewound to before that operator, and the operand built so far is returned.
			if (pri < minPri) {
				pos = start;
				return left;
			}

			op.left = left;
			// The right operand only accepts tighter operators, so a-b-c groups as (a-b)-c. Assign
			// passes its own priority instead, so a=b=c groups as a=(b=c).
			op.right = parse(op instanceof Assign ? pri : pri + 1);
			left = op;
		}
	}

	private Node scanOperator() {
		String str = expStr;
		if (pos >= str.length()) return null;

		// Two-character operators are tried first, so == or >= is not split into = or > followed
		// by another operator.
		String two = pos + 1 < str.length() ? str.substring(pos, pos + 2) : "";
		Node op = null;
		if (two.equals("==")) {
			op = new Equals();
		} else if (two.equals("!=")) {
			op = new NotEquals();
		} else if (two.equals(">=")) {
			op = new NotSmaller();
		} else if (two.equals("<=")) {
			op = new NotGreater();
		} else if (two.equals("&&")) {
			op = new And();
		} else if (two.equals("||")) {
			op = new Or();
		}
		if (op != null) {
			pos += 2;
			return op;
		}

		switch (str.charAt(pos)) {
		case '+': op = new Add(); break;
		case '-': op = new Subtract(); break;
		case '*': op = new Multiply(); break;
		case '/': op = new Divide(); break;
		case '%': op = new Mod(); break;
		case '=': op = new Assign(); break;
		case '>': op = new Greater(); break;
		case '<': op = new Smaller(); break;
		// A character that is not an operator ends the loop in parse without consuming input.
		default: return null;
		}
		pos++;
		return op;
	}

	private Node parseUnary() {
		skipSpace();
		if (pos >= expStr.length()) throw missingOperand();

		char c = expStr.charAt(pos);
		Node op;
		// Unary - and ! wrap the next unary operand, so --x nests two Negative nodes. A unary + is
		// skipped and leaves no node.
		if (c == '-') {
			op = new Negative();
		} else if (c == '!') {
			op = new Not();
		} else if (c == '+') {
			pos++;
			return parseUnary();
		} else {
			// Postfix operators bind tighter than prefix signs, so -a.b is the negation of a.b.
			return parsePostfix(parsePrimary());
		}

		pos++;
		op.right = parseUnary();
		return op;
	}

	private Node parsePrimary() {
		String str = expStr;
		int start = pos;
		char c = str.charAt(pos);
		if (c == '(') {
			// (a,b,...)依次计算，返回最后一个的值
			int end = scanPair(start, '(', ')');
			pos++;
			Node node = parse(0);
			// Each comma nests to the left: (a,b,c) becomes Comma(Comma(a,b),c), and calculation
			// yields the value of c.
			for (skipSpace(); pos < end && str.charAt(pos) == ','; skipSpace()) {
				pos++;
				Comma comma = new Comma();
				comma.left = node;
				comma.right = parse(0);
				node = comma;
			}
			// The inner parse must stop exactly at the matching ')'. Any leftover text inside the
			// parentheses is an unknown symbol.
			if (pos != end) throw unknownSymbol(pos);
			pos = end + 1;
			return node;
		} else if (c == '[') {
			int end = scanPair(start, '[', ']');
			ValueList list = new ValueList();
			// The bracket text goes unparsed to ValueList, together with the same cs and ctx.
			list.setParameter(cs, ctx, str.substring(start + 1, end));
			pos = end + 1;
			return list;
		} else if (c == '"' || c == '\'') {
			int end = Sentence.scanQuotation(str, start);
			if (end < 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("Expression.quoteMismatch") + str);
			}
			pos = end + 1;
			return new Constant(Escape.removeEscAndQuote(str.substring(start, pos)));
		} else if (c >= '0' && c <= '9' && EnvUtil.getParam(str.substring(start, KeyWord.scanId(str, start)), ctx) == null) {
			return new Constant(scanNumber());
		} else if (c == '?') {
			pos++;
			return new ArgNode();
		} else if (KeyWord.isSymbol(c)) {
			throw unknownSymbol(start);
		}

		pos = KeyWord.scanId(str, start);
		String id = str.substring(start, pos);
		// A name followed by '(', with spaces allowed in between, is a function call. Any other
		// name is resolved by identifier.
		if (isNext('(')) {
			return parseFunction(id, false);
		} else {
			return identifier(id, start);
		}
	}

	/**
	 * 解析后缀：成员运算、相对位置和相对范围
	 */
	private Node parsePostfix(Node node) {
		String str = expStr;
		while (true) {
			skipSpace();
			if (pos >= str.length()) return node;

			char c = str.charAt(pos);
			if (c == '.') {
				pos++;
				DotOperator dot = new DotOperator();
				dot.left = node;
				dot.right = parseMember();
				node = dot;
			} else if (c == '[') {
				int end = scanPair(pos, '[', ']');
				// For x[n] the bracket text is parsed as a separate Expression with the same cs
				// and ctx and wrapped in a Move node.
				node = new Move(node, subNode(str.substring(pos + 1, end)));
				pos = end + 1;
			} else if (c == '{') {
				int end = scanPair(pos, '{', '}');
				IParam range = ParamParser.parse(str.substring(pos + 1, end), cs, ctx);
				Node start = null, last = null;
				// {a} uses one node as both start and end. {a:b} takes each side, and a side for
				// which the parser returns no sub-parameter stays null. Every other shape, such as
				// {a,b}, is rejected.
				if (range != null && range.isLeaf()) {
					start = last = range.getLeafExpression().home;
				} else if (range != null && range.getType() == IParam.Colon && range.getSubSize() == 2) {
					if (range.getSub(0) != null) start = range.getSub(0).getLeafExpression().home;
					if (range.getSub(1) != null) last = range.getSub(1).getLeafExpression().home;
				} else {
					MessageManager mm = EngineMessage.get();
					throw new RQException("{}" + mm.getMessage("function.invalidParam"));
				}
				node = new Moves(node, start, last);
				pos = end + 1;
			} else {
				return node;
			}
		}
	}

	/**
	 * 解析"."右侧的成员
	 */
	private Node parseMember() {
		skipSpace();
		String str = expStr;
		if (pos >= str.length()) throw missingOperand();

		int start = pos;
		char c = str.charAt(pos);
		// .(x) hands the bracket text to a SeriesCalc node, which computes x on the left operand's
		// members.
		if (c == '(') {
			int end = scanPair(start, '(', ')');
			SeriesCalc calc = new SeriesCalc();
			calc.setParameter(cs, ctx, str.substring(start + 1, end));
			pos = end + 1;
			return calc;
		} else if (c == '\'' || c == '"') {
			// 用引号括起的字段名，如~.'销售额'
			int end = Sentence.scanQuotation(str, start);
			if (end < 0) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("Expression.quoteMismatch") + str);
			}
			pos = end + 1;
			return new FieldRef(Escape.removeEscAndQuote(str.substring(start, pos)));
		} else if (KeyWord.isSymbol(c)) {
			throw unknownSymbol(start);
		}

		pos = KeyWord.scanId(str, start);
		String id = str.substring(start, pos);
		if (isNext('(')) {
			return parseFunction(id, true);
		} else if (id.equals("#")) {
			return new CurrentCount();
		} else if (id.equals("#0")) {
			return new RecordSeq();
		} else {
			return new FieldRef(id);
		}
	}

	/**
	 * 解析函数调用，pos在名字之后
	 * @param id 函数名，可带@选项
	 * @param isMember 是否是成员函数
	 */
	private Node parseFunction(String id, boolean isMember) {
		String name = id, opt = null;
		// at > 0 requires a name before '@': sum@o splits into sum with option o. An id that
		// begins with '@' keeps the '@' in its name.
		int at = id.indexOf('@');
		if (at > 0) {
			name = id.substring(0, at);
			opt = id.substring(at + 1);
		}

		// 不是普通函数的成员函数作用于当前成员，如分组汇总中的count(x)为~.count(x)
		Function fn;
		boolean isImplicitMember = false;
		// A plain call prefers an ordinary function, and only when none exists is a member
		// function of that name tried. A call after a dot looks up member functions only.
		if (!isMember && FunctionLib.isFunName(name)) {
			fn = FunctionLib.newFunction(name);
		} else if (FunctionLib.isMemberFunName(name)) {
			fn = FunctionLib.newMemberFunction(name);
			isImplicitMember = !isMember;
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("Expression.unknownFunction") + name);
		}

		skipSpace();
		int start = pos;
		int end = scanPair(start, '(', ')');
		// The option is set before the argument text, which is passed unparsed to setParameter.
		fn.setOption(opt);
		fn.setParameter(cs, ctx, expStr.substring(start + 1, end));
		pos = end + 1;
		if (!isImplicitMember) return fn;

		// An implicit member call is rebuilt as ~.f(...), so it acts on the current element at
		// calculation time.
		DotOperator dot = new DotOperator();
		dot.left = new CurrentElement();
		dot.right = fn;
		return dot;
	}

	/**
	 * 由名字产生节点：常数、~、#、@、单元格、行列、参数或字段
	 */
	private Node identifier(String id, int start) {
		// true, false and null are matched first, so a field with one of those names cannot be
		// referred to by its bare name.
		if (id.equals("true")) return new Constant(Boolean.TRUE);
		if (id.equals("false")) return new Constant(Boolean.FALSE);
		if (id.equals("null")) return new Constant(null);

		char c = id.charAt(0);
		if (c == '~') {
			if (id.length() == 1) return new CurrentElement();
			return rowOrCol(id, start);
		} else if (c == '#') {
			if (id.length() == 1) return new CurrentCount();
			if (id.equals("#0")) return new RecordSeq();
			// #n becomes a field reference only when KeyWord.isFieldId accepts it; any other #
			// form is an unknown symbol.
			if (KeyWord.isFieldId(id)) return new FieldRef(id);
			throw unknownSymbol(start);
		} else if (c == '@') {
			// A bare @ needs the cell set given at parse time. @name looks up another cell set and
			// fails when none is found.
			if (id.length() == 1) return new CurCell(needCellSet(id));
			ICellSet other = EnvUtil.getCellSet(id.substring(1), ctx);
			if (other == null) throw unknownSymbol(start);
			return new CsRows(other);
		}

		// Lookup order is cell, then parameter, then field. A name such as A1 that lies inside the
		// grid therefore shadows a parameter or field of the same name.
		Node cell = cellVariable(id);
		if (cell != null) return cell;

		Param p = EnvUtil.getParam(id, ctx);
		if (p != null) {
			// A parameter of any other kind falls through to a field reference.
			switch (p.getKind()) {
			case Param.ARG:
				return new ArgParam(id);
			case Param.EXP:
				return new ExpParam(id);
			case Param.CONST:
				return new ConstParam(id, p.getValue());
			}
		}

		return new FieldRef(id);
	}

	/**
	 * 单元格引用A1、$A1、A$1、$A$1，后接#时为循环格的当前循环序，后接@名字时为另一个网格的单元格；
	 * 不是网格中的单元格时返回null
	 */
	private Node cellVariable(String id) {
		ICellSet cs = this.cs;
		int at = id.indexOf('@');
		// name@other switches to that cell set. When the lookup result or the default cs is null,
		// the id is not taken as a cell.
		if (at > 0) {
			cs = EnvUtil.getCellSet(id.substring(at + 1), ctx);
			id = id.substring(0, at);
		}
		if (cs == null) return null;

		boolean isForSeq = id.endsWith("#");
		String name = isForSeq ? id.substring(0, id.length() - 1) : id;
		if (name.startsWith("$")) name = name.substring(1);
		// For $B$12 the leading $ is stripped, leaving B$12. The letters B go to parseCol, the $
		// at index 1 is skipped, and 12 goes to parseRow.
		int i = 0, len = name.length();
		while (i < len && name.charAt(i) >= 'A' && name.charAt(i) <= 'Z') i++;
		int col = CellLocation.parseCol(name.substring(0, i));
		if (i < len && name.charAt(i) == '$') i++;
		int row = CellLocation.parseRow(name.substring(i));
		// Coordinates outside the grid return null, so the name falls back to parameter or field
		// lookup.
		if (col < 1 || row < 1 || row > cs.getRowCount() || col > cs.getColCount()) return null;

		if (isForSeq) {
			// The # form needs a PgmCellSet; in any other cell set the name is not a cell.
			if (!(cs instanceof PgmCellSet)) return null;
			return new ForCellCurSeq((PgmCellSet)cs, row, col);
		}
		return new CSVariable(cs.getCell(row, col));
	}

	/**
	 * 行引用~5、列引用~A，可写成~$5，后接@名字或$名字时为另一个网格的行列
	 */
	private Node rowOrCol(String id, int start) {
		String ref = id.substring(1);
		ICellSet cellSet = cs;
		if (ref.startsWith("$")) ref = ref.substring(1);
		// '@' wins over '$' as the separator, so ~5@other and ~5$other both select the cell set
		// named other. A leading ~$ was stripped before this point.
		int dollar = ref.indexOf('@') != -1 ? ref.indexOf('@') : ref.indexOf('$');
		if (dollar != -1) {
			cellSet = EnvUtil.getCellSet(ref.substring(dollar + 1), ctx);
			ref = ref.substring(0, dollar);
		}
		if (cellSet == null) throw unknownSymbol(start);

		// The text is tried as a row first. Only if it is not a row inside the grid is it tried as
		// a column, and anything else is an unknown symbol.
		int row = CellLocation.parseRow(ref);
		if (row > 0 && row <= cellSet.getRowCount()) return new RowNode(cellSet, row);

		int col = CellLocation.parseCol(ref);
		if (col > 0 && col <= cellSet.getColCount()) return new ColNode(cellSet, col);
		throw unknownSymbol(start);
	}

	/**
	 * 解析括号中的子表达式
	 */
	private Node subNode(String str) {
		// A nested Expression checks that the whole sub-text is consumed. Blank text is rejected
		// as a missing operand.
		Node node = new Expression(cs, ctx, str).home;
		if (node == null) throw missingOperand();
		return node;
	}

	private ICellSet needCellSet(String id) {
		if (cs == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(id + mm.getMessage("Expression.missingCs"));
		}
		return cs;
	}

	/**
	 * 扫描数：整数、小数及指数形式，"."后不是数字时不属于数
	 */
	private Number scanNumber() {
		String str = expStr;
		int len = str.length();
		int start = pos;
		while (pos < len && Character.isDigit(str.charAt(pos))) pos++;
		// A '.' joins the number only when a digit follows it, so in 3.x the dot is left for the
		// postfix parser.
		if (pos + 1 < len && str.charAt(pos) == '.' && Character.isDigit(str.charAt(pos + 1))) {
			pos++;
			while (pos < len && Character.isDigit(str.charAt(pos))) pos++;
		}
		// The exponent is consumed only when a digit follows the optional sign. In 2e, the e stays
		// unread and is then checked by the symbol test below.
		if (pos < len && (str.charAt(pos) == 'e' || str.charAt(pos) == 'E')) {
			int p = pos + 1;
			if (p < len && (str.charAt(p) == '+' || str.charAt(p) == '-')) p++;
			if (p < len && Character.isDigit(str.charAt(p))) {
				pos = p;
				while (pos < len && Character.isDigit(str.charAt(pos))) pos++;
			}
		}
		// When the character after the number is not a KeyWord symbol, the whole token starting at
		// the number is reported.
		if (pos < len && !KeyWord.isSymbol(str.charAt(pos))) throw unknownSymbol(start);
		return com.valtavan.util.Variant.parseNumber(str.substring(start, pos));
	}

	/**
	 * 找与start处的左括号配对的右括号，跳过引号中的内容
	 */
	private int scanPair(int start, char left, char right) {
		String str = expStr;
		int depth = 0;
		// depth counts only the given bracket kind, and quoted text is skipped whole. In (a,")")
		// the ')' inside quotes is passed over and the final one is returned.
		for (int i = start, len = str.length(); i < len; ++i) {
			char c = str.charAt(i);
			if (c == '"' || c == '\'') {
				i = Sentence.scanQuotation(str, i);
				// An unterminated quote stops the scan and ends in the bracket-mismatch error.
				if (i < 0) break;
			} else if (c == left) {
				depth++;
			} else if (c == right && --depth == 0) {
				return i;
			}
		}

		MessageManager mm = EngineMessage.get();
		throw new RQException(mm.getMessage("Expression.bracketMismatch") + str);
	}

	private boolean isNext(char c) {
		skipSpace();
		return pos < expStr.length() && expStr.charAt(pos) == c;
	}

	private void skipSpace() {
		String str = expStr;
		while (pos < str.length() && Character.isWhitespace(str.charAt(pos))) pos++;
	}

	private RQException unknownSymbol(int start) {
		String str = expStr;
		int end = KeyWord.scanId(str, start);
		// A symbol character yields an empty identifier, so at least one character appears in the
		// message.
		if (end == start) end = start + 1;
		MessageManager mm = EngineMessage.get();
		return new RQException(mm.getMessage("Expression.unknownSymbol") + str.substring(start, end));
	}

	private RQException missingOperand() {
		MessageManager mm = EngineMessage.get();
		return new RQException(mm.getMessage("Expression.missingOperand") + expStr);
	}
}
