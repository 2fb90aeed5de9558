package com.fenbevia.risk.configure.apply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.common.interfaces.IConfigure;

/**
 * H5 signing settings from the configure server: the path prefixes to sign (a JSON array text)
 * and the switch sn (0 = off).
 */
public class SignatureCfg implements IConfigure {
    public String blackUriList = "[]";
    public int sn;

    @Override
    public void initializer() {
    }

    @Override
    public void setdefault(String config) {
        setdefault(JSON.parseArray(config));
    }

    @Override
    public void setdefault(JSONArray config) {
        // Only the first element is read. Null or empty input keeps the current values.
        if (config != null && config.size() > 0) {
            JSONObject cfg = config.getJSONObject(0);
            // A missing blackUriList key sets the field to null. A missing sn gives 0, which turns
            // signing off.
            blackUriList = cfg.getString("blackUriList");
            sn = cfg.getIntValue("sn");
        }
    }

    @Override
    public void finalizer() {
    }
}
