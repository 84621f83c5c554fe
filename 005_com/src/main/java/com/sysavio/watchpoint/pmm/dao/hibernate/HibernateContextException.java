/*
 * Unchecked exception for Hibernate context failures; its four constructors pass the message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

public class HibernateContextException extends RuntimeException
{
	private static final long serialVersionUID = -545261242656496623L;

	public HibernateContextException()
	{
		super();
	}

	public HibernateContextException( String message )
	{
		super( message );
	}

	public HibernateContextException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public HibernateContextException( Throwable cause )
	{
		super( cause );
	}
}
