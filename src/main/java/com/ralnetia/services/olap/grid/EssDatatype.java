/*
 * Maps each numeric cell type code read from a grid to one shared EssDatatype constant, so types
 * can be compared by identity. Each constructor call stores the new constant in s_types at the
 * index of its code, and createFromValue reads it back from there after a range check. The table
 * is filled once, while the class initialises, and nothing writes to it after that.
 */
package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;

/**
 * Type of a grid cell. There is one instance per type code, so callers compare types with ==;
 * createFromValue returns that instance for a code read from a cell. The codes are the ones
 * EssGValue stores.
 */
public final class EssDatatype
{
    /**
     * Sized 24 for codes 0 through 23. A constant with a code of 24 or more would fail in its
     * constructor with ArrayIndexOutOfBoundsException.
     */
    private static final EssDatatype[] s_types = new EssDatatype[24];

    /**
     * Static fields initialise in the order they are written, so s_types above must already exist
     * when these constructors run. Moving its declaration below them would make the first
     * constructor throw NullPointerException.
     */
    public static final EssDatatype UNUSED           = new EssDatatype(0, "Unused");
    public static final EssDatatype STRING           = new EssDatatype(1, "String");
    public static final EssDatatype LONG             = new EssDatatype(2, "Long");
    public static final EssDatatype DOUBLE           = new EssDatatype(3, "Double");
    public static final EssDatatype BLANK            = new EssDatatype(4, "Blank");
    public static final EssDatatype RESERVED         = new EssDatatype(5, "Reserved");
    public static final EssDatatype ERROR            = new EssDatatype(6, "Error");
    public static final EssDatatype MISSING          = new EssDatatype(7, "Missing");
    public static final EssDatatype ZERO             = new EssDatatype(8, "Zero");
    public static final EssDatatype NOACCESS         = new EssDatatype(9, "NoAccess");
    public static final EssDatatype MEMBER           = new EssDatatype(10, "Member");
    public static final EssDatatype FORMULA          = new EssDatatype(11, "Formula");
    public static final EssDatatype ZEROwFORMULA     = new EssDatatype(12, "ZeroWithFormula");
    public static final EssDatatype DOUBLEwFORMULA   = new EssDatatype(13, "DoubleWithFormula");
    public static final EssDatatype BLANKwFORMULA    = new EssDatatype(14, "BlankWithFormula");
    public static final EssDatatype STRINGwFORMULA   = new EssDatatype(15, "StringWithFormula");
    public static final EssDatatype MISSINGwFORMULA  = new EssDatatype(16, "MissingWithFormula");
    public static final EssDatatype NOACCESSwFORMULA = new EssDatatype(17, "NoAccessWithFormula");
    public static final EssDatatype STRINGEX         = new EssDatatype(18, "StringEx");
    public static final EssDatatype MEMBEREX         = new EssDatatype(19, "MemberEx");
    public static final EssDatatype STRINGEXwFORMULA = new EssDatatype(20, "StringExWithFormula");
    public static final EssDatatype FORMULAEX        = new EssDatatype(21, "FormulaEx");
    public static final EssDatatype MEMBERwINFO      = new EssDatatype(22, "MemberWithInfo");
    public static final EssDatatype MEMBERwKEY       = new EssDatatype(23, "MemberWithKey");

    private final int m_value;
    private final String m_name;

    private EssDatatype(int value, String name)
    {
        m_value = value;
        m_name = name;
        // Registers the constant by its code. If two constants had the same code, only the later
        // one would stay in the table.
        s_types[value] = this;
    }

    public int getValue()
    {
        return m_value;
    }

    public String toString()
    {
        return m_name;
    }

    /**
     * The type of a cell type code; a code outside 0..23 throws EssInvalidOptionException.
     */
    public static EssDatatype createFromValue(short value) throws EssInvalidOptionException
    {
        // The code is a short, so it can be negative. Negatives are rejected along with codes past
        // the table: 23 gives MEMBERwKEY, while 24 or -1 throw.
        if (value < 0 || value >= s_types.length)
            throw new EssInvalidOptionException("Invalid cell type " + value);
        return s_types[value];
    }
}
