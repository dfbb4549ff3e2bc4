package oracle.sysman.siebel.management.emagent.discovery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *
 * Finds the Siebel installations of this machine and the data file of their
 * gateway name server.
 *
 * The installations are read from the install registry, vpd.properties, kept
 * in the user's home directory on Unix and in the Windows directory (system
 * property windir) on Windows. Each line is key=value, the value's fields
 * separated by '|'. A line naming Siebel, in any case, gives as install
 * directory its first field that is the absolute path of an existing
 * directory.
 *
 */
public class GatewayServerDiscoverer {

    /**
     * The port a gateway name server is taken to listen on when nothing else
     * says so.
     */
    public static final int DEFAULT_PORT = 2320;

    /** Directories of the gateway root that may hold siebns.dat, in order. */
    private static final String[] s_dataDirs = {"ADMIN", "admin", "sys"};

    /** The ports read from the installs of this machine, by host name. */
    static HashMap s_ports = new HashMap();

    /**
     * @param p_unused the agent passes -1; the value is not used
     */
    public GatewayServerDiscoverer(int p_unused) {
    }

    /**
     * Returns the Siebel install directories listed in the install registry.
     *
     * @throws FileNotFoundException when there is no registry
     */
    public String[] getInstallDirectories() throws IOException {
        String l_dir = System.getProperty("user.home");
        if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
            l_dir = System.getProperty("windir");
        ArrayList l_dirs = new ArrayList();
        BufferedReader l_in = new BufferedReader(new FileReader(new File(l_dir, "vpd.properties")));
        try {
            String l_line;
            while ((l_line = l_in.readLine()) != null) {
                int l_eq = l_line.indexOf('=');
                if (l_eq < 0 || l_line.toLowerCase().indexOf("siebel") < 0)
                    continue;
                StringTokenizer l_fields = new StringTokenizer(l_line.substring(l_eq + 1), "|");
                while (l_fields.hasMoreTokens()) {
                    File l_field = new File(l_fields.nextToken().trim());
                    if (l_field.isAbsolute() && l_field.isDirectory()) {
                        if (!l_dirs.contains(l_field.getPath()))
                            l_dirs.add(l_field.getPath());
                        break;
                    }
                }
            }
        } finally {
            l_in.close();
        }
        return (String[]) l_dirs.toArray(new String[l_dirs.size()]);
    }

    /**
     * Returns the path of siebns.dat for a Siebel root or its gtwysrvr
     * directory: the first of gtwysrvr/ADMIN, gtwysrvr/admin and gtwysrvr/sys
     * that holds it.
     *
     * @throws FileNotFoundException when none does
     */
    public static String getDataFile(String p_dir) throws FileNotFoundException {
        File l_root = new File(p_dir);
        if (!"gtwysrvr".equalsIgnoreCase(l_root.getName()))
            l_root = new File(l_root, "gtwysrvr");
        for (int i = 0; i < s_dataDirs.length; i++) {
            File l_file = new File(new File(l_root, s_dataDirs[i]), "siebns.dat");
            if (l_file.isFile())
                return l_file.getPath();
        }
        throw new FileNotFoundException("siebns.dat not found under " + l_root);
    }

    /**
     * Returns the port of the gateway name server on a host: the port that
     * GatewayDirectoryChecker last read from an install of that host, else
     * DEFAULT_PORT.
     */
    public static int getPort(String p_gatewayHost) {
        Integer l_port = (Integer) s_ports.get(p_gatewayHost);
        return l_port == null ? DEFAULT_PORT : l_port.intValue();
    }
}
