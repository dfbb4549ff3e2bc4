/*
 * Resolves WebLogic and farm target names and reads related target properties from the repository
 * tables through parameterized queries run by TrackUtilities.executePreparedStatement.
 * getWLServerTargetName calls isJRFApplicable and, depending on its answer, rewrites a
 * slash-separated server name either by swapping its farm prefix for "Farm" or by dropping the
 * leading domain part. Each query method binds the name and type, reads the first column of the
 * first row, and returns null when no result list comes back. Each logs any failure and wraps it
 * in HarvesterException. All methods are static and share only the logger.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.IgnoreTargetException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
* This class is used by both Weblogic server and domain to determine 
* target Name 
*/

public class WLUtil
{
    private static final Category s_log = Category.getInstance(WLUtil.class.getName());

    public static String getWLServerTargetName(String sTargetName, String sTargetType, Connection connection) throws HarvesterException
    {
        String retName = null;

        //Target names without '/' are not harvested.
        if (sTargetName.indexOf('/') == -1)
        {
        	String message = "Skipping harvester collection for targetname / targettype = " + sTargetName + " / " +  sTargetType;
        	throw new IgnoreTargetException(message);	
        }

        // The name needs at least three '/'-separated parts, with the domain at index 1 and the
        // server at index 2; "/base_domain/AdminServer" splits into "", "base_domain" and
        // "AdminServer".
        String [] nameParts = sTargetName.split("/");
        String domainName = nameParts[1]; 
        String serverName = nameParts[2];
        
        //check if isjrfapplieable is true
        String isJRF = isJRFApplicable(sTargetName, sTargetType, connection);
        s_log.debug("isJRFApplicable = " + isJRF);
        
        
        // isJRF is null when no result list is returned, and equalsIgnoreCase(null) is false, so
        // such targets take the non-JRF branch.
        if ("true".equalsIgnoreCase(isJRF))
        {
        	//The farm prefix is the domain part up to the separator before the last occurrence of the server name.
        	int index = domainName.lastIndexOf(serverName);
        	String farmPrefix = domainName.substring(0, index-1);     	
        	s_log.debug("farmprefix = " + farmPrefix);
            // replaceFirst treats the prefix as a regular expression and changes only its first
            // match in the full name, so "/farm1_base/base" becomes "/Farm_base/base".
            retName = sTargetName.replaceFirst(farmPrefix, "Farm");
        }
        else
        	retName = sTargetName.substring(domainName.length()+1);
        
        return retName;
    }
    
    /**
     * Reads the farmPrefix property of the weblogic_domain associated with the named
     * oracle_ias_farm target and swaps that prefix for "Farm_"; with no prefix found, the name is
     * returned unchanged.
     */
    public static String getFarmTargetName(String sTargetName,Connection connection) throws HarvesterException
    {
    	String sTgtName = sTargetName;
    	String value=null;
    	String sDmnTargetQuery = "SELECT prop.property_value FROM mgmt_targets farm, mgmt_targets domain, mgmt_target_assocs assocs, mgmt_target_properties prop WHERE farm.target_name = :tn AND farm.target_type = 'oracle_ias_farm' AND assocs.source_target_guid = farm.target_guid AND domain.target_guid = assocs.assoc_target_guid AND domain.target_type = 'weblogic_domain' AND prop.target_guid = domain.target_guid AND prop.property_name = 'farmPrefix'";
    	ArrayList inArgs = new ArrayList(1);
    	// One row of bind values, holding the name for the single :tn placeholder.
    	inArgs.add(new Object[] {sTgtName});
        int[] resultTypes = {Types.CHAR};
        int[] resultSizes = {1024};
        ArrayList resultList = null;
		try {
		  resultList = TrackUtilities.executePreparedStatement((OracleConnection)connection, sDmnTargetQuery, new int[] {Types.CHAR, Types.CHAR}, inArgs, resultTypes, resultSizes,false);
		}
		catch (Throwable e)
		{
            String err = "Getting property farmPrefix for domain target failed: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + err);
            throw new HarvesterException(err, e);
		}
        // If the farm has several associated domains, only the prefix in the first row is used.
        if (null != resultList)
        {
            // First column of the first row.
            Object[] oRow = (Object[]) resultList.get(0);
            value = (String) oRow[0];
        } 
        // Name "devbase_domain" with prefix "dev" becomes "Farm_base_domain"; the prefix is
        // matched as a regular expression and only its first occurrence is replaced.
        if (value != null)
            sTgtName = sTgtName.replaceFirst(value, "Farm_");
        	
   	
    	return sTgtName;
    }
    
