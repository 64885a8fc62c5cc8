/*
 * Runs an FTP session over one control socket. connect opens the socket, reads the server greeting
 * and logs in. Each later command goes out as one CRLF-terminated line, and its final reply is
 * checked by first digit against FtpReplyTable. The last final reply line is kept in lastReply,
 * which the directory, system-type and passive-mode code parse right after sending. Transfers set
 * up a data socket through PASV or PORT before the transfer command is sent. Upload and download
 * methods return a stream, and the matching close method must be called afterwards to read the
 * transfer's completion reply.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

import calrarel.io.FakeConnector;

/**
 * A simple FTP client.
 *
 * It uses a table of valid reply codes to check the replies to the different FTP commands.
 */
public final class FtpClient {
	/**
	 * Keys must match the command strings given to checkReply exactly, including the trailing
	 * space on commands that take an argument.
	 */
	private final FtpReplyTable replies = new FtpReplyTable();
	/**
	 * Read only when connect builds the control URL, so a change takes effect at the next connect.
	 */
	public int port = 21; //default port for ftp servers is 21



	/**
	 * Decides in openDataChannelFor whether the client dials the address from the PASV reply or
	 * listens after sending PORT.
	 */
	public boolean passiveMode = true;
	/**
	 * Holds the final line of the last reply; openPassiveConnection overwrites it with the text
	 * between the parentheses.
	 */
	private String lastReply = "";
	/**
	 * Cached SYST result; stays null until getSystemType first asks the server.
	 */
	private String systemType = null;

	//Connections
	private SocketConnection controlConnection;
	/**
	 * Set by openRetrieveStream, then closed and cleared by closeRetrieveStream.
	 */
	private SocketConnection downloadConnection = null;
	/**
	 * Set by openStoreStream, then closed and cleared by closeStoreStream.
	 */
	private SocketConnection uploadConnection = null;
	//Streams
	private LineReader reader;
	/**
	 * Null before connect and after disconnect; most public commands return early while it is
	 * null.
	 */
	private OutputStream controlOut;


