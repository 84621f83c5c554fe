package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for schedule notification generators. Subclasses decide which titles count as delayed, how
 * many days to shift the deadline, and how the message is worded.
 */
public abstract class AbstractNotificationGenerator implements
        INotificationGenerator {

    private String metadataFieldName;
    private String metadataFieldType;

    public static final String PROGRESS_UI_SETTINGS_GROUP = "com.ericsson.cms.pmm.progress";
    public static final String PROP_NOTIFICATION_GENERATION_INTERAL = "notification_generation_interval";
    /** UI progress variable name*/
    public static final String PROP_FUTURE = "future";
    public static final String PROP_PAST = "past";
    /** number of days before the upcoming planner's broadcast date for future planners which should be marked as in warning or delayed*/
    public static final String PROP_PLANNER_STATUS_OFFSET = "planner_schedule_offset";
    /** number of days before the upcoming pitching broadcast date for future pitching plans which should be marked as in warning or delayed*/
    public static final String PROP_PITCHER_STATUS_OFFSET = "pitch_schedule_offset";
    /** Name of the metadata field with date stored. Example: asset/date or asset/@effectiveDate etc*/
    public static final String PROP_FIELD_NAME = "metadata_variable_xpath";
    /*  metadata field type: attribute (ASSET_ATTRIBUTE), element (ASSET_FIELD), or milestone (MILESTONE)*/
    public static final String PROP_FIELD_TYPE = "metadata_variable_type";


	private static final Logger logger = Logger.getLogger(AbstractNotificationGenerator.class);

	private IConfigurationService configurationService = (IConfigurationService) InjectionUtil
            .injectInstance("cms/ConfigurationService/local",IConfigurationService.class);

	/**
	 * The field initializer assigns configurationService before this body runs, so the
	 * configuration can be read here. A missing field name or type throws, so every generator
	 * starts with both set.
	 */
	AbstractNotificationGenerator() {
		setTitleMetadataInfo();
	}

	@Override
	@Transactional
	public Notification getNotification(final Schedule schedule) {
		/*
		 * If the schedule contains none of the titles we are interested in just exit.
		 */
        if (schedule.getTitles().isEmpty()) { return null; }
        // The offset is added as days. A schedule on day 20 with offset -5 gives a deadline of day
        // 15. A positive offset moves the deadline after the schedule date.
        int delta = getNoficiationOffset().offset;
        Date today = getToday();
        Date deadline = diff( schedule.getDate(), delta);
        logger.debug("Deadline " + deadline);
        // If the deadline is after today, nothing to do
        if( deadline.after(today))
        {
        	logger.debug( schedule + ", is after cutoff date " );
        	return null;
        }
        else {
            boolean needsNotification = false;
            Collection<Title> problemTitles = new HashSet<Title>();
            Notification notification = null;
            Iterator<Title> i = schedule.getTitles().iterator();
            /*
             * If there is a title that is currently not ready and hasn't been approved,
             * then mark the schedule for notifications
             */
            while( i.hasNext() )
            {
                Title title = i.next();
                if ( isTitleDelayed(title) ) {
                    logger.debug( "Adding notification for " + schedule + ", title " +  title );
                    // The notification is created only for the first delayed title, so the method
                    // returns null when no title is delayed.
                    if (notification == null) {
                    	notification = new Notification(schedule);
                    }
                    notification.addTitleId(title.getId());
                    needsNotification = true;
                    // HashSet drops titles that are equal, so each appears once in the message.
                    problemTitles.add(title);
                }
            }
            if (needsNotification)
            {
            	addMessage(notification, problemTitles);
            }

            return notification;
        }
    }

    @Transactional
    protected String constructMessage(Collection<Title> problemTitles) {

        String values = "";
        // metadata field name is configured
        if (metadataFieldName != null && metadataFieldType != null) {
			Iterator<Title> iter = problemTitles.iterator();
			while (iter.hasNext()) {
				Title title = iter.next();

				Field metadataField = getMetadataField(title, metadataFieldType, metadataFieldName);
				String value = metadataField != null ?  metadataField.getValue() : null;
				// If value is undefined we take ID instead
				if (value == null || value.length() == 0) {
					value = title.getId().toString();
				}

				if (values.length() > 0) {
					values += ", ";
				}
            	values += value;
            }
			return values;
		}
        return null;
    }

	/**
	 * The configured type selects which assets to search. The first asset holding the named field
	 * wins.
	 */
	private Field getMetadataField(Title title, String metadataFieldType, String metadataFieldName) {
		List<Asset> assets = title.getAssets(metadataFieldType);
		for (Iterator<Asset> it = assets.iterator(); it.hasNext();) {
			Asset asset = it.next();
			Field field = asset.getField(metadataFieldName);
			if (field != null)
				return field;
		}
		return null;
	}

	abstract protected void addMessage(Notification notification, Collection<Title> problemTitles);
	abstract protected String getType();

	/**
	 * Midnight in the JVM default time zone.
	 */
	protected Date getToday() {
		Date today = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(today);
		// set time to midnight
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

    protected Date diff( Date date, int delta ) {
    	Calendar calendar = new GregorianCalendar();
    	calendar.setTime(date);
    	calendar.add(Calendar.DATE, delta);
    	return calendar.getTime();
    }

	abstract protected NotificationSetting getNoficiationOffset();

	/**
	 * Throws ScheduleRuntimeException if either property is absent.
	 */
	protected void setTitleMetadataInfo() {
        Map<String, String> settings = getConfiguration();

        metadataFieldName = settings.get(PROP_FIELD_NAME);
        logger.debug("metadataFieldName " + metadataFieldName);

        metadataFieldType = settings.get(PROP_FIELD_TYPE);
        logger.debug("metadataFieldType " + metadataFieldType);

        if( metadataFieldName == null || metadataFieldType == null  )
        {
            throw new ScheduleRuntimeException(
                            "Variable name and type must be specified.");
        }
	}

    protected Map<String, String> getConfiguration()
    {
    	return configurationService
			.getProperties(PROGRESS_UI_SETTINGS_GROUP);
    }

	abstract protected boolean isTitleDelayed(Title title);
}
