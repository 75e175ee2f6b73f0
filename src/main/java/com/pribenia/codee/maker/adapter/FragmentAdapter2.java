/*
 * Serves fragments to a ViewPager2 through FragmentStateAdapter, returning the stored instance at
 * each position and the list size as the page count.
 */
package com.pribenia.codee.maker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pribenia.codee.maker.base.BaseFragment;

import java.util.ArrayList;

// 基于ViewPager2
public class FragmentAdapter2 extends FragmentStateAdapter {

    private ArrayList<BaseFragment> fragments;

    protected FragmentAdapter2() {
        super((Fragment) null);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
