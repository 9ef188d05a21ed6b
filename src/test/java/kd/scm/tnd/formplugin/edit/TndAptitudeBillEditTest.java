package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.example.TndExample.*;
import static org.junit.Assert.*;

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
        return kd.scm.tnd.example.TndExample.open(new FormShowParameter(), "tnd_aptitudebill", appId, bill.getPkValue());
    }

    private IFormView openAsPurchaser() {
        RequestContext.set(new RequestContext(RequestContext.get().getCurrUserId(), "1"));
        return open("pur");
    }

    private DynamicObjectCollection taskRows() {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "src_aptitudetask").getDynamicObjectCollection("entryentity");
    }

    private static void replyAll(IFormView form, String reply) {
        for (int i = 0; i < form.getModel().getEntryRowCount("entryentity"); i++) {
            form.getModel().setValue("aptitudereply", reply, i);
        }
    }

    @Test
    public void openShowsTheSidesRows() {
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
        DynamicObject[] indexes = taskRows().stream().map(e -> e.getDynamicObject("index")).toArray(DynamicObject[]::new);
        long day = 86400000L;
        DynamicObject older = rec("tnd_aptitudebill", "supplier", supplier, "cfmstatus", "C", "auditdate", new java.util.Date(System.currentTimeMillis() - 20 * day));
        DynamicObject latest = rec("tnd_aptitudebill", "supplier", supplier, "cfmstatus", "C", "auditdate", new java.util.Date(System.currentTimeMillis() - day));
        rec("src_scoretask_indexf7", "billid", latest, "index", indexes[0], "aptitudereply", "latest", "aptitudereply_fj", rows(rec("bd_attachment", "name", "cert.pdf")));
        rec("src_scoretask_indexf7", "billid", older, "index", indexes[0], "aptitudereply", "older");
        rec("src_scoretask_indexf7", "billid", latest, "index", indexes[2], "aptitudereply", "type 3");
        IFormView form = open("tnd");
        form.invokeOperation("copyhistory");
        DynamicObject row = form.getModel().getEntryRowEntity("entryentity", 0);
        assertEquals("latest", row.getString("aptitudereply"));
        assertEquals(0L, row.getDynamicObjectCollection("aptitudereply_fj").get(0).getLong("id"));
        assertNull(form.getModel().getEntryRowEntity("entryentity", 2).get("aptitudereply"));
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
        form.getModel().getEntryRowEntity("entryentity", 0).set("aptitudereply_fj", rows(rec("bd_attachment", "name", "a.pdf")));
        ((EntryGrid) form.getControl("entryentity")).selectRows(new int[] {0, 2}, 0);
        form.invokeOperation("batchfillattach");
        assertEquals("a.pdf", form.getModel().getEntryRowEntity("entryentity", 2).getDynamicObjectCollection("aptitudereply_fj").get(0).getString("name"));
        assertNull(form.getModel().getEntryRowEntity("entryentity", 1).get("aptitudereply_fj"));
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
        assertEquals("CNY", form.getModel().getEntryRowEntity("entryentity", 0).getString("aptitudereply"));
    }
}
