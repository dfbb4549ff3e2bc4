package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class DiscoveryEngine {
  private static Logger s_log = Logger.getInstance(DiscoveryEngine.class);
  //environment variables
  private final String ENV_CCR_HOME              = "CCR_HOME";
  private final String ENV_CCR_JAVA_HOME         = "CCR_JAVA_HOME";
  private final String ENV_CCR_CONFIG_HOME       = "CCR_CONFIG_HOME";
  private final String ENV_CLUSTER_NAME          = "CLUSTER_NAME";
  private final String ENV_CRS_HOME              = "CRS_HOME";
  private final String ENV_EMAGENT_PERL_TRACE_DIR   = "EMAGENT_PERL_TRACE_DIR";
  private final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
  private final String ENV_EMDROOT               = "EMDROOT";
  private final String ENV_LD_PRELOAD            = "LD_PRELOAD";
  private final String ENV_LL_ORACLE_HOME        = "LL_ORACLE_HOME";
  private final String ENV_ORACLE_CONFIG_HOME    = "ORACLE_CONFIG_HOME";
  private final String ENV_ORAINST_LOC           = "ORAINST_LOC";
  private final String ENV_PERL5LIB              = "PERL5LIB";
  private final String ENV_SYSTEMROOT            = "SYSTEMROOT";
  private final String ENV_TNS_ADMIN             = "TNS_ADMIN";
  private final String ENV_USER_ORACLE_HOME      = "USER_ORACLE_HOME";

  private final String ENV_AGENT_HOME        = "AGENT_HOME";
  private final String ENV_AGENTPROXYHOME    = "AGENTPROXYHOME";
  private final String ENV_JDBC_OCI_SWITCH   = "JDBC_OCI_SWITCH";
  private final String ENV_IAS_CFG_HOME      = "IAS_CONFIG_HOME";
  private final String ENV_WL_HOME           = "WL_HOME";
  private final String ENV_BEA_HOME          = "BEA_HOME";
  private final String ENV_ORACLE_INSTANCE   = "ORACLE_INSTANCE";
  private final String ENV_ORACLE_HOME       = "ORACLE_HOME";
  private final String ENV_JAVA_HOME         = "JAVA_HOME";

  //property names in the configuration
  private final String PROP_PERLBIN       = "perlBin";

  //constants
  private final String PERL_EXE = "perl";
  private final String EXE_EXT = ".exe";

  private static final String ENV_HOME = "HOME";
  private static final String USER_HOME_PROP = "user.home";

  private static final String DISCOVERY_LST = "discover.lst";

  //regular expression to parse the discover.lst file
  private static RE m_discoverLstPattern = null;

  //private static variables
  private static DiscoveryEngine m_instance = null;
  private static String s_strTimeoutValue = null;

  // Initialize the RegExp components
  static
  {
    // initialize m_discoverLstPattern
    try
    {
      // Each discover.lst entry has three '|'-separated fields. The lazy groups make the first two
      // end at the first and second '|', and the third takes the rest. For example,
      // "1|disc_host.pl|10" gives groups "1", "disc_host.pl" and "10".
      m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)$");
    }
    catch (RESyntaxException ruex)
    {
      throw new RuntimeException("Invalid pattern\n" + ruex.getMessage());
    }

    // Read the custom timeout value for discovery from the Uplink_Home configuration
    s_strTimeoutValue = UplinkHomeConfig.getInstance().getProperty("ccr.process.timeout");
    // A whitespace-only timeout setting is turned into null, so it reaches Process.exec the same
    // way as an unset one.
    if (s_strTimeoutValue != null && s_strTimeoutValue.trim().length() == 0)
    {
      s_strTimeoutValue = null;
    }
  }

  private String[] m_envVarsArray = null;


  /**
   * private Constructor
   */
  private DiscoveryEngine()
  {
    // The environment is captured once, and this object is a singleton. System properties changed
    // after the first getInstance call never reach the discovery scripts.
    m_envVarsArray = getEnvironmentVars();
  }

  /**
   * Perform discovery on the target and collectes the targets.xml in a StringBuffer
   * @return StringBuffer StringBuffer that holds the contents of the generated targets.xml
   * @throws DiscoveryCommandException DiscoveryCommandException thrown if any discovery command fails
   */
  public StringBuffer discover() throws DiscoveryCommandException
  {
    StringBuffer targetsBuffer = new StringBuffer();
    Vector discovery_scripts = getDiscoveryScripts();
    StringBuffer buffer = null;
    // Scripts run in discover.lst order, and their outputs are concatenated. With failOnError set,
    // the first failure ends discovery and discards output gathered so far. Otherwise the failure
    // is logged, that script contributes nothing, and the loop continues.
    for (int i = 0; i < discovery_scripts.size(); i++)
    {
      try
      {
        buffer = discover((String) discovery_scripts.get(i));
        targetsBuffer.append(buffer.toString());
      }
      catch (DiscoveryCommandException discoveryCommandException)
      {
        if (Collector.failOnError())
        {
          throw discoveryCommandException;
        }
        else
          Collector.logExceptionChainToStderr(discoveryCommandException);
      }
    }

    return targetsBuffer;
  }

  /**
   * Perform discovery on the target, and stores the targets.xml into the file passed in as the parameter
   * @param f File File to hold the contents of targets.xml
   * @throws DiscoveryCommandException DiscoveryCommandException thrown if any discovery command fails
   */
  public void discover(File f) throws DiscoveryCommandException
  {
    try
    {
      // Discovery runs before the file is opened, so a failing script leaves no open or partial file.
      String targets = discover().toString();
      FileOutputStream out_stream = new FileOutputStream(f);
      PrintWriter out_writer = new PrintWriter(out_stream);
      BufferedWriter out_buffer = new BufferedWriter(out_writer);

      // The scripts' outputs are concatenated under a single <Targets> root element.
      out_buffer.write("<Targets>\n");
      out_buffer.write(targets);
      out_buffer.write("</Targets>\n");

      out_buffer.close();
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException here means the output file could not be created or opened for
      // writing.
      throw new DiscoveryCommandException("Unable to create list of discovered targets", e);
    }
    catch (IOException e)
    {
      throw new DiscoveryCommandException("Unable to write the targets.xml file", e);
    }
  }


  /**
   * Perform discovery using a particular discovery script
   * @param scriptName name of the discovery script
   * @throws DiscoveryCommandException DiscoveryCommandException thrown if the discovery command fails
   * @return StringBuffer String buffer that holds the contents of the generated targets.xml
   */
  private StringBuffer discover(String scriptName) throws DiscoveryCommandException
  {
    //the configuration
    Config config = UplinkHomeConfig.getInstance();

    //buffer to hold the command's output
    StringBuffer buffer = new StringBuffer();

    //discover scripts location
    String discover_script = FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.DISCOVER_PATH, scriptName });

    //add on the exe extension to perl
    String perlbin = PERL_EXE;

    String OSName = System.getProperty("os.name");
    // On Windows the interpreter file name needs ".exe". It is then placed in the directory named
    // by the perlBin property.
    if (OSName.startsWith("Windows"))
    {
      perlbin += EXE_EXT;
    }
    //perl binary location
    perlbin = FileSpec.catfile(new String[]  { config.getProperty(PROP_PERLBIN), perlbin });

    //livelink.
    String livelink_dir = FileSpec.catfile(
                               new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH });

    //the hostname for the discovery script
    String hostName = Hostname.getHostname();

    // The script receives the live-link directory and the host name as its first and second
    // arguments.
    String[] argArray =
    {
      perlbin,
      discover_script,
      livelink_dir,
      hostName
    };

    try
    {

      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Executing discovery using cmd: ");
        String cmd_string = "";
        for (int i = 0; i < argArray.length; i++)
        {
          cmd_string += (argArray[i] + " ");
        }
        s_log.debug("  " + cmd_string);
      }

      // A nonzero exit status counts as failure. The captured output in buffer is put into the
      // exception message.
      if (oracle.sysman.ccr.util.Process.exec(argArray, m_envVarsArray, null, s_strTimeoutValue).waitFor(buffer) != 0)
      {
        throw new DiscoveryCommandException("Unable to perform discovery using " + scriptName + " Terminated with " + buffer.toString());
      }
      return buffer;
    }
    catch (InterruptedException e)
    {
      throw new DiscoveryCommandException("Error in performing discovery using " + scriptName, e);
    }
    catch (IOException ioe)
    {
      throw new DiscoveryCommandException("Error in performing discovery using " + scriptName, ioe);
    }
  }


  /**
   * returns list of discovery scripts to execute, based on the discover.lst file in the discover directory
   * @return Vector the list that holds the discovery script names
   */
  private Vector getDiscoveryScripts()
  {
    Vector toReturn = new Vector();
    File inputFile = new File(FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.DISCOVER_PATH, DISCOVERY_LST }));
    BufferedReader bReader = null;
    try
    {
      bReader = new BufferedReader(new FileReader(inputFile));
      String line = null;
      while ((line = bReader.readLine()) != null)
      {
        // A '#' and all after it are cut off. Lines with no '#' are kept whole.
        int commentPos = line.indexOf("#");
        if (commentPos > 0)
        {
          line = line.substring(0, commentPos);
        }
        else if (commentPos == 0)
        {
          line = "";
        }

        line = line.trim();
        // Blank lines are skipped.
        if (line.length() != 0)
        {
          // Lines with fewer than two '|' do not match and are skipped silently. Only the second
          // field, the script name, is returned.
          if (m_discoverLstPattern.match(line))
          {
            String enabledString = m_discoverLstPattern.getParen(1);
            String commandString = m_discoverLstPattern.getParen(2);
            String order = m_discoverLstPattern.getParen(3);
            toReturn.add(commandString);
          }
        }
      }
      bReader.close();
    }
    catch (FileNotFoundException fnfe)
    {
      // no discover.lst: there are no scripts to run
    }
    catch (IOException ioe)
    {
      // On a read error, the scripts collected before the error are still returned.
      ioe.printStackTrace();
    }
    finally
    {
      try
      {
        if (bReader != null)
        {
          bReader.close();
        }
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
    return toReturn;
  }


  /**
   * Returns the environment variables required for running the perl targets.xml generator.
   * @return String[] The environment variables.
   */
  private String[] getEnvironmentVars()
  {
    Vector v = new Vector();

    // Add in discovery variables
    String ldPreloadVal;
    // Values come from JVM system properties (for example -DTNS_ADMIN=...), not from this
    // process's environment. Each variable is included only when its property is set.
    if ((ldPreloadVal = System.getProperty(ENV_LD_PRELOAD)) != null)
    {
      v.add(ENV_LD_PRELOAD + "=" + ldPreloadVal);
    }

    String tnsAdminVal;
    if ((tnsAdminVal = System.getProperty(ENV_TNS_ADMIN)) != null)
    {
      v.add(ENV_TNS_ADMIN + "=" + tnsAdminVal);
    }

    String iasCfgHomeVal;
    if ((iasCfgHomeVal = System.getProperty(ENV_IAS_CFG_HOME)) != null)
    {
      v.add (ENV_IAS_CFG_HOME + "=" + iasCfgHomeVal);
    }

    String wlHomeVal;
    if ((wlHomeVal = System.getProperty(ENV_WL_HOME)) != null)
    {
      v.add (ENV_WL_HOME + "=" + wlHomeVal);
    }

    String beaHomeVal;
    if ((beaHomeVal = System.getProperty(ENV_BEA_HOME)) != null)
    {
      v.add (ENV_BEA_HOME + "=" + beaHomeVal);
    }

    String oracleInstanceVal;
    if ((oracleInstanceVal = System.getProperty(ENV_ORACLE_INSTANCE)) != null)
    {
      v.add (ENV_ORACLE_INSTANCE + "=" + oracleInstanceVal);
    }

    String userOracleHomeVal;
    if ((userOracleHomeVal = System.getProperty(ENV_USER_ORACLE_HOME)) != null)
    {
      v.add (ENV_USER_ORACLE_HOME + "=" + userOracleHomeVal);
    }


    // PERL5LIB is added only when it is set, like the optional entries above.
    if (getPerl5LibPath() != null)
      v.add(ENV_PERL5LIB + "=" + getPerl5LibPath());

    // Perl trace output goes to the log directory under the root state directory.
    String emagentPerlTraceDir =
      FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(),
                                      UplinkPath.LOG_PATH });
    v.add(ENV_EMAGENT_PERL_TRACE_DIR + "=" + emagentPerlTraceDir);

    // get CCR_JAVA_HOME other variables if needed and add them
    String ccrJavaHomeVal;
    if ((ccrJavaHomeVal = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
    {
      v.add(ENV_CCR_JAVA_HOME+"="+ccrJavaHomeVal);
    }

    String ccrConfigHomeVal;
    if ((ccrConfigHomeVal = System.getProperty(ENV_CCR_CONFIG_HOME)) != null)
    {
      v.add(ENV_CCR_CONFIG_HOME+"="+ccrConfigHomeVal);
    }

    String oracleConfigHomeVal;
    if ((oracleConfigHomeVal = System.getProperty(ENV_ORACLE_CONFIG_HOME)) != null)
    {
      v.add(ENV_ORACLE_CONFIG_HOME+"="+oracleConfigHomeVal);
    }

    // CCR_HOME is the same live-link path that discover() passes to each script as an argument.
    v.add(ENV_LL_ORACLE_HOME + "=" + Collector.getOracleHome());
    v.add(ENV_CCR_HOME
          + "="
          + FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));


    // CRS_HOME
    String crsHomeVal = System.getProperty (ENV_CRS_HOME);
    // From here on, several entries also skip an empty value, not just a missing one.
    if (crsHomeVal != null && crsHomeVal.length() > 0)
    {
      v.add(ENV_CRS_HOME + "=" + crsHomeVal);
    }

    // CLUSTER_NAME
    String clusterNameVal = System.getProperty (ENV_CLUSTER_NAME);
    if (clusterNameVal != null && clusterNameVal.length() > 0)
    {
      v.add(ENV_CLUSTER_NAME + "=" + clusterNameVal);
    }

    // ORAINST_LOC
    String oraInstLocVal = System.getProperty (ENV_ORAINST_LOC);
    if (oraInstLocVal != null && oraInstLocVal.length() > 0)
    {
      v.add(ENV_ORAINST_LOC + "=" + oraInstLocVal);
    }


    // SYSTEMROOT
    String systemRootVal = System.getProperty (ENV_SYSTEMROOT);
    if (systemRootVal != null && systemRootVal.length() > 0)
    {
      v.add(ENV_SYSTEMROOT + "=" + systemRootVal);
    }

    String homePathVal;
    // HOME is taken from the user.home property, not from a property named HOME.
    if ((homePathVal = System.getProperty(USER_HOME_PROP)) != null)
    {
      v.add(ENV_HOME+"="+homePathVal);
    }

    String emagentPerlTraceLevelVal;
    if ((emagentPerlTraceLevelVal =
      System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null)
    {
      v.add(ENV_EMAGENT_PERL_TRACE_LEVEL+"="+emagentPerlTraceLevelVal);
    }
    // This value is added verbatim, so the property must already hold a complete NAME=value
    // string.
    String SHLIB_VAR = System.getProperty("SHLIB_VAR");
    if (SHLIB_VAR != null)
    {
      v.add(SHLIB_VAR);
    }

    // AGENT_HOME carries a "1"/"0" grid-agent-mode flag, not a path.
    String gridAgent = UplinkPath.gridAgentMode() ? "1" : "0";
    v.add(ENV_AGENT_HOME + "=" + gridAgent);

    String agentProxyHome;
    if ((agentProxyHome = System.getProperty(ENV_AGENTPROXYHOME)) != null
       && agentProxyHome.length() > 0)
    {
      v.add(ENV_AGENTPROXYHOME + "=" + agentProxyHome);
    }

    String jdbcOciSwitch;
    if ((jdbcOciSwitch = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null
       && jdbcOciSwitch.length() > 0)
    {
      v.add(ENV_JDBC_OCI_SWITCH + "=" + jdbcOciSwitch);
    }

    // In grid agent mode, ORACLE_HOME is set to the collector's home, and JAVA_HOME repeats
    // CCR_JAVA_HOME when that property is set.
    if (UplinkPath.gridAgentMode())
    {
      v.add(ENV_ORACLE_HOME + "=" + Collector.getOracleHome());

      String ccrJavaHome = System.getProperty (ENV_CCR_JAVA_HOME);
      if (ccrJavaHome != null)
      {
          v.add(ENV_JAVA_HOME + "=" + ccrJavaHome);
      }
    }


    String environment[] = new String[v.size()];
    v.copyInto(environment);

    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("Discovery environment array is:");
      for (int i = 0; i < environment.length; i++)
      {
        s_log.debug("\t" + environment[i]);
      }
    }
    return environment;
  }

  public static DiscoveryEngine getInstance()
  {
    // Creates the single engine on first use. Its environment array is fixed from then on.
    if (m_instance == null)
    {
      synchronized (DiscoveryEngine.class)
      {
        if (m_instance == null)
        {
          m_instance = new DiscoveryEngine();
        }
      }
    }

    return m_instance;
  }

  private String getPerl5LibPath()
  {
    // PERL5LIB is passed through from the system property
    return System.getProperty(ENV_PERL5LIB);
  }

  /**
   * Main method of the DiscoveryEngine class
   * @param args String[] Command-line parameters
   */
  public final static void main(String[] args)
  {
    DiscoveryEngine discoveryEngine = DiscoveryEngine.getInstance();

    try
    {
      StringBuffer targetsBuffer = discoveryEngine.discover();
      System.out.println(targetsBuffer.toString());
    }
    catch (DiscoveryCommandException discoveryCommandException)
    {
      Throwable exception = discoveryCommandException;
      // Prints the message of each exception in the chain, one per line. The walk stops at the
      // first cause that is not a CCRException.
      do
      {
        System.err.println(exception.getMessage());
        exception =
          (exception instanceof CCRException
           ? exception.getCause() : null);
      }
      while (exception != null);
    }
  }

}
