// Stand-in of the host platform: a field of a form, known by its key.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty extends DynamicObjectType {
    public DynamicProperty(String name) {
        super(name);
    }
}
