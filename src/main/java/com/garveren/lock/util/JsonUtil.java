/*
 * Turns one offer's JSON text into an OfferObject, in two layouts: a flat object whose sk comes
 * from the caller, or a wrapper that holds the offer under "offerlist" and keeps "adv" on the
 * wrapper itself. Both overloads report a null input or any JSONException through MobclickAgent
 * and then return null. Callers therefore get either a fully populated object or null, never a
 * partly filled one.
 */
package com.garveren.lock.util;

import android.content.Context;

import com.garveren.lock.entity.OfferObject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Reads every field from the top level of info. Here adv comes from the "adv_id" key, and sk
     * is taken from the argument rather than from the JSON.
     */
    public static OfferObject jsonToOfferInfoList(Context context, String info, String sk) {
        OfferObject oo;

        if (info == null) {
            MobclickAgent.reportError(context, "OfferObject字符串为空：");

            return null;
        }
        oo = new OfferObject();
        // Each get call throws JSONException when its key is absent or cannot be read as the
        // requested type. So one missing field, such as "price", sends control to the catch, and
        // the half-filled object is dropped.
        try {
            JSONObject result = new JSONObject(info);
            oo.setId(result.getString("id"));
            oo.setTitle(result.getString("title"));
            oo.setDescription(result.getString("description"));
            oo.setTips(result.getString("tips"));
            oo.setAlert(result.getString("alert"));
            oo.setType(result.getString("type"));
            oo.setIcon(result.getString("icon"));
            oo.setAct(result.getInt("act"));
            oo.setAdv(result.getInt("adv_id"));
            oo.setAward_type(result.getInt("award_type"));
            oo.setUrl(result.getString("url"));
            oo.setSize(result.getInt("size"));
            oo.setPackage_name(result.getString("package_name"));
            oo.setPrice(result.getInt("price"));
            oo.setActive_delay(result.getInt("active_delay"));
            oo.setSign_delay(result.getInt("sign_delay"));
            oo.setSk(sk);

        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            oo = null;
            e.printStackTrace();

        }
        return oo;
    }

    /**
     * Expects a wrapper shaped like {"offerlist": {...}, "adv": 3}. All fields except adv,
     * including sk, are read from the nested object; adv is read from the wrapper.
     */
    public static OfferObject jsonToOfferInfoList(Context context, String info) {
        OfferObject oo;

        if (info == null) {
            MobclickAgent.reportError(context, "OfferObject字符串为空：");

            return null;
        }
        oo = new OfferObject();
        try {
            JSONObject rs = new JSONObject(info);
            JSONObject result = rs.getJSONObject("offerlist");
            oo.setId(result.getString("id"));
            oo.setTitle(result.getString("title"));
            oo.setDescription(result.getString("description"));
            oo.setTips(result.getString("tips"));
            oo.setAlert(result.getString("alert"));
            oo.setType(result.getString("type"));
            oo.setIcon(result.getString("icon"));
            oo.setAct(result.getInt("act"));
            // Reads from rs, the outer object, unlike every other field in this method.
            oo.setAdv(rs.getInt("adv"));
            oo.setAward_type(result.getInt("award_type"));
            oo.setUrl(result.getString("url"));
            oo.setSize(result.getInt("size"));
            oo.setPackage_name(result.getString("package_name"));
            oo.setPrice(result.getInt("price"));
            oo.setActive_delay(result.getInt("active_delay"));
            oo.setSign_delay(result.getInt("sign_delay"));
            oo.setSk(result.getString("sk"));

        } catch (JSONException e) {
            MobclickAgent.reportError(context, e);
            oo = null;
            e.printStackTrace();

        }
        return oo;
    }

    private static void Log_I(String log) {
        LogHelper.Log_I("jsonutil", log);
    }

}
