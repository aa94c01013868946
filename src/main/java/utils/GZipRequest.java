/*
 * Fetches a URL with GET and hands the listener the gzip-inflated body decoded as UTF-8 text.
 */
package utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * A GET request whose body comes gzipped: it is gunzipped to a UTF-8 String.
 */
public class GZipRequest extends StringRequest {

    public GZipRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole body is already in memory; it is inflated in 8 KB reads into a growing
            // buffer.
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The cache headers still come from the raw response.
            return Response.success(out.toString("UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A body that is not valid gzip ends here and reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
