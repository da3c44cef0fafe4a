// Stand-in for the unserved Volley fork: a multipart/form-data request with files and upload progress.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MultiPartRequest<T> extends Request<T> {
    private static final String BOUNDARY = "----VolleyMultipart" + System.nanoTime();

    public static final class MultiPartParam {
        public String contentType;
        public String value;

        MultiPartParam(String contentType, String value) {
            this.contentType = contentType;
            this.value = value;
        }
    }

    private final Map<String, MultiPartParam> mParams = new LinkedHashMap<>();
    private final Map<String, String> mFiles = new LinkedHashMap<>();
    private Response.ProgressListener mProgressListener;

    public MultiPartRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    public void addFile(String name, String filePath) {
        mFiles.put(name, filePath);
    }

    public void addMultipartParam(String name, String contentType, String value) {
        mParams.put(name, new MultiPartParam(contentType, value));
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        mProgressListener = listener;
    }

    /** Streams the parts with a known length; file progress goes to the listener on the main thread. */
    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (Map.Entry<String, MultiPartParam> p : mParams.entrySet()) {
            head.write(partHeader(p.getKey(), null, p.getValue().contentType));
            head.write((p.getValue().value + "\r\n").getBytes("UTF-8"));
        }
        byte[][] fileHeads = new byte[mFiles.size()][];
        File[] files = new File[mFiles.size()];
        long total = head.size() + ("--" + BOUNDARY + "--\r\n").length();
        int i = 0;
        for (Map.Entry<String, String> f : mFiles.entrySet()) {
            files[i] = new File(f.getValue());
            fileHeads[i] = partHeader(f.getKey(), files[i].getName(), "application/octet-stream");
            total += fileHeads[i].length + files[i].length() + 2;
            i++;
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(total);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        Handler main = new Handler(Looper.getMainLooper());
        try (OutputStream out = connection.getOutputStream()) {
            head.writeTo(out);
            long sent = head.size();
            byte[] buffer = new byte[8192];
            for (i = 0; i < files.length; i++) {
                out.write(fileHeads[i]);
                sent += fileHeads[i].length;
                try (InputStream in = new FileInputStream(files[i])) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        final long done = sent, size = total;
                        if (mProgressListener != null) main.post(() -> mProgressListener.onProgress(done, size));
                    }
                }
                out.write("\r\n".getBytes("UTF-8"));
                sent += 2;
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        }
    }

    private static byte[] partHeader(String name, String fileName, String contentType) throws IOException {
        return ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"" : "")
                + "\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8");
    }
}
