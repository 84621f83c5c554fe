package com.sysavio.cms.title.search.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of search nodes on one kind of entity (for example the metadata model's Asset), joined
 * as one condition.
 */
public class SearchFieldNodeList extends SearchFieldNode {

    private Class<?> entityClazz;
    private final List<SearchFieldNode> nodeList = new ArrayList<SearchFieldNode>();

    public Class<?> getEntityClazz() {
        return entityClazz;
    }

    public void setEntityClazz(Class<?> entityClazz) {
        this.entityClazz = entityClazz;
    }

    public List<SearchFieldNode> getNodeList() {
        return nodeList;
    }
}
