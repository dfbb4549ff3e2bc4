/*
 * Drives emCCR upload -diagnostic and status through Collector.processCommand against an
 * in-process HttpServer whose handler is this test. setUp writes a 700 KiB seeded random package,
 * a CRD file of encoded credentials, and a collector.properties naming the server's port. Each
 * test fills m_replies before uploading, then inspects m_sent, the exit code, captured stderr or
 * the status report. testUploadToReceiver alone points the endpoint at a Receiver instead.
 */
package oracle.sysman.ccr.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import junit.framework.TestCase;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

import receiver.Receiver;

/**
 * Runs emCCR upload -diagnostic against the receiver stand-in, and against a scripted server
 * that answers each request with the next of a list of replies (the last one repeated) and keeps
 * what it was sent.
 */
public class DiagnosticUploadTest extends TestCase implements HttpHandler
{
   /**
    * Prefix of a success reply; callers append the session id and the closing quote and tag.
    */
   private static final String OK = "<DiagnosticResponse STATUS=\"SUCCESS\" SESSIONID=\"";

   private File m_home;
   private File m_pkg;
   /**
    * 716800 bytes, so chunk offsets such as 524288 fall inside it and the final offset is 716800.
    */
   private byte[] m_data = new byte[700 * 1024];
   private HttpServer m_server;
   private String[] m_replies;
   /**
    * One entry per request, in arrival order: the path, the CCR-Session-ID header ("null" when
    * absent) and the body.
    */
   private ArrayList m_sent = new ArrayList();
   private ByteArrayOutputStream m_out = new ByteArrayOutputStream();
   private ByteArrayOutputStream m_err = new ByteArrayOutputStream();
   private PrintStream m_stdout = System.out;
   private PrintStream m_stderr = System.err;

   protected void setUp() throws Exception
   {
      m_home = Files.createTempDirectory("ccr").toFile();
      System.setProperty("ORACLE_HOME", new File("home").getAbsolutePath());
      System.setProperty("CCR_CONFIG_HOME", m_home.getPath());
      m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      m_server.createContext("/", this);
      m_server.start();
      configure(m_server.getAddress().getPort());
      new Random(7).nextBytes(m_data);
      m_pkg = new File(m_home, "pkg.zip");
      Files.write(m_pkg.toPath(), m_data);
      FileWriter w = new FileWriter(new File(m_home, "my.crd"));
      // The user and password are each encoded by the helper below with the seed named by
      // CRYPT_SEED.
      w.write("METALINK_USER=" + obfuscate("jane") + "\nMETALINK_PSWD=" + obfuscate("pa55")
              + "\nCRYPT_SEED=seed\n");
      w.close();
      System.setOut(new PrintStream(m_out, true));
      System.setErr(new PrintStream(m_err, true));
   }

   protected void tearDown()
   {
      System.setOut(m_stdout);
      System.setErr(m_stderr);
      m_server.stop(0);
      UploadTest.delete(m_home);
   }

   private void configure(int port) throws IOException
   {
      new File(m_home, "config").mkdirs();
      FileWriter w = new FileWriter(new File(m_home, "config/collector.properties"));
      w.write("ccr.customer_org_id=42\nccr.auth_key=k3y\nccr.endpoint=http://localhost:" + port + "\n");
      w.close();
      // Rewritten and reloaded for each test, so the endpoint follows whichever server is current.
      UplinkSystemConfig.reload();
   }

   /**
    * A CRD value: the Base64 form of the text's bytes XORed with those of the seed "seed"
    */
   private static String obfuscate(String text)
   {
      byte[] bytes = text.getBytes();
      for(int i = 0; i < bytes.length; i++)
      {
         // The key cycles through the four seed bytes; for example, byte 5 is XORed with seed byte
         // 1.
         bytes[i] ^= "seed".getBytes()[i % 4];
      }
      return Base64.getEncoder().encodeToString(bytes);
   }

