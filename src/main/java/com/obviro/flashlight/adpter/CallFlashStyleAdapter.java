/*
 * Binds theme items into grid cells, each showing the item's preview image, an ad tag when the
 * item has an ad, and an applied tag. The applied tag depends on both the adapter's own enabled
 * flag and the applied id stored by CallFlashLogic. setCallFlashEnabled only stores the flag, so
 * cells already bound keep their tag until they are bound again.
 */
package com.obviro.flashlight.adpter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obviro.flashlight.R;
import com.obviro.flashlight.logic.call_flash.CallFlashLogic;
import com.obviro.flashlight.model.CallFlashItem;

public class CallFlashStyleAdapter extends BaseQuickAdapter<CallFlashItem, BaseViewHolder> {

    private final CallFlashLogic callFlashLogic;
    private boolean callFlashEnabled;

    public CallFlashStyleAdapter(CallFlashLogic callFlashLogic) {
        super(R.layout.item_call_flash);
        this.callFlashLogic = callFlashLogic;
    }

    public void setCallFlashEnabled(boolean callFlashEnabled) {
        this.callFlashEnabled = callFlashEnabled;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallFlashItem item) {
        ((SimpleDraweeView) helper.getView(R.id.ivPreview)).setImageURI(item.getPreviewUrl());
        helper.getView(R.id.tvAd).setVisibility(item.isHasAd() ? View.VISIBLE : View.GONE);
        // With call flash off no cell shows the applied tag, not even for the theme whose id is
        // stored as applied.
        boolean applied = callFlashEnabled && callFlashLogic.isApplied(item);
        helper.getView(R.id.tvApplied).setVisibility(applied ? View.VISIBLE : View.GONE);
    }
}
