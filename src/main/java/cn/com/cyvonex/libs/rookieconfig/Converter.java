/*
 * Translates this library's own types into their OrangeConfig and ACCS counterparts. Config
 * listeners are wrapped so that, before forwarding, the update map is filled with either the
 * namespace's current key-value configs or its single custom config string. The built-in candidate
 * comparator marker classes map one-to-one onto OrangeConfig compare classes. Any other comparator
 * is wrapped and written into the candidate reflectively. Channel messages and their extra info
 * are copied field by field, with header-type enum constants mapped by name.
 */
package cn.com.cyvonex.libs.rookieconfig;

import cn.com.cyvonex.libs.rookieconfig.condidate.CustomCandidateCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.IVKCandidateCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKDefCandidateCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKHashCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKIntCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKStringCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKVersionCompare;
import cn.com.cyvonex.libs.rookieconfig.listener.VKConfigListener;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessage;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessageExtraInfo;
import cn.com.cyvonex.libs.rookieconfig.message.VKExtHeaderType;

import com.taobao.accs.ACCSManager;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.orange.ICandidateCompare;
import com.taobao.orange.OCandidate;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.candidate.DefCandidateCompare;
import com.taobao.orange.candidate.HashCompare;
import com.taobao.orange.candidate.IntCompare;
import com.taobao.orange.candidate.StringCompare;
import com.taobao.orange.candidate.VersionCompare;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

final class Converter {

