/*
 * Exercises emCCR status -diagnostic by writing DiagnosticUpload state files under a temporary
 * config home and calling Collector.processCommand, then checking the exit code and the text
 * captured from standard output or error. setUp points ORACLE_HOME and CCR_CONFIG_HOME at test
 * locations and swaps in capturing streams. tearDown restores the streams and deletes the home
 * with UploadTest.delete. Each test builds its own state files through state() before it runs any
 * command.
 */
package oracle.sysman.ccr.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Runs emCCR status on state files made here, the way the command line runs it.
 */
public class CollectorTest extends TestCase
{
   private File m_home;
   private ByteArrayOutputStream m_out = new ByteArrayOutputStream();
   private ByteArrayOutputStream m_err = new ByteArrayOutputStream();
   private PrintStream m_stdout = System.out;
   private PrintStream m_stderr = System.err;

   protected void setUp() throws Exception
   {
      // createTempFile followed by delete reserves a unique path without leaving anything there;
      // state() creates the directories later with mkdirs.
      m_home = File.createTempFile("ccr", "");
      m_home.delete();
      System.setProperty("ORACLE_HOME", new File("home").getAbsolutePath());
      System.setProperty("CCR_CONFIG_HOME", m_home.getPath());
      System.setOut(new PrintStream(m_out, true));
      System.setErr(new PrintStream(m_err, true));
   }

   protected void tearDown()
   {
      System.setOut(m_stdout);
      System.setErr(m_stderr);
      UploadTest.delete(m_home);
   }

   /**
    * Writes state/diagnostic/<sr>/<pkg>.xml with the package named /p/<pkg> and the restart count
    * fixed at 2; ENDTIME is written only when end is non-null, and the DOCTYPE points at the DTD
    * under ORACLE_HOME.
    */
   private void state(String sr, String pkg, String state, long progress, long size, String end)
      throws Exception
   {
      File dir = new File(m_home, "state/diagnostic/" + sr);
      dir.mkdirs();
      FileWriter w = new FileWriter(new File(dir, pkg + ".xml"));
      w.write("<?xml version=\"1.0\"?><!DOCTYPE DiagnosticUpload SYSTEM \"file:"
         + System.getProperty("ORACLE_HOME") + "/ccr/dtd/DiagnosticUpload.dtd\">"
         + "<DiagnosticUpload SUBMITTIME=\"01-01-2020 00:00:00\" STARTTIME=\"01-01-2020 00:00:00\""
         + " UPDATETIME=\"01-01-2020 00:10:00\"" + (end == null ? "" : " ENDTIME=\"" + end + "\"")
         + "><Package NAME=\"/p/" + pkg + "\" SIZE=\"" + size + "\" DIGEST=\"null\"/>"
         + "<Upload STATE=\"" + state + "\" PROGRESS=\"" + progress + "\"/><Process ID=\"-1\"/>"
         + "<Restart COUNT=\"2\"/></DiagnosticUpload>");
      w.close();
   }

   private int run(String[] args)
   {
      return Collector.processCommand(args);
   }

   public void testStatusTableAndDetails() throws Exception
   {
      // Expected rows are the header, then the two 12345.678 packages, then the two 3-1234 ones.
      // c.zip shows 1 of 3 bytes as 33.33% and d.zip's empty file reads as INVALID STATE. a.zip's
      // elapsed time runs from start to ENDTIME, 01:02:03, and b.zip's 512 of 2048 bytes shows as
      // 25% DONE; the 2 in each row is the restart count.
      state("3-1234", "a.zip", "COMPLETED", 2048, 2048, "01-01-2020 01:02:03");
      state("3-1234", "b.zip", "STARTED", 512, 2048, null);
      state("12345.678", "c.zip", "FAILED", 1, 3, null);
      new File(m_home, "state/diagnostic/12345.678/d.zip.xml").createNewFile();

      assertEquals(0, run(new String[] { "status", "-diagnostic" }));
      // split drops the empty string after the final newline, so 5 means the header plus four
      // packages.
      String[] rows = m_out.toString().split("\n");
      assertEquals(5, rows.length);
      assertTrue(rows[0].startsWith("SR Number  Package Name"));
      assertTrue(rows[1], rows[1].matches("12345.678  /p/c.zip .* 2 +FAILED at 33.33% +\\d+:\\d\\d:\\d\\d"));
      assertTrue(rows[2], rows[2].matches("12345.678  d.zip +INVALID STATE +"));
      assertTrue(rows[3], rows[3].matches(".* 2 +COMPLETED +01:02:03"));
      assertTrue(rows[4], rows[4].indexOf("25% DONE") > 0);

      m_out.reset();
      // FILE matches the state file's name, a.zip, while the report shows the stored package name
      // /p/a.zip.
      assertEquals(0, run(new String[] { "status", "-diagnostic=SR=3-1234,FILE=a.zip" }));
      assertTrue(m_out.toString().startsWith("SR Number: 3-1234\nPackage Name: /p/a.zip\n"));
      assertTrue(m_out.toString().endsWith("Total Restarts: 2\nStatus: COMPLETED\nTime Elapsed: 01:02:03\n"));

      m_out.reset();
      // An SR with no directory is not an error: the exit code is 0 and the notice goes to
      // standard output.
      assertEquals(0, run(new String[] { "status", "-diagnostic=SR=9-9" }));
      assertEquals("\nNo diagnostic upload requests found.\n", m_out.toString());
   }

   public void testStatusErrors() throws Exception
   {
      // The fifth command reads this file, and its STATE of DONE must be reported as not valid.
      state("3-1234", "bad.zip", "DONE", 0, 1, null);
      String[][] cmds = { { "status" }, { "status", "-diagnostic=SR=3_1,FILE=a" },
                          { "status", "-diagnostic=SR=1234567890123456789012345678901.123" },
                          { "status", "-diagnostic=SR=3-1234,FILE=none.zip" },
                          { "status", "-diagnostic=SR=3-1234,FILE=bad.zip" },
                          { "status", "-diagnostic=PKG=x" }, { "status", "diagnostic" }, { "stat" } };
      String[] msgs = { "The command needs the -diagnostic qualifier",
                        "[SR: 3_1, FILE: a] - The service request number is not valid",
                        "The service request number is not valid",
                        "[SR: 3-1234, FILE: none.zip] - No upload request exists",
                        "[SR: 3-1234, FILE: bad.zip] - The upload state is not valid",
                        "The -diagnostic qualifier is not valid", "Invalid qualifier: diagnostic",
                        "Unknown command: stat" };
      for(int i = 0; i < cmds.length; i++)
      {
         // Clearing stderr for each command stops an earlier message from satisfying a later
         // check; every command must exit 1.
         m_err.reset();
         assertEquals(1, run(cmds[i]));
         assertTrue(m_err.toString(), m_err.toString().indexOf(msgs[i]) >= 0);
      }
   }
}
