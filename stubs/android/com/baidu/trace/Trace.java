// Stand-in for the tracking SDK: which service and entity (driver) the gathered positions belong to.
package com.baidu.trace;

import android.content.Context;

public class Trace {
    final long serviceId;
    final String entityName;

    // The stand-in always gathers and uploads, whatever the trace type.
    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }
}
