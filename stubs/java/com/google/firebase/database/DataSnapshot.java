// Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): one node of the JSON tree read from the data file.
// getValue gives the node as the database client does: Map<String, Object> for objects, List<Object> for arrays,
// Long for whole numbers, Double for others, String and Boolean; a missing node gives null.
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot
{
    private final JsonElement mNode;

    DataSnapshot(JsonElement node)
    {
        mNode = node;
    }

    /**
     * path may name several levels separated by '/', e.g. "android/version".
     */
    public DataSnapshot child(String path)
    {
        JsonElement node = mNode;
        for (String key : path.split("/"))
        {
            if (key.isEmpty())
            {
                continue;
            }
            node = (node != null && node.isJsonObject()) ? node.getAsJsonObject().get(key) : null;
        }
        return new DataSnapshot(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t)
    {
        return (T) toValue(mNode);
    }

    private static Object toValue(JsonElement node)
    {
        if (node == null || node.isJsonNull())
        {
            return null;
        }
        if (node.isJsonObject())
        {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet())
            {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (node.isJsonArray())
        {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) node)
            {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) node;
        if (primitive.isBoolean())
        {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber())
        {
            BigDecimal number = primitive.getAsBigDecimal();
            try
            {
                return number.longValueExact();
            }
            catch (ArithmeticException e)
            {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}
