package com.ralnetia.services.olap.grid.exception;

/**
 * Thrown when a grid option code, a cell type code or a cell attribute value is not one the grid
 * knows.
 */
public class EssInvalidOptionException extends Exception
{
    public EssInvalidOptionException(String message)
    {
        super(message);
    }
}
