package oracle.sysman.ccr.gcharvester;

/**
 * Meta-data of one EM (repository) table of a snapshot: how it is tracked and which OCM metrics
 * are generated from it.
 */
public class HarvesterEMMetricMD
{
    /** EM table name; the key of this metric in its HarvesterSnapshotMD */
    private String m_name;

    /** 1: normal, collected when the table changes; 2: periodic full, collected every period */
    private int m_kind;

    /** period of a periodic full metric, in days */
    private float m_collectionFrequency;

    /** the OCM metrics populated from this table */
    private HarvesterOCMMetricMD[] m_ocmMetrics;

    /**
     * Construct an HarvesterEMMetricMD object.
     *
     * @param emTableName
     *            the name of the EM table
     * @param kind
     *            1 for a normal metric, 2 for a periodic full metric
     * @param collectionFrequency
     *            the collection period of a periodic full metric, in days
     * @param ocmMetrics
     *            the OCM metrics populated from the table
     */
    public HarvesterEMMetricMD(String emTableName, int kind, float collectionFrequency,
                               HarvesterOCMMetricMD[] ocmMetrics)
    {
        m_name = emTableName;
        m_kind = kind;
        m_collectionFrequency = collectionFrequency;
        m_ocmMetrics = ocmMetrics;
    }

    String getName()
    {
        return m_name;
    }

    int getKind()
    {
        return m_kind;
    }

    float getCollectionFrequency()
    {
        return m_collectionFrequency;
    }

    HarvesterOCMMetricMD[] getOCMMetrics()
    {
        return m_ocmMetrics;
    }
}
