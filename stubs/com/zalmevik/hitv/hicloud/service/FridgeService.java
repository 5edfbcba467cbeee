// Stands in for the maker's cloud SDK and its fridge server, which can't be had: the food catalogue,
// the foods in each fridge and its purchase list, kept in the process's in-memory Cloud. Replies
// are JSON {"response":{"resultCode":0,...}}; dates are in seconds.
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zalmevik.hitv.hicloud.service.Cloud.CLOUD;

/**
 * Each call answers at once from a static in-memory map shared by every instance, whatever its
 * token, with no network request. The food lists therefore end with the process, unlike on the
 * maker's fridge server, which keeps them.
 */
public class FridgeService {
    /** device id + "/" + id key -> the rows of one list of that fridge */
    private static final Map<String, Rows> ROWS = new ConcurrentHashMap<String, Rows>();
    private final HiSDKInfo info;

    private static final class Rows {
        final List<JSONObject> list = new CopyOnWriteArrayList<JSONObject>();
        final String idKey;
        long date = Cloud.now();

        Rows(String idKey) {
            this.idKey = idKey;
        }
    }

    public FridgeService(HiSDKInfo info) {
        this.info = info;
    }

    public String getFridgeMode(String deviceId) {
        return reply("modeList", CLOUD.data.optJSONArray("modes"), 0);
    }

    public String getFridgeRoom(String deviceId) {
        return reply("roomList", CLOUD.data.optJSONArray("rooms"), 0);
    }

    public String getFoodUnitList() {
        return reply("foodUnitList", CLOUD.data.optJSONArray("units"), 0);
    }

    public String getFoodGenreList() {
        return reply("foodGenreList", CLOUD.data.optJSONArray("genres"), 0);
    }

