/*
 * Single-bit masks for the two long words of outline verification errors that a member carries. A
 * word is tested against one flag with (word & flag) != 0, and several errors on one member show
 * as several bits set in the same word. The first-word and second-word constants reuse the same
 * bit values, so a constant only has meaning against the word it belongs to.
 */
package com.ralnetia.api.session;

/**
 * Flags of an outline verification error, as EssOutlineVerify sets them on each member: the first
 * word (ESS_OUTERROR_*) and the second word (ESS_OUTERROR2_*). A member may carry several flags.
 */
public class EssGlobalStrings
{
    // First word
    public static final long ESS_OUTERROR_ILLEGALNAME           = 0x1L;
    /**
     * Each value is a distinct power of two, so flags combine by OR. For example, a first word of
     * 0x3 carries both ESS_OUTERROR_ILLEGALNAME (0x1) and ESS_OUTERROR_DUPLICATENAME (0x2).
     */
    public static final long ESS_OUTERROR_DUPLICATENAME         = 0x2L;
    public static final long ESS_OUTERROR_ILLEGALCURRENCY       = 0x4L;
    public static final long ESS_OUTERROR_ILLEGALDEFALIAS       = 0x8L;
    public static final long ESS_OUTERROR_ILLEGALCOMBOALIAS     = 0x10L;
    public static final long ESS_OUTERROR_ILLEGALALIASSTRING    = 0x20L;
    public static final long ESS_OUTERROR_ILLEGALTAG            = 0x40L;
    public static final long ESS_OUTERROR_NOTIMEDIM             = 0x80L;
    public static final long ESS_OUTERROR_DUPLICATEALIAS        = 0x100L;
    public static final long ESS_OUTERROR_MEMBERCALC            = 0x200L;
    public static final long ESS_OUTERROR_SHARENOTLEVEL0        = 0x400L;
    public static final long ESS_OUTERROR_NOSHAREPROTO          = 0x800L;
    public static final long ESS_OUTERROR_TIMESPARSE            = 0x1000L;
    public static final long ESS_OUTERROR_LEAFLABEL             = 0x2000L;
    public static final long ESS_OUTERROR_ALIASSHARED           = 0x4000L;
    public static final long ESS_OUTERROR_BADTIMEBAL            = 0x8000L;
    public static final long ESS_OUTERROR_BADSKIP               = 0x10000L;
    public static final long ESS_OUTERROR_BADSHARE              = 0x20000L;
    public static final long ESS_OUTERROR_BADSTORAGE            = 0x40000L;
    public static final long ESS_OUTERROR_BADCATEGORY           = 0x80000L;
    public static final long ESS_OUTERROR_BADSTORAGECATEGORY    = 0x100000L;
    public static final long ESS_OUTERROR_CURTOOMANYDIMS        = 0x200000L;
    public static final long ESS_OUTERROR_SHAREDMEMBERFORMULA   = 0x400000L;
    public static final long ESS_OUTERROR_SHAREUDA              = 0x800000L;
    /**
     * Testing needs a mask, not equality: a word of 0x1000040 has this flag and
     * ESS_OUTERROR_ILLEGALTAG together, and comparing it with == to either one gives false.
     */
    public static final long ESS_OUTERROR_DUPGENLEVNAME         = 0x1000000L;
    // Dynamic (share 4 or 5) members
    public static final long ESS_OUTERROR_VIRTLEV0NOFORMULA     = 0x2000000L;
    public static final long ESS_OUTERROR_VIRTBADPARENT         = 0x4000000L;
    public static final long ESS_OUTERROR_VIRTBADCHILD          = 0x20000000L;
    public static final long ESS_OUTERROR_VIRTWHOLEDIMVIRTUAL   = 0x8000000L;

    // Second word
    public static final long ESS_OUTERROR2_NOTLEVEL0            = 0x1L;
    /**
     * Same bit as ESS_OUTERROR_DUPLICATENAME in the first word, so a value of 0x2 means a level
     * mismatch only when it comes from the second word.
     */
    public static final long ESS_OUTERROR2_LEVELMISMATCH        = 0x2L;
    public static final long ESS_OUTERROR2_ILLEGALORDER         = 0x4L;
    public static final long ESS_OUTERROR2_ILLEGALDATATYPE      = 0x8L;
    public static final long ESS_OUTERROR2_DATATYPEMISMATCH     = 0x10L;
    public static final long ESS_OUTERROR2_ILLEGALATTRIBUTEPARENT = 0x20L;
    public static final long ESS_OUTERROR2_ATTRDIMNOTASSOCIATED = 0x40L;
    public static final long ESS_OUTERROR2_ILLEGALUDA           = 0x80L;
    public static final long ESS_OUTERROR2_CHILDCOUNT           = 0x100L;
    public static final long ESS_OUTERROR2_ILLEGALATTRCALC      = 0x200L;
    public static final long ESS_OUTERROR2_DUPLICATEATTRCALC    = 0x400L;
    public static final long ESS_OUTERROR2_ILLEGALATTRSET       = 0x800L;
    public static final long ESS_OUTERROR2_ILLEGALATTRCALCSET   = 0x1000L;
    public static final long ESS_OUTERROR2_NOTATTRIBUTE         = 0x2000L;
    public static final long ESS_OUTERROR2_ATTRCALCABSENT       = 0x4000L;
    public static final long ESS_OUTERROR2_ILLEGALATTRVALUE     = 0x8000L;
    /** Tested on the second word. */
    public static final long ESS_OUTERROR_BADATTRIBUTECODE      = 0x200000L;
}
