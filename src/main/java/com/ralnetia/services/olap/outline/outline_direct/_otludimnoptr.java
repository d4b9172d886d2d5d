package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * One attribute dimension linked to a base dimension: the attribute dimension's item and its
 * dimension number.
 */
class _otludimnoptr implements Serializable
{
    EssOtlMbrItem m_pDimPtr;
    int m_DimNo;
}
