package com.lordavia.bass.chord;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates getLayoutId(), then finds its views, sets listeners, builds the
 * presenter and loads the data, in that order.
 */
public abstract class BaseFragment<P extends BasePresenter, V> extends Fragment implements ViewCallBack<V>, View.OnClickListener {
    protected Context mContext;
    protected P mPresenter;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initCustomView(mRootView);
        initListener();
        mPresenter = initPresenter();
        getData();
        return mRootView;
    }

    /**
     * Shows the fragment's content. The content is its only page, so every page value shows it.
     */
    protected void showRightPage(int page) {
        mRootView.setVisibility(View.VISIBLE);
    }

    protected abstract int getLayoutId();

    protected abstract void initCustomView(View view);

    protected abstract void initListener();

    protected abstract P initPresenter();

    protected abstract void getData();
}
