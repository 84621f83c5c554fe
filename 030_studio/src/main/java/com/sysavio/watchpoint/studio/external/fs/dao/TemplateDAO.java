/*
 * Lists templates by walking the import folder on every findAll call, parsing each .jpdl file with
 * its sibling .gpd diagram, or each .par archive, through TemplateParser, and numbering the
 * readable ones. Files that fail to read are logged and skipped. Every query then filters that
 * fresh list in memory through ReadOnlyDAO, so ids hold only while the folder's contents stay the
 * same. Usage searches inspect the messages, sub-processes and resource groups the parser attached
 * to each template; the one write method here throws.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO.TemplateMessageType;
import com.sysavio.watchpoint.studio.dto.TemplateSubProcessDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.FileSystemContext;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The templates in a folder of the file system (an import location): every {@code *.jpdl} file
 * below the folder, read with its {@code .gpd} diagram when there is one, and every process archive
 * ({@code *.par}). The templates are
 * numbered 1, 2, ... in path order, which gives them ids for the time they are listed.
 */
public class TemplateDAO extends ReadOnlyDAO<WorkflowTemplateDTO> implements WorkflowTemplateDTODAI {

	private static final Logger logger = Logger.getLogger(TemplateDAO.class);

	private final FileSystemContext context;

	public TemplateDAO(FileSystemContext context) {
		super(context);
		this.context = context;
	}

	public List<WorkflowTemplateDTO> findAll() {
		List<File> files = new ArrayList<File>();
		// The walk sorts each folder's entries and descends into subfolders where they fall, so
		// with a.jpdl, b/ and c.par, a.jpdl comes first, the files below b next, then c.par.
		collect(new File(context.getLocation()), files);
		List<WorkflowTemplateDTO> templates = new ArrayList<WorkflowTemplateDTO>();
		long id = 1;
		for (File file : files) {
			try {
				WorkflowTemplateDTO template = read(file);
				// The id is taken only after a successful read, so a skipped file leaves no gap:
				// if the second of three files fails, the others get 1 and 2.
				template.setId(id++);
				templates.add(template);
			} catch (Exception e) {
				// Any exception is caught per file, so one unreadable template does not stop the
				// rest from being listed.
				logger.warn("Skipping " + file + ": it is not a readable template", e);
			}
		}
		return templates;
	}

	static WorkflowTemplateDTO read(File file) throws Exception {
		// Only the .par suffix is tested; collect passes only .jpdl and .par files, so every other
		// file reaching here is read as jpdl XML.
		if (file.getName().endsWith(".par")) {
			return readArchive(file);
		}
		Document document;
		// Closed in finally so a parse failure does not leave the file open.
		InputStream in = new FileInputStream(file);
		try {
			document = XMLDocumentUtility.loadFile(in, false);
		} finally {
			in.close();
		}
		// The diagram name drops a trailing .jpdl and adds .gpd: order.jpdl gives order.gpd in the
		// same folder.
		File gpd = new File(file.getParentFile(), file.getName().replaceAll("\\.jpdl$", "") + ".gpd");
		// A missing diagram passes null to the parser; an existing one is read whole as UTF-8.
		String diagram = gpd.isFile() ? new String(Files.readAllBytes(gpd.toPath()), StandardCharsets.UTF_8) : null;
		WorkflowTemplateDTO template = TemplateParser.parse(document, diagram);
		// The absolute path is what findByPath compares against.
		template.setPath(file.getAbsolutePath());
		return template;
	}

