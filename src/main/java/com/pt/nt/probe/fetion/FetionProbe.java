/*
 * Declares an empty public class with no fields or methods.
 */
package com.pt.nt.probe.fetion;

public class FetionProbe {
}
