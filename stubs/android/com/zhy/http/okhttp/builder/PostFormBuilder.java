// Stand-in for the okhttputils request library: a form POST, multipart once a file is added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(filename);
        files.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(
                MediaType.parse(type != null ? type : "application/octet-stream"), file)));
        return this;
    }

    // A parameter whose value is null is left out of the body.
    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) form.add(p.getKey(), p.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) multi.addFormDataPart(p.getKey(), p.getValue());
            }
            for (MultipartBody.Part f : files) {
                multi.addPart(f);
            }
            body = multi.build();
        }
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
