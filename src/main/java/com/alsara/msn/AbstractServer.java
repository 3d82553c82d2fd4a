package com.alsara.msn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Log;

/**
 * AbstractServer defines a base class for MSN servers
 * 
 */
public abstract class AbstractServer implements Runnable {
	/**
	 * Passed in at construction and never replaced, so every callback resolved by reflection runs
	 * against this one messenger.
	 */
	private final MsnMessenger messenger;

	private String serverName;

	private ServerInfo serverInfo;

	/**
	 * Starts at the constructor value (1 by default); sendMessage raises it after every send, so
	 * each outgoing command gets its own number.
	 */
	private int transactionId;

	private Socket socket;

	private boolean active = false;

	private InputStream input;

	private OutputStream output;

	/**
	 * Caches one MethodBinding per command name. It is not synchronized, so only the run loop
	 * thread should fill it.
	 */
	private final HashMap callbacks = new HashMap();

	/**
	 * A concurrent map, so protocol handlers and other threads can share attachments without extra
	 * locking.
	 */
	private final ConcurrentHashMap attachments = new ConcurrentHashMap();

	/**
	 * Constructor
	 * 
	 * @param messenger
	 *            The messenger instance
	 */
	protected AbstractServer(MsnMessenger messenger) {
		this(messenger, null, 1);
	}

