package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.main.main_direct.EssNetClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A report read while it is converted (Operation.reportMT): a thread receives the report text
 * (request 10100, sent as Operation.reportAsByteArray sends it) and hands on each line as it is
 * complete, while the calling thread turns the lines into grid rows with the cell rules of
 * Operation.convertV2XByteArrayToV30. The grid is as wide as the widest line (text after the
 * last line end widens it too, as in Operation.reportST); shorter rows end in blank cells.
 */
class lreport
{
    /** Marks the end of the lines; the text after the last line end follows it. */
    private static final byte[] END = new byte[0];

    static EssGValue[][] report(final EssGConnection refConn, final boolean bUseGrid, final boolean bAutoRetrieve)
        throws EssMAPIException
    {
        final BlockingQueue<byte[]> lines = new LinkedBlockingQueue<byte[]>();
        final EssMAPIException[] failure = new EssMAPIException[1];
        Thread reader = new Thread("lreport")
        {
            public void run()
            {
                try
                {
                    receive(refConn, bUseGrid, bAutoRetrieve, lines);
                }
                catch (EssMAPIException e)
                {
                    failure[0] = e;
                    lines.add(END);
                }
            }
        };
        reader.start();

        List<EssGValue[]> rows = new ArrayList<EssGValue[]>();
        int width = 0;
        try
        {
            for (byte[] line = lines.take(); line != END; line = lines.take())
            {
                EssGValue[] row = Operation.convertV2XByteArrayToV30(line, new EssGDataRange(0, 0, 1, columns(line)))[0];
                rows.add(row);
                width = Math.max(width, row.length);
            }
            if (failure[0] != null)
                throw failure[0];
            byte[] rest = lines.take();
            width = Math.max(width, columns(rest));
        }
        catch (InterruptedException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        catch (InstantiationException e)
        {
            throw new EssMAPIException(e.getMessage());
        }

        EssGValue[][] grid = new EssGValue[rows.size()][width];
        for (int r = 0; r < grid.length; r++)
        {
            EssGValue[] row = rows.get(r);
            for (int c = 0; c < width; c++)
                grid[r][c] = (c < row.length) ? row[c] : EssGValue.BLANK;
        }
        return grid;
    }

    /**
     * Puts each line of the report, line end included, on lines, then END and the text after
     * the last line end.
     */
    private static void receive(EssGConnection refConn, boolean bUseGrid, boolean bAutoRetrieve, BlockingQueue<byte[]> lines)
        throws EssMAPIException
    {
        EssNetClient client = refConn.getSession();
        try
        {
            client.connect(refConn.getServerName(), refConn.getServerPort(),
                           refConn.getIfAppNative(), refConn.getNativeCharset());
            client.adNetSendRequest(10100, 4, refConn.getLoginID());
            client.adNetSendData(Short.valueOf((short) 0), 4, 2);
            client.adNetSendData(Boolean.valueOf(bUseGrid), 9, 1);
            client.adNetSendData(Boolean.valueOf(bAutoRetrieve), 9, 1);
            client.adNetSendData(refConn.getReportSpec(), 10, 0);
            client.adNetReceiveResponse();
            EssMAPIDir.checkNetError(refConn, client);

            ByteArrayOutputStream line = new ByteArrayOutputStream();
            byte[] chunk;
            while ((chunk = client.adNetReceiveStringAsByteArray((short) 10)) != null)
            {
                for (byte b : chunk)
                {
                    line.write(b);
                    if (b == '\n')
                    {
                        lines.add(line.toByteArray());
                        line.reset();
                    }
                }
            }
            lines.add(END);
            lines.add(line.toByteArray());
        }
        catch (IOException e)
        {
            throw new EssMAPIException(e.getMessage());
        }
        finally
        {
            try
            {
                client.reqDisconnect();
            }
            catch (IOException e)
            {
            }
            client.close();
        }
    }

    /**
     * @return  The cells of a line: its tabs and one.
     */
    private static int columns(byte[] line)
    {
        int n = 1;
        for (byte b : line)
            if (b == '\t')
                n++;
        return n;
    }
}
