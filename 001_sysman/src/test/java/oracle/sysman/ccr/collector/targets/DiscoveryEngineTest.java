/*
 * Tests DiscoveryEngine end to end. Each test writes perl scripts and a discover.lst of
 * "1|script|order" lines under a fresh ORACLE_HOME, then runs the engine's singleton. discover()
 * returns the scripts' outputs joined together, while discover(File) writes them inside <Targets>.
 * A failing or hanging script is reported on stderr, which setUp redirects into m_err. It becomes
 * an exception only when ccr.failOnError is true.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;

import junit.framework.TestCase;

import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.Hostname;

/**
 * Runs discovery scripts made here through discover.lst, with perl from the
 * shipped default configuration and a 2-second process timeout.
 */
public class DiscoveryEngineTest extends TestCase
{
   // The configuration home is read once, by the first DiscoveryEngine use,
   // so every test gives the same one
   private static File s_config = null;
   private File m_home;
   /**
    * m_err collects what the engine prints to stderr, and m_stderr keeps the real stream so
    * tearDown can restore it.
    */
   private ByteArrayOutputStream m_err = new ByteArrayOutputStream();
   private PrintStream m_stderr = System.err;

   protected void setUp() throws Exception
   {
      if(s_config == null)
      {
         s_config = temp();
         // The path is relative, so it resolves against the working directory and the test must
         // run from the module root.
         write(new File(s_config, "config/default/collector.properties"),
               read(new File("home/ccr/config/default/collector.properties")));
         // The testHangingScriptIsKilled timing depends on this timeout.
         write(new File(s_config, "config/collector.properties"), "ccr.process.timeout=2\n");
      }
      m_home = temp();
      System.setProperty("CCR_CONFIG_HOME", s_config.getPath());
      System.setProperty("ORACLE_HOME", m_home.getPath());
      // testFailingScript sets this property. Clearing it here lets the other tests see failures
      // only as stderr messages.
      System.clearProperty("ccr.failOnError");
      // Autoflush makes each message reach m_err as soon as it is printed.
      System.setErr(new PrintStream(m_err, true));
   }

   protected void tearDown()
   {
      System.setErr(m_stderr);
   }

   private static File temp() throws Exception
   {
      File f = File.createTempFile("disc", "");
      f.delete();
      f.mkdirs();
      return f;
   }

   private static void write(File f, String text) throws Exception
   {
      // Parent directories are created first, so nested paths such as
      // config/default/collector.properties can be written.
      f.getParentFile().mkdirs();
      FileWriter w = new FileWriter(f);
      w.write(text);
      w.close();
   }

   private static String read(File f) throws Exception
   {
      StringBuffer b = new StringBuffer();
      FileReader r = new FileReader(f);
      int c;
      while((c = r.read()) != -1)
      {
         b.append((char) c);
      }
      r.close();
      return b.toString();
   }

   private void script(String name, String perl) throws Exception
   {
      write(new File(m_home, "ccr/discover/" + name), perl);
   }

   private void list(String lines) throws Exception
   {
      write(new File(m_home, "ccr/discover/discover.lst"), lines);
   }

   private String discover() throws Exception
   {
      return DiscoveryEngine.getInstance().discover().toString();
   }

   public void testDiscoverWritesTargets() throws Exception
   {
      // The script echoes its first two arguments. The expected file shows these are
      // <home>/ccr/livelink and the host name.
      script("a.pl", "print \"<Target NAME=\\\"a\\\" LL=\\\"$ARGV[0]\\\" HOST=\\\"$ARGV[1]\\\"/>\\n\";");
      script("b.pl", "print \"<Target NAME=\\\"b\\\"/>\\n\";");
      list("1|b.pl|10\n1|a.pl|20\n");
      File out = new File(m_home, "targets.xml");

      DiscoveryEngine.getInstance().discover(out);
      // Each script's output line is kept as written, between an opening <Targets> line and a
      // closing </Targets> line.
      assertEquals("<Targets>\n<Target NAME=\"b\"/>\n<Target NAME=\"a\" LL=\"" + m_home.getPath()
                   + "/ccr/livelink\" HOST=\"" + Hostname.getHostname() + "\"/>\n</Targets>\n",
                   read(out));
   }

   public void testFailingScript() throws Exception
   {
      // The script prints text and then exits with 3. The error message carries that output ("no
      // inventory").
      script("fail.pl", "print \"no inventory\"; exit 3;");
      script("ok.pl", "print \"<Target NAME=\\\"ok\\\"/>\";");
      list("1|fail.pl|1\n1|ok.pl|2\n");

      // The failing script contributes nothing to the result, and the next script still runs.
      assertEquals("<Target NAME=\"ok\"/>", discover());
      assertTrue(m_err.toString(),
         m_err.toString().startsWith("Unable to perform discovery using fail.pl Terminated with no inventory"));

      // With the flag set, the same failure throws DiscoveryCommandException carrying the same
      // message as the stderr line.
      System.setProperty("ccr.failOnError", "true");
      try
      {
         discover();
         fail();
      }
      catch(DiscoveryCommandException e)
      {
         assertEquals("Unable to perform discovery using fail.pl Terminated with no inventory", e.getMessage());
      }
   }

   public void testCommentAndMalformedLines() throws Exception
   {
      script("a.pl", "print \"a\";");
      script("b.pl", "print \"b\";");
      script("c.pl", "print \"c\";");
      // The "#"-prefixed line and the blank line are skipped, and so is "1|c.pl", which has only
      // two fields. a.pl still runs with a comment where its order should be. b.pl runs despite
      // its leading spaces and trailing comment. The result "ab" reflects this.
      list("# 1|c.pl|1\n1|a.pl|#no order\n1|c.pl\n\n  1|b.pl|2 # last\n");
      assertEquals("ab", discover());

      new File(m_home, "ccr/discover/discover.lst").delete();
      // A missing list gives an empty result, not an exception.
      assertEquals("", discover());
   }

   public void testHangingScriptIsKilled() throws Exception
   {
      // "$| = 1" turns off perl's output buffering, so "started" reaches the engine before the
      // kill. The 60-second sleep far exceeds the 2-second timeout.
      script("hang.pl", "$| = 1; print \"started\"; sleep 60; print \"late\";");
      script("b.pl", "print \"b\";");
      list("1|hang.pl|1\n1|b.pl|2\n");
      long start = System.currentTimeMillis();

      assertEquals("b", discover());
      // The 20-second bound sits well below the script's 60-second sleep, so passing shows the
      // process was stopped.
      assertTrue(System.currentTimeMillis() - start < 20000);
      assertTrue(m_err.toString(),
         m_err.toString().startsWith("Unable to perform discovery using hang.pl Terminated with started"));
   }
}
