/*
 * A search parameter that matches processes through a title key stored in workflow variable
 * instances. getPartialFromClause must run before getPartialWhereClause, because it sets the alias
 * the where clause uses; without it the fragment would start with "null". The where clause links
 * the variable instance to the "process" alias, requires a token variable map, limits the variable
 * name to the configured names, and matches either stringVal or longVal against the title IDs.
 */
package com.sysavio.watchpoint.pmm.title.activity;

import com.sysavio.workflow.core.WFSVariableInstance;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.Collection;
import java.util.Set;

public class TitleKeysParameter extends SearchParameterBase
{
	private Set<String> variableNames;
	private Set<Long> titleIDs;

	private String alias;
	
	public TitleKeysParameter()
	{
		// Both sets start null, so getPartialWhereClause throws until variable names are set.
		this(null, null);
	}
	
	public TitleKeysParameter(Set<String> variableNames, Set<Long> titleIDs)
	{
		super("titleID", SearchType.STRING, true);
		
		setVariableNames(variableNames);
		setTitleIDs(titleIDs);
	}

	public Set<String> getVariableNames()
	{
		return variableNames;
	}

	public void setVariableNames(Set<String> variableNames)
	{
		this.variableNames = variableNames;
	}

	public Set<Long> getTitleIDs()
	{
		return titleIDs;
	}

	public void setTitleIDs(Set<Long> titleIDs)
	{
		this.titleIDs = titleIDs;
	}

	public String getAlias()
	{
		return alias;
	}

	protected void setParameterAlias(String alias)
	{
		this.alias = alias;
	}

	@Override
	public String getPartialFromClause(int count)
	{
		String clause;
		
		// The count makes the alias unique per parameter. For a count of 2 the alias is
		// "wfsvariableinstance2" and the clause is the fully qualified class name followed by that
		// alias.
		setParameterAlias("wfsvariableinstance" + count);
		clause = WFSVariableInstance.class.getName() + " " + getAlias();
		
		return clause;
	}

	@Override
	//Note, this is always a fixed predicate, so it's really just a placeholder.
	public String getPredicate()
	{
		return null;
	}

	@Override
	public String getPartialWhereClause()
	{
		// Variable names are required, unlike title IDs, which may be empty.
		if ( (getVariableNames() == null) ||
		     ((getVariableNames().size() == 0)) )
		{
			throw new RuntimeException("No variable names provided for matching title key.");
		}
		
		StringBuilder clause = new StringBuilder();
		
		clause.append(getAlias()).append(".processInstance.id");
		clause.append(" = ").append("process").append(".id");
		
		clause.append(" and ");
		
		// Joins the variable instance with the token in which the variable originated.
		clause.append(getAlias()).append(".tokenVariableMap is not null");
		
		clause.append(" and ");
		
		clause.append(getAlias()).append(".name ").append(buildValuesPredicate(getVariableNames()));
		
		clause.append(" and ");
		
		String[] dataTypeColumns = getSupportedDataTypeFields();
		// With no title IDs this becomes "is not null", so any stored value matches.
		String valuePredicate = buildValuesPredicate(getTitleIDs());
		
		clause.append("(");
		
		boolean appendOr = false;
		
		// The same value predicate is applied to both columns and joined with "or". With alias a1
		// and IDs {7}, the clause becomes "(a1.stringVal in ('7') or a1.longVal in ('7'))".
		for (String dataTypeColumn: dataTypeColumns)
		{
			if (appendOr == false)
			{
				appendOr = true;
			}
			else
			{
				clause.append(" or ");
			}
			
			clause.append(getAlias()).append(".").append(dataTypeColumn);
			clause.append(" ").append(valuePredicate);
		}
		
		clause.append(")");
		
		return clause.toString();
	}
	
	private String[] getSupportedDataTypeFields()
	{
		return new String[]{"stringVal", "longVal"};
	}
	
	/**
	 * Values are written as quoted literals in iteration order. For values x and o'b the result is
	 * "in ('x', 'o''b')"; a null or empty collection gives "is not null".
	 */
	private String buildValuesPredicate(Collection<?> values)
	{
		if ( (values == null) || (values.size() == 0) )
		{
			return "is not null";
		}
		
		StringBuilder clause = new StringBuilder();
		
		clause.append("in (");
		
		boolean first = true;
		
		for (Object value: values)
		{
			if (first == true)
			{
				first = false;
			}
			else
			{
				clause.append(", ");
			}
			
			// quotes inside the value are doubled so they cannot end the literal
			clause.append("'").append(value.toString().replace("'", "''")).append("'");
		}
		
		clause.append(")");
		
		return clause.toString();
	}
}
