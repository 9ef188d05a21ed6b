// Replacement of a shared purchasing library: marks an extension plug-in.
package kd.scm.pds.common.extplugin;

import java.io.Serializable;

public interface IExtendPlugin extends Serializable {
}
