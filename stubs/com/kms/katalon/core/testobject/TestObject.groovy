// Stand-in for Katalon Studio, the host that loads the plug-in: an object id and the XPath that finds it.
package com.kms.katalon.core.testobject

public class TestObject {
	String objectId
	String xpath
}
