package com.ralnetia.api.dataquery;

/**
 * A retrieve (IEssCubeView.createIEssOpRetrieve makes the same).
 */
public class EssOpRetrieve extends EssOperation
{
    public EssOpRetrieve()
    {
        super(1);
    }
}
