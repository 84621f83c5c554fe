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
 * 
 * Abstract class used as super class for all service implementations.
 * Encapsulates any common service functionality.
 *
 */
public abstract class ServiceImpl implements IService {

    /**
     * Reference to the logger.
     */
    private static final Logger logger = Logger.getLogger(ServiceImpl.class);
    
    /**
     * Name of the method used in all service implementations that is responsible
     * to handle the database interaction.
     */
    private static final String PERSISTENCE_OPERATION_NAME = "performOperation";
    
    /**
     * Reference to the persistence context factory used to issue persistence contexts.
     */
    protected PersistenceContextFactory pcFactory;
    
    /**
     * Reference to the data access factory used to issue data access objects.
     */
    protected DataAccessFactory daFactory;
    
    /**
     * Creates a new instance of the class.
     */
    protected ServiceImpl() {
        daFactory = DataAccessFactory.createFactory();
        pcFactory = PersistenceContextFactory.createFactory();
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.service.IService#getPersistenceContextFactory()
     */
    public PersistenceContextFactory getPersistenceContextFactory() {
        return pcFactory;
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.service.IService#setPersistenceContextFactory(
     *  com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory)
     */
    public void setPersistenceContextFactory(PersistenceContextFactory factory) {
        this.pcFactory = factory;
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.service.IService#getDataAccessFactory()
     */
    public DataAccessFactory getDataAccessFactory() {
        return daFactory;
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.service.IService#setDataAccessFactory(
     *  com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory)
     */
    public void setDataAccessFactory(DataAccessFactory factory) {
        this.daFactory = factory;
    }

    /**
     * Helper method that creates an instance of IPersistenceContext.
     * 
     * @return The created IPersistenceContext instance.
     */
    protected IPersistenceContext createPersistenceContext() {
        IPersistenceContext context = pcFactory.createPersistenceContext();
        context.initialize();
        return context;
    }

    /**
     * Helper method that creates an instance of DataAccessInterface.
     * @param dataObject the object that indicates the DAO to use.
     * 
     * @param context The persistence context used to issue the Data Access Object.
     * @return The created DAO.
     */
    protected DataAccessInterface<? extends IPersistable, ? extends Serializable> 
    createDAO(IPersistable dataObject, IPersistenceContext context) {
        return daFactory.createDataAccessObject(dataObject, context);
    }
    
    /**
     * Helper method that closes the given persistence context.
     * @param context The persistence context to close.
     */
    protected void closePersistenceContext(IPersistenceContext context) {
        try {
            context.close();
        } catch (Exception ex) {
            String msg = "Failed to close the Persistence Context: " + 
                ex.getLocalizedMessage();
            logger.error(msg, ex);
        }
    }
    
    /**
     * Helper method that begins a transaction on a persistence context.
     * @param context The persistence context that indicates 
     *              the transaction to begin.
     */
    protected void beginTransaction(IPersistenceContext context) {
        context.beginTransaction();
    }
    
    /**
     * Helper method that commits a transaction on a persistence context.
     * @param context The persistence context that indicates the transaction to commit.
     */
    protected void commitTransaction(IPersistenceContext context) {
        context.commitTransaction();
    }
    
    /**
     * Helper method that rolls back a transaction on a persistence context.
     * @param context The persistence context that indicates 
     *              the transaction to roll back.
     */
    protected void rollbackTransaction(IPersistenceContext context) {
        try {
            context.rollbackTransaction();
        } catch (Exception ex) {
            String msg = "Failed when rolling back the current transaction: " + 
                ex.getLocalizedMessage();
            logger.error(msg, ex);
        }
    }
    
    /**
     * Helper method that executes service operations within a transaction.
     * <pre>
     *  In order to use the method do the following:
     * 1. Provide the list of expected method parameters, i.e
     *  if the object's method signature looks like this "public Object myOp(String arg1, String arg2)",
     *  then the list of method parameters would contain 
     *  the following Class references: String.class, String.class
     * 2. Provide actual parameter values, i.e
     *  Object result = myObj.myOp("foo", "bar");
     *  then the list of the parameter values contain the following:
     *  "foo", "bar"
     * 3. Do not inlude the persistence context in the list of method parameters,
     *  the method will add that on your behalf.
     * </pre>
     * 
     * @param parameterTypes The list of Class&lt;?&gt; that represent 
     *  the method parameters as per the method signature. Could be {@code null}.
     * 
     * @param arguments The parameter values to the passed into the method when invoked.
     *  Could be {@code null}. The size of the list has to be the same as the size of the parameterTypes.
     *  As a sample if a method signature looks like this:
     *  <pre>
     *  public Object myMethod(String arg1, String arg2)
     *  </pre>
     *  Then the both parameterTypes and arguments would have size of 2. 
     *  The items at each index would correspond to each other in
     *  respect to the type of the argument, i.e
     *  <pre>
     *  arg1 position is String.class and "arg1Value", where arg1Value is a string value
     *  </pre>
     * 
     * @return The operation result.
     */
    protected Object performOperation(Class<?>[] parameterTypes, Object... arguments) {
        // The target method is resolved before any persistence context is opened, so a lookup
        // failure throws StudioRuntimeException without creating or closing a context.
        Method method = findMethodToInvoke(parameterTypes, arguments);
        
        //we need to create an array of method arguments where the IPersistenceContext is 
        //appended to the end of the parameter list
        int argCount = arguments != null ? arguments.length : 0;
        // One extra slot holds the persistence context. For a call with two arguments ("foo",
        // "bar"), params is {"foo", "bar", context}. This matches the signature findMethodToInvoke
        // looks up, where IPersistenceContext is the last parameter type.
        Object[] params = new Object[argCount + 1];
        
        //add all other parameters
        for (int i = 0; i < argCount; i++) {
            params[i] = arguments[i];
        }
        // The context is created outside the try block. If creating or initializing it fails, the
        // exception reaches the caller directly, with no rollback and no close.
        IPersistenceContext context = createPersistenceContext();

        //append the persistence context to the end of the parameter list
        params[argCount] = context;
        
        try {
            beginTransaction(context);
            
            //now invoke the method with the updated parameter list
            Object result = method.invoke(this, params);
            // A commit failure is handled by the same catch block, so the transaction is rolled
            // back as for a failure inside the operation.
            commitTransaction(context);
            return result;
            
        } catch (Exception ex) {
            String operationName = getClass().getName() + "." + method.getName() + "().";
            String msg = "Failed to perform operation: " + operationName;
            logger.error(msg, ex);
            // rollbackTransaction logs and swallows its own failures. This keeps the operation's
            // exception as the one that propagates.
            rollbackTransaction(context);
            throw generateException(method.getName(), ex);
            
        } finally {
            // The context is closed on every path, success or failure. closePersistenceContext
            // swallows close errors, so they cannot replace a returned result or a thrown
            // exception.
            closePersistenceContext(context);
        }
    }
    
    /**
     * Helper method that finds the subclass's method by its parameter list and returns a reference to it.
     * This method uses the method name calling this method, i.e doIt, 
     * and tries to match it to a method name of the sub class that has the same signature.
     *  
     * @param parameterTypes The array of types representing the sub class's 
     *  method signature in order of the definition in the class.
     *  
     * @param arguments The parameter values to the passed into the method when invoked.
     *  Could be {@code null}. The size of the list has to be the same as the size of the parameterTypes.
     *  As a sample if a method signature looks like this:
     *  <pre>
     *  public Object myMethod(String arg1, String arg2)
     *  </pre>
     *  Then the both parameterTypes and arguments would have atleast size of 2. 
     *  The items at each index would correspond to each other in
     *  respect to the type of the argument, i.e
     *  <pre>
     *  arg1 position is String.class and "arg1Value", where arg1Value is a string value
     *  This parameter is currently not used.
     *  </pre>
     *  
     * 
     * @return The method whose signature matches the requirements.
     * @throws StudioRuntimeException If no matching method can be found.
     */
    private Method findMethodToInvoke(Class<?>[] parameterTypes, Object... arguments) {
        
        String methodName = null;
        try {
            String className = ServiceImpl.class.getName();
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
     
            //find the index of the method calling performOperation, this is the actual method we are trying to match
            int index = -1;
            // Scans the current stack for the frame of ServiceImpl.performOperation. The frame
            // just after it, one level further from the top, is the method that called
            // performOperation. Its name is reused to find the overload that takes the context.
            // performOperation must therefore be called directly from that method, not through
            // another helper.
            for (int i = 0; i < stack.length; i++) {
                String currClassName = stack[i].getClassName();
                String currMethodName = stack[i].getMethodName();
                
                if (className.equals(currClassName) && PERSISTENCE_OPERATION_NAME.equals(currMethodName)) {
                    index = i + 1;
                    break;
                }
            }

            // If no performOperation frame was found, index stays -1. The array access then
            // throws, and the catch block below turns that into StudioRuntimeException.
            methodName = stack[index].getMethodName();
            
            List<Class<?>> types = new ArrayList<Class<?>>();
            
            
            //iterate over the parameter type array
            int paramTypeCount = parameterTypes != null ? parameterTypes.length : 0;
            for (int i = 0; i < paramTypeCount; i++) {
                // Types must match the declared signature exactly, including primitives. For
                // example, boolean.class matches a boolean parameter and Boolean.class does not.
                types.add(parameterTypes[i]);
            }
            
            //append the IPersistenceContext as parameter, 
            //we need to always add this as parameter to the list so that 
            //the appropriate data access objects can be created.
            types.add(IPersistenceContext.class);
            // getDeclaredMethod searches only the runtime class itself. The context-taking
            // overload must be declared there, not inherited from a superclass.
            return getClass()
                .getDeclaredMethod(methodName, types.toArray(new Class<?>[0]));
            
        } catch (Exception ex) {
            // methodName is still null here if the failure happened before the stack lookup
            // succeeded.
            String msg = "Failed to find method: " + methodName + " in class: " +
                getClass().getName() + " to invoke.";
            logger.error(msg, ex);
            throw new StudioRuntimeException(msg, ex);
        }
    }
    
    /**
     * Generates a new exception, either unmarshall it and return the root cause or 
     * wrap the received exception with new ServiceException.
     * 
     * @param operationName The operation name call results to exception
     * 
     * @param cause The root cause for the exception.
     * 
     * @return The generated runtime exception. Could not be {@code null}.
     */
    private RuntimeException generateException(String operationName, Throwable cause) {
        Throwable throwable = cause;
        //If we have exception that we wrapped in invocation of a method
        //just get the cause
        if (throwable instanceof InvocationTargetException) {
            // Only one level of wrapping is removed. The cause produced by reflection is the
            // exception the target method threw.
            throwable = throwable.getCause();
        }
        //If the exception is runtime exception just return that exception
        if (throwable instanceof RuntimeException) {
            // Runtime exceptions are rethrown unchanged, so callers can catch the specific type
            // the operation raised.
            return (RuntimeException)throwable;
        }
        
        //Wrap any checked exception in a ServiceException naming the failed operation
        String msg = "Failed to perform operation: " + 
                getClass().getName() + "." + operationName + "().";
        // Checked exceptions, and errors after unwrapping, are wrapped with GENERAL_ERROR and the
        // name of the operation that failed.
        return new ServiceException(ServiceErrorCode.GENERAL_ERROR, msg, throwable);
    }
}
