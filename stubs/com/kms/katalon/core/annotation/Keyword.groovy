// Stand-in for Katalon Studio, the host that loads the plug-in: marks a custom keyword.
package com.kms.katalon.core.annotation

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
public @interface Keyword {
}