	/**
	 * Logs on to an FTP server with the given username and password and an empty account.
	 * 
	 * @param host Host name of the server
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void login(String host, String username, String password) throws IOException, FtpReplyException {
		// With an empty account, ACCT is sent with no argument if neither USER nor PASS completes
		// the login.
		connect(host, username, password, "");
	}

	
	/**
	 * Connects to an FTP server
	 * @param host Host name of the server
	 * @throws IOException
	 */
	public final void connect(String host, String username, String password, String account) throws IOException, FtpReplyException {
		String connString = "socket://" + host + ":" + port;

		try {
			controlConnection = (SocketConnection) FakeConnector.open(connString);
			reader = new LineReader(controlConnection.openInputStream());
			controlOut = controlConnection.openOutputStream();
			// The server speaks first, so its greeting must be read and checked before USER is
			// sent.
			checkReply("FTP_INIT");
			performLogin(username, password, account);
		} finally {
			// nothing
		}
	}

	
	/**
	 * Disconnects from an FTP server and logs out.
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void disconnect() throws IOException, FtpReplyException {
		try {
			// QUIT's reply is checked before the sockets close, so a rejected QUIT throws and
			// leaves the control connection open.
			sendCommand("QUIT");
			closeSockets();
		} finally {
			// nothing
		}
	}

	/**
	 * Deletes a file from the remote FTP host
	 * 
	 * @param path Path to the file to be deleted
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void deleteFile(String path) throws IOException, FtpReplyException {
		if (controlOut == null) {
			return;
		}
		try {
			sendCommandWithArg("DELE ", path);
		} finally {
			// nothing
		}
	}

	
	/**
	 * Changes the name of a file or directory.
	 * @param oldPath The current path of the file or directory
	 * @param newPath The new path of the file or directory
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void rename(String oldPath, String newPath) throws IOException, FtpReplyException {
		if (controlOut == null) {
			return;
		}
		try {
			// RNFR must get a 3 class reply before RNTO is sent; any other class throws and RNTO
			// is never sent.
			sendCommandWithArg("RNFR ", oldPath);
			sendCommandWithArg("RNTO ", newPath);
		} finally {
			// nothing
		}
	}

	

	/**
	 * Gets the current FTP working directory
	 * @return The FTP working directory
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final String getCurrentDirectory() throws IOException, FtpReplyException {
		String directory = null;
		if (controlOut == null) {
			return null;
		}
		try {			
			sendCommand("PWD");
			// Takes the text between the first and the last double quote of the PWD reply; for 257
			// "/pub/x" is current, the result is /pub/x.
			int start = lastReply.indexOf("\"");
			int lastIndex = lastReply.indexOf("\"");
			int pos = lastIndex;
			// Steps forward one quote at a time, so lastIndex ends on the last quote in the line.
			while (pos > -1) {
				lastIndex = pos;
				pos = lastReply.indexOf("\"", lastIndex + 1);
			}
			directory = lastReply.substring(start + 1, lastIndex);
		} finally {
			// nothing
		}
		return directory;
	}
	

	/**
	 * Changes the working directory on an FTP server.
	 * @param path The name of the new working directory
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void changeDirectory(String path) throws IOException, FtpReplyException {
		if (controlOut == null) {
			return;
		}
		try {
			sendCommandWithArg("CWD ", path);
		} finally {
			// nothing
		}
	}

	
	/**
	 * Get a directory listing of the current working directory.
	 *
	 * @return A parser holding the results of the listing operation
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final FileListParser getListing() throws IOException, FtpReplyException {
		
		FileListParser parser = null;
		if (controlOut == null) {
			return null;
		}
		
		// The listing is fully read before getSystemType runs, so a SYST exchange never overlaps
		// the LIST transfer.
		String listing = getListingText();
		parser = new FileListParser();

		parser.parse(listing, getSystemType());
		return parser;
		
	}

	
	/**
	 * Gets the raw text returned by the FTP server for a directory listing operation
	 * @return The listing text, one line per entry
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final String getListingText() throws IOException, FtpReplyException {
		
		String line; 
		StringBuffer buffer = new StringBuffer("");
		LineReader dataReader = null;
		InputStream in = null;
		SocketConnection dataSock = null;
		
		if (controlOut == null) {
			return null;
		}
		
		try {
			buffer = new StringBuffer("");
			// Only a preliminary or positive reply to LIST is needed here; the completion reply is
			// read after the data socket has been drained and closed.
			dataSock = openDataChannel("LIST", 0);
			in = dataSock.openInputStream();		
			dataReader = new LineReader(in, true, dataSock);
			// Each line gets "\n" appended, so entries a and b give "a\nb\n" and an empty listing
			// gives "".
			while ((line = dataReader.readLine()) != null) {
				buffer.append(line).append("\n");
			} 			
			dataReader.close();
			dataSock.close();
			// Reads LIST's completion reply from the control connection once the data side is
			// closed.
			checkReply("LIST");
		} finally {
			// A failed read leaves neither the data reader nor the data socket open.
			if (dataReader != null) {
				dataReader.close();
			}
			if (dataSock != null) {
				dataSock.close();
			}
		}
		
		return buffer.toString();
	}

	
	/**
	 * Creates a directory.
	 * @param path The name of the directory to create
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void makeDirectory(String path) throws IOException, FtpReplyException {

		if (controlOut == null) {
			return;
		}
		try {			
			sendCommandWithArg("MKD ", path);
		} finally {
			// nothing
		}
	}

	
	/**
	 * Deletes a directory.
	 * @param path The name of the directory to delete
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void removeDirectory(String path) throws IOException, FtpReplyException {
		if (controlOut == null) {
			return; 
		}
		try {			
			sendCommandWithArg("RMD ", path);
		} finally {
			// nothing
		}
	}

	
	/**
	 * Gets the type of operating system software running on the FTP server
	 * @return The type of the server
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final String getSystemType() throws IOException, FtpReplyException {
		if (controlOut == null) {
			return null;
		}
		if (systemType == null) {
			sendCommand("SYST");
			// Drops the reply code and its separator, so "215 UNIX Type: L8" is cached as "UNIX
			// Type: L8".
			systemType = lastReply.substring(4);
		}
		return systemType;
	}

	
	/**
	 * Closes the control connection and its streams
	 * @throws IOException 
	 *
	 */
	private void closeSockets() throws IOException {	

		// The fields are nulled afterwards so that controlOut == null marks the client as
		// disconnected for the early returns elsewhere.
		reader.close();
		controlOut.close();
		controlConnection.close();

		reader = null;
		controlOut = null;
		controlConnection = null;
	}
	
	
	/**
	 * Gets the first digit of the FTP server reply, or "0" if it is not a valid reply class
	 * @param line
	 * @return
	 */
	private String getReplyClass(String line) {
		// Only the first character counts: "550 No such file" gives "5". A null or empty line, or
		// one starting with anything but 1 to 5, gives "0", which no table entry accepts.
		String returnClass;
		if (line != null && line.length() > 0) {
			returnClass = line.substring(0, 1);
			if (returnClass.equals("1") || returnClass.equals("2") || returnClass.equals("3") || returnClass.equals("4") || returnClass.equals("5")) {
				return returnClass;
			} else {
				returnClass = "0";
				return returnClass;
			}
		} else {
			returnClass = "0";
			return returnClass;
		}
	}

	
	/**
	 * Verifies that the reply code is valid for the last control command sent.
	 * Continuation lines are skipped.
	 * @param command
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	private void checkReply(String command) throws IOException, FtpReplyException {

		boolean found = false;
		String line, replyType, completeReply = "";		

		// Lines without three digits and a space are treated as continuation text. The loop stops
		// at the first line of the form ddd followed by a space, which becomes lastReply. A null
		// line, meaning the stream has ended, counts as a continuation and raises an exception.
		while (true) {	
			// check for a continuation line
			line = reader.readLine();
			if (isContinuationLine(line)) {
				if (line == null) {
					throw new FtpReplyException("Server returned null reply");
				} else {
					completeReply = completeReply.concat(line).concat("\n");
				}
			} else {
				// normal line or final line in continuation block
				lastReply = line;
				break;
			}			
		}

		replyType = getReplyClass(lastReply);
		String[] replies;

		if (command.equals("FTP_INIT")) {
			replies = this.replies.getValidCodes("FTP_INIT");		
		} else {
			replies = this.replies.getValidCodes(command);
		}
		
		// A command missing from the table ends here, for example "PWD " written with a trailing
		// space.
		if (replies == null) {
			throw new FtpReplyException("Valid reply for command '" + command + "' not found in reply resource bundle");
		}

		// Only the reply class is compared, so any 2xx reply satisfies a command whose entry is
		// {"2"}.
		for (int i = 0; i < replies.length; i++) {
			if (replyType.equals(replies[i])) {
				found = true;
				break;
			}
		}

		if (!found) {
			// The rejected reply line becomes the exception message.
			throw new FtpReplyException(lastReply);
		}
	}
		
	
	/**
	 * USER alone may finish the login with a 2 class reply. Otherwise PASS is sent, and ACCT only
	 * if PASS did not also return 2. Any class outside a command's table entry throws inside
	 * sendCommandWithArg.
	 */
	private void performLogin(String username, String password, String account) throws IOException, FtpReplyException {
		sendCommandWithArg("USER ", username);
		if (getReplyClass(lastReply).equals("2")) {
			return;
		}
		sendCommandWithArg("PASS ", password);
		if (getReplyClass(lastReply).equals("2")) {
			return;
		}
		sendCommandWithArg("ACCT ", account);
	}


