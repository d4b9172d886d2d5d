package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * Attribute links of a base dimension: the attribute dimensions associated with it and, for each,
 * the level of the base members that take its attributes. Slot i of m_pAttrs and
 * m_pAttrMapLevels belongs to the same attribute dimension, and that position is also the slot
 * of the base members' handle arrays (_basembr).
 */
class _basedim implements Serializable
{
    short m_usAttrDims;
    _otludimnoptr[] m_pAttrs;
    short[] m_pAttrMapLevels;
}
