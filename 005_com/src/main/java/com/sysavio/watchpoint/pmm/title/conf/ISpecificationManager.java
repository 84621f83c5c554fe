/*
 * Service contract for the loaded Specifications: list all, find one by name, register a new one,
 * and get job rule and job parameter menu options as string-keyed sets.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ISpecificationManager extends Service {

    public Collection<Specification> getAllSpecifications ();
    
    public Specification getSpecificationByName (String name);

    public Map<String,Set<String>> getJobRuleMenuOptions ();

    public Map<String,Set<String>> getJobParameterMenuOptions ();

    void addSpecification (Specification spec);
}
