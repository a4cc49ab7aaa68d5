/*
 * Sends purchase checks and the coin product query to the server through RequestManager. Each
 * method builds a manager whose callback passes the server Result to the caller's ResultCallBack,
 * along with the purchase it concerns, or null for the product query, and then posts a JSON body
 * asynchronously. The two order checks differ only in their endpoint, and both add optional target
 * and custom product ids to the purchase's original JSON before posting.
 */
package com.zentafen.pay.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.pay.entity.PurchaseInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SystemModel  {

    /**
     * 判断订阅是否有效
     */
    public void subOrderCheck(String tag, final PurchaseInfo purchaseInfo,
                              FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
         // The purchase is captured here so the caller can match the response to it in the
         // callback.
         RequestManager logic = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseInfo);
            }
        });

        if(showDialog){
            logic.showDialog();
        }


        //这里只显示dialog，业务控制时自行控制dialog的关闭
        String url = Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL);
        // The raw JSON is kept as a fallback: if parsing or adding fields throws, the untouched
        // string is posted instead.
        String json = purchaseInfo.getOriginalJson();
        try {
            JSONObject jsonObj = new JSONObject(purchaseInfo.getOriginalJson());
            // Each extra field is added only when non-empty, so a purchase without them is posted
            // with just its original keys.
            if (!StringUtils.isEmpty(purchaseInfo.getTargetId())) {
                jsonObj.put("targetId", purchaseInfo.getTargetId());
            }
            if (!StringUtils.isEmpty(purchaseInfo.getCustomProductId())) {
                jsonObj.put("customProductId", purchaseInfo.getCustomProductId());
            }
            json = jsonObj.toString();
        } catch (Exception e) {
        }
        logic.postAsync(url,json);

    }

    /**
     * 判断内购是否有效
     */
    public void inappOrderCheck(String tag, final PurchaseInfo purchaseInfo,
                                FragmentActivity activity,boolean showDialog, final ResultCallBack resultCallBack) {
         RequestManager logic = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseInfo);
            }
        });
        if(showDialog){
            logic.showDialog();
        }

        //这里只显示dialog，业务控制时自行控制dialog的关闭
        String url = Tools.getCompleteUrl(Constants.INAPP_PAY_ORDER_CHECK_URL);
        // Same merge as the subscription check: an original object with an orderId key and a
        // targetId of t is posted with both keys, targetId holding t.
        String json = purchaseInfo.getOriginalJson();
        try {
            JSONObject jsonObj = new JSONObject(purchaseInfo.getOriginalJson());
            if (!StringUtils.isEmpty(purchaseInfo.getTargetId())) {
                jsonObj.put("targetId", purchaseInfo.getTargetId());
            }
            if (!StringUtils.isEmpty(purchaseInfo.getCustomProductId())) {
                jsonObj.put("customProductId", purchaseInfo.getCustomProductId());
            }
            json = jsonObj.toString();
        } catch (Exception e) {
        }
        logic.postAsync(url, json);
    }


    /**
     * 查询金币产品列表
     */
    public void findCoinsProducts(String tag, FragmentActivity activity, final ResultCallBack resultCallBack) {
         RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String url = Tools.getCompleteUrl(Constants.COINS_PRODUCTS_URL);
        // Gson serializes the empty map to {}, so the endpoint receives an empty JSON object as
        // its body.
        HashMap formMap = new HashMap();
        requestManager.postAsync(url, new Gson().toJson(formMap));
    }

}
