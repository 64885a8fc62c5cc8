/*
 * Stand-in for the phone maker's com.motorola.io.FileConnection API, which no registry serves.
 * It holds only the members DownloadItem calls; calrarel.io.FakeConnector hands out connections
 * that implement it over the host's JSR-75 file connections, so the calls do real file I/O.
 */
package com.motorola.io;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
	boolean exists();

	void delete() throws IOException;

	void create() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;
}
