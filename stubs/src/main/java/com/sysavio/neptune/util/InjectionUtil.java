/* Stand-in for the platform's injection helper, which looks up the platform's services by their JNDI
 * names. Here the name is looked up in JNDI when a naming provider is set up; otherwise the service is
 * taken from the workflow ServiceRegistry (by the type asked for) or, for the platform services
 * themselves, from the stand-ins in this folder (see PlatformServices). */
package com.sysavio.neptune.util;

import java.lang.reflect.Method;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class InjectionUtil {

    private InjectionUtil() {
    }

    public static Object injectInstance(String name) {
        return lookupJndi(name);
    }

    public static <T> T injectInstance(String name, Class<T> type) {
        Object found = lookupJndi(name);
        if (type.isInstance(found)) {
            return type.cast(found);
        }
        found = lookupRegistry(type);
        if (found != null) {
            return type.cast(found);
        }
        return PlatformServices.get(type);
    }

    private static Object lookupJndi(String name) {
        try {
            InitialContext ctx = new InitialContext();
            try {
                return ctx.lookup(name);
            } finally {
                ctx.close();
            }
        } catch (NamingException | RuntimeException e) {
            return null;
        }
    }

    private static Object lookupRegistry(Class<?> type) {
        try {
            Class<?> registry = Class.forName("com.sysavio.workflow.core.service.ServiceRegistry");
            Object def = registry.getMethod("getDefault").invoke(null);
            Method lookup = registry.getMethod("lookup", Class.class);
            return lookup.invoke(def, type);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
