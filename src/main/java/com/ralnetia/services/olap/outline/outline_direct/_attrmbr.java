package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * Links of an attribute member: its attribute handle and the short name of its value (numeric,
 * boolean and date attributes), kept beside the long member name.
 */
class _attrmbr implements Serializable
{
    String m_szShortName;
    long m_hAttr;
}
