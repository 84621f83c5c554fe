/* Stand-in for the portal's transaction aspect, which its build weaves around every method annotated
 * @Transactional (modules/cms weaves this one into the compiled classes). The method runs in a
 * transaction of the JTA transaction manager at java:/TransactionManager: it joins the caller's
 * transaction when one is active; otherwise it begins one, commits it when the method returns and
 * rolls it back when the method throws, handing checked exceptions on in a TransactionalException.
 * Where nothing is bound at that name (the command-line tools, which open Hibernate's own transaction
 * around the call) the method runs as it is. */
package com.sysavio.cms.portal.util.transaction;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NoInitialContextException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class TransactionEnforcer {

    private static final Logger LOGGER = Logger.getLogger(TransactionEnforcer.class);

    @Around("execution(* *(..)) && @annotation(transactional)")
    public Object enforce(ProceedingJoinPoint joinPoint, Transactional transactional) throws Throwable {
        TransactionManager manager;
        boolean isTransactionOwner;
        try {
            manager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = manager.getTransaction() == null;
        } catch (NameNotFoundException | NoInitialContextException ex) {
            return joinPoint.proceed();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getLocalizedMessage(), ex);
        }
        if (!isTransactionOwner) {
            return joinPoint.proceed();
        }
        try {
            manager.begin();
            Object result = joinPoint.proceed();
            manager.commit();
            return result;
        } catch (Exception ex) {
            LOGGER.error("Transaction Rollback", ex);
            try {
                manager.rollback();
            } catch (Exception rollbackEx) {
                LOGGER.error("Exception rolling back the transaction", rollbackEx);
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new TransactionalException(ex);
        }
    }
}
