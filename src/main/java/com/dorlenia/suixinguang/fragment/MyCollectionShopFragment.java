/*
 * Fills the shared collection list with the user's saved shops from UserSomething.shops. Rows show
 * a shop's first image and its name, and a tap opens ShopActivity with the shop's id under
 * "shop_id".
 */
package com.dorlenia.suixinguang.fragment;

import android.content.Intent;

import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import java.util.List;

/**
 * 收藏的店铺
 */
public class MyCollectionShopFragment extends MyCollectionFragment {
    @Override
    List<?> getList() {
        return UserSomething.shops;
    }

    @Override
    void refresh(FinishLoading fl) {
        UserSomething.refreshUserLikeStores(ACTION, fl);
    }

    @Override
    void getMore(FinishLoading fl) {
        UserSomething.getMoreUserLikeStores(ACTION, fl);
    }

    @Override
    String getImagePath(int position) {
        // Reads images.get(0), so each shop in the list needs at least one image. The
        // four-argument Shop constructor always adds exactly one.
        return UserSomething.shops.get(position).images.get(0).getPath();
    }

    @Override
    String getName(int position) {
        return UserSomething.shops.get(position).getName();
    }

    @Override
    Intent getOpenIntent(int position) {
        Intent intent = new Intent(getActivity(), ShopActivity.class);
        intent.putExtra("shop_id", UserSomething.shops.get(position).getId());
        return intent;
    }
}
