// Stand-in for the maker's sign-in SDK: the authorization request and its answer (an auth code).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return Response.TYPE;
        }
    }

    public static class Response extends BaseResp {
        public static final int TYPE = 2;

        public String authCode;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
