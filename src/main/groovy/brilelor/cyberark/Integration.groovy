package brilelor.cyberark

import com.kms.katalon.core.util.KeywordUtil
import com.kms.katalon.core.webui.common.WebUiCommonHelper

import groovy.json.JsonSlurper

import java.nio.charset.StandardCharsets
import java.security.AlgorithmParameters

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

import org.apache.http.HttpEntity
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.CloseableHttpResponse
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.utils.URIBuilder
import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.util.EntityUtils

public class Integration {

	/**
	 * This keyword takes CCP url and builds calling string with the parameters and then calls the web service of CCP to fetch the password from a safe.
	 * Parameter name and its default values are as follows -
	 * 1. url --- CCP url
	 * 2. appID --- AppID of the AIM application as per CyberArk
	 * 3. safe --- The safe that contains secret to be fetched
	 * 4. object --- The name of the object that contains secret to be fetched
	 * 5. timeOutSeconds --- Wait time for a call to return. Values of zero or less use 30 seconds.
	 * @return - The fetched secret, encrypted by encryptSecret.
	 */
	@com.kms.katalon.core.annotation.Keyword
	public String getEncryptedSecret (String url, String appID, String safe, String object, Integer timeOutSeconds) {

		String txt = null

		if (timeOutSeconds<=0) {
			timeOutSeconds = 1000* 30 // default is 30 seconds
		} else {
			timeOutSeconds = timeOutSeconds*1000
		}

		HttpGet hg = new HttpGet(url)
		URI uri = new URIBuilder(hg.getURI())
				.addParameter("AppID", appID)
				.addParameter("Safe", safe)
				.addParameter("Object", object)
				.build()

		hg.setURI(uri)

		char[] body = null
		CloseableHttpClient client=null
		CloseableHttpResponse response=null

		HttpEntity responseEntity = null
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(timeOutSeconds)
				.setConnectionRequestTimeout(timeOutSeconds)
				.setSocketTimeout(timeOutSeconds).build()

		try {
			client = HttpClientBuilder.create()
					.disableAuthCaching().disableAutomaticRetries().disableConnectionState().disableContentCompression()
					.disableCookieManagement().disableRedirectHandling()
					.setDefaultRequestConfig(requestConfig).build()
			response = client.execute(hg)
			responseEntity = response.getEntity()
			body = EntityUtils.toString(responseEntity, StandardCharsets.UTF_8)
		} catch (Exception e) {
			KeywordUtil.markFailed ("Issue reaching the endpoint : ${url}")
			client?.close()
			response?.close()
			return null
		}

		try {
			def js = new JsonSlurper()
			def json = js.parse(body)
			txt=Objects.requireNonNull(json.Content)
		} catch (Exception e) {
			KeywordUtil.markFailed ("Unable to parse secret")
			client.close()
			response.close()
			return null
		}

		client.close()
		response.close()

		KeywordUtil.markPassed ("Secret available from ${url}")

		return encryptSecret (txt)
	}

	@com.kms.katalon.core.annotation.Keyword
	public Object setEncryptedPassword (com.kms.katalon.core.testobject.TestObject to, String encryptedText, Integer timeOutSeconds) {

		org.openqa.selenium.WebElement we = null
		try {
			we = WebUiCommonHelper.findWebElement(to, timeOutSeconds)
		} catch (Exception e) {
			KeywordUtil.markFailed ("Unable to find element ${to.getObjectId()}")
			return null
		}

		def type = we.getAttribute("type")
		if (!type.equalsIgnoreCase("password")){
			KeywordUtil.markFailed ("Test Object ${to.getObjectId()} is not a password field")
			return null
		}

		we.sendKeys(decryptSecret(encryptedText))

		return KeywordUtil.markPassed ("Secret set on ${to.getObjectId()}")
	}

	@com.kms.katalon.core.annotation.Keyword
	public String encryptSecret (String text) {
		// This method hardcodes the key.
		// To be used in conjunction with decryptSecret method.
		def key = "<ENCRYPTION_PASSPHRASE>".toCharArray() // Data should not be changed. Otherwise decryptSecret will not work.
		def salt = [0, 0, 0, 0, 0, 0, 0, 0] as byte[] // Placeholder salt. Data should not be changed. Otherwise decryptSecret will not work.

		javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
		java.security.spec.KeySpec spec = new javax.crypto.spec.PBEKeySpec(key, salt, 65536, 256)
		javax.crypto.SecretKey tmp = factory.generateSecret(spec)
		javax.crypto.SecretKey secret = new javax.crypto.spec.SecretKeySpec(tmp.getEncoded(), "AES")

		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secret)
		AlgorithmParameters params = cipher.getParameters()
		byte[] iv = params.getParameterSpec(javax.crypto.spec.IvParameterSpec.class).getIV()
		byte[] ciphertext = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))
		def encryptedPassword = Base64.getEncoder().encodeToString (ciphertext)

		return Base64.getEncoder().encodeToString (iv)+":"+encryptedPassword
	}

	public String decryptSecret (String encryptedText) {

		def parts = encryptedText.split (":")
		def iv = Base64.getDecoder().decode(parts[0])
		def encryptedPasswordByte = Base64.getDecoder().decode(parts[1])

		def key = "<ENCRYPTION_PASSPHRASE>".toCharArray() // Data should not be changed. Otherwise decryptSecret will not work.
		def salt = [0, 0, 0, 0, 0, 0, 0, 0] as byte[] // Placeholder salt. Data should not be changed. Otherwise decryptSecret will not work.

		javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
		java.security.spec.KeySpec spec = new javax.crypto.spec.PBEKeySpec(key, salt, 65536, 256)
		javax.crypto.SecretKey tmp = factory.generateSecret(spec)
		javax.crypto.SecretKey secret = new javax.crypto.spec.SecretKeySpec(tmp.getEncoded(), "AES")

		Cipher cipherDecrypt = Cipher.getInstance("AES/CBC/PKCS5Padding")
		cipherDecrypt.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv))
		return new String(cipherDecrypt.doFinal(encryptedPasswordByte), StandardCharsets.UTF_8)

	}
}
