// Stand-in for Katalon Studio, the host that loads the plug-in: prints a keyword's outcome.
package com.kms.katalon.core.util

public class KeywordUtil {

	public static void markPassed (String message) {
		println "PASSED: ${message}"
	}

	public static void markFailed (String message) {
		println "FAILED: ${message}"
	}
}