	private void sendCommand(String command) throws IOException, FtpReplyException {
		// The bare command doubles as the table key, so argument-less names such as "PWD" are
		// looked up without a trailing space.
		sendCommandWithArg(command, "");
	}


	/**
	 * Sends a command and waits for a valid reply.
	 * @param command
	 * @param arg
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	private void sendCommandWithArg(String command, String arg) throws IOException, FtpReplyException {

		if (controlOut == null) {
			return;
		}
		// The command keeps its own trailing space, so "DELE " and "a.txt" go out as "DELE a.txt"
		// followed by CRLF.
		String commandLine = command + arg + "\r\n";
		controlOut.write(commandLine.getBytes());
		controlOut.flush();
		// The command string, not the whole line, selects the accepted reply classes.
		checkReply(command);

	}

	/**
	 * Uploads a local file to the remote FTP host.
	 * 
	 * @param path Path of the remote file to be saved
	 * @param ascii If true, file will be transmitted in ASCII format, otherwise binary
	 *
	 * @return OutputStream for the file data
	 * 
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final OutputStream openStoreStream(String path, boolean ascii) throws IOException, FtpReplyException {

		// TYPE is sent before the data channel opens so that it applies to this transfer.
		setTransferType(ascii);
		uploadConnection = null;
		// A resume offset of -1 means REST is not sent.
		uploadConnection = openDataChannelFor("STOR ", path, -1);
		// The caller writes the file data to this stream and must then call closeStoreStream,
		// which reads STOR's completion reply.
		return uploadConnection.openOutputStream();

	}


	public final void writeBytes(byte[] bytes, int offset, int nBytes, OutputStream out) throws IOException {
		out.write(bytes, offset, nBytes);
	}

	/**
	 * Close the OutputStream previously returned by openStoreStream() and
	 * checks the return code on the transfer operation.
	 * 
	 * @param out
	 * 
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final void closeStoreStream(OutputStream out) throws IOException, FtpReplyException {

		// Closing the stream and the data socket ends the file for the server, which only then
		// sends the completion reply that checkReply reads.
		out.flush();
		out.close();

		if (this.uploadConnection != null) {
			this.uploadConnection.close();
			this.uploadConnection = null;
		}
		checkReply("STOR ");
	}

	/**
	 * Downloads a file from the remote FTP host.
	 * @param remotePath Path of the remote file to be downloaded
	 * @param ascii true for ASCII transmission, false for binary
	 * @param currentDir Used to build the absolute path when using
	 * relative remote paths
	 *
	 * @return InputStream for the file data
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	public final InputStream openRetrieveStream(String remotePath, boolean ascii, String currentDir)
			throws IOException, FtpReplyException {
		
		StringBuffer target = new StringBuffer();
		InputStream in = null;
		// With currentDir null, remotePath is used as given; otherwise dir and f.bin become
		// dir/f.bin.
		if (currentDir != null) {
			target.append(currentDir);
			target.append("/");
		}
		target.append(remotePath);

		setTransferType(ascii);
		downloadConnection = null;
		downloadConnection = openDataChannelFor("RETR ", target.toString(), -1);
		in = downloadConnection.openInputStream();
		return in;
	}

	/**
	 * Closes the InputStream previously returned by openRetrieveStream().
	 * @param in
	 * @param aborted
	 *
	 * @throws IOException
	 * @throws FtpReplyException
	 */
	public final void closeRetrieveStream(InputStream in, boolean aborted) throws IOException, FtpReplyException {

		in.close();
		if (this.downloadConnection != null) {
			this.downloadConnection.close();
			this.downloadConnection = null;
		}
		// checkReply accepts class 1 or 2 for RETR, so the exact code is checked as well and only
		// 226 counts as success.
		checkReply("RETR ");
		// lastReply has at least four characters here, because checkReply only stops on a line of
		// three digits and a space.
		if (!lastReply.substring(0, 3).equals("226")) {
			throw new FtpReplyException(lastReply);
		}
	}


