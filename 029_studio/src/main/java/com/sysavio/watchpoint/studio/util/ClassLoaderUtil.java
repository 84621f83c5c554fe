package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

/**
 * Utility class for loading classes from configured string class names.
 */
public final class ClassLoaderUtil {
	
    /**
     * Private constructor to prevent instantiation of this
     * utility class.
     */
	private ClassLoaderUtil() {
		// nothing to do
	}
	
    /**
     * Uses the factory class method to attempt to create a factory instance
     * from the given class name.
     * 
     * @param <T> the factory class type
     * @param factoryClassName the factory class name
     * @param factoryType the factory class type
     * @return the factory instance
     */
    public static <T> T createFactoryInstance(String factoryClassName,
                                              Class<T> factoryType) {
        
        try {            
            // Needs a public no-argument constructor on the named class; the cast to T is
            // unchecked, so a class of the wrong type only fails where the result is first used as
            // T.
            final Class clazz = Class.forName(factoryClassName);
            
            @SuppressWarnings("unchecked")
            final T factoryInstance = (T) clazz.newInstance();
            
            return factoryInstance;
            
        } catch (Exception ex) {
            // Any failure, including a missing class or a failing constructor, is rethrown
            // unchecked with the expected type's simple name for context.
            final String factoryName =
                    factoryType.getSimpleName();
            
            final String msg = "Failed to instantiate the "
                + factoryName + " implementation: " + factoryClassName;
            throw new StudioRuntimeException(msg, ex);
        }        
    }

    /**
     * Creates the named factory with the public constructor that takes the given arguments.
     */
    public static <T> T createFactoryInstance(String factoryClassName, Class<T> factoryType, Object... args) {
        try {
            final Class<?> clazz = Class.forName(factoryClassName);
            for (java.lang.reflect.Constructor<?> constructor : clazz.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length != args.length) {
                    continue;
                }
                boolean matches = true;
                for (int i = 0; i < types.length; i++) {
                    if (args[i] != null && !java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                        matches = false;
                    }
                }
                if (matches) {
                    return factoryType.cast(constructor.newInstance(args));
                }
            }
            throw new NoSuchMethodException("No constructor of " + factoryClassName + " takes the given arguments");
        } catch (Exception ex) {
            throw new StudioRuntimeException("Failed to instantiate the " + factoryType.getSimpleName()
                + " implementation: " + factoryClassName, ex);
        }
    }
}
