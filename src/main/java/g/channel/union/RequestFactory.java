/*
 * Collects the URL, parameters, headers and callback through a fluent builder and produces an
 * HttpRequest. build returns a JSON request whenever JSON parameters were set and a form request
 * otherwise, so form and query parameters set alongside JSON are not copied. buildGet returns a
 * request carrying only the query parameters. Instances come from newRequestImpl, which a subclass
 * can override to supply another HttpRequest type.
 */
package g.channel.union;

import java.util.Map;

import org.json.JSONObject;

/**
 * http 请求构建
 */
public class RequestFactory {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mUrl;
        private Map<String, String> params;
        private Map<String, String> formParams;
        private JSONObject jsonParams;
        private ResponseCallback callback;
        private Map<String, String> headerParams;
        /**
         * The built request carries no sync flag; synchronous sending is chosen by the boolean
         * later passed to sendRequest.
         */
        private boolean sync = false;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setSync(boolean sync) {
            this.sync = sync;
            return this;
        }

        public Builder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFormParams(Map<String, String> formParams) {
            this.formParams = formParams;
            return this;
        }

        public Builder setJsonParams(JSONObject jsonParams) {
            this.jsonParams = jsonParams;
            return this;
        }

        public Builder setHeaderParams(Map<String, String> headerParams) {
            this.headerParams = headerParams;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        protected HttpRequest createFormRequest(String url, Map<String, String> formParams, ResponseCallback callback, Map<String, String> headerParams) {
            HttpRequest request = newRequestImpl();
            request.setUrl(url);
            request.setFormParams(formParams);
            request.setCallback(callback);
            request.setHeaderParams(headerParams);
            return request;
        }

        protected HttpRequest createJsonRequest(String url, JSONObject jsonParams, ResponseCallback callback, Map<String, String> headerParams) {
            HttpRequest request = newRequestImpl();
            request.setUrl(url);
            request.setJsonParams(jsonParams);
            request.setCallback(callback);
            request.setHeaderParams(headerParams);
            return request;
        }

        protected HttpRequest newRequestImpl() {
            return new HttpRequestImpl();
        }

        public HttpRequest build() {
            if (sync) {
                // TODO: 同步请求
            }

            // Any non-null JSONObject, even an empty one, selects JSON. For example, with both
            // jsonParams and formParams set, this branch is taken and formParams is dropped.
            if (jsonParams != null) {
                return createJsonRequest(mUrl, jsonParams, callback, headerParams);
            }

            return createFormRequest(mUrl, formParams, callback, headerParams);
        }

        /**
         * Query parameters are copied only here, because build ignores them. Calling sendRequest
         * on this result would still send a form POST, since only enqueueGet builds a GET.
         */
        public HttpRequest buildGet() {
            HttpRequest request = newRequestImpl();
            request.setUrl(mUrl);
            request.setParams(params);
            request.setCallback(callback);
            request.setHeaderParams(headerParams);

            return request;
        }

    }
}
