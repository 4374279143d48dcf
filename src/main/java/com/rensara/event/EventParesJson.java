/*
 * Converts server replies into NetworkResult values, and turns the retry store into the JSON that
 * batch uploads send.
 */
package com.rensara.event;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParesJson {
    /**
     * Null maps to a server error, and the text "Disconnet" maps to a network error. Otherwise
     * "code" is read as a string and converted with a default of -1. On 0 the result is
     * result.gene_id when present; on other codes it is "reason". Any parse failure, such as a
     * missing "code" or "reason", also gives a server error. For example,
     * {"code":"0","result":{"gene_id":"g1"}} yields code 0 and result "g1".
     */
    public static NetWorkMgr.NetworkResult parserPostJson(String jsonStr) {
        NetWorkMgr.NetworkResult networkResult = new NetWorkMgr.NetworkResult();
        if (jsonStr == null) {
            networkResult.serverErr();
            return networkResult;
        }

        if ("Disconnet".equals(jsonStr)) {
            networkResult.networkErr();
            return networkResult;
        }
        try {
            JSONObject Json = new JSONObject(jsonStr);
            networkResult.code = EGUtil.str2Int(Json.getString("code"), -1);
            if (networkResult.code == 0) {
                if (Json.has("result")) {
                    JSONObject jsonResult = Json.getJSONObject("result");
                    if (jsonResult.has("gene_id")) {
                        networkResult.result = jsonResult.getString("gene_id");
                    }
                }
            } else {
                networkResult.result = Json.getString("reason");
            }
        } catch (Exception e) {
            networkResult.serverErr();
            return networkResult;
        }
        return networkResult;
    }

    /**
     * 未上报事件 to json
     */
    public static String jsonFromEvents(Map<String, Set<String>> allReupEvent) {
        JSONArray jsonArray = new JSONArray();
        Set<String> keySet = allReupEvent.keySet();
        try {
            for (String key : keySet) {
                Set<String> timeSet = allReupEvent.get(key);
                //上报失败时存入的time
                for (String time : timeSet) {
                    JSONObject object = new JSONObject();
                    object.put("key", key);
                    object.put("time", time);
                    jsonArray.put(object);
                }

            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
