package com.sysavio.watchpoint.studio.external.wpexport;

/**
 * Exception indicating the export operation failed. All exceptions are checked.
 *  This exception is thrown only by Exporters invoked for specific DTOs and not 
 *  by Exporters of complete watchPoint Projects.
 */
public class ExportFailureException extends Exception {

	private static final long serialVersionUID = -7636098386717940854L;

	/**
	 * Gives no message and no cause; the other constructors keep the underlying failure so callers
	 * can report it.
	 */
	public ExportFailureException() {
	}

	public ExportFailureException(String message, Throwable t) {
		super(message, t);
	}

	public ExportFailureException(String message) {
		super(message);
	}

	public ExportFailureException(Throwable cause) {
		super(cause);
	}
}
