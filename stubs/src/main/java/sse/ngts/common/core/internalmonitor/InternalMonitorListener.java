package sse.ngts.common.core.internalmonitor;

/**
 * Stand-in for the host framework's internal-monitor listener.
 */
public interface InternalMonitorListener {

	DumpPiece outputDumpPiece();
}
