package com.sysavio.content.contentclass.util;

/**
 * This is thrown whenever something goes wrong with the Hibernate Context.
 */
public class HibernateContextException extends RuntimeException 
{
	/**
	 * Unchecked, so load and close failures need no throws clause.
	 */
	private static final long serialVersionUID = -545261242656496623L;

	public HibernateContextException()
	{
		super();		
	}
	
	public HibernateContextException(String msg)
	{
		super(msg);		
	}
	
	public HibernateContextException(String msg, Throwable throwable)
	{
		super(msg, throwable);		
	}
	
	public HibernateContextException(Throwable throwable)
	{
		super(throwable);		
	}
}
