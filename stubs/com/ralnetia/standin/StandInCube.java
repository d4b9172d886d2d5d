package com.ralnetia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Stand-in for a database (cube) of the outside OLAP database server, held in memory: its outline
 * and the values of its level-0 cells, read from a plain text file (see data/Sample/Basic.txt).
 * A cell with an upper-level member is the sum of the level-0 cells below it, each taken with
 * the sign of its members' consolidation (+ or -); a cell no stored value reaches is missing.
 */
final class StandInCube
{
    /** Handle of the first member; the handles 1 to 8 stand for time series members. */
    static final int FIRST_HANDLE = 101;

    /** A member of the outline. Its handle is its place in the cube's member list plus FIRST_HANDLE. */
    static final class Member
    {
        final String name;
        final Member parent;
        final int dim;
        final int handle;
        final List<Member> children = new ArrayList<Member>();
        char consolidation = '+';
        /** 1 accounts, 2 time, 0 other (on the dimension member). */
        short category;

        Member(String name, Member parent, int dim, int handle)
        {
            this.name = name;
            this.parent = parent;
            this.dim = dim;
            this.handle = handle;
        }

        int generation()
        {
            return (parent == null) ? 1 : parent.generation() + 1;
        }

        int level()
        {
            int level = 0;
            for (Member c : children)
                level = Math.max(level, c.level() + 1);
            return level;
        }

        Member nextSibling()
        {
            List<Member> row = (parent == null) ? null : parent.children;
            int i = (row == null) ? -1 : row.indexOf(this);
            return (row != null && i + 1 < row.size()) ? row.get(i + 1) : null;
        }

        Member prevSibling()
        {
            int i = (parent == null) ? -1 : parent.children.indexOf(this);
            return (i > 0) ? parent.children.get(i - 1) : null;
        }

        void leaves(List<Member> out, List<Integer> signs, int sign)
        {
            if (children.isEmpty())
            {
                out.add(this);
                signs.add(sign);
            }
            for (Member c : children)
                c.leaves(out, signs, (c.consolidation == '-') ? -sign : sign);
        }

        void descendants(List<Member> out, boolean bottomOnly)
        {
            for (Member c : children)
            {
                if (!bottomOnly || c.children.isEmpty())
                    out.add(c);
                c.descendants(out, bottomOnly);
            }
        }
    }

    /** The names of the application and the database (a rename sets them). */
    String app;
    String db;
    final List<Member> dims = new ArrayList<Member>();
    final List<Member> members = new ArrayList<Member>();
    private final Map<String, Member> m_byName = new HashMap<String, Member>();
    private final Map<String, Double> m_cells = new LinkedHashMap<String, Double>();

    /**
     * Reads a cube file: "[outline]", a member a line (a child two blanks in from its parent;
     * a line without indent is a dimension; after the name "-" subtracts the member from its
     * parent, "time" or "accounts" tags a dimension), then "[data]", a cell a line: a level-0
     * member of each dimension and the value. "#" starts a comment line.
     */
    StandInCube(String app, String db, File file) throws IOException
    {
        this.app = app;
        this.db = db;
        List<Member> path = new ArrayList<Member>();
        boolean data = false;
        try (BufferedReader r = new BufferedReader(new FileReader(file)))
        {
            for (String line = r.readLine(); line != null; line = r.readLine())
            {
                String text = line.trim();
                if (text.length() == 0 || text.startsWith("#"))
                    continue;
                if (text.equalsIgnoreCase("[outline]") || text.equalsIgnoreCase("[data]"))
                {
                    data = text.equalsIgnoreCase("[data]");
                    continue;
                }
                if (data)
                {
                    String[] f = text.split("\\s+");
                    String[] names = new String[f.length - 1];
                    System.arraycopy(f, 0, names, 0, names.length);
                    store(names, Double.parseDouble(f[f.length - 1]));
                    continue;
                }
                int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
                StringTokenizer st = new StringTokenizer(text);
                String name = st.nextToken();
                Member parent = (depth == 0) ? null : path.get(depth - 1);
                Member m = new Member(name, parent, (parent == null) ? dims.size() : parent.dim, members.size() + FIRST_HANDLE);
                while (st.hasMoreTokens())
                {
                    String tag = st.nextToken();
                    if (tag.equals("-"))
                        m.consolidation = '-';
                    else if (tag.equalsIgnoreCase("time"))
                        m.category = 2;
                    else if (tag.equalsIgnoreCase("accounts"))
                        m.category = 1;
                }
                if (parent == null)
                    dims.add(m);
                else
                    parent.children.add(m);
                members.add(m);
                m_byName.put(name.toLowerCase(), m);
                while (path.size() > depth)
                    path.remove(path.size() - 1);
                path.add(m);
            }
        }
    }

