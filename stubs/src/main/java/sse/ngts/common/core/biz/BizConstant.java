package sse.ngts.common.core.biz;

/**
 * Stand-in for the host framework's business constants interface.
 */
public interface BizConstant {
}
