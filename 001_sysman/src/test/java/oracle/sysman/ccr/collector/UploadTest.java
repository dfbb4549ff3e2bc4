/*
 * Tests emCCR upload of collected configuration against a Receiver on a free port. A temporary
 * config home holds state/upload files: two top-level XML files, a .ser file, and XML under
 * external/3 and external/7. setUp leaves the collector unregistered, with collector.properties
 * naming only the endpoint. register() appends the org id and auth key, and upload() reloads the
 * config before running the command. received() and filesStay() then check what reached the
 * receiver and what stayed behind.
 */
package oracle.sysman.ccr.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

import receiver.Receiver;

/**
 * Runs emCCR upload (collected configuration) against the receiver stand-in.
 */
public class UploadTest extends TestCase
{
   private File m_home;
   private File m_upload;
   private Receiver m_receiver;
   private ByteArrayOutputStream m_err = new ByteArrayOutputStream();
   private PrintStream m_stderr = System.err;

   protected void setUp() throws Exception
   {
      m_home = Files.createTempDirectory("ccr").toFile();
      m_upload = new File(m_home, "state/upload");
      System.setProperty("ORACLE_HOME", new File("home").getAbsolutePath());
      System.setProperty("CCR_CONFIG_HOME", m_home.getPath());
      m_receiver = new Receiver(0, new File(m_home, "received"));
      m_receiver.start();
      new File(m_home, "config").mkdirs();
      new File(m_home, "state/previous").mkdirs();
      write(new File(m_home, "config/collector.properties"),
            "ccr.endpoint=http://localhost:" + m_receiver.getPort() + "\n");
      write(new File(m_upload, "db1.xml"), "<db1/>");
      write(new File(m_upload, "db1.ser"), "state of db1");
      write(new File(m_upload, "host.xml"), "<host/>");
      write(new File(m_upload, "external/3/g3.xml"), "<g3/>");
      write(new File(m_upload, "external/7/g7.xml"), "<g7/>");
      System.setErr(new PrintStream(m_err, true));
   }

   protected void tearDown()
   {
      System.setErr(m_stderr);
      m_receiver.stop();
      delete(m_home);
   }

   /**
    * Removes a file, or a directory with all it holds.
    */
   public static void delete(File file)
   {
      // listFiles returns null for a plain file, which ends the recursion; children are deleted
      // first because a directory must be empty to delete.
      File[] files = file.listFiles();
      for(int i = 0; files != null && i < files.length; i++)
      {
         delete(files[i]);
      }
      file.delete();
   }

   private static void write(File file, String text) throws Exception
   {
      file.getParentFile().mkdirs();
      // Appends, so register() adds its lines after the endpoint line already written.
      FileWriter w = new FileWriter(file, true);
      w.write(text);
      w.close();
   }

   private void register() throws Exception
   {
      write(new File(m_home, "config/collector.properties"),
            "ccr.customer_org_id=42\nccr.auth_key=k3y\n");
   }

   private int upload()
   {
      UplinkSystemConfig.reload();
      return Collector.processCommand(new String[] { "upload" });
   }

   /**
    * The texts of the files the receiver kept, sorted; each came with the registration
    */
   private String received() throws Exception
   {
      File[] files = new File(m_home, "received/content").listFiles();
      // The receiver keeps each upload as two files, the .xml content and a companion that must
      // name the auth key and org id, so half the files are texts.
      String[] texts = new String[files == null ? 0 : files.length / 2];
      for(int i = 0, j = 0; files != null && i < files.length; i++)
      {
         String text = new String(Files.readAllBytes(files[i].toPath()));
         if(files[i].getName().endsWith(".xml"))
         {
            texts[j++] = text;
         }
         else
         {
            assertTrue(text, text.indexOf("CCR-Auth-Key=k3y") >= 0 && text.indexOf("CCR-Customer-Org-Id=42") >= 0);
         }
      }
      // Sorting makes the result independent of listing order; when no files exist the result is
      // "[]".
      Arrays.sort(texts);
      return Arrays.asList(texts).toString();
   }

   private boolean filesStay()
   {
      // Checks four of the five setup files; g7.xml is not among them.
      return new File(m_upload, "db1.xml").isFile() && new File(m_upload, "host.xml").isFile()
         && new File(m_upload, "external/3/g3.xml").isFile() && new File(m_upload, "db1.ser").isFile();
   }

   public void testUploadSendsEveryFileOnce() throws Exception
   {
      register();
      // A file under state/temp, which the upload must empty.
      write(new File(m_home, "state/temp/t/1"), "temporary");

      assertEquals(m_err.toString(), 0, upload());
      assertEquals("[<db1/>, <g3/>, <g7/>, <host/>]", received());
      // Sent files leave state/upload, so only external and its now empty subdirectories remain;
      // db1.ser ends up in state/previous with its text intact.
      assertEquals("[external]", Arrays.asList(m_upload.list()).toString());
      assertEquals(0, new File(m_upload, "external/3").list().length);
      assertEquals("state of db1", new String(Files.readAllBytes(new File(m_home, "state/previous/db1.ser").toPath())));
      assertEquals(0, new File(m_home, "state/temp").list().length);

      // A second upload sends nothing new: content still holds 8 files, four texts with their
      // companions.
      assertEquals(0, upload());
      assertEquals(8, new File(m_home, "received/content").list().length);
   }

   public void testNotRegisteredSendsNothing() throws Exception
   {
      // Without the org id and auth key the upload exits 1, sends nothing and keeps every file.
      assertEquals(1, upload());
      assertTrue(m_err.toString(), m_err.toString().startsWith(
         "Unable to upload the collected configuration information.\nThe collector is not registered"));
      assertEquals("[]", received());
      assertTrue(filesStay());
   }

   public void testReceiverDownKeepsFiles() throws Exception
   {
      register();
      // Stopping the receiver first makes the send fail, and the files must remain for a later
      // attempt.
      m_receiver.stop();

      assertEquals(1, upload());
      assertTrue(m_err.toString(), m_err.toString().startsWith(
         "Error encountered attempting to upload to Oracle Configuration Manager content receiver\n"));
      assertTrue(filesStay());
   }
}
