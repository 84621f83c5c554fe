package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Will evaluate title metadata parameter references: the internal names the title metadata option
 * provider gives, a title configuration name and a variable XPath joined by a dot
 * ("conf./a/b"). A parameter gets the value at that XPath in the metadata of the title evaluated.
 */
public class TitleReferenceEvaluator extends ReferenceEvaluator {
	private Logger logger = Logger.getLogger(TitleReferenceEvaluator.class);

	private static String TITLE_REFERENCE_DELIMITER = "./";

	@Override
	public void evaluate(Object entity, Map<String, Object> info) {
		if (entity instanceof Title) {
			Title title = (Title) entity;
			List<JobParameter> jobParameters = (List<JobParameter>) info.get(JobScheduleInfoConstants.JOB_PARAMETERS);
			for (JobParameter parameter : jobParameters) {
				ParameterReferencePath path = getTitlePath(parameter.getValue());
				if (path != null) {
					try {
						Document metadata = XMLDocumentUtility.loadXml(title.getMetadataContent());
						parameter.setValue(XPathFactory.newInstance().newXPath().evaluate(path.getPropertyField(), metadata));
					} catch (Exception e) {
						logger.warn("Error while substituting value for: " + parameter.getValue() + " for job: "
								+ info.get(JobScheduleInfoConstants.JOB_NAME) + " and title: " + title.getId(), e);
					}
				}
			}
		}
		if (successor != null) {
			successor.evaluate(entity, info);
		}
	}

	@Override
	public ParameterReferencePath getPath(String property) {
		ParameterReferencePath path = getTitlePath(property);
		if (path != null) {
			return path;
		}
		if (successor != null) {
			return successor.getPath(property);
		}
		return null;
	}

	/**
	 * The metadata path of a title reference: the title configuration as name and the XPath as
	 * property field; null for anything else.
	 */
	private ParameterReferencePath getTitlePath(String property) {
		if (property == null || ParameterReferenceHelper.isParameterReference(property)) {
			return null;
		}
		int index = property.indexOf(TITLE_REFERENCE_DELIMITER);
		if (index <= 0) {
			return null;
		}
		ParameterReferencePath path = new ParameterReferencePath();
		path.setParameterReference(property);
		path.setMetadata(true);
		path.setName(property.substring(0, index));
		path.setPropertyField(property.substring(index + 1));
		return path;
	}
}
