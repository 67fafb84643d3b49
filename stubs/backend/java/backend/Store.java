/*
 * State of the stand-in back end (see BackEnd): the seed's collections, held in memory and
 * changed by the requests. Callers hold the Store's lock.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class Store {

    final JSONObject seed;
    /** SMS codes by phone: {code, time}. */
    final Map<String, long[]> codes = new HashMap<>();
    final long startTime = System.currentTimeMillis();
    /** The student who logged in last: the old-style calls carry no user, so they act for him. */
    JSONObject current;
    private int fileNo;

    Store(String seedText) throws Exception {
        seed = new JSONObject(seedText);
    }

    JSONArray list(String name) {
        JSONArray a = seed.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                seed.put(name, a);
            } catch (Exception ignored) {
            }
        }
        return a;
    }

    JSONObject find(String name, String key, Object value) {
        if (value == null) return null;
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(String.valueOf(value))) return o;
        }
        return null;
    }

    JSONObject byId(String name, Object sid) {
        return sid == null || String.valueOf(sid).isEmpty() ? null : find(name, "sid", sid);
    }

    boolean remove(String name, Object sid) {
        JSONArray a = list(name);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString("sid").equals(String.valueOf(sid))) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Adds the record with the next free sid and returns it. */
    JSONObject add(String name, JSONObject record) throws Exception {
        JSONArray a = list(name);
        int max = 0;
        for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt("sid"));
        record.put("sid", max + 1);
        a.put(record);
        return record;
    }

    int nextFileNo() {
        return ++fileNo;
    }

    JSONObject school(Object relateId) {
        return find("schools", "relateId", relateId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
