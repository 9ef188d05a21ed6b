// Replacement of the purchasing application's shared library (not to be had here): recalculation of an entry row after an edit.
package kd.scm.common.util.cal;

import kd.bos.entity.datamodel.IDataModel;

public interface ICal {
    void proChanged(IDataModel model, String entry, String field);
}
