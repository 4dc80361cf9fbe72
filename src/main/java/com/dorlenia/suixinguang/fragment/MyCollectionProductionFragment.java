/*
 * Fills the shared collection list with the user's saved people and products from
 * UserSomething.personAndProductions. Rows show each entry's image and name, and a tap opens
 * ProductionActivity with the entry's category and id.
 */
package com.dorlenia.suixinguang.fragment;

import android.content.Intent;

import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import java.util.List;

/**
 * 收藏的宝贝（人和产品）
 */
public class MyCollectionProductionFragment extends MyCollectionFragment {
    @Override
    List<?> getList() {
        return UserSomething.personAndProductions;
    }

    @Override
    void refresh(FinishLoading fl) {
        UserSomething.refreshUserLikeProduction(ACTION, fl);
    }

    @Override
    void getMore(FinishLoading fl) {
        UserSomething.getMoreUserLikeProduction(ACTION, fl);
    }

    @Override
    String getImagePath(int position) {
        return UserSomething.personAndProductions.get(position).getImagePath();
    }

    @Override
    String getName(int position) {
        return UserSomething.personAndProductions.get(position).getName();
    }

    @Override
    Intent getOpenIntent(int position) {
        // 收藏记录的类别是 people 或 products，ProductionActivity 用 "人" 表示人
        String category = UserSomething.personAndProductions.get(position).getCategory();
        Intent intent = new Intent(getActivity(), ProductionActivity.class);
        // Any category other than "people" is passed through unchanged, so "products" arrives as
        // "products".
        intent.putExtra("category", category.equals("people") ? "人" : category);
        // The id extra uses the key "id", as in the picks tab; the shop tab uses "shop_id"
        // instead.
        intent.putExtra("id", UserSomething.personAndProductions.get(position).getId());
        return intent;
    }
}
