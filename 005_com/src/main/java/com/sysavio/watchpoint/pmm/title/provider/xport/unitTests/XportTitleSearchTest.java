package com.sysavio.watchpoint.pmm.title.provider.xport.unitTests;

import com.sysavio.cms.title.search.entities.EntityName;
import com.sysavio.cms.title.search.entities.TitleSearchKey;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import junit.framework.TestCase;

/**
 * Integration test: it needs the title activator to start and a title provider registered under id
 * "13", and it asserts nothing, only printing the result count.
 */
public class XportTitleSearchTest extends TestCase {
	
    private TitleActivator activator;
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        // A RuntimeException from starting the activator is printed and swallowed, so the test
        // still runs and then fails on its first lookup instead of in setUp.
        try {
            activator = new TitleActivator();
            activator.start();
        }
        catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
        super.setUp();
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        try {
            // If the constructor threw in setUp, activator is null here and the resulting
            // NullPointerException is caught and printed by the handler below.
            activator.stop();
        }
        catch (RuntimeException e) {
            System.out.println("Error: " + e.getMessage());
        }
        super.tearDown();
    }    

    
	/**
	 * Small test harness for a title search.
	 * 
	 * Searches provider 13 for active, non-parent CableLabsVOD1.1 titles with
	 * Provider_ID 'DTV', a Licensing_Window_Start in July 2008 and external
	 * location '13-1', and prints the number of titles found.
	 */
    public void testStoredProcedureCall () {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleProviderRegistry titleProviderRegistry = (ITitleProviderRegistry)registry.lookup(ITitleProviderRegistry.class);
        // Provider "13" must match the TITLE_PROVIDER_ID value added to the criteria below, or the
        // search runs against one provider while filtering on another.
        ITitleProvider provider = titleProviderRegistry.getProvider("13");

        SearchCriteria criteria = new SearchCriteria();
        // Caps the result at 20 records starting at record 0, so the printed count is never above
        // 20.
        criteria.setRecordsCount(20);
        criteria.setStartingRecordNumber(0);

        // the provider Id
        criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, "13"));
        
        // build the Title portion
        Entity title = new Entity(EntityName.TITLE.toString(), Title.class, "t");
        
        //if the title IS NULL
        title.addParameter(new ValueParameter(TitleSearchKey.TITLE_PARENT.toString(), SearchType.STRING, (Object) null));
        
        // check active
        title.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
        
        // restrict to "CableLabs" spec
        SearchParameterBase specValue = new ValueParameter("specification", SearchType.STRING, false, "CableLabsVOD1.1", SearchOperator.EQUAL);
        // The false argument and explicit EQUAL operator ask for an exact match on the
        // specification string rather than the shorter constructor's defaults.
        title.addParameter(specValue);
        
        // build the metadata portion
        // add a name/value search for Provider_ID
        Entity provider_Id_metadata = new Entity("Provider_ID", TitleSearchKey.COMPLETE_METADATA.toString(), "m");
        // Each metadata Entity pairs a "name" parameter with a "value" parameter on the same alias
        // "m", so the value test applies only to the row with that name.
        provider_Id_metadata.addParameter(new ValueParameter("name", SearchType.STRING, "Provider_ID"));
        SearchParameterBase providerIdValue = new ValueParameter("value", SearchType.STRING, false, "DTV", SearchOperator.EQUAL);
        provider_Id_metadata.addParameter(providerIdValue);
        
        // Metadata entities are nested inside the title entity rather than added to the criteria,
        // which ties each metadata condition to the same title.
        title.addParameter(provider_Id_metadata); // add the Metadata to the Title
        
        
        // add a name/value search
        //A metadata value to search on 
        Entity start_date_metadata = new Entity("Licensing_Window_Start", TitleSearchKey.COMPLETE_METADATA.toString(), "m");
        //A metadata value to search on
        RangeParameter start_date_range = new RangeParameter("value", SearchType.DATE);
        // Both range bounds are given as yyyy-MM-dd strings; 2008-07-01 to 2008-07-31 covers July
        // 2008.
        start_date_range.setFrom("2008-07-01");
        start_date_range.setTo("2008-07-31");
        
        // link the metadata range parameter to the metadata element
        start_date_metadata.addParameter(start_date_range);

        // Add the metadata onto the title
        title.addParameter(start_date_metadata);     

        // add a external ID (location) search
        title.addParameter(new ValueParameter(TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString(), SearchType.STRING, "13-1"));

        // add the title to the criteria
        criteria.addParameter(title);
        // Whatever search() returns is used unchecked: a null result fails on size() below.
        Collection<Title> titles = provider.getSearchStrategy().search(criteria);
        System.out.println("Got back: " + titles.size() + " titles from search results.");
        
    }
}
