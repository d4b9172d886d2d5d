package com.ralnetia.api.domain;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.dataquery.IEssCubeView;
import com.ralnetia.api.datasource.IEssOlapServer;

/**
 * The domain a client signed on to: its OLAP servers, and cube views on them.
 */
public interface IEssDomain
{
    /**
     * Kinds of objects of a domain, with their object type in the domain store.
     */
    public static enum EEssDomainObjectType
    {
        OLAP_SERVER(2);

        private final int m_storeType;

        private EEssDomainObjectType(int storeType)
        {
            m_storeType = storeType;
        }

        public int getStoreType()
        {
            return m_storeType;
        }
    }

    IEssOlapServer getOlapServer(String name) throws EssException;

    /**
     * @return  The domain's objects of the kind (e.g. IEssOlapServer).
     */
    IEssIterator getChildObjects(EEssDomainObjectType type) throws EssException;

    /**
     * Opens a cube view; the session holds one at a time.
     *
     * @param name  Name of the view.
     */
    IEssCubeView openCubeView(String name, String olapServer, String application, String cube, boolean openAsUser,
                              boolean autoExpand, boolean useConnPool, boolean statelessUse) throws EssException;
}
