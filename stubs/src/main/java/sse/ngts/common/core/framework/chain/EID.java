package sse.ngts.common.core.framework.chain;

/**
 * Stand-in for the host framework's event-id constants; the program declares its own ids.
 */
public interface EID {
}
