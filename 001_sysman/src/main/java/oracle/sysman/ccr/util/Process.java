package oracle.sysman.ccr.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class runs a command as a separate process and collects its output.
 * The process's standard output is collected; its standard error goes to
 * this program's standard error. A process still running past its timeout
 * is killed, together with the processes it started.
 */
public class Process
{
   /**
    * This variable contains the running process
    */
   private java.lang.Process m_process = null;

   /**
    * This variable contains the timeout in milliseconds, or 0 for none
    */
   private long m_timeout = 0;

   private Process(java.lang.Process process, long timeout)
   {
      m_process = process;
      m_timeout = timeout;
   }

   /**
    * This method starts a command without a timeout.
    *
    * @param cmd The command and its arguments
    * @param env The environment, as NAME=value strings, or null to pass on this program's
    * @param dir The working directory, or null for this program's
    *
    * @return Process The running process
    *
    * @throws IOException if the command cannot be started
    */
   public static Process exec(String[] cmd, String[] env, File dir)
      throws IOException
   {
      return exec(cmd, env, dir, null);
   }

   /**
    * This method starts a command.
    *
    * @param cmd The command and its arguments
    * @param env The environment, as NAME=value strings, or null to pass on this program's
    * @param dir The working directory, or null for this program's
    * @param timeout The number of seconds the process may run, or null (or a
    * number not above 0) for no limit
    *
    * @return Process The running process
    *
    * @throws IOException if the command cannot be started
    */
   public static Process exec(String[] cmd, String[] env, File dir, String timeout)
      throws IOException
   {
      ProcessBuilder builder = new ProcessBuilder(cmd);

      if(env != null)
      {
         Map environment = builder.environment();
         environment.clear();
         for(int i = 0; i < env.length; i++)
         {
            int eq = env[i].indexOf('=');
            environment.put(env[i].substring(0, eq), env[i].substring(eq + 1));
         }
      }
      builder.directory(dir);
      builder.redirectError(ProcessBuilder.Redirect.INHERIT);

      return new Process(builder.start(),
                         (timeout == null) ? 0 : Long.parseLong(timeout.trim()) * 1000);
   }

   /**
    * This method collects the process's output until it ends, killing it
    * when it runs past its timeout.
    *
    * @param output The buffer the output is appended to
    *
    * @return int The exit status; a killed process gives a non-zero one
    *
    * @throws IOException if the output cannot be read
    * @throws InterruptedException if this thread is interrupted while waiting
    */
   public int waitFor(StringBuffer output) throws IOException, InterruptedException
   {
      Timer timer = null;

      if(m_timeout > 0)
      {
         timer = new Timer(true);
         timer.schedule(new TimerTask()
         {
            public void run()
            {
               kill();
            }
         }, m_timeout);
      }

      try
      {
         Reader in = new InputStreamReader(m_process.getInputStream());
         char[] chars = new char[4096];
         int count;

         while((count = in.read(chars)) != -1)
         {
            output.append(chars, 0, count);
         }
         in.close();

         return m_process.waitFor();
      }
      finally
      {
         if(timer != null)
         {
            timer.cancel();
         }
      }
   }

   /**
    * This method kills the process and the processes it started, so that
    * its output ends.
    */
   private void kill()
   {
      Iterator descendants = m_process.descendants().iterator();

      while(descendants.hasNext())
      {
         ((ProcessHandle) descendants.next()).destroyForcibly();
      }
      m_process.destroyForcibly();
   }
}
