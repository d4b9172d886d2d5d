/*
 * Holds one grid cell as an int of attribute bits, a serializable payload and a short type code
 * from the ESSG_DT_* table. Constructors take either raw codes or EssDatatype and CellAttribute
 * objects and reduce them to the stored int and short. The constructor that takes only an
 * EssDatatype builds the fixed content for blank, missing, zero, error, no-access and unused cells
 * and rejects every other type. Readers get the raw codes back, or typed objects rebuilt from
 * them, and toString gives a fixed label for error, no-access, unused and missing cells and the
 * payload's own text for the rest.
 */
package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;

import java.io.Serializable;

public class EssGValue
        implements Serializable {
    /**
     * Java serialization checks this value, so changing it stops earlier serialized cells from
     * being read back.
     */
    static final long serialVersionUID = 5000;

    //
    // Fields
    //
    private int Attributes;            // cell attributes
    /**
     * A string for blank cells, a Double for zero cells and null for missing, error, no-access and
     * unused cells when built by the datatype-only constructor; otherwise whatever the caller
     * passed.
     */
    private Serializable Data;         // cell data
    private short Type;                // cell type

    //
    // Cell data type codes
    //
    private static final int     ESSG_DT_UNUSED          = 0;
    private static final int     ESSG_DT_STRING          = 1;
    private static final int     ESSG_DT_LONG            = 2;
    private static final int     ESSG_DT_DOUBLE          = 3;
    private static final int     ESSG_DT_BLANK           = 4;
    private static final int     ESSG_DT_RESERVED        = 5;
    private static final int     ESSG_DT_ERROR           = 6;
    private static final int     ESSG_DT_MISSING         = 7;
    private static final int     ESSG_DT_ZERO            = 8;
    private static final int     ESSG_DT_NOACCESS        = 9;
    private static final int     ESSG_DT_MEMBER		   = 10;	/* Member */
    private static final int     ESSG_DT_FORMULA		   = 11;	/* Cell containing a formula */
    private static final int     ESSG_DT_ZEROwFORMULA      = 12;
    private static final int     ESSG_DT_DOUBLEwFORMULA	   = 13;
    private static final int     ESSG_DT_BLANKwFORMULA	   = 14;
    private static final int     ESSG_DT_STRINGwFORMULA    = 15;
    private static final int     ESSG_DT_MISSINGwFORMULA   = 16;
    private static final int     ESSG_DT_NOACCESSwFORMULA  = 17;
    private static final int     ESSG_DT_STRINGEX          = 18;
    private static final int     ESSG_DT_MEMBEREX          = 19;
    private static final int     ESSG_DT_STRINGEXwFORMULA  = 20;
    private static final int     ESSG_DT_FORMULAEX         = 21;
    
    /**
     * These two codes are protected while the rest are private, so package classes and subclasses
     * can compare against them.
     */
    protected static final int   ESSG_DT_MEMBERwINFO	= 22;
    protected static final int   ESSG_DT_MEMBERwKEY      = 23;

    //
    // public Constants 
    //
    public static final EssGValue BLANK   = new EssGValue("", EssDatatype.BLANK);
    /**
     * BLANK and MISSING are single shared instances, and the public setters can change them, which
     * would change them for every holder.
     */
    public static final EssGValue MISSING = new EssGValue(null, EssDatatype.MISSING );

    //
    // Constructors
    //
    public EssGValue(long attributes, Serializable data, short type )
    {
        // The cast keeps only the low 32 bits; for example 0x100000001L is stored as 1.
        Attributes = ( int ) attributes;
        Data = data;
        Type = type;
        return;
    }

    /**
     * Attributes keeps its default of 0 here.
     */
    public EssGValue(Serializable data, short type) {
        Data = data;
        Type = type;
        return;
    }

    public EssGValue(CellAttributeType.CellAttribute attribute, Serializable data, EssDatatype datatype) {
        // A null attribute is stored as 0 rather than rejected.
        if (attribute != null)
            Attributes = attribute.getValue();
        else
            Attributes = 0;
        Data = data;
        Type = ( short ) datatype.getValue();
        return;
    }

    public EssGValue(Serializable data, EssDatatype datatype) {
        Attributes = 0;
        Data = data;
        Type = ( short ) datatype.getValue();
        return;
    }
    
    public EssGValue(EssDatatype datatype)throws InstantiationException{
    	// The switch compares the EssDatatype's numeric value against the ESSG_DT_* codes, so
    	// those values must share this numbering. Any type outside the six listed cases throws
    	// InstantiationException; for example, a string type fails.
    	switch(datatype.getValue()){
	    	case EssGValue.ESSG_DT_BLANK:
	    		Attributes = 0;
	    		Data = "";
	    		Type = EssGValue.ESSG_DT_BLANK;
	    		break;
	    	case EssGValue.ESSG_DT_MISSING:
	    		Attributes = 0;
	    		Data = null;
	    		Type = EssGValue.ESSG_DT_MISSING;
	    		break;
	    	case EssGValue.ESSG_DT_ZERO:
	    		Attributes = 0;
	    		// The zero cell gets a real Double 0.0 payload, so toString gives "0.0" for it.
	    		Data = new Double(0);
	    		Type = EssGValue.ESSG_DT_ZERO;
	    		break;
	    	case EssGValue.ESSG_DT_ERROR:
	    		Attributes = 0;
	    		Data = null;
	    		Type = EssGValue.ESSG_DT_ERROR;
	    		break;
	    	case EssGValue.ESSG_DT_NOACCESS:
	    		Attributes = 0;
	    		Data = null;
	    		Type = EssGValue.ESSG_DT_NOACCESS;
	    		break;
	    	case EssGValue.ESSG_DT_UNUSED:
	    		Attributes = 0;
	    		Data = null;
	    		Type = EssGValue.ESSG_DT_UNUSED;
	    		break;
	    	default:
	    		throw new InstantiationException();
    	}
    	
    }

    //
    // Public Return Methods
    //
    public CellAttributeType.CellAttribute getCellAttributes() throws ClassNotFoundException, EssInvalidOptionException {
        // Member cells decode their bits as meta-cell attributes and every other type as data-cell
        // attributes, so the same int can mean different flags depending on Type.
        if (Type == EssDatatype.MEMBER.getValue())
            return CellAttributeType.MetaCellAttribute.createFromValue( Attributes ) ;
        else
            return CellAttributeType.DataCellAttribute.createFromValue( Attributes );
    }

    public int getAttributesValue() {
        return Attributes;
    }

    public void setAttributesValue(int attributesValue) {
        Attributes = attributesValue;
    }

    public void setCellTypeByValue(int cellType) {
        Type = (short)cellType;
    }

    public short getCellTypebyValue() {
        return Type;
    }

    public Serializable getValue() {
        return Data;
    }

    public EssDatatype getCellType() throws ClassNotFoundException, EssInvalidOptionException {
        // The stored short is decoded again on each call, so a code set through setCellTypeByValue
        // that EssDatatype does not recognise surfaces here as an exception.
        return EssDatatype.createFromValue(Type);
    }

    public String toString() {
        switch ( Type ) {
        case ESSG_DT_ERROR :
            return new String("Error");
        case ESSG_DT_NOACCESS :
            return new String("NoAccess");
        case ESSG_DT_UNUSED :
            return new String("Unused");
        case ESSG_DT_MISSING :
            return new String("#Missing");
        default :
            // A blank cell falls through to here and returns its empty string, and any cell whose
            // payload is null returns null rather than a label.
            return ( Data != null ) ? Data.toString() : null ;
        }
    }

}
