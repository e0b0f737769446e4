/*
 * Shows chords grouped under category title rows in a one-column grid, built from the "right"
 * argument list. Tapping a row copies its capo and finger arrays into four-slot arrays, sends them
 * with the name to the host activity through CallBackValue, and moves the highlight to the tapped
 * row. setData scrolls a row to the top, and the move flag lets the scroll listener finish
 * alignment for rows below the screen. initPresenter needs mRv to be set already, and it builds
 * the manager, adapter and decoration before initData fills mDatas.
 */
package com.lordavia.bass.chord;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.lordavia.bass.R;

import java.util.ArrayList;
import java.util.List;

public class SortDetailFragment extends BaseFragment<SortDetailPresenter, String> implements CheckListener {
    private RecyclerView mRv;
    private List<RightBean> mDatas = new ArrayList<>();
    private GridLayoutManager mManager;
    /**
     * Set when a target row below the screen has only been scrolled into view; the listener then
     * aligns it to the top and clears the flag.
     */
    private boolean move = false;
    private int mIndex = 0;
    private CheckListener checkListener;
    /**
     * The row that is currently highlighted. It starts at 0, so the first tap on any other row
     * resets row 0 to white.
     */
    private int lastClick;

    public interface CallBackValue {
        void SendMessageValue(int[] capo, int[] finger, String name);
    }

    CallBackValue callBackValue;


    private ClassifyDetailAdapter mAdapter;
    private ItemHeaderDecoration mDecoration;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sort_detail;
    }

    @Override
    protected void initCustomView(View v) {
        mRv = (RecyclerView) v.findViewById(R.id.rv);
    }

    @Override
    protected void initListener() {
        mRv.addOnScrollListener(new RecyclerViewListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //declare callback
        callBackValue = (CallBackValue) getActivity();
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshView(int type, String entity) {

    }

    @Override
    protected SortDetailPresenter initPresenter() {
        showRightPage(1);
        mManager = new GridLayoutManager(mContext, 1);
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span count is 1 and both branches return 1, so title rows and chord rows
                // each take the full width.
                if (mDatas.get(position).isTitle()) {
                    return 1;
                }
                return 1;
            }
        });
        mRv.setLayoutManager(mManager);
        mAdapter = new ClassifyDetailAdapter(mContext, mDatas, new RvListener() {

            @Override
            public void onItemClick(int id, int position) {
                int[] capo = new int[4];
                int[] finger = new int[4];
                switch (id) {
                    // If capo is null, zero-filled arrays are sent. Otherwise capo must have at
                    // most four entries and fingers at least as many, or the copy runs out of
                    // bounds.
                    default:
                        if (mDatas.get(position).getCapo() != null) {
                            int[] x = mDatas.get(position).getCapo();
                            int[] y = mDatas.get(position).getFingers();
                            for (int i = 0; i < mDatas.get(position).getCapo().length; i++) {
                                capo[i] = x[i];
                                finger[i] = y[i];
                            }
                        }
                        String name = mDatas.get(position).getName();
                        callBackValue.SendMessageValue(capo, finger, name);
                        // Example: tapping row 3 and then row 7 sets row 3 white, sets row 7 to
                        // the accent color and makes lastClick 7. Tapping the same row again keeps
                        // it highlighted.
                        if (!(lastClick == position)) {
                            mDatas.get(lastClick).setBgcolor(R.color.white);
                        }
                        mDatas.get(position).setBgcolor(R.color.colorAccent);
                        lastClick = position;
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }

        });
        mRv.setAdapter(mAdapter);
        mDecoration = new ItemHeaderDecoration(mContext, mDatas);
        mRv.addItemDecoration(mDecoration);
        // The decoration gets whatever checkListener holds at this point. A listener set later
        // through setListener reaches check below but not the decoration.
        mDecoration.setCheckListener(checkListener);
        initData();
        return new SortDetailPresenter();
    }

    private void initData() {
        // Requires a "right" parcelable list in the arguments. Example: two categories with two
        // and three chords give seven rows, tagged 0,0,0,1,1,1,1, and each child carries its
        // category's name as titleName.
        ArrayList<SortBean.CategoryOneArrayBean> data = getArguments().getParcelableArrayList("right");
        for (int i = 0; i < data.size(); i++) {
            RightBean group = new RightBean(data.get(i).getName());
            group.setTitle(true);
            group.setTitleName(data.get(i).getName());
            group.setTag(String.valueOf(i));
            mDatas.add(group);
            List<SortBean.CategoryOneArrayBean.CategoryTwoArrayBean> list = data.get(i).getCategoryTwoArray();
            for (int j = 0; j < list.size(); j++) {
                RightBean rb = new RightBean(list.get(j).getName(), list.get(j).getCapo(), list.get(j).getFingers());
                rb.setTag(String.valueOf(i));
                rb.setTitleName(data.get(i).getName());
                rb.setCapo(list.get(j).getCapo());
                rb.setFingers(list.get(j).getFingers());
                mDatas.add(rb);
            }
        }
        mAdapter.notifyDataSetChanged();
        mDecoration.setData(mDatas);
    }


    public void setData(int position) {
        mIndex = position;
        mRv.stopScroll();
        smoothMoveToPosition(position);
    }

    @Override
    protected void getData() {

    }

    public void setListener(CheckListener listener) {
        checkListener = listener;
    }

    private void smoothMoveToPosition(int position) {
        int first = mManager.findFirstVisibleItemPosition();
        int last = mManager.findLastVisibleItemPosition();
        Log.d("first--->", String.valueOf(first));
        Log.d("last--->", String.valueOf(last));
        // When the target is at or above the first visible row, scrollToPosition brings it to the
        // top edge.
        if (position <= first) {
            mRv.scrollToPosition(position);
        } else if (position <= last) {
            Log.d("pos---->", String.valueOf(position) + "VS" + first);
            // When the target is visible, its child index is position minus first, and scrolling
            // by that child's top lifts it to the top. For example, first 10 and position 14 use
            // child 4.
            int top = mRv.getChildAt(position - first).getTop();
            Log.d("top---->", String.valueOf(top));
            mRv.scrollBy(0, top);
        } else {
            // When the target is below the screen, scrollToPosition only brings it into view, so
            // move asks the listener to finish the alignment.
            mRv.scrollToPosition(position);
            move = true;
        }
    }

    @Override
    public void check(int recyPosition, boolean isChecked) {
        checkListener.check(recyPosition, isChecked);
    }

    private class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                // Recomputes the child index after the scroll. The range check skips the alignment
                // when the target row is not laid out.
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                Log.d("n---->", String.valueOf(n));
                if (0 <= n && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    Log.d("top--->", String.valueOf(top));
                    mRv.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (move) {
                // move is cleared before scrollBy so that the scroll this triggers does not run
                // the alignment again.
                move = false;
                int n = mIndex - mManager.findFirstVisibleItemPosition();
                if (0 <= n && n < mRv.getChildCount()) {
                    int top = mRv.getChildAt(n).getTop();
                    mRv.scrollBy(0, top);
                }
            }
        }
    }
}
