/*
 * Checks that validating an update which gives a stored content class its first reference title
 * fills in the id of each allowed content class from its name. A proxy stands in for the content
 * class service; it is put into the default service registry before each test and taken out after
 * it, so the validator finds it there. The update carries id 0 for "Series", so only the stub's
 * name lookup can supply the expected 9.
 */
package com.sysavio.content.contentclass.util;

import static org.junit.Assert.assertEquals;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ContentClassValidator checks an update of a content class's allowed content classes against the
 * stored class.
 */
public class ContentClassValidatorTest {

    @Before
    public void registerContentClassService() {
        ContentClass stored = contentClass(5, "Episodes");
        stored.setMetadata(new ContentClassMetadata());
        // Each call to the proxy is answered by method name: "Episodes" gives the stored class,
        // whose metadata has no reference title set, "Series" gives id 9, and any other name or
        // method gets null.
        Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IContentClassService.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getContentClassType":
                        return new ContentClassType(1L, "Title group", true);
                    case "getContentClassByName":
                        return "Episodes".equals(args[0]) ? stored : null;
                    case "getContentClassIdByName":
                        return "Series".equals(args[0]) ? 9L : null;
                    default:
                        return null;
                    }
                });
        // The cast only succeeds if IContentClassService extends Service, because the proxy
        // implements nothing else.
        ServiceRegistry.getDefault().register(IContentClassService.class.getName(), (Service) service);
    }

    @After
    public void removeContentClassService() {
        // Unregistering keeps the stub out of the shared default registry for later tests in the
        // same JVM.
        ServiceRegistry.getDefault().unregister(IContentClassService.class.getName());
    }

    @Test
    public void theFirstReferenceTitleCanBeAddedToAStoredClass() throws Exception {
        ContentClass update = contentClass(5, "Episodes");
        ReferenceTitle referenceTitle = new ReferenceTitle();
        referenceTitle.getAllowedContentClasses().add(contentClass(0, "Series"));
        update.setMetadata(new ContentClassMetadata());
        update.getMetadata().setReferenceTitle(referenceTitle);

        ContentClassValidator.validate(update);

        assertEquals(9L, referenceTitle.getAllowedContentClasses().get(0).getId());
    }

    private static ContentClass contentClass(long id, String name) {
        ContentClass cc = new ContentClass();
        cc.setId(id);
        cc.setName(name);
        cc.setType(ContentClass.Type.Content);
        return cc;
    }
}
