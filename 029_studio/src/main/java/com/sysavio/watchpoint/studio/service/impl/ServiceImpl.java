package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.service.IService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base object for all services.  Provides certain services such as:<br>
 * 1. Create persistence context<br>
 * 2. begin/commit transaction<br>
 * 3. create DAOs<br>
 * 4. perform operation (catch exception/reflection methods)<br>
 *
 */
public abstract class ServiceImpl implements IService{

	private final static Logger logger = Logger.getLogger(ServiceImpl.class);

	private static final String PERSISTENCE_OPERATION_NAME = "performOperation";
	
	protected PersistenceContextFactory pcFactory;
	protected DataAccessFactory daFactory = DataAccessFactory.createFactory();
	
	protected ServiceImpl() {
		pcFactory = PersistenceContextFactory.createFactory();
	}
	
	protected IPersistenceContext createPersistenceContext() {
		
		IPersistenceContext context = pcFactory.createPersistenceContext();
		context.initialize();
		
		return context;
	}
	
	protected DataAccessInterface<? extends IPersistable, ? extends Serializable>
		createDAO(IPersistable entity, IPersistenceContext context) {
		
		return daFactory.createDataAccessObject(entity, context);
	}
	
	protected void closePersistenceContext(IPersistenceContext context) {
		
		try {
			context.close();
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Failed to close the Persistence Context: ")
							.append(ex.getLocalizedMessage())
							.toString();
			logger.error(msg, ex);
		}
	}
	
	protected void beginTransaction(IPersistenceContext context) {
		
		context.beginTransaction();
	}
	
	protected void commitTransaction(IPersistenceContext context) {
		
		context.commitTransaction();
	}
	
	protected void rollbackTransaction(IPersistenceContext context) {
		
		try {
			context.rollbackTransaction();
		}
		catch (Exception ex) {
			String msg = new StringBuilder("Failed when rolling back the current transaction: ")
				.append(ex.getLocalizedMessage())
				.toString();
			logger.error(msg, ex);
		}
	}
	
	/**
	 * The reflective lookup depends on the direct caller of this method being a method of the
	 * runtime class whose name matches a protected overload taking parameterTypes plus
	 * IPersistenceContext. Calling it from a helper method, or from a subclass that does not
	 * declare the overload itself, finds the wrong name or no method.
	 */
	protected Object performOperation(Class<?>[] parameterTypes, Object ... args) {
		
		// This method looks at the stack trace to find the method
		// that invoked this one, and then attempts to reflectively invoke
		// that same method on this same object, but with an additional parameter
		// that is an IPersistenceContext object, which is passed as the 
		// last argument to that same method.  If the original method had
		// parameters (something like (a, b, c, ...) then that method will get
		// invoked with parameters (a, b, c, ..., IPersistenceContext).
		// PreRequisite:  That method to be invoked MUST have an
		// additional parameter as the last parameter.  That parameter is the
		// IPersistenceContext.
		//
		// IMPORTANT: This function MUST be called with both the
		// parameterTypes and the args.
		
		// First use reflection to find the method to invoke.
		Method method = findMethodToInvoke(parameterTypes, args);
		
		// Now create the set of arguments.
		int argCount = (args != null ? args.length : 0);
		// The context always takes the last slot; for two args the array has length 3 and index 2
		// holds the context.
		Object[] newArgs = new Object[argCount + 1];

		for (int i = 0; i < argCount; i++)
			newArgs[i] = args[i];
		
		IPersistenceContext context = createPersistenceContext();
		newArgs[argCount] = context;
		
		
		try {
			// Now begin transaction, then invoke method, then commit.
			beginTransaction(context);

			// invoke wraps whatever the overload throws in InvocationTargetException;
			// generateException unwraps it so callers see the original exception, such as
			// ServiceValidationException.
			Object result = method.invoke(this, newArgs);
			commitTransaction(context);
			
			return result;
		}
		catch (Exception ex) {
			String operationName =
				new StringBuilder(this.getClass().getName())
				.append(".")
				.append(method.getName())
				.append("().")
				.toString();
			
			String msg = new StringBuilder("Failed to perform operation: ")
			.append(operationName)
			.toString();
			logger.error(msg, ex);
			
			// Rollback errors are only logged, so the original failure is the one that propagates.
			rollbackTransaction(context);
			
			throw generateException(method.getName(), ex);
		}
		finally {
			// The context is closed on every path, including after commit and after rollback.
			closePersistenceContext(context);
		}
	}
	
	private Method findMethodToInvoke(Class<?>[] parameterTypes, Object ... args) {
		
		String methodName = null;
		
		try {
			// First, get the name of the class.
			String className = ServiceImpl.class.getName();

			// Now, using the current thread, get the stack trace.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			
			// Now, look for the position in the stack trace where the
			// classname matches the service impl, and the method name matches
			// the PERSISTENCE_OPERATION_NAME constant value string.
			// Get the first occurrence.  The next element in the stack must
			// be our method.
			int index = -1;
			// The first frame belonging to ServiceImpl.performOperation is searched for; the frame
			// right after it is its caller, whose method name is then used.
			for (int i = 0; i < stack.length; i++) {

				String currClassName = stack[i].getClassName();
				String currMethodName = stack[i].getMethodName();
				
				if (className.equals(currClassName) &&
					PERSISTENCE_OPERATION_NAME.equals(currMethodName)) {

					index = i + 1;
					break;
				}
			}
			
			// get the method name.
			methodName = stack[index].getMethodName();
			
			// Now, build the list of parameter types: whatever was passed in,
			// plus a persistence context at the end.
			List<Class<?>> types = new ArrayList<Class<?>>();

			int paramTypeCount = (parameterTypes != null ? parameterTypes.length : 0);
			
			for (int i = 0; i < paramTypeCount; i++)
				types.add(parameterTypes[i]);
			
			// getDeclaredMethod looks only in the runtime class and not in its superclasses, so
			// the overload must be declared there; it may be protected because declared methods
			// include non-public ones.
			types.add(IPersistenceContext.class);
			
			// Now, get the method from the current class.
			return this.getClass().getDeclaredMethod(methodName, types.toArray(new Class<?>[]{}));
		}
		catch (Exception ex) {

			String msg = new StringBuilder("Failed to find method: ").append(methodName)
							.append(" in class: ").append(getClass().getName())
							.append(" to invoke.")
							.toString();
			
			logger.error(msg, ex);
			throw new StudioRuntimeException(msg, ex);
		}
		
	}


	/**
	 * Checked exceptions are wrapped in a ServiceException with GENERAL_ERROR; runtime exceptions
	 * pass through unchanged.
	 */
	private RuntimeException generateException(String operationName, Throwable cause) {
		
		// If this is an Invocation Target Exception, then pull out the cause and use that as the actual
		// cause to throw.
		if (cause instanceof InvocationTargetException)
			cause = cause.getCause();
		
		// if already a runtime exception, just cast and return.
		// Otherwise, create a ServiceException with the cause.
		if (cause instanceof RuntimeException)
			return (RuntimeException)cause;
		
		String msg = new StringBuilder("Failed to perform operation: ")
		.append(this.getClass().getName())
		.append(".")
		.append(operationName)
		.append("().")
		.toString();

		return new ServiceException(ServiceErrorCode.GENERAL_ERROR, msg, cause);
	}
}
