/* Calculates the whole cube. */
CALC ALL;
