/*
 * Posts a payment order check to the pay-order-check URL and returns the server Result to the
 * caller's callback, together with the original data string.
 */
package com.ixvarex.meetup.model;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

public class SystemModel  {

    /**
     * 检查支付回复
     * */
    public void orderCheck(String sign, String data, FragmentActivity context, boolean dialogFlag,ResultCallBack resultCallBack) {
        //获取请求管理对象
        final ResultCallBack baseResultCallBack=resultCallBack;
        RequestManager requestManager=new RequestManager(sign,context, new  RequestManager.ResultCallback(){
            @Override
            public void findDataCallBack(Result result) {
                // The request data goes back as the second argument, so the callback gets the
                // result along with the exact payload that was sent.
                baseResultCallBack.findDataCallBack(result,data);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }

        String url= Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL);

        //异步提交数据
        requestManager.postAsync(url,data);
    }
}
