// Stand-in for the maker's retrofit library: interface proxies that send HTTP through OkHttp and parse the body with Gson.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.http.*;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class Retrofit {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final HttpUrl baseUrl;
    private final OkHttpClient client;
    private final List<Interceptor> interceptors;
    private final List<CallAdapter.Factory> adapterFactories;
    private final Executor callbackExecutor;

    private Retrofit(Builder b) {
        baseUrl = HttpUrl.get(b.baseUrl);
        client = b.client != null ? b.client : new OkHttpClient();
        interceptors = b.interceptors;
        adapterFactories = b.adapterFactories;
        callbackExecutor = b.callbackExecutor != null ? b.callbackExecutor : new Executor() {
            private final Handler main = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable r) {
                main.post(r);
            }
        };
    }

    public String baseUrl() {
        return baseUrl.toString();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return service.getName() + " proxy";
                    }
                }
                Type returnType = method.getGenericReturnType();
                if (method.getReturnType() == Call.class) {
                    return new OkCall<>(method, args, ((ParameterizedType) returnType).getActualTypeArguments()[0]);
                }
                for (CallAdapter.Factory f : adapterFactories) {
                    CallAdapter<Object> adapter = (CallAdapter<Object>) f.get(returnType);
                    if (adapter != null) {
                        return adapter.adapt(new OkCall<>(method, args, adapter.responseType()));
                    }
                }
                throw new IllegalArgumentException("no call adapter for " + returnType + " in " + method);
            }
        });
    }

    /** Builds the request a method call describes: path, query, fields, parts, body and headers. */
    Request toRequest(Method method, Object[] args) throws IOException {
        // A method without @GET or @POST is sent as GET here, where the library rejects a service
        // method lacking an HTTP method annotation.
        String httpMethod = "GET";
        String path = "";
        if (method.getAnnotation(POST.class) != null) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else if (method.getAnnotation(GET.class) != null) {
            path = method.getAnnotation(GET.class).value();
        }
        boolean form = method.getAnnotation(FormUrlEncoded.class) != null;
        boolean multipart = method.getAnnotation(Multipart.class) != null;
        FormBody.Builder fields = new FormBody.Builder();
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean hasPart = false;
        List<Header> headers = new ArrayList<>();
        List<String[]> query = new ArrayList<>();
        RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    path = (String) arg;
                } else if (a instanceof Query) {
                    if (arg != null) query.add(new String[]{((Query) a).value(), String.valueOf(arg)});
                } else if (a instanceof QueryMap) {
                    if (arg != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (e.getValue() != null) query.add(new String[]{String.valueOf(e.getKey()), String.valueOf(e.getValue())});
                    }
                } else if (a instanceof Field) {
                    if (arg != null) fields.add(((Field) a).value(), String.valueOf(arg));
                } else if (a instanceof FieldMap) {
                    if (arg != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        if (e.getValue() != null) fields.add(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                } else if (a instanceof PartMap) {
                    if (arg != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                        TypedOutput out = (TypedOutput) e.getValue();
                        parts.addFormDataPart(String.valueOf(e.getKey()), out.fileName(), toBody(out));
                        hasPart = true;
                    }
                } else if (a instanceof HeaderList) {
                    if (arg != null) headers.addAll((List<Header>) arg);
                } else if (a instanceof Body) {
                    body = arg instanceof RequestBody ? (RequestBody) arg
                            : arg instanceof TypedOutput ? toBody((TypedOutput) arg)
                            : RequestBody.create(GSON.toJson(arg), MediaType.get("application/json; charset=utf-8"));
                }
            }
        }
        HttpUrl resolved = baseUrl.resolve(path);
        if (resolved == null) throw new IllegalArgumentException("bad url " + path);
        HttpUrl.Builder url = resolved.newBuilder();
        for (String[] q : query) url.addQueryParameter(q[0], q[1]);
        if (body == null && "POST".equals(httpMethod)) {
            body = multipart && hasPart ? parts.build() : form ? fields.build() : RequestBody.create(new byte[0], null);
        }
        return new Request(httpMethod, url.build().toString(), headers, body);
    }

    private static RequestBody toBody(final TypedOutput out) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(out.mimeType());
            }

            @Override
            public long contentLength() {
                return out.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                out.writeTo(sink.outputStream());
            }
        };
    }

    /** Sends the request through OkHttp and converts the body into the declared type. */
    SsResponse<Object> send(Request request, Type type, okhttp3.Call[] holder) throws IOException {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(request.getUrl()).method(request.getMethod(), request.getBody());
        for (Header h : request.getHeaders()) rb.addHeader(h.getName(), h.getValue());
        okhttp3.Call call = client.newCall(rb.build());
        holder[0] = call;
        try (okhttp3.Response r = call.execute()) {
            List<Header> headers = new ArrayList<>();
            for (kotlin.Pair<? extends String, ? extends String> h : r.headers()) headers.add(new Header(h.getFirst(), h.getSecond()));
            okhttp3.ResponseBody rbody = r.body();
            MediaType mt = rbody == null ? null : rbody.contentType();
            byte[] bytes = rbody == null ? new byte[0] : rbody.bytes();
            TypedByteArray input = new TypedByteArray(mt == null ? null : mt.toString(), bytes);
            Response raw = new Response(r.request().url().toString(), r.code(), r.message(), headers, input);
            Object body = null;
            if (r.isSuccessful()) {
                String text = new String(bytes, mt != null && mt.charset() != null ? mt.charset() : java.nio.charset.StandardCharsets.UTF_8);
                if (type == String.class) body = text;
                else if (type == TypedInput.class) body = input;
                else if (type != Void.class && !text.isEmpty()) body = GSON.fromJson(text, type);
            }
            return new SsResponse<>(raw, body);
        }
    }

    private final class OkCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;
        private final Type type;
        private final okhttp3.Call[] holder = new okhttp3.Call[1];
        private volatile boolean executed;
        private volatile boolean canceled;

        OkCall(Method method, Object[] args, Type type) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        @Override
        public SsResponse<T> execute() throws Exception {
            // A second execute or enqueue of the same call is not refused here, where the
            // library's call throws IllegalStateException once it has already been executed.
            executed = true;
            if (canceled) throw new IOException("Canceled");
            return (SsResponse<T>) proceed(0, toRequest(method, args));
        }

        private SsResponse<?> proceed(final int index, Request request) throws Exception {
            if (index == interceptors.size()) return send(request, type, holder);
            final Request current = request;
            return interceptors.get(index).intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    return current;
                }

                @Override
                public SsResponse proceed(Request next) throws Exception {
                    return OkCall.this.proceed(index + 1, next);
                }
            });
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            IO.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final SsResponse<T> response = execute();
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(OkCall.this, response);
                            }
                        });
                    } catch (final Throwable t) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(OkCall.this, t);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
            okhttp3.Call c = holder[0];
            if (c != null) c.cancel();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new OkCall<>(method, args, type);
        }
    }

    public static final class Builder {
        private String baseUrl;
        private OkHttpClient client;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        private Executor callbackExecutor;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            adapterFactories.add(factory);
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            callbackExecutor = executor;
            return this;
        }

        public Retrofit build() {
            return new Retrofit(this);
        }
    }
}
