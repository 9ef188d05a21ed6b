// Replacement of a shared purchasing library: date helpers.
package kd.scm.pds.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcDateUtils {
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(TimeServiceHelper.now());
    }

    /** History is looked up over the last year. */
    public static Date getQueryHistoryDate(ExtPluginContext context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeServiceHelper.now());
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }
}
