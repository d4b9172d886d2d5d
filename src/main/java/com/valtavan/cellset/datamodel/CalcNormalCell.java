/*
 * A cell in a calculable cell set that holds an expression string and computes its value on
 * demand. The low bits of flags classify the string: empty is a calculated blank (0x100), a
 * leading '=' marks a formula (bit 1) evaluated later, and anything else is a constant parsed at
 * once (0x20). calculate evaluates a formula while the cell sits on the cell set's queue, which
 * detects cycles. During that evaluation the cell's refCells is the active set, so every cell read
 * through getValue(boolean) records itself. When a changed cell is calculated while dirty, or set
 * with recalc, recalcDependents recalculates every cell whose refCells contains it. Equal cell
 * properties of neighbouring cells are merged into one shared object.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ByteMap;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Session;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 
 * The Class CalcNormalCell.
 */
public class CalcNormalCell extends NormalCell {

    private static final long serialVersionUID = 33619988L;

    // 格式版本
    private static byte FORMAT_VERSION = 1;

    // 计算状态标志
    private static final int CALCULATED_FLAG = -0x80000000;

    /**
     * Set only by setExpString; it tells calculate to recalculate the cell's dependents once,
     * after which calculate clears it.
     */
    private static final int DIRTY_FLAG = 0x40000000;

    /**
     * A negative value means no type format, and getFormatType then reports type 0.
     */
    private byte typeFormatIndex = -1;

    /**
     * This object may be shared with equal neighbours by unifyProperty and propagateProperty, so
     * replace it through setCellProperty rather than changing it in place.
     */
    private CellProperty cellProperty;

    /**
     * Built lazily from expStr with its leading '=' removed.
     */
    protected transient Expression expression;

    // 低位为单元格类型，最高两位为已计算和脏标志
    private transient int flags = 0x100;

    /**
     * Cells read during this cell's last calculation; null when there were none, and rebuilt on
     * each calculation.
     */
    private transient Set refCells;

    /**
     * Instantiates a new calc normal cell.
     */
    public CalcNormalCell() {
        super();
    }

    /**
     * Instantiates a new calc normal cell.
     *
     * @param cs
     *            the cs
     * @param r
     *            the r
     * @param c
     *            the c
     */
    public CalcNormalCell(CellSet cs, int r, int c) {
        super(cs, r, c);
    }

    /**
     * Checks if is formula flag.
     *
     * @return true, if is formula flag
     */
    boolean isFormulaFlag() {
        // Bit 0 is set only for expression strings that start with '='.
        return (flags & 1) == 0 ? false : true;
    }

    /**
     * Unify property.
     *
     * @param p
     *            the p
     * @return the cell property
     */
    private CellProperty unifyProperty(CellProperty p) {
        // Checks the cell above first, then the cell to the left, and returns the neighbour's own
        // object when equal, so equal properties share one instance; row 1 or column 1 skips that
        // neighbour.
        CalcNormalCell nc;
        if (row > 1 && (nc = ((CalcCellSet) cs).getCalcCell(row - 1, col)) != null && p.isEquals(nc.cellProperty))
            return nc.cellProperty;
        else if (col > 1 && (nc = ((CalcCellSet) cs).getCalcCell(row, col - 1)) != null && p.isEquals(nc.cellProperty))
            return nc.cellProperty;
        else
            return p;
    }

    /**
     * Recalc if depends.
     *
     * @param cell
     *            the cell
     * @param ctx
     */
    private void recalcIfDepends(NormalCell cell, Context ctx) {
        // Acts only if this cell read the changed cell in its last calculation; clearing the
        // calculated flag forces calculate to evaluate again, then the change cascades to this
        // cell's own dependents.
        if (refCells != null && refCells.contains(cell)) {
            setCalculated(false);
            calculate();
            recalcDependents(this, ctx);
        }
    }

    /**
     * Apply exp map.
     *
     * @param map
     *            the map
     */
    void applyExpMap(ByteMap map) {
        // Works on the CellProperty built by getCellProperty and stores it back through
        // setCellProperty, so unification and propagation run instead of altering a shared object.
        CellProperty p = getCellProperty();
        p.setExpMap(map);
        setCellProperty(p);
    }

    /**
     * Inits the exp string.
     *
     * @param exp
     *            the exp
     */
    private void initExpString(String exp) {
        // Load-time variant of setExpString: it sets no dirty flag and leaves value and expression
        // as they are; "=A1+1" gives flags 1 (uncalculated formula), while "12" is parsed at once
        // and marked calculated with type 0x20.
        expStr = exp;
        if (expStr == null || expStr.length() == 0) {
            flags = CALCULATED_FLAG | 0x100;
        } else {
            char c = expStr.charAt(0);
            if (c == '=') {
                flags = 1;
            } else {
                flags = CALCULATED_FLAG | 0x20;
                value = Variant.parse(expStr, true, getFormatType());
            }
        }
    }

