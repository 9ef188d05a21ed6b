// Replacement of the purchasing application's shared library (not to be had here): an extension plug-in run on a context.
package kd.scm.pds.common.extplugin;

public interface IExtPluginHandler extends IExtendPlugin {
    void process(ExtPluginContext context);
}
