// Replacement of the purchasing application's shared library (not to be had here): marks an extension plug-in.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtendPlugin extends Serializable {
}
