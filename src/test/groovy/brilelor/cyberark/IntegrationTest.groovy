/*
 * Exercises Integration's keywords against example/login.html, which HtmlUnit loads into the
 * static DriverFactory.webDriver that the keywords read. openPage gives each test a fresh driver
 * and closePage quits it, so no page state carries from one test to the next. Failure cases are
 * checked two ways: the keyword must return null, and the text captured from System.out must hold
 * the expected message. CCP lookups go to local servers on ports the OS picks, either CcpServer or
 * a raw HttpServer.
 */
package brilelor.cyberark

import ccp.CcpServer

import com.kms.katalon.core.testobject.TestObject
import com.sun.net.httpserver.HttpServer
import com.kms.katalon.core.webui.driver.DriverFactory

import org.junit.After
import org.junit.Before
import org.junit.Test
import org.openqa.selenium.By
import org.openqa.selenium.htmlunit.HtmlUnitDriver

import static org.junit.Assert.*

public class IntegrationTest {

	Integration keywords = new Integration()

	@Before
	public void openPage () {
		DriverFactory.webDriver = new HtmlUnitDriver()
		DriverFactory.webDriver.get(new File("example/login.html").toURI().toString())
	}

	@After
	public void closePage () {
		DriverFactory.webDriver.quit()
	}

	// Points System.out at an autoflushing buffer while job runs and returns everything printed.
	// The finally block puts the old stream back even when an assertion inside job throws, so
	// later tests still print normally.
	private String printed (Closure job) {
		def saved = System.out
		def buffer = new ByteArrayOutputStream()
		System.setOut(new PrintStream(buffer, true))
		try {
			job()
		} finally {
			System.setOut(saved)
		}
		return buffer.toString()
	}

	private String valueOf (String id) {
		return DriverFactory.webDriver.findElement(By.id(id)).getAttribute("value")
	}

	@Test
	public void setEncryptedPasswordTypesTheSecret () {
		def password = new TestObject(objectId: "password", xpath: "//input[@id='password']")
		keywords.setEncryptedPassword(password, keywords.encryptSecret("s3cret"), 1)
		assertEquals("s3cret", valueOf("password"))
	}

	@Test
	public void setEncryptedPasswordFailsOnOtherObjects () {
		def user = new TestObject(objectId: "user", xpath: "//input[@id='user']")
		def missing = new TestObject(objectId: "missing", xpath: "//input[@id='missing']")
		def encrypted = keywords.encryptSecret("s3cret")
		assertTrue(printed { assertNull(keywords.setEncryptedPassword(user, encrypted, 0)) }.contains("Test Object user is not a password field"))
		// The user field must stay empty, so the secret is never typed into a field that is not a
		// password field.
		assertEquals("", valueOf("user"))
		assertTrue(printed { assertNull(keywords.setEncryptedPassword(missing, encrypted, 0)) }.contains("Unable to find element missing"))
	}

	@Test
	public void encryptSecretUsesAFreshIvEachCall () {
		def first = keywords.encryptSecret("s3cret")
		def second = keywords.encryptSecret("s3cret")
		assertNotEquals(first, second)
		assertEquals("s3cret", keywords.decryptSecret(first))
		assertEquals("s3cret", keywords.decryptSecret(second))
	}

	@Test
	public void getEncryptedSecretFetchesFromTheCcp () {
		// Port 0 lets the OS choose a free port, and the URL reads it back through getAddress.
		HttpServer ccp = CcpServer.start(0, "stubs/vault.properties")
		try {
			def url = "http://127.0.0.1:${ccp.getAddress().getPort()}/AIMWebService/api/Accounts"
			def encrypted = keywords.getEncryptedSecret(url, "App2", "Safe2", "Admin", 5)
			assertNotEquals("adm1n secret", encrypted)
			assertEquals("adm1n secret", keywords.decryptSecret(encrypted))
			assertTrue(printed { assertNull(keywords.getEncryptedSecret(url, "App2", "Safe2", "Missing", 5)) }.contains("Unable to parse secret"))
		} finally {
			ccp.stop(0)
		}
	}

	@Test
	public void getEncryptedSecretFailsWithoutAJsonAnswer () {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
		server.createContext("/") { exchange ->
			exchange.sendResponseHeaders(200, 8)
			exchange.getResponseBody().withStream { it.write("not json".getBytes()) }
		}
		server.start()
		def url = "http://127.0.0.1:${server.getAddress().getPort()}/"
		try {
			assertTrue(printed { assertNull(keywords.getEncryptedSecret(url, "App1", "Safe1", "WebLogin", 5)) }.contains("Unable to parse secret"))
		} finally {
			server.stop(0)
		}
		// After stop nothing listens on that port, so this second call fails when connecting
		// rather than while parsing.
		assertTrue(printed { assertNull(keywords.getEncryptedSecret(url, "App1", "Safe1", "WebLogin", 5)) }.contains("Issue reaching the endpoint : ${url}"))
	}
}
