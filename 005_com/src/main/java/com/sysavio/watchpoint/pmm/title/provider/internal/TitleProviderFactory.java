/*
 * Builds title providers from Java Plugin Framework extension declarations. createProvider reads
 * the systemId, name, class, searchClass and specification parameters and loads both classes
 * through the declaring plugin's class loader. It creates the search strategy first, packs
 * everything into TitleProviderProperties, and then constructs the provider by reflection. Any
 * failure while loading or creating either class is rethrown as a RuntimeException naming the
 * class.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderProperties;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;

public class TitleProviderFactory {

    public static TitleProviderFactory newInstance() {
        return new TitleProviderFactory();
    }

    public ITitleProvider createProvider(PluginManager pluginManager, Extension extension) {
        String systemId = extension.getParameter("systemId").valueAsString();
        String name = extension.getParameter("name").valueAsString();
        Extension.Parameter classParameter = extension.getParameter("class");
        // class is the only parameter checked for absence; systemId, name and searchClass are read
        // without a null check.
        String className = classParameter != null ? classParameter.valueAsString() : null;
        String searchClassName = extension.getParameter("searchClass").valueAsString();

        // Each repeated specification parameter contributes one name, in the order the extension
        // returns them.
        Collection<Extension.Parameter> specParameters = extension.getParameters("specification");
        Collection<String> specNames = new ArrayList<String>();
        for (Extension.Parameter specParameter : specParameters) {
            specNames.add(specParameter.valueAsString());
        }

        // Loading through the declaring plugin's own class loader lets classes packaged in that
        // plugin be resolved.
        ClassLoader loader = pluginManager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());

        ITitleSearchStrategy strategy = createSearchStrategy(loader, searchClassName);

        ITitleProviderProperties properties = new TitleProviderProperties();
        properties.setSystemID(systemId);
        properties.setName(name);
        properties.setSupportedSpecifications(specNames);
        properties.setSearchStrategy(strategy);

        ITitleProvider provider = createTitleProvider(loader, className, properties);
        // Setting the back-reference again here makes the strategy point at the returned provider
        // whatever that provider's constructor did with it.
        strategy.setTitleProvider(provider);
        return provider;
    }

    private ITitleSearchStrategy createSearchStrategy(ClassLoader loader, String className) {
        ITitleSearchStrategy instance = null;
        try {
            // The class needs an accessible no-argument constructor because Class.newInstance is
            // used; a missing class or failed instantiation ends in a RuntimeException carrying
            // the class name.
            Class<ITitleSearchStrategy> clazz = (Class<ITitleSearchStrategy>)loader.loadClass(className);
            instance = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of " + className, e);
        }
        return instance;
    }

    private ITitleProvider createTitleProvider(ClassLoader loader, String className,
                                               ITitleProviderProperties properties) {
        ITitleProvider provider = null;
        try {
            Class<?> clazz = loader.loadClass(className);
            provider = getTitleProvider(clazz, properties, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Failed to load " + className, e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create provider of class " + className, e);
        }
        return provider;
    }

    private ITitleProvider getTitleProvider(Class<?> clazz,
                                            ITitleProviderProperties properties,
                                            ClassLoader loader) throws Exception {
        ITitleProvider provider = null;
        Constructor<?> constructor = null;
        // The (properties, ClassLoader) constructor is tried first, and a NoSuchMethodException
        // falls back to the properties-only one. If neither exists, the second lookup's exception
        // reaches createTitleProvider and is wrapped there. getConstructor only finds public
        // constructors.
        try {
            constructor = clazz.getConstructor(new Class<?>[] { ITitleProviderProperties.class,
                                                                ClassLoader.class });
            provider = (ITitleProvider)constructor.newInstance(new Object[] { properties,
                                                                              loader });
        } catch (NoSuchMethodException e) {
            constructor = clazz.getConstructor(new Class<?>[] { ITitleProviderProperties.class });
            provider = (ITitleProvider)constructor.newInstance(new Object[] { properties });
        }
        return provider;
    }

}
