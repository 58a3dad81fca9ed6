/*
 * Declares a class with no fields or methods.
 */
package com.pt.nt.probe.throughput.impl;

public class TPNumUtil {
}
