// Stand-in for the tracking SDK: told when the trace has started (code 0) and of pushed messages.
package com.baidu.trace;

public interface OnStartTraceListener {
    void onTraceCallback(int code, String message);

    void onTracePushCallback(byte type, String message);
}
