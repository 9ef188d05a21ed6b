// Stand-in of the host platform: a form view. It runs the plug-ins named in forms/<formId>.properties in
// the host's order, runs operations, and records what the form shows for the host to read.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforePackageDataEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IFormView {
    private static final Map<String, IFormView> PAGES = new ConcurrentHashMap<>();
    private static final AtomicInteger PAGE_IDS = new AtomicInteger();

    private final FormShowParameter param;
    private final IFormView parent;
    private final Properties meta = new Properties();
    private final String pageId = "page" + PAGE_IDS.incrementAndGet();
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final IPageCache pageCache = new IPageCache();
    private DynamicObjectCollection listRows;
    private Object[] selectedPks = new Object[0];
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;
    public final List<String> messages = new ArrayList<>();
    public final List<String> hidden = new ArrayList<>();
    public final List<IFormView> shown = new ArrayList<>();

    private IFormView(FormShowParameter param, IFormView parent) throws Exception {
        this.param = param;
        this.parent = parent;
        java.io.InputStream in = getClass().getResourceAsStream("/forms/" + param.getFormId() + ".properties");
        if (in != null) {
            meta.load(new java.io.InputStreamReader(in, "UTF-8"));
        }
        model = new AbstractFormDataModel(this, param.getFormId());
        for (String name : meta.getProperty("plugins", "").split(",")) {
            if (!name.trim().isEmpty()) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.trim()).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            }
        }
    }

    /** The host opens a form: plug-ins created, listeners registered, data created or loaded, bound. */
    public static IFormView open(FormShowParameter param, IFormView parent) {
        try {
            IFormView view = new IFormView(param, parent);
            PAGES.put(view.pageId, view);
            EventObject e = new EventObject(view);
            view.plugins.forEach(AbstractFormPlugin::initialize);
            view.plugins.forEach(p -> p.registerListener(e));
            if (param instanceof ListShowParameter) {
                view.loadList();
            } else if (param.getPkId() != null) {
                view.model.setDataEntity(BusinessDataServiceHelper.loadSingle(param.getPkId(), view.model.getEntityName()));
            } else {
                view.plugins.forEach(p -> p.afterCreateNewData(e));
            }
            view.bind();
            return view;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void bind() {
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    private void loadList() {
        List<QFilter> filters = new ArrayList<>();
        filters.add(((ListShowParameter) param).getListFilterParameter().getFilter());
        SetFilterEvent filterEvent = new SetFilterEvent(filters);
        listPlugins().forEach(p -> p.setFilter(filterEvent));
        listRows = new DynamicObjectCollection();
        listRows.addAll(BusinessDataServiceHelper.select(model.getEntityName(), filters.toArray(new QFilter[0]), null));
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(listRows);
        listPlugins().forEach(p -> p.beforePackageData(packageEvent));
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    public OperationResult invokeOperation(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(key));
        plugins.forEach(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult(!before.isCancel());
        if (before.isCancel()) {
            return result;
        }
        // Only a few keys act in this stub: submit, audit and unaudit set the status field named
        // in the form's properties, and save and confirm store the record. Refresh reloads and
        // close closes; the platform instead runs the operation configured for the key.
        String status = "submit".equals(key) ? "B" : "audit".equals(key) ? "C" : "unaudit".equals(key) ? "A" : null;
        if (status != null && meta.getProperty("status") != null) {
            model.getDataEntity().set(meta.getProperty("status"), status);
        }
        if (status != null || "save".equals(key) || "confirm".equals(key)) {
            SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
        } else if ("refresh".equals(key) && listRows != null) {
            loadList();
        } else if ("refresh".equals(key) && model.getDataEntity().getLong("id") != 0L) {
            model.setDataEntity(BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), model.getEntityName()));
            bind();
        } else if ("close".equals(key)) {
            close();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        closed = true;
        PAGES.remove(pageId);
        CloseCallBack callBack = param.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent closedEvent = new ClosedCallBackEvent(callBack.getActionId(), returnData);
            parent.plugins.forEach(p -> p.closedCallBack(closedEvent));
        }
    }

    /** Opens a child form with this view as parent; a target page id that is still open shows that page again. */
    public IFormView showForm(FormShowParameter child) {
        IFormView view = child.getPageId() == null ? null : PAGES.get(child.getPageId());
        view = view != null ? view : open(child, this);
        shown.add(view);
        return view;
    }

    /** The host answers the last confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(confirm.getCallBackId(), result);
        plugins.forEach(p -> p.confirmCallBack(e));
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> meta.containsKey("entry." + k) ? new EntryGrid(k, this)
                : meta.containsKey("ref." + k) || meta.containsKey("mref." + k) ? new BasedataEdit(k, this)
                : ("," + meta.getProperty("countdown", "") + ",").contains("," + k + ",") ? new CountDown(k, this)
                : new Control(k, this));
    }

    /**
     * The type is ignored in this stub and the page cache comes back for any class; the platform
     * returns the service for the requested type.
     */
    public IPageCache getService(Class<?> type) {
        return pageCache;
    }

    public String meta(String key) {
        return meta.getProperty(key);
    }

    public List<String> metaKeys() {
        return new ArrayList<>(meta.stringPropertyNames());
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public IFormView getParentView() {
        return parent;
    }

    public String getPageId() {
        return pageId;
    }

    public FormShowParameter getFormShowParameter() {
        return param;
    }

    public DynamicObjectCollection getListRows() {
        return listRows;
    }

    public Object[] getSelectedPks() {
        return selectedPks;
    }

    public void select(Object... pks) {
        selectedPks = pks;
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Does nothing in this stub; the platform sends the named field or control to the client
     * again.
     */
    public void updateView(String key) {
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            hidden.remove(key);
            if (!visible) {
                hidden.add(key);
            }
        }
    }

    public void showMessage(String title, String message, MessageTypes type) {
        messages.add(title + ": " + message);
    }

    public void showTipNotification(String message) {
        messages.add(message);
    }

    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add(message);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        messages.add(message);
        confirm = listener;
    }
}
