/*
 * API stand-in: the mall's services and what each user holds (MeAction's service URLs).
 * Tables (data/services.json): services (sign 0 by period, 1 once for good, 3 free to get;
 * isShow 0 off sale; deleted withdrawn; price rows of so much for unit months; trial offers,
 * trlaltypeId 5 a free trial of trlalsum days; an optional promotion), userServices (one row per
 * user and service held: kind buy, free or trial, until expireTime), serviceTrials (the trials
 * each user has opened, once per service) and serviceOrders (orders left to pay). No payment is
 * ever made here: an order with a price stays unpaid (its answer is the Alipay order to pay, which
 * the billing stand-in never pays). One app is served, so appType and brandId select nothing.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.api.ApiServer.ApiError;

class ServiceRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Trial offer type of a free trial. */
    private static final int FREE_TRIAL = 5;

    static void register(ApiServer server) {
        // MeAction.ACTION_GET_SERVICE_LIST: the services on sale, or the one asked for
        server.route("/v5/service/v2/get_epage_service", call -> {
            JsonObject user = call.user();
            int serviceId = call.intParam("serviceId", 0);
            JsonArray services = new JsonArray();
            for (JsonElement row : call.store.table("services")) {
                JsonObject service = row.getAsJsonObject();
                if (onSale(service) && (serviceId <= 0 || service.get("id").getAsInt() == serviceId)) {
                    services.add(serviceJson(call.store, service, Store.userId(user)));
                }
            }
            return services;
        });

        // MeAction.ACTION_SERVICE_STATE: the user's state for each service held; type 1 keeps
        // the unexpired ones only
        server.route("/v5/user/v2/get_service_state", call -> {
            JsonObject user = call.user();
            checkSameUser(call, user);
            boolean unexpiredOnly = call.intParam("type", 0) == 1;
            JsonArray details = new JsonArray();
            for (JsonElement row : call.store.table("userServices")) {
                JsonObject held = row.getAsJsonObject();
                if (held.get("userId").getAsLong() != Store.userId(user)) {
                    continue;
                }
                JsonObject service = call.store.find("services", "id", held.get("serviceId").getAsString());
                if (service == null || (unexpiredOnly && expired(held))) {
                    continue;
                }
                details.add(detailJson(service, held));
            }
            return details;
        });

        // MeAction.ACTION_OPEN_EXPERIMENT: opens the service's free trial, once per user
        server.route("/v5/user/v2/set_service_trial", call -> {
            JsonObject user = call.user();
            checkSameUser(call, user);
            if (call.intParam("actionId", 1) != 1) {
                throw new ApiError(1, 0, "不支持的操作");
            }
            JsonObject service = serviceOnSale(call);
            int days = trialDays(service);
            if (days <= 0) {
                throw new ApiError(1, 0, "该服务没有免费体验");
            }
            if (trialCount(call.store, Store.userId(user), service) > 0) {
                throw new ApiError(1, 0, "您已体验过该服务");
            }
            if (owned(held(call.store, Store.userId(user), service))) {
                throw new ApiError(1, 0, "您已拥有该服务，无需体验");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject trial = new JsonObject();
            trial.addProperty("userId", Store.userId(user));
            trial.addProperty("serviceId", service.get("id").getAsInt());
            trial.addProperty("time", now.format(TIME));
            call.store.table("serviceTrials").add(trial);
            hold(call.store, Store.userId(user), service, "trial", now.plusDays(days));
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return result;
        });

        // MeAction.ACTION_REF_PLAY_GET_ORDER: an order for goods_num months of the service. A free
        // price is granted at once; any other order is left unpaid.
        server.route("/v5/service/v2/set_epage_service_order", call -> {
            JsonObject user = call.user();
            checkSameUser(call, user);
            JsonObject service = serviceOnSale(call);
            int months = call.intParam("goods_num", -1);
            JsonObject price = null;
            for (JsonElement row : service.getAsJsonArray("price")) {
                if (row.getAsJsonObject().get("unit").getAsInt() == months) {
                    price = row.getAsJsonObject();
                    break;
                }
            }
            if (price == null) {
                throw new ApiError(1, 0, "没有该价格");
            }
            BigDecimal total;
            try {
                total = new BigDecimal(call.param("total_fee"));
            } catch (NumberFormatException e) {
                throw new ApiError(1, 0, "订单金额错误");
            }
            BigDecimal amount = price.get("price").getAsBigDecimal();
            JsonObject result = new JsonObject();
            if (amount.signum() == 0) {
                if (total.signum() != 0) {
                    throw new ApiError(1, 0, "订单金额错误");
                }
                if (owned(held(call.store, Store.userId(user), service))) {
                    throw new ApiError(1, 0, "您已获取该服务");
                }
                hold(call.store, Store.userId(user), service, "free", LocalDateTime.now().plusMonths(months));
                result.addProperty("flag", true);
                result.addProperty("bugmsg", "");
            } else {
                if (total.compareTo(amount) != 0) {
                    throw new ApiError(1, 0, "订单金额错误");
                }
                String tradeNo = "S" + (10000 + call.store.table("serviceOrders").size() + 1);
                JsonObject order = new JsonObject();
                order.addProperty("tradeNo", tradeNo);
                order.addProperty("userId", Store.userId(user));
                order.addProperty("serviceId", service.get("id").getAsInt());
                order.addProperty("goods_num", months);
                order.addProperty("total_fee", total);
                order.addProperty("state", "unpaid");
                order.addProperty("time", LocalDateTime.now().format(TIME));
                call.store.table("serviceOrders").add(order);
                result.addProperty("flag", true);
                // rechargeType 3 is paid by scanning: the payer's wallet opens the order's code_url
                result.addProperty("bugmsg", "3".equals(call.param("rechargeType", "2"))
                        ? "https://pay.merchant.example/qr/" + tradeNo
                        : alipayOrder(tradeNo, service.get("name").getAsString(), total));
            }
            return result;
        });
    }

    /**
     * The order to pay with Alipay, as the server signs it: key="value" pairs, then &sign="...".
     * The stand-in has no merchant key, so its sign is a digest of the order; only the billing
     * stand-in reads it, and it never pays.
     */
    private static String alipayOrder(String tradeNo, String subject, BigDecimal total) {
        String order = "partner=\"2088000000000000\"&seller_id=\"pay@merchant.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + total.toPlainString()
                + "\"&notify_url=\"https://pay.merchant.example/cash/AlipayMobileNotify\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        return order + "&sign=\"" + Integer.toHexString(order.hashCode()) + "\"";
    }

    /** A userId the app sends must be the signed-in user's. */
    private static void checkSameUser(ApiServer.Call call, JsonObject user) throws ApiError {
        String userId = call.param("userId", null);
        if (userId != null && !userId.equals(user.get("userId").getAsString())) {
            throw new ApiError(1, 0, "用户信息不一致");
        }
    }

    /** The service the call names, when it is on sale. */
    private static JsonObject serviceOnSale(ApiServer.Call call) throws ApiError {
        JsonObject service = call.store.find("services", "id", call.param("serviceId"));
        if (service == null || !onSale(service)) {
            throw new ApiError(1, 0, "服务不存在或已下架");
        }
        return service;
    }

    private static boolean onSale(JsonObject service) {
        return service.get("isShow").getAsInt() == 1 && !service.get("deleted").getAsBoolean();
    }

    private static boolean expired(JsonObject held) {
        return !LocalDateTime.parse(held.get("expireTime").getAsString(), TIME).isAfter(LocalDateTime.now());
    }

    private static int trialDays(JsonObject service) {
        for (JsonElement row : service.getAsJsonArray("trial")) {
            JsonObject trial = row.getAsJsonObject();
            if (trial.get("trlaltypeId").getAsInt() == FREE_TRIAL) {
                return trial.get("trlalsum").getAsInt();
            }
        }
        return 0;
    }

    private static int trialCount(Store store, long userId, JsonObject service) {
        int count = 0;
        for (JsonElement row : store.table("serviceTrials")) {
            JsonObject trial = row.getAsJsonObject();
            if (trial.get("userId").getAsLong() == userId
                    && trial.get("serviceId").getAsInt() == service.get("id").getAsInt()) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject held(Store store, long userId, JsonObject service) {
        return store.userService(userId, service.get("id").getAsInt());
    }

    /** The user now holds the service in this way until the time given. */
    private static void hold(Store store, long userId, JsonObject service, String kind, LocalDateTime until) {
        store.hold(userId, service.get("id").getAsInt(), kind, until.format(TIME));
    }

    /** Whether the row held is a service bought or got, still running. */
    private static boolean owned(JsonObject held) {
        return held != null && !expired(held) && !"trial".equals(held.get("kind").getAsString());
    }

    /**
     * A service as the app reads it (Service): buycount counts the users who bought or got it,
     * trlalcount the user's trials; the promotion only while it runs.
     */
    private static JsonObject serviceJson(Store store, JsonObject service, long userId) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"id", "name", "logo", "desc", "sign", "period", "price"}) {
            json.add(field, service.get(field).deepCopy());
        }
        int buycount = 0;
        for (JsonElement row : store.table("userServices")) {
            JsonObject held = row.getAsJsonObject();
            if (held.get("serviceId").getAsInt() == service.get("id").getAsInt()
                    && !"trial".equals(held.get("kind").getAsString())) {
                buycount++;
            }
        }
        json.addProperty("buycount", buycount);
        JsonArray trials = new JsonArray();
        for (JsonElement row : service.getAsJsonArray("trial")) {
            JsonObject trial = row.getAsJsonObject().deepCopy();
            trial.addProperty("trlalcount", trialCount(store, userId, service));
            trials.add(trial);
        }
        json.add("trial", trials);
        JsonElement promotion = service.get("promotion");
        if (promotion != null && promotion.isJsonObject()
                && LocalDateTime.parse(promotion.getAsJsonObject().get("endTime").getAsString(), TIME)
                .isAfter(LocalDateTime.now())) {
            json.add("promotion", promotion.deepCopy());
        }
        return json;
    }

    /**
     * The user's state for one service held (ServiceDetail): bought or got (buy) and unexpired
     * makes a VIP; isFree marks a service got for nothing.
     */
    private static JsonObject detailJson(JsonObject service, JsonObject held) {
        String kind = held.get("kind").getAsString();
        boolean buy = !"trial".equals(kind);
        boolean expired = expired(held);
        JsonObject json = new JsonObject();
        json.add("serviceType", service.get("id"));
        json.add("serviceTypeName", service.get("name"));
        json.add("sign", service.get("sign"));
        json.add("expireTime", held.get("expireTime"));
        json.addProperty("buy", buy);
        json.addProperty("bExpired", expired);
        json.addProperty("isFree", "free".equals(kind) ? 1 : 0);
        json.add("isShow", service.get("isShow"));
        json.addProperty("vip", buy && !expired);
        json.add("deleted", service.get("deleted"));
        json.add("logoUrl", service.get("logo"));
        return json;
    }
}
