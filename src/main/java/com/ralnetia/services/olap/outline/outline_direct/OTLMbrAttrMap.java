package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * The attribute links of a member. Which part is in use depends on the member: a base dimension
 * uses m_basedim, an attribute dimension m_attrdim, an attribute member m_attrmbr and a base
 * member m_basembr. A new map has all four parts empty, so replacing a member's map clears its
 * links.
 */
class OTLMbrAttrMap implements Serializable
{
    _basedim m_basedim = new _basedim();
    _attrdim m_attrdim = new _attrdim();
    _attrmbr m_attrmbr = new _attrmbr();
    _basembr m_basembr = new _basembr();
}
