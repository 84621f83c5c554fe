/*
 * Struts dispatch action for one schedule, chosen by the form's scheduleId. The two view handlers
 * load the schedule, fill the form with it and with statistics against earlier schedules, pick a
 * table layout id and forward to "default". deleteTitles removes the selected titles, saves the
 * schedule and redirects back to it. export adds provider and destination details from the
 * container cache, marshals the schedule to XML and writes it straight to the response as a file
 * download. Both services are looked up once in the constructor and only read after that.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.bind.ScheduleMarshaller;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;
import org.w3c.dom.Node;

public class ScheduleTitlesAction extends MappingDispatchAction 
{
  private ISchedulePersistenceService service;
  private IScheduleSearchService searchservice;
  
  private static final String TABLE_ID = "scheduletitles";
  private static final String ACTIVITY_TABLE_ID = "scheduleactivity";
  private static final String PLANNER_TABLE_ID = "planneractivity";
  
  private static final Logger logger = Logger.getLogger(ScheduleTitlesAction.class);
  
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  
  public ScheduleTitlesAction()
  {
    service = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
    searchservice = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
  }
  
  public ActionForward getBasicView(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    ScheduleForm form = (ScheduleForm)actionform;
    String id = form.getScheduleId();
    
    // A missing or non-numeric scheduleId fails here with NumberFormatException before any service
    // work is done.
    Schedule schedule = service.get(Long.parseLong(id));
    logger.debug("Schedule " + schedule);
    
    ScheduleFormPopulator.populateScheduleForm(form);
    
    form.setSchedule(schedule);
    form.setStatistics(getScheduleStatistics(schedule));
    
    form.setTableId(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());      
    
    return mapping.findForward("default");
  }

  public ActionForward getActivityView(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    ScheduleForm form = (ScheduleForm)actionform;
    String id = form.getScheduleId();
    
    Schedule schedule = service.get(Long.parseLong(id));
    logger.debug("Schedule " + schedule);
    
    ScheduleFormPopulator.populateScheduleForm(form);
    
    form.setSchedule(schedule);
    form.setStatistics(getScheduleStatistics(schedule));
    
    File configFile = PMMTableConfigHelper.getTableConfigFile();
    // Planner schedules get the planner activity layout, and every other schedule type gets the
    // general activity layout.
    if ((Object)schedule instanceof Planner)
    {
      form.setTableId(PLANNER_TABLE_ID, configFile);
    }
    else
    {
      form.setTableId(ACTIVITY_TABLE_ID, configFile);      
    }
    
    return mapping.findForward("default");
  }

  public ActionForward deleteTitles(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    ScheduleForm form = (ScheduleForm)actionform;
    String id = form.getScheduleId();
    
    Schedule schedule = service.get(Long.parseLong(id));
    logger.debug("Schedule " + schedule);
    
    // A null selection means no checkbox was posted and is rejected. An empty array gets past this
    // check and saves the schedule unchanged.
    if (form.getSelectedTitles() == null)
    {
      throw new ScheduleRuntimeException("At least one title must be selected");
    }
    
    for (String selected : form.getSelectedTitles())
    {
      Long titleId = Long.parseLong(selected);
      logger.debug("Title id " + titleId);
      // A null from getTitle is skipped, so an id with no match is ignored rather than failing the
      // whole request.
      Title title = schedule.getTitle(titleId);
      
      if (title != null)
      {
        schedule.removeTitle(title);
      }
    }
    
    service.save(schedule);
    
    // Redirecting instead of forwarding means a browser reload repeats only the view request, not
    // the delete.
    ActionRedirect redirect = new ActionRedirect(mapping.findForward("default"));
    redirect.addParameter("scheduleId", schedule.getId().toString());
    
    return redirect;
  }

  /**
   * Writes the schedule as an XML attachment to the response.
   */
  public ActionForward export(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    ScheduleForm form = (ScheduleForm)actionform;
    String id = form.getScheduleId();
    
    logger.debug("Schedule id " + id);
    Schedule schedule = service.get(Long.parseLong(id));
    
    // This must run before marshalling so the provider id and destination partner appear in the
    // XML. generateFileName also reads the partner name this sets on distribution schedules.
    addTransientProperties(schedule);
    
    Node node = ScheduleMarshaller.newInstance().marshal(schedule);
    String xml = XMLDocumentUtility.convertToString(node);

    String exportFileName = generateFileName(schedule);
    writeHeaders(response, exportFileName);
    writeScheduleXml(response, xml);    
    
    // Returning null tells Struts the response is already written and no forward should follow.
    return null;
  }

  /**
   * Builds the export file name from the partner name and the schedule date.
   */
  private String generateFileName(Schedule schedule)
  {
    // A schedule that is neither a Planner nor a DistributionSchedule keeps this empty prefix, so
    // its file name starts with the underscore.
    String exportFileName = "";
    
    if ((Object)schedule instanceof Planner)
    {
      Long partnerId = schedule.getSourcePartnerID();
      // getPartner throws if no cached partner has this id.
      exportFileName = getPartner(partnerId).getName();
    }
    else if (schedule instanceof DistributionSchedule)
    {
      exportFileName = ((DistributionSchedule)schedule).getPartner();
    }
    
    Date scheduleDate = schedule.getDate();
    
    DateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
    
    // For a partner named North the result is "North_", then the schedule date as yyyy-MM-dd, then
    // ".xml".
    exportFileName = exportFileName + "_" + formatter.format(scheduleDate) + ".xml";
    return exportFileName;
  }

  private ScheduleStatistics getScheduleStatistics(Schedule schedule)
  {
    String bundle = this.getClass().getPackage().getName() + ".schedule";
    // The history depth comes from the "history" key of the bundle named after this package plus
    // ".schedule". A missing key or a non-integer value throws here.
    int count = Integer.parseInt(ResourceBundle.getBundle(bundle).getString("history"));
    
    Collection<Schedule> previous = searchservice.getPreviousSchedules(schedule, count);
    return new ScheduleStatistics(schedule, previous);
  }
  
  /**
   * Sets the provider id and, for distribution schedules, the destination partner name.
   */
  private void addTransientProperties(Schedule schedule)
  {
    Long partnerId = schedule.getSourcePartnerID();
    // With no source partner, the provider id is left untouched.
    if (partnerId != null)
    {
      String providerID = getPartner(partnerId).getProviderId();
      schedule.setProviderID(providerID);
    }
    
    Long contextID = schedule.getContextID();
    
    if (schedule instanceof DistributionSchedule)
    {
      DistributionSchedule d = DistributionSchedule.class.cast(schedule);
      // The destination name is the name of the cached container stored under the schedule's
      // context id.
      String destination = getDestination(contextID);
      d.setPartner(destination);
    }
  }

  private void writeHeaders(HttpServletResponse response, String exportFileName)
  {
    // set the content type
    response.setContentType("application/xml");
    
    response.setHeader("Pragma","public");      
    response.setHeader("Cache-Control","max-age=0"); 
    // Backslashes are escaped before quotes so the backslashes added for quotes are not doubled.
    // For example, a"b becomes a\"b inside the quoted filename.
    response.setHeader("Content-Disposition","attachment; filename=\"" + exportFileName.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");

  }

  private Partner getPartner(Long partnerId)
  {
    // The cache is scanned key by key, checking only partner containers. The first partner whose
    // id matches is returned, and the scan takes time proportional to the cache size.
    ICacheService<IContainer> cache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup("Container Cache");
    
    for (Serializable key : cache.getKeys())
    {
      IContainer container = cache.get(key);
      
      if (container.getContainerType() == ContainerType.PARTNER)
      {
        Partner partner = Partner.class.cast(container);
        
        if (partnerId.longValue() == partner.getId())
        {
          return partner; 
        }
      }
    }
    
    throw new RuntimeException("Partner not found: " + partnerId);
  }

  private String getDestination(Long contextID)
  {
    ICacheService<IContainer> cache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup("Container Cache");
    
    // Unlike getPartner, this reads the cache entry directly by its key, with no check of the
    // container type.
    IContainer container = cache.get(contextID);
    return container.getContainerName();
    
  }


  private void writeScheduleXml(HttpServletResponse response, String xml) throws Exception
  {
    // create a print writer
    PrintWriter out = response.getWriter();
    out.write(xml);
    // Closing the writer after this line break ends the download body, so nothing can be written
    // to the response afterwards.
    out.println();  // a final line break
    
    // clean up the stream once writing has been completed.
    out.close();
  }
  
}
