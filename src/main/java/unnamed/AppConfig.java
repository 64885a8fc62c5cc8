/*
 * Sets four static key codes at run time. It matches the microedition.platform property against a
 * list of platform names and copies that platform's row from a parallel table. The codes keep
 * their defaults when nothing matches, and other code reads the public fields after detectPlatform
 * has run.
 */
package unnamed;

import calrarel.CalraRel;

public final class AppConfig {
   
	//platform info
	private static String[] platformNames = new String[] {"SIE", "SonyEricsson", "Nokia", "Motorola"};
	//left soft key, right soft key, clear key and select key codes for each platform
	private static int[][] platformKeyCodes = new int[][] {
		{-1, -4, -65535, -12},
		{-6,
		-7,
		-11,
		-8},
		{-6, -7, -65535, -8},
		{-21, -22, -65535, 65535}
	};

	//Key codes used in the application
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;
	public static int clearKey = -65535;
	public static int selectKey = -8;
	

	/**
	 * Read once when the class loads; if the property is absent it is null and no platform
	 * matches.
	 */
	private static String platformName = System.getProperty("microedition.platform");

	
	/**
	 * Loops through platform properties and if found it sets the key codes
	 */
	public static final void detectPlatform() {
		CalraRel.out.println(platformName);
		
		// The loop does not stop at a match, so when the property contains several names, the last
		// matching row wins.
		for(int i=0; i < platformNames.length; i++) {
			if (isPlatform(platformNames[i])) {
				leftSoftKey = platformKeyCodes[i][0];
				rightSoftKey = platformKeyCodes[i][1];
				clearKey = platformKeyCodes[i][2];
				selectKey = platformKeyCodes[i][3];
			}
		}
	}

	

	/**
	 * Are we running on a specific platform?
	 * (Quick and dirty test with microedition.platform )
	 * @param platform
	 * @return
	 */
	public static final boolean isPlatform(String platform)	{

		boolean result = false;
		// A substring test, so any property value that contains the name anywhere counts as a
		// match.
		if ( (platformName != null) && (platformName.indexOf(platform) != -1) ) {
			result = true;
		}
		return result;
	}

	
	/**
	 * Does this platform support javax.microedition.io.file.FileConnection?
	 * This is detected by looking for the version of microedition.io.file.FileConnection
	 * @return true if FileConnection classes are supported
	 */
	public static final boolean supportsFileConnection() {

		String fileConnectionVersion;
		
		// Only whether the property exists matters; its value is never examined.
		fileConnectionVersion = System.getProperty("microedition.io.file.FileConnection.version");
		if (fileConnectionVersion == null) {
			return false;
		}
		return true;
	}
	
	
}
