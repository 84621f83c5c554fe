/* Stand-in for the rules engine's package of a title event. */
package com.sysavio.marvin.udt;

public class TrePackage {
}
