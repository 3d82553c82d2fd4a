package com.alsara.msn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * MsnCommand represents a command sent to or received from a MSN server.
 * 
 */
public abstract class MsnCommand {

	/**
	 * Three-letter upper-case verb written first by toBytes.
	 */
	private final String command;

	/**
	 * -1 means no transaction id; toBytes then leaves it out of the line.
	 */
	private int transactionId;

	/**
	 * Holds String elements only; getArg casts each one.
	 */
	protected ArrayList args = new ArrayList();

	/**
	 * Constructs a MsnCommand given the string representation of the command.
	 * 
	 * @param command
	 *            The upper-case string command.
	 */
	public MsnCommand(String command) {
		this.command = command;
		this.transactionId = -1;
	}

	/**
	 * If the command returned from the server was parsed, this returns the
	 * command.
	 * 
	 * @return Returns the command.
	 */
	public final String getCommand() {
		return this.command;
	}

	/**
	 * Returns the sender/receiver transaction id.
	 * 
	 * @return Returns the transactionId.
	 */
	public final int getTransactionId() {
		return this.transactionId;
	}

	/**
	 * Sets the sender/receiver's transaction id.
	 * 
	 * @param transactionId
	 *            The transactionId to set.
	 */
	public final void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Returns the number of arguments parsed for this command from the data
	 * received from the server.
	 * 
	 * @return number of arguments for this command
	 */
	public final int getArgCount() {
		return this.args.size();
	}

	/**
	 * Returns the String payload for the argument at the given index.
	 * 
	 * @param i
	 *            The zero-based index for the argument.
	 * @return payload for given argument index.
	 */
	public final String getArg(int i) {
		return (String) this.args.get(i);
	}

	/**
	 * Returns a UTF-8 byte array representation of this command, ready to be
	 * sent to a MSN server.
	 * 
	 * @return Byte array representation, using UTF-8 character encoding.
	 * @throws UnsupportedEncodingException .
	 */
	public final byte[] toBytes() throws UnsupportedEncodingException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.command);

		// Commands without a transaction id are written as the verb followed directly by the
		// arguments.
		if (this.transactionId != -1) {
			buffer.append(' ');
			buffer.append(Integer.toString(transactionId));
		}

		for (Iterator i = this.args.iterator(); i.hasNext();) {
			buffer.append(' ');
			buffer.append(i.next());
		}

		// No line terminator is appended here; the caller must add it.
		return buffer.toString().getBytes("UTF-8");
	}

}
