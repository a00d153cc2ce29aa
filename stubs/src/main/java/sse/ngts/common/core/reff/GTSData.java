package sse.ngts.common.core.reff;

/**
 * Stand-in for the host framework's reference-data type; the program only holds it.
 */
public class GTSData {
}
