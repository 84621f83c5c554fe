package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A named value set on a container (a partner or service).
 */
public class ContainerProperty implements Serializable {

    private static final long serialVersionUID = 135162623007342704L;

    private Long id;
    private String name;
    private String value;
    private Context context;

    public ContainerProperty() {
    }

    public ContainerProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The context of the container the property is set on. */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
