package com.sysavio.watchpoint.pmm.job;

import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.RuleType;

import java.util.List;

/**
*
* This is the job manager interface through which other watch point modules
* can make calls to manipulate Job and related properties.
*
*/
public interface IJobManager {

   /**
    * Creates a new Job.
    *
    * @param job - a Job instance to be added to the data store
    *
    * @return boolean - value indicating whether modification of the data store was successful
    */
   public boolean createJob(Job job);
   
   /**
    * Retrieves a Job having a specified id.
    *
    * @param id - integer value representing a Job id
    *
    * @return Job - the Job identified by the id, null if not found
    */
   public Job getJob(long id);
   
   /**
    * Updates a Job in the data store.
    *
    * @param Job - a Job object specifying the data to be used for the update
    *
    * @return boolean - value indicating whether modification of the data store was successful
    */
   public boolean updateJob(Job Job);   
   
   /**
    * Deletes an Job in the data store.
    *
    * @param id - integer value representing an Job id
    *
    * @return boolean - value indicating whether modification of the data store was successful
    */
   public boolean deleteJob(long id);
   
   /**
    * Retrieves all Jobs defined in the data store.
    *
    * @param id - integer value representing an context Id
    *
    * @return List<Job>- a list of Job objects
    */
   
   public List<Job> getAllJobs(long id);

   /**
    * Retrieves all rule types defined in the data store.
    *
    * @return List<RuleType>- a list of rule type objects
    */
   public List<RuleType> getAllRuleTypes();
   
   /**
    * Retrieves an rule type instance having a specified lookup key.
    *
    * @param lookupKey - the key used to identify a Rule Type
    *
    * @return RuleType - the RuleType identified by the lookup key, null if not found
    */
   public RuleType getRuleType(final String lookupKey);

   /**
    * Retrieves all Rule Types for jobs that are or are not associated with titles.
    * @param state - associated with titles (true) or not (false)
    * @return List<RuleType>
    */
   public List<RuleType> getRuleTypes(boolean state);
}
