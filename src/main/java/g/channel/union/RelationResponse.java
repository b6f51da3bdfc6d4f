/*
 * Parses a mobile number and the list of app accounts related to it from the nested response. Each
 * relation_infos entry becomes a Relation holding that account's app and profile details.
 */
package g.channel.union;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationResponse extends BaseResponse2 {
    public String mobile;
    public ArrayList<Relation> relations;

    public class Relation implements Serializable {
        public String appName;
        public String uid;
        public String appId;
        public String nickName;
        public String avatarUrl;
        public String relateTime;

        /**
         * A null object leaves every field null.
         */
        public void parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                appName = jsonObject.optString("app_name");
                uid = jsonObject.optString("uid");
                appId = jsonObject.optString("app_id");
                nickName = jsonObject.optString("nick_name");
                avatarUrl = jsonObject.optString("avatar_url");
                relateTime = jsonObject.optString("relate_time");
            }
        }
    }


    public RelationResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (response != null) {
            mobile = response.optString("mobile");

            // Created whenever a nested response exists, so relations is null only when the
            // response object itself was missing.
            relations = new ArrayList<>();

            // relation_infos is read only when it is an array; a null or other value leaves
            // relations empty.
            if (response.optJSONArray("relation_infos") != null) {
                JSONArray array = response.optJSONArray("relation_infos");

                for (int i = 0; i < array.length(); i++) {
                    Relation relation = new Relation();
                    // A JSON null slot yields a Relation with null fields; every other entry is
                    // cast to JSONObject, so the array must hold only objects or nulls.
                    relation.parse(array.isNull(i) ? null : (JSONObject) array.opt(i));
                    relations.add(relation);
                }
            }
        }
    }
}
