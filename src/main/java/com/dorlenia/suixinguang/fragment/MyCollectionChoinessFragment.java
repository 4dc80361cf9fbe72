/*
 * Fills the shared collection list with the user's saved picks. Each hook reads or reloads
 * UserSomething.choicenesses, rows show a pick's image and title, and a tap opens
 * OneChoicenessAcitivity with the pick's id.
 */
package com.dorlenia.suixinguang.fragment;

import android.content.Intent;

import com.dorlenia.suixinguang.activity.OneChoicenessAcitivity;
import com.dorlenia.suixinguang.dao.FinishLoading;
import com.dorlenia.suixinguang.dao.UserSomething;

import java.util.List;

/**
 * 收藏的精选
 */
public class MyCollectionChoinessFragment extends MyCollectionFragment {
    @Override
    List<?> getList() {
        return UserSomething.choicenesses;
    }

    @Override
    void refresh(FinishLoading fl) {
        // Both loaders pass ACTION ("favor") and the shared callback, and the callback redraws the
        // list from choicenesses once it answers with code 0.
        UserSomething.refreshUserLikeChoiness(ACTION, fl);
    }

    @Override
    void getMore(FinishLoading fl) {
        UserSomething.getMoreUserLikeChoiness(ACTION, fl);
    }

    @Override
    String getImagePath(int position) {
        return UserSomething.choicenesses.get(position).getImagePath();
    }

    @Override
    String getName(int position) {
        return UserSomething.choicenesses.get(position).getTitle();
    }

    @Override
    Intent getOpenIntent(int position) {
        Intent intent = new Intent(getActivity(), OneChoicenessAcitivity.class);
        intent.putExtra("id", UserSomething.choicenesses.get(position).getId());
        return intent;
    }
}
