package oracle.sysman.ccr.gcharvester;

import java.sql.Timestamp;
import java.util.MissingResourceException;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.host.HostPlatformMap;
import oracle.sysman.ccr.collector.targets.host.HostPlatformMappingException;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;

import org.apache.log4j.Category;

/**
 * This class implements the logic to collect and persist the metric data of
 * a target for an Oracle Configuration Manager "SnapshotType".
 */
class GcCollectionMgr
{
    final private static Category s_log = Category.getInstance(GcCollectionMgr.class.getName());    
    
    private static HostPlatformMap m_hostPlatMap = null;
    
	/**
     * This inner interface contains the collection status values returned
     * for a Target / SnapshotType.
     */
    interface CollectionStatuses
    {
        //
        // Constants indicating status of metric collection for a given Target /
        // SnapshotType.
        //
    	
        /**
           The Target / SnapshotType completed without error during the
           collection of its metrics.
        */
        final int SUCCESS = 0;    

        /**
           The Target / SnapshotType did not attempt collection, as previously 
           collected data has not yet been uploaded by OCM.
        */
        final int PREVIOUS_PENDING = 1;
        
        /**
           The source snapshot changed during every collection attempt.
        */
        final int SNAPSHOT_CHANGING = 2;
        
        /**
           The target or snapshot does not exist.
         */
        final int NO_SUCH_TARGET_OR_SNAPSHOT = 3;
    }
    
    /* Static initializer */
    static
    {
        try
        {
            // On failure m_hostPlatMap stays null, and computePlatformVersionId then leaves host
            // rows unchanged.
            m_hostPlatMap = HostPlatformMap.getInstance();
        }
        catch (HostPlatformMappingException ex)
        {
            s_log.error( "GC OCM Harvester: " +
            	"Error loading HostPlatformMap; Will be unable to compute Platform Version ID for host targets: "
            	+ ex.getMessage() );
        }
        catch (MissingResourceException mre)
        {
            s_log.error( "GC OCM Harvester: " +
            	"Error loading message bundle for HostPlatformMap. "
            	+ "Will be unable to compute Platform Version ID for host targets." );            
        }
    }
    
    /**
     * Every construction runs GCInit.init again, so a failed init makes the constructor throw.
     */
    GcCollectionMgr()
    	throws HarvesterException
    {
    	// do any initialization, possibly throw exception
    	
        initOcm();
    }

    /**
       Collects the metrics of the Target / SnapshotType described by the
       specified <code>GcCollectionInfo</code> and persists them so that OCM 
       can pick up the data for upload.
       
       @return int one of the CollectionStatuses values.
       
         @exception HarvesterException is thrown when collecting or persisting fails.
     */
    int        collectAndPersistGcMetrics( GcCollectionInfo ocmInfo )
        throws HarvesterException
    {
        // any problem with persisting this collection
        int returnValue = CollectionStatuses.SUCCESS;

        // tryCount reaches 3 only when all three attempts saw the snapshot change, because every
        // other exit breaks with tryCount below 3.
        int tryCount = 0; // how many attempts at collection/persist so far

        // try 3 times to collect + persist collection metric info to disk
        for (tryCount = 0; tryCount < 3; tryCount++)
        {
            // if previous data is not uploaded yet, don't collect
            if ( !shouldCollectConfigMetricData(ocmInfo) )
            {
                // not time to collect new data yet
                returnValue = CollectionStatuses.PREVIOUS_PENDING;

                if (s_log.isInfoEnabled())
                {
                    String msg = "Previously created file was not uploaded yet; " +
                        "so will wait until next time to upload information " +
                        "for target / collection = " + ocmInfo.getTargetName() +
                        " / " + ocmInfo.getOcmSnapshotType();
                    s_log.info("GC OCM Harvester: " + msg);
                 }

                // break out of retry loop
                break;
            }

            // create snapshot
            GcSnapshot snapshot = new GcSnapshot(ocmInfo);

            // collect metric data and create CollectionResultList
            CollectionResultList collectionResults = collectConfigMetricData(ocmInfo);
            
            // A result is accepted when there are no metrics to collect or the snapshot did not
            // change during collection. Otherwise the attempt is discarded and retried.
            if (null == ocmInfo.getOcmMetricInfos()
            	|| ocmInfo.getOcmMetricInfos().size() <= 0
            	|| !snapshot.snapshotChanged()) // Does source snapshot change during collection?
            {
	    		// targetExists runs after collection because the flag it is given is set while the
	    		// oracle_home metrics are collected.
	    		if (!snapshot.targetExists(ocmInfo.getLastOhMetricIsEmpty()))
	            {
	            	returnValue = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
	            	break;
	            }
	    		
	            // set target timestamp in ocm target collection for later call to
	            // ocmTarget.getTargetLastCollectionTime()
	
	            Timestamp snapStartTime = snapshot.getStartTimestamp();
	            // The collection time recorded is the start of the accepted snapshot, not the time
	            // of persisting.
	            ocmInfo.getOcmTarget().setCollectionTimestampOverride(snapStartTime);

	            // save CollectionResultList that has metric colletion values
	            persistConfigMetricDataForUpload(collectionResults);

	            // break out
	            break;
            }

            // A changed snapshot is retried only while the target still exists; a vanished target
            // ends the loop at once.
            if (!snapshot.targetExists(ocmInfo.getLastOhMetricIsEmpty()))
            {
            	returnValue = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
                break;
            }

        } // end For loop for retries in creating collection info file

        // This overrides returnValue only after three changed snapshots, never after
        // PREVIOUS_PENDING or NO_SUCH_TARGET_OR_SNAPSHOT.
        if (3 == tryCount)
        {
            // after three tries and still fails - return error!
            if (s_log.isInfoEnabled())
            {
                String msg = "Source snapshot changed during 3 collection attempts " +
                    "for target / collection = " + ocmInfo.getTargetName() +
                    " / " + ocmInfo.getOcmSnapshotType();
                s_log.info("GC OCM Harvester: " + msg);
            }

            returnValue = CollectionStatuses.SNAPSHOT_CHANGING;
        }
        
        return returnValue;
    }

