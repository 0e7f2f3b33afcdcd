// Stand-in for the ymlite library (dev.aldavia.ymlite), written for this project: only the members
// that library manager calls. The YAML reading and writing is SnakeYAML's.
package dev.aldavia.ymlite.node;

/**
 * One node of a YAML tree: a name and either a scalar value or child nodes.
 */
public class YmlNode {
    private final String name;
    private final YmlNodes children = new YmlNodes();
    private Object value;

    /**
     * Constructs a node without a value or children.
     *
     * @param name The node's key; an index for a sequence item.
     */
    public YmlNode(String name) {
        this.name = name;
    }

    /**
     * @return The node's key.
     */
    public String getName() {
        return name;
    }

    /**
     * @return The scalar value (a String when read from a file), or null for a section.
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value The scalar value.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return The child nodes, empty for a scalar.
     */
    public YmlNodes getChildren() {
        return children;
    }
}
