package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

/**
 * This class holds the definitions of one metric, each valid for the
 * targets that meet its validity conditions, and picks the one valid for a
 * target.
 */
public class ValiditySelectorList extends Vector
{
   /**
    * This method returns the first definition, in document order, that is
    * valid for a target.
    *
    * @param target The target
    *
    * @return Object The Metric, or null when none is valid for the target
    */
   public Object getValidElement(Target target)
   {
      for(int i = 0; i < size(); i++)
      {
         if(((Metric) get(i)).isValidFor(target))
         {
            return get(i);
         }
      }
      return null;
   }
}
