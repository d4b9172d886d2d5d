/*
 * Runs a subroutine defined in a cell of a program cell set. The first argument must resolve to a
 * cell, not just a value, in a PgmCellSet. Any further arguments are evaluated in order into an
 * array. That array and the cell's row and column are handed to runSubFunction, whose result is
 * returned.
 */
package com.valtavan.expression.function;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Function;
import com.valtavan.expression.Node;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 集算表达式func函数，调用单元格定义的子程序，其余参数作为子程序的参数传入
 *
 */
public class Call extends Function {
    public Object calculate(Context ctx) {
        if (param == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("func" + mm.getMessage("function.missingParam"));
        }

        ArrayList<Expression> list = new ArrayList<Expression>(4);
        param.getAllLeafExpression(list);
        int count = list.size();
        
        // 第一个参数指向子程序所在的单元格
        Expression funcValueExp = list.get(0);
        // An empty first slot is rejected before any cell lookup.
        if (funcValueExp == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("func" + mm.getMessage("function.invalidParam"));
        }

        // calculateCell is used so the argument is taken as a cell reference; an expression that
        // does not denote a cell is rejected.
        INormalCell funcCell = funcValueExp.calculateCell(ctx);
        if (funcCell == null) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("func" + mm.getMessage("function.invalidParam"));
        }
        
        ICellSet cs = funcCell.getCellSet();
        // Only cell sets of type PgmCellSet can run subroutines.
        if (!(cs instanceof PgmCellSet)) {
            MessageManager mm = EngineMessage.get();
            throw new RQException("func" + mm.getMessage("function.invalidParam"));
        }
        
        PgmCellSet db = (PgmCellSet) cs;
        Object [] values = null;
        // With only the cell argument, values stays null rather than becoming an empty array. An
        // empty slot among the arguments leaves a null at its position, so argument positions are
        // kept.
        if (count > 1) {
        	values = new Object[count - 1];
        	for (int i = 1; i < count; ++i) {
        		Expression mexp = list.get(i);
        		if (mexp != null) {
        			values[i - 1] = mexp.calculate(ctx);
        		}
        	}
        }
        
        return db.runSubFunction(funcCell.getRow(), funcCell.getCol(), values);
    }

    /**
     * 计算参数，优化节点
     * @param ctx Context
     *
     */
    public Node optimize(Context ctx) {
        if (param != null) {
            param.optimize(ctx);
        }

        return this;
    }
}
