package sse.ngts.common.core.ngts;

/**
 * Stand-in for the host framework's constants interface.
 */
public interface NgtsConstant {
}
