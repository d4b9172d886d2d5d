/*
 * Defines bit flags for grid formatting and holds one int of combined options. Flags up to 0x4000
 * are shorts; 0x8000 and above are ints. The stored value is read and written whole through
 * package-private accessors, so only code in the same package can change it.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import java.io.Serializable;

public final class EssGSSFormatOption implements Serializable {

    static final long serialVersionUID = 5000L;
	
	/**
	 * Each constant is one bit, so options combine with bitwise OR; for example, suppressing both
	 * missing and zero values gives 0x0001 | 0x0002 = 0x0003.
	 */
	public static final short FMTSUPPRESSMISSING    = 0x0001;
	public static final short FMTSUPPRESSZEROS      = 0x0002;
	public static final short FMTSUPPRESSUNDERSCORES= 0x0004;
	public static final short FMTLEFTJUSTIFY        = 0x0008;
	public static final short FMTRIGHTJUSTIFY       = 0x0010;
	public static final short FMTSPANRELPARTITION   = 0x0020;
	public static final short FMTTEMPLATEMODE       = 0x0040;
	public static final short FMTINDENTSUBITEMS     = 0x0080;
	public static final short FMTINDENTTOTALS       = 0x0100;
	public static final short FMTALTNAMES           = 0x0200;
	
	public static final short FMTREPEATLABELS       = 0x0800;
	public static final short FMTUSEMBRANDALIAS     = 0x1000;
	public static final short FMTDATALESS           = 0x2000;
	public static final short OPTEMPTYGRIDERROR     = 0x4000;
	
	/**
	 * These are int because 0x8000 and above do not fit a positive short.
	 */
	public static final int OPTDRILLONLEAF            = 0x8000;	
	/**
	 * This uses the same bit as OPTDRILLONLEAF, so a stored value cannot tell the two apart.
	 */
	public static final int FMTDRILLONLEAF            = 0x8000;
	public static final int FMTMBRANDUNIQUENAME       = 0x10000;
	public static final int FMTUNIQUENAMEONLY         = 0x20000;
		
	/**
	 * The whole int is stored and returned as given, with no masking; the starting value 0 means
	 * no options are set.
	 */
	int getFormatOption(){return m_option;}
	void setFormatOption(int f){m_option = f;}
	
	private int m_option = 0;

}