    Member find(String name)
    {
        return (name == null) ? null : m_byName.get(name.trim().toLowerCase());
    }

    Member member(long handle)
    {
        long i = handle - FIRST_HANDLE;
        return (i >= 0 && i < members.size()) ? members.get((int) i) : null;
    }

    /**
     * Stores the value of a level-0 cell; a name of each dimension, in any order.
     *
     * @exception IllegalArgumentException  a name is no level-0 member, or a dimension is missing
     */
    synchronized void store(String[] names, Double value)
    {
        Member[] cell = new Member[dims.size()];
        for (String n : names)
        {
            Member m = find(n);
            if (m == null || !m.children.isEmpty() || cell[m.dim] != null)
                throw new IllegalArgumentException("Not a level-0 member of another dimension: " + n);
            cell[m.dim] = m;
        }
        for (int d = 0; d < cell.length; d++)
            if (cell[d] == null)
                throw new IllegalArgumentException("No member of " + dims.get(d).name + " in the cell");
        if (value == null)
            m_cells.remove(key(cell));
        else
            m_cells.put(key(cell), value);
    }

    private static String key(Member[] cell)
    {
        StringBuilder b = new StringBuilder();
        for (Member m : cell)
            b.append(m.handle).append(',');
        return b.toString();
    }

    /**
     * @param cell  A member of each dimension (null: the dimension itself).
     * @return  The value, or null when missing.
     */
    synchronized Double value(Member[] cell)
    {
        List<List<Member>> leaves = new ArrayList<List<Member>>();
        List<List<Integer>> signs = new ArrayList<List<Integer>>();
        for (int d = 0; d < dims.size(); d++)
        {
            List<Member> l = new ArrayList<Member>();
            List<Integer> s = new ArrayList<Integer>();
            ((cell[d] == null) ? dims.get(d) : cell[d]).leaves(l, s, 1);
            leaves.add(l);
            signs.add(s);
        }
        double sum = 0;
        boolean found = false;
        int[] at = new int[dims.size()];
        Member[] leaf = new Member[dims.size()];
        while (true)
        {
            int sign = 1;
            for (int d = 0; d < at.length; d++)
            {
                leaf[d] = leaves.get(d).get(at[d]);
                sign *= signs.get(d).get(at[d]);
            }
            Double v = m_cells.get(key(leaf));
            if (v != null)
            {
                sum += sign * v.doubleValue();
                found = true;
            }
            int d = at.length - 1;
            while (d >= 0 && ++at[d] == leaves.get(d).size())
                at[d--] = 0;
            if (d < 0)
                break;
        }
        return found ? Double.valueOf(sum) : null;
    }

    /**
     * Runs a report script: its words that name members are grouped by dimension in the order
     * they come; the last group gives the columns, the others the rows (each combination a row),
     * dimensions not named take their top member. Words in braces or angle brackets are
     * commands and are skipped; "!" ends the report.
     *
     * @return  The report: a heading line of the column members, then a line per row, fields
     *          separated by tabs, #Missing for a missing value.
     */
    String report(String script)
    {
        Map<Integer, List<Member>> groups = new LinkedHashMap<Integer, List<Member>>();
        StringTokenizer st = new StringTokenizer(script, " \t\r\n\"");
        while (st.hasMoreTokens())
        {
            String word = st.nextToken();
            if (word.equals("!"))
                break;
            Member m = find(word);
            if (m == null)
                continue;
            if (!groups.containsKey(m.dim))
                groups.put(m.dim, new ArrayList<Member>());
            groups.get(m.dim).add(m);
        }
        List<List<Member>> axes = new ArrayList<List<Member>>(groups.values());
        List<Member> cols = axes.isEmpty() ? new ArrayList<Member>() : axes.remove(axes.size() - 1);
        StringBuilder out = new StringBuilder();
        for (Member c : cols)
            out.append('\t').append(c.name);
        out.append('\n');
        int[] at = new int[axes.size()];
        while (true)
        {
            Member[] cell = new Member[dims.size()];
            for (int a = 0; a < at.length; a++)
            {
                Member m = axes.get(a).get(at[a]);
                cell[m.dim] = m;
                out.append((a == 0) ? "" : "\t").append(m.name);
            }
            for (Member c : cols)
            {
                cell[c.dim] = c;
                Double v = value(cell);
                out.append('\t').append((v == null) ? "#Missing" : format(v));
            }
            out.append('\n');
            int a = at.length - 1;
            while (a >= 0 && ++at[a] == axes.get(a).size())
                at[a--] = 0;
            if (a < 0)
                break;
        }
        return out.toString();
    }

