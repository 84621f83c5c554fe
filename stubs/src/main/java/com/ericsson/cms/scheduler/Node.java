/* Stand-in for the work-order scheduler's tree of parameter names offered to a job. */
package com.ericsson.cms.scheduler;

import java.util.ArrayList;
import java.util.List;

public class Node {

    private final String name;
    private final List<Node> children = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addChild(Node child) {
        children.add(child);
    }

    public List<Node> getChildren() {
        return children;
    }
}
