package app.callback;

/**
 * 任务调度接口
 */
public interface DelayedTask {

    void setDelay(long delayMs);

    /**
     * 取消调度任务
     */
    void cancel();
}
