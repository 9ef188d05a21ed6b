/*
 * Opens the tnd_project and tnd_quotebill lists through the test host and checks the rows and
 * column text that the list plug-ins produce. The host loads rows with the filters the plug-ins
 * set, then lets them fill columns before the test reads them. row() picks a project's row by
 * primary key, so the tests do not depend on row order. The second test also runs the viehall
 * operation and inspects the forms it shows, then reopens the list under another user type and
 * app.
 */
package kd.scm.tnd.formplugin.list;

import static kd.scm.tnd.example.TndExample.*;
import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

public class TndListTest {

    private static DynamicObject row(IFormView list, DynamicObject project) {
        // findFirst().get() throws when the project is missing from the list, which fails the
        // test.
        return list.getListRows().stream().filter(e -> e.getPkValue().equals(project.getPkValue())).findFirst().get();
    }

    @Test
    public void projectListShowsTaskColumns() {
        DynamicObject supplier = signIn("2")[0];
        flowConfig();
        DynamicObject decided = project("E");
        DynamicObject archived = project("F");
        DynamicObject terminated = project("G");
        DynamicObject fresh = project("B");
        // An invited project with a confirmed enrollment in status B is expected to list two
        // to-dos and to show 邀请 (invite) as done.
        DynamicObject invited = project("B");
        invited.set("isneedinvite", "2");
        kd.bos.servicehelper.BusinessDataServiceHelper.save(invited);
        rec("src_invitesupplier", "billid", invited, "supplier", supplier, "bizstatus", "C");
        DynamicObject enroll = rec("src_enrollsupplier", "billid", invited, "supplier", supplier, "isconfirm", true, "bizstatus", "B");
        DynamicObject closed = project("B");
        rec("src_enrollsupplier", "billid", closed, "supplier", supplier, "bizstatus", "D");
        // Eight more plain projects add rows; each checked project is still found by key.
        for (int i = 0; i < 8; i++) {
            project("B");
        }
        IFormView list = open(new ListShowParameter(), "tnd_project", "tnd", null);
        assertEquals("已定标", row(list, decided).get("donetask"));
        assertEquals("已归档", row(list, archived).get("donetask"));
        assertEquals("已终止", row(list, terminated).get("closetask"));
        assertEquals("--", row(list, terminated).get("todotask"));
        assertEquals("src_enrollsupplier|" + fresh.getPkValue(), row(list, fresh).get("todotask"));
        assertEquals("--", row(list, fresh).get("donetask"));
        assertEquals("src_enrollsupplier|" + enroll.getPkValue() + ",tnd_quotebill|" + invited.getPkValue(), row(list, invited).get("todotask"));
        assertEquals("邀请", row(list, invited).get("donetask"));
        assertEquals("报名", row(list, closed).get("closetask"));
        assertEquals("", row(list, closed).get("todotask"));
    }

    @Test
    public void quoteBillListFiltersTheTenderSideAndOpensTheHall() {
        DynamicObject supplier = signIn("2")[0];
        DynamicObject project = project("B");
        // Two quote bills for the same supplier on two projects; only the first project has a
        // confirmed enrollment, and the list is expected to show one row.
        DynamicObject bill = quoteBill(project, supplier, 100);
        quoteBill(project("B"), supplier, 100);
        rec("src_enrollsupplier", "billid", project, "supplier", supplier, "isconfirm", true);
        IFormView list = open(new ListShowParameter(), "tnd_quotebill", "tnd", null);
        assertEquals(1, list.getListRows().size());
        // With nothing selected, viehall is expected only to show the tip asking for a valid
        // online bidding project.
        list.invokeOperation("viehall");
        assertEquals("请选择有效的电子竞价项目。", list.messages.get(0));
        list.select(bill.getPkValue());
        // The second call is expected to reuse the open hall page: showForm returns a still-open
        // page when the parameter names its page id, so shown holds the same view twice.
        list.invokeOperation("viehall");
        list.invokeOperation("viehall");
        assertEquals("tnd_vie_online", list.shown.get(0).getFormShowParameter().getFormId());
        assertEquals(1, list.shown.get(0).getModel().getEntryRowCount("entryentity"));
        assertSame(list.shown.get(0), list.shown.get(1));
        // Under user type "1" in app pur, the viehall button is expected to be hidden and the list
        // no longer narrowed to one row.
        RequestContext.set(new RequestContext(0L, "1"));
        list = open(new ListShowParameter(), "tnd_quotebill", "pur", null);
        assertTrue(list.hidden.contains("tblviehall"));
        assertTrue(list.getListRows().size() > 1);
    }
}
