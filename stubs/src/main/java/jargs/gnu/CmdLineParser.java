package jargs.gnu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the jargs command-line parser (not served by any registry): options are
 * registered as "-c value" / "--long value" or "--long=value" and read back after parse.
 */
public class CmdLineParser {

	/** Thrown when the command line cannot be read. */
	public static abstract class OptionException extends Exception {
		private static final long serialVersionUID = 1L;

		OptionException(String message) {
			super(message);
		}
	}

	/** An option that was not registered. */
	public static class UnknownOptionException extends OptionException {
		private static final long serialVersionUID = 1L;

		UnknownOptionException(String option) {
			super("unknown option " + option);
		}
	}

	/** A value that the option cannot take, or a missing value. */
	public static class IllegalOptionValueException extends OptionException {
		private static final long serialVersionUID = 1L;

		IllegalOptionValueException(Option option, String value) {
			super("illegal value '" + value + "' for option -" + option.shortForm() + "/--" + option.longForm());
		}
	}

	/** A registered option; it turns its text into a value. */
	public static abstract class Option {
		private final String shortForm;
		private final String longForm;

		protected Option(char shortForm, String longForm) {
			this.shortForm = String.valueOf(shortForm);
			this.longForm = longForm;
		}

		public String shortForm() {
			return shortForm;
		}

		public String longForm() {
			return longForm;
		}

		protected abstract Object parseValue(String text) throws IllegalOptionValueException;
	}

	private final Map<String, Option> options = new HashMap<String, Option>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();

	public final Option addIntegerOption(char shortForm, String longForm) {
		return addOption(new Option(shortForm, longForm) {
			protected Object parseValue(String text) throws IllegalOptionValueException {
				try {
					return Integer.valueOf(text);
				} catch (NumberFormatException e) {
					throw new IllegalOptionValueException(this, text);
				}
			}
		});
	}

	public final Option addStringOption(char shortForm, String longForm) {
		return addOption(new Option(shortForm, longForm) {
			protected Object parseValue(String text) {
				return text;
			}
		});
	}

	private Option addOption(Option option) {
		options.put("-" + option.shortForm(), option);
		options.put("--" + option.longForm(), option);
		return option;
	}

	public final void parse(String[] args) throws IllegalOptionValueException, UnknownOptionException {
		values.clear();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			String text = null;
			int eq = arg.indexOf('=');
			if (arg.startsWith("--") && eq > 0) {
				text = arg.substring(eq + 1);
				arg = arg.substring(0, eq);
			}
			Option option = options.get(arg);
			if (option == null) {
				throw new UnknownOptionException(arg);
			}
			if (text == null) {
				if (i + 1 >= args.length) {
					throw new IllegalOptionValueException(option, "");
				}
				text = args[++i];
			}
			values.put(option, option.parseValue(text));
		}
	}

	public final Object getOptionValue(Option option) {
		return values.get(option);
	}
}
