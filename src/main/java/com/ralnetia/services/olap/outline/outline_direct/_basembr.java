package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * Attribute links of a base member: per attribute dimension of its base dimension, the handle of
 * the associated attribute member (0 for none).
 */
class _basembr implements Serializable
{
    long[] m_hAttrArray;
}
