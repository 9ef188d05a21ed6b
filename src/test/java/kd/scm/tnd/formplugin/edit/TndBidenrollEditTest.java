/*
 * Drives the tnd_bidenroll form through the test host to check what an enrollment form shows when
 * it opens, how it reacts to edits and what it stores. Each test starts from the records made in
 * data(): one tnd_apply project with managetype "2", and two src_packagef7 rows that link it first
 * to Lot 2 and then to Lot 1. It also keeps the array returned by signIn("2"), which the tests use
 * as supplier records. Forms are opened through the shared open helper, and values are read
 * straight off the model's data entity rather than from the store. The last test calls
 * TndApplyUtils.getEnrollStatus directly, without a form.
 */
package kd.scm.tnd.formplugin.edit;

import static kd.scm.tnd.example.TndExample.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.tnd.common.util.TndApplyUtils;

public class TndBidenrollEditTest {
    private DynamicObject[] suppliers;
    private DynamicObject apply;
    private DynamicObject lot2;

    @Before
    public void data() {
        // The returned records serve as suppliers: index 0 is the earlier enrollment's supplier,
        // and index 1 is the supplier picked in the lookup test.
        suppliers = signIn("2");
        // With managetype "2" the form is expected to keep dateto and the package tab visible; the
        // first test switches it to "1" to see them hidden.
        apply = rec("tnd_apply", "name", "T", "managetype", "2");
        lot2 = rec("src_package", "packagename", "Lot 2");
        // Lot 2 is linked before Lot 1, yet the tests expect Lot 1 in entry row 0 and Lot 2 in row
        // 1.
        rec("src_packagef7", "project", apply, "package", lot2);
        rec("src_packagef7", "project", apply, "package", rec("src_package", "packagename", "Lot 1"));
    }

    /**
     * Opens a new tnd_bidenroll form in app tnd with no parent; callers pass params as alternating
     * custom-parameter names and values.
     */
    private IFormView open(Object... params) {
        return kd.scm.tnd.example.TndExample.open(new FormShowParameter(), "tnd_bidenroll", "tnd", null, params);
    }

    /**
     * Reads the form's current data entity, not the store, so it sees what the plug-ins set
     * without a save.
     */
    private static Object value(IFormView form, String field) {
        return form.getModel().getDataEntity().get(field);
    }

    /**
     * Gives null for a row whose isselect was never set, because the record holds no value for it.
     */
    private static Object selected(IFormView form, int row) {
        return form.getModel().getEntryRowEntity("entrypackage", row).get("isselect");
    }

    @Test
    public void newEnrollmentTakesSupplierContactsPackagesAndStatus() {
        // 172830000 ms is 48 hours and 30 seconds ahead, and dateto is expected to read 2 days 0
        // hours 0 minutes, so the leftover seconds do not show.
        IFormView form = open("project", apply.getPkValue(), "replydate", new Date(System.currentTimeMillis() + 172830000L));
        assertEquals("Li Supplier A", value(form, "linkman"));
        assertEquals("2天0小时0分", value(form, "dateto"));
        assertEquals("Lot 1", form.getModel().getEntryRowEntity("entrypackage", 0).getString("packagename.packagename"));
        assertTrue(form.hidden.isEmpty());
        assertEquals("A", value(form, "enrollstatus"));
        // After the project is saved with managetype "1", a newly opened form without replydate is
        // expected to fill one in, more than 29 days ahead, and to hide dateto and the package
        // tab.
        apply.set("managetype", "1");
        BusinessDataServiceHelper.save(apply);
        form = open("project", apply.getPkValue());
        // Only a lower bound is checked: replydate must lie after now plus 29 × 86400000 ms.
        assertTrue(((Date) value(form, "replydate")).after(new Date(System.currentTimeMillis() + 29 * 86400000L)));
        assertTrue(form.hidden.containsAll(Arrays.asList("dateto", "tabpackage")));
        // A context for user 0 with user type "2" is expected to give the tip that no supplier is
        // available and to leave supplier empty.
        RequestContext.set(new RequestContext(0L, "2"));
        form = open("project", apply.getPkValue());
        assertEquals("无可用的供应商，请联系管理员。", form.messages.get(0));
        assertNull(value(form, "supplier"));
    }