	/**
	 * Constructor
	 * 
	 * @param messenger
	 *            The messenger instance
	 * @param serverInfo
	 *            The server address and port
	 */
	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo) {
		this(messenger, serverInfo, 1);
	}

	/**
	 * Constructor
	 * 
	 * @param messenger
	 *            The messenger instance
	 * @param serverInfo
	 *            The server address and port
	 * @param transactionId
	 *            The initial transaction ID
	 */
	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo, int transactionId) {
		this.messenger = messenger;
		this.serverInfo = serverInfo;
		this.transactionId = transactionId;
	}

	/**
	 * Initialize this server
	 */
	protected abstract void init();

	/**
	 * Destroy this server
	 */
	protected abstract void destroy();

	/**
	 * Initialize this server
	 * 
	 * @throws IOException
	 */
	public void setUp() throws IOException {
		// Set before the connection opens, so a handler that clears it during init() stops the
		// loop in run().
		this.active = true;
		makeConnection();
		init();
	}

	/**
	 * Destroy this server
	 */
	public void tearDown() {
		try {
			destroy();
			// The socket is closed before the streams, and any IOException skips the remaining
			// closes; the exit message is logged either way.
			if (this.socket != null && this.socket.isConnected()) {
				this.socket.close();
			}
			if (this.input != null) {
				this.input.close();
			}
			if (this.output != null) {
				this.output.close();
			}
		} catch (IOException ex) {
			Log.error(ex);
		}
		Log.info("Session is exiting...");
	}

	/**
	 * Set the name of this server
	 * 
	 * @param serverName
	 *            The name
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Get the name of this server
	 * 
	 * @return The name
	 */
	public String getServerName() {
		return this.serverName;
	}

	/**
	 * Set the server address and port
	 * 
	 * @param serverInfo
	 *            The server address and port
	 */
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * Return the server address and port
	 * 
	 * @return The server address and port
	 */
	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	/**
	 * Return the instance of MsnMessenger
	 * 
	 * @return The instance of MsnMessenger
	 */
	public MsnMessenger getMessenger() {
		return this.messenger;
	}

	/**
	 * Reset the transaction ID
	 */
	protected void resetTransactionID() {
		this.transactionId = 1;
	}

	/**
	 * Make a connection to the server
	 * 
	 * @throws IOException
	 */
	protected void makeConnection() throws IOException {
		Log.info("Connecting to server...");
		this.socket = new Socket(this.serverInfo.getHost(), this.serverInfo.getPort());
		this.input = this.socket.getInputStream();
		this.output = this.socket.getOutputStream();
	}

	/**
	 * Mark the command with an unique transaction ID
	 * 
	 * @param command
	 *            The command to be marked
	 */
	protected void markTransactionID(MsnCommand command) {
		// Only stamps the current number. The counter advances in sendMessage, so a command marked
		// twice before one send repeats its ID.
		command.setTransactionId(this.transactionId);
	}

	/**
	 * Send a message to the server
	 * 
	 * @param message
	 *            The message to be sent
	 */
	protected void sendMessage(OutgoingCommand message) {
		try {
			// toBytes() is called twice, once for the log and once for the write, so it must give
			// the same bytes both times.
			Log.info("=> " + new String(message.toBytes(), "UTF-8"));
			byte[] data = message.toBytes();
			this.output.write(data);
		} catch (UnsupportedEncodingException e) {
			Log.error(e.getMessage());
		} catch (IOException e) {
			Log.error(e.getMessage());
		}
		// Raised even when the write fails, so numbering stays increasing after a lost command.
		this.transactionId++;
	}

	/**
	 * Read a line from the stream
	 * 
	 * @return The string that read from stream
	 * @throws IOException
	 */
	protected String readLine() throws IOException {
		// Reads one byte at a time and decodes the whole line as UTF-8 only at the end, so
		// multi-byte characters are never split. Every '\r' is dropped, even inside a line.
		int i;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		while ((i = input.read()) != -1) {
			if (i == '\r') {
				continue;
			}
			if (i == '\n') {
				byte[] bytes = buffer.toByteArray();
				String s = new String(bytes, "UTF-8");
				Log.info("<= " + s);
				return s;
			}
			buffer.write(i);
		}
		// Returns null when the stream ends before a '\n', and a partial line is discarded; run()
		// treats null as a closed connection.
		return null;
	}

	/**
	 * Read a string of the specified length from the stream. This method is
	 * used to read the payload of a message with length.
	 * 
	 * @param length
	 *            The length of the string to be read
	 * @return The string
	 * @throws IOException
	 */
	protected String readWithLength(int length) throws IOException {
		int offset = 0;
		int count = 0;
		byte[] buffer = new byte[length];
		// Loops because one read may return fewer bytes than asked. If the stream ends early, the
		// unread tail stays zero bytes and is still decoded.
		while (offset < length && (count = input.read(buffer, offset, length - offset)) != -1) {
			offset += count;
		}
		String s = new String(buffer, "UTF-8");
		Log.info(s);
		return s;
	}

	/**
	 * Run this server
	 */
	public void run() {
		try {
			setUp();
			// Each line becomes a ParsedCommand and is sent to a method named "process" plus the
			// command name on the concrete subclass. An unknown command or a failing handler is
			// logged, and the loop goes on.
			while (isActive()) {
				// Read a line of data from remote
				String line = readLine();
				if (line == null) {
					Log.error("The connection has been closed by remote");
					setActive(false);
					break;
				}
				try {
					// Parse the line to an command object
					ParsedCommand command = ParsedCommand.parse(line);
					// Get the callback method for the command
					MethodBinding method = getCallback(command.getCommand());
					// Invoke the method
					method.invoke(this, new Object[] { command });
				} catch (NoSuchMethodException e) {
					// A command with no matching process method is logged and skipped, so unknown
					// server verbs do not end the session.
					Log.warn(e.getMessage() + ": method not found");
				} catch (Exception e) {
					StackTraceElement[] elements = e.getStackTrace();
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < elements.length; i++) {
						buf.append(elements[i].toString()).append("\r\n");
					}
					Log.warn(buf.toString());
				}
			}
		} catch (Exception ex) {
			Log.error(ex);
		} finally {
			// Runs after a normal exit, a remote close or a setUp failure, so destroy() must cope
			// with a half-built connection.
			tearDown();
		}
	}

	/**
	 * Parse the host and port strings
	 * 
	 * @param hostport
	 *            The host and port string that to parse
	 * @return A ServerInfo object
	 * @throws MalformedURLException
	 */
	protected ServerInfo parseHostPort(String hostport) throws MalformedURLException {
		String host = null;
		String portStr = null;
		// Parse the host and port string
		StringTokenizer stringtokenizer = new StringTokenizer(hostport, ":");
		if (stringtokenizer.hasMoreTokens()) {
			host = stringtokenizer.nextToken();
		}
		if (stringtokenizer.hasMoreTokens()) {
			portStr = stringtokenizer.nextToken();
		}
		if (host == null || portStr == null) {
			throw new MalformedURLException("Bad server:port string");
		}
		// A port that is not a number throws NumberFormatException, not MalformedURLException.
		int port = Integer.parseInt(portStr);
		return new ServerInfo(host, port);
	}

	/**
	 * Set the status of whether the thread is running or terminated.
	 * 
	 * @param active
	 *            <code>true</code> if the thread is running, <code>false</code>
	 *            if the thread should be stopped
	 */
	protected void setActive(boolean active) {
		// Written by one thread and read by the run loop. The field is not volatile, so another
		// thread's change may be seen late.
		this.active = active;
	}

	/**
	 * Return the running status of the thread
	 * 
	 * @return <code>true</code> if the thread is running, <code>false</code>
	 *         otherwise
	 */
	protected boolean isActive() {
		return this.active;
	}

	/**
	 * Set an attachment to this class
	 * 
	 * @param name
	 *            The name of the attachment
	 * @param value
	 *            The attachment to be set
	 */
	protected void setAttachment(String name, Object value) {
		this.attachments.put(name, value);
	}

	/**
	 * Get an attachment by specified name
	 * 
	 * @param name
	 *            The name of the attachment to be returned
	 * @return The attachment with specified name, <code>null</code> if non
	 *         attachment has been set with the specified name
	 */
	protected Object getAttachment(String name) {
		return this.attachments.get(name);
	}

	/**
	 * Return the callback method of a specified command
	 * 
	 * @param command
	 *            The command
	 * @return The callback method of the specified command
	 */
	private MethodBinding getCallback(String command) {
		// The binding is built on first use and cached under the command name, even when no method
		// exists. Later lookups reuse it, and each invoke raises NoSuchMethodException again.
		MethodBinding method = (MethodBinding) callbacks.get(command);
		if (method == null) {
			String methodName = "process" + command;
			// Uses the runtime subclass, so handlers must be declared there as process<COMMAND>
			// methods that take a ParsedCommand.
			method = new ReflectiveMethodBinding(this.getClass(), methodName);
			callbacks.put(command, method);
		}
		return method;
	}
}
