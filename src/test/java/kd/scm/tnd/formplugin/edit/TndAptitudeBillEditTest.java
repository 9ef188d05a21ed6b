/*
 * Tests the qualification reply bill against its task, which is seeded with four index rows of
 * item types 1 to 4. The same bill is opened under app "tnd" by the signed-in user, or under "pur"
 * after the request context's user type is switched to "1". The tests check which rows each
 * opening shows and writes back to src_aptitudetask. They also cover the answer, copy history,
 * audit, batch fill, close and reply chooser steps.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.example.TndExample.*;
import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TndAptitudeBillEditTest {
    private DynamicObject supplier;
    private DynamicObject bill;

    @Before
    public void data() {
        supplier = signIn("2")[0];
        bill = aptitude(project("B"), supplier);
    }

    private IFormView open(String appId) {
        // The class name is spelled out because this private open shadows the statically imported
        // method of the same name.
        return kd.scm.tnd.example.TndExample.open(new FormShowParameter(), "tnd_aptitudebill", appId, bill.getPkValue());
    }

    private IFormView openAsPurchaser() {
        // The user stays the same but the request context is replaced with user type "1", and that
        // change lasts for the rest of the test.
        RequestContext.set(new RequestContext(RequestContext.get().getCurrUserId(), "1"));
        return open("pur");
    }

    private DynamicObjectCollection taskRows() {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "src_aptitudetask").getDynamicObjectCollection("entryentity");
    }

    private static DynamicObject row(IFormView form, int index) {
        return form.getModel().getEntryRowEntity("entryentity", index);
    }

    private static void replyAll(IFormView form, String reply) {
        for (int i = 0; i < form.getModel().getEntryRowCount("entryentity"); i++) {
            form.getModel().setValue("aptitudereply", reply, i);
        }
    }

    @Test
    public void openShowsTheSidesRows() {
        // Under tnd the form is marked issupplier and shows 3 of the 4 index rows without counting
        // as changed; under pur it shows all 4 and hides answerque.
        IFormView form = open("tnd");
        assertTrue(form.getModel().getDataEntity().getBoolean("issupplier"));
        assertEquals(3, form.getModel().getEntryRowCount("entryentity"));
        assertFalse(form.getModel().isDataChanged());
        form = openAsPurchaser();
        assertEquals(4, form.getModel().getEntryRowCount("entryentity"));
        assertTrue(form.hidden.contains("answerque"));
    }

    @Test
    public void saveWritesBackTheSidesSavedRows() {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "src_aptitudetask");
        task.getDynamicObjectCollection("entryentity").get(1).set("entrystatus", "C");
        BusinessDataServiceHelper.save(task);
        IFormView form = open("tnd");
        replyAll(form, "sup");
        form.invokeOperation("save");
        assertEquals("sup", taskRows().get(0).getString("aptitudereply"));
        assertNull(taskRows().get(1).get("aptitudereply"));
        assertNull(taskRows().get(2).get("aptitudereply"));
        form = openAsPurchaser();
        replyAll(form, "pur");
        form.invokeOperation("submit");
        assertEquals("pur", taskRows().get(3).getString("aptitudereply"));
        assertEquals("pur", taskRows().get(2).getString("aptitudereply"));
        assertEquals(10, taskRows().get(0).getInt("indexscore"));
    }

    @Test
    public void answerOpensTheProjectsQuestions() {
        rec("tnd_question", "project", bill.get("project"));
        rec("tnd_question", "project", project("B"));
        IFormView form = open("tnd");
        form.invokeOperation("answer");
        assertEquals(1, form.shown.get(0).getListRows().size());
    }

    @Test
    public void copyHistoryTakesTheLatestAuditedReply() {
        DynamicObject older = rec("tnd_aptitudebill", "supplier", supplier, "cfmstatus", "C", "auditdate", new Date(System.currentTimeMillis() - 864000000L));
        DynamicObject latest = rec("tnd_aptitudebill", "supplier", supplier, "cfmstatus", "C", "auditdate", new Date());
        Object index = taskRows().get(0).get("index");
        rec("src_scoretask_indexf7", "billid", latest, "index", index, "aptitudereply", "new", "aptitudereply_fj", rows(rec("bd_attachment")));
        rec("src_scoretask_indexf7", "billid", older, "index", index, "aptitudereply", "old");
        rec("src_scoretask_indexf7", "billid", latest, "index", taskRows().get(2).get("index"), "aptitudereply", "3");
        IFormView form = open("tnd");
        form.invokeOperation("copyhistory");
        assertEquals("new", row(form, 0).getString("aptitudereply"));
        assertEquals(0L, row(form, 0).getDynamicObjectCollection("aptitudereply_fj").get(0).getLong("id"));
        assertNull(row(form, 2).get("aptitudereply"));
    }

    @Test
    public void auditNotifiesAndRefreshes() {
        IFormView form = open("tnd");
        form.invokeOperation("audit");
        assertEquals("Supplier A\nPump tender\n资质审查回复成功。", form.messages.get(0));
        assertEquals("C", BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_aptitudebill").getString("cfmstatus"));
    }

    @Test
    public void batchFillCopiesTheFocusedRowsAttachments() {
        IFormView form = open("tnd");
        row(form, 0).set("aptitudereply_fj", rows(rec("bd_attachment", "name", "a")));
        ((EntryGrid) form.getControl("entryentity")).selectRows(new int[] {0, 2}, 0);
        form.invokeOperation("batchfillattach");
        assertEquals("a", row(form, 2).getDynamicObjectCollection("aptitudereply_fj").get(0).getString("name"));
        assertNull(row(form, 1).get("aptitudereply_fj"));
    }

    @Test
    public void closeUnsentAsksFirst() {
        IFormView form = open("tnd");
        form.close();
        form.answerConfirm(MessageBoxResult.No);
        assertFalse(form.isClosed());
        form.close();
        form.answerConfirm(MessageBoxResult.Yes);
        assertTrue(form.isClosed());
    }

    @Test
    public void replyClickOpensTheChooserAndTakesItsValue() {
        IFormView form = open("tnd");
        ((EntryGrid) form.getControl("entryentity")).selectRows(0);
        form.getControl("aptitudereply").click();
        IFormView chooser = form.shown.get(0);
        assertEquals("bd_currency", chooser.getFormShowParameter().getFormId());
        chooser.returnDataToParent(rec("bd_currency", "name", "CNY"));
        chooser.close();
        assertEquals("CNY", row(form, 0).getString("aptitudereply"));
    }
}
