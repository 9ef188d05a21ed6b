/*
 * Runs the bidding hall form through a PdsVieContext. initVieStatic copies this supplier's turn
 * quote into the form entry, while initVieDynamic and refreshRank read every quote bill of the
 * turn to fill best prices, the countdown and the rank. verifyQuote leaves its verdict in the
 * context's verify flag and message, and commitQuote does not read that flag, so the caller
 * decides whether to commit. Each form row keeps the stored row's id and its last price;
 * verification compares against that price and commit uses the id to find the stored row. The two
 * refresh methods build a fresh context through TndVieFactory on every call.
 */
package kd.scm.tnd.common.vie;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 竞价大厅：报价的加载、校验、提交、排名与调价。竞价类型A为降价竞价（价低者优），其余为升价竞价
 */
public class TndVieFacade {

    private static final String ENTRY = "entryentity";

    private static final String PATTERN_RATIO = "1";

    /** 静态数据：本供应商本轮报价单的报价行 */
    public static void initVieStatic(PdsVieContext context) {
        // Existing rows are deleted first so a reload does not add a second copy; with no quote
        // bill the entry stays empty.
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        model.deleteEntryData(ENTRY);
        DynamicObject quoteBill = PdsVieHelper.getQuoteBill(context);
        if (null == quoteBill) {
            return;
        }
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (DynamicObject row : quoteBill.getDynamicObjectCollection(ENTRY)) {
            // The stored row id is kept so commitQuote can match rows, and the stored price fills
            // both lastprice and price, so an untouched row counts as unchanged in verifyQuote.
            ts.set("id", row.getPkValue(), index);
            ts.set("material", row.get("material"), index);
            ts.set("qty", row.get("qty"), index);
            ts.set("lastprice", row.get("price"), index);
            ts.set("price", row.get("price"), index);
            ts.set("amount", row.get("amount"), index);
            index++;
        }
        model.batchCreateNewEntryRow(ENTRY, ts);
    }

    /** 动态数据：各报价行本轮的最优价，以及本轮剩余秒数 */
    public static void initVieDynamic(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        boolean isDown = isPriceDown(model);
        // Rows of every quote bill in the turn are keyed by material text. When two rows share a
        // material the merge keeps the better price, so bids of 100 and 95 in a price-down turn
        // give 95.
        Map<String, BigDecimal> bestPrices = Arrays.stream(turnQuoteBills(context))
                .flatMap(e -> e.getDynamicObjectCollection(ENTRY).stream()).collect(Collectors.toMap(
                        e -> e.getString("material"), e -> e.getBigDecimal("price"),
                        (a, b) -> isBetter(a, b, isDown) ? a : b));
        for (DynamicObject row : model.getEntryEntity(ENTRY)) {
            // A form row whose material has no bid in the turn gets a null best price.
            row.set("bestprice", bestPrices.get(row.getString("material")));
        }
        Date endDate = model.getDataEntity().getDate("vieenddate");
        // Seconds left are truncated, then clamped at zero for a past end date, and are zero when
        // there is no end date; with about an hour left this comes to nearly 3600.
        long seconds = endDate == null ? 0L : (endDate.getTime() - TimeServiceHelper.now().getTime()) / 1000L;
        CountDown countDown = context.getView().getControl("countdownap");
        countDown.setDuration((int) Math.max(0L, seconds));
    }

    /** 本供应商在本轮报价中的排名（按报价总额） */
    public static void refreshRank(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        boolean isDown = isPriceDown(model);
        // The rank is 1 plus the number of bills with a strictly better total, so equal totals
        // share a rank. In a price-down turn, totals of 1000 for us and 950 for the rival give
        // rank 2. If this supplier has no bill in the turn, the rank is left as it was.
        DynamicObject[] quoteBills = turnQuoteBills(context);
        Arrays.stream(quoteBills).filter(e -> e.getLong("supplier") == context.getSupplierId()).findFirst()
                .map(TndVieFacade::total).ifPresent(own -> model.getDataEntity().set("rank",
                        1 + Arrays.stream(quoteBills).filter(e -> isBetter(total(e), own, isDown)).count()));
    }