    /**
     * Initialize OCM before attempting to collect metric data.
     */
    private static void initOcm()
      throws HarvesterException
    {
        try
        {
            GCInit.init();
        }
        catch (HarvesterException he)
        {
            String errorMsg = "Caught GC Harvester exception from GCInit.init(): "
                + he.getMessage();
            s_log.error("GC OCM Harvester: " + errorMsg);

            throw he;
        }
    }

    /**
     * Return 'true' or 'false' indicating whether or not a config metric
     * collection is required.
     * 
     * @return boolean 'true' if previously collected data has been uploaded
     *         and config metric collection should occur.
     */
    private boolean shouldCollectConfigMetricData( GcCollectionInfo ocmInfo )
        throws HarvesterException
    {
        boolean shouldCollect = false;
        
        try
        {
            // True means the previous data was uploaded and a new collection may run. Any failure,
            // including Errors, is logged and wrapped.
            shouldCollect = CollectionMgr.isGCUploaded(ocmInfo.getOcmTarget(), ocmInfo.getOcmSnapshotType());
        }
        catch (Throwable t)
        {
            String errMsg = "CollectionMgr.isGCUploaded() failed for " +
                " target / collection = " + ocmInfo.getTargetName() + " / " +
                ocmInfo.getOcmSnapshotType() + " : " + t.getMessage();
            s_log.error( "GC OCM Harvester: " + errMsg, t );

            throw new HarvesterException(errMsg, t);
        }

        return shouldCollect;
    }

