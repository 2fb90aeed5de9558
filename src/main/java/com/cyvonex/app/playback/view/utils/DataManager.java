/*
 * Stores a list of environment entries and a selected id in a private SharedPreferences file; each
 * entry is an id with string properties. One key holds the id list as a JSON array, one holds the
 * selected id, and each id is itself a key holding its properties as a JSON object. add, remove
 * and queryEnvData each read and rewrite that JSON through the private parse helpers, so the
 * stored text is the only shared state. init seeds the store once, and whether it has run depends
 * only on a non-empty selected id.
 */
package com.cyvonex.app.playback.view.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvonex.app.playback.view.data.EnvData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Created by the first getInstance call; that call's context picks the preferences file, and
     * contexts passed later are ignored.
     */
    private static DataManager sInstance;
    private SharedPreferences mShareP;


    private DataManager(Context context) {
        mShareP = context.getSharedPreferences("__debug_config", Context.MODE_PRIVATE);
    }

    public static DataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataManager.class) {
                if (sInstance == null) {
                    sInstance = new DataManager(context);
                }
            }
        }
        return sInstance;
    }


    public void init(String currentId, List<EnvData> datas) {
        // Seeding stops once a selected id exists; if currentId is empty the data is still added
        // but hasInit stays false, so a later init merges the list again.
        if (hasInit()) {
            return;
        }

        if (!TextUtils.isEmpty(currentId)) {
            setCurrentID(currentId);
        }

        if (datas != null) {
            for (EnvData data : datas) {
                add(data);
            }
        }
    }


    private static final String KEY_ID_SET = "__id_set";


    /**
     * Merges rather than replaces: stored properties keep their values unless the new entry has
     * the same key, so stored {a:1,b:2} plus {b:3} gives {a:1,b:3}.
     */
    public void add(EnvData data) {
        if (data == null || TextUtils.isEmpty(data.id)) {
            return;
        }
        String idSetStr = mShareP.getString(KEY_ID_SET, "");
        Set<String> idSet = parseIDSet(idSetStr);
        idSet.add(data.id);

        String propertyMapStr = mShareP.getString(data.id, "");
        Map<String, String> propertyMap = parsePropertyMap(propertyMapStr);
        for (Map.Entry<String, String> entry : data.properties.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            propertyMap.put(key, value);
        }

        // The id list and the property map are written by two separate asynchronous apply calls.
        mShareP.edit().putString(KEY_ID_SET, parseIDSet(idSet)).apply();
        mShareP.edit().putString(data.id, parsePropertyMap(propertyMap)).apply();
    }

    public void remove(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        String idSetStr = mShareP.getString(KEY_ID_SET, "");
        Set<String> idSet = parseIDSet(idSetStr);
        if (!idSet.contains(id)) {
            return;
        }

        // Only the id leaves the list; its property key stays stored, so adding the same id later
        // merges into the old properties.
        idSet.remove(id);

        mShareP.edit().putString(KEY_ID_SET, parseIDSet(idSet)).apply();
    }


    public List<EnvData> queryEnvData() {
        List<EnvData> dataList = new ArrayList<>();

        String idSetStr = mShareP.getString(KEY_ID_SET, "");
        Set<String> idSet = parseIDSet(idSetStr);

        // Entries come out in HashSet iteration order, not insertion order.
        for (String id : idSet) {

            if (TextUtils.isEmpty(id)) {
                continue;
            }

            String propertyMapStr = mShareP.getString(id, "");
            Map<String, String> propertyMap = parsePropertyMap(propertyMapStr);
            EnvData data = new EnvData(id, propertyMap);
            dataList.add(data);
        }

        return dataList;
    }

    private static final String KEY_SELECTED_ID = "__selected_id";

    public String getCurrentID() {
        return mShareP.getString(KEY_SELECTED_ID, "");
    }

    public void setCurrentID(String currentId) {
        mShareP.edit().putString(KEY_SELECTED_ID, currentId).apply();
    }

    public boolean hasInit() {
        return !TextUtils.isEmpty(mShareP.getString(KEY_SELECTED_ID, ""));
    }


    private Set<String> parseIDSet(String str) {
        Set<String> idSet = new HashSet<>();

        if (!TextUtils.isEmpty(str)) {
            try {
                // A parse failure is caught and leaves the set empty; blank entries are dropped.
                JSONArray jArray = new JSONArray(str);
                for (int i = 0; i < jArray.length(); i++) {
                    String id = jArray.optString(i);
                    if (!TextUtils.isEmpty(id)) {
                        idSet.add(id);
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        return idSet;
    }


    /**
     * Serialises the set back to a JSON array string and skips empty ids; an empty set gives "[]".
     */
    private String parseIDSet(Set<String> set) {
        JSONArray jArray = new JSONArray();
        for (String id : set) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            jArray.put(id);
        }
        return jArray.toString();
    }

    private Map<String, String> parsePropertyMap(String str) {
        Map<String, String> propertyMap = new HashMap<>();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jObject = new JSONObject(str);
                Iterator<String> iterator = jObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // optString turns non-string values into their text form, so every property
                    // comes back as a string.
                    String value = jObject.optString(key);
                    propertyMap.put(key, value);
                }
            } catch (JSONException ignored) {
            }
        }

        return propertyMap;
    }

    private String parsePropertyMap(Map<String, String> map) {
        JSONObject jObject = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                try {
                    // org.json drops a key whose value is null, so null properties vanish on save.
                    jObject.put(key, value);
                } catch (JSONException ignored) {
                }
            }
        }

        return jObject.toString();
    }
}
