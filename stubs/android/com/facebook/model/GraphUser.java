package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK 3 GraphUser: the signed-in account's profile as the
 * Graph API names its fields (id, name, email, gender, birthday MM/dd/yyyy, location.name).
 * Fields the account lacks are left out.
 */
public class GraphUser {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public GraphUser(Map<String, String> account) {
        for (String key : new String[] {"id", "name", "email", "gender", "birthday"}) {
            if (account.get(key) != null) {
                values.put(key, account.get(key));
            }
        }
        if (account.get("location") != null) {
            Map<String, Object> location = new HashMap<String, Object>();
            location.put("name", account.get("location"));
            values.put("location", location);
        }
    }

    /**
     * Only asMap is offered. The SDK's GraphUser also has typed getters.
     */
    public Map<String, Object> asMap() {
        return values;
    }

    @Override
    public String toString() {
        return "GraphUser" + values;
    }
}