    /**
     * Collects each metric of the Target / SnapshotType and returns the
     * data in the form of a CollectionResultList.
     */
    private CollectionResultList collectConfigMetricData(GcCollectionInfo ocmInfo)
        throws HarvesterException
    {
        CollectionResultList collectionResults = null;
        TargetMetadata metadata = null;

        try
        {
            // For oracle_vm_server_host the metadata is looked up by the GC target type; all other
            // types use the OCM target type.
            if (ocmInfo.getTargetType().equals("oracle_vm_server_host"))
            {
                metadata = TargetMetadataManager.getTargetMetadata(ocmInfo.getTargetType());
            }
            else
            {
                metadata = TargetMetadataManager.getTargetMetadata(ocmInfo.getOcmTargetType());
            }

            collectionResults =  new CollectionResultList(ocmInfo.getOcmTarget(),
                    ocmInfo.getOcmSnapshotType(), metadata.getMetadataVersion());

            // For each metric, collect and store
            for (int i=0; ocmInfo.getOcmMetricInfos() != null && i < ocmInfo.getOcmMetricInfos().size(); i++)
            {
                HarvesterOCMMetricMD metricInfo = (HarvesterOCMMetricMD) ocmInfo.getOcmMetricInfos().get(i);
                String metricName = metricInfo.getName();

                // Only the first Patch_Comp entry is collected; later ones with the same name are
                // skipped so the first result is kept.
                if ("Patch_Comp".equals(metricName))
                {
                    CollectionResult colRes = (CollectionResult) collectionResults.get(metricName);

                    if (null != colRes)
                    {
                        // a "Patch_Comp" result is already present;
                        // preserve it and do not perform subsequent "Patch_Comp" collections.
                        continue;
                    }
                }

                Metric metric = metadata.getMetric(metricName, ocmInfo.getOcmTarget());
                GcMetric ocmMetric = new GcMetric(metricInfo, ocmInfo.getTargetName(),
                        ocmInfo.getTargetType(), 
                        ocmInfo.getSnapshotType(), ocmInfo.getOcmSnapshotType(),
                        ocmInfo.getHomePath());

                MetricResult metricResult = null;
                
                try
                {
                    metricResult = ocmMetric.collect(ocmInfo.getConnection());
                    
                    // Remember whether the last metric of an oracle_home collected no rows
                    
                    if ("oracle_home".equals(ocmInfo.getTargetType())
            	        && (ocmInfo.getOcmMetricInfos().size() - 1) == i)
                    {
                	    // The flag is true only when the last metric returned null rows, not an
                	    // empty vector. If that last entry is a skipped Patch_Comp, the flag keeps
                	    // its earlier value.
                	    ocmInfo.setLastOhMetricIsEmpty(metricResult.getValueRows() == null);
                    }

                    if ( "host".equals( ocmInfo.getOcmTargetType() ) && 
                         "ll_host_config".equals( ocmInfo.getOcmSnapshotType() ) 
                         && "ECM_OS".equals(metricName) )
                    {
                    	// The platform version ID is added only for ECM_OS in host /
                    	// ll_host_config collections, before the result is stored.
                    	metricResult = computePlatformVersionId(ocmInfo, metricName, metricResult);
                    }
                    
                    collectionResults.put(metricName, new CollectionResult(metricName,
                            metric.isIncremental(), false,
                            metric.getTblDesc(), metricResult));
                }
                catch(Throwable t)
                {
                    String errMsg = "Failed collecting metric for " +
                        " target / collection / metric = " +
                        ocmInfo.getTargetName() + " / " +
                        ocmInfo.getOcmSnapshotType() + " / " + metricName +
                        " :" + t.getMessage();
                    
                    if (t instanceof HarvesterException)
                    	s_log.error("GC OCM Harvester: " + errMsg);
                    else
                        s_log.error("GC OCM Harvester: " + errMsg, t);
                    
                    // One failing metric aborts the whole collection, so no partial result list is
                    // returned or persisted.
                    throw new HarvesterException(errMsg, t);
                }
            }
        }
        catch (Throwable t)
        {
        	// Rethrown unchanged because the inner handler already logged it.
        	if (t instanceof HarvesterException) throw (HarvesterException) t;
        	
            String errMsg =
                "Failed collecting metrics for " + " target / collection = " +
                ocmInfo.getTargetName() + " / " +
                ocmInfo.getOcmSnapshotType() + " :" + t.getMessage();
            
            s_log.error("GC OCM Harvester: " + errMsg, t );
            
            throw new HarvesterException(errMsg, t);
        }

        return collectionResults;
    }

    
    /**
     * Persists the collected metric data for the next GC upload.
     */
    private void persistConfigMetricDataForUpload(CollectionResultList collectionResults)
    	throws HarvesterException
    {
        try
        {
            CollectionMgr.getInstance().persistCollectionForGCUpload(collectionResults, true);   
        }
        catch (Throwable t)
        {
            String errMsg = "Failed persisting metrics for " + " target / " +
                "collection = " + collectionResults.getTargetInstance().getTargetName() +
                " / " + collectionResults.getCollectionName() + " :" +
                t.getMessage();
            s_log.error( "GC OCM Harvester: " + errMsg, t );

            throw new HarvesterException(errMsg, t);
        }
    }

    private MetricResult computePlatformVersionId( GcCollectionInfo ocmInfo, String metricName, MetricResult metricResult )
    {
        // Compute Platform Version based on collected metric data for host targets

        if (m_hostPlatMap != null)
        {
            Vector valueRows_V = metricResult.getValueRows();

            if (valueRows_V != null && !valueRows_V.isEmpty())
            {
                // Only the first row is read. Columns 0, 1, 2 and 11 feed the lookup, and the ID
                // goes into column 12.
                ValueRow valueRow = (ValueRow) valueRows_V.firstElement();

                if (valueRow != null)
                {
                    String vendor = valueRow.getValue(0);
                    String model = valueRow.getValue(1);
                    String count = valueRow.getValue(2);
                    String arch = valueRow.getValue(11);
                    
                    // When the architecture column is null, column 12 is set to "-1".
                    Integer intPlatVerId = new Integer(-1);
                    
                    if (arch != null)
                    {                    
                        intPlatVerId = m_hostPlatMap.getPlatformVersionID(arch, vendor, count, model);
                    }
                    
                    //Add the platformVersionId to the value row
                    valueRow.setValue(12, intPlatVerId.toString());
                    valueRows_V.setElementAt(valueRow, 0);
                    metricResult.setValueRows(valueRows_V);
                }
            }
        }

        return metricResult;
    }
}
