package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * This class is responsible for loading and keeping track of all specifications.
 * 
 * Callers must not keep references to anything returned by this service. If they need to keep a copy, they should
 * use the copy constructors and keep that copy.
 */
public interface ISpecificationManager extends Service {

	/**
	 * A specification's name is its handler's display name, while its alias is the handler's spec
	 * name, so the name and alias lookups take different keys. Callers must not hold on to
	 * anything returned here; they copy through the copy constructors instead.
	 */
	Collection<Specification> getAllSpecifications();

	/**
	 * Get a specification by its name.
	 * 
	 * @param name
	 * @return
	 */
	Specification getSpecificationByName(String name);

	/**
	 * Get a specification by its alias. The alias is how the specification is identified in the XML document.
	 * 
	 * @param alias
	 * @return
	 */
	Specification getSpecificationByAlias(String alias);

	/**
	 * Add a specification.
	 * 
	 * @param specification
	 */
	void addSpecification(Specification specification);

	/**
	 * Get the internal specification used by the application.
	 * @return 
	 */
	Specification getInternalSpecification();

	/**
	 * Set the internal specification used by the application.
	 * 
	 * @param internalSpecification
	 */
	void setInternalSpecification(Specification internalSpecification);

	/**
	 * Get the UISpecification for the corresponding type.
	 * 
	 * @param type
	 * @return
	 */
	UISpecification getUISpecification(UISpecification.Type type);

	/**
	 * Set the UISpecification for the corresponding type.
	 * 
	 * @param type
	 * @param uiSpecification
	 */
	void setUISpecification(UISpecification.Type type, UISpecification uiSpecification);

	/**
	 * Given an xml document, return the specification that is associated with it.
	 * 
	 * @param document
	 * @return
	 */
	Specification getSpecificationForDocument(Document document);

	/**
	 * Given an xml document, return true if it is written using the internal spec.
	 * 
	 * @param document
	 * @return
	 */
	boolean isInternalSpecificationDocument(Document document);

	/**
	 * Get the fields from all of the specifications which have select options.
	 * 
	 * The structure of the result map is: <br/>
	 * <pre>
	 *  key: field name
	 *  value: map-->
	 *                  key: field value, 
	 *                  value: display name
	 * </pre>
	 * 
	 * @return a map
	 */
	Map<String, Map<String, String>> getFieldsWithOptions();

	/**
	 * Update the UI's specifications with the latest custom fields specifications. The 'value' of the map entries
	 * are CustomFieldGroup entities.
	 * @param field2AllGroupsSpecs
	 */
	void updateUISpecifications(Map<String, List<CustomFieldGroup>> field2AllGroupsSpecs);
	
	/**
	 * Remove a previously added ui specification listener.  See {@link #addUISpecificationChangeListener(UISpecificationChangeListener)}.
	 * @param listener
	 */
	void removeUISpecificationChangeListener(UISpecificationChangeListener listener);

	/**
	 * Add a listener to UI specification updates.  Use {@link #removeUISpecificationChangeListener(UISpecificationChangeListener)} for cleanup.
	 * @param listener
	 */
	void addUISpecificationChangeListener(UISpecificationChangeListener listener);
	
	/**
	 * Get a collection of specifications in the order of preference that they should be used when validating documents.
	 * @return implementation of ISpecHandler
	 */
	Collection<ISpecHandler> getAllSpecificationForValidate();

}
