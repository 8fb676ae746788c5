/*
 * Describes a named field with a map of properties. Two descriptors are equal when both the name
 * and the map are equal, and the hash combines the two the same way. ofName gives an empty
 * property map. builder returns a FieldDescriptorBuilder carrying the name and a fixed kind.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String str, Map map) {
        this.name = str;
        this.properties = map;
    }

    public static FieldDescriptorBuilder builder(String str) {
        return new FieldDescriptorBuilder(str, 18);
    }

    public static FieldDescriptor ofName(String str) {
        return new FieldDescriptor(str, Collections.emptyMap());
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    @Override
    public int hashCode() {
        // 31 times the name's hash plus the map's hash, consistent with equals.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }

    public String toString() {
        // Only the property values are printed, not their keys.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}

// Builds a FieldDescriptor: the field name, and a kind.
final class FieldDescriptorBuilder {
    final String name;
    final int kind;

    FieldDescriptorBuilder(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }
}
