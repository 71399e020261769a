/*
 * Measures wall-clock time since construction or the last reset and formats it as "[name: N ms]"
 * or "[name (id): N ms]". print writes that text to standard output, wrapped in the colour's
 * escape sequence and a reset sequence. The AndReset variants read first and then restart the
 * clock, so consecutive calls time successive intervals.
 */
package se.valtatix.commons.debug;

public class DebugTimer {
	public static final String DEFAULT_TIMER_NAME = "DebugTimer";

	public enum AnsiColor {
		BLACK("\u001B[30m"),
		RED("\u001B[31m"),
		GREEN("\u001B[32m"),
		YELLOW("\u001B[33m"),
		BLUE("\u001B[34m"),
		PURPLE("\u001B[35m"),
		CYAN("\u001B[36m"),
		WHITE("\u001B[37m");

		private String value;

		AnsiColor(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	private static final String ANSI_RESET = "\u001B[0m";

	public static DebugTimer create() {
		return new DebugTimer();
	}

	public static DebugTimer create(String name) {
		return new DebugTimer(name);
	}

	public static DebugTimer create(String name, AnsiColor color) {
		return new DebugTimer(name, color);
	}

	private DebugTimer() {
		this(DEFAULT_TIMER_NAME, AnsiColor.GREEN);
	}

	private DebugTimer(String name) {
		this(name, AnsiColor.GREEN);
	}

	public DebugTimer(String name, AnsiColor color) {
		this.name = name;
		this.color = color;
		// Starting the clock here makes a new timer measure from its creation.
		this.reset();
	}

	private long millis;
	private String name;
	private AnsiColor color;

	public long millis() {
		// Based on System.currentTimeMillis, so the result follows any adjustment of the system
		// clock.
		return System.currentTimeMillis() - millis;
	}

	public void reset() {
		millis = System.currentTimeMillis();
	}

	public void print() {
		String out = get();
		System.out.println(String.format("%s%s%s", color, out, ANSI_RESET));
	}

	public void print(String identifier) {
		String out = get(identifier);
		System.out.println(String.format("%s%s%s", color, out, ANSI_RESET));
	}


	public void printAndReset() {
		print();
		reset();
	}

	public void printAndReset(String identifier) {
		print(identifier);
		reset();
	}

	public String get() {
		// For example, name "load" after 42 ms gives "[load: 42 ms]".
		long millis = millis();
		return String.format("[%s: %d ms]", name, millis);
	}

	public String get(String identifier) {
		long millis = millis();
		return String.format("[%s (%s): %d ms]", name, identifier, millis);
	}

	public String getAndReset() {
		String out = get();
		reset();
		return out;
	}

	public String getAndReset(String identifier) {
		String out = get(identifier);
		reset();
		return out;
	}


	@Override
	public String toString() {
		// Does not reset, so logging the timer leaves the clock running.
		return get();
	}
}
