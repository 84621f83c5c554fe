package com.sysavio.watchpoint.studio.ui.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Visitor class providing double dispatch support for {@link VisitableSemanticElement}s. 
 * The dispatch method is a 'visit' method which accepts one of the interfaces implemented by 
 * the element instance.
 * <p>
 * Concrete subclasses need to provide a visit method for each of the interfaces implemented
 * by their desired {@link VisitableSemanticElement}.
 * 
 */
public abstract class SemanticElementVisitor implements org.jbpm.gd.common.model.SemanticElementVisitor {
	
	/**
	 * Holds the types already tried during the current visit, so an interface reached along
	 * several paths is looked up at most once.
	 */
	private Set<Class<?>> executedClasses = null;

	/**
	 * Visit this semantic element which will initiate double dispatch by using the 
	 * most-specialized visit method for the object. 
	 *  
	 * @param semanticElement semantic element to be double-dispatched to one of this class' visit() methods.
	 */
	public void visit(SemanticElement semanticElement) {
		
		// Reset on every call, so the visitor can be reused; concurrent visits on one instance
		// would share this set.
		executedClasses = new HashSet<Class<?>>();
		
		// first, pass on direct interfaces
		Class<?> currentClass = semanticElement.getClass();
		do {
			// The concrete class goes first so a visit method for the exact type wins over one for
			// any interface it implements.
			Class<?>[] interfaces = new Class[currentClass.getInterfaces().length + 1];
			interfaces[0] = currentClass; // add self as first element
			System.arraycopy(currentClass.getInterfaces(), 0, interfaces, 1, currentClass.getInterfaces().length);
			
			if (searchAndExecute(semanticElement, interfaces)) {
				break; // we managed to execute some method, so we're done, no need to go up the class hierarchy
			}
			// Only reached when nothing at this level matched; if no visit method exists anywhere
			// below Object, the call does nothing.
			currentClass = currentClass.getSuperclass();
		} while (currentClass != Object.class);
	}
	
	/**
	 * Searches the given types, and recursively their super-interfaces, for a matching visit method
	 * and executes the first one found.
	 * 
	 * @param semanticElement
	 * @param currentInterfaces
	 * @return true as soon as we have executed a method on a specific class (we've gone down the right hierarchy),
	 * false if none of the methods corresponding to the passed in interfaces were executed. 
	 */
	private boolean searchAndExecute(SemanticElement semanticElement, Class<?>[] currentInterfaces) {
		for (Class<?> iface : currentInterfaces) {
			if (executedClasses.contains(iface)) {
				continue;
			}
			// make sure we didn't get to SemanticElement, as that will just prevent any more searching
			if (iface != SemanticElement.class && executeMethod(iface, semanticElement)) {
				return true;
			}
			// Recurses into super-interfaces depth first; a match here ends the search with true.
			if (searchAndExecute(semanticElement, iface.getInterfaces())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Perform the actual method execution. The method is obtained from this instance and
	 * is passed in a well specialized class. 
	 * 
	 * @param clazz
	 * @param semanticElement
	 * @return true if the method was called, false otherwise.
	 */
	private boolean executeMethod(Class<?> clazz, SemanticElement semanticElement) {
		try {
			// Recorded before the lookup, so a type without a visit method is never looked up
			// again during this visit.
			executedClasses.add(clazz);
			// getMethod finds only public methods whose single parameter type is exactly clazz; a
			// visit method for a supertype does not match.
			Method method = this.getClass().getMethod("visit", clazz);
			method.invoke(this, semanticElement);
			return true; // this method must be the most pertinent one
		} catch (SecurityException e) {
			throw e;
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// A visit method that throws passes its exception on to the caller, so searching
			// stops here.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		}
		return false;
	}
}
