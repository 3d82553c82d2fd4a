/*
 * Builds a command to send: each argument is stored as text and follows the transaction id in
 * toBytes, with integers written in decimal.
 */
package com.alsara.msn;

public final class OutgoingCommand extends MsnCommand {

	public OutgoingCommand(String command) {
		super(command);
	}

	public final void addArg(String data) {
		this.args.add(data);
	}

	public final void addIntArg(int data) {
		this.args.add(Integer.toString(data));
	}

}
