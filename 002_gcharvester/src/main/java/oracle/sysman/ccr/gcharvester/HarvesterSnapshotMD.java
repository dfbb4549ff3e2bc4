/*
 * Describes one kind of snapshot the harvester collects. It pairs a harvester target type and
 * snapshot type with the OCM target type and snapshot type they map to, and it holds that
 * snapshot's metric metadata keyed by metric name. The four type names are fixed at construction.
 * Metric entries are added afterwards through addEMMetricMD and are read back by name or through
 * getMetricNames.
 */
package oracle.sysman.ccr.gcharvester;

import java.util.HashMap;
import java.util.Set;

public class HarvesterSnapshotMD
{
    // Supported target types and their snapshot types

	static final String HOST_EM_TARGET_TYPE        = "host";
	static final String HOST_EM_SNAPSHOT_TYPE      = "host_configuration";
	// Oracle home
	static final String OH_TARGET_TYPE             = "oracle_home";
	static final String OH_SNAPSHOT_TYPE           = "oracle_home_config";

	// oracle_vm_server snapshot
	static final String OVM_VS_EM_TARGET_TYPE      = "oracle_vm_server";
	static final String OVM_VS_EM_SNAPSHOT_TYPE    = "oracle_ovm_vs_config";

	// oracle_vm_server_host snapshot
	static final String OVM_HOST_EM_SNAPSHOT_TYPE  = "oracle_ovm_host_config";
	static final String OVM_VS_HOST_TARGET_TYPE    = "oracle_vm_server_host";

	// oracle_vm_server_pool snapshot
	static final String OVM_VSP_EM_TARGET_TYPE     = "oracle_vm_server_pool";
	static final String OVM_VSP_EM_SNAPSHOT_TYPE   = "oracle_ovm_vsp_config";

	// oracle_vm_guest snapshot
	static final String OVM_GUEST_EM_TARGET_TYPE   = "oracle_vm_guest";
	static final String OVM_GUEST_EM_SNAPSHOT_TYPE = "oracle_ovm_vm_config";
    
    
    //snapshot types for Weblogic server, Weblogic domain and Weblogic cluster
    public static final String WEBLOGIC_SERVER = "weblogic_j2eeserver";
    public static final String WLSERVER_SNAPSHOT_TYPE = "weblogic_j2eeserver_config";
    public static final String WEBLOGIC_DOMAIN ="weblogic_domain";
    public static final String WLDOMAIN_SNAPSHOT_TYPE ="weblogic_domain_config";
    public static final String WEBLOGIC_CLUSTER ="weblogic_cluster";
    public static final String WLCLUSTER_SNAPSHOT_TYPE ="weblogic_cluster_config";
    //snapshot type for fmw collection
    public static final String ORACLE_IAS_FARM ="oracle_ias_farm";
    public static final String ORACLE_IAS_FARM_SNAPSHOT_TYPE="oracle_ias_farm_config";
    public static final String J2EE_APPLICATION = "j2ee_application";
    public static final String J2EE_APP_SNAPSHOT_TYPE = "j2ee_application_config";

    /**
     * All four type names are set once in the constructor and have no setters.
     */
    private String m_harvesterTargetType;
    private String m_harvesterSnapshotType;
    private String m_ocmTargetType;
    private String m_ocmSnapshotType;
    /**
     * Raw map from metric name to HarvesterEMMetricMD; it starts empty, so a snapshot with no
     * metrics added reports an empty name set.
     */
    private HashMap m_metrics = new HashMap();

    public HarvesterSnapshotMD(String harvesterTargetType,
                  			   String harvesterSnapshotType,
                               String ocmTargetType,
                               String ocmSnapshotType)
    {
        // A null in any of the four positions fails fast here instead of surfacing later through
        // the getters.
        if ((harvesterTargetType == null) ||
            (harvesterSnapshotType == null) ||
            (ocmTargetType == null) ||
            (ocmSnapshotType == null))
        {
            throw new IllegalArgumentException("GC OCM Harvester: null parameter passed to HarvesterSnapshotMD constructor"); 
        }

        m_harvesterTargetType   = harvesterTargetType;
        m_harvesterSnapshotType = harvesterSnapshotType;
        m_ocmTargetType         = ocmTargetType;
        m_ocmSnapshotType       = ocmSnapshotType;
    }

    String getOCMTargetType()
    {
        return m_ocmTargetType;
    }
    
    String getOCMSnapshotType()
    {
        return m_ocmSnapshotType;
    }
    
    String getHarvesterTargetType()
    {
        return m_harvesterTargetType;
    }

    String getHarvesterSnapshotType()
    {
        return m_harvesterSnapshotType;
    }
    
    // Add MD for one OCM metric of an OCM snapshot type, keyed by the metric name.
    // Returns true if an entry with the same name was replaced.
    public boolean addEMMetricMD(HarvesterEMMetricMD md)
    {
        if (md == null)
        {
            throw new IllegalArgumentException("GC OCM Harvester: null parameter passed to HarvesterSnapshotMD.addEMMetricMD method");
        }
        
        // HashMap.put returns the previous value for the key, so a second metric with the same
        // name overwrites the first and returns true, while a first insertion returns false.
        return null != m_metrics.put(md.getName(), md);
    }


    HarvesterEMMetricMD getEMMetricMD(String name)
    {
        // Returns null when no metric with that name was added.
        return (HarvesterEMMetricMD) m_metrics.get(name);
    }

    // return a set containing all metric names
    Set getMetricNames()
    {
        // The key set is a live view of the map: metrics added later appear in it, and removing a
        // name through it removes that metric.
        return m_metrics.keySet();
    }
}
