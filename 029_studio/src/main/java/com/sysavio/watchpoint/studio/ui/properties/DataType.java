package com.sysavio.watchpoint.studio.ui.properties;

/**
 * Kinds of value a variable can hold.
 */
public enum DataType {

	INT("java.lang.Integer"),
	
	STRING("java.lang.String"),
	
	BOOLEAN("java.lang.Boolean"),
	
	DATE("java.util.Date"),
	
	FILE("java.io.File"),
	
	DURATION("java.lang.String"),
	
	URL("java.net.URL"),

	OBJECT("java.lang.Object");

	private final String javaMatchingType;

	private DataType(String javaMatchingType) {
		this.javaMatchingType = javaMatchingType;
	}

	/**
	 * The Java type that a variable of this type holds, as expressions see it.
	 */
	public String getJavaMatchingType() {
		return javaMatchingType;
	}

	/**
	 * Whether a value written as text is a value of this type: integers, true or false, dates as yyyy-MM-dd,
	 * durations as HH:mm:ss, URLs; any text for the other types.
	 */
	public boolean match(String value) {
		try {
			switch (this) {
			case INT:
				Integer.parseInt(value.trim());
				return true;
			case BOOLEAN:
				return "true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim());
			case DATE:
				java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
				format.setLenient(false);
				format.parse(value.trim());
				return true;
			case DURATION:
				return com.sysavio.watchpoint.studio.util.TimeoutValidation.isTimeOutFormatValid("HH:mm:ss", value);
			case URL:
				new java.net.URL(value.trim());
				return true;
			default:
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
