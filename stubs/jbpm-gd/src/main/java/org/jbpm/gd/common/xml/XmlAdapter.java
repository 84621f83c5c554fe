/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.xml;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.jbpm.gd.common.model.AbstractSemanticElement;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binds one DOM element to one semantic element. {@link #initialize(SemanticElement)} reads the element's
 * attributes into the bean properties of the same name (config-type: configType, class: className), its text
 * into the String property named like the element (a delegation's: its config info), and each child element into
 * a child semantic element that is handed to the parent's add or set method for its type (children without a
 * registration become generic elements where the parent holds them). Afterwards changes of the semantic element
 * are written back: String properties as attributes (the one read from the text as the text), added and removed
 * children as child elements. A semantic element bound to a new DOM element (one added to the model, such as a
 * pasted copy) is written with its String properties and with the children it holds.
 */
public class XmlAdapter implements INodeAdapter, PropertyChangeListener {

	private Node node;
	private XmlAdapterFactory factory;
	private String semanticElementId;
	private SemanticElement semanticElement;
	private boolean updating;

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public XmlAdapterFactory getFactory() {
		return factory;
	}

	public void setFactory(XmlAdapterFactory factory) {
		this.factory = factory;
	}

	public String getSemanticElementId() {
		return semanticElementId;
	}

	public void setSemanticElementId(String semanticElementId) {
		this.semanticElementId = semanticElementId;
	}

	public SemanticElement getSemanticElement() {
		return semanticElement;
	}

	public boolean isAdapterForType(Object type) {
		return type == XmlAdapter.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue,
			Object newValue, int pos) {
		if (changedFeature instanceof Node && newValue instanceof String) {
			doModelUpdate(((Node) changedFeature).getNodeName(), (String) newValue);
		}
	}

	/** the semantic element of a child element, made by the factory's semantic element factory */
	public SemanticElement createSemanticElementFor(Node child) {
		XmlAdapter adapter = factory.adapt(child);
		if (adapter.getSemanticElementId() == null) {
			return null;
		}
		SemanticElement element = factory.getSemanticElementFactory().createById(adapter.getSemanticElementId());
		adapter.initialize(element);
		return element;
	}

	public void initialize(SemanticElement element) {
		this.semanticElement = element;
		updating = true;
		try {
			Element domElement = (Element) node;
			NamedNodeMap attributes = domElement.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				doModelUpdate(attribute.getNodeName(), attribute.getNodeValue());
			}
			String text = getTextContent();
			if (text != null && text.trim().length() > 0) {
				setTextProperty(element, text.trim());
			}
			NodeList children = domElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					addChild(element, child);
				}
			}
		} finally {
			updating = false;
		}
		element.addPropertyChangeListener(this);
	}

	/** binds a new DOM element to an existing semantic element and writes its state */
	void bind(SemanticElement element) {
		this.semanticElement = element;
		for (PropertyDescriptor property : properties(element)) {
			if (property.getPropertyType() == String.class && property.getReadMethod() != null
					&& property.getWriteMethod() != null && !"elementId".equals(property.getName())
					&& !(element instanceof GenericElement)) {
				try {
					Object value = property.getReadMethod().invoke(element);
					if (value != null) {
						writeProperty(property.getName(), (String) value);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		if (element instanceof GenericElement && ((GenericElement) element).getValue() != null) {
			setTextContent(((GenericElement) element).getValue());
		}
		if (element instanceof AbstractSemanticElement) {
			// its child elements, as the changes that gave them are written (a reference is none)
			for (Object[] change : new ArrayList<Object[]>(((AbstractSemanticElement) element).getElementChanges())) {
				if (isChildProperty((String) change[0], (SemanticElement) change[1])) {
					XmlAdapter child = factory.createAdapter((SemanticElement) change[1]);
					if (child != null) {
						node.appendChild(child.getNode());
					}
				}
			}
		}
		element.addPropertyChangeListener(this);
	}

	protected void addChild(SemanticElement parent, Node child) {
		SemanticElement childElement = createSemanticElementFor(child);
		if (childElement == null) {
			Method add = findMethod(parent, "add", GenericElement.class, null);
			if (add == null) {
				return;
			}
			childElement = factory.getSemanticElementFactory().createById("org.jbpm.gd.jpdl.genericElement");
			((GenericElement) childElement).setName(child.getNodeName());
			XmlAdapter adapter = factory.adapt(child);
			adapter.initialize(childElement);
			String text = adapter.getTextContent();
			((GenericElement) childElement).setValue(text == null ? null : text.trim());
			invoke(add, parent, childElement);
			return;
		}
		Method method = findMethod(parent, "set", childElement.getClass(), child);
		if (method == null) {
			method = findMethod(parent, "add", childElement.getClass(), null);
		}
		if (method != null) {
			invoke(method, parent, childElement);
		}
	}

	/** a setter holds a child when it is named after its type (setTask(Task)) or after the child element (setNode) */
	private static boolean isChildSetter(Method method, String childElement) {
		String property = method.getName().substring(3);
		return property.equals(method.getParameterTypes()[0].getSimpleName())
				|| (childElement != null && property.equalsIgnoreCase(toPropertyName(childElement)));
	}

	/** add and remove events hold children; a property does when its setter is a child setter */
	private boolean isChildProperty(String name, SemanticElement value) {
		for (PropertyDescriptor property : properties(semanticElement)) {
			if (property.getName().equals(name) && property.getWriteMethod() != null) {
				return isChildSetter(property.getWriteMethod(), XmlMappings.getXmlElement(value.getElementId()));
			}
		}
		return true;
	}

	/** the parent's add or set method with one parameter that takes the given type, the most specific first */
	protected static Method findMethod(Object target, String prefix, Class<?> type, Node child) {
		Method best = null;
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().startsWith(prefix) && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0] != Object.class
					&& method.getParameterTypes()[0].isAssignableFrom(type)
					&& (child == null || isChildSetter(method, child.getNodeName()))) {
				if (best == null || best.getParameterTypes()[0].isAssignableFrom(method.getParameterTypes()[0])) {
					best = method;
				}
			}
		}
		return best;
	}

	private static void invoke(Method method, Object target, Object value) {
		try {
			method.invoke(target, value);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * the String property named like the element (description, script, subject, text), else a delegation's config
	 * info, else expression
	 */
	protected void setTextProperty(SemanticElement element, String text) {
		PropertyDescriptor property = textProperty(element);
		if (property != null) {
			invoke(property.getWriteMethod(), element, text);
		}
	}

	private PropertyDescriptor textProperty(SemanticElement element) {
		String name = toPropertyName(node.getNodeName());
		PropertyDescriptor property = stringProperty(element, name);
		if (property == null) {
			property = stringProperty(element, "configInfo");
		}
		if (property == null) {
			property = stringProperty(element, "expression");
		}
		return property;
	}

	/** sets the bean property that an attribute names */
	protected void doModelUpdate(String name, String value) {
		PropertyDescriptor property = stringProperty(semanticElement, toPropertyName(name));
		if (property != null) {
			invoke(property.getWriteMethod(), semanticElement, value);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (updating) {
			return;
		}
		String name = event.getPropertyName();
		Object newValue = event.getNewValue();
		Object oldValue = event.getOldValue();
		if (semanticElement instanceof GenericElement && "value".equals(name)) {
			// its child elements (the entries of a message node's keys) stay
			setTextContent((String) newValue);
		} else if ((newValue instanceof SemanticElement || oldValue instanceof SemanticElement)
				&& !isChildProperty(name, (SemanticElement) (newValue != null ? newValue : oldValue))) {
			// a reference such as a transition's source node is no child element
		} else if (newValue instanceof SemanticElement && oldValue == null) {
			XmlAdapter child = factory.createAdapter((SemanticElement) newValue);
			if (child != null) {
				node.appendChild(child.getNode());
			}
		} else if (oldValue instanceof SemanticElement && newValue == null) {
			removeChildFor((SemanticElement) oldValue);
		} else if (newValue instanceof SemanticElement) {
			removeChildFor((SemanticElement) oldValue);
			XmlAdapter child = factory.createAdapter((SemanticElement) newValue);
			if (child != null) {
				node.appendChild(child.getNode());
			}
		} else if (newValue == null || newValue instanceof String || newValue instanceof Number
				|| newValue instanceof Boolean) {
			if (hasProperty(semanticElement, name)) {
				writeProperty(name, newValue == null ? null : String.valueOf(newValue));
			}
		}
	}

	/**
	 * the property named like the element and a delegation's config info are the element's text (as they are
	 * read), and so is an expression that was read from the text (a condition's); jPDL has no place for a task's
	 * reminder text (its reminder is an element with a due date and a repeat), and a message node's uid is the
	 * text of its action's send or receive element; the others are attributes
	 */
	private void writeProperty(String name, String value) {
		PropertyDescriptor textProperty = textProperty(semanticElement);
		String text = getTextContent();
		boolean readFromText = textProperty != null && textProperty.getName().equals(name) && text != null
				&& text.trim().length() > 0;
		if (!(semanticElement instanceof GenericElement)
				&& (name.equals(toPropertyName(node.getNodeName())) || "configInfo".equals(name) || readFromText)) {
			setTextContent(value);
		} else if (!"reminder".equals(name) && !"uid".equals(name)) {
			setAttribute(toXmlName(name), value);
		}
	}

	/** replaces the element's text and CDATA children (its child elements stay) by the given text */
	protected void setTextContent(String content) {
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				node.removeChild(child);
			}
		}
		if (content != null && content.length() > 0) {
			node.appendChild(node.getOwnerDocument().createTextNode(content));
		}
	}

	private void removeChildFor(SemanticElement element) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			XmlAdapter child = factory.getAdapter(children.item(i));
			if (child != null && child.getSemanticElement() == element) {
				element.removePropertyChangeListener(child);
				node.removeChild(children.item(i));
				return;
			}
		}
	}

	public String getAttribute(String name) {
		Element element = (Element) node;
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value) {
		Element element = (Element) node;
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	/** the text and CDATA children of the element, joined */
	public String getTextContent() {
		StringBuilder result = new StringBuilder();
		boolean found = false;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				result.append(child.getNodeValue());
				found = true;
			}
		}
		return found ? result.toString() : null;
	}

	protected void handleDomAdd(Object newValue) {
		if (newValue instanceof Element && semanticElement != null) {
			addChild(semanticElement, (Node) newValue);
		}
	}

	protected void handleDomRemove(Object oldValue) {
		// the semantic element keeps its children until the model is read again
	}

	private static boolean hasProperty(Object bean, String name) {
		for (PropertyDescriptor property : properties(bean)) {
			if (property.getName().equals(name) && property.getWriteMethod() != null) {
				return true;
			}
		}
		return false;
	}

	private static PropertyDescriptor stringProperty(Object bean, String name) {
		for (PropertyDescriptor property : properties(bean)) {
			if (property.getName().equals(name) && property.getWriteMethod() != null
					&& property.getPropertyType() == String.class) {
				return property;
			}
		}
		return null;
	}

	private static PropertyDescriptor[] properties(Object bean) {
		try {
			return Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the jPDL names that the hyphen rule does not give, and the studio's definitionName (of its node definitions) */
	private static final String[][] NAMES = { { "class", "className" }, { "duedate", "dueDate" },
			{ "definitionName", "definitionName" } };

	/** config-type to configType; class to className; duedate to dueDate */
	public static String toPropertyName(String xmlName) {
		for (String[] name : NAMES) {
			if (name[0].equals(xmlName)) {
				return name[1];
			}
		}
		StringBuilder result = new StringBuilder();
		boolean upper = false;
		for (char c : xmlName.toCharArray()) {
			if (c == '-') {
				upper = true;
			} else {
				result.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return result.toString();
	}

	/** configType to config-type; className to class; dueDate to duedate */
	public static String toXmlName(String propertyName) {
		for (String[] name : NAMES) {
			if (name[1].equals(propertyName)) {
				return name[0];
			}
		}
		StringBuilder result = new StringBuilder();
		for (char c : propertyName.toCharArray()) {
			if (Character.isUpperCase(c)) {
				result.append('-').append(Character.toLowerCase(c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}

