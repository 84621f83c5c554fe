/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a WPCL message into a device's own XML by filling a template: the configuration parameter
 * {@value #TEMPLATE} names the template (a file, or else a class-path resource), in which each
 * <code>${name}</code> is replaced by the message value of that name (empty when absent).
 */
public class XMLTemplateHandler extends AbstractHandler {
	public static final String TEMPLATE = "TEMPLATE";
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	public XMLTemplateHandler() {
	}

	public XMLTemplateHandler(IHandlerConfiguration conf) {
		super(conf);
	}

	@Override
	public IMessage process(IMessage msg) throws HandlerException {
		try {
			WorkflowMessage wpcl = new WPCLConverter().convert(msg);
			Matcher m = PLACEHOLDER.matcher(readTemplate());
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				String value = wpcl.getValue(m.group(1));
				m.appendReplacement(out, Matcher.quoteReplacement(escape(value == null ? "" : value)));
			}
			m.appendTail(out);
			return new HTTPMessage(new HTTPPayload(out.toString()));
		} catch (HandlerException e) {
			throw e;
		} catch (Exception e) {
			throw new HandlerException("Cannot fill the template", e);
		}
	}

	@Override
	public IMessage postProcess(IMessage msg) throws HandlerException {
		return msg;
	}

	private String readTemplate() throws Exception {
		String name = getConfiguration() == null ? null : getConfiguration().getParameterValue(TEMPLATE);
		if (name == null) {
			throw new HandlerException("No " + TEMPLATE + " configured");
		}
		File file = new File(name);
		if (file.isFile()) {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		InputStream in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
		if (in == null) {
			throw new HandlerException("Template not found: " + name);
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
