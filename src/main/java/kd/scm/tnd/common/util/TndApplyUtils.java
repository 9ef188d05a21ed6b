/*
 * Works out a supplier's enrollment state for bidding projects and formats the time left before a
 * deadline. getEnrollIds and getInviteIds each run one query covering a batch of suppliers and
 * projects. getEnrollStatus then checks one project against those two sets, so a whole page of
 * projects needs only these two queries.
 */
package kd.scm.tnd.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 招标——投标报名工具
 */
public class TndApplyUtils {

    /** 报名状态：待报名、已报名、已截止、未受邀 */
    public static final String ENROLL_TODO = "A";
    public static final String ENROLL_DONE = "B";
    public static final String ENROLL_CLOSED = "C";
    public static final String ENROLL_UNINVITED = "D";

    /**
     * Calendar carries overflow across months and years, so adding 1 day to the last day of a
     * month lands on the first day of the next; a negative count moves backwards.
     */
    public static Date getDateByOffsetDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 剩余时间文本，如“2天3小时15分”；已过期为0
     */
    public static String getDatePoor(Date endDate, Date nowDate) {
        // The gap is clamped at zero and floored to whole minutes. With 3 days, 2 hours, 5 minutes
        // and 30 seconds left this is 4445 minutes, shown as 4445/1440 = 3 days, 4445%1440/60 = 2
        // hours and 4445%60 = 5 minutes. The format text is loaded by resource key, so any
        // translation has to keep three %s slots in that order.
        long minutes = Math.max(0L, endDate.getTime() - nowDate.getTime()) / 60000L;
        return String.format(ResManager.loadKDString("%s天%s小时%s分", "TndApplyUtils_0", "scm-tnd-common"),
                minutes / 1440L, minutes % 1440L / 60L, minutes % 60L);
    }

    /**
     * 供应商已报名的项目
     */
    public static Set<Long> getEnrollIds(List<Long> supplierIds, List<Long> projectIds) {
        return getProjectIds("src_enrollsupplier", supplierIds, projectIds);
    }

    /**
     * 供应商受邀的项目
     */
    public static Set<Long> getInviteIds(List<Long> supplierIds, List<Long> projectIds) {
        return getProjectIds("src_invitesupplier", supplierIds, projectIds);
    }

    /**
     * Returns the billid of each row in the entity that matches both lists, as a set; a project
     * matched by several suppliers appears once.
     */
    private static Set<Long> getProjectIds(String entity, List<Long> supplierIds, List<Long> projectIds) {
        QFilter qFilter = new QFilter("billid", "in", projectIds).and("supplier", "in", supplierIds);
        return QueryServiceHelper.query(entity, "billid", qFilter.toArray()).stream().map(e -> e.getLong("billid"))
                .collect(Collectors.toSet());
    }

    /** 报名状态：已报名；过了回复（或投标截止）日期已截止；邀请招标（isneedinvite为2）未受邀；否则待报名 */
    public static String getEnrollStatus(DynamicObject billObj, Set<Long> enrollIds, Set<Long> inviteIds,
            Date replyDate, Date stopBidDate) {
        // The order of checks decides the result: enrolled beats a passed deadline, and a passed
        // deadline beats the invitation check, so an uninvited project past its date shows as
        // closed.
        long projectId = billObj.getLong("id");
        if (enrollIds.contains(projectId)) {
            return ENROLL_DONE;
        }
        // A reply date, when present, replaces the bid stop date even if it is later; when both
        // are null the project is never closed.
        Date endDate = null == replyDate ? stopBidDate : replyDate;
        if (null != endDate && endDate.before(TimeServiceHelper.now())) {
            return ENROLL_CLOSED;
        }
        if ("2".equals(billObj.getString("isneedinvite")) && !inviteIds.contains(projectId)) {
            return ENROLL_UNINVITED;
        }
        return ENROLL_TODO;
    }
}
