/*
 * Builds a module's RouterTable, which maps online URLs to local files, then registers it with
 * HyBooster and stores it through DaoCenter. When HyBooster has a custom mapping, that mapping
 * does the parsing. Otherwise the JSON config file at the given path is read. Its page entries
 * become pairs of URL to local file and URL to page name, and its asset entries become pairs of
 * URL to "localPath,cdnUrl". Every local path is rooted at the config file's directory, which
 * getLocalPre finds.
 */
package cn.com.cyvonex.libs.hybooster.mapping;

import android.text.TextUtils;

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Utils;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class UrlMapping {

    /**
     * In the file branch a missing file returns silently. Any exception while reading or parsing
     * is printed and swallowed, so a bad config registers no table.
     */
    public static void parseRouterTable(String module, String version, String path) {
        if (HyBooster.INSTANCE.getCustomUrlMapping() != null) {
            RouterTable table = HyBooster.INSTANCE.getCustomUrlMapping().parse(module, version, path);
            // A table from the custom parser is kept only when it reports itself available.
            // Otherwise nothing is registered, and the config file is not read as a fallback.
            if (table != null && table.available()) {
                HyBooster.INSTANCE.addRouterTable(table);
                DaoCenter.getInstance().update(table);
            }

        } else {

            File configFile = new File(path);
            if (!configFile.exists()) {

                return;
            }

            try {
                FileReader fileReader = new FileReader(path);
                StringBuilder stringBuilder = new StringBuilder();
                char[] chars = new char[2048];
                int temp = 0;
                while ((temp = fileReader.read(chars)) != -1) {
                    stringBuilder.append(chars, 0, temp);
                }
                fileReader.close();
                String configJsonString = stringBuilder.toString();
                JSONObject configJsonObject = new JSONObject(configJsonString);
                String online_base_url = configJsonObject.optString("base_url");
                String cdn_base_url = configJsonObject.optString("cdn_base");
                String localFolderName = configJsonObject.optString("local_folder_name");
                if (online_base_url.endsWith("/")) {
                    online_base_url = online_base_url.substring(0, online_base_url.length() - 1);
                }

                JSONObject pageJsonObject = configJsonObject.optJSONObject("page");
                Map<String, String> items = new HashMap<>();
                if (pageJsonObject != null) {
                    Iterator<String> iterator = pageJsonObject.keys();
                    while (iterator.hasNext()) {
                        String tempKey = iterator.next();
                        JSONObject tempObject = pageJsonObject.optJSONObject(tempKey);
                        if (tempObject == null) {
                            continue;
                        }
                        String online = tempObject.optString("online");
                        String local = tempObject.optString("local");
                        String pageName = tempObject.optString("page_name");

                        String wholeOnline = online;
                        String baseonlineStr = online;

                        // Each page gives two keys: the folder URL maps to the page name, and the
                        // full page URL maps to the local file. For an html entry "/shop/a.html"
                        // the folder is "/shop". An html entry with no slash makes substring
                        // throw, and the outer catch then registers no table at all.
                        if (Utils.isHtml(online)) {
                            // 具体到html
                            baseonlineStr = online.substring(0, online.lastIndexOf("/"));
                        } else {

                            // A folder entry gets its page file appended, so "/shop" with no
                            // page_name becomes "/shop/index.html".
                            wholeOnline = online + "/" + (TextUtils.isEmpty(pageName) ? "index.html" : pageName);
                        }


                        // 页面的访问映射
                        items.put(online_base_url + baseonlineStr, pageName);
                        items.put(online_base_url + wholeOnline, getLocalPre(path) + local);
                    }
                }

                //asset 静态资源
                JSONObject assetJsonObject = configJsonObject.optJSONObject("assets");
                if (assetJsonObject != null) {
                    Iterator<String> iterator = assetJsonObject.keys();
                    while (iterator.hasNext()) {
                        String tempKey = iterator.next();
                        String tempValue = assetJsonObject.optString(tempKey);
                        String baseOnline = online_base_url;
                        // The folder name is given a leading "/" on the first asset. The check
                        // repeats for each entry but changes the value only once.
                        if (!(TextUtils.isEmpty(localFolderName) || localFolderName.startsWith("/"))) {
                            localFolderName = "/" + localFolderName;
                        }
                        if (tempKey.startsWith(localFolderName)) {
                            baseOnline = baseOnline.replace(localFolderName, "");
                        }

                        // 某些资源会用..上一级的形式
                        if (tempKey.contains("../")) {
                            try {
                                // new URL 可以更准确的将 "xxx.com/a/../b/c/" 转成 "xxx.com/b/c/"
                                baseOnline = (baseOnline.endsWith("/") ? baseOnline : baseOnline + "/");
                                tempKey = tempKey.startsWith("/") ? tempKey.substring(1) : tempKey;

                                URL base = new URL(baseOnline);
                                URL u = new URL(base, tempKey);

                                String onlineUrl = u.toString();
                                // The value joins the local file path and the CDN URL with a
                                // comma. HyBoosterWebViewClient splits on that comma to fetch from
                                // the CDN when the file is missing.
                                items.put(onlineUrl, getLocalPre(path) + (tempKey.startsWith("/") ? tempKey : "/" + tempKey) + "," + cdn_base_url + tempValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The trailing slash is removed so a key starting with "/" joins
                            // without a doubled slash.
                            if (baseOnline.endsWith("/")) {
                                baseOnline = baseOnline.substring(0, baseOnline.length() - 1);
                            }
                            items.put(baseOnline + tempKey, getLocalPre(path) + tempKey + "," + cdn_base_url + tempValue);
                        }

                    }
                }

                // The table is registered and then persisted, in the same order as the custom
                // branch.
                RouterTable table = new RouterTable(module);
                table.version = version;
                table.baseUrl = online_base_url;
                table.baseStaticUrl = cdn_base_url;
                table.items.putAll(items);
                HyBooster.INSTANCE.addRouterTable(table);
                DaoCenter.getInstance().update(table);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the config file's directory, so "/data/m/config.json" gives "/data/m". A path with
     * no "/" makes substring(0, -1) throw.
     */
    private static String getLocalPre(String config_path) {
        int index = config_path.lastIndexOf("/");
        return config_path.substring(0, index);
    }
}
