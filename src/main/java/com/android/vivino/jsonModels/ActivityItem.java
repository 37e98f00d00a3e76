/*
 * Gson uses the nested Deserializer for every ActivityItem through @JsonAdapter, so fields are
 * read by hand rather than by reflection. verb and object_type go through the context so their own
 * adapters apply.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.othermodels.ActivityObjectType;
import com.android.vivino.databasemanager.othermodels.ActivityVerb;
import com.android.vivino.restmanager.jsonModels.ActivityItemObject;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * One activity of the feed. Its object's JSON shape follows object_type, so the object is read
 * here by that type (a user_vintage object is a UserVintageBackend).
 */
@JsonAdapter(ActivityItem.Deserializer.class)
public class ActivityItem implements Serializable {
    public long id;
    public ActivityVerb verb;
    public ActivityObjectType object_type;
    /**
     * Stays null for any object_type other than user_vintage, so callers of getObject must allow
     * null.
     */
    private ActivityItemObject object;

    public ActivityItemObject getObject() {
        return object;
    }

    static class Deserializer implements JsonDeserializer<ActivityItem> {
        @Override
        public ActivityItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            ActivityItem item = new ActivityItem();
            // A missing or JSON-null id leaves id at 0 instead of failing inside getAsLong.
            if (o.has("id") && !o.get("id").isJsonNull()) {
                item.id = o.get("id").getAsLong();
            }
            item.verb = context.deserialize(o.get("verb"), ActivityVerb.class);
            item.object_type = context.deserialize(o.get("object_type"), ActivityObjectType.class);
            // Calling equals on the constant keeps a null object_type from throwing; the object is
            // then skipped.
            if (ActivityObjectType.user_vintage.equals(item.object_type)) {
                item.object = context.deserialize(o.get("object"), UserVintageBackend.class);
            }
            return item;
        }
    }
}
