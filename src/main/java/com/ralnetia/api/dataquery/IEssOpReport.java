package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that runs a report script object of the cube into the grid.
 */
public interface IEssOpReport extends IEssOperation
{
    /**
     * @param reportName  Name of the report script object.
     * @param asText      Run it through the main API and keep its text instead of a grid.
     * @param formFeed    Unused by the grid route; kept for the text form.
     */
    void set(String reportName, boolean asText, boolean formFeed) throws EssException;
}
