/*
 * Stand-in for the app's private repackaging of commons-lang3 (org.apache.commons.lang3.repacked), which no
 * registry serves. Written from the app's calls: it only hands on to the real commons-lang3 3.4 on the
 * classpath, whose ArrayUtils static methods it inherits unchanged.
 */
package org.apache.commons.lang3.repacked;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
