/*
 * An ArrayList whose get first fills the list with new instances of the element class up to the
 * requested index, so reading past the end grows the list.
 */
package com.sysavio.watchpoint.pmm.web.util;

import java.util.ArrayList;

public class CustomArrayList<E> extends ArrayList<E>
{

	private static final long serialVersionUID = 751767798351008351L;
	private Class<E> clazz;

	public CustomArrayList(Class<E> clazz)
	{
		this.clazz = clazz;
	}

	
	protected void createUpto(int index)
	{
		try
		{
			// If instantiation fails, the exception is swallowed, the list stays short, and
			// super.get then throws.
			for (int i=size();i<=index;i++)
			{
				add(clazz.newInstance());
			}
		}
		catch (InstantiationException e){}
		catch (IllegalAccessException e){}
	}

	@Override
	public E get(int index)
	{
		createUpto(index);
		return super.get(index);
	}
	
	
}