    @Test
    public void earlierEnrollmentGivesContactsStatusAndTicks() {
        // An earlier src_enrollsupplier row for the first supplier on Lot 2 should give the form
        // its contact "Wang" and status "B". It should also tick row 1 (Lot 2) while row 0 (Lot 1)
        // stays unset.
        rec("src_enrollsupplier", "billid", apply, "supplier", suppliers[0], "package", lot2, "linkman", "Wang");
        IFormView form = open("project", apply.getPkValue());
        assertEquals("Wang", value(form, "linkman"));
        assertEquals("B", value(form, "enrollstatus"));
        assertNull(selected(form, 0));
        assertEquals("1", selected(form, 1));
        // A second project linked only to Lot 2 is also expected to open with its single row
        // ticked.
        DynamicObject single = rec("tnd_apply", "managetype", "2");
        rec("src_packagef7", "project", single, "package", lot2);
        assertEquals("1", selected(open("project", single.getPkValue()), 0));
    }

    @Test
    public void supplierF7ListsThePartnersSuppliersAndChangeReloadsContacts() {
        IFormView form = open("project", apply.getPkValue());
        // The supplier lookup is expected to list two rows. setValue runs outside beginInit, so
        // the change event reaches the plug-ins, which refill linkman from supplier B.
        assertEquals(2, ((BasedataEdit) form.getControl("supplier")).openF7().getListRows().size());
        form.getModel().setValue("supplier", suppliers[1].getPkValue());
        assertEquals("Li Supplier B", value(form, "linkman"));
    }

    @Test
    public void confirmWaitsForUploadsThenStoresTickedPackages() {
        IFormView form = open("project", apply.getPkValue());
        // Setting the row directly fires no change event; only the stored tick matters for
        // confirm.
        form.getModel().getEntryRowEntity("entrypackage", 1).set("isselect", true);
        // While the UploadingAtt entry for this page holds a value, confirm is expected to be
        // cancelled before saving, so the id read back stays 0.
        form.getService(IPageCache.class).put("UploadingAtt" + form.getPageId(), "[1]");
        assertFalse(form.invokeOperation("confirm").isSuccess());
        assertEquals(0L, form.getModel().getDataEntity().getLong("id"));
        // With the entry cleared, confirm goes through and the test host saves the data entity.
        // The reloaded bill's first enrollpackage row is then expected to be the ticked Lot 2.
        form.getService(IPageCache.class).put("UploadingAtt" + form.getPageId(), null);
        form.invokeOperation("confirm");
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(form.getModel().getDataEntity().getPkValue(), "tnd_bidenroll");
        assertEquals("Lot 2", stored.getDynamicObjectCollection("enrollpackage").get(0).getString("packagename"));
    }

    @Test
    public void enrollStatusRules() {
        // Case by case: the project's id in the first set with a past first date gives B, and in
        // the second set with a past second date gives C. Once isneedinvite is "2", an id in
        // neither set gives D, while an id in the second set with no dates gives A.
        Date past = new Date(0L);
        Set<Long> ids = Collections.singleton(apply.getLong("id")), none = Collections.emptySet();
        assertEquals("B", TndApplyUtils.getEnrollStatus(apply, ids, none, past, null));
        assertEquals("C", TndApplyUtils.getEnrollStatus(apply, none, ids, null, past));
        apply.set("isneedinvite", "2");
        assertEquals("D", TndApplyUtils.getEnrollStatus(apply, none, none, null, null));
        assertEquals("A", TndApplyUtils.getEnrollStatus(apply, none, ids, null, null));
    }
}
