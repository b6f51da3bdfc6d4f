/*
 * Declares the HTTP calls as an annotated interface for the bytedance retrofit2 client. Each
 * method takes its full target URL per call through @Url and returns a Call that the caller must
 * execute or enqueue, and the library builds the request from the annotated parameters. Four
 * methods read the response as a String, while downloadFile streams the body as TypedInput.
 */
package com.android.ttcjpaysdk.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

public interface TTCJPayTTNetApi {

    /**
     * Only doGet takes addCommonParam, so each GET caller chooses whether the client's common
     * parameters are added.
     */
    @GET
    Call<String> doGet(@MaxLength int maxLength, @AddCommonParam boolean addCommonParam, @Url String url, @QueryMap Map<String, String> params
            , @HeaderList List<Header> headers);

    @POST
    Call<String> postBody(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryParams, @Body RequestBody body
            , @HeaderList List<Header> headers);

    /**
     * Unlike the other POSTs this one takes no header list, and each TypedOutput in the map
     * becomes one part under its map key.
     */
    @POST()
    @Multipart
    Call<String> postMultiPart(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryParams,
                               @PartMap Map<String, TypedOutput> params);

    /**
     * Form-encoded: the field map entries go in the request body, while queryParams stay in the
     * URL.
     */
    @FormUrlEncoded
    @POST()
    Call<String> doPost(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryParams, @FieldMap Map<String, String> params
            , @HeaderList List<Header> headers);

    @Streaming
    @GET()
    Call<TypedInput> downloadFile(@Url String url, @QueryMap Map<String, String> params, @HeaderList List<Header> headers);

}
