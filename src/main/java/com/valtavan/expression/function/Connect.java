package com.valtavan.expression.function;

import com.valtavan.common.DBSession;
import com.valtavan.common.ISessionFactory;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

/**
 * 连接数据源，返回数据库对象
 * connect() 缺省数据源
 * connect(dbName) 先取上下文中该数据源已打开的会话，没有时由会话工厂建立新的会话
 */
public class Connect extends Function {
	// 返回值类型：1 数据库
	public byte calcExpValueType(Context ctx) {
		return 1;
	}

	public Object calculate(Context ctx) {
		DBSession dbs;
		String name;
		if (param == null) {
			dbs = ctx.getDefDBsession();
			name = ctx.getDefDBsessionName();
		} else if (param.isLeaf()) {
			Object obj = param.getLeafExpression().calculate(ctx);
			if (!(obj instanceof String)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException("connect" + mm.getMessage("function.paramTypeError"));
			}
			name = (String)obj;
			dbs = ctx.getDBSession(name);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("connect" + mm.getMessage("function.invalidParam"));
		}

		if (dbs == null && name != null) {
			// A new session comes from the data source's factory in the context or the
			// environment.
			ISessionFactory factory = EnvUtil.getDBSessionFactory(name, ctx);
			if (factory != null) {
				try {
					dbs = factory.getSession();
				} catch (Exception e) {
					throw new RQException(e.getMessage(), e);
				}
			}
		}

		if (dbs == null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("error.conClosed", name == null ? "" : name));
		}
		return new DBObject(dbs);
	}

	/**
	 * Returns itself, so the connection is made when the expression is calculated, not when it
	 * is parsed.
	 */
	public Node optimize(Context ctx) {
		return this;
	}
}
