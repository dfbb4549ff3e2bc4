package oracle.sysman.siebel.management.emagent;

import java.util.Hashtable;

/**
 *
 * Command line options of the Siebel discovery agent. Each option is a name
 * followed by its value:
 *
 *   -oracleHome &lt;dir&gt;    OCM home; the default place of the log file
 *   -logDir &lt;dir&gt;        root of the output, &lt;dir&gt;/state/temp/siebel_config.cfg
 *   -server &lt;host&gt;       host the servers, groups and components run on
 *   -traceDir &lt;dir&gt;      place of the log file instead of the OCM home
 *   -traceLevel &lt;n&gt;      1 logs at DEBUG level, anything else at WARN
 *   -searchServer yes|no  yes searches the Windows services (default no)
 *   -installDir &lt;dir&gt;    siebsrvr directory the service search looks for
 *
 */
public class Options {

    private Hashtable m_values = new Hashtable();

    /**
     * @param p_args the command line
     * @param p_unused the agent passes true; the value is not used
     */
    public Options(String[] p_args, boolean p_unused) {
        for (int i = 0; i + 1 < p_args.length; i += 2) {
            if (p_args[i].startsWith("-"))
                m_values.put(p_args[i].substring(1), p_args[i + 1]);
        }
    }

    public String getOracleHome() {
        return (String) m_values.get("oracleHome");
    }

    public String getLogDir() {
        return (String) m_values.get("logDir");
    }

    public String getServer() {
        return (String) m_values.get("server");
    }

    public String getTraceDir() {
        return (String) m_values.get("traceDir");
    }

    public String getTraceLevel() {
        return (String) m_values.get("traceLevel");
    }

    public String getSearchServer() {
        String l_value = (String) m_values.get("searchServer");
        return (l_value == null) ? "no" : l_value;
    }

    public String getInstallDir() {
        return (String) m_values.get("installDir");
    }
}