    /**
     * Returns the raw isJRFApplicable property text, or null when no result list comes back;
     * getWLServerTargetName compares it to "true" ignoring case.
     */
    public static String isJRFApplicable(String sTargetName, String sTargetType, Connection connection) throws HarvesterException
    {
    	String value = null;
    	
    	//For Weblogic server use weblogic server query which fetches domain information for norrmal server.
    	String sDmnTargetQuery = "SELECT p.property_value FROM mgmt_targets t, mgmt_targets t1, mgmt_target_assocs ta, mgmt_target_assoc_defs taf,mgmt_target_properties p WHERE t1.target_type = :tt AND t1.target_name = :tn AND ta.source_target_guid = t1.target_guid AND taf.assoc_guid = ta.assoc_guid AND taf.assoc_def_name = 'farm' AND t.target_guid = ta.assoc_target_guid AND p.target_guid = t.target_guid AND p.property_name = 'isJRFApplicable'";
    
    	//For domain level targets the query does not need to fetch farm information for associated domain.
    	String sDmnLevelTargetQuery = "SELECT p.property_value FROM mgmt_targets t, mgmt_target_properties p WHERE t.target_type = :tt AND t.target_name = :tn AND p.target_guid = t.target_guid AND p.property_name = 'isJRFApplicable'";
    
    	// A weblogic_domain target carries the property itself, so its own row is read; other
    	// types follow the 'farm' association and read the property from the associated target.
    	if (HarvesterSnapshotMD.WEBLOGIC_DOMAIN.equals(sTargetType))
    	{	
    		sDmnTargetQuery = sDmnLevelTargetQuery;	  
    	}	
    	
    	ArrayList inArgs = new ArrayList(1);
    	// Type comes first, then name, matching the order of :tt and :tn in both queries.
    	inArgs.add(new Object[] {sTargetType, sTargetName});
        int[] resultTypes = {Types.CHAR};
        int[] resultSizes = {1024};
        ArrayList resultList = null;
		try {
		  resultList = TrackUtilities.executePreparedStatement((OracleConnection)connection, sDmnTargetQuery, new int[] {Types.CHAR, Types.CHAR}, inArgs, resultTypes, resultSizes,false);
		}
		catch (Throwable e)
		{
            String err = "Getting property isJRFApplicable for domain target failed: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + err);
            throw new HarvesterException(err, e);
		}
        if (null != resultList)
        {
            // First column of the first row.
            Object[] oRow = (Object[]) resultList.get(0);
            value = (String) oRow[0];
           	
        }
    	
    	return value;
    }
    
