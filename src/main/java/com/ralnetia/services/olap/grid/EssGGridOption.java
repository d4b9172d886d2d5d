/*
 * Holds the retrieval options of one grid in typed fields and lets callers read or write them
 * either through a named getter or by numeric option code. getOption and setOption share one
 * code-to-field mapping, written as the numbers beside each field, and codes without a case throw
 * EssInvalidOptionException. Values cross that boundary boxed: drill level and indent as numbers,
 * alias table and latest member as strings, and every other mapped code as a Boolean. Three flags
 * also have typed setters beside setOption.
 */
package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;

import java.io.Serializable;

/**
 * Retrieval options of a grid. The grid operations read them through the getOption* getters;
 * getOption and setOption read and write them by grid option code, as the cube view properties
 * are sent (1 drill level, 5 indent, 11 alias table, 19 latest member, the other codes on/off
 * flags; 51 displays unknown members).
 */
public class EssGGridOption implements Serializable
{
    /**
     * Drill level of zoom in (the option value, from 1).
     */
    public static final class DrillLevel implements Serializable
    {
        /**
         * Immutable: each change replaces the DrillLevel with a new one. The constructor is
         * package-private, so outside code gets a level only through setOption(1, ...) or the
         * default.
         */
        private final int m_value;

        DrillLevel(int value)
        {
            m_value = value;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Default drill level is 1. The trailing numbers on these fields are the option codes; codes
     * 12, 13, 16, 17, 29 to 31 and 34 to 50 map to no field.
     */
    private DrillLevel drillLevel = new DrillLevel(1);   // 1
    private boolean includeSelection;                    // 2
    private boolean selOnly;                             // 3
    private boolean selGroup;                            // 4
    private short indent = 1;                            // 5
    private boolean supressMissing;                      // 6
    private boolean supressZeros;                        // 7
    private boolean supressUnderscore;                   // 8
    private boolean updateMode;                          // 9
    private boolean aliasNames;                          // 10
    /**
     * Null until set, so getOption(11) can return null; latestMember behaves the same for code 19.
     */
    private String aliasTable;                           // 11
    private boolean useBothForRowDims;                   // 14
    private boolean repeatMemberNames;                   // 15
    private boolean latest;                              // 18
    private String latestMember;                         // 19
    private boolean retainThread;                        // 20
    private boolean emptyGridError;                      // 21
    private boolean drillOnLeaf;                         // 22
    private boolean dataLess;                            // 23
    private boolean spanHybridAnalysis;                  // 24
    private boolean formulas;                            // 25
    private boolean formulaZoom;                         // 26
    private boolean formulaKAROnly;                      // 27
    private boolean formulaFill;                         // 28
    private boolean uniqueNameOnly;                      // 32
    private boolean memberAndUniqueName;                 // 33
    /**
     * Code 51 stands apart from the run of codes above and also has its own typed setter.
     */
    private boolean displayUnknownMbrs;                  // 51
    // no option code sets these
    private boolean ifTemplate;
    private boolean ifAutoSort;
    private boolean ifOnlyMode;
    private String currencyInfo;

    /**
     * The value of an option: Short for 1 and 5, String for 11 and 19, Boolean for the others.
     */
    public Object getOption(short code) throws EssInvalidOptionException
    {
        switch (code)
        {
        // The int drill level is narrowed to short, so a level set above 32767 reads back changed:
        // 40000 becomes -25536.
        case 1:  return new Short((short) drillLevel.getValue());
        case 2:  return Boolean.valueOf(includeSelection);
        case 3:  return Boolean.valueOf(selOnly);
        case 4:  return Boolean.valueOf(selGroup);
        // Indent is already a short, so it reads back exactly as stored.
        case 5:  return new Short(indent);
        case 6:  return Boolean.valueOf(supressMissing);
        case 7:  return Boolean.valueOf(supressZeros);
        case 8:  return Boolean.valueOf(supressUnderscore);
        case 9:  return Boolean.valueOf(updateMode);
        case 10: return Boolean.valueOf(aliasNames);
        case 11: return aliasTable;
        case 14: return Boolean.valueOf(useBothForRowDims);
        case 15: return Boolean.valueOf(repeatMemberNames);
        case 18: return Boolean.valueOf(latest);
        case 19: return latestMember;
        case 20: return Boolean.valueOf(retainThread);
        case 21: return Boolean.valueOf(emptyGridError);
        case 22: return Boolean.valueOf(drillOnLeaf);
        case 23: return Boolean.valueOf(dataLess);
        case 24: return Boolean.valueOf(spanHybridAnalysis);
        case 25: return Boolean.valueOf(formulas);
        case 26: return Boolean.valueOf(formulaZoom);
        case 27: return Boolean.valueOf(formulaKAROnly);
        case 28: return Boolean.valueOf(formulaFill);
        case 32: return Boolean.valueOf(uniqueNameOnly);
        case 33: return Boolean.valueOf(memberAndUniqueName);
        case 51: return Boolean.valueOf(displayUnknownMbrs);
        default:
            // Reached for codes that have no field, such as 12 or 52.
            throw new EssInvalidOptionException("Invalid grid option " + code);
        }
    }

    /**
     * Sets an option: a Number for 1 and 5, a String for 11 and 19, a Boolean for the others.
     */
    public void setOption(short code, Object value) throws EssInvalidOptionException
    {
        // The outer switch takes the four non-Boolean codes first, so the Boolean cast below is
        // attempted only for the remaining codes.
        switch (code)
        {
        // Any Number works: Integer 3 and Short 3 both give level 3, and Double 2.7 truncates to
        // 2. A null or non-Number value throws NullPointerException or ClassCastException rather
        // than EssInvalidOptionException.
        case 1:  drillLevel = new DrillLevel(((Number) value).intValue()); break;
        // shortValue narrows the value, so Integer 70000 stores 4464.
        case 5:  indent = ((Number) value).shortValue(); break;
        case 11: aliasTable = (String) value; break;
        case 19: latestMember = (String) value; break;
        default:
            // The cast runs before the code is checked. So an unmapped code with a non-Boolean
            // value, such as setOption(12, "x"), throws ClassCastException, and a null value
            // throws NullPointerException, before the inner default is reached.
            boolean on = ((Boolean) value).booleanValue();
            switch (code)
            {
            case 2:  includeSelection = on; break;
            case 3:  selOnly = on; break;
            case 4:  selGroup = on; break;
            case 6:  supressMissing = on; break;
            case 7:  supressZeros = on; break;
            case 8:  supressUnderscore = on; break;
            case 9:  updateMode = on; break;
            case 10: aliasNames = on; break;
            case 14: useBothForRowDims = on; break;
            case 15: repeatMemberNames = on; break;
            case 18: latest = on; break;
            case 20: retainThread = on; break;
            case 21: emptyGridError = on; break;
            case 22: drillOnLeaf = on; break;
            case 23: dataLess = on; break;
            case 24: spanHybridAnalysis = on; break;
            case 25: formulas = on; break;
            case 26: formulaZoom = on; break;
            case 27: formulaKAROnly = on; break;
            case 28: formulaFill = on; break;
            case 32: uniqueNameOnly = on; break;
            case 33: memberAndUniqueName = on; break;
            case 51: displayUnknownMbrs = on; break;
            default:
                // Reached only for an unmapped code whose value is a Boolean, such as
                // setOption(12, Boolean.TRUE).
                throw new EssInvalidOptionException("Invalid grid option " + code);
            }
        }
    }

    /**
     * The getters return the fields as stored. DrillLevel has no setter, so the returned level
     * cannot change this object.
     */
    public DrillLevel getOptionDrillLevel()         { return drillLevel; }
    public boolean getOptionIncludeSelection()      { return includeSelection; }
    public boolean getOptionSelOnly()               { return selOnly; }
    public boolean getOptionSelGroup()              { return selGroup; }
    public short getOptionIndent()                  { return indent; }
    public boolean getOptionSupressMissing()        { return supressMissing; }
    public boolean getOptionSupressZeros()          { return supressZeros; }
    public boolean getOptionSupressUnderscore()     { return supressUnderscore; }
    public boolean getOptionUpdateMode()            { return updateMode; }
    public boolean getOptionAliasNames()            { return aliasNames; }
    public boolean getOptionUseBothForRowDims()     { return useBothForRowDims; }
    public boolean getOptionRepeatMemberNames()     { return repeatMemberNames; }
    public boolean getOptionEmptyGridError()        { return emptyGridError; }
    public boolean getOptionDrillOnLeaf()           { return drillOnLeaf; }
    public boolean getOptionDataLess()              { return dataLess; }
    public boolean getOptionSpanHybridAnalysis()    { return spanHybridAnalysis; }
    public boolean getOptionFormulas()              { return formulas; }
    public boolean getOptionFormulaZoom()           { return formulaZoom; }
    public boolean getOptionFormulaKAROnly()        { return formulaKAROnly; }
    public boolean getOptionFormulaFill()           { return formulaFill; }
    public boolean getOptionUniqueNameOnly()        { return uniqueNameOnly; }
    public boolean getOptionMemberAndUniqueName()   { return memberAndUniqueName; }
    public boolean getOptionDisplayUnknownMbrs()    { return displayUnknownMbrs; }
    public boolean getOptionIfTemplate()            { return ifTemplate; }
    public boolean getOptionIfAutoSort()            { return ifAutoSort; }
    public boolean getOptionIfOnlyMode()            { return ifOnlyMode; }
    public String getCurrencyInfo()                 { return currencyInfo; }

    /**
     * Same effect as setOption(6, on); a null argument throws NullPointerException on unboxing.
     * The two setters below do the same for codes 7 and 51.
     */
    public void setOptionSupressMissing(Boolean on)
    {
        supressMissing = on.booleanValue();
    }

    public void setOptionSupressZeros(Boolean on)
    {
        supressZeros = on.booleanValue();
    }

    public void setOptionDisplayUnknownMbrs(Boolean on)
    {
        displayUnknownMbrs = on.booleanValue();
    }
}
