/*
 * Rewrites the cell references inside formula-like text for four kinds of sheet edits. These are
 * shifting references for an insert or delete at an anchor row and column, offsetting relative
 * references when a formula is copied, renaming one cell to another, and renumbering rows around a
 * set of inserted or deleted rows. Each public overload runs the same scanner loop. Quoted spans
 * and symbol characters pass through, and identifiers that start with an uppercase letter or '$'
 * and do not follow a dot are split into column letters, '$' markers and row digits. The private
 * helpers then compute the new column or row, returning null or -1 when a reference cannot survive
 * the edit. The output buffer is created only at the first changed reference, so text with nothing
 * to change comes back as the same String instance.
 */
package com.valtavan.cellset.common;

import com.valtavan.common.CellLocation;
import com.valtavan.common.Sentence;
import com.valtavan.dm.KeyWord;

/**
 * Holds only static methods and one constant, so calls share no state.
 */
final public class ReportUtil {
	/**
	 * Marks text whose references broke. Each error path returns this prefix followed by the
	 * original text, and every public method returns text that already starts with it untouched,
	 * so a broken formula is never rewritten a second time.
	 */
	public static final String ErrorRefPrefix = "#REF!";
	
	private static boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Moves a row by a signed offset and returns null if either the input row or the result leaves
	 * 1..maxRow. Row 3 with offset -3 gives 0 and so null, which callers turn into a prefixed
	 * error result.
	 */
	private static String offsetRow(int row, int offset, int maxRow) {
		if (row <= 0 || row > maxRow) {
			return null;
		}
		
		int n = row + offset;
		if (n <= 0 || n > maxRow) {
			return null;
		}
		
		return CellLocation.toRow(n);
	}

	/**
	 * Applies a row insert or delete at rowAnchor. A positive rowDelta pushes rows at or after the
	 * anchor down, and a negative one removes the band of -rowDelta rows starting at the anchor.
	 * With anchor 5 and delta -2, rows 5 and 6 give null, row 7 becomes 5 and row 4 stays 4. An
	 * anchor of -1 leaves every in-range row as it is.
	 */
	private static String shiftRow(int row, 
						int rowAnchor, int rowDelta, int maxRow) {
		if (row <= 0 || row > maxRow) {
			return null;
		}
		
		if (rowAnchor != -1) {
			if (rowDelta < 0 && (row >= rowAnchor && row <= rowAnchor - rowDelta - 1)) {
				return null;
			} else if (row >= rowAnchor) {
				row += rowDelta;
			}
		}
		return CellLocation.toRow(row);
	}
	
	/**
	 * Renumbers a row after single rows at rowAnchors were inserted or deleted, returning -1 when
	 * the row itself was deleted. The loop index at the first anchor not below the row counts the
	 * anchors before it, which equals the anchors below the row only if the array is ascending.
	 * With anchors {2, 5}, row 4 becomes 5 on insert and 3 on delete, row 5 becomes 7 on insert
	 * and -1 on delete, and row 9 moves by the full length 2.
	 */
	private static int adjustRow(int row, int[] rowAnchors, boolean isInsert) {
		int len = rowAnchors.length;
		for (int i = 0; i < len; ++i) {
			if (rowAnchors[i] > row) {
				if (isInsert) {
					return row + i;
				} else {
					return row - i;
				}
			} else if (rowAnchors[i] == row) {
				if (isInsert) {
					return row + i + 1;
				} else {
					return -1;
				}
			}
		}
		
		if (isInsert) {
			return row + len;
		} else {
			return row - len;
		}
	}
	
	/**
	 * Looks back past whitespace from start. A '.' there means the identifier is qualified by what
	 * precedes the dot and must not be read as a cell reference. Reaching the start of the text
	 * gives false.
	 */
	private static boolean isPrecededByDot(String text, int start) {
		for (int i = start - 1; i >= 0; --i) {
			char c = text.charAt(i);
			if (c == '.') {
				return true;
			} else if (!Character.isWhitespace(c)) {
				return false;
			}
		}
		
		return false;
	}
	
