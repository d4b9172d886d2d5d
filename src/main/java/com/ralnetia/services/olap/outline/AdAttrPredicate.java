package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An attribute query of the local outline query: the member (string1) and the second member or
 * string value (string2), the input and output member types, the operator (0 to 5 compare with
 * the value: equal, not equal, greater, less, greater or equal, less or equal), the data type and
 * value compared with, and the mapping between base and attribute members.
 */
public class AdAttrPredicate implements Serializable
{
    private String string1;
    private String string2;
    private int inputType;
    private int outputType;
    private int opcode;
    private int attrDataType;
    private EssAttributeValue attributeValue;
    private int mappingType;

    public String getString1()
    {
        return string1;
    }

    public void setString1(String string1)
    {
        this.string1 = string1;
    }

    public String getString2()
    {
        return string2;
    }

    public void setString2(String string2)
    {
        this.string2 = string2;
    }

    public int getInputType()
    {
        return inputType;
    }

    public void setInputType(int inputType)
    {
        this.inputType = inputType;
    }

    public int getOutputType()
    {
        return outputType;
    }

    public void setOutputType(int outputType)
    {
        this.outputType = outputType;
    }

    public int getOpcode()
    {
        return opcode;
    }

    public void setOpcode(int opcode)
    {
        this.opcode = opcode;
    }

    public int getAttrDataType()
    {
        return attrDataType;
    }

    public void setAttrDataType(int attrDataType)
    {
        this.attrDataType = attrDataType;
    }

    public EssAttributeValue getAttributeValue()
    {
        return attributeValue;
    }

    public void setAttributeValue(EssAttributeValue attributeValue)
    {
        this.attributeValue = attributeValue;
    }

    public int getMappingType()
    {
        return mappingType;
    }

    public void setMappingType(int mappingType)
    {
        this.mappingType = mappingType;
    }
}
