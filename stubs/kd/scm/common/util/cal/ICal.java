// Replacement of a shared purchasing library: recalculation of an entry row after an edit.
package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

public interface ICal {
    void proChanged(IDataModel model, String entry, String field);
}
