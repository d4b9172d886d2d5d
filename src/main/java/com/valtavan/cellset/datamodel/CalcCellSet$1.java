/*
 * Empty class in the datamodel package with no members.
 */
package com.valtavan.cellset.datamodel;

class CalcCellSet$1 {
}