	private static boolean isUpperLetter(char c) {
		if (c >= 'A' && c <= 'Z') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same inclusive 1..maxCol rule as offsetRow, applied to columns.
	 */
	private static String offsetCol(int col, int offset, int maxCol) {
		if (col <= 0 || col > maxCol) {
			return null;
		}
		
		int n = col + offset;
		if (n <= 0 || n > maxCol) {
			return null;
		}
		
		return CellLocation.toCol(n);
	}

	/**
	 * Column counterpart of shiftRow: with colAnchor 3 and colDelta -1, only column 3 gives null
	 * and every later column moves left by one.
	 */
	private static String shiftCol(int col, 
						int colAnchor, int colDelta, int maxCol) {
		if (col <= 0 || col > maxCol) {
			return null;
		}
		
		if (colAnchor != -1) {
			if (colDelta < 0 && (col >= colAnchor && col <= colAnchor - colDelta - 1)) {
				return null;
			} else if (col >= colAnchor) {
				col += colDelta;
			}
		}
		return CellLocation.toCol(col);
	}
	//返回相对规整后的结果
	public static String relativeRegulateString(String text, int startRow, 
			    int rowOffset, int startCol, int colOffset, int maxRow, int maxCol, boolean[] isError) {
		// Shifts every reference, absolute or relative alike, for an edit at startRow and
		// startCol, using rowOffset and colOffset as the signed deltas. An anchor of -1 turns that
		// axis off. Row and column are shifted independently, so a reference in a removed column
		// fails even if its row survives.
		isError[0] = false;
		if (text == null || text.length() == 0) return text;
		if (text.startsWith(ErrorRefPrefix)) return text;
		
		// Stays null until the first reference changes, and is then seeded with text[0, i). From
		// then on every branch must append what it consumes or that text is lost; before then
		// nothing is copied.
		StringBuffer sb = null;
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				// p + 1 is used as the end of the quoted span, so the span is copied with its
				// quotes and no references are looked for inside it.
				int p = Sentence.scanQuotation(text, i);
				if (p >= 0) {
					p += 1;
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
				} else {
					// 引号找不到对应的另一半
					if (sb != null) {
						sb.append(text.substring(i));
					}
					// An unmatched quote ends the scan; the remainder is copied only if a buffer
					// already exists, otherwise the original text is returned.
					break;
				}
			} else if (KeyWord.isSymbol(c)) {
				if (sb != null) {
					sb.append(c);
				}
				i++;
			} else {
				// p is the exclusive end of the identifier that starts at c.
				int p = KeyWord.scanId(text, i + 1);
				// Copies through tokens of one character, tokens starting with neither an
				// uppercase letter nor '$', and tokens after a dot, so a lowercase name such as a1
				// is never shifted.
				if (p - i < 2 || (isUpperLetter(c) == false && c != '$') || isPrecededByDot(text, i)) {
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}

				if (text.charAt(p - 1) == '#') { // 单元格名称以一个#结束
					// The '#' stays outside the reference and is handled by the next iteration.
					p--;		
				}

				// colIndex is the '$' between column letters and row digits, and rowIndex is the
				// first row digit. For $A$1 at i they are i + 2 and i + 3; for A1, rowIndex is i +
				// 1 and colIndex stays -1.
				int colIndex = -1;
				int rowIndex = -1;
				for (int j = i + 1; j < p; ++j) { // 找到第一个'$'、数字或者不是字母
					char cj = text.charAt(j);
					if (cj == '$') {
						colIndex = j;
						rowIndex = j + 1;
						break;
					} else if (isDigit(cj)) {
						rowIndex = j;
						break;
					} else if (!isUpperLetter(cj)) {
						break;
					}
				}
				
				if (rowIndex == -1) { // 不形如单元格表达式
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				if (c == '$') { // 列绝对
					if (colIndex == -1) { // 形如$A1
						// The leading '$' is skipped for parsing and written back when the
						// reference is rebuilt.
						CellLocation startLoc = CellLocation.parse(text.substring(i + 1, p));
						if (startLoc == null) { // 形如A=12，A1<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = shiftCol(startLoc.getCol(), startCol, colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								// The whole text is abandoned, not just this reference: the result
								// is the prefix plus the original input, whatever was built so
								// far.
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							String strRow = shiftRow(startLoc.getRow(), startRow, rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append('$');
							sb.append(strCol);
							sb.append(strRow);
						}
					} else { // 形如$A$1
						int col = CellLocation.parseCol(text.substring(i + 1, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						if (col == -1 || row == -1) { // 形如A$=12, A$1<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = shiftCol(col, startCol, colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							String strRow = shiftRow(row, startRow, rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append('$');
							sb.append(strCol);
							sb.append('$');
							sb.append(strRow);
						}
					}
				} else { // 列相对
					if (colIndex == -1) { // 形如A1
						CellLocation startLoc = CellLocation.parse(text.substring(i, p));
						if (startLoc == null) { // 形如A$=12，A$1<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = shiftCol(startLoc.getCol(), startCol, colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							String strRow = shiftRow(startLoc.getRow(), startRow, rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append(strCol);
							sb.append(strRow);
						}
					} else { // 形如A$1
						// The column letters lie in text[i, colIndex) and the row digits after the
						// '$' in text[rowIndex, p).
						int col = CellLocation.parseCol(text.substring(i, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						if (col == -1 || row == -1) { // 形如A$=12, A1$<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = shiftCol(col, startCol, colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							String strRow = shiftRow(row, startRow, rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append(strCol);
							sb.append('$');
							sb.append(strRow);
						}
					}
				} // if (c == '$') 列相对
				
				// Moves past the reference; a trailing '#' split off above is seen next.
				i = p;
			} // if (c == '\'' || c == '"') else if (KeyWord.isSymbol(c)) else
		} // for (int i = 0; i < len;)

		if (sb == null) {
			return text;
		} else {
			return sb.toString();
		}
	}
	
	//返回相对规整后的结果
	public static String relativeRegulateString(String text, int rowOffset, 
			    int colOffset, int maxRow, int maxCol, boolean[] isError) {
		// Moves only the relative parts of each reference, as when a formula is copied rowOffset
		// rows and colOffset columns away. $A1 keeps its column text, A$1 keeps its row text, $A$1
		// is copied untouched and A1 moves on both axes. There is no anchor, so every relative
		// part moves, and any result outside 1..max gives the prefixed original with isError[0]
		// set.
		isError[0] = false;
		if (text == null || text.length() == 0) return text;
		if (text.startsWith(ErrorRefPrefix)) return text;
		
		StringBuffer sb = null;		
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int p = Sentence.scanQuotation(text, i);
				if (p >= 0) {
					p += 1;
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
				} else {
					// 引号找不到对应的另一半
					if (sb != null) {
						sb.append(text.substring(i));
					}
					break;
				}
			} else if (KeyWord.isSymbol(c)) {
				if (sb != null) {
					sb.append(c);
				}
				i++;
			} else {
				int p = KeyWord.scanId(text, i + 1);
				if (p - i < 2 || (isUpperLetter(c) == false && c != '$') || isPrecededByDot(text, i)) {
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}

				if (text.charAt(p - 1) == '#') { // 单元格名称以一个#结束
					p--;		
				}
				
				int colIndex = -1;
				int rowIndex = -1;
				for (int j = i + 1; j < p; ++j) { // 找到第一个'$'、数字或者不是字母
					char cj = text.charAt(j);
					if (cj == '$') {
						colIndex = j;
						rowIndex = j + 1;
						break;
					} else if (isDigit(cj)) {
						rowIndex = j;
						break;
					} else if (!isUpperLetter(cj)) {
						break;
					}
				}
				
				if (rowIndex == -1) { // 不形如单元格表达式
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				if (c == '$') { // 列绝对
					if (colIndex == -1) { // 形如$A1
						CellLocation startLoc = CellLocation.parse(text.substring(i + 1, p));
						if (startLoc == null) { // 形如A=12，A1<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strRow = offsetRow(startLoc.getRow(), rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
														
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							// text[i, rowIndex) is the '$' and column letters as written, so only
							// the row digits are replaced.
							sb.append(text.substring(i, rowIndex));
							sb.append(strRow);
						}
					} else { // 形如$A$1
						// A fully absolute reference is copied without parsing, so it can never
						// fail here.
						if (sb != null) {
							sb.append(text.substring(i, p));
						}
					}
				} else { // 列相对
					if (colIndex == -1) { // 形如A1
						CellLocation startLoc = CellLocation.parse(text.substring(i, p));
						if (startLoc == null) { // 形如A$=12，A$1<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = offsetCol(startLoc.getCol(), colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}

							String strRow = offsetRow(startLoc.getRow(), rowOffset, maxRow);
							if (strRow == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}
							
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append(strCol);
							sb.append(strRow);
						}
					} else { // 形如A$1
						int col = CellLocation.parseCol(text.substring(i, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						if (col == -1 || row == -1) { // 形如A$=12, A1$<6
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							String strCol = offsetCol(col, colOffset, maxCol);
							if (strCol == null) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							}

							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							sb.append(strCol);
							// The '$' and row digits from colIndex to p are kept verbatim after
							// the moved column.
							sb.append(text.substring(colIndex, p));
						}
					}
				} // if (c == '$') 列相对				
				i = p;
			} // if (c == '\'' || c == '"') else if (KeyWord.isSymbol(c)) else
		} // for (int i = 0; i < len;)
		
		if (sb == null) {
			return text;
		} else {
			return sb.toString();
		}
	}
	//返回规整后的结果
	public static String relativeRegulateString(String text, CellLocation reference, CellLocation loc) {
		// Renames every reference to the cell reference as loc, keeping each reference's own '$'
		// markers, and leaves all other references alone. There is no isError array and no error
		// path: a token that fails to parse simply does not match.
		if (text == null || text.length() == 0) return text;
		if (text.startsWith(ErrorRefPrefix)) return text;
		
		StringBuffer sb = null;
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int p = Sentence.scanQuotation(text, i);
				if (p >= 0) {
					p += 1;
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
				} else {
					// 引号找不到对应的另一半
					if (sb != null) {
						sb.append(text.substring(i));
					}
					break;
				}
			} else if (KeyWord.isSymbol(c) || c == '#') {
				if (sb != null) {
					sb.append(c);
				}
				i++;
			} else {
				int p = KeyWord.scanId(text, i + 1);
				if (p - i < 2 || (isUpperLetter(c) == false && c != '$') || isPrecededByDot(text, i)) {
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				int colIndex = -1;
				int rowIndex = -1;
				for (int j = i + 1; j < p; ++j) { // 找到第一个'$'、数字或者不是字母
					char cj = text.charAt(j);
					if (cj == '$') {
						colIndex = j;
						rowIndex = j + 1;
						break;
					} else if (isDigit(cj)) {
						rowIndex = j;
						break;
					} else if (!isUpperLetter(cj)) {
						break;
					}
				}
				
				if (rowIndex == -1) { // 不形如单元格表达式
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				if (c == '$') { // 列绝对
					if (colIndex == -1) { // 形如$A1
						CellLocation startLoc = CellLocation.parse(text.substring(i + 1, p));
						// startLoc is null when parsing fails; by the equals contract equals(null)
						// is false, so such tokens are copied unchanged.
						if (reference.equals(startLoc)) {
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							
							sb.append('$');
							// Only the leading marker is kept, so loc's string form is appended
							// whole after it.
							sb.append(loc.toString());
						} else {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						}
					} else { // 形如$A$1
						int col = CellLocation.parseCol(text.substring(i + 1, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						// Column and row are parsed separately around the '$' and compared as
						// numbers; toCol and toRow then rebuild loc with both markers in place.
						if (col == reference.getCol() && row == reference.getRow()) {
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}

							sb.append('$');
							sb.append(CellLocation.toCol(loc.getCol()));
							sb.append('$');
							sb.append(CellLocation.toRow(loc.getRow()));
						} else {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						}
					}
				} else { // 列相对
					if (colIndex == -1) { // 形如A1
						CellLocation startLoc = CellLocation.parse(text.substring(i, p));
						if (reference.equals(startLoc)) {
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							// A fully relative reference takes loc's string form unchanged.
							sb.append(loc.toString());
						} else {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						}
					} else { // 形如A$1
						int col = CellLocation.parseCol(text.substring(i, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						if (col == reference.getCol() && row == reference.getRow()) {
							if (sb == null) {
								sb = new StringBuffer(64).append(text.substring(0, i));
							}
							
							sb.append(CellLocation.toCol(loc.getCol()));
							sb.append('$');
							sb.append(CellLocation.toRow(loc.getRow()));
						} else {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						}
					}
				} // if (c == '$') 列相对
				
				i = p;
			} // if (c == '\'' || c == '"') else if (KeyWord.isSymbol(c)) else
		} // for (int i = 0; i < len;)
		
		if (sb == null) {
			return text;
		} else {
			return sb.toString();
		}
	}
	//返回相对规整后的结果
	public static String relativeRegulateString(String text, int[] rowAnchors, boolean isInsert, 
												int maxRow, int maxCol, boolean[] isError) {
		// Renumbers rows in every reference after single rows at rowAnchors were inserted
		// (isInsert) or deleted, leaving column text as written. Absolute and relative rows are
		// treated alike, and a reference to a deleted row sets isError[0] and returns the prefixed
		// original. Besides cell references it rewrites '~' row tokens such as ~5 or ~$5.
		isError[0] = false;
		if (text == null || text.length() == 0) return text;
		if (text.startsWith(ErrorRefPrefix)) return text;
		
		StringBuffer sb = null;
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int p = Sentence.scanQuotation(text, i);
				if (p >= 0) {
					p += 1;
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
				} else {
					// 引号找不到对应的另一半
					if (sb != null) {
						sb.append(text.substring(i));
					}
					break;
				}
			} else if (KeyWord.isSymbol(c) || c == '#') {
				if (sb != null) {
					sb.append(c);
				}
				i++;
			} else if (c == '~') {
				int start = i + 1;
				int p = KeyWord.scanId(text, start);
				// A '~' with no identifier after it is copied as a single character.
				if (start == p) {
					if (sb != null) {
						sb.append(c);
					}
					i++;
					continue;
				}
				
				if (text.charAt(start) == '$') { // 忽略绝对引用符
					start++;
				}

				// str is the row text without '~' or '$', while text[i, start) keeps both markers
				// for the rebuilt token.
				String str = text.substring(start, p);
				int row = CellLocation.parseRow(str);
				// Rows that fail to parse or lie outside 1..maxRow pass through untouched.
				if (row > 0 && row <= maxRow) {
					// With anchors {3} and isInsert true, ~5 becomes row 6, while ~2 maps to
					// itself and is copied as written.
					int newRow = adjustRow(row, rowAnchors, isInsert);
					if (newRow < 0) {
						isError[0] = true;
						return new StringBuffer(ErrorRefPrefix).append(text).toString();
					} else if (newRow != row) {
						if (sb == null) {
							sb = new StringBuffer(64).append(text.substring(0, i));
						}
						sb.append(text.substring(i, start));
						sb.append(CellLocation.toRow(newRow));
					} else {
						if (sb != null) {
							sb.append(text.substring(i, p));
						}
					}
				} else {
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
				}
				
				i = p;
			} else {
				int p = KeyWord.scanId(text, i + 1);
				if (p - i < 2 || (isUpperLetter(c) == false && c != '$') || isPrecededByDot(text, i)) {
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				int colIndex = -1;
				int rowIndex = -1;
				for (int j = i + 1; j < p; ++j) { // 找到第一个'$'、数字或者不是字母
					char cj = text.charAt(j);
					if (cj == '$') {
						colIndex = j;
						rowIndex = j + 1;
						break;
					} else if (isDigit(cj)) {
						rowIndex = j;
						break;
					} else if (!isUpperLetter(cj)) {
						break;
					}
				}
				
				if (rowIndex == -1) { // 不形如单元格表达式
					if (sb != null) {
						sb.append(text.substring(i, p));
					}
					i = p;
					continue;
				}
				
				if (c == '$') { // 列绝对
					if (colIndex == -1) { // 形如$A1
						CellLocation loc = CellLocation.parse(text.substring(i + 1, p));
						// References beyond maxRow or maxCol are kept as written rather than
						// flagged; only a deleted row is an error.
						if (loc == null || loc.getRow() > maxRow || loc.getCol() > maxCol) {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							int row = loc.getRow();
							int newRow = adjustRow(row, rowAnchors, isInsert);
							if (newRow < 0) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							} else if (newRow != row) {
								if (sb == null) {
									sb = new StringBuffer(64).append(text.substring(0, i));
								}								
								// text[i, rowIndex) is the '$' and column letters, so only the row
								// digits change.
								sb.append(text.substring(i, rowIndex));
								sb.append(CellLocation.toRow(newRow));
							} else {
								if (sb != null) {
									sb.append(text.substring(i, p));
								}
							}
						}
					} else { // 形如$A$1
						int col = CellLocation.parseCol(text.substring(i + 1, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						// Unlike the parse check above, this also rejects zero and negative
						// values, which covers a -1 parse result.
						if (col <= 0 || row <= 0 || col > maxCol || row > maxRow) {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							int newRow = adjustRow(row, rowAnchors, isInsert);
							if (newRow < 0) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							} else if (newRow != row) {
								if (sb == null) {
									sb = new StringBuffer(64).append(text.substring(0, i));
								}								
								// rowIndex is past the second '$', so both markers survive and
								// only the digits change.
								sb.append(text.substring(i, rowIndex));
								sb.append(CellLocation.toRow(newRow));
							} else {
								if (sb != null) {
									sb.append(text.substring(i, p));
								}
							}
						}
					}
				} else { // 列相对
					if (colIndex == -1) { // 形如A1
						CellLocation loc = CellLocation.parse(text.substring(i, p));
						if (loc == null || loc.getRow() > maxRow || loc.getCol() > maxCol) {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							int row = loc.getRow();
							int newRow = adjustRow(row, rowAnchors, isInsert);
							if (newRow < 0) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							} else if (newRow != row) {
								if (sb == null) {
									sb = new StringBuffer(64).append(text.substring(0, i));
								}
								sb.append(text.substring(i, rowIndex));
								sb.append(CellLocation.toRow(newRow));
							} else {
								if (sb != null) {
									sb.append(text.substring(i, p));
								}
							}
						}
					} else { // 列相对 形如A$1
						int col = CellLocation.parseCol(text.substring(i, colIndex));
						int row = CellLocation.parseRow(text.substring(rowIndex, p));
						if (col <= 0 || row <= 0 || col > maxCol || row > maxRow) {
							if (sb != null) {
								sb.append(text.substring(i, p));
							}
						} else {
							int newRow = adjustRow(row, rowAnchors, isInsert);
							if (newRow < 0) {
								isError[0] = true;
								return new StringBuffer(ErrorRefPrefix).append(text).toString();
							} else if (newRow != row) {
								if (sb == null) {
									sb = new StringBuffer(64).append(text.substring(0, i));
								}
								sb.append(text.substring(i, rowIndex));
								sb.append(CellLocation.toRow(newRow));
							} else {
								if (sb != null) {
									sb.append(text.substring(i, p));
								}
							}
						}						
					}
				} // if (c == '$') 列相对
				
				i = p;
			} // if (c == '\'' || c == '"') else if (KeyWord.isSymbol(c)) else
		} // for (int i = 0; i < len;)
		
		if (sb == null) {
			return text;
		} else {
			return sb.toString();
		}
	}
}
