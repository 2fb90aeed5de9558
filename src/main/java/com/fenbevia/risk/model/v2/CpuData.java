/*
 * Serializable CPU summary: a core count, several values kept as raw strings, and a fastjson
 * JSONObject of further attributes that starts null, unlike the JSON fields in sibling classes.
 */
package com.fenbevia.risk.model.v2;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class CpuData implements Serializable {
    // 核心数
    public int cpuNum;
    public String kernel_max;
    public String policy0_cpuinfo_min_freq;
    public String policy0_cpuinfo_max_freq;
    public String policy4_cpuinfo_min_freq;
    public String policy4_cpuinfo_max_freq;
    public String modalias;
    public JSONObject cpuAttr;

}
