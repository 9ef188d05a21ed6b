/*
 * Lets the base list plugin prepare each page first, then hands that page's rows to a new
 * TndProjectListHandler for node status handling.
 */
package kd.scm.tnd.formplugin.list;

import kd.bos.form.events.BeforePackageDataEvent;
import kd.scm.common.plugin.AbstractTndListPlugin;

/**
 * 投标项目列表插件：加载的行交给流程状态列处理 kd.scm.tnd.formplugin.list.TndProjectList
 */
public class TndProjectList extends AbstractTndListPlugin {

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        new TndProjectListHandler().handleNodeStatus(e.getPageData());
    }
}
