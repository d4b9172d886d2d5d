/*
 * Keeps two static registries that map expression function names to the classes that implement
 * them: one for plain functions and one for member functions, which are called on a value. The
 * static initializer fills both from a fixed list when the class is first initialized. Custom
 * functions loaded later from a properties stream or file go through the same add methods, so a
 * name already taken in the same registry is rejected. Callers can check a name with isFunName or
 * isMemberFunName and then get a fresh instance from newFunction or newMemberFunction. The
 * registries are separate namespaces, so one name may be registered once in each: "sum" maps to
 * Sum as a plain function and to SerSum as a member function.
 */
package com.valtavan.expression;

import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.resources.EngineMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 函数库，注册系统函数和成员函数，并支持从属性文件装载自定义函数
 *
 */
public class FunctionLib {
	/**
	 * Maps a plain function name to its Class, and is shared by every caller of this class; the
	 * capacity of 250 only sets the starting table size, and the map still grows past it.
	 */
	private static HashMap functions 		 = new HashMap(250);
	/**
	 * Maps a member function name to its Class; it is checked and filled on its own, so duplicate
	 * checks never look across into the plain-function map.
	 */
	private static HashMap memberFunctions = new HashMap(250);
	private final static String CUSTOM_FUNCTIONS_FILE="dmCustomFunctions.properties";
	
	// 注册函数，函数名重复时抛出异常
	public static void addFunction(String name, Class cls) {
		// The check comes before put, so an existing registration is never overwritten; the error
		// text is the localized message with the name appended directly.
		if (functions.containsKey(name)){
			MessageManager mm = EngineMessage.get();
			throw new RuntimeException(mm.getMessage("FunctionLib.repeatedFunction") + name);
		}
		functions.put(name, cls);
	}
	
	/**
	 * Class.forName runs before the duplicate check, so a missing class is reported as an
	 * RQException carrying the class name even when the name is also a duplicate; a duplicate with
	 * a loadable class still loads and initializes that class before the RuntimeException is
	 * thrown.
	 */
	public static void addFunction(String name, String className) {
		try {
			Class cls = Class.forName(className);
			if (functions.containsKey(name)){
				MessageManager mm = EngineMessage.get();
				throw new RuntimeException(mm.getMessage("FunctionLib.repeatedFunction") + name);
			}
			functions.put(name, cls);
		} catch (ClassNotFoundException e) {
			throw new RQException(className,e);
		}
	}
	
