/*
 * Builds a FreeMarker data model from a resource type, renders it through render and writes the
 * result into the type's project, replacing any earlier copy. Null descriptions and a null message
 * list become empty values, and the messages are listed sorted by UID. Any failure surfaces from
 * export as a StudioRuntimeException naming the type.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Writes the documentation of a resource type, resourcetype.html at its project's root, from the FreeMarker
 * template /resourcetype_template.html: its name, system id, description and messages.
 */
public class ResourceTypeDocumentExporter {

    private static final String TYPE_DOC = "resourcetype.html";

    /**
     * Loaded from the classpath root by render.
     */
    private static final String DOC_TEMPLATE = "resourcetype_template.html";

    public static void export(ResourceType resourceType) {
        try {
            write(resourceType);
        } catch (Exception e) {
            throw new StudioRuntimeException("Could not write the documentation of resource type " + resourceType.getName(), e);
        }
    }

    private static void write(ResourceType resourceType) throws IOException, CoreException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", resourceType.getName());
        map.put("systemId", resourceType.getSystemId());
        // Null becomes an empty string, so the template always gets a string.
        map.put("description", resourceType.getDescription() != null ? resourceType.getDescription() : "");
        List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
        if (resourceType.getMessages() != null) {
            // Sorts a copy, leaving the resource type's own list in its original order.
            List<Message> sorted = new ArrayList<Message>(resourceType.getMessages());
            Collections.sort(sorted, new Comparator<Message>() {
                public int compare(Message first, Message second) {
                    // String.valueOf turns a null UID into the text null, so the sort does not
                    // fail on it; UIDs B2 and A1 come out as A1, B2.
                    return String.valueOf(first.getUid()).compareTo(String.valueOf(second.getUid()));
                }
            });
            for (Message message : sorted) {
                Map<String, String> entry = new HashMap<String, String>();
                entry.put("name", message.getName());
                entry.put("uid", message.getUid());
                entry.put("direction", message.isIncoming() ? "incoming" : "outgoing");
                entry.put("description", message.getDescription() != null ? message.getDescription() : "");
                messages.add(entry);
            }
        }
        map.put("messages", messages);
        // Four-digit year from the system clock at export time.
        map.put("currentYear", new SimpleDateFormat("yyyy").format(new Date()));

        // The project is looked up by the type's project name, and the file goes at its root.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(resourceType.getProjectName());
        IFile destFile = project.getFile(TYPE_DOC);
        // The page is rendered in full before any write, so a template error leaves an existing
        // file untouched.
        InputStream in = new ByteArrayInputStream(render(map).getBytes("UTF-8"));
        try {
            // setContents replaces an existing file and create makes a new one; FORCE lets either
            // proceed when the workspace and the file system disagree.
            if (destFile.exists()) {
                destFile.setContents(in, IResource.FORCE, null);
            } else {
                destFile.create(in, IResource.FORCE, null);
            }
        } finally {
            in.close();
        }
    }

    static String render(Map<String, Object> map) throws IOException {
        // A fresh Configuration on each call, so no template is cached between renders.
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_25);
        cfg.setDefaultEncoding("UTF-8");
        // Template errors are thrown instead of being printed into the page, and FreeMarker does
        // not log them itself.
        cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setLogTemplateExceptions(false);
        cfg.setClassForTemplateLoading(ResourceTypeDocumentExporter.class, "/");
        Template template = cfg.getTemplate(DOC_TEMPLATE);
        StringWriter writer = new StringWriter();
        try {
            template.process(map, writer);
        } catch (TemplateException e) {
            // Wrapped as an IOException to fit write's throws clause; export then wraps it again.
            throw new IOException("Error processing freemarker template", e);
        }
        return writer.toString();
    }
}

