package data;

import java.util.ArrayList;

/**
 * List of date change jobs preventing entries with identical entity and attribute
 */
public class DateChangeJobList extends ArrayList<DateChangeJob> {
       
    /**
     * Returns false and keeps the existing entry when entity and attribute both match one already
     * in the list, ignoring case, so the first job added wins.
     */
    @Override
    public boolean add(DateChangeJob dcj) {
        for (DateChangeJob item : this) {
            if ((item.getAttribute().compareToIgnoreCase(dcj.getAttribute()) == 0) &&
                 (item.getEntity().compareToIgnoreCase(dcj.getEntity())==0)  ) {
               return false;
            }
        }
      return super.add(dcj);
    }
}
