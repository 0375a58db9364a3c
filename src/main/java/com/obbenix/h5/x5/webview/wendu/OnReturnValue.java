package com.obbenix.h5.x5.webview.wendu;

/**
 * js/java交互 只需要java端返回数据的接口，即 一次性调用（获取传递的参数，返回方法的执行结果） 1对1
 */
public interface OnReturnValue<T> {
    /**
     * Called once with the Java side's result of a single call.
     */
    public void onValue(T retValue);
}
