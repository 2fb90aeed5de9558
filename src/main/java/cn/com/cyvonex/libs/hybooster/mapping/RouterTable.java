/*
 * Holds one module's routes in memory, filled by DaoCenter's query: origin URLs mapped to local
 * targets, plus the version and base URLs from the module table.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class RouterTable {

    public String tableName;
    public String version;
    public Map<String, String> items;
    String baseUrl;
    String baseStaticUrl;

    RouterTable(String moduleName) {
        tableName = moduleName;
        items = new HashMap<>();
    }

    void putItem(String originUrl, String targetUrl) {
        items.put(originUrl, targetUrl);
    }

    public boolean isMatch(String originUrl) {
        // A substring test: base "/shop" matches "/shop/index.html". baseUrl must be non-null
        // here, because String.contains throws NullPointerException on null.
        if (originUrl.contains(baseUrl)) {
            return true;
        }
        return false;
    }

    public String matcher(String originUrl) {
        // An exact key lookup that returns null when the URL has no route.
        return items.get(originUrl);
    }

    public boolean available() {
        // True only when all four values are non-empty; a table with no module row from the query
        // returns false.
        return !TextUtils.isEmpty(tableName) &&
                !TextUtils.isEmpty(version) &&
                !TextUtils.isEmpty(baseUrl) &&
                !TextUtils.isEmpty(baseStaticUrl) ? true : false;
    }
}
