package com.ralnetia.api.domain;

import java.io.Serializable;
import java.util.Vector;

/**
 * An object of the domain store. Its parent domain is filled in when the object is read from the
 * store.
 */
public class EssDomainObject implements Serializable
{
    public String parentDomSID;

    /** Names of the object's members (for example the users of a group); null when it has none. */
    public Vector members;

    public void setParentDomSID(String parentDomSID)
    {
        this.parentDomSID = parentDomSID;
    }
}
