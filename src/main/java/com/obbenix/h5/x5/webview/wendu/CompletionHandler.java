package com.obbenix.h5.x5.webview.wendu;

/**
 * 定义js/java交互的回调接口，适合 1对多的js/java交互：
 * 如果回调需要回传数据，但又不是最后一次回调，则调用setProgressData(T data)；
 * 最后一次回调则直接调用 complete(T) or complete()
 */
public interface CompletionHandler<T> {
    /**
     * Final callback without data; after complete, no more callbacks for this call are expected.
     */
    public void complete();

    public void complete(T retValue);

    /**
     * Intermediate callback for data; a complete call must still follow to mark the last one.
     */
    public void setProgressData(T value);
}
