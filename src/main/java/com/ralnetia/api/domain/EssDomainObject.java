package com.ralnetia.api.domain;

import java.io.Serializable;

/**
 * An object of the domain store. Its parent domain is filled in when the object is read from the
 * store.
 */
public class EssDomainObject implements Serializable
{
    public String parentDomSID;

    public void setParentDomSID(String parentDomSID)
    {
        this.parentDomSID = parentDomSID;
    }
}