   public void handle(HttpExchange exchange) throws IOException
   {
      // The reply is chosen before this request is recorded, so request n gets reply n, and every
      // request past the end of the list gets the last reply.
      String reply = m_replies[Math.min(m_sent.size(), m_replies.length - 1)];
      m_sent.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("CCR-Session-ID")
                 + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      byte[] body = reply.getBytes();
      // A reply starting with < goes out as 200 with that body; any other reply is a status code
      // such as 500, sent with its own digits as the body.
      exchange.sendResponseHeaders(reply.startsWith("<") ? 200 : Integer.parseInt(reply), body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
   }

   private int upload(String qualifier)
   {
      String[] args = { "upload", "-diagnostic=SR=3-1,FILE=" + m_pkg + ",CRD=" + new File(m_home, "my.crd"),
                        "-nointeractive", qualifier };
      // Without a qualifier only the first three arguments are passed, so no null reaches the
      // argument list.
      return Collector.processCommand((qualifier == null) ? (String[]) Arrays.copyOf(args, 3) : args);
   }

   private String status()
   {
      m_out.reset();
      Collector.processCommand(new String[] { "status", "-diagnostic=SR=3-1,FILE=pkg.zip" });
      return m_out.toString();
   }

   public void testUploadToReceiver() throws Exception
   {
      Receiver receiver = new Receiver(0, new File(m_home, "received"));
      receiver.start();
      configure(receiver.getPort());
      try
      {
         // m_err serves as the assertion message so a failed upload shows why, and the finally
         // block stops the receiver even then.
         assertEquals(m_err.toString(), 0, upload(null));
      }
      finally
      {
         receiver.stop();
      }
      // The receiver stores the package under diagnostic/<SR>/<name>, and it must match the sent
      // bytes exactly.
      assertTrue(Arrays.equals(m_data, Files.readAllBytes(new File(m_home, "received/diagnostic/3-1/pkg.zip").toPath())));
      assertTrue(status(), status().indexOf("Total Restarts: 0\nStatus: COMPLETED") > 0);
   }

   public void testRestartSendsTheRest() throws Exception
   {
      // The third request gets 500, leaving 524288 of 716800 bytes confirmed, which is 73.14%.
      m_replies = new String[] { OK + "s1\"/>", OK + "s1\"/>", "500" };
      assertEquals(1, upload(null));
      assertTrue(status(), status().indexOf("Status: FAILED at 73.14%") > 0);

      m_sent.clear();
      // The restartUpload, sent with no session header, gets session s2; the continuation then
      // carries s2.
      m_replies = new String[] { OK + "s2\"/>", OK + "0\"/>" };
      assertEquals(m_err.toString(), 0, upload("-restart"));
      assertEquals(2, m_sent.size());
      // The restart resends only the bytes from offset 524288, Base64 encoded, and the closing
      // continuation is an empty chunk at the end offset 716800.
      Matcher m = Pattern.compile("/emdiag/restartUpload null .*<Chunk SIZE=\"(\\d+)\" OFFSET=\"524288\">(.*)</Chunk>.*")
         .matcher((String) m_sent.get(0));
      assertTrue((String) m_sent.get(0), m.matches());
      assertTrue(Arrays.equals(Arrays.copyOfRange(m_data, 524288, m_data.length), Base64.getDecoder().decode(m.group(2))));
      assertTrue(((String) m_sent.get(1)).matches("/emdiag/continuation s2 .*<Chunk SIZE=\"0\" OFFSET=\"716800\"></Chunk>.*"));
      assertTrue(status(), status().indexOf("Total Restarts: 1\nStatus: COMPLETED") > 0);
   }

   public void testFailureCodes()
   {
      String[] texts = { "1 The request is not supported: why", "2 does not belong", "3 cannot be restarted",
         "4 registration key", "5 already holds an upload of this package: why", "7 upload state is not valid",
         "8 has been modified", "9 (code 9): why", "10 has been modified", "14 The server failed (code 14): why",
         "17 (code 17): why", "18 (code 18): why", "21 already been uploaded", "22 user name or password",
         "23 3-1 does not exist", "24 3-1 is closed", "99 The server failed (code 99): why" };
      for(int i = 0; i < texts.length; i++)
      {
         // Each entry is a failure code, a space, then the text expected on stderr. For example,
         // "9 (code 9): why" expects "(code 9): why", where why is the server's MESSAGE.
         String code = texts[i].substring(0, texts[i].indexOf(' '));
         m_replies = new String[] { "<DiagnosticResponse STATUS=\"FAILURE\" CODE=\"" + code + "\" MESSAGE=\"why\"/>" };
         m_err.reset();
         assertEquals(1, upload(null));
         assertTrue(code + ": " + m_err, m_err.toString().indexOf(texts[i].substring(code.length() + 1)) >= 0);
      }
   }

   public void testSessionTimeoutGrowsToItsLimit()
   {
      // Only the first request succeeds; every later one fails with code 6.
      m_replies = new String[] { OK + "s1\"/>",
                                 "<DiagnosticResponse STATUS=\"FAILURE\" CODE=\"6\" MESSAGE=\"timed out\"/>" };
      assertEquals(1, upload(null));
      assertTrue(m_err.toString(), m_err.toString().indexOf("has reached its limit of 600 seconds") > 0);

      StringBuffer timeouts = new StringBuffer();
      // Request 0 starts the upload and is skipped; request 1 continues session s1, and the rest
      // restart with no session.
      for(int i = 1; i < m_sent.size(); i++)
      {
         Matcher m = Pattern.compile("(/emdiag/\\w+ \\w+) .*SESSIONTIMEOUT=\"(\\d+)\".*").matcher((String) m_sent.get(i));
         assertTrue(m.matches());
         assertEquals(i == 1 ? "/emdiag/continuation s1" : "/emdiag/restartUpload null", m.group(1));
         timeouts.append(" ").append(m.group(2));
      }
      // Each timeout is the previous one times 1.1, truncated: 165 × 1.1 = 181.5 gives 181. At the
      // end, 556 × 1.1 = 611.6 is capped at 600, the last value sent before the limit message.
      assertEquals(" 150 165 181 199 218 239 262 288 316 347 381 419 460 506 556 600", timeouts.toString());
   }
}
