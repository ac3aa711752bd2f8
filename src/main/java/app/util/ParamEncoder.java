package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class ParamEncoder {
    /**
     * Builds a form body "name=value&..." in UTF-8; a null value is sent empty.
     */
    public static String encodeParams(List<HttpClient.HttpHeader> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (HttpClient.HttpHeader param : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
