// Replacement of a shared purchasing library: an extension plug-in run on a context.
package kd.scm.pds.common.extplugin;

public interface IExtPluginHandler extends IExtendPlugin {
    void process(ExtPluginContext context);
}
