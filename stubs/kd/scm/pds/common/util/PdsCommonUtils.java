// Replacement of a shared purchasing library: common helpers of the purchasing forms.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.BizPartnerUtil;

public class PdsCommonUtils {
    public static final String SUPPLIER_USER_TYPE = "2";

    public static String object2String(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static long object2Long(Object value) {
        value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParams().get(key);
    }

    public static String getPageIdKey(IFormView view, String entity, String key) {
        return (view == null ? "" : view.getPageId()) + '|' + entity + '|' + key;
    }

    public static List<Long> getSupplierByUserOfBizPartner() {
        return BizPartnerUtil.getSupplierByUserOfBizPartner(null, null);
    }

    public static void refreshParentView(IFormView view) {
        IFormView parent = view.getParentView();
        if (parent != null && !parent.isClosed()) {
            parent.invokeOperation("refresh");
        }
    }

    /** The tender side: the tender app, or a supplier's user. */
    public static boolean isTnd(String appId, String userType) {
        return "tnd".equals(appId) || SUPPLIER_USER_TYPE.equals(userType);
    }

    public static DynamicObjectCollection cloneAttachment(DynamicObject obj, String field) {
        DynamicObjectCollection clone = new DynamicObjectCollection();
        DynamicObjectCollection attachments = obj.getDynamicObjectCollection(field);
        if (attachments != null) {
            for (DynamicObject attachment : attachments) {
                DynamicObject copy = attachment.copy();
                copy.set("id", 0L);
                clone.add(copy);
            }
        }
        return clone;
    }

    public static void setTableValueSetterValue(TableValueSetter setter, DynamicObject row, List<String> properties,
            int index) {
        setter.set("id", row.getPkValue(), index);
        properties.forEach(p -> setter.set(p, row.get(p), index));
    }

    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target, List<String> properties,
            Set<String> excludedFields, int row) {
        properties.stream().filter(p -> !excludedFields.contains(p)).forEach(p -> target.set(p, source.get(p)));
    }

    public static void saveDynamicObjects(DynamicObject... objs) {
        SaveServiceHelper.save(objs);
    }

    public static Set<String> buildSet(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
