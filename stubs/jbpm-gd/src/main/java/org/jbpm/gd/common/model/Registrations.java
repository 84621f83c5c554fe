/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads id-to-class registrations of an extension point: from the running platform's extension registry
 * when there is one, else from every plugin.xml on the class path.
 */
public class Registrations {

	/** class name to the bundle that registered it, for the registrations read from the platform */
	private static final Map<String, String> contributors = new HashMap<String, String>();

	/**
	 * Loads a registered class: through the bundle that registered it when the platform runs, else through the
	 * context class loader or this class's loader.
	 */
	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		String contributor;
		synchronized (contributors) {
			contributor = contributors.get(className);
		}
		if (contributor != null && Platform.getBundle(contributor) != null) {
			return Platform.getBundle(contributor).loadClass(className);
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			if (loader != null) {
				return Class.forName(className, true, loader);
			}
		} catch (ClassNotFoundException e) {
			// fall through to this bundle's loader
		}
		return Class.forName(className);
	}

	public static void read(String pointId, String elementName, String keyAttribute, String valueAttribute,
			Map<String, String> result) {
		List<String[]> all = new ArrayList<String[]>();
		readAll(pointId, elementName, new String[] { keyAttribute, valueAttribute }, all);
		for (String[] values : all) {
			result.put(values[0], values[1]);
		}
	}

	/** the given attributes of every registration, in order */
	public static void readAll(String pointId, String elementName, String[] attributes, List<String[]> result) {
		if (readFromPlatform(pointId, elementName, attributes, result)) {
			return;
		}
		try {
			ClassLoader loader = Registrations.class.getClassLoader();
			Enumeration<URL> urls = loader.getResources("plugin.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				InputStream in = url.openStream();
				try {
					Document document = factory.newDocumentBuilder().parse(in);
					NodeList extensions = document.getElementsByTagName("extension");
					for (int i = 0; i < extensions.getLength(); i++) {
						Element extension = (Element) extensions.item(i);
						if (!pointId.equals(extension.getAttribute("point"))) {
							continue;
						}
						NodeList elements = extension.getElementsByTagName(elementName);
						for (int j = 0; j < elements.getLength(); j++) {
							Element element = (Element) elements.item(j);
							String[] values = new String[attributes.length];
							for (int k = 0; k < attributes.length; k++) {
								values[k] = element.getAttribute(attributes[k]);
							}
							result.add(values);
						}
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the registrations of " + pointId, e);
		}
	}

	private static boolean readFromPlatform(String pointId, String elementName, String[] attributes,
			List<String[]> result) {
		try {
			if (!Platform.isRunning()) {
				return false;
			}
		} catch (Throwable notAvailable) {
			return false;
		}
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pointId);
		if (point == null) {
			return false;
		}
		for (IConfigurationElement element : point.getConfigurationElements()) {
			if (elementName.equals(element.getName())) {
				String[] values = new String[attributes.length];
				for (int k = 0; k < attributes.length; k++) {
					values[k] = element.getAttribute(attributes[k]);
					if (values[k] != null) {
						synchronized (contributors) {
							contributors.put(values[k], element.getContributor().getName());
						}
					}
				}
				result.add(values);
			}
		}
		return true;
	}
}