    /** 提交前校验：本轮未结束、报价有变化、变化的报价优于上次报价 */
    public static void verifyQuote(PdsVieContext context) {
        // verify starts false, so every early return below leaves it false.
        context.setVerify(false);
        IDataModel model = context.getView().getModel();
        DynamicObject quoteBill = PdsVieHelper.getQuoteBill(context);
        Date endDate = model.getDataEntity().getDate("vieenddate");
        // A missing bill, a bill marked isover and a passed end date all end the check with the
        // same message.
        if (null == quoteBill || quoteBill.getBoolean("isover")
                || (endDate != null && endDate.before(TimeServiceHelper.now()))) {
            context.setMessage(ResManager.loadKDString("本轮竞价已结束，不能提交报价。", "TndVieFacade_0", "scm-tnd-common"));
            return;
        }
        boolean isDown = isPriceDown(model);
        boolean isChanged = false;
        for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
            DynamicObject row = model.getEntryRowEntity(ENTRY, i);
            BigDecimal price = row.getBigDecimal("price");
            BigDecimal lastPrice = row.getBigDecimal("lastprice");
            // compareTo is used instead of equals so that 95 and 95.00 count as the same price.
            if (price.compareTo(lastPrice) == 0) {
                continue;
            }
            // The first row that moved the wrong way stops the check with its 1-based row number;
            // rows after it are not checked.
            if (!isBetter(price, lastPrice, isDown)) {
                context.setMessage(String.format(ResManager.loadKDString("第%s行报价必须优于上次报价。",
                        "TndVieFacade_1", "scm-tnd-common"), i + 1));
                return;
            }
            isChanged = true;
        }
        if (!isChanged) {
            context.setMessage(ResManager.loadKDString("报价未发生变化，无需提交。", "TndVieFacade_2", "scm-tnd-common"));
            return;
        }
        context.setVerify(true);
    }

    /** 提交报价：把报价行的价格与金额写回报价单 */
    public static void commitQuote(PdsVieContext context) {
        IDataModel model = context.getView().getModel();
        // Form rows are keyed by the stored row ids set in initVieStatic; stored rows with no
        // matching form row keep their old price.
        Map<Long, DynamicObject> rows = model.getEntryEntity(ENTRY).stream()
                .collect(Collectors.toMap(e -> e.getLong("id"), Function.identity()));
        DynamicObject quoteBill = PdsVieHelper.getQuoteBill(context);
        for (DynamicObject quoteRow : quoteBill.getDynamicObjectCollection(ENTRY)) {
            DynamicObject row = rows.get(quoteRow.getLong("id"));
            if (null != row) {
                quoteRow.set("price", row.get("price"));
                // The amount is recomputed as qty × price instead of being copied from the form.
                // lastprice moves to the new price, so the next verify compares against what was
                // just stored.
                quoteRow.set("amount", row.getBigDecimal("qty").multiply(row.getBigDecimal("price")));
                row.set("lastprice", row.get("price"));
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {quoteBill});
        context.setMessage(ResManager.loadKDString("报价提交成功。", "TndVieFacade_3", "scm-tnd-common"));
    }

    /** 按调价方式（为空时取页面上的：1比例，其余差价）在上次报价上涨价或降价（isSub） */
    public static void calculatePrice(IFormView view, String pattern, boolean isSub) {
        IDataModel model = view.getModel();
        DynamicObject head = model.getDataEntity();
        String viePattern = null == pattern ? head.getString("viepattern") : pattern;
        for (DynamicObject row : model.getEntryEntity(ENTRY)) {
            BigDecimal lastPrice = row.getBigDecimal("lastprice");
            // With pattern "1" the step is lastPrice × vieratio / 100, so 5% of 100 is 5; with any
            // other pattern it is the fixed viediffer. The step is always applied to lastprice, so
            // pressing sub twice still gives 95 rather than 90.
            BigDecimal diff = PATTERN_RATIO.equals(viePattern)
                    ? lastPrice.multiply(head.getBigDecimal("vieratio")).divide(BigDecimal.valueOf(100))
                    : head.getBigDecimal("viediffer");
            // The result is rounded half-up to two decimals: 5% off 33.33 is 33.33 − 1.6665 =
            // 31.6635, which is stored as 31.66.
            BigDecimal price = (isSub ? lastPrice.subtract(diff) : lastPrice.add(diff)).setScale(2, RoundingMode.HALF_UP);
            row.set("price", price);
            row.set("amount", row.getBigDecimal("qty").multiply(price));
            row.set("ischanged", true);
        }
        view.updateView(ENTRY);
    }

    /** 自动刷新倒计时结束：刷新动态数据与排名 */
    public static void refreshByCountDown(IFormView view) {
        // A new context is built on each tick, so the project, turn and supplier are read again
        // from the page and the store.
        PdsVieContext context = TndVieFactory.createVieContext(view);
        initVieDynamic(context);
        refreshRank(context);
        view.updateView(ENTRY);
    }

    /** 本轮时间到：结束本轮报价，再刷新 */
    public static void refreshByTimeOut(IFormView view) {
        PdsVieContext context = TndVieFactory.createVieContext(view);
        DynamicObject[] quoteBills = turnQuoteBills(context);
        for (DynamicObject quoteBill : quoteBills) {
            // Every bill in the turn is marked over, not only this supplier's, so every later
            // submit stops in verifyQuote; the refresh then runs as on an auto-refresh tick.
            quoteBill.set("isover", true);
        }
        SaveServiceHelper.save(quoteBills);
        refreshByCountDown(view);
    }

    private static DynamicObject[] turnQuoteBills(PdsVieContext context) {
        // Loads the quote bills of all suppliers that match the turn filter from PdsVieHelper.
        return BusinessDataServiceHelper.load("tnd_quotebill", "id", PdsVieHelper.turnFilter(context).toArray(), null);
    }

    private static boolean isPriceDown(IDataModel model) {
        // The type is read through the viebill reference on the form's head; only "A" counts as
        // price-down.
        return "A".equals(model.getDataEntity().getString("viebill.vietype"));
    }

    private static boolean isBetter(BigDecimal price, BigDecimal than, boolean isDown) {
        // The comparison is strict, so an equal price is never better in either direction.
        return isDown ? price.compareTo(than) < 0 : price.compareTo(than) > 0;
    }

    private static BigDecimal total(DynamicObject quoteBill) {
        // Row amounts are summed from zero, so a bill with no rows totals 0.
        return quoteBill.getDynamicObjectCollection(ENTRY).stream().map(e -> e.getBigDecimal("amount"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
