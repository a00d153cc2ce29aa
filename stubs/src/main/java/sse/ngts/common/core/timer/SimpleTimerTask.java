package sse.ngts.common.core.timer;

import java.util.TimerTask;

/**
 * Stand-in for the host framework's timer task.
 */
public abstract class SimpleTimerTask extends TimerTask {
}
