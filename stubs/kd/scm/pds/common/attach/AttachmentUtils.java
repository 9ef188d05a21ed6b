// Replacement of a shared purchasing library: attachment helpers.
package kd.scm.pds.common.attach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.util.PdsCommonUtils;

public class AttachmentUtils {
    /** The focused row's attachments, cloned into the other selected rows. */
    public static void batchFillAttach(IFormView view, String entry, String field) {
        EntryGrid grid = view.getControl(entry);
        int focus = grid.getEntryFocusRow();
        if (focus < 0) {
            return;
        }
        DynamicObject source = view.getModel().getEntryRowEntity(entry, focus);
        for (int row : grid.getSelectRows()) {
            if (row != focus) {
                view.getModel().getEntryRowEntity(entry, row).set(field, PdsCommonUtils.cloneAttachment(source, field));
            }
        }
        view.updateView(entry);
    }
}
