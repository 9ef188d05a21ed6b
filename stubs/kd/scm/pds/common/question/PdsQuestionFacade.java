// Replacement of a shared purchasing library: the question (clarification) list of a project.
package kd.scm.pds.common.question;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.OpenFormUtils;

public class PdsQuestionFacade {
    public static void openQuestionList(IFormView view, IDataModel model, String formId, boolean isPurchaser) {
        long projectId = SrmCommonUtil.getPkValue(model.getDataEntity().getDynamicObject("project"));
        OpenFormUtils.openListPage(view, formId, ShowType.MainNewTabPage, null,
                new QFilter("project", "=", projectId), null);
    }
}
