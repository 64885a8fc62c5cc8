/*
 * Holds one saved FTP connection's host, credentials, start directory, port, passive and anonymous flags. It
 * writes and reads them as a fixed sequence of primitive values on a data stream. Any change to
 * the field order must be made in both writeSettings and readSettings, or stored data will load
 * into the wrong fields.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class is used to store FTP connection information.
 */

public final class ConnectionSettings extends TextHolder {

	public String host;
	public String username;
	public String password;
	public String directory;
	public boolean anonymousLogin;
	public int port;
	public boolean passiveMode;

	
	public ConnectionSettings() {

		// The strings start empty rather than null, so a fresh object can be written with
		// writeUTF.
		host = "";
		username = "";
		password = "";
		directory = "";
		anonymousLogin = false;
		port = 21;
		passiveMode = true;
	}
	
	/**
	 * Used to write out the connection settings to a data stream.
	 * @param output
	 * @throws IOException
	 */
	public final void writeSettings(DataOutput output) throws IOException {
		output.writeUTF(host);
		output.writeUTF(username);
		output.writeUTF(password);
		output.writeUTF(directory);
		// Strings first, then port, passive flag and anonymous flag; readSettings reads in exactly
		// this order.
		output.writeInt(port);
		output.writeBoolean(passiveMode);
		output.writeBoolean(anonymousLogin);
	}

	public final void readSettings(DataInput input) throws IOException {
		host = input.readUTF();
		username = input.readUTF();
		password = input.readUTF();
		directory = input.readUTF();
		port = input.readInt();
		passiveMode = input.readBoolean();
		anonymousLogin = input.readBoolean();
	}
}
