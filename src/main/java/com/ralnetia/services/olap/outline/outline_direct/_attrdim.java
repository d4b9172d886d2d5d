package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * Links of an attribute dimension: the base dimension it is associated with, the level of the
 * base members it maps to (m_isLevelSet once verification has seen the first one), and its own
 * attribute handle.
 */
class _attrdim implements Serializable
{
    EssOtlMbrItem m_basedim;
    short m_usMapLevel;
    boolean m_isLevelSet;
    long m_hAttr;
}
