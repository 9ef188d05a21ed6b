// Replacement of a shared purchasing library: finds extension plug-ins registered under their simple names (extplugins.properties).
package kd.scm.pds.common.extplugin;

import java.io.IOException;
import java.util.Properties;

public class ExtPluginFactory {
    private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();
    private final Properties registry = new Properties();

    private ExtPluginFactory() {
        try {
            registry.load(ExtPluginFactory.class.getResourceAsStream("/extplugins.properties"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ExtPluginFactory getInstance() {
        return INSTANCE;
    }

    public Object getExtPluginInstance(String name) {
        String className = registry.getProperty(name);
        try {
            return className == null ? null : Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void executeExtplugin(String name, ExtPluginContext context, boolean isStandard) {
        Object plugin = INSTANCE.getExtPluginInstance(name);
        if (plugin != null) {
            ((IExtPluginHandler) plugin).process(context);
        }
    }
}
