package com.sysavio.watchpoint.cms.util.schedule.ingest;

/**
 * Kind of schedule file; the value is what the workflow keeps in its "type" variable.
 */
public enum FileType {
	PLANNER("planner"),
	PROGRAM_LIST("programList");

	private final String value;

	private FileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the type with the given value, or null when no type has it.
	 */
	public static FileType getFileType(String value) {
		for (FileType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
