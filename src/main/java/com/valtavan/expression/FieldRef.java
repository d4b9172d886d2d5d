/*
 * Resolves a bare name to a value or an assignment target. After setDotLeftObject the name is read
 * from, or written to, the given left object; otherwise calculate searches the compute stack for a
 * current record that has the field, then a parameter, then a connected data source, and throws if
 * none matches. assign follows the same first two steps but creates a variable in the context when
 * both fail. getUsedParams follows expression parameters recursively to collect the argument
 * parameters they reach.
 */
package com.valtavan.expression;

import com.valtavan.common.DBSession;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;
import com.valtavan.util.Variant;

import java.util.List;

/**
 * 字段或变量的名字，如amount、#2。作为"."的右侧时取左侧记录的字段（左侧为序列时取各成员的字段）；
 * 单独使用时从计算栈顶往下找有此字段的当前记录，找不到时取上下文中的同名参数，再找不到时取同名的已连接数据源
 */
public class FieldRef extends Node {
	/**
	 * The same text serves as field name, parameter name and data source name, depending on which
	 * lookup succeeds.
	 */
	private String name;
	/**
	 * Once set, calculate and assign no longer search the stack or parameters; they use only
	 * leftObj.
	 */
	private boolean isMember; // 是否作为"."的右侧
	private Object leftObj; // "."左侧的对象

	public FieldRef(String name) {
		this.name = name;
	}

	public void setDotLeftObject(Object leftObj) {
		isMember = true;
		this.leftObj = leftObj;
	}

	public Object calculate(Context ctx) {
		if (isMember) {
			// A null left side yields null rather than an error, so reading a member of a missing
			// record gives null.
			if (leftObj == null) {
				return null;
			} else if (leftObj instanceof Record) {
				return ((Record)leftObj).getFieldValue(name);
			} else if (leftObj instanceof Sequence) {
				// A sequence on the left yields the field's values from its members, not a single
				// value.
				return ((Sequence)leftObj).fieldValues(name);
			} else {
				MessageManager mm = EngineMessage.get();
				throw new RQException("\"." + name + "\"" + mm.getMessage("dot.s2rLeft"));
			}
		}

		// Record fields take precedence over a parameter of the same name.
		Record r = findRecord(ctx);
		if (r != null) return r.getFieldValue(name);

		Param p = EnvUtil.getParam(name, ctx);
		if (p != null) {
			// Expression parameters are evaluated on every read, so their value can change between
			// calls.
			if (p.getKind() == Param.EXP) return p.getCalcValue(ctx);
			// An argument's value is the text typed for it, read as a cell constant: "21" is 21.
			if (p.getKind() == Param.ARG && p.getValue() instanceof String) {
				return Variant.parse((String)p.getValue(), true, Types.DT_DEFAULT);
			}
			return p.getValue();
		}

		// The name of a connected data source stands for its database, as in "demo.query(sql)".
		DBSession dbs = ctx == null ? null : ctx.getDBSession(name);
		if (dbs != null) return new DBObject(dbs);

		MessageManager mm = EngineMessage.get();
		// Reached only when no record, parameter or data source matches the name.
		throw new RQException(mm.getMessage("Expression.unknownSymbol") + name);
	}

	/**
	 * 给字段赋值，找不到字段时给同名的变量赋值，没有时在上下文中加入变量
	 */
	public Object assign(Object value, Context ctx) {
		if (isMember) {
			if (!(leftObj instanceof Record)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("\"." + name + "\"" + mm.getMessage("dot.s2rLeft"));
			}
			((Record)leftObj).set(name, value);
			return value;
		}

		// Writes go to the same record or parameter a read would find, so a later read sees the
		// new value; data sources are not assignable here.
		Record r = findRecord(ctx);
		if (r != null) {
			r.set(name, value);
		} else {
			Param p = EnvUtil.getParam(name, ctx);
			if (p != null) {
				p.setValue(value);
			} else {
				ctx.setParamValue(name, value);
			}
		}
		return value;
	}

	/**
	 * 从计算栈顶往下找有此字段的记录：栈中的序列取其当前成员
	 */
	private Record findRecord(Context ctx) {
		// With no context there is no stack, so calculate goes straight on to the parameter
		// lookup.
		if (ctx == null) return null;
		List stackList = ctx.getComputeStack().getStackList();
		// The first entry in list order that yields a record having this field wins.
		for (int i = 0, size = stackList.size(); i < size; ++i) {
			Object obj = stackList.get(i);
			if (obj instanceof Sequence) {
				// Only the current member of a sequence is checked, not its other members.
				obj = ((Sequence)obj).getCurrent();
			}

			if (obj instanceof Record) {
				Record r = (Record)obj;
				// A record without the field is skipped, so a later stack entry can still supply
				// it.
				if (r.getFieldIndex(name) != -1) return r;
			}
		}
		return null;
	}

	protected boolean containParam(String paramName) {
		// String.equals makes the match exact and case-sensitive.
		return name.equals(paramName);
	}

	/**
	 * 名字在argList中时是用到的参数，在expList中时继续查找其表达式用到的参数
	 */
	protected void getUsedParams(ParamList argList, ParamList expList, ParamList resultList) {
		Param p = argList == null ? null : argList.get(name);
		if (p != null) {
			// The contains check keeps a parameter reached along several paths from being added
			// twice.
			if (!resultList.contains(p)) resultList.add(p);
		} else if (expList != null && (p = expList.get(name)) != null && p.getValue() instanceof String) {
			// An expression parameter's text is parsed and searched in turn, so arguments used
			// only indirectly are still reported.
			new Expression((String)p.getValue()).getUsedParams(argList, expList, resultList);
		}
	}
}
