/*
 * Initializes DsfLoggingService on a temporary file twice, first at INFO with requests off and
 * then at ERROR with requests on, and checks which lines reach the file. Request lines are written
 * with the INFO tag even at ERROR level.
 */
package com.brinera.dsf.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DsfLoggingServiceTest
{
    @Test
    public void writesLinesFromTheLevelUpAndRequestsOnlyWhenTracing() throws Exception
    {
        File log = File.createTempFile("dsf", ".log");
        try
        {
            DsfLoggingService.sm_initialize("INFO", false, true, log.getPath(), false);
            DsfLoggingService.sm_logDebug("debug line");
            DsfLoggingService.sm_logInfo("info line");
            DsfLoggingService.sm_logRequest("request one");
            // Re-initializing on the same path keeps the lines already written, since the INFO
            // line from before must still be found.
            DsfLoggingService.sm_initialize("ERROR", true, true, log.getPath(), false);
            DsfLoggingService.sm_logWarning("warning line");
            DsfLoggingService.sm_logRequest("request two");
            DsfLoggingService.sm_logError(new IllegalStateException("broken"));

            List<String> lines = Files.readAllLines(log.toPath());
            // The three lines are the info line, request two and the error line.
            assertEquals(3, lines.stream().filter(l -> l.contains(" INFO ") || l.contains(" ERROR ")).count());
            String text = String.join("\n", lines);
            assertTrue(text, text.contains("INFO info line") && text.contains("INFO request two")
                             && text.contains("ERROR java.lang.IllegalStateException: broken"));
            assertTrue(text, !text.contains("debug line") && !text.contains("request one") && !text.contains("warning line"));
        }
        finally
        {
            // Resets the service to WARN with no log path before the temporary file is deleted.
            DsfLoggingService.sm_initialize("WARN", false, false, null, true);
            log.delete();
        }
    }
}
