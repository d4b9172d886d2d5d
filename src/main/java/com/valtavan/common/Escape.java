/*
 * Converts strings to and from an escaped form. The add and addEscAndQuote overloads turn tab,
 * newline and carriage return into the escape char followed by t, n or r. They also put the escape
 * char before both quote chars, before the escape char itself and before any char of an optional
 * sep string, and addEscAndQuote wraps the result in quotes. remove and removeEscAndQuote undo
 * this, while change only swaps the escape char. The shorter overloads default to a backslash and
 * to double quotes.
 */
package com.valtavan.common;

public final class Escape {
	public static String add(String src) {
		return add(src, '\\');
	}

    /**
     * Each input char yields at most two output chars, so 2n plus 2 is enough room, and k counts
     * what was written. For example, a, tab, quote becomes a\t\" with a backslash. Null returns
     * null and an empty string returns an empty string.
     */
    public static String add(String src, char esc) {
		if (src == null)return null;
        int n = src.length();
		int k = 0;
		char[] val = new char[2 * n + 2];
        for (int i = 0; i < n; i++) {
			char c = src.charAt(i);
			switch (c) {
			case '\t':
				val[k++] = esc;
				val[k++] = 't';
				break;
			case '\n':
                val[k++] = esc;
				val[k++] = 'n';
				break;
			case '\r':
                val[k++] = esc;
				val[k++] = 'r';
				break;
			case '\"':
                val[k++] = esc;
				val[k++] = '"';
				break;
			case '\'':
                val[k++] = esc;
				val[k++] = '\'';
				break;
			default:
                // The escape char is doubled so that remove can tell a literal escape char from
                // the start of a sequence.
                if ( c == esc ) val[k++] = esc;
                val[k++] = c;
                break;
            }
        }
		return new String(val, 0, k);
	}

    public static String add(String src, String sep) {
        return add(src, sep, '\\');
     }
 
     /**
      * Chars of sep are escaped as well, so with sep "," a,b becomes a\,b, which remove turns back
      * into a,b. A null sep adds nothing.
      */
     public static String add(String src, String sep, char esc) {
 		if (src == null)return null;
         int n = src.length();
 		int k = 0;
 		char[] val = new char[2 * n + 2];
         for (int i = 0; i < n; i++) {
 			char c = src.charAt(i);
 			switch (c) {
 			case '\t':
 				val[k++] = esc;
 				val[k++] = 't';
 				break;
 			case '\n':
                 val[k++] = esc;
 				val[k++] = 'n';
 				break;
 			case '\r':
                 val[k++] = esc;
 				val[k++] = 'r';
 				break;
 			case '\"':
                 val[k++] = esc;
 				val[k++] = '"';
 				break;
 			case '\'':
                 val[k++] = esc;
 				val[k++] = '\'';
 				break;
 			default:
                 if ( c == esc || (sep != null&&sep.indexOf(c) >= 0 ) ) val[k++] = esc;
                 val[k++] = c;
                 break;
             }
         }
 		return new String(val, 0, k);
 	}

	public static String addEscAndQuote(String src) {
		return addEscAndQuote(src, true, '\\');
	}
	
    public static String addEscAndQuote(String src, char esc) {
		return addEscAndQuote(src, true, esc);
	}

    public static String addEscAndQuote(String src, String sep, char esc) {
        return addEscAndQuote(src, true, sep, esc);
     }
 
	public static String addEscAndQuote(String src, boolean isDoubleQuote) {
		return addEscAndQuote(src, isDoubleQuote, '\\');
	}

    /**
     * The opening quote goes at index 0 and k starts at 1, so the buffer's two spare slots hold
     * the quotes. Both quote kinds are escaped either way; isDoubleQuote only picks the outer
     * char.
     */
    public static String addEscAndQuote(String src, boolean isDoubleQuote, char esc) {
		if (src == null) return null;
		int n = src.length();
		int k = 1;
		char[] val = new char[2 * n + 2];
		val[0] = isDoubleQuote ? '"' : '\'';
        for (int i = 0; i < n; i++) {
			char c = src.charAt(i);
			switch (c) {
			case '\t':
                val[k++] = esc;
				val[k++] = 't';
				break;
			case '\n':
                val[k++] = esc;
				val[k++] = 'n';
				break;
			case '\r':
                val[k++] = esc;
				val[k++] = 'r';
				break;
			case '\"':
                val[k++] = esc;
				val[k++] = '"';
				break;
			case '\'':
                val[k++] = esc;
				val[k++] = '\'';
				break;
			default:
                if ( c == esc ) val[k++] = esc;
                val[k++] = c;
                break;
            }
		}
		val[k++] = isDoubleQuote ? '"' : '\'';
		return new String(val, 0, k);
	}

