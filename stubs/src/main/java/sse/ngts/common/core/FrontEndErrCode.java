package sse.ngts.common.core;

/**
 * Stand-in for the host framework's front-end error-code marker interface.
 */
public interface FrontEndErrCode {
}
