package oracle.sysman.ccr.gcharvester.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Platform helpers of the GC OCM Harvester.
 */
public class Platform
{
    /**
     * Returns the environment of this process as NAME=value strings, as a command started from it
     * takes it.
     */
    public static String[] getEnvArray()
    {
        Map env = System.getenv();
        String[] envArray = new String[env.size()];
        Iterator entries = env.entrySet().iterator();

        for (int i = 0; entries.hasNext(); i++)
        {
            Map.Entry entry = (Map.Entry) entries.next();
            envArray[i] = entry.getKey() + "=" + entry.getValue();
        }
        return envArray;
    }
}