    /** The catalogue: the cloud's foods (foodType 0) and the fridge's own (foodType 1), by genre. */
    public String getFoodList(String deviceId) {
        JSONArray genres = CLOUD.data.optJSONArray("genres");
        JSONArray genreList = new JSONArray();
        List<JSONObject> foods = new ArrayList<JSONObject>();
        JSONArray common = CLOUD.data.optJSONArray("foods");
        for (int i = 0; i < common.length(); i++) {
            foods.add(common.optJSONObject(i));
        }
        foods.addAll(rows(deviceId, "foodId").list);
        try {
            for (int i = 0; i < genres.length(); i++) {
                int genreId = genres.optJSONObject(i).optInt("foodGenreId");
                JSONArray foodList = new JSONArray();
                for (JSONObject food : foods) {
                    if (food.optInt("foodGenreId") == genreId) {
                        foodList.put(food);
                    }
                }
                genreList.put(new JSONObject().put("foodGenreId", genreId).put("foodList", foodList));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply("genreList", genreList, rows(deviceId, "foodId").date);
    }

    /** The foods in the fridge, by room. */
    public String getFridgeFoodList(String deviceId) {
        Map<Integer, JSONArray> rooms = new LinkedHashMap<Integer, JSONArray>();
        for (JSONObject food : rows(deviceId, "cusFoodId").list) {
            if (!rooms.containsKey(food.optInt("roomId"))) {
                rooms.put(food.optInt("roomId"), new JSONArray());
            }
            rooms.get(food.optInt("roomId")).put(food);
        }
        JSONArray roomList = new JSONArray();
        try {
            for (Map.Entry<Integer, JSONArray> e : rooms.entrySet()) {
                roomList.put(new JSONObject().put("roomId", e.getKey()).put("foodList", e.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply("roomList", roomList, rows(deviceId, "cusFoodId").date);
    }

    /** The purchases entered between the two times; all of them when endTime is 0. */
    public String getPurchaseList(String deviceId, int startTime, int endTime) {
        JSONArray list = new JSONArray();
        for (JSONObject p : rows(deviceId, "purchaseFoodId").list) {
            long entered = p.optLong("foodEnteringDate");
            if (endTime == 0 || (entered >= startTime && entered <= endTime)) {
                list.put(p);
            }
        }
        return reply("purchaseList", list, rows(deviceId, "purchaseFoodId").date);
    }

    public String addFood(String deviceId, String json) {
        return add(deviceId, "foodId", json);
    }

    public String updateFood(String deviceId, String json) {
        return update(deviceId, "foodId", json);
    }

    public String delFood(String deviceId, String json) {
        return delete(deviceId, "foodId", json);
    }

    public String addFridgeFood(String deviceId, String json) {
        return add(deviceId, "cusFoodId", json);
    }

    public String updateFridgeFood(String deviceId, String json) {
        return update(deviceId, "cusFoodId", json);
    }

    public String delFridgeFood(String deviceId, String json) {
        return delete(deviceId, "cusFoodId", json);
    }

    public String addPurchaseFoods(String deviceId, String json) {
        return add(deviceId, "purchaseFoodId", json);
    }

    public String updatePurchaseFood(String deviceId, String json) {
        return update(deviceId, "purchaseFoodId", json);
    }

    public String delPurchaseFoods(String deviceId, String json) {
        return delete(deviceId, "purchaseFoodId", json);
    }

    /** Stores each entry of the JSON array under a new id; foods added here are custom ones. */
    private String add(String deviceId, String idKey, String json) {
        if (CLOUD.account(info.getToken()) == null) {
            return error(Cloud.BAD_TOKEN, "token invalid");
        }
        Rows rows = rows(deviceId, idKey);
        try {
            JSONArray entries = new JSONArray(json);
            List<JSONObject> added = new ArrayList<JSONObject>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject row = entries.getJSONObject(i).put(idKey, CLOUD.ids.incrementAndGet())
                        .put("foodEnteringDate", Cloud.now()).put("lastUpdatedDate", Cloud.now());
                added.add(idKey.equals("foodId") ? row.put("foodType", 1) : row);
            }
            rows.list.addAll(added);
        } catch (JSONException e) {
            return error(Cloud.BAD_REQUEST, e.getMessage());
        }
        rows.date = Cloud.now();
        return reply(null, null, 0);
    }

    /** Overwrites the fields each entry of the JSON array names, once all of them are found. */
    private String update(String deviceId, String idKey, String json) {
        if (CLOUD.account(info.getToken()) == null) {
            return error(Cloud.BAD_TOKEN, "token invalid");
        }
        Rows rows = rows(deviceId, idKey);
        try {
            JSONArray entries = new JSONArray(json);
            Map<JSONObject, JSONObject> changes = new LinkedHashMap<JSONObject, JSONObject>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                JSONObject row = find(rows, entry.getLong(idKey));
                if (row == null) {
                    return error(Cloud.NOT_FOUND, "no " + idKey + " " + entry.getLong(idKey));
                }
                changes.put(row, entry);
            }
            for (Map.Entry<JSONObject, JSONObject> c : changes.entrySet()) {
                for (Iterator<String> keys = c.getValue().keys(); keys.hasNext();) {
                    String key = keys.next();
                    c.getKey().put(key, c.getValue().get(key));
                }
                c.getKey().put("lastUpdatedDate", Cloud.now());
            }
        } catch (JSONException e) {
            return error(Cloud.BAD_REQUEST, e.getMessage());
        }
        rows.date = Cloud.now();
        return reply(null, null, 0);
    }

    /** Removes the rows whose ids are listed in the JSON object under the id key. */
    private String delete(String deviceId, String idKey, String json) {
        if (CLOUD.account(info.getToken()) == null) {
            return error(Cloud.BAD_TOKEN, "token invalid");
        }
        Rows rows = rows(deviceId, idKey);
        try {
            JSONArray ids = new JSONObject(json).getJSONArray(idKey);
            for (int i = 0; i < ids.length(); i++) {
                rows.list.remove(find(rows, ids.getLong(i)));
            }
        } catch (JSONException e) {
            return error(Cloud.BAD_REQUEST, e.getMessage());
        }
        rows.date = Cloud.now();
        return reply(null, null, 0);
    }

    private static JSONObject find(Rows rows, long id) {
        for (JSONObject row : rows.list) {
            if (row.optLong(rows.idKey) == id) {
                return row;
            }
        }
        return null;
    }

    private static Rows rows(String deviceId, String idKey) {
        String key = deviceId + "/" + idKey;
        ROWS.putIfAbsent(key, new Rows(idKey));
        return ROWS.get(key);
    }

    /** A success reply; with a list key it carries that list and the date it last changed. */
    private String reply(String listKey, JSONArray list, long date) {
        if (CLOUD.account(info.getToken()) == null) {
            return error(Cloud.BAD_TOKEN, "token invalid");
        }
        try {
            JSONObject response = new JSONObject().put("resultCode", 0);
            if (listKey != null) {
                response.put("lastUpdatedDate", date).put(listKey, list);
            }
            return new JSONObject().put("response", response).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String code, String message) {
        try {
            return new JSONObject().put("response", new JSONObject().put("resultCode", Integer.parseInt(code))
                    .put("resultMsg", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
