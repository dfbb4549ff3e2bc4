package oracle.sysman.ccr.collector.collectionMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 * This class manages the collection of the targets' configuration. A run
 * may restrict the collection to one collection item of one target type with
 * the system property ccr.collection, set to
 * "&lt;target type&gt;:&lt;collection item&gt;"; unset, every item is collected.
 */
public class CollectionMgr
{
   /**
    * The system property that requests a restricted collection
    */
   public static final String COLLECTION_PROPERTY = "ccr.collection";

   /**
    * This variable contains the single instance
    */
   private static CollectionMgr s_instance = null;

   private CollectionMgr()
   {
   }

   /**
    * This method returns the collection manager.
    *
    * @return CollectionMgr The collection manager
    */
   public static synchronized CollectionMgr getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new CollectionMgr();
      }
      return s_instance;
   }

   /**
    * This method returns the target type the collection is restricted to.
    *
    * @return String The target type, or null when there is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   public String getCollectionTargetType()
      throws CommandException
   {
      String[] request = getRequest();

      return (request == null) ? null : request[0];
   }

   /**
    * This method returns the collection item the collection is restricted
    * to.
    *
    * @return String The collection item, or null when there is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   public String getCollectionItem()
      throws CommandException
   {
      String[] request = getRequest();

      return (request == null) ? null : request[1];
   }

   /**
    * This method splits the restriction requested into its target type and
    * collection item.
    *
    * @return String[] The target type and collection item, or null when there
    * is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   private static String[] getRequest()
      throws CommandException
   {
      String strRequest = System.getProperty(COLLECTION_PROPERTY);

      if(strRequest == null)
      {
         return null;
      }

      int colon = strRequest.indexOf(':');
      if(colon < 1 || colon == strRequest.length() - 1)
      {
         throw new CommandException("Invalid collection request \"" + strRequest
            + "\": " + COLLECTION_PROPERTY + " must be <target type>:<collection item>");
      }
      return new String[] { strRequest.substring(0, colon), strRequest.substring(colon + 1) };
   }
}
