/*
 * Sends a job's rule set to the rule engine over JMS, then lets the chain continue. The rule set
 * id comes from the job parameter named "ruleset", and the title ids come from the Title objects
 * under "titles". When a rule set id is present, one object message goes to queue/EventQueue. Send
 * failures are only logged, so the chain goes on either way.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class RuleSetInvoker extends AbstractJobCallback
{
	private static final String		QUEUE_NAME = "queue/EventQueue";
	private static final Logger	logger = Logger.getLogger(RuleSetInvoker.class);

	public RuleSetInvoker(IJobCallback next)
	{
		super(next);
	}

	@Override
	public void executeJob(Map<String, Object> data, Date date)
	{
		String 				id = getRuleSetId(data);
		List<Long> 		titles = getTitles(data);
		// The flag must be present in the map, since a missing entry fails on unboxing.
		boolean isAssociatedWithTitles = (Boolean) data.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES);

		// A job bound to titles but given none goes straight to the next link without a message. A
		// job not bound to titles still sends with no titles.
		if (titles.isEmpty() && isAssociatedWithTitles)
		{
			super.executeJob(data, date);
			return;
		}
		
		if (id != null && !id.isEmpty())
		{																	// send the rule set to the rule engine
			QueueSession session = null;
			QueueSender sender = null;
			QueueConnection connection = null;
			try
			{
				logger.debug("Calling rule engine");
				
				Context context = new InitialContext();

				QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
				connection = queueFactory.createQueueConnection();
				session = connection.createQueueSession(false,	Session.AUTO_ACKNOWLEDGE);

				Queue queue	= (Queue)context.lookup(QUEUE_NAME);
				sender = session.createSender(queue);
				Message message	= session.createObjectMessage();

				message.setStringProperty("ruleSetId", id);

				// titleIds is set only when there are titles, and its value is the list's
				// toString, for example "[3, 7]".
				if (titles.isEmpty() != true)
				{
					message.setObjectProperty("titleIds", titles.toString());
				}
				
				sender.send(queue, message);
			}
			catch (Exception e)
			{
				logger.warn("Problem during job " + data.get(JobScheduleInfoConstants.JOB_NAME) + " execution", e);
			}
			finally
			{
				try
				{
					// Only the connection is closed explicitly; under JMS, closing it also closes
					// its session and sender.
					if (connection != null)
					{
						connection.close();
					}
				}
				catch (JMSException e)
				{
					logger.warn("Problems cleaning up after sending message", e);
				}
			}
		}
		super.executeJob(data, date);
	}

	/**
	 * Returns the value of the first parameter named ruleset, or null when there is none; the
	 * parameter collection must not be null.
	 */
	private String getRuleSetId(Map<String, Object> data)
	{
		@SuppressWarnings("unchecked")
		final Collection<JobParameter> parameters = (Collection<JobParameter>) data.get(JobScheduleInfoConstants.JOB_PARAMETERS);

		for (JobParameter parameter : parameters)
		{
			if (parameter.getName().equals("ruleset") )
			{
				logger.debug("Found ruleset " + parameter.getValue());
				return parameter.getValue();
			}
		}

		return null;
	}

	/**
	 * Returns an empty list, never null, when the map has no titles key, and otherwise keeps the
	 * collection's iteration order.
	 */
	private List<Long> getTitles(Map<String, Object> data)
	{
                List<Long> titles = new ArrayList<Long>();

		if(data.containsKey("titles"))
		{
			@SuppressWarnings("unchecked")
			final Collection<Title> myTitles = (Collection<Title>) data.get("titles");

			for (Title title : myTitles)
			{
				titles.add(title.getId());
			}
                }

                return titles;
        }
}
