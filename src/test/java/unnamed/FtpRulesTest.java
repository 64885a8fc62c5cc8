/*
 * Tests MobyFtp's FTP layer against two local servers and against fixed text. A hand-scripted
 * one-session socket server checks reply codes and passive-mode transfers. A FakeFtpServer, whose
 * LIST handler counts calls, checks the listing cache. The parser and tokenizer tests feed literal
 * strings and byte streams and need no server. The suite boots once before any test, so the client
 * classes can open their connections.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.ListCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import calrarel.Suite;

// The rules MobyFtp's jobs rest on: FtpClient's reply checks and PASV parse, FileListParser,
// RemoteFileSystem's listing cache, Tokenizer and LineReader.
public class FtpRulesTest {

	@BeforeClass
	public static void boot() throws Exception {
		Suite.boot(); // the host's socket:// connections
	}

	// A one-session FTP server that answers each command word with a scripted reply; RETR sends
	// the data through the port announced in the PASV reply.
	private static int script(String greeting, String[][] replies, byte[] data) throws Exception {
		// Port 0 asks the system for a free port. The control port is returned to the caller, and
		// the passive port is announced in the PASV reply.
		ServerSocket control = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ServerSocket passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			// The accepted socket and both listeners are closed once the client hangs up and
			// readLine returns null, or when anything throws. Exceptions are swallowed, so the
			// thread just ends.
			try (Socket s = control.accept(); passive; control) {
				OutputStream out = s.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				out.write(greeting.getBytes());
				for (String line; (line = in.readLine()) != null;) {
					// The command word is the text before the first space, so "RETR f.bin" matches
					// the "RETR" script entry.
					String word = line.split(" ")[0];
					if (word.equals("PASV")) {
						int p = passive.getLocalPort();
						// The port goes out as its high and low bytes: port 50123 is sent as
						// 195,203, since 195*256+203 = 50123.
						out.write(("227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 255) + ").\r\n").getBytes());
						continue;
					}
					// Every matching scripted reply is written, and a word with no script entry
					// gets no reply at all.
					for (String[] r : replies)
						if (r[0].equals(word))
							out.write(r[1].getBytes());
					// The data connection is accepted only after RETR's replies are written. It is
					// closed right after the bytes, which ends the client's read with -1.
					if (word.equals("RETR"))
						try (Socket d = passive.accept()) {
							d.getOutputStream().write(data);
						}
				}
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		// The server thread keeps running on its own; the caller only needs the port to point
		// FtpClient at it.
		return control.getLocalPort();
	}

	@Test
	public void replyChecks() throws Exception {
		// multi-line greeting and login replies: only the "ddd " line ends them
		int port = script("220-Welcome\r\n220-second line\r\n220 Ready\r\n", new String[][] {
				{ "USER", "331 Password please\r\n" }, { "PASS", "230-Hello\r\n 230 still text\r\n230 Logged in\r\n" },
				{ "PWD", "257 \"/pub/x\" is current\r\n" }, { "DELE", "550 Permission denied\r\n" },
				{ "TYPE", "200 ok\r\n" }, { "RETR", "150 Opening\r\n250 Done\r\n" } }, "data".getBytes());
		FtpClient client = new FtpClient();
		client.port = port;
		client.login("127.0.0.1", "u", "p");
		// The path is taken from between the quotes of the 257 reply.
		assertEquals("/pub/x", client.getCurrentDirectory());
		try {
			client.deleteFile("a.txt");
			fail("a refused command must throw");
		} catch (FtpReplyException e) {
			assertEquals("550 Permission denied", e.getMessage());
		}
		// the PASV reply's address is where the data comes from
		InputStream in = client.openRetrieveStream("f.bin", false, null);
		byte[] buf = new byte[16];
		StringBuilder got = new StringBuilder();
		// readAvailable gives -1 once the server has closed the data socket.
		for (int n; (n = RemoteFileSystem.readAvailable(in, buf)) != -1;)
			got.append(new String(buf, 0, n));
		assertEquals("data", got.toString());
		try {
			client.closeRetrieveStream(in, false);
			fail("RETR ending without 226 must throw");
		} catch (FtpReplyException e) {
			// The exception message is the last reply line without its CRLF.
			assertEquals("250 Done", e.getMessage());
		}
	}

	@Test
	public void unixListingWithHeaderAndLinks() {
		FileListParser p = new FileListParser();
		p.parse("total 12\n"
				+ "drwxr-xr-x   2 ftp  users     4096 Jan 10 12:00 pub\n"
				+ "-rw-r--r--   1 ftp  users     1234 Feb  2  2021 my file.txt\n"
				+ "lrwxrwxrwx   1 ftp  users        7 Mar  3 09:15 link -> a -> b\n"
				+ "-rw-r--r--   1 ftp      99 Apr  4 10:00 nogroup.txt", "UNIX Type: L8"); // no newline at the end
		// The "total 12" header is not counted, so five lines give four entries, and the last line
		// has no trailing newline.
		assertEquals(4, p.count());
		p.next();
		assertEquals("pub", p.getPath());
		assertEquals(1, p.getType());
		p.next();
		assertEquals("my file.txt", p.getPath());
		assertEquals(1234, p.getSize());
		assertEquals("ftp", p.getOwner());
		assertEquals("users", p.getGroup());
		assertEquals("rw-r--r--", p.getPermissions());
		// Runs of spaces in the date are collapsed: "Feb  2  2021" becomes "Feb 2 2021".
		assertEquals("Feb 2 2021", p.getDate());
		p.next();
		// Only the last " -> " is cut off, so "link -> a -> b" keeps "link -> a" as its path. Type
		// 3 marks a link and type 1 a folder.
		assertEquals("link -> a", p.getPath());
		assertEquals(3, p.getType());
		p.next();
		assertEquals("nogroup.txt", p.getPath());
		assertEquals(99, p.getSize());
		// This line has one column fewer, so the group is empty while the size and date are still
		// found.
		assertEquals("", p.getGroup());
		assertEquals("Apr 4 10:00", p.getDate());
		assertFalse(p.next());
	}

	@Test
	public void windowsListings() {
		FileListParser p = new FileListParser();
		// In the DOS-style lines, <DIR> gives type 1, otherwise the number is the size, and the
		// name keeps its inner spaces.
		p.parse("01-10-21  12:00PM       <DIR>          My Docs\n01-11-21  01:00AM                 2048 a.bin", "Windows_NT");
		assertEquals(2, p.count());
		p.next();
		assertEquals("My Docs", p.getPath());
		assertEquals(1, p.getType());
		p.next();
		assertEquals("a.bin", p.getPath());
		assertEquals(2048, p.getSize());
		// a Windows server giving a UNIX listing
		p = new FileListParser();
		// The system type alone does not choose the format: this line is parsed as UNIX even
		// though the server reports Windows_NT.
		p.parse("-rw-r--r-- 1 owner group 5 Jan 1 2020 x.txt\n", "Windows_NT");
		p.next();
		assertEquals("x.txt", p.getPath());
		assertEquals(5, p.getSize());
	}

	@Test
	public void listingCacheKeepsTheRecentFolders() throws Exception {
		FakeFtpServer server = new FakeFtpServer();
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("u", "p", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		for (String d : new String[] { "/", "/a", "/b", "/c" })
			fs.add(new DirectoryEntry(d));
		server.setFileSystem(fs);
		AtomicInteger lists = new AtomicInteger();
		server.setCommandHandler("LIST", new ListCommandHandler() {
			protected void handle(Command command, Session session) {
				lists.incrementAndGet();
				super.handle(command, session);
			}
		});
		server.start();
		try {
			Suite.waitFor(server::isStarted, "the FTP server");
			ConnectionSettings settings = new ConnectionSettings();
			settings.host = "127.0.0.1";
			settings.port = server.getServerControlPort();
			settings.username = "u";
			settings.password = "p";
			// cache size 1: the current listing and one more are kept
			RemoteFileSystem remote = new RemoteFileSystem(settings, 1, "", (byte) 1);
			String[] path = { "/a", "/b", "/a", "/c", "/b", "/b" };
			// Traced: /a and /b each LIST, giving 1 and 2. Back to /a comes from the cache, so the
			// count stays 2. /c lists (3), the return to /b needs a new LIST (4), and the repeated
			// /b is cached (4).
			int[] expected = { 1, 2, 2, 3, 4, 4 };
			for (int i = 0; i < path.length; i++) {
				remote.changeDir(path[i], false);
				assertEquals(path[i], remote.listFiles(false)[0].name);
				assertEquals(path[i], expected[i], lists.get());
			}
			// true bypasses the cache and forces a fresh LIST.
			remote.listFiles(true);
			assertEquals(5, lists.get());
			remote.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void tokenizer() {
		// Adjacent delimiters yield no empty token, and the space is not a delimiter here, so "b
		// c" stays whole.
		Tokenizer t = new Tokenizer("a,,b c", ",");
		assertEquals("a", t.nextToken());
		assertTrue(t.hasMoreTokens());
		assertEquals("b c", t.nextToken());
		assertFalse(t.hasMoreTokens());
		try {
			t.nextToken();
			fail();
		} catch (NoSuchElementException e) {
		}
		// With the third argument true, each delimiter comes back as a token of its own.
		t = new Tokenizer("a,b;c d", ",;", true);
		List<Object> all = new ArrayList<>();
		while (t.hasMoreElements())
			all.add(t.nextElement());
		assertArrayEquals(new Object[] { "a", ",", "b", ";", "c d" }, all.toArray());
		t = new Tokenizer("x  rest of line", " ");
		assertEquals("x", t.nextToken());
		// Switching the delimiter set to newline returns the rest of the line, leading spaces
		// included.
		assertEquals("  rest of line", t.nextToken("\n"));
	}

	@Test
	public void lineReaderLineEnds() throws Exception {
		byte[] text = "a\r\nb\nc\rd\r\n\r\nlast".getBytes();
		// CR, LF and CRLF each end a line. The blank line between two CRLFs reads as "", the
		// unterminated "last" is still returned, and then null.
		String[] lines = { "a", "b", "c", "d", "", "last", null };
		// whole, and one byte at a time so that CR and LF come in different reads
		for (InputStream in : new InputStream[] { new ByteArrayInputStream(text), new InputStream() {
			int i;

			public int read() {
				return i < text.length ? text[i++] : -1;
			}
		} }) {
			LineReader reader = new LineReader(in);
			for (String line : lines)
				assertEquals(line, reader.readLine());
		}
	}
}
