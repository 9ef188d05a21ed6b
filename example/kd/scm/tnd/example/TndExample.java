/*
 * Builds sample records and saves them through BusinessDataServiceHelper, then drives forms as a
 * user would. Each form is opened with a show parameter, given a selection or field values, sent
 * an operation, and its data printed. main first seeds the data: a signed-in user, a project with
 * two competing quote bills, an enrollment, a flow configuration, a qualification bill and an
 * apply record. It then opens the quote bill list, the hall that list shows, the qualification
 * bill, the enrollment form and the project list, in that order. signIn sets the request context,
 * which stays in place for everything run after it.
 */
package kd.scm.tnd.example;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The host's part: puts records into the store, opens each plug-in's form, runs one operation and prints
 * the form. Its record builders serve the tests too.
 */
public class TndExample {

    /**
     * Takes field names and values in alternating pairs, so rec("x", "name", "A", "qty", 10) sets
     * name to A and qty to 10. A list of odd length runs past its end on the last name, and a name
     * that is not a String fails the cast. The record is saved before it is returned, and later
     * code in this file reads its primary key, as aptitude does for the reply bill.
     */
    public static DynamicObject rec(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        BusinessDataServiceHelper.save(obj);
        return obj;
    }

    /**
     * Only wraps rows that are already built and does not save the collection; the record that
     * takes it as a field value is the one saved through rec.
     */
    public static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            collection.add(row);
        }
        return collection;
    }

    /** Signs in a new user whose business partner has a valid and a disabled supplier. */
    public static DynamicObject[] signIn(String userType) {
        DynamicObject partner = rec("bos_bizpartner", "name", "Partner");
        // A bos_bizpartneruser record links the new user to the partner, so the suppliers created
        // below belong to that user's partner.
        long user = rec("bos_user", "usertype", userType).getLong("id");
        rec("bos_bizpartneruser", "user", user, "bizpartner", partner);
        // The request context is replaced before the suppliers are built, and every form opened
        // afterwards runs as this user and user type; calling signIn again replaces it once more.
        RequestContext.set(new RequestContext(user, userType));
        // Index 0 is the supplier with enable "1" and index 1 the one with "0"; main and the tests
        // only use index 0.
        return new DynamicObject[] {supplier("Supplier A", partner, "1"), supplier("Supplier B", partner, "0")};
    }

    /**
     * Contact fields are derived from the name, so "Supplier A" gets linkman "Li Supplier A" and
     * credit code "91-Supplier A".
     */
    public static DynamicObject supplier(String name, Object partner, String enable) {
        return rec("bd_supplier", "name", name, "bizpartner", partner, "enable", enable, "linkman", "Li " + name,
                "duty", "Sales", "phone", "0571-1", "email", "sales@example.com", "address", "1 Main St",
                "societycreditcode", "91-" + name);
    }

    /** A price-down (type A) bidding project, turn ending in an hour, 5% ratio, difference 10. */
    public static DynamicObject project(String openStatus) {
        // The turn end is fixed at creation time, 3600000 ms after now, so a hall opened straight
        // away counts down from about 3600 seconds. openStatus comes from the caller, and main and
        // the tests both pass "B".
        return rec("tnd_project", "name", "Pump tender", "bidname", "Pump tender", "vietype", "A", "viepattern", "1",
                "vieratio", 5, "viediffer", 10, "tndrefreshtimes", 30, "openstatus", openStatus, "tendertype", "1",
                "vieenddate", new Date(System.currentTimeMillis() + 3600000L));
    }

    /**
     * Builds one row of 10 units at the given price with amount 10 × price, so a price of 100
     * gives 1000, and files it under turn 1 of the project for that supplier.
     */
    public static DynamicObject quoteBill(DynamicObject project, DynamicObject supplier, int price) {
        DynamicObject row = rec("entryentity", "material", "Pump", "qty", 10, "price", price, "amount", 10 * price);
        return rec("tnd_quotebill", "project", project, "supplier", supplier, "vieturns", 1, "entryentity", rows(row));
    }

    /** A qualification task with index rows of item types 1 to 4, and its reply bill (same id). */
    public static DynamicObject aptitude(DynamicObject project, DynamicObject supplier) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int type = 1; type <= 4; type++) {
            // Only item type 1 gets the basedata value type; types 2 to 4 are text, and all four
            // point at bd_currency as their value object.
            DynamicObject index = rec("src_aptitudeindex", "name", "Index " + type, "itemtype", String.valueOf(type),
                    "valuetype", type == 1 ? "basedata" : "text", "valuebizobject", "bd_currency");
            rows.add(rec("entryentity", "index", index, "indexscore", 10, "entrystatus", "A"));
        }
        DynamicObject task = rec("src_aptitudetask", "project", project, "supplier", supplier, "entryentity", rows);
        // The reply bill reuses the task's primary key, so loading that one id from
        // src_aptitudetask or from tnd_aptitudebill reaches the matching pair.
        return rec("tnd_aptitudebill", "id", task.getPkValue(), "project", project, "supplier", supplier,
                "cfmstatus", "A", "cfmstatus_sup", "A", "cfmstatus_pur", "A");
    }

    /**
     * Creates four business nodes, taking each number and name from the pairs in defs, and links
     * them in that order as entry rows of a flow configuration whose issupplier and tendertype are
     * both "1".
     */
    public static DynamicObject flowConfig() {
        DynamicObjectCollection nodes = new DynamicObjectCollection();
        String[][] defs = {{"34", "邀请"}, {"36", "报名"}, {"40", "报价"}, {"99", "归档"}};
        for (String[] def : defs) {
            nodes.add(rec("entrynode", "biznode", rec("pds_biznode", "number", def[0], "name", def[1])));
        }
        return rec("pds_flowconfig", "issupplier", "1", "tendertype", "1", "entrynode", nodes);
    }

    /**
     * Custom parameters come in name/value pairs, as in rec; open(p, "tnd_bidenroll", "tnd", null,
     * "project", id) sets a single parameter named project. main passes a null pk for list forms
     * and for new bills.
     */
    public static IFormView open(FormShowParameter param, String formId, String appId, Object pk, Object... params) {
        param.setFormId(formId);
        param.setAppId(appId);
        param.setPkId(pk);
        for (int i = 0; i < params.length; i += 2) {
            param.setCustomParam((String) params[i], params[i + 1]);
        }
        return IFormView.open(param, null);
    }

    /**
     * Shrinks a value for printing. A collection becomes a list of field maps, one per row; a
     * record becomes its name, or "#" plus its primary key when it has no name; anything else is
     * returned unchanged. brief and fields call each other, so nested rows are printed to any
     * depth while referenced records stop at their name.
     */
    private static Object brief(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(TndExample::fields).collect(Collectors.toList());
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            return obj.get("name") != null ? obj.get("name") : "#" + obj.getPkValue();
        }
        return value;
    }

    /**
     * A LinkedHashMap keeps the fields in the order values() yields them.
     */
    private static Map<String, Object> fields(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        obj.values().forEach((k, v) -> map.put(k, brief(v)));
        return map;
    }

    /**
     * A list form prints its rows and any other form prints its data entity. The closed flag, the
     * messages and the hidden controls follow, so one call shows the whole visible result of an
     * operation.
     */
    private static void print(String title, IFormView view) {
        System.out.println("== " + title + (view.isClosed() ? " (closed)" : ""));
        System.out.println(view.getListRows() != null ? brief(view.getListRows()) : fields(view.getModel().getDataEntity()));
        System.out.println("messages=" + view.messages + " hidden=" + view.hidden);
    }

    public static void main(String[] args) {
        DynamicObject[] suppliers = signIn("2");
        DynamicObject project = project("B");
        DynamicObject bill = quoteBill(project, suppliers[0], 100);
        // The rival bids 95 against our 100, which is what the hall then shows as the best price.
        quoteBill(project, rec("bd_supplier", "name", "Rival"), 95);
        // The enrollment is marked isconfirm, which is the condition TndListFilterUtil queries
        // for.
        rec("src_enrollsupplier", "billid", project, "supplier", suppliers[0], "isconfirm", true, "bizstatus", "C");
        flowConfig();

        // The hall is reached through the list: a row is selected, viehall is run, and the hall is
        // taken as the first form the list showed.
        IFormView list = open(new ListShowParameter(), "tnd_quotebill", "tnd", null);
        list.select(bill.getPkValue());
        list.invokeOperation("viehall");
        print("tnd_quotebill: viehall", list);
        IFormView hall = list.shown.get(0);
        // sub lowers each price from the last bid by the project's 5% ratio, so 100 becomes 95,
        // before commit stores it.
        hall.invokeOperation("sub");
        hall.invokeOperation("commit");
        print("tnd_vie_online: sub, commit", hall);

        DynamicObject reply = aptitude(project, suppliers[0]);
        IFormView aptitude = open(new FormShowParameter(), "tnd_aptitudebill", "tnd", reply.getPkValue());
        aptitude.getModel().setValue("aptitudereply", "ISO 9001", 1);
        aptitude.invokeOperation("audit");
        print("tnd_aptitudebill: audit", aptitude);

        DynamicObject apply = rec("tnd_apply", "name", "Pump tender", "managetype", "2");
        rec("src_packagef7", "project", apply, "package", rec("src_package", "name", "Lot 1", "packagename", "Lot 1"));
        // billdate and replydate go in as custom parameters, with the reply date 90000000 ms, or
        // 25 hours, after now.
        IFormView enroll = open(new FormShowParameter(), "tnd_bidenroll", "tnd", null, "project", apply.getPkValue(),
                "billdate", new Date(), "replydate", new Date(System.currentTimeMillis() + 90000000L));
        enroll.invokeOperation("confirm");
        print("tnd_bidenroll: confirm", enroll);

        IFormView projects = open(new ListShowParameter(), "tnd_project", "tnd", null);
        projects.invokeOperation("refresh");
        print("tnd_project: refresh", projects);
    }
}