    static String format(double v)
    {
        return (v == Math.rint(v) && Math.abs(v) < 1e15) ? Long.toString((long) v) : Double.toString(v);
    }

    /**
     * Runs a calc script. "CALC ALL;" and "CALC DIM(...);" consolidate, which this cube does on
     * every read; an assignment "member = term op term ...;" (op + - * /, a term a member or a
     * number) sets the level-0 member in every level-0 cell from the values of the other members
     * in that cell.
     *
     * @exception IllegalArgumentException  a statement is not of these forms
     */
    synchronized void calc(String script)
    {
        for (String stmt : script.split(";"))
        {
            String s = stmt.replaceAll("/\\*.*?\\*/", " ").trim();
            if (s.length() == 0 || s.toUpperCase().startsWith("CALC ALL") || s.toUpperCase().startsWith("CALC DIM"))
                continue;
            int eq = s.indexOf('=');
            Member target = (eq < 0) ? null : find(s.substring(0, eq).replace("\"", ""));
            if (target == null || !target.children.isEmpty())
                throw new IllegalArgumentException("Cannot calculate: " + s);
            String[] terms = s.substring(eq + 1).trim().split("\\s*(?=[-+*/])|(?<=[-+*/])\\s*");
            Map<String, Double> updates = new LinkedHashMap<String, Double>();
            for (List<Member> cell : levelZeroCells(target.dim))
            {
                Member[] at = cell.toArray(new Member[0]);
                Double result = null;
                char op = '+';
                for (String t : terms)
                {
                    String term = t.trim().replace("\"", "");
                    if (term.length() == 0)
                        continue;
                    if (term.length() == 1 && "+-*/".indexOf(term.charAt(0)) >= 0)
                    {
                        op = term.charAt(0);
                        continue;
                    }
                    Double v;
                    Member m = find(term);
                    if (m != null && m.dim == target.dim)
                    {
                        at[target.dim] = m;
                        v = value(at);
                    }
                    else
                        v = Double.valueOf(term);
                    if (v == null)
                        continue;
                    double r = (result == null) ? 0 : result.doubleValue();
                    result = Double.valueOf(op == '+' ? r + v : op == '-' ? r - v : op == '*' ? r * v : r / v);
                }
                at[target.dim] = target;
                updates.put(key(at), result);
            }
            for (Map.Entry<String, Double> e : updates.entrySet())
            {
                if (e.getValue() == null)
                    m_cells.remove(e.getKey());
                else
                    m_cells.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Every combination of level-0 members of the other dimensions (the dimension's slot empty). */
    private List<List<Member>> levelZeroCells(int skip)
    {
        List<List<Member>> cells = new ArrayList<List<Member>>();
        cells.add(new ArrayList<Member>());
        for (int d = 0; d < dims.size(); d++)
        {
            List<Member> leaves = new ArrayList<Member>();
            if (d == skip)
                leaves.add(null);
            else
                dims.get(d).leaves(leaves, new ArrayList<Integer>(), 1);
            List<List<Member>> next = new ArrayList<List<Member>>();
            for (List<Member> c : cells)
                for (Member m : leaves)
                {
                    List<Member> n = new ArrayList<Member>(c);
                    n.add(m);
                    next.add(n);
                }
            cells = next;
        }
        return cells;
    }

    /**
     * Loads data text: a cell a line, the level-0 members and the value (as the data file's
     * [data] section).
     *
     * @return  The number of cells stored.
     */
    int load(String text)
    {
        int n = 0;
        for (String line : text.split("\r?\n"))
        {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2 || f[0].startsWith("#"))
                continue;
            String[] names = new String[f.length - 1];
            System.arraycopy(f, 0, names, 0, names.length);
            store(names, f[f.length - 1].equalsIgnoreCase("#Missing") ? null : Double.valueOf(f[f.length - 1]));
            n++;
        }
        return n;
    }
}
