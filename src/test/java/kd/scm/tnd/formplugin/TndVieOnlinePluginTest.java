/*
 * Tests the bidding hall as a supplier reaches it from the quote bill list, bidding 100 against a
 * rival's 95 in a price-down project. Each test starts from a fresh sign-in and a fresh hall. It
 * then acts through operations, field edits or ended countdowns and checks the form, the stored
 * quote bill and the operation log. The helpers read row 0 of the hall, reload bills by primary
 * key and take the newest form the hall has shown.
 */
package kd.scm.tnd.formplugin;

import static kd.scm.tnd.example.TndExample.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TndVieOnlinePluginTest {
    private DynamicObject project;
    private DynamicObject own;
    private DynamicObject rival;
    private IFormView list;
    private IFormView hall;

    @Before
    public void enter() {
        DynamicObject supplier = signIn("2")[0];
        project = project("B");
        own = quoteBill(project, supplier, 100);
        rival = quoteBill(project, rec("bd_supplier", "name", "Rival"), 95);
        rec("src_enrollsupplier", "billid", project, "supplier", supplier, "isconfirm", true);
        list = open(new ListShowParameter(), "tnd_quotebill", "tnd", null);
        list.select(own.getPkValue());
        list.invokeOperation("viehall");
        hall = list.shown.get(0);
    }

    private DynamicObject row() {
        return hall.getModel().getEntryRowEntity("entryentity", 0);
    }

    private static DynamicObject stored(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_quotebill");
    }

    /**
     * Reads the first stored row, so it shows what commit wrote rather than what the form holds.
     */
    private int storedPrice() {
        return stored(own).getDynamicObjectCollection("entryentity").get(0).getInt("price");
    }

    /**
     * Changes a bill directly in the store, without going through the hall, the way another
     * party's bid would arrive.
     */
    private static void setPrice(DynamicObject bill, int price) {
        DynamicObject obj = stored(bill);
        obj.getDynamicObjectCollection("entryentity").get(0).set("price", price);
        BusinessDataServiceHelper.save(obj);
    }

    private IFormView last() {
        return hall.shown.get(hall.shown.size() - 1);
    }

    /**
     * Opens the log list through the logquery operation and returns the handle types in list
     * order.
     */
    private List<Object> logs() {
        hall.invokeOperation("logquery");
        return last().getListRows().stream().map(e -> e.get("handletype")).collect(Collectors.toList());
    }

    private String commit() {
        hall.invokeOperation("commit");
        // Returns only the newest message, the last one added to the hall.
        return hall.messages.get(hall.messages.size() - 1);
    }

    @Test
    public void enterLoadsQuoteRankAndCountdownsAndLogsEntry() {
        assertEquals(100, row().getInt("price"));
        assertEquals(95, row().getInt("bestprice"));
        assertEquals(2, hall.getModel().getDataEntity().getInt("rank"));
        assertEquals(30, ((CountDown) hall.getControl("autorefresh_cd")).getDuration());
        assertTrue(((CountDown) hall.getControl("countdownap")).getDuration() > 3500);
        assertNotEquals("0", stored(own).getString("onlinestatus"));
        assertEquals(Arrays.asList("initial"), logs());
    }

    @Test
    public void countdownsRefreshAndTimeOutEndsTheTurn() {
        // The rival's drop to 80 in the store only shows once the auto-refresh countdown ends.
        // Ending the turn countdown then closes the turn, so a bid of 70 is refused and the stored
        // price stays 100.
        setPrice(rival, 80);
        ((CountDown) hall.getControl("autorefresh_cd")).end();
        assertEquals(80, row().getInt("bestprice"));
        ((CountDown) hall.getControl("countdownap")).end();
        hall.getModel().setValue("price", 70, 0);
        assertTrue(commit().contains("本轮竞价已结束"));
        assertEquals(100, storedPrice());
    }

    @Test
    public void commitStoresBetterPriceAndRanks() {
        hall.invokeOperation("sub");
        assertTrue(commit().contains("报价提交成功"));
        assertEquals(95, storedPrice());
        assertEquals(1, hall.getModel().getDataEntity().getInt("rank"));
        assertFalse(row().getBoolean("ischanged"));
        assertTrue(commit().contains("报价未发生变化"));
        hall.getModel().setValue("price", 120, 0);
        assertTrue(commit().contains("第1行报价必须优于上次报价"));
        assertEquals(95, storedPrice());
    }

    @Test
    public void priceMovesByRatioOrDifference() {
        hall.invokeOperation("add");
        assertEquals(105, row().getInt("price"));
        assertTrue(row().getBoolean("ischanged"));
        hall.getModel().setValue("viepattern", "2");
        hall.getModel().setValue("viediffer", 3);
        assertEquals(97, row().getInt("price"));
    }

    @Test
    public void entryEditSelectsAndRecalculatesTheRow() {
        hall.getModel().setValue("price", 90, 0);
        assertEquals(0, hall.getModel().getEntryCurrentRowIndex("entryentity"));
        assertEquals(900, row().getInt("amount"));
    }

    @Test
    public void refreshReloadsTheQuote() {
        setPrice(own, 90);
        hall.invokeOperation("refresh");
        assertEquals(90, row().getInt("price"));
    }

    @Test
    public void attachmentAndAnalyseOpenTheirForms() {
        hall.invokeOperation("attachment");
        assertEquals(project.getPkValue(), last().getFormShowParameter().getCustomParams().get("projectid"));
        rec("tnd_vieanalyze", "project", project, "supplier", own.get("supplier"));
        rec("tnd_vieanalyze", "project", project, "supplier", rival.get("supplier"));
        hall.invokeOperation("analyse");
        assertEquals(1, last().getListRows().size());
    }

    @Test
    public void closeGoesOfflineLogsExitAndRefreshesTheList() {
        int rows = list.getListRows().size();
        quoteBill(project, rec("bd_supplier", "name", "Late"), 99);
        hall.invokeOperation("close");
        assertTrue(hall.isClosed());
        assertEquals("0", stored(own).getString("onlinestatus"));
        assertEquals(Arrays.asList("initial", "exit"), logs());
        assertEquals(rows + 1, list.getListRows().size());
    }
}
