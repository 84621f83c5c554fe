package com.sysavio.watchpoint.pmm.web.search;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * Abstract search criteria builder that iterates over fields and obtains search
 * criteria elements. Subclasses should implement building the default search
 * criteria, report specific search criteria and obtaining the entity to which
 * the search criteria element should be added.
 */
public abstract class AbstractSearchCriteriaBuilder {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractSearchCriteriaBuilder.class));

    /**
     * Creates and returns a SearchCriteria object based on the values found in
     * the current request.
     */
    public SearchCriteria getSearchCriteria() {
        SearchCriteria criteria = getDefaultSearchCriteria();

        logger.debug("Request URL " + getRequest().getQueryString());
        addSearchCriteria(criteria);

        return criteria;
    }

    /**
     * Creates and adds search criteria using fields in the model page and
     * values found in request.
     * 
     * @param criteria
     */
    protected void addSearchCriteria(SearchCriteria criteria) {
        HttpServletRequest request = getRequest();
        Page page = getPage();

        Iterator<Field> itr = page.getFields().iterator();
        while (itr.hasNext()) {
            Field field = itr.next();
            String[] values = request.getParameterValues(field.getName());
            if (values != null && field.hasValues(values)) {
                logger.debug("Creating criterion for field " + field.getName());
                addSearchCriteria(criteria, field, values);
            }
        }
    }

    /**
     * Creates and adds search criteria to the specified SearchCriteria object.
     * 
     * @param criteria
     * @param field
     * @param values
     */
    protected void addSearchCriteria(SearchCriteria criteria, Field field, String... values) {
        Entity e = getEntity(criteria);
        SearchParameterBase parameter = getCriterion(field, field.getName(), values);
        e.addParameter(parameter);
    }
    
    /**
     * Create search criterion using the field and the values.
     * @param field
     * @param values
     * @return The resulting search criterion
     * @throws UnsupportedOperationException if the field is not a value, list
     *         or range parameter
     */
    protected SearchParameterBase getCriterion(Field field, String name, String... values) {
        SearchType type = field.getSearchType();
        SearchOperator operator = field.getSearchOperator();
        if (field.getIsValueParameter()) {
            return new ValueParameter(name, type, false, values[0], operator);
        } else if (field.getIsListParameter()) {
            ListParameter parameter = new ListParameter(name, type, operator);
            for (String value : values) {
                parameter.addValue(value);
            }
            return parameter;
        } else if (field.getIsRangeParameter()){
            RangeParameter range = new RangeParameter(name, type);
            String from = values[0];
            String to = values[1];

            if (from.length() > 0) {
                range.setFrom(from);
            }

            if (to.length() > 0) {
                range.setTo(to);
            }

            return range;
        }
        throw new UnsupportedOperationException("Cannot create search parameter for field " + field.getName());
    }

    /**
     * Returns the page to use when extracting the model fields
     * 
     * @return The rpc page object
     */
    protected abstract Page getPage();

    /**
     * Returns the default search criteria object instance that is used as the
     * basis
     * 
     * @return The default SearchCriteria object
     */
    protected abstract SearchCriteria getDefaultSearchCriteria();

    /**
     * Obtains the appropriate entity to which a search criteria element should
     * be added.
     * 
     * @param criteria
     * @return The entity to add the search criterion to
     */
    protected abstract Entity getEntity(SearchCriteria criteria);

    /**
     * Returns the current ActionForm
     * 
     * @return ActionForm
     */
    protected abstract ActionForm getForm();

    /**
     * Returns the HttpServletRequest used to build the search criteria.
     * 
     * @return The HttpServletRequest
     */
    protected abstract HttpServletRequest getRequest();

}
