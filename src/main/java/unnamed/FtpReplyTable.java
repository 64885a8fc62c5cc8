/*
 * Maps each FTP command string to the reply classes, by first digit, that FtpClient accepts for
 * it. Commands that take an argument are stored with the trailing space they are sent with. The
 * Hashtable is static, so all instances share it, and each construction puts the same entries
 * again.
 */
package unnamed;

import java.util.Hashtable;

public final class FtpReplyTable {
	

	public static Hashtable replyCodes = new Hashtable();
	

	
	/**
	 * Returns null for a command that was never put, which FtpClient turns into an exception.
	 */
	public final String[] getValidCodes(String command)	{ 
		return ((String[]) replyCodes.get(command));
	}


	public FtpReplyTable() {

		/*
		 * Put set of expected reply classes on a per-command basis.
		 */
		
		String command = "FTP_INIT";
		// "FTP_INIT" is not an FTP command but the key used for the greeting that is read right
		// after connecting.
		String[] replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "ACCT ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "APPE ";
		// APPE, LIST, RETR and STOR accept class 1 because the first check comes right after the
		// command, when the server may send a preliminary reply. The completion reply is checked
		// later under the same key.
		replies = new String[] {"1", "2"};
		replyCodes.put(command, replies);
		
		command = "CDUP";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
		
		command = "CWD ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "DELE ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
		
		command = "LIST";
		replies = new String[] {"1", "2"};
		replyCodes.put(command, replies);

		command = "MKD ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "PASV";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
		
		command = "PASS ";
		replies = new String[] {"2", "3"};
		replyCodes.put(command, replies);
		
		command = "PORT ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "PWD";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
	
		command = "QUIT";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		
		command = "RETR ";
		replies = new String[] {"1", "2"};
		replyCodes.put(command, replies);


		command = "RNFR ";
		// RNFR and REST accept only class 3, since each waits for a further command before
		// anything is done.
		replies = new String[] {"3"};
		replyCodes.put(command, replies);


		command = "RNTO ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		//for resuming downloads 
		command = "REST ";
		replies = new String[] {"3"};
		replyCodes.put(command, replies);

		command = "RMD ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
		
		command = "SITE ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "STOR ";
		replies = new String[] {"1", "2"};
		replyCodes.put(command, replies);

		command = "SYST";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "TYPE ";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);

		command = "USER ";
		// USER accepts 3 when a password is still needed and 2 when none is.
		replies = new String[] {"3", "2"};
		replyCodes.put(command, replies);
		
		command = "ABOR";
		replies = new String[] {"2"};
		replyCodes.put(command, replies);
	
	}

}
