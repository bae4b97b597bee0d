// Stand-in for the okhttputils request library: a GET with the parameters in the query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            b.addQueryParameter(p.getKey(), p.getValue());
        }
        return new RequestCall(new Request.Builder().url(b.build()).build());
    }
}
