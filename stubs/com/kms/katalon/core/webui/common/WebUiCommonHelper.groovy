// Stand-in for Katalon Studio, the host that loads the plug-in: finds a test object in the current browser.
package com.kms.katalon.core.webui.common

import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.webui.driver.DriverFactory

import java.time.Duration

import org.openqa.selenium.By
import org.openqa.selenium.WebDriver
import org.openqa.selenium.WebElement

public class WebUiCommonHelper {

	public static WebElement findWebElement (TestObject to, int timeOutSeconds) {
		WebDriver driver = DriverFactory.webDriver
		driver.manage().timeouts().implicitlyWait(Duration.ofSeconds(timeOutSeconds))
		return driver.findElement(By.xpath(to.xpath))
	}
}
