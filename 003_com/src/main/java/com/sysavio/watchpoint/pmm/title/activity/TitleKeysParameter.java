package com.sysavio.watchpoint.pmm.title.activity;

import com.sysavio.workflow.core.WFSVariableInstance;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.Collection;
import java.util.Set;

/**
 * Builds HQL fragments that join WFSVariableInstance rows to the "process" alias and match title
 * keys against their string or long value.
 */
public class TitleKeysParameter extends SearchParameterBase {

   /**
    * Initialize the instance.
    */
   public TitleKeysParameter() {
      this(null, null);
   }

   /**
    * Initialize the instance.
    */
   public TitleKeysParameter(Set<String> variableNames, Set<Long> titleKeys) {
      // The parameter is registered under the name "titleID" as a STRING search type.
      super("titleID", SearchType.STRING, true);
      this.setVariableNames(variableNames);
      this.setTitleIDs(titleKeys);
   }

   /**
    * Gets the variable names that are used to match the user provided title keys.
    *
    * @return
    */
   public Set<String> getVariableNames() {
      return variableNames;
   }

   /**
    * Sets the variable names that are used to match the user provided title keys.
    *
    * @param variableNames
    */
   public void setVariableNames(Set<String> variableNames) {
      this.variableNames = variableNames;
   }

   /**
    * Gets the collection of title keys over which to search.
    *
    * @return
    */
   public Set<Long> getTitleIDs() {
      return titleIDs;
   }

   /**
    * Sets the collection of title keys over which to search.
    *
    * @param titleIDs
    */
   public void setTitleIDs(Set<Long> titleIDs) {
      this.titleIDs = titleIDs;
   }

   /**
    * Gets the alias to be used on the WFSVariable instance.
    *
    * @return
    */
   public String getAlias() {
      return alias;
   }

   /**
    * Sets the alias to be used on the WFSVariable instance.
    *
    * @param alias
    */
   protected void setParameterAlias(String alias) {
      this.alias = alias;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.sysavio.workflow.driver.search.SearchParameterBase#getPartialFromClause(int)
    */
   @Override
   public String getPartialFromClause(int ordinal) {

      // keep track of the ordinal position to generate each unique alias
      setParameterAlias("wfsvariableinstance" + ordinal);

      StringBuilder stmt = new StringBuilder();
      stmt.append(WFSVariableInstance.class.getName());
      stmt.append(" ");
      stmt.append(getAlias());

      return stmt.toString();
   }

   /*
    * (non-Javadoc)
    *
    * @see com.sysavio.workflow.driver.search.SearchParameterBase#getPartialWhereClause()
    */
   @Override
   public String getPartialWhereClause() {

      // Matching on name "is not null" would match every variable, so at least one name is
      // required.
      if ((getVariableNames() == null) || getVariableNames().size() == 0) {
         throw new RuntimeException("No variable names provided for matching title key.");
      }

      StringBuilder stmt = new StringBuilder();

      // join to parent table
      stmt.append(getAlias()).append(".processInstance.id");
      stmt.append(" = ").append("process").append(".id");
      stmt.append(" and ");

      // Only variable rows tied to a token variable map are matched.
      stmt.append(getAlias()).append(".tokenVariableMap is not null");
      stmt.append(" and ");

      stmt.append(getAlias()).append(".name ");
      stmt.append(buildValuesPredicate(getVariableNames()));
      stmt.append(" and ");

      // only initialize the values once. Not in the loop
      String[] fields = getSupportedDataTypeFields();
      // With no title keys this gives "is not null", so any row that has a value in either field
      // matches.
      String values = buildValuesPredicate(getTitleIDs());

      // title key can use or to determine the field we need to match.
      stmt.append("(");

      // The flag is true once the first field is written. Each later field is prefixed with " or
      // ", giving "(a.stringVal in ('5') or a.longVal in ('5'))".
      boolean first = false;
      // match each variable name against each type
      for (String field : fields) {

         if (!first) {
            first = true;
         } else {
            stmt.append(" or ");
         }
         stmt.append(getAlias()).append(".").append(field);
         stmt.append(" ").append(values);

      }

      stmt.append(")");

      return stmt.toString();
   }

   // property categories of this search parameter
   private Set<String> variableNames;
   private Set<Long> titleIDs;
   private String alias;


   /**
    * Gets an array type fileds based on token variable instance
    *
    * @return
    */
   private String[] getSupportedDataTypeFields(){
      // Title keys may be stored as strings or as longs, so both columns are checked.
      return new String[] { "stringVal", "longVal" };
   }

   /**
    * Builds values predicate
    *
    * @param values
    *
    * @return
    */
   private String buildValuesPredicate(Collection<?> values) {
      if ((values == null) || (values.size() == 0)) {
         return "is not null";
      }
      StringBuilder result = new StringBuilder();

      result.append("in (");

      boolean first = true;
      for (Object item : values) {
         if (first) {
            first = false;
         } else {
            result.append(", ");
         }

         // quotes are doubled so a value cannot end the literal
         result.append("'").append(item.toString().replace("'", "''")).append("'");
      }
      result.append(")");

      return result.toString();
   }

   /*
    * (non-Javadoc)
    *
    * @see com.sysavio.workflow.driver.search.SearchParameterBase#getPredicate()
    */
   @Override
   public String getPredicate() {
      // This parameter supplies no separate predicate, only its from and where clauses.
      return null;
   }
}
