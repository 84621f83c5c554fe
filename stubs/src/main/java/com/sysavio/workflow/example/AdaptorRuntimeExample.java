/*
 * Stand-in for the workflow engine's adaptor runtime (outside product, not served): a short run
 * that does the engine's part for the adaptors, dispatchers, handlers and initialization
 * strategies of 016_echo and 040_sysavio. It configures each one, sends it a WPCL message made
 * here and prints the reply. The dispatchers talk to the local scheduler-service replacement,
 * which is given two catchers, a catcher group and a package first.
 */
package com.sysavio.workflow.example;

import com.systinet.wsdl.com.n2bb.manager.webservice.server.LocalSchedulerService;
import com.sysavio.watchpoint.device.echo.Adaptor;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.conf.ParameterConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.CatcherGroupDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.GetPitchStatusDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.PackageIngestionDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.PackageSchedulerDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.ReschedulePitchDispatcher;
import com.sysavio.workflow.adaptor.handler.AMSAssetDetailsResponseHandler;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.DeleteFilesHandler;
import com.sysavio.workflow.adaptor.handler.SubmitJobTransformer;
import com.sysavio.workflow.adaptor.handler.XMLTemplateHandler;
import com.sysavio.workflow.adaptor.handler.XPortEncodeCompleteTransformer;
import com.sysavio.workflow.adaptor.handler.XportPackagerCallbackHandler;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.AnystreamIS;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.MessageSendingIS;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.XPortProducerIS;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdaptorRuntimeExample {
	private static final WPCLConverter CONVERTER = new WPCLConverter();

	public static void main(String[] args) throws Exception {
		// The echo test adaptor: one request per behaviour.
		Adaptor echo = new Adaptor();
		echo.init(new ParameterConfiguration().set("sleepdelay", "0"));
		transmit(echo, message("012701", "Phrase", "hello"));
		transmit(echo, message("012702"));
		transmit(echo, message("012703", "errorCode", "42", "errorMessage", "device busy"));
		transmit(echo, message("012705", "interval", "2"));
		transmit(echo, message("012704", "phrase", "again"));
		transmit(echo, message("012704", "phrase", "again"));
		echo.destroy();

		// The scheduler service, given what it knows.
		String url = "http://scheduler.invalid/ws";
		LocalSchedulerService.at(new URL(url)).addCatcher(4, "east").addCatcher(7, "west")
				.addCatcherGroup("coast", 4, 7).addPackage(11, "ASSET11", "prov.com", 1, 0);
		ParameterConfiguration dispatcherConf = new ParameterConfiguration().set("CONNECTION_TIMEOUT", "5");
		HTTPDevice device = new HTTPDevice(url);
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

		send(new CatcherGroupDispatcher(dispatcherConf, device), message("MP01", "CatcherGroupName", "coast"));
		send(new PackageIngestionDispatcher(dispatcherConf, device),
				message("MP02", "ProviderId", "prov.com", "AssetId", "ASSET11", "MajorVersion", "1", "MinorVersion", "0"));
		String pitchId = send(new PackageSchedulerDispatcher(dispatcherConf, device), message("MP03", "ScheduleDate",
				dateFormat.format(new Date()), "PackageId", "11", "PitcherId", "1", "CatcherIds", "4,7")).getValue("PitchId");
		LocalSchedulerService.at(new URL(url)).setItemStatus(Long.parseLong(pitchId), 4, 2);
		send(new GetPitchStatusDispatcher(dispatcherConf, device), message("MP04", "PitchId", pitchId));
		send(new ReschedulePitchDispatcher(dispatcherConf, device), message("MP05", "PitchId", pitchId,
				"RescheduleDate", dateFormat.format(new Date(System.currentTimeMillis() + 3600000L))));
		send(new ReschedulePitchDispatcher(dispatcherConf, device), message("MP05", "PitchId", "999", "RescheduleDate",
				dateFormat.format(new Date())));

		// The handlers, on their way to a device and back.
		process(new AMSAssetDetailsResponseHandler(new ParameterConfiguration().set("COMMAND", "task-complete")),
				new HTTPMessage(new HTTPPayload("<WFSMessage UID=\"AMS1\" RequestKey=\"rk\" Type=\"ack\"><MessageBody>"
						+ "<ParameterList><List><ListItem><Parameter Name=\"key\"><Value>Title</Value></Parameter>"
						+ "<Parameter Name=\"value\"><Value>Heat</Value></Parameter></ListItem></List></ParameterList>"
						+ "</MessageBody></WFSMessage>")));
		DeleteFilesHandler delete = new DeleteFilesHandler(new ParameterConfiguration());
		IMessage soap = process(delete, message("DF01", "PathList", "/content/a.mpg, /content/b.mpg"));
		System.out.println("DeleteFilesHandler.postProcess -> " + delete.postProcess(soap).getPayload().getContent());
		File template = File.createTempFile("submit-job", ".xml");
		template.deleteOnExit();
		Files.write(template.toPath(), "<job><source>${source}</source><profile-dir/></job>".getBytes("UTF-8"));
		process(new SubmitJobTransformer(new ParameterConfiguration().set(XMLTemplateHandler.TEMPLATE, template.getPath())
				.set("PROFILE_DIR", "/profiles/").set("JOB_PROFILE_EXT", ".xml").set("PROFILE_DIR_ELEMENT", "profile-dir")),
				message("SJ01", "source", "/content/a.mpg", "job-profile", "hd", "dest-dir", "/out", "format", "mp4"));
		process(new XPortEncodeCompleteTransformer(), message("XE01", "Success", "false", "ErrorMessage", "disk full"));
		process(new XportPackagerCallbackHandler(new ParameterConfiguration().set("COMMAND", "package-complete")
				.set("XPORT_PACKAGER_RESPONSE_PARAMETER", "Status").set("XPORT_PACKAGER_RESPONSE_VALUE", "FAILED")),
				message("XP01", "Status", "failed"));

		// The encoder-readiness checks on an encoder's reply.
		initialize(new AnystreamIS(), message("IS01", "isEncoding", "false"));
		initialize(new XPortProducerIS(), message("IS02", "isEncoding", "true"));
	}

	private static IMessage message(String uid, String... values) throws Exception {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("rk-" + uid));
		for (int i = 0; i < values.length; i += 2) {
			message.putValue(values[i], values[i + 1]);
		}
		return CONVERTER.convert(message);
	}

	private static void transmit(Adaptor adaptor, IMessage request) throws Exception {
		String uid = CONVERTER.convert(request).getMessageUID().getUID();
		try {
			AdaptorRequestImpl adaptorRequest = new AdaptorRequestImpl(request);
			System.out.println("echo " + uid + " canDeliver=" + adaptor.canDeliver(adaptorRequest) + " -> "
					+ adaptor.transmit(adaptorRequest).getMessage().getPayload().getContent());
		} catch (AdaptorException e) {
			System.out.println("echo " + uid + " -> AdaptorException: " + e.getMessage());
		}
	}

	private static WorkflowMessage send(AbstractDispatcher dispatcher, IMessage request) throws Exception {
		IMessage reply = dispatcher.send(request);
		System.out.println(dispatcher.getClass().getSimpleName() + " -> " + reply.getPayload().getContent());
		return CONVERTER.convert(reply);
	}

	private static IMessage process(AbstractHandler handler, IMessage message) throws Exception {
		IMessage result = handler.process(message);
		System.out.println(handler.getClass().getSimpleName() + " -> " + result.getPayload().getContent());
		return result;
	}

	private static void initialize(MessageSendingIS strategy, IMessage reply) throws Exception {
		System.out.println(strategy.getClass().getSimpleName() + " ready=" + strategy.isInitialized(reply));
	}
}
