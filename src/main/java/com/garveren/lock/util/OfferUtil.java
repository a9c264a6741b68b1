/*
 * Parses an offer list response and collects its offers by id. findAllOffer walks result, then
 * each element of result.list, then each element's offers array, building one Offer per entry.
 * mapToList then flattens that map into a list. Parse errors are not caught here: a missing key or
 * wrong type throws JSONException to the caller, and the map built so far is lost.
 */
package com.garveren.lock.util;

import com.garveren.lock.bean.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferUtil {

    /**
     * Throws JSONException if json does not contain result or result.list as expected. An empty
     * list yields an empty map.
     */
    public static Map<Integer, Offer> findAllOffer(String json) throws JSONException {
        Map<Integer, Offer> offersMap;

        JSONObject jsonData = new JSONObject(json);
        // ----最外层解析----//
        JSONObject jsonOb_data = jsonData.getJSONObject("result");
        // ----result节下拿到list数组----//
        JSONArray jsonList = jsonOb_data.getJSONArray("list");
        offersMap = new HashMap<Integer, Offer>();
        // ----解析list对象----
        for (int i = 0; i < jsonList.length(); i++) {

            // Each list element must have an offers array. Offers from all elements are merged
            // into the same map.
            JSONArray jsonOffers = jsonList.getJSONObject(i)
                    .getJSONArray("offers");

            for (int j = 0; j < jsonOffers.length(); j++) {
                JSONObject jsonoffer = jsonOffers.getJSONObject(j);
                Offer offer = new Offer();


                offer.id = jsonoffer.getInt("id");
                offer.title = jsonoffer.getString("title");
                offer.description = jsonoffer
                        .getString("description");
                offer.price = jsonoffer.getInt("price");
                offer.size = jsonoffer.getInt("size");
                // data_size, adv_id, active_term and the sign_ fields are read with getString and
                // stored as text. By contrast, id, price, size, is_actived and level are read as
                // ints.
                offer.data_size = jsonoffer.getString("data_size");
                offer.adv_id = jsonoffer.getString("adv_id");
                offer.package_name = jsonoffer
                        .getString("package_name");
                offer.url = jsonoffer.getString("url");
                offer.icon = jsonoffer.getString("icon");
                offer.active_term = jsonoffer
                        .getString("active_term");
                offer.active_delay = jsonoffer
                        .getString("active_delay");
                offer.allow_bad_app = jsonoffer
                        .getString("allow_bad_app");
                offer.sign_price = jsonoffer
                        .getString("sign_price");
                offer.sign_limit = jsonoffer
                        .getString("sign_limit");
                offer.sign_delay = jsonoffer
                        .getString("sign_delay");
                offer.sign_interval = jsonoffer
                        .getString("sign_interval");
                offer.is_actived = jsonoffer
                        .getInt("is_actived");
                offer.sign_multiple = jsonoffer
                        .getString("sign_multiple");
                offer.last_sign_time = jsonoffer.
                        getString("last_sign_time");
                offer.level = jsonoffer.getInt("level");
                // The map is keyed by id, so a later offer with the same id, even from another
                // list element, replaces the earlier one.
                offersMap.put(offer.id, offer);
            }

        }
        return offersMap;

    }

    /**
     * Copies the values in the map's iteration order. For the HashMap built by findAllOffer that
     * order is not defined, so callers should not rely on it.
     */
    public static List<Offer> mapToList(Map<Integer, Offer> offerMap) {
        List<Offer> list = new ArrayList<Offer>();
        Iterator<Map.Entry<Integer, Offer>> it = offerMap.entrySet().iterator();
        Map.Entry<Integer, Offer> entry;
        Offer value;
        while (it.hasNext()) {
            entry = it.next();
            value = entry.getValue();
            list.add(value);
        }
        return list;
    }
}