	private SocketConnection openDataChannel(String command, long resumeAt) throws IOException, FtpReplyException {
		// An empty argument sends the command bare, as LIST is sent.
		return openDataChannelFor(command, "", resumeAt);
	}

	/**
	 * Open a connection for performing a data transfer operation.
	 * @param command
	 * @param arg
	 * @param resumeAt
	 *
	 * @return Socket for the data connection
	 * @throws IOException
	 * @throws FtpReplyException 
	 */
	private SocketConnection openDataChannelFor(String command, String arg, long resumeAt)
			throws IOException, FtpReplyException {

		SocketConnection s = null;
		ServerSocketConnection ss = null;		

		// The data endpoint is set up before the transfer command, because the server uses the
		// latest PASV or PORT for the transfer.
		if (passiveMode) {
			s = openPassiveConnection();
		} else {
			ss = openActiveConnection();
		}

		// Only a positive offset sends REST; 0 and -1 both start from the beginning.
		if (resumeAt > 0) {
			sendCommandWithArg("REST ", Long.toString(resumeAt));
		}

		sendCommandWithArg(command, arg); //send the actual command


		// In active mode the server connects only after it receives the command, so the accept
		// must follow the send. The listening socket is closed once its single connection is
		// accepted.
		if (!passiveMode) {
			s = (SocketConnection) ss.acceptAndOpen();
			ss.close();
		}

		return s;
	}

	
	/**
	 * Sends PASV and reads the host and port the server listens on
	 * for the data connection from the reply.
	 *
	 * Using this information, it opens a socket connection to the server.
	 *
	 * @return SocketConnection
	 * @throws IOException
	 */
	private SocketConnection openPassiveConnection() throws IOException, FtpReplyException {
		
		SocketConnection connection = null;
		String connString;
		
		try {
			int p1, p2, port;
			String host;
			String[] data;
			
			sendCommand("PASV");
			data = new String[6];
			//parse the reply string
			lastReply = lastReply.substring(lastReply.indexOf(40) + 1, lastReply.indexOf(41));
			Tokenizer izer = new Tokenizer(lastReply, ",");
			for(int i=0; i < 6; i++) {
				data[i] = izer.nextToken();
			}
			host = data[0] + '.' + data[1] + '.' + data[2] + '.' + data[3];
			p1 = Integer.parseInt(data[4]);
			p2 = Integer.parseInt(data[5]);
			
			// The high byte times 256 plus the low byte: 4 and 1 give port 1025.
			port = (p1 << 8) + p2;

			connString = "socket://" + host + ":" + port ;			
			connection = (SocketConnection) FakeConnector.open(connString);
				
			
		} finally {
			//nothing
		}
		return connection;
	}

	
	/**
	 * Advises the FTP server what port the client will listen on
	 * for a data connection in active mode.
	 * @throws IOException
	 */
	private ServerSocketConnection openActiveConnection() throws IOException, FtpReplyException {
		int[] data;
		String dataStr;
		String host;
		ServerSocketConnection ss;
		
		try {
			data = new int[6];
			// The control socket's local address is advertised, so the server connects back to the
			// same interface.
			host = controlConnection.getLocalAddress();
			Tokenizer izer = new Tokenizer(host, ".");
			for(int i=0; i < 4; i++) {
				data[i] = Integer.parseInt(izer.nextToken());
			}
			// A socket URL with no host opens a listening socket on a port the system chooses.
			ss = (ServerSocketConnection) FakeConnector.open("socket://");
			int port = ss.getLocalPort();
			// Splits the port the other way round, so 1025 becomes 4 and 1 and the PORT argument
			// ends in ,4,1.
			data[4] = (port & 0xff00) >> 8;
			data[5] = port & 0x00ff;
			dataStr = "";
			for (int i = 0; i < data.length; i++) {				
				dataStr += String.valueOf(data[i]);
				if (i < (data.length - 1)) {
					dataStr += ",";
				}
			}
			sendCommandWithArg("PORT ", dataStr);
			
		} finally {
			//nothing
		}
		return ss;
	}
	
	/**
	 * Set the type of file to be transferred, ASCII or binary.
	 * @param ascii set type to ASCII
	 * @throws IOException
	 * @throws FtpReplyException
	 */
	private void setTransferType(boolean ascii) throws IOException, FtpReplyException {
		
		if (ascii) {
			// "A" selects ASCII and "I" image, that is binary.
			sendCommandWithArg("TYPE ", "A");
		} else {
			sendCommandWithArg("TYPE ", "I");
		}
	}
	
	
	/**
	 * Returns true if the line is a continuation of an FTP reply
	 * @param line
	 * @return
	 */
	private boolean isContinuationLine(String line) {
		// A final line has three digits and then a space, as in "226 Done". "226-Start", text
		// without a code and null all return true.
		boolean isConLine = true;
		
		if (line == null) {			
			isConLine = true;			
		} else if ((line.length() > 3) && (line.charAt(3) == ' ') && 
				Character.isDigit(line.charAt(0)) && 
				Character.isDigit(line.charAt(1))  &&
				Character.isDigit(line.charAt(2))) {
			isConLine = false;
		} else {
			isConLine = true;
		}
		
		return isConLine;

	}

}
