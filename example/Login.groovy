// Plays Katalon Studio's part: opens the page, then runs the plug-in's keywords on it.
// Arguments: CCP url, AppID, Safe, Object and the page (default example/login.html).
import brilelor.cyberark.Integration

import com.kms.katalon.core.testobject.TestObject
import com.kms.katalon.core.webui.driver.DriverFactory

import org.openqa.selenium.By
import org.openqa.selenium.htmlunit.HtmlUnitDriver

DriverFactory.webDriver = new HtmlUnitDriver()
DriverFactory.webDriver.get(new File(args.length > 4 ? args[4] : "example/login.html").toURI().toString())
TestObject password = new TestObject(objectId: "password", xpath: "//input[@type='password']")

Integration keywords = new Integration()
String encrypted = keywords.getEncryptedSecret(args[0], args[1], args[2], args[3], 10)
if (encrypted != null) {
	keywords.setEncryptedPassword(password, encrypted, 10)
}
println "Password field holds: ${DriverFactory.webDriver.findElement(By.xpath(password.xpath)).getAttribute("value")}"
DriverFactory.webDriver.quit()