	/**
	 * Same order as addFunction(String, String), but it uses the member-function map and the
	 * repeatedDsFunc message, and a missing class is rethrown as a RuntimeException holding only
	 * the original exception's message text.
	 */
	public static void addMemberFunction(String name, String className) {
		try {
			Class cls = Class.forName(className);
			if (memberFunctions.containsKey(name)){
				MessageManager mm = EngineMessage.get();
				throw new RuntimeException(mm.getMessage("FunctionLib.repeatedDsFunc") + name);
			}
			memberFunctions.put(name, cls);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
		
	/**
	 * Lookup is exact and case-sensitive because keys are plain Strings: "daysAfter" is found and
	 * "daysafter" is not; names registered only as member functions return false.
	 */
	public static boolean isFunName(String name) {
		return functions.containsKey(name);
	}
	
	/**
	 * True only for names in the member-function map; for example "read" is true here while
	 * isFunName("read") is false.
	 */
	public static boolean isMemberFunName(String name){
		return memberFunctions.containsKey(name);
	}
	
	/**
	 * 解析属性文件并装载其中的自定义函数，值的格式为“类型,类名”，类型1为成员函数，0为普通函数
	 * @param is 属性文件的输入流
	 * 
	 */
	public static void loadCustomFunctions(InputStream is) {
		// Properties.load reads key=value lines from the stream, and the stream is left open here,
		// so closing it is up to the caller (the String overload closes it in a finally block).
		Properties prop = new Properties();
		try {
			prop.load(is);
			// The enumeration follows hash order, not file order, so if one entry throws, which of
			// the other entries were already registered cannot be predicted from the file.
			Enumeration a=prop.propertyNames();
			while(a.hasMoreElements()){
				Object key=a.nextElement();
				String value=(String) prop.get(key);
				// The value must contain a comma: for "1, com.x.Foo", com is 1, t becomes "1" and
				// c becomes "com.x.Foo"; with no comma, indexOf gives -1 and substring(0, -1)
				// throws StringIndexOutOfBoundsException, which the IOException catch below does
				// not handle.
				int com = value.indexOf(',');
				String t = value.substring(0, com).trim();
				String c = value.substring(com + 1, value.length()).trim();
				// Only the exact type strings "1" (member) and "0" (plain) register anything; an
				// entry with any other type, such as "2, com.x.Foo", is skipped silently.
				if (t.equals("1")) {
					FunctionLib.addMemberFunction((String)key, c);
				} else if (t.equals("0")) {
					FunctionLib.addFunction((String)key, c);
				}
			}
		} catch (IOException e) {
			// A read failure is only logged; functions registered before the failure stay in the
			// registries.
			Logger.error(e.getMessage());
		}
	}
	
	
	/**
	 * The path is tried as a file system file first; if no such file exists, it is looked up as a
	 * class-path resource through this class, where a name without a leading "/" resolves relative
	 * to this class's package.
	 */
	public static void loadCustomFunctions(String file){
		try {
			InputStream ins=null;
			File f=new File(file);
			if(f.exists()){
				ins=new FileInputStream(f);
			}else{
				ins = FunctionLib.class.getResourceAsStream(file);
			}
			// getResourceAsStream returns null when no resource matches, and the Exception thrown
			// in that case is caught by the catch below, so a missing file simply registers
			// nothing.
			if (ins != null) {
				try {
					loadCustomFunctions(ins);
				} finally {
					ins.close();
				}
			} else {
				throw new Exception("load customFunction file inputstream failed.");
			}
		} catch (Exception e) {
			// 装载失败时忽略
		}
	}

	/**
	 * Runs once from the static initializer; a second call would throw at the first entry, "case",
	 * because that name is already in the plain-function map, and an exception from any entry
	 * stops class initialization so the entries after it are never registered.
	 */
	public static void loadSystemFunctions(){
		//特殊表达式函数
		addFunction("case", "com.valtavan.expression.function.Case");
		addFunction("cmp", "com.valtavan.expression.function.Compare");
		addFunction("eval", "com.valtavan.expression.function.Evaluator");
		addFunction("autoinc", "com.valtavan.expression.function.AutoInc");
		addFunction("if", "com.valtavan.expression.function.IfFun");
		addFunction("peq", "com.valtavan.expression.function.PEqual");
		addFunction("to", "com.valtavan.expression.function.To");
		addFunction("new", "com.valtavan.expression.function.New");
		addFunction("merge", "com.valtavan.expression.function.Merge");
		addFunction("align", "com.valtavan.expression.function.Align");
		addFunction("enum", "com.valtavan.expression.function.Enum");
		addFunction("join", "com.valtavan.expression.function.Join");
		addFunction("pjoin", "com.valtavan.expression.function.PJoin");
		addFunction("xjoin", "com.valtavan.expression.function.XJoin");
		addFunction("cross", "com.valtavan.expression.function.Cross");
		addFunction("create", "com.valtavan.expression.function.Create");
		//聚集函数
		addFunction("sum", "com.valtavan.expression.function.Sum");
		// Within one map every name here must be unique, or the duplicate check throws during
		// class initialization; a name may appear in both maps, as "sum", "sum2", "avg", "min",
		// "max", "ifn" and "count" do further down.
		addFunction("sum2", "com.valtavan.expression.function.Sum2");
		addFunction("avg", "com.valtavan.expression.function.Average");
		addFunction("min", "com.valtavan.expression.function.Min");
		addFunction("max", "com.valtavan.expression.function.Max");
		addFunction("ifn", "com.valtavan.expression.function.IfNull");
		addFunction("count", "com.valtavan.expression.function.Count");
		addFunction("func", "com.valtavan.expression.function.Call");
		addFunction("debug", "com.valtavan.expression.function.Debug");
		//series成员函数
		addMemberFunction("step", "com.valtavan.expression.function.series.SerStep");
		addMemberFunction("inv", "com.valtavan.expression.function.series.SerInv");
		addMemberFunction("p", "com.valtavan.expression.function.series.SerPosConvert");
		addMemberFunction("m", "com.valtavan.expression.function.series.SerMGet");
		addMemberFunction("dup", "com.valtavan.expression.function.series.SerDup");
		// "count" is also registered above as a plain function; the two maps are separate, so this
		// does not trip the duplicate check.
		addMemberFunction("count", "com.valtavan.expression.function.series.SerCount");
		addMemberFunction("len", "com.valtavan.expression.function.series.SerLen");
		addMemberFunction("ifn", "com.valtavan.expression.function.series.SerIfn");
		addMemberFunction("id", "com.valtavan.expression.function.series.SerId");
		addMemberFunction("sum", "com.valtavan.expression.function.series.SerSum");
		addMemberFunction("sum2", "com.valtavan.expression.function.series.SerSum2");
		addMemberFunction("variance", "com.valtavan.expression.function.series.SerVariance");
		addMemberFunction("cumulate", "com.valtavan.expression.function.series.SerCumulate");
		addMemberFunction("proportion", "com.valtavan.expression.function.series.SerProportion");
		addMemberFunction("avg", "com.valtavan.expression.function.series.SerAvg");
		addMemberFunction("min", "com.valtavan.expression.function.series.SerMin");
		addMemberFunction("max", "com.valtavan.expression.function.series.SerMax");
		addMemberFunction("minp", "com.valtavan.expression.function.series.SerMinp");
		addMemberFunction("maxp", "com.valtavan.expression.function.series.SerMaxp");
		addMemberFunction("ranki", "com.valtavan.expression.function.series.SerRanki");
		addMemberFunction("rank", "com.valtavan.expression.function.series.SerRank");
		addMemberFunction("conj", "com.valtavan.expression.function.series.SerConj");
		addMemberFunction("union", "com.valtavan.expression.function.series.SerUnion");
		addMemberFunction("diff", "com.valtavan.expression.function.series.SerDiff");
		addMemberFunction("isect", "com.valtavan.expression.function.series.SerIsect");
		addMemberFunction("run", "com.valtavan.expression.function.series.SerRun");
		addMemberFunction("calc", "com.valtavan.expression.function.series.SerCalc");
		addMemberFunction("pos", "com.valtavan.expression.function.series.SerPos");
		addMemberFunction("pmin", "com.valtavan.expression.function.series.SerPMin");
		addMemberFunction("pmax", "com.valtavan.expression.function.series.SerPMax");
		addMemberFunction("pselect", "com.valtavan.expression.function.series.SerPSelect");
		addMemberFunction("psort", "com.valtavan.expression.function.series.SerPSort");
		addMemberFunction("posi", "com.valtavan.expression.function.series.SerPosi");
		addMemberFunction("select", "com.valtavan.expression.function.series.SerSelect");
		addMemberFunction("sort", "com.valtavan.expression.function.series.SerSort");
		addMemberFunction("rvs", "com.valtavan.expression.function.series.SerRvs");
		//表的成员函数
		addMemberFunction("alter", "com.valtavan.expression.function.table.TblAlter");
		addMemberFunction("dsc", "com.valtavan.expression.function.table.TblDsc");
		addMemberFunction("swap", "com.valtavan.expression.function.series.SerSwap");
		addMemberFunction("home", "com.valtavan.expression.function.table.RecordHome");
		addMemberFunction("lookup", "com.valtavan.expression.function.series.SerLookup");
		addMemberFunction("sumif", "com.valtavan.expression.function.series.SerSumif");
		addMemberFunction("countif", "com.valtavan.expression.function.series.SerCountif");
		addMemberFunction("avgif", "com.valtavan.expression.function.series.SerAvgif");
		addMemberFunction("minif", "com.valtavan.expression.function.series.SerMinif");
		addMemberFunction("maxif", "com.valtavan.expression.function.series.SerMaxif");
		addMemberFunction("fno", "com.valtavan.expression.function.table.TblFieldNo");
		addMemberFunction("field", "com.valtavan.expression.function.table.TblFieldValue");
		addMemberFunction("transpose", "com.valtavan.expression.function.series.SerTranspose");
		addMemberFunction("to", "com.valtavan.expression.function.series.SerTo");
		addMemberFunction("modify", "com.valtavan.expression.function.table.TblModify");
		addMemberFunction("reset", "com.valtavan.expression.function.table.TblReset");
		addMemberFunction("insert", "com.valtavan.expression.function.table.TblInsert");
		addMemberFunction("delete", "com.valtavan.expression.function.series.SerDelete");
		addMemberFunction("compose", "com.valtavan.expression.function.table.TblCompose");
		addMemberFunction("paste", "com.valtavan.expression.function.table.TblPaste");
		addMemberFunction("record", "com.valtavan.expression.function.table.TblRecord");
		addMemberFunction("new", "com.valtavan.expression.function.series.SerNew");
		addMemberFunction("derive", "com.valtavan.expression.function.table.TblDerive");
		addMemberFunction("append", "com.valtavan.expression.function.table.TblAppend");
		addMemberFunction("penum", "com.valtavan.expression.function.series.SerPEnum");
		addMemberFunction("align", "com.valtavan.expression.function.series.SerAlign");
		addMemberFunction("enum", "com.valtavan.expression.function.series.SerEnum");
		addMemberFunction("group", "com.valtavan.expression.function.series.SerGroup");
		addMemberFunction("split", "com.valtavan.expression.function.table.TblSplit");
		addMemberFunction("psort2", "com.valtavan.expression.function.series.SerPSort2");
		addMemberFunction("pfind2", "com.valtavan.expression.function.series.SerPFind2");
		addMemberFunction("pfind", "com.valtavan.expression.function.series.SerPFind");
		addMemberFunction("find", "com.valtavan.expression.function.series.SerFind");
		addMemberFunction("get", "com.valtavan.expression.function.series.SerGet");
		addMemberFunction("put", "com.valtavan.expression.function.table.TblPut");
		addMemberFunction("name", "com.valtavan.expression.function.table.TblName");
		addMemberFunction("v", "com.valtavan.expression.function.series.SerValue");
		addMemberFunction("desc", "com.valtavan.expression.function.table.TblDesc");
		addMemberFunction("readonly", "com.valtavan.expression.function.table.TblReadOnly");
		addMemberFunction("level", "com.valtavan.expression.function.series.SerLevel");
		addMemberFunction("locate", "com.valtavan.expression.function.series.SerLocate");
		addMemberFunction("plevel", "com.valtavan.expression.function.series.SerPLevel");
		addMemberFunction("ord", "com.valtavan.expression.function.series.SerOrd");
		addMemberFunction("seq", "com.valtavan.expression.function.series.SerSeq");
		addMemberFunction("slice", "com.valtavan.expression.function.series.SerSlice");
		// "ord" and "seq" were just registered as member functions, and registering them here as
		// plain functions is allowed because each add method checks only its own map, so the order
		// of the two registrations does not matter.
		addFunction("ord","com.valtavan.expression.function.Ord");
		addFunction("seq","com.valtavan.expression.function.Seq");
		//matrix成员函数
		addFunction("matrix","com.valtavan.expression.function.matrix.MatrixFun");
		addMemberFunction("matrix", "com.valtavan.expression.function.matrix.FileMatrixFun");
		addMemberFunction("matrix2", "com.valtavan.expression.function.matrix.FileMatrix2Fun");
		addMemberFunction("pc","com.valtavan.expression.function.matrix.MatrixPc");
		addMemberFunction("plus","com.valtavan.expression.function.matrix.MatrixPlus");
		addMemberFunction("converge","com.valtavan.expression.function.matrix.MatrixConverge");
		addMemberFunction("prepare", "com.valtavan.expression.function.series.SerPrepare");
		addMemberFunction("dim", "com.valtavan.expression.function.matrix.MtxDim");
		addMemberFunction("detail", "com.valtavan.expression.function.matrix.MatrixDetail");
		//record成员函数
		addMemberFunction("array", "com.valtavan.expression.function.store.StrArray");
		addMemberFunction("string", "com.valtavan.expression.function.store.RecordString");
		addMemberFunction("sxml", "com.valtavan.expression.function.store.StrSXml");
		//文件函数
		addFunction("file", "com.valtavan.expression.function.FileFun");
		addMemberFunction("read", "com.valtavan.expression.function.store.FileRead");
		addMemberFunction("write", "com.valtavan.expression.function.store.FileWrite");
		addMemberFunction("export", "com.valtavan.expression.function.store.FileExport");
		addMemberFunction("import", "com.valtavan.expression.function.store.FileImport");
		addMemberFunction("save", "com.valtavan.expression.function.store.FileSave");
		addMemberFunction("load", "com.valtavan.expression.function.store.FileLoad");
		addMemberFunction("primary", "com.valtavan.expression.function.table.TblPrimary");
		addMemberFunction("pkey", "com.valtavan.expression.function.table.TblPKey");
			
		addMemberFunction("switch", "com.valtavan.expression.function.series.SerSwitch");
		addMemberFunction("convert", "com.valtavan.expression.function.series.SerConvert");
		addFunction("connect", "com.valtavan.expression.function.Connect");
		addMemberFunction("close", "com.valtavan.expression.function.store.DbClose");
		addMemberFunction("commit", "com.valtavan.expression.function.store.DbCommit");
		addMemberFunction("rollback", "com.valtavan.expression.function.store.DbRollback");
		addMemberFunction("query", "com.valtavan.expression.function.store.DbQuery");
		addMemberFunction("execute", "com.valtavan.expression.function.store.DbExecute");
		addMemberFunction("proc", "com.valtavan.expression.function.store.DbProc");
		addMemberFunction("cursor", "com.valtavan.expression.function.store.DbCursor");
		addMemberFunction("fetch", "com.valtavan.expression.function.store.CsFetch");
		addMemberFunction("skip", "com.valtavan.expression.function.store.CsSkip");
		addMemberFunction("error", "com.valtavan.expression.function.store.DbError");
		addMemberFunction("create", "com.valtavan.expression.function.table.TblCreate");
		addMemberFunction("update", "com.valtavan.expression.function.store.DbUpdate");
		addMemberFunction("status", "com.valtavan.expression.function.table.UPStatus");
		addMemberFunction("legend", "com.valtavan.expression.function.table.TblLegend");
		// 显示用函数
		addFunction("plot", "com.valtavan.expression.function.ToPlotString");
		//cellset成员函数
		addMemberFunction("no", "com.valtavan.expression.function.cellset.CsNo");
		addMemberFunction("lno", "com.valtavan.expression.function.cellset.CsGradeNo");
		addMemberFunction("pick", "com.valtavan.expression.function.cellset.CsGradePick");
		addMemberFunction("sub", "com.valtavan.expression.function.cellset.CsSub");
		addMemberFunction("sib", "com.valtavan.expression.function.cellset.CsSib");
		addMemberFunction("sup", "com.valtavan.expression.function.cellset.CsSup");
		// The cellset names "no", "lno", "sub", "sib" and "sup" appear in both maps, each backed
		// by a different class for the plain and member forms.
		addFunction("no", "com.valtavan.expression.function.cellset.No");
		addFunction("lno", "com.valtavan.expression.function.cellset.GradeNo");
		addFunction("seg", "com.valtavan.expression.function.cellset.Seg");
		addFunction("segx", "com.valtavan.expression.function.cellset.Segx");
		addFunction("sub", "com.valtavan.expression.function.cellset.Sub");
		addFunction("subx", "com.valtavan.expression.function.cellset.Subx");
		addFunction("sib", "com.valtavan.expression.function.cellset.Sib");
		addFunction("sup", "com.valtavan.expression.function.cellset.Sup");
		addFunction("cell", "com.valtavan.expression.function.cellset.GetCell");
		addFunction("rows", "com.valtavan.expression.function.cellset.Rows");
		addFunction("cols", "com.valtavan.expression.function.cellset.Cols");
		addFunction("pgno", "com.valtavan.expression.function.PageNo");
		addFunction("pgall", "com.valtavan.expression.function.PageCount");
		addFunction("pgrow", "com.valtavan.expression.function.PageRows");
		addFunction("pgcol", "com.valtavan.expression.function.PageCols");
		addFunction("pgrc", "com.valtavan.expression.function.PageRecords");
		//日历函数
		addFunction("age", "com.valtavan.expression.function.datetime.Age");
		addFunction("datetime", "com.valtavan.expression.function.datetime.DateTime");
		addFunction("day", "com.valtavan.expression.function.datetime.Day");
		addFunction("hour", "com.valtavan.expression.function.datetime.Hour");
		addFunction("minute", "com.valtavan.expression.function.datetime.Minute");
		addFunction("month", "com.valtavan.expression.function.datetime.Month");
		addFunction("now", "com.valtavan.expression.function.datetime.Now");
		addFunction("second", "com.valtavan.expression.function.datetime.Second");
		addFunction("millisecond", "com.valtavan.expression.function.datetime.Millisecond");
		addFunction("date", "com.valtavan.expression.function.datetime.ToDate");
		addFunction("time", "com.valtavan.expression.function.datetime.ToTime");
		addFunction("year", "com.valtavan.expression.function.datetime.Year");
		addFunction("periods", "com.valtavan.expression.function.datetime.Period");
		addFunction("interval", "com.valtavan.expression.function.datetime.Interval");
		addFunction("after", "com.valtavan.expression.function.datetime.After");
	    addFunction("days", "com.valtavan.expression.function.datetime.Days");
	    addFunction("pdate", "com.valtavan.expression.function.datetime.PosDate");
	    // Keys are case-sensitive, so these mixed-case names match only when spelled exactly, for
	    // example "daysAfter" and "relDate".
	    addFunction("daysAfter", "com.valtavan.expression.function.datetime.DaysAfter");
	    addFunction("secondsAfter", "com.valtavan.expression.function.datetime.SecondsAfter");
	    addFunction("relDate", "com.valtavan.expression.function.datetime.RelativeDate");	    
	    addFunction("relTime", "com.valtavan.expression.function.datetime.RelativeTime");
	    addFunction("lastYear", "com.valtavan.expression.function.datetime.LastYear");
		//数学函数
		addFunction("abs", "com.valtavan.expression.function.math.Abs");
		addFunction("ceil", "com.valtavan.expression.function.math.Ceiling");
		addFunction("exp", "com.valtavan.expression.function.math.Exp");
		addFunction("fact", "com.valtavan.expression.function.math.Fact");
		addFunction("floor", "com.valtavan.expression.function.math.Floor");
		addFunction("ln", "com.valtavan.expression.function.math.Log");
		addFunction("lg", "com.valtavan.expression.function.math.LogTen");
		addFunction("pi", "com.valtavan.expression.function.math.Pi");
		addFunction("power", "com.valtavan.expression.function.math.Pow");
		addFunction("rand", "com.valtavan.expression.function.math.Rand");
		addFunction("round", "com.valtavan.expression.function.math.Round");
		addFunction("sign", "com.valtavan.expression.function.math.Sign");
		addFunction("sqrt", "com.valtavan.expression.function.math.Sqrt");
		addFunction("sin", "com.valtavan.expression.function.math.Sin");
		addFunction("cos", "com.valtavan.expression.function.math.Cos");
		addFunction("tan", "com.valtavan.expression.function.math.Tan");
		addFunction("asin", "com.valtavan.expression.function.math.Arcsin");
		addFunction("acos", "com.valtavan.expression.function.math.Arccos");
		addFunction("atan", "com.valtavan.expression.function.math.Arctan");
		//字符串函数
		addFunction("fill", "com.valtavan.expression.function.string.Fill");
		addFunction("left", "com.valtavan.expression.function.string.Left");
		addFunction("len", "com.valtavan.expression.function.string.Len");
		addFunction("like", "com.valtavan.expression.function.string.Like");
		addFunction("lower", "com.valtavan.expression.function.string.Lower");
		addFunction("mid", "com.valtavan.expression.function.string.Mid");
		addFunction("pos", "com.valtavan.expression.function.string.Pos");
		addFunction("replace", "com.valtavan.expression.function.string.ReplaceString");
		addFunction("right", "com.valtavan.expression.function.string.Right");
		addFunction("trim", "com.valtavan.expression.function.string.Trim");
		addFunction("upper", "com.valtavan.expression.function.string.Upper");
		//转换函数	
		addFunction("ifv", "com.valtavan.expression.function.convert.IfVariable");
		addFunction("ifa", "com.valtavan.expression.function.convert.IfSeries");
		addFunction("ifr", "com.valtavan.expression.function.convert.IfRecord");
		addFunction("ift", "com.valtavan.expression.function.convert.IfTable");
		addFunction("ifdate", "com.valtavan.expression.function.convert.IfDate");
		addFunction("iftime", "com.valtavan.expression.function.convert.IfTime");
		addFunction("ifnumber", "com.valtavan.expression.function.convert.IfNumber");
		addFunction("ifstring", "com.valtavan.expression.function.convert.IfString");
		
		addFunction("isalpha", "com.valtavan.expression.function.convert.IsAlpha");
		addFunction("isdigit", "com.valtavan.expression.function.convert.IsDigit");
		addFunction("islower", "com.valtavan.expression.function.convert.IsLower");
		addFunction("isupper", "com.valtavan.expression.function.convert.IsUpper");
		addFunction("int", "com.valtavan.expression.function.convert.ToInteger");
		addFunction("long", "com.valtavan.expression.function.convert.ToLong");
		addFunction("double", "com.valtavan.expression.function.convert.ToDouble");
		addFunction("number", "com.valtavan.expression.function.convert.ToNumber");
		addFunction("string", "com.valtavan.expression.function.convert.ToString");
		addFunction("decimal", "com.valtavan.expression.function.convert.ToBigDecimal");
		
		addFunction("asc", "com.valtavan.expression.function.convert.ToAsc");
		addFunction("char", "com.valtavan.expression.function.convert.ToChar");
		addFunction("rgb", "com.valtavan.expression.function.convert.RGB");
		addFunction("chn", "com.valtavan.expression.function.convert.ToChinese");
		addFunction("rmb", "com.valtavan.expression.function.convert.ToRMB");
	}
	
	/**
	 * 根据函数名产生一个新的表达式Function
	 * @param name function name
	 * @return Function
	 */
	public static Function newFunction(String name) {
		// An unregistered name makes get return null, so cls.newInstance() throws
		// NullPointerException rather than one of the RuntimeExceptions below, which is why
		// checking isFunName first is needed; a class without an accessible no-argument
		// constructor, or an abstract one, gives the rewrapped RuntimeException, and a registered
		// class that is not a Function fails the cast with ClassCastException.
		try {
			Class cls = (Class)functions.get(name);
			 return (Function)cls.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage());
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Same rules as newFunction but uses the member-function map, so newMemberFunction("sum")
	 * returns a new SerSum while newFunction("sum") returns a new Sum; each call builds a separate
	 * instance.
	 */
	public static Function newMemberFunction(String name) {
		try {
			Class cls = (Class)memberFunctions.get(name);
			 return (Function)cls.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage());
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	static {
		// Runs when the class is first initialized, so the built-ins are already present before
		// any outside add or lookup; custom functions loaded later therefore cannot replace a
		// built-in name in the same map.
		loadSystemFunctions();
	}
	
}
