package com.ralnetia.services.html;

/**
 * Builds an HTML page that shows a grid of strings as a table.
 */
public class HTMLTableBuilder
{
    /**
     * @param title        Title of the page.
     * @param cells        The grid, a row an array; null cells stay empty.
     * @param headerRows   How many rows at the top are table headers.
     * @param border       Border width of the table.
     * @param cellSpacing  Space between the cells.
     * @return  The page.
     */
    public static String buildHTMLTable(String title, String[][] cells, int headerRows, int border, int cellSpacing)
    {
        StringBuilder html = new StringBuilder();
        html.append("<html>\n<head><title>").append(escape(title)).append("</title></head>\n<body>\n");
        html.append("<table border=\"").append(border).append("\" cellspacing=\"").append(cellSpacing).append("\">\n");
        for (int r = 0; cells != null && r < cells.length; r++)
        {
            String tag = (r < headerRows) ? "th" : "td";
            html.append("<tr>");
            for (int c = 0; cells[r] != null && c < cells[r].length; c++)
                html.append('<').append(tag).append('>').append(escape(cells[r][c])).append("</").append(tag).append('>');
            html.append("</tr>\n");
        }
        html.append("</table>\n</body>\n</html>\n");
        return html.toString();
    }

    private static String escape(String s)
    {
        if (s == null)
            return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            switch (ch)
            {
            case '<':  out.append("&lt;"); break;
            case '>':  out.append("&gt;"); break;
            case '&':  out.append("&amp;"); break;
            case '"':  out.append("&quot;"); break;
            default:   out.append(ch);
            }
        }
        return out.toString();
    }
}
