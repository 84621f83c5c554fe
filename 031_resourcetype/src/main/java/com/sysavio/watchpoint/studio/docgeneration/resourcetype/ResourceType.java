/*
 * Plain data holder for one resource type, with package-visible fields and no methods.
 */
package com.sysavio.watchpoint.studio.docgeneration.resourcetype;

import java.util.ArrayList;
import java.util.List;

public class ResourceType {

    String id;
    String name;
    String description;
    String connectionString;
    String connectionStringHB;
    /**
     * Raw, untyped list that starts empty rather than null.
     */
    List messageNodes = new ArrayList();


}