    /**
     * With clone true the map is deep-cloned so the caller can change it without touching a
     * property that neighbours may share.
     */
    ByteMap getExpMap(boolean clone) {
        if (cellProperty == null) {
            return null;
        } else {
            ByteMap map = cellProperty.getExpMap(false);
            return (map == null || !clone) ? map : (ByteMap) map.deepClone();
        }
    }

    /**
     * Checks if is calculated.
     *
     * @return true, if is calculated
     */
    private boolean isCalculated() {
        // CALCULATED_FLAG is the sign bit, so this tests bit 31.
        return (flags & CALCULATED_FLAG) == 0 ? false : true;
    }

    /**
     * Propagate property.
     *
     * @param p
     *            the p
     */
    private void propagateProperty(CellProperty p) {
        // Pushes p to the cell below and the cell to the right when they hold an equal but
        // distinct object, then recurses from them. The identity test stops cells that already
        // share p from being visited again, so a block of equal properties converges on p.
        CalcNormalCell nc;
        if (row < cs.getRowCount()) {
            nc = ((CalcCellSet) cs).getCalcCell(row + 1, col);
            if (p != nc.cellProperty && p.isEquals(nc.cellProperty)) {
                nc.cellProperty = p;
                nc.propagateProperty(p);
            }
        }

        if (col < cs.getColCount()) {
            nc = ((CalcCellSet) cs).getCalcCell(row, col + 1);
            if (p != nc.cellProperty && p.isEquals(nc.cellProperty)) {
                nc.cellProperty = p;
                nc.propagateProperty(p);
            }
        }
    }

    /**
     * Recalc dependents.
     *
     * @param cell
     *            the cell
     */
    private static void recalcDependents(NormalCell cell, Context ctx) {
        // Without a session only this cell's own cell set is scanned; with one, every CalcCellSet
        // in the session's list is scanned, and other list entries are skipped. Each scan visits
        // rows times columns cells.
        Session session = ctx == null ? null : ctx.getSession();
        if (session == null) {
            CalcCellSet calcCs = (CalcCellSet) cell.getCellSet();
            int rc = calcCs.getRowCount();
            int cc = calcCs.getColCount();
            for (int r = 1; r <= rc; ++r) {
                for (int c = 1; c <= cc; ++c) {
                    CalcNormalCell ncell = calcCs.getCalcCell(r, c);
                    ncell.recalcIfDepends(cell, ctx);
                }
            }
        } else {
            List list = session.getCellSetList();
            int count = list.size();
            for (int n = 0; n < count; ++n) {
                Object obj = list.get(n);
                if (!(obj instanceof CalcCellSet)) {
                    continue;
                }

                CalcCellSet calcCs = (CalcCellSet) obj;
                int rc = calcCs.getRowCount();
                int cc = calcCs.getColCount();
                for (int r = 1; r <= rc; ++r) {
                    for (int c = 1; c <= cc; ++c) {
                        CalcNormalCell ncell = calcCs.getCalcCell(r, c);
                        ncell.recalcIfDepends(cell, ctx);
                    }
                }
            }
        }
    }

    /**
     * Sets the calculated.
     *
     * @param isCalculated
     *            the new calculated
     */
    private void setCalculated(boolean isCalculated) {
        if (isCalculated) {
            flags |= CALCULATED_FLAG;
        } else {
            // Clears only the calculated bit, keeping the type and dirty bits.
            flags &= (~CALCULATED_FLAG);
        }
    }

    /**
     * Checks if is dirty.
     *
     * @return true, if is dirty
     */
    private boolean isDirty() {
        return (flags & DIRTY_FLAG) == 0 ? false : true;
    }

    /**
     * Sets the dirty.
     *
     * @param dirty
     *            the new dirty
     */
    private void setDirty(boolean dirty) {
        if (dirty) {
            flags |= DIRTY_FLAG;
        } else {
            flags &= (~DIRTY_FLAG);
        }
    }

