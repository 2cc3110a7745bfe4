/*
 * Keeps payment setup in a singleton reached through the nested OrderSingleton. init stores the
 * context and the public key, and replaces the product list with the given (id, info) pairs.
 */
package com.ad.sdk.pay;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付订单管理：init时保存验签公钥和商品列表（商品id, 商品信息）
 */
public class OrderManager {
    private Context context;
    private String publicKey;
    private final List<Pair<String, String>> shopList = new ArrayList<>();

    public static class OrderSingleton {
        private static final OrderManager instance = new OrderManager();

        public static void init(@NonNull Context context, @NonNull String publicKey, @NonNull List<Pair<String, String>> shopList) {
            instance.context = context;
            instance.publicKey = publicKey;
            // Clearing first makes a repeated init replace the list instead of appending
            // duplicates.
            instance.shopList.clear();
            instance.shopList.addAll(shopList);
        }
    }
}
