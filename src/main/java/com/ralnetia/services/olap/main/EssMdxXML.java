package com.ralnetia.services.olap.main;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers of the XML form of an MDX result.
 */
public class EssMdxXML
{
    /**
     * Rounds half away from zero to the given number of decimal places: round(2.345, 2) is 2.35.
     * NaN and infinities come back as they are.
     */
    public static double round(double value, int places)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