    /**
     * typeKV picks what is merged into the map before the listener sees it. True copies every
     * key-value pair of the namespace, and false stores the whole custom config string.
     */
    static OConfigListener convertToOConfigListener(final VKConfigListener listener, final boolean typeKV) {
        return new OConfigListener() {
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> map) {
                if (typeKV) {
                    // The incoming map is modified in place, and a null or empty config set leaves
                    // it as delivered. Example: an update for "ui" arriving with {} while the
                    // group holds {a=1, b=2} reaches the listener as {a=1, b=2}.
                    Map<String, String> tmp = OrangeConfig.getInstance().getConfigs(namespace);
                    if (tmp != null && !tmp.isEmpty()) {
                        map.putAll(tmp);
                    }
                } else {
                    // Null is passed as the default, so the value stored under CUSTOM_CONFIG_KEY
                    // can be null.
                    String tmpStr = OrangeConfig.getInstance().getCustomConfig(namespace, null);
                    map.put(Constants.CUSTOM_CONFIG_KEY, tmpStr);
                }
                listener.onConfigUpdate(namespace, map);
            }
        };
    }

    /**
     * Each built-in marker class maps to the matching OrangeConfig compare class, which is passed
     * to the three-argument constructor. Any other class takes the custom branch.
     */
    static OCandidate convertToOCandidate(VKCandidate candidate) {
        if (candidate == null) {
            // Null candidates are rejected before any of their fields are read.
            throw new NullPointerException("candidate cannot be null");
        }
        String key = candidate.getKey();
        String clientVal = candidate.getClientVal();
        Class<? extends IVKCandidateCompare> compareClz = candidate.getClz();
        Class<? extends ICandidateCompare> targetClz;
        if (compareClz == VKStringCompare.class) {
            targetClz = StringCompare.class;
        } else if (compareClz == VKIntCompare.class) {
            targetClz = IntCompare.class;
        } else if (compareClz == VKVersionCompare.class) {
            targetClz = VersionCompare.class;
        } else if (compareClz == VKHashCompare.class) {
            targetClz = HashCompare.class;
        } else if (compareClz == VKDefCandidateCompare.class) {
            targetClz = DefCandidateCompare.class;
        } else {
            // custom comparator: wrap it and inject it reflectively
            try {
                // newInstance needs an accessible no-argument constructor on the comparator class.
                // Otherwise it throws, the exception is printed and the branch falls through.
                IVKCandidateCompare compare = compareClz.newInstance();
                CustomCandidateCompare customCandidateCompare = new CustomCandidateCompare();
                customCandidateCompare.setCompare(compare);
                OCandidate oCandidate = new OCandidate(key, clientVal);
                // The comparator field is looked up on OCandidate, the object it is written onto.
                Field[] fields = OCandidate.class.getDeclaredFields();
                for (Field field : fields) {
                    // The first declared field whose type is exactly ICandidateCompare receives
                    // the wrapper, and the candidate is returned at once.
                    if (field.getType() == ICandidateCompare.class) {
                        field.setAccessible(true);
                        field.set(oCandidate, customCandidateCompare);
                        return oCandidate;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only if no such field exists or a reflective step threw. Construction then
            // uses a null compare class.
            targetClz = null;
        }
        return new OCandidate(key, clientVal, targetClz);
    }

    static ACCSManager.AccsRequest convertToAccsRequest(VKChannelMessage message) {
        // Every routing and delivery field of the message is copied across. A null message throws
        // NullPointerException on the first access.
        ACCSManager.AccsRequest request = new ACCSManager.AccsRequest(message.userId, message.serviceId, message.data, message.dataId);
        request.target = message.target;
        request.targetServiceName = message.targetServiceName;
        request.host = message.host;
        request.businessId = message.businessId;
        request.tag = message.tag;
        request.timeout = message.timeout;
        request.isUnitBusiness = message.isUnitBusiness;
        return request;
    }

    /**
     * origin itself must be non-null, but its header map may be null and passes through as null.
     */
    static TaoBaseService.ExtraInfo convertToExtraInfo(VKChannelMessageExtraInfo origin) {
        TaoBaseService.ExtraInfo extraInfo = new TaoBaseService.ExtraInfo();
        extraInfo.extHeader = convertToTBEx(origin.extHeader);
        extraInfo.oriExtHeader = origin.oriExtHeader;
        extraInfo.fromPackage = origin.fromPackage;
        extraInfo.fromHost = origin.fromHost;
        extraInfo.connType = origin.connType;
        return extraInfo;
    }

    private static Map<TaoBaseService.ExtHeaderType, String> convertToTBEx(Map<VKExtHeaderType, String> origin) {
        if (origin == null) {
            return null;
        }
        // A fresh map is built on each call. Values are copied as they stand, and keys are
        // translated by from().
        Map<TaoBaseService.ExtHeaderType, String> map = new HashMap<>();
        for (VKExtHeaderType type : origin.keySet()) {
            map.put(from(type), origin.get(type));
        }
        return map;
    }

    private static TaoBaseService.ExtHeaderType from(VKExtHeaderType vkExtHeaderType) {
        switch (vkExtHeaderType) {
            case TYPE_BUSINESS:
                return TaoBaseService.ExtHeaderType.TYPE_BUSINESS;
            case TYPE_SID:
                return TaoBaseService.ExtHeaderType.TYPE_SID;
            case TYPE_USERID:
                return TaoBaseService.ExtHeaderType.TYPE_USERID;
            case TYPE_COOKIE:
                return TaoBaseService.ExtHeaderType.TYPE_COOKIE;
            case TYPE_TAG:
                return TaoBaseService.ExtHeaderType.TYPE_TAG;
            case TYPE_STATUS:
                return TaoBaseService.ExtHeaderType.TYPE_STATUS;
            case TYPE_DELAY:
                return TaoBaseService.ExtHeaderType.TYPE_DELAY;
            case TYPE_EXPIRE:
                return TaoBaseService.ExtHeaderType.TYPE_EXPIRE;
            case TYPE_LOCATION:
                return TaoBaseService.ExtHeaderType.TYPE_LOCATION;
            case TYPE_UNIT:
                return TaoBaseService.ExtHeaderType.TYPE_UNIT;
            case TYPE_NEED_BUSINESS_ACK:
                return TaoBaseService.ExtHeaderType.TYPE_NEED_BUSINESS_ACK;
            // Any constant not listed falls back to TYPE_BUSINESS instead of failing.
            default:
                break;
        }
        return TaoBaseService.ExtHeaderType.TYPE_BUSINESS;
    }

}