    public static String addEscAndQuote(String src, boolean isDoubleQuote, String sep, char esc) {
 		if (src == null) return null;
 		int n = src.length();
 		int k = 1;
 		char[] val = new char[2 * n + 2];
 		val[0] = isDoubleQuote ? '"' : '\'';
         for (int i = 0; i < n; i++) {
 			char c = src.charAt(i);
 			switch (c) {
 			case '\t':
                 val[k++] = esc;
 				val[k++] = 't';
 				break;
 			case '\n':
                 val[k++] = esc;
 				val[k++] = 'n';
 				break;
 			case '\r':
                 val[k++] = esc;
 				val[k++] = 'r';
 				break;
 			case '\"':
                 val[k++] = esc;
 				val[k++] = '"';
 				break;
 			case '\'':
                 val[k++] = esc;
 				val[k++] = '\'';
 				break;
 			default:
                 if ( c == esc || (sep != null && sep.indexOf(c) >= 0)) val[k++] = esc;
                 val[k++] = c;
                 break;
             }
 		}
 		val[k++] = isDoubleQuote ? '"' : '\'';
 		return new String(val, 0, k);
 	}

    /**
     * A char equal to d is replaced by s, and the char after it is copied unchanged and skipped,
     * so it is never tested against d. With d '%' and s '#', x%%y gives x#%y. The length never
     * changes.
     */
    public static String change(String src, char d, char s) {
        if (src == null)return null;
        int n = src.length();
        if (n == 0) return src;
        char[] val = new char[n];
        for (int i = 0; i < n; i++) {
            char c = src.charAt(i);
            if (c == d) {
                val[i++] = s;
                if (i<n) val[i] = src.charAt(i);
            } else {
                val[i] = src.charAt(i);
            }
        }
        return new String(val);
    }

	public static String remove(String src) {
		return remove(src, '\\');
	}
	
    /**
     * After the escape char, t, n and r become control chars and any other char is kept alone, so
     * a doubled escape gives one and \" gives ". A lone escape char at the end is dropped, and the
     * output is never longer than the input.
     */
    public static String remove(String src, char esc) {
        if (src == null) return null;
        int n = src.length();
        if (n == 0) return src;
        char[] val = new char[n];
        char c;
        int k = 0;
        for (int i = 0; i < n;) {
            c = src.charAt(i);
            if (c == esc) {
                if (++i == n) break;
                c = src.charAt(i);
                switch (c) {
                case 't':
                    c = '\t';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'r':
                    c = '\r';
                    break;
                }
            }
            val[k++] = c;
            i++;
        }
        return new String(val, 0, k);
    }

	public static String removeEscAndQuote(String src) {
		return removeEscAndQuote(src, '\\');
	}

	public static String removeEscAndQuote(String src, char esc) {
	    if (src == null) return null;
	    int n = src.length();
	    if (n == 0) return src;
	    char[] val = new char[n];
	    char c = src.charAt(0);
	    int k = 0;
	    int start = 0;
	    char q = 0;
	    // skip a leading quote; the matching trailing quote is dropped below
	    if (c == '\''||c == '\"') {
	        q = c;
	        start = 1;
	    }
        for (int i = start; i < n;) {
            c = src.charAt(i);
            if (c == esc) {
                if (++i == n) break;
                c = src.charAt(i);
                switch (c) {
                case 't':
                    c = '\t';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'r':
                    c = '\r';
                    break;
                }
            } else {
                // Only an unescaped last char equal to the opening quote is dropped: "ab" gives
                // ab, while 'ab" keeps its final ".
                if (i == n-1 && c == q) {
                    break;
                }
            }
            val[k++] = c;
            i++;
        }
        return new String(val, 0, k);
    }
}
