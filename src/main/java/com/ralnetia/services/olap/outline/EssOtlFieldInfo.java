/*
 * Pairs a field value with a numeric type code and checks at construction that the value's class
 * fits the code. The switch groups the codes into sets that accept Integer, Boolean, String or
 * Short, one set that accepts any value, and a default that rejects everything else; a mismatch
 * throws InstantiationException. EssOtlAPI's member-field calls return this type.
 */
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 *
 * EssOtlFieldInfo contains information about a field.
 * 
 */

public class EssOtlFieldInfo implements Serializable {

	private Serializable Data;	
	private long Type;

	/**
	 * A null fieldData skips every check, so any type code, listed or not, is accepted with a null
	 * value.
	 */
	public EssOtlFieldInfo(Serializable fieldData, long fieldType) throws InstantiationException {
	
		Type = fieldType;
		
		// the field type decides which value class is accepted
		if (fieldData != null) {
		    // The cast keeps only the low 32 bits of the long type. For example, 4294967312L (2^32
		    // + 16) is matched as 16 and must carry a Boolean.
		    switch ((int) Type) {
			case -2147483647:
			case 32769: 
			case 65536: 
			case 262144: 
			case 536870912: 
				if(!(fieldData instanceof Integer)) throw new InstantiationException();
				break;
			case -2147483646: 
			case 16: 
			case 32: 
			case 1073741824: 
				if(!(fieldData instanceof Boolean)) throw new InstantiationException();
				break;
			case -2147483644:
			case -2147483640:
			case 1:
			case 128: 
			case 16384:
			case 131072: 
			case 524288: 
			case 1048576: 
			case 2097152:
			case 4194304: 
			case 8388608: 
			case 16777216: 
			case 33554432:
			case 67108864: 
			case 134217728:
			case 268435456: 
				if(!(fieldData instanceof String)) throw new InstantiationException();
				break;
			// These codes accept any Serializable value without a class check.
			case -2147483632: 
			case -2147483616: 
			case 0: 
			case 65535:
				break;
			case 2: 
			case 4: 
			case 8: 
			case 64:
			case 256: 
			case 512: 
			case 1024: 
			case 2048:
			case 4096: 
			case 8192:
				if(!(fieldData instanceof Short)) throw new InstantiationException();
				break;
			default: throw new InstantiationException();
			}
		}
		Data = fieldData;
	}
    
    public Serializable getFieldValue() {
        return Data;
    }
    
    public long getFieldType() {
        return Type;
    }
    
    public String toString() {
        // String.valueOf returns "null" when Data is null.
        return String.valueOf(Data);
    }
}
