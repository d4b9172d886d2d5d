package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * What an in-memory outline takes over from the outline file format: reading a member's flag
 * words (the inverse of EssOutlineWriter.otlWriteMember), the short names of attribute values,
 * the default attribute specifications, and the dimension table.
 */
class EssOutlineReader
{
    /**
     * Short name of an attribute member's value: the number, the outline's true or false string,
     * or the date in the outline's date format (0 month first, 1 day first). Strings and members
     * without a typed value have none.
     *
     * @param cal  Calendar whose time zone dates are shown in.
     */
    static String otlAttrGetShortName(EssAttributeSpecs specs, EssOtlMemberInfo mbrInfo, Calendar cal)
    {
        EssAttributeValue value = mbrInfo.getAttribute();
        if (value == null)
            return null;
        switch (value.getDataType())
        {
        case 8:
            return String.valueOf(value.getDblData());
        case 9:
            return value.getBoolData() ? specs.getDefaultTrueString() : specs.getDefaultFalseString();
        case 11:
            SimpleDateFormat format = new SimpleDateFormat(specs.getDateFormat() == 1 ? "dd-MM-yyyy" : "MM-dd-yyyy");
            format.setTimeZone(cal.getTimeZone());
            // inverse of EssOtlOutline.otlAttrSetAttributeValueFromName
            long seconds = value.getDtData() + EssOtlOutline.TIME1 - EssOtlOutline.SEC_PER_DAY;
            return format.format(new java.util.Date(seconds * 1000L));
        default:
            return null;
        }
    }

    /**
     * Sets a member's properties from the three flag words of its outline block. For a dimension
     * memberFlags holds storage category (bits 12-15), storage (1: dense) and category; below
     * it holds the consolidation. shareFlags holds two-pass, the share option and the relational
     * and hybrid flags and the attribute category; accountFlags expense, time balance, skip and currency conversion.
     */
    static void assignMemberFlags(EssOtlMemberInfo mbrInfo, short memberFlags, short shareFlags, short accountFlags)
    {
        if (mbrInfo.getGen() == 1)
        {
            mbrInfo.setStorageCategory((short) ((memberFlags >> 12) & 0xf));
            mbrInfo.setStorage((short) (((memberFlags & 1) != 0) ? 0 : 1));
            mbrInfo.setCategory(bitIndex(memberFlags >> 1, 6));
            mbrInfo.setIfHasHAEnabled((shareFlags & 0x80) != 0);
        }
        else
            mbrInfo.setConsolidation(bitIndex(memberFlags, 6));

        mbrInfo.setIfTwoPass((shareFlags & 8) != 0);
        short share = 0;
        if ((shareFlags & 1) != 0)
            share = 1;
        else if ((shareFlags & 2) != 0)
            share = 2;
        else if ((shareFlags & 4) != 0)
            share = 3;
        else if ((shareFlags & 0x10) != 0)
            share = 4;
        else if ((shareFlags & 0x20) != 0)
            share = 5;
        mbrInfo.setShare(share);
        mbrInfo.setIfHasRelDesc((shareFlags & 0x40) != 0);
        if ((shareFlags & 0x800) != 0)
            mbrInfo.setCategory((short) 6);

        mbrInfo.setIfExpense((accountFlags & 1) != 0);
        short timeBalance = (short) (((accountFlags & 2) != 0) ? 1 : ((accountFlags & 4) != 0) ? 2 : ((accountFlags & 8) != 0) ? 3 : 0);
        mbrInfo.setTimeBalance(timeBalance);
        mbrInfo.setSkip((short) (((accountFlags & 0x10) != 0) ? 1 : ((accountFlags & 0x20) != 0) ? 2 : ((accountFlags & 0x40) != 0) ? 3 : 0));
        mbrInfo.setConversion((short) (((accountFlags & 0x100) != 0) ? 1 : ((accountFlags & 0x200) != 0) ? 2 : 0));
    }

    /**
     * @return  The number of the lowest bit set among the first n bits, 0 when none is.
     */
    private static short bitIndex(int bits, int n)
    {
        for (short i = 0; i < n; i++)
            if ((bits & (1 << i)) != 0)
                return i;
        return 0;
    }

    /**
     * Fills in the names of true and false and of the attribute calculation dimension and its
     * members where the outline's attribute specifications have none.
     */
    static void otlInitDefaultAttrSpecs(EssOtlOutline outline)
    {
        EssAttributeSpecs specs = outline.getAttributeSpecs();
        if (specs == null)
        {
            specs = new EssAttributeSpecs();
            outline.setAttributeSpecs(specs);
        }
        if (specs.getDefaultTrueString() == null)
            specs.setDefaultTrueString("True");
        if (specs.getDefaultFalseString() == null)
            specs.setDefaultFalseString("False");
        if (specs.getDefaultAttrCalcDimName() == null)
            specs.setDefaultAttrCalcDimName("Attribute Calculations");
        if (specs.getDefaultSumMbrName() == null)
            specs.setDefaultSumMbrName("Sum");
        if (specs.getDefaultCountMbrName() == null)
            specs.setDefaultCountMbrName("Count");
        if (specs.getDefaultAverageMbrName() == null)
            specs.setDefaultAverageMbrName("Avg");
        if (specs.getDefaultMinMbrName() == null)
            specs.setDefaultMinMbrName("Min");
        if (specs.getDefaultMaxMbrName() == null)
            specs.setDefaultMaxMbrName("Max");
    }

    /**
     * Rebuilds the dimension table from the dimensions in outline order, numbering them from 1,
     * sizes the dimension maps to match (keeping the counts they hold) and brings the dimension
     * numbers of the base dimensions' attribute links up to date.
     */
    static void otlBuildDimTableDimMap(EssOtlOutline outline)
    {
        EssOtlMbrItem root = outline.getHeadItem();
        int count = root.getChildCount();
        EssOtlMbrItem[] table = new EssOtlMbrItem[count];
        for (int i = 0; i < count; i++)
        {
            table[i] = root.getChildAt(i);
            table[i].setDimNo(i + 1);
        }
        outline.setDimTable(table);

        OTLCounts counts = outline.getOtlCounts();
        OTLDimMap[] maps = counts.getDimensionMaps();
        if (maps == null || maps.length != count)
        {
            OTLDimMap[] newMaps = new OTLDimMap[count];
            for (int i = 0; i < count; i++)
                newMaps[i] = (maps != null && i < maps.length) ? maps[i] : new OTLDimMap();
            counts.setDimensionMaps(newMaps);
        }
        counts.setDimensions(count);

        for (EssOtlMbrItem dim : table)
        {
            _basedim basedim = dim.getOTLMbrAttrMap().m_basedim;
            for (int i = 0; i < basedim.m_usAttrDims; i++)
                if (basedim.m_pAttrs[i] != null && basedim.m_pAttrs[i].m_pDimPtr != null)
                    basedim.m_pAttrs[i].m_DimNo = basedim.m_pAttrs[i].m_pDimPtr.getDimNo();
        }
    }
}
