package com.lordavia.bass.chord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.bass.R;

import java.util.List;

/**
 * Draws the title of the top group over the right list, pushed up by the next group's title.
 * When the top group changes, the listener is told so the left list follows.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Tag of the group last reported (or set by a left click), shared with the activity.
     */
    private static String currentTag = "0";
    private List<RightBean> mDatas;
    private CheckListener mCheckListener;
    private int mTitleHeight;
    private Paint mBgPaint;
    private Paint mTextPaint;

    public ItemHeaderDecoration(Context context, List<RightBean> datas) {
        mDatas = datas;
        mTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.chord_title_height);
        mBgPaint = new Paint();
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.chord_title_bg));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.chord_title_text));
    }

    public void setData(List<RightBean> datas) {
        mDatas = datas;
    }

    public void setCheckListener(CheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        String tag = mDatas.get(pos).getTag();
        View child = parent.findViewHolderForLayoutPosition(pos).itemView;
        // When the next row starts another group, the header slides up with the first row's
        // bottom edge.
        boolean pushed = false;
        int bottom = child.getTop() + child.getHeight();
        if (pos + 1 < mDatas.size() && !tag.equals(mDatas.get(pos + 1).getTag()) && bottom < mTitleHeight) {
            c.save();
            pushed = true;
            c.translate(0, bottom - mTitleHeight);
        }
        int left = parent.getPaddingLeft();
        int top = parent.getPaddingTop();
        c.drawRect(left, top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = top + (mTitleHeight - fm.bottom - fm.top) / 2;
        c.drawText(mDatas.get(pos).getTitleName(), left + mTitleHeight / 3, baseline, mTextPaint);
        if (pushed) {
            c.restore();
        }
        if (!tag.equals(currentTag)) {
            currentTag = tag;
            mCheckListener.check(Integer.parseInt(tag), false);
        }
    }
}
