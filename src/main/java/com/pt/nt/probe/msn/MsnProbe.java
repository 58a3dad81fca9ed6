/*
 * Declares an empty class with no fields or methods.
 */
package com.pt.nt.probe.msn;

public class MsnProbe {

}