    /**
     * Returns the host_name of a target flagged isAdminServer = 'YES' among those associated with
     * the given target, or null when no result list comes back.
     */
    public static String getAdminserverHost(String sTargetName, String sTargetType, Connection connection) throws HarvesterException
    {
    	String value=null;
    	
    	String sAdminSrvrQuery = "SELECT assocTgt.host_name FROM mgmt_targets sourceTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs, mgmt_target_properties tgtProps WHERE sourceTgt.target_name = :tn AND sourceTgt.target_type = :tt AND tgtAssocs.source_target_guid = sourceTgt.target_guid AND tgtAssocs.assoc_target_guid = assocTgt.target_guid AND tgtProps.target_guid = assocTgt.target_guid AND tgtProps.property_name = 'isAdminServer' AND tgtProps.property_value = 'YES'";
    	
    	// A farm reaches its servers in two association hops (farm to weblogic_domain to server),
    	// so farms use this longer join.
    	if (HarvesterSnapshotMD.ORACLE_IAS_FARM.equals(sTargetType))
    	{
    		sAdminSrvrQuery = 
    		"SELECT serverTgt.host_name FROM mgmt_targets farmTgt, mgmt_targets domainTgt, mgmt_targets serverTgt, mgmt_target_assocs domainAssocs, mgmt_target_assocs serverAssocs, mgmt_target_properties tgtProps WHERE farmTgt.target_name = :tn AND farmTgt.target_type = :tt AND domainAssocs.source_target_guid = farmTgt.target_guid AND domainAssocs.assoc_target_guid = domainTgt.target_guid AND domainTgt.target_type = 'weblogic_domain' AND serverAssocs.source_target_guid = domainTgt.target_guid AND serverAssocs.assoc_target_guid = serverTgt.target_guid AND tgtProps.target_guid = serverTgt.target_guid AND tgtProps.property_name = 'isAdminServer' AND tgtProps.property_value = 'YES'";	     					     									
    	}	  	       	    	  
    	
    	ArrayList inArgs = new ArrayList(1);
    	// Name comes before type here, matching :tn then :tt in both queries, the reverse of the
    	// order in isJRFApplicable.
    	inArgs.add(new Object[] {sTargetName, sTargetType});
        int[] resultTypes = {Types.CHAR};
        int[] resultSizes = {1024};
        ArrayList resultList = null;
		try {
		  resultList = TrackUtilities.executePreparedStatement((OracleConnection)connection, sAdminSrvrQuery, new int[] {Types.CHAR, Types.CHAR}, inArgs, resultTypes, resultSizes,false);
		}
		catch (Throwable e)
		{
            String err = "Getting Adminserver host for targetName/targetType : " + sTargetName + 
                         " / " + sTargetType + e.getMessage();
            s_log.error("GC OCM Harvester: " + err);
            throw new HarvesterException(err, e);
		}
        // With several matching admin servers, only the host from the first row is returned.
        if (null != resultList)
        {
            // First column of the first row.
            Object[] oRow = (Object[]) resultList.get(0);
            value = (String) oRow[0];
           	
        }
    	
    	return value;
    }
    
    /**
     * Follows the 'managedBy' association from the given target and returns the OracleHome
     * property of the target at its other end, or null when no result list comes back.
     */
    public static String getAdminserverOH(String sTargetName, String sTargetType, Connection connection) throws HarvesterException
    {
    	String value=null;
    	
    	String sAdminSrvrOHQuery = "SELECT adminSrvrProps.property_value FROM mgmt_targets srvrTgt, mgmt_targets adminSrvrTgt, mgmt_target_assocs assocs, mgmt_target_assoc_defs assocDef, mgmt_target_properties adminSrvrProps WHERE srvrTgt.target_name = :tn AND srvrTgt.target_type = :tt AND assocs.source_target_guid = srvrTgt.target_guid AND assocs.assoc_target_guid = adminSrvrTgt.target_guid AND assocs.assoc_guid = assocDef.assoc_guid AND assocDef.assoc_def_name = 'managedBy' AND adminSrvrProps.target_guid = adminSrvrTgt.target_guid AND adminSrvrProps.property_name = 'OracleHome'";		     													        	       	    	  
    	
    	ArrayList inArgs = new ArrayList(1);
    	inArgs.add(new Object[] {sTargetName, sTargetType});
        int[] resultTypes = {Types.CHAR};
        int[] resultSizes = {1024};
        ArrayList resultList = null;
		try {
		  resultList = TrackUtilities.executePreparedStatement((OracleConnection)connection, sAdminSrvrOHQuery, new int[] {Types.CHAR, Types.CHAR}, inArgs, resultTypes, resultSizes,false);
		}
		catch (Throwable e)
		{
            String err = "Getting Adminserver host for targetName/targetType : " + sTargetName + 
            " / " + sTargetType + e.getMessage();
            s_log.error("GC OCM Harvester: " + err);
            throw new HarvesterException(err, e);
		}
        if (null != resultList)
        {
            // First column of the first row.
            Object[] oRow = (Object[]) resultList.get(0);
            value = (String) oRow[0];
           	
        }
    	
    	return value;
    }
    
}
