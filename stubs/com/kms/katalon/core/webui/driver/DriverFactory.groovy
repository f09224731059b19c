// Stand-in for Katalon Studio, the host that loads the plug-in: holds the current browser.
package com.kms.katalon.core.webui.driver

import org.openqa.selenium.WebDriver

public class DriverFactory {
	static WebDriver webDriver
}
