// Stand-in for the CyberArk Central Credential Provider web service: answers AppID, Safe and Object from a vault file of AppID/Safe/Object=secret lines.
package ccp

import com.sun.net.httpserver.HttpServer

import groovy.json.JsonOutput

public class CcpServer {

	public static HttpServer start (int port, String vaultFile) {
		Properties vault = new Properties()
		new File(vaultFile).withInputStream { vault.load(it) }
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
		// This stub answers every path under /, whereas the real CCP serves only
		// /AIMWebService/api/Accounts.
		server.createContext("/") { exchange ->
			def query = exchange.getRequestURI().getRawQuery()?.split("&")?.collectEntries { it.split("=", 2).collect { URLDecoder.decode(it, "UTF-8") } } ?: [:]
			def secret = vault.getProperty("${query.AppID}/${query.Safe}/${query.Object}")
			byte[] body = JsonOutput.toJson(secret == null ? [ErrorMsg: "No secret for ${query}".toString()] : [Content: secret]).getBytes("UTF-8")
			exchange.sendResponseHeaders(secret == null ? 404 : 200, body.length)
			exchange.getResponseBody().withStream { it.write(body) }
		}
		server.start()
		return server
	}

	public static void main (String[] args) {
		start(args[0] as int, args[1])
		println "CCP stand-in on http://127.0.0.1:${args[0]}/"
	}
}
