/*
 * Stand-in for the app's private repackaging of commons-lang3 (org.apache.commons.lang3.repacked), which no
 * registry serves. Written from the app's calls: it only hands on to the real commons-lang3 3.4 on the
 * classpath, whose StringEscapeUtils static methods it inherits unchanged.
 */
package org.apache.commons.lang3.repacked;

public class StringEscapeUtils extends org.apache.commons.lang3.StringEscapeUtils {
}
