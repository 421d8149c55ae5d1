package com.zalrivo.responseIO.receiver;

import javax.swing.JOptionPane;

class OSdetection {
	//if returns true, os is Windows
	public static boolean isWindowsOS() {
		String os = System.getProperty("os.name");
		return os.startsWith("Windows");
	}

	//if returns true, os is WinNT
	public static boolean isVistaOS() {
		String os = System.getProperty("os.name");
		return os.startsWith("Windows NT");
	}

	//if returns true, os is Mac
	public static boolean isMacOS() {
		String os = System.getProperty("os.name");
		return os.compareTo("Mac OS X") == 0;
	}
	
	public static boolean isLinuxOS() {
		String os = System.getProperty("os.name");
		return os.compareTo("Linux") == 0;
	}	

	public static void isValidMacVersion() {
		String version = System.getProperty("os.version");
		// call in mac only
		if (!version.startsWith("10.4")) {
			JOptionPane
					.showMessageDialog(
							null,
							"Interwrite Response requires Java 1.4.1 or greater. Exiting...",
							"Interwrite Response", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}

	public static String getPrsVersion() {
		return Constants.buildNumber;
	}
}
