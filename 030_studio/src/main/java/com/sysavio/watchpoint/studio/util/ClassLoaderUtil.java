package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.reflect.ConstructorUtils;

/**
 * A utility class to dynamically load a java class. Useful for factory method
 * implementations that return factory objects by dynamically loading factory
 * objects from java class names.
 * 
 *
 */
public final class ClassLoaderUtil {

    /**
     * Prevent instantiation of this class.
     */
    private ClassLoaderUtil() {
        
    }
    
    /**
     * Creates a factory instance using the specified name. This method invokes
     * the default, parameterless constructor of a class or a constructor with
     * specified construction parameters. Throws an exception if it is not found
     * using the current class loaders.
     * 
     * @param factoryClassName
     *            is the java class name of the class to instantiate.
     * 
     * @param factoryType
     *            is the class of the factory to create.
     * 
     * @param constructionParams
     *            an optional list of construction parameters. If given that
     *            those parameters and types must match a constructor of the
     *            factory class.
     * 
     * @return a newly created instance of the specified factory class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createFactoryInstance(final String factoryClassName,
                                              final Class<T> factoryType,
                                              final Object ... constructionParams){
        // Every failure, including a missing class, no matching constructor or a constructor that
        // throws, is rethrown below as StudioRuntimeException.
        try {
            Class<?> clazz = Class.forName(factoryClassName);
            
            Object factoryInstance = null;
            // With a varargs parameter, a call with no extra arguments passes an empty array, not
            // null. That path looks up a public no-argument constructor through getConstructor.
            if (constructionParams != null) {
                // store the types by analyzing the instances that were passed to
                // us
                List<Class<? extends Object>> types = new ArrayList<Class<? extends Object>>();
                for (Object instance : constructionParams) {
                    // A null element throws NullPointerException here, which ends in the wrapped
                    // failure.
                    types.add(instance.getClass());
                }

                // grab the constructor whose parameters match the construction
                // params, a primitive parameter taking its boxed value
                Constructor<?> constructor = ConstructorUtils.getMatchingAccessibleConstructor(clazz, types.toArray(new Class[0]));
                factoryInstance = constructor
                        .newInstance(constructionParams);
            } else {
                // default, parameterless constructor
                factoryInstance = clazz.newInstance();
            }

            // Unchecked cast, so a class that is not a factoryType fails at the caller's use site,
            // not here.
            return (T) factoryInstance;
        } catch (Exception ex) {
            // factoryType is used only to name the type in the error message.
            String factoryName = factoryType.getSimpleName();
            String msg = "Failed to instantiate the " + factoryName
                    + " implementation: " + factoryClassName;
            throw new StudioRuntimeException(msg, ex);
        }
    }

}
