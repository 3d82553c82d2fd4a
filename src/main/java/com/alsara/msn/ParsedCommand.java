package com.alsara.msn;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * ParsedCommand represents a command sent to a Messenger client from the MSN
 * server and parsed into its parameters.
 * 
 */
public class ParsedCommand extends MsnCommand {

	// Commands whose arguments follow directly, without a transaction id
	private static HashMap KNOWN_COMMANDS = new HashMap();

	static {
		KNOWN_COMMANDS.put("BLP", "BLP");
		KNOWN_COMMANDS.put("BPR", "BPR");
		KNOWN_COMMANDS.put("BYE", "BYE");
		KNOWN_COMMANDS.put("FLN", "FLN");
		KNOWN_COMMANDS.put("GTC", "GTC");
		KNOWN_COMMANDS.put("JOI", "JOI");
		KNOWN_COMMANDS.put("LSG", "LSG");
		KNOWN_COMMANDS.put("LST", "LST");
		KNOWN_COMMANDS.put("MSG", "MSG");
		KNOWN_COMMANDS.put("NLN", "NLN");
		KNOWN_COMMANDS.put("OUT", "OUT");
		KNOWN_COMMANDS.put("PRP", "PRP");
		KNOWN_COMMANDS.put("QNG", "QNG");
		KNOWN_COMMANDS.put("RNG", "RNG");
		KNOWN_COMMANDS.put("UBX", "UBX");
	}

	private ParsedCommand(final String command) {
		super(command);
	}

	/**
	 * Parses a line received from a MSN server.
	 * 
	 * @param line
	 *            Parseable line.
	 * @return ParsedCommand that represents the string received from the
	 *         server.
	 * @throws NumberFormatException
	 *             if the transaction id is not a valid integer.
	 */
	public static ParsedCommand parse(final String line) {
		// Lines shorter than three characters become a command with no id and no arguments.
		if (line.length() < 3) {
			return new ParsedCommand(line);
		}

		final String command = line.substring(0, 3);
		final ParsedCommand result = new ParsedCommand(command);

		if (KNOWN_COMMANDS.containsKey(command)) {
			// The space after the verb is skipped by the tokenizer; a bare verb has no arguments.
			result.parseArgs(line.substring(3));
		} else {
			// Any other verb expects a numeric transaction id right after it.
			int transStart = line.indexOf(' ', 4);
			if (transStart == -1) {
				// A line with only verb and id yields no arguments.
				result.setTransactionId(Integer.parseInt(line.substring(4)));
			} else {
				result.setTransactionId(Integer.parseInt(line.substring(4,
						transStart)));
				result.parseArgs(line.substring(transStart + 1));
			}
		}

		return result;
	}

	private void parseArgs(String args) {
		// Repeated spaces produce no empty arguments, since StringTokenizer skips empty tokens.
		StringTokenizer tokenizer = new StringTokenizer(args, " ");
		while (tokenizer.hasMoreTokens()) {
			this.args.add(tokenizer.nextToken());
		}
	}

}
