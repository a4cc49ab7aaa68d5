/*
 * Binds coin package entries into a recycler list: each row shows a price, an optional discount
 * label, and the coin count with its icon drawn above it and any bonus coins appended in orange.
 * The holder looks up its three text views once, and binding only fills in text and drawables. A
 * tap on a row passes its entry to the hosting CoinsPayActivity, so the adapter must be created
 * with that activity as its context, or the cast throws.
 */
package com.zentafen.pay.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.activity.CoinsPayActivity;
import com.zentafen.pay.entity.CoinsProductInfo;

public class CoinsProductAdapter extends GeneralRecyclerAdapter<CoinsProductInfo, CoinsProductAdapter.ViewHolder> {

    public CoinsProductAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coins_product_item, parent, false);
        return new CoinsProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CoinsProductInfo coinsProductInfo = getItemObj(position);
        final boolean priceBool = !StringUtils.isEmpty(coinsProductInfo.getProductPrice());
        final int resId = Tools.getResourceMipmapIDByName(coinsProductInfo.getIconName());

        // A missing price falls back to a fixed placeholder so the row never shows a blank amount.
        holder.moneyTv.setText(priceBool ? coinsProductInfo.getProductPrice() : "$??.??");

        final boolean discountBool = !StringUtils.isEmpty(coinsProductInfo.getDiscountPercentage());

        // The icon goes in the top drawable slot, above the coin text, and a resource id of 0
        // leaves that slot empty.
        holder.coinsNumTv.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);

        // Setting null when there is no discount clears any label left over from a recycled row.
        holder.discountTv.setText(discountBool ? UIHelper.getString(R.string.lab_offer, coinsProductInfo.getDiscountPercentage()) : null);
        holder.coinsNumTv.setText(getCoinsStr(coinsProductInfo.getCoins(), coinsProductInfo.getAwardCoins()));

        // The listener is replaced on every bind, so the entry it captures matches the row being
        // shown.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ((CoinsPayActivity) mContext).specifyCoinsBuy(coinsProductInfo);
            }
        });

    }

    /**
     * 获取金币+赠送的款式
     */
    private Spanned getCoinsStr(int coinsNum, int awardCoinsNum) {
        // With 500 coins and 50 bonus the markup renders as 500 followed by a colored +50; with a
        // bonus of 0 or less only 500 is rendered.
        StringBuilder builder = new StringBuilder(coinsNum + "");
        if (awardCoinsNum > 0) {
            builder.append("<font color='#FA7226'>" + "+" + awardCoinsNum + "</font>");
        }
        return Html.fromHtml(builder.toString());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView discountTv, coinsNumTv, moneyTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            discountTv = itemView.findViewById(R.id.coins_product_item_discount_tv);
            coinsNumTv = itemView.findViewById(R.id.coins_product_item_number_tv);
            moneyTv = itemView.findViewById(R.id.coins_product_item_money_tv);
        }
    }
}