	/** A process archive: its definition (processdefinition.xml or a .jpdl entry) and diagram (gpd.xml or a .gpd entry). */
	static WorkflowTemplateDTO readArchive(File file) throws Exception {
		// Closed in the outer finally on every path, including the exception for an archive
		// without a definition.
		ZipFile archive = new ZipFile(file);
		try {
			Document document = null;
			String diagram = null;
			for (Enumeration<? extends ZipEntry> entries = archive.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// The null checks let the first matching entry in archive order win, and later
				// definitions or diagrams are ignored; matching is by suffix, so an entry path
				// ending in processdefinition.xml in any folder counts.
				if (document == null && (name.endsWith("processdefinition.xml") || name.endsWith(".jpdl"))) {
					InputStream in = archive.getInputStream(entry);
					try {
						document = XMLDocumentUtility.loadFile(in, false);
					} finally {
						in.close();
					}
				} else if (diagram == null && (name.endsWith("gpd.xml") || name.endsWith(".gpd"))) {
					InputStream in = archive.getInputStream(entry);
					try {
						// InputStream.readAllBytes needs Java 9 or later.
						diagram = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					} finally {
						in.close();
					}
				}
			}
			if (document == null) {
				// Thrown inside the try, so the archive is closed and findAll logs and skips it.
				throw new IllegalArgumentException("No process definition in " + file);
			}
			WorkflowTemplateDTO template = TemplateParser.parse(document, diagram);
			template.setPath(file.getAbsolutePath());
			return template;
		} finally {
			archive.close();
		}
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		// listFiles gives null for a path that is not a readable directory, so a missing location
		// yields an empty template list.
		if (children == null) {
			return;
		}
		// Sorting uses File.compareTo, which ignores letter case on Windows and respects it on
		// other systems, so ids can differ between platforms.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else if (child.getName().endsWith(".jpdl") || child.getName().endsWith(".par")) {
				files.add(child);
			}
		}
	}

	/** Templates carry no separate current version here: each file is its current version. */
	public List<WorkflowTemplateDTO> findByCurrentVersion() {
		return findAll();
	}

	public List<WorkflowTemplateDTO> findByMessageUsage(final Collection<String> messageUids, final NodeDefinitionType type) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				for (TemplateMessageDTO message : template.getMessages()) {
					// A null type, or a message without a node type, matches any kind; otherwise
					// the two enum constants must have the same name.
					boolean typeMatches = type == null || message.getNodeType() == null
							|| message.getNodeType().name().equals(type.name());
					// One matching message is enough; a null messageUids collection throws
					// NullPointerException on the first message checked.
					if (typeMatches && messageUids.contains(message.getMessageUID())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The templates that use the super-state, matched by definition name (the last segment of the path, without extension). */
	public List<WorkflowTemplateDTO> findBySuperStateUsage(String superstatePath, String versionNumber) {
		final String name = definitionName(superstatePath);
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				for (TemplateMessageDTO message : template.getMessages()) {
					// Only super-state uses count, and the node definition name must equal the
					// derived name exactly.
					if (message.getNodeType() == TemplateMessageType.SuperState && same(name, message.getNodeDefinitionName())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static String definitionName(String path) {
		if (path == null) {
			return null;
		}
		// Worked case: "nodes/Check.xml" gives "Check"; a path without "/" starts at index 0
		// because lastIndexOf returns -1; only "/" separates segments, so a path with backslashes
		// is not split.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// A dot at index 0 is not taken as an extension: ".hidden" stays ".hidden", while
		// "a.b.xml" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public List<WorkflowTemplateDTO> findByName(final String name) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				// A null name matches templates whose name is null.
				return same(name, template.getName());
			}
		});
	}

	public List<WorkflowTemplateDTO> findByProjectName(final String projectName) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				return same(projectName, template.getProjectName());
			}
		});
	}

	public WorkflowTemplateDTO findByPath(final String path) {
		return first(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				// Matches the absolute path set in read, so a relative path finds nothing.
				return same(path, template.getPath());
			}
		});
	}

	public Long getTemplateIdByName(String name) {
		WorkflowTemplateDTO newest = null;
		for (WorkflowTemplateDTO template : findByName(name)) {
			// The strict comparison keeps the first of equal versions in path order; no template
			// with the name gives null.
			if (newest == null || template.getVersion() > newest.getVersion()) {
				newest = template;
			}
		}
		return newest == null ? null : newest.getId();
	}

	public Long getTemplateIdByNameForOldestVersion(String name) {
		WorkflowTemplateDTO oldest = null;
		for (WorkflowTemplateDTO template : findByName(name)) {
			// Same scan as getTemplateIdByName, keeping the lowest version instead.
			if (oldest == null || template.getVersion() < oldest.getVersion()) {
				oldest = template;
			}
		}
		return oldest == null ? null : oldest.getId();
	}

	public Integer getCurrentVersionNumberByName(String name) {
		Integer version = null;
		for (WorkflowTemplateDTO template : findByName(name)) {
			// The highest version number among templates with the name, or null when there is
			// none.
			if (version == null || template.getVersion() > version) {
				version = template.getVersion();
			}
		}
		return version;
	}

	public int getCountByName(String name) {
		// Counts template files, not distinct versions: two files with the same name and version
		// count as 2.
		return findByName(name).size();
	}

	public int getCountByResourceGroupUsage(String resourceGroupName) {
		// Walks and parses the whole folder again through findAll, like every query here.
		return findByResourceGroupUsage(resourceGroupName).size();
	}

	public void deleteNodeDefinitionReferences(long nodeDefinitionId) {
		// Unlike the write methods of ReadOnlyDAO, this throws StudioRuntimeException rather than
		// UnsupportedOperationException.
		throw new StudioRuntimeException("An import location is read-only");
	}

	/** The templates that start the named template as a sub-process. */
	public List<WorkflowTemplateDTO> findByTemplateUsage(final String name) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				for (TemplateSubProcessDTO subprocess : template.getSubprocesses()) {
					// Compares each sub-process name recorded by the parser with the given name; a
					// template without sub-processes never matches.
					if (same(name, subprocess.getSubProcessName())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The templates with a message of the resource type, matched by the resource type's system id that starts each message UID. */
	public List<WorkflowTemplateDTO> findByResourceTypeUsage(final String resourceTypeSystemId) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				for (TemplateMessageDTO message : template.getMessages()) {
					// Compares each message's own system id field for exact equality; a null
					// system id argument matches nothing.
					if (resourceTypeSystemId != null && resourceTypeSystemId.equals(message.getSystemID())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	public List<WorkflowTemplateDTO> findByResourceGroupUsage(final String resourceGroupName) {
		return filter(new Filter<WorkflowTemplateDTO>() {
			public boolean accept(WorkflowTemplateDTO template) {
				for (TemplateMessageDTO message : template.getMessages()) {
					// A null group name matches nothing, whether in messages or in the group list.
					if (resourceGroupName != null && resourceGroupName.equals(message.getResourceGroupName())) {
						return true;
					}
				}
				// A template without a group list is treated as having none; a match in either its
				// messages or its groups is enough.
				for (ResourceGroup group : template.getResourceGroups() == null ? new ArrayList<ResourceGroup>() : template.getResourceGroups()) {
					if (resourceGroupName != null && resourceGroupName.equals(group.getName())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