    /**
     * getFormatType.
     */
    private byte getFormatType() {
        // A non-negative index is taken as a position in the cell set's type format list.
        byte index = getTypeFormatIndex();
        if (index < 0) {
            return 0;
        } else {
            List typeFormatList = ((CalcCellSet) cs).getTypeFormatList();
            return ((TypeFormat) typeFormatList.get(index)).getType();
        }
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#calcCellProperty()
     */
    public CellProperty calcCellProperty() {
        // A missing property yields a fresh default CellProperty. Otherwise the cell set's current
        // cell is switched to this one during evaluation and restored in finally, even when
        // calcProperty throws.
        if (cellProperty == null)
            return new CellProperty();

        INormalCell cellCurrent = cs.getCurrent();
        cs.setCurrent(this); // set当前单元格为自己

        try {
            Context ctx = cs.getContext();
            return cellProperty.calcProperty(cs, ctx);
        } finally {
            cs.setCurrent(cellCurrent);
        }
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#calculate()
     */
    public void calculate() {
        // An already calculated cell only passes on a pending dirty mark; a constant set through
        // setExpString arrives here both calculated and dirty.
        if (isCalculated()) {
            // 已经重算过了的单元格只要重算依赖再说
            if (isDirty()) {
                recalcDependents(this, cs.getContext());
                setDirty(false);
            }
            return;
        }

        Context ctx = cs.getContext();
        CalcCellSet calcCs = (CalcCellSet) cs;
        LinkedList calcStack = calcCs.queue;
        // The queue holds the chain of cells being evaluated, so finding this cell in it means a
        // circular reference. The message lists the chain's cell ids joined by "--" and ends with
        // this cell's id.
        if (calcStack.contains(this)) {
            // 检查循环引用
            String cellStr = "";
            Iterator it = calcStack.iterator();
            while (it.hasNext()) {
                NormalCell ncell = (NormalCell) it.next();
                cellStr += ncell.getCellId() + "--";
            }
            cellStr += getCellId();

            MessageManager mm = EngineMessage.get();
            throw new RQException(mm.getMessage("cellset.cell") + cellStr + mm.getMessage("cellset.circleRef"));
        }

        // Only formula cells evaluate; blank and constant cells go straight to being marked
        // calculated.
        if ((flags & 1) != 0) {
            if (expression == null) {
                expression = new Expression(cs, ctx, expStr.substring(1));
            }
            // 收集计算时引用到的单元格
            if (refCells == null) {
                // The set is reused but cleared, so references from an earlier calculation do not
                // linger.
                refCells = new HashSet(4);
            } else {
                refCells.clear();
            }

            // Installing refCells as the active set lets getValue calls made by the expression
            // record themselves here; the previous set is restored in finally so an outer
            // calculation keeps recording into its own set.
            Set oldRefCells = calcCs.swapActiveSet(refCells);
            INormalCell cellCurrent = cs.getCurrent();
            try {
                // Pushed before evaluation so nested reads can detect a cycle; removeLast in
                // finally pops it even on failure.
                calcStack.addLast(this);
                cs.setCurrent(this); // set当前单元格为自己
                value = expression.calculate(ctx);
            } catch (RQException re) {
                MessageManager mm = EngineMessage.get();
                // Prefixes the error with this cell's id before rethrowing the same exception.
                re.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + re.getMessage());
                throw re;
            } finally {
                calcCs.swapActiveSet(oldRefCells);
                calcStack.removeLast();
                cs.setCurrent(cellCurrent);
                // An empty set is dropped so recalcIfDepends can skip this cell with a null check.
                if (refCells.size() == 0) {
                    refCells = null;
                }
            }
        }
        // Reached only after success, so a failed evaluation leaves the cell uncalculated and
        // getValue(true) retries it.
        setCalculated(true);

        if (isDirty()) {
            recalcDependents(this, ctx);
            setDirty(false);
        }
    }

    public Object deepClone() {
        // The clone shares the same cellProperty object and does not carry over a computed formula
        // value; constants are parsed again by initExpString.
        CalcNormalCell cell = new CalcNormalCell(cs, row, col);
        cell.initExpString(expStr);

        cell.setTypeFormatIndex(typeFormatIndex);
        cell.cellProperty = cellProperty;
        return cell;
    }

    /**
     * Fields are read in the order serialize writes them: row, column, expression string, type
     * format index, then the property record.
     */
    public void fillRecord(byte[] buffers) throws IOException, ClassNotFoundException {
        ByteArrayInputRecord ir = new ByteArrayInputRecord(buffers);
        this.row = ir.readInt();
        this.col = ir.readInt();

        initExpString(ir.readString());
        typeFormatIndex = ir.readByte();
        // 与相邻单元格相同的属性合并为同一对象
        cellProperty = (CellProperty) ir.readRecord(new CellProperty());

        if (cellProperty != null)
            this.cellProperty = unifyProperty(cellProperty);
    }

    public CellProperty getCellProperty() {
        return new CellProperty(cellProperty);
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#getCellProperty(boolean)
     */
    public CellProperty getCellProperty(boolean copy) {
        return copy ? (new CellProperty(cellProperty)) : cellProperty;
    }

    public Expression getExpression() {
        // Cell sets marked execute-only expose no expression; otherwise a formula's expression is
        // built on first request, and constants and blanks return null.
        if (cs != null && cs.isExecuteOnly())
            return null;
        if (expression != null) {
            return expression;
        }

        if ((flags & 1) != 0) {
            Context ctx = cs.getContext();
            expression = new Expression(cs, ctx, expStr.substring(1));
        }

        return expression;
    }

    public int getType() {
        // Clears the calculated and dirty bits, so CALCULATED_FLAG | DIRTY_FLAG | 0x20 yields 0x20.
        return flags & 0x3fffffff;
    }

    public byte getTypeFormatIndex() {
        return typeFormatIndex;
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#getValue(boolean)
     */
    public Object getValue(boolean calc) {
        // With calc true an uncalculated cell is evaluated first. Either way, the cell adds itself
        // to the active set, which is how a formula being calculated collects its refCells.
        if (calc && !isCalculated()) {
            calculate();
        }
        Set refCells = ((CalcCellSet) cs).getActiveSet();
        if (refCells != null) {
            refCells.add(this);
        }
        return getValue();
    }

    public boolean isCalculableBlock() {
        return false;
    }

    public boolean isCalculableCell() {
        // Uses the same bit 0 test as isFormulaFlag.
        return (flags & 1) == 0 ? false : true;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The format version byte is read and ignored.
        in.readByte();
        cs = (CellSet) in.readObject();
        this.row = in.readInt();
        this.col = in.readInt();
        initExpString((String) in.readObject());

        typeFormatIndex = in.readByte();
        cellProperty = (CellProperty) in.readObject();
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#reset()
     */
    public void reset() {
        // Formula cells lose their value and references and become uncalculated; constants and
        // blanks keep their value and calculated flag.
        setDirty(false);
        if ((flags & 1) != 0) {
            refCells = null;
            value = null;
            setCalculated(false);
        }
    }

    public byte[] serialize() throws IOException {
        // Cell sets marked execute-only cannot be serialized.
        if (cs != null && cs.isExecuteOnly()) {
            MessageManager mm = EngineMessage.get();
            throw new RQException(mm.getMessage("cellset.executeOnly"));
        }

        ByteArrayOutputRecord or = new ByteArrayOutputRecord();
        or.writeInt(row);
        or.writeInt(col);
        or.writeString(expStr);
        or.writeByte(typeFormatIndex);
        or.writeRecord(cellProperty);
        return or.toByteArray();
    }

    public void setCellProperty(CellProperty p) {
        // A null property clears only this cell and leaves neighbours untouched.
        if (p == null) {
            cellProperty = null;
            return;
        }

        // An equal property is ignored; a different one is first merged with the cell above or to
        // the left, then spread to the cells below and to the right.
        if (!p.isEquals(cellProperty)) {
            cellProperty = unifyProperty(p);
            propagateProperty(cellProperty);
        }
    }

    public void setExpString(String exp) {
        // The identity test also covers both strings being null.
        if (exp == expStr) {
            return;
        }

        if (exp != null && exp.equals(expStr)) {
            return; // 不需要进行任何操作
        }

        // Cached results from the previous string are discarded so the next calculation starts
        // fresh.
        expStr = exp;
        value = null;
        expression = null;
        refCells = null;

        if (expStr == null || expStr.length() == 0) {
            // Every new string sets DIRTY_FLAG, so the next calculate recalculates dependents. For
            // example "5" becomes a calculated, dirty constant whose value is parsed right away.
            flags = CALCULATED_FLAG | DIRTY_FLAG | 0x100;
        } else {
            char c = expStr.charAt(0);
            if (c == '=') {
                flags = DIRTY_FLAG | 1;
            } else {
                flags = CALCULATED_FLAG | DIRTY_FLAG | 0x20;
                value = Variant.parse(expStr, true, getFormatType());
            }
        }
    }

    public void setTypeFormatIndex(byte typeFormatIndex) {
        this.typeFormatIndex = typeFormatIndex;
    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#setValue(java.lang.Object)
     */
    public void setValue(Object value) {
        // The value is converted to the cell's format type; flags and expStr are left unchanged.
        this.value = Variant.convert(value, getFormatType());

    }

    /* (non-Javadoc)
     * @see com.valtavan.cellset.datamodel.NormalCell#setValue(java.lang.Object, boolean)
     */
    public void setValue(Object value, boolean recalc) {
        setValue(value);

        // With recalc true, dependent cells are recalculated at once instead of waiting for a
        // dirty flag.
        if (recalc) {
            recalcDependents(this, cs.getContext());
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        if (cs != null && cs.isExecuteOnly()) {
            MessageManager mm = EngineMessage.get();
            throw new RQException(mm.getMessage("cellset.executeOnly"));
        }

        // The write order must match readExternal, which reads and discards this version byte
        // first.
        out.writeByte(FORMAT_VERSION);
        out.writeObject(cs);
        out.writeInt(row);
        out.writeInt(col);
        out.writeObject(expStr);

        out.writeByte(typeFormatIndex);
        out.writeObject(cellProperty);
    }
}
