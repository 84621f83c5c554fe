/* Stand-in for the platform's link of a partner context to a site (the context's container). */
package com.ericsson.cms.sites.core.entities;

public class SiteContext {

    private Object container;

    public Object getContainer() {
        return container;
    }

    public void setContainer(Object container) {
        this.container = container;
    }
}
