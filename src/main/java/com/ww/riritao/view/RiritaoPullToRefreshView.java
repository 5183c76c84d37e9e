/*
 * Turns a vertical LinearLayout into a pull-to-refresh wrapper around an AbsListView handed in
 * through setAdapterView, with a header logo image and a hidden "no data" view added as its
 * children. onInterceptTouchEvent records the finger's screen Y and takes over a drag only when
 * isRefreshViewScroll finds the list at its top (pull down) or bottom (pull up). onTouchEvent then
 * moves the logo by half the finger distance and grows it once fully shown. Releasing past the
 * threshold calls onHeaderRefresh, and pulling up or idling at the bottom calls onFooterRefresh.
 * Both stay blocked until onRefreshComplete re-enables them and a background thread animates the
 * logo back, sharing isHeaderSmoothScroll and mTopMargin with the touch code.
 */
package com.ww.riritao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ww.riritao.R;
import com.ww.wwutils.ScreenUtil_;
import com.ww.wwutils.WWScreenUtil;

/**
 * 刷新控件
 */
public class RiritaoPullToRefreshView extends LinearLayout implements AbsListView.OnScrollListener {

    /**
     * Caller-assigned tag returned by getIndex; nothing else in this class reads it.
     */
    private int index;

    //只有Header的2种状态
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * Goes to RELEASE_TO_REFRESH once the logo margin reaches 0 while pulling, to REFRESHING on
     * release, and back to PULL_TO_REFRESH in onRefreshComplete.
     */
    private int mHeaderState = PULL_TO_REFRESH;

    //PullSwitchState变量
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    /**
     * Written only by isRefreshViewScroll; until then it holds 0, which is PULL_UP_STATE.
     */
    private int mPullState;

    private AbsListView mAdapterView;

    /**
     * The width grows mSclae times as fast as the height in setLogoImageRect.
     */
    private float mSclae = 2.0f;

    private ImageView mLogoImageView;

    //Pull_logo图片开始的时候宽度
    private int logoImageViewStartWidth;
    //Pull_logo图片开始的时候高度
    private int logoImageViewStartHeight;
    //Pull_logo图片拉到尽头的时候的高度
    private int logoImageViewEndHeight;
    //Pull_logo图片拉到尽头的时候的宽度
    private int logoImageViewEndWith;

    /**
     * Created on the thread that constructs the view, so posts from the animation thread run
     * there.
     */
    private Handler handler;

    // header view
    private View headerView;
    private LayoutInflater inflater;
    /**
     * Raw screen Y of the last handled event; onTouchEvent updates it on every move, so each
     * deltaY is incremental.
     */
    private int mLastMotionY;
    /**
     * Logical header offset, which follows the finger at half speed and can go positive; the real
     * logo margin is clamped at 0.
     */
    private int mTopMargin;
    /**
     * Set while the return animation thread runs; it blocks new pulls and a second animation.
     */
    private boolean isHeaderSmoothScroll = false;
    private PullRefreshViewListener pullRefreshViewListener;

    /**
     * Master switch checked only in onInterceptTouchEvent.
     */
    private boolean refreshAble;

    /**
     * Header and footer refresh flags are cleared when their callback fires, so each fires once
     * until onRefreshComplete sets them back.
     */
    private boolean headerRefreshAable;

    private boolean footerRefreshAable;

    private View dataNotFindView; // 当没有数据显示的时候显示,当有数据的时候隐藏

    /**
     * Pixel tolerance for the "scrolled to bottom" test, scaled to the screen.
     */
    private int tempBtoomValue = WWScreenUtil.getScalePxValue(5); //判断滑到底部时允许的误差

    public RiritaoPullToRefreshView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initHeaderViews();
    }

    public RiritaoPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initHeaderViews();
    }

    /**
     * 初始化head View View
     */
    private void initHeaderViews() {
        refreshAble = true;
        headerRefreshAable = true;
        footerRefreshAable = true;
        handler = new Handler();
        inflater = LayoutInflater.from(getContext());
        Drawable drawableLog = getResources().getDrawable(R.drawable.refresh_logo_img_1);
        logoImageViewStartWidth = WWScreenUtil.getScalePxValue(drawableLog.getIntrinsicWidth());
        logoImageViewStartHeight = WWScreenUtil.getScalePxValue(drawableLog.getIntrinsicHeight());
        // The logo may grow to 1.5 times its start size, e.g. 40x40 px grows to at most 60x60 px.
        logoImageViewEndWith = (int) (logoImageViewStartWidth * 1.5);
        logoImageViewEndHeight = (int) (logoImageViewStartHeight * 1.5);
        mSclae = 2.0f;
        addHeaderView();
    }


    /**
     * 添加头部View
     */
    private void addHeaderView() {

        headerView = inflater.inflate(R.layout.view_refresh_header, this, false);
        mLogoImageView = (ImageView) headerView.findViewById(R.id.refresh_logo_img);
        WWScreenUtil.scaleProcess(mLogoImageView, 1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerView, layoutParams);
        // mTopMargin starts at minus the logo height, while the real margin is one pixel more,
        // e.g. -40 and -41 for a 40 px logo, so the logo starts hidden above the top.
        mTopMargin = -logoImageViewStartHeight;
        setLogoImageTopMargin(-logoImageViewStartHeight - 1);


        // A null parent means the MATCH_PARENT params passed to addView below are the ones used.
        dataNotFindView = LayoutInflater.from(getContext()).inflate(R.layout.view_data_not_find, null);
        ScreenUtil_.initScale(dataNotFindView);
        dataNotFindView.setVisibility(View.GONE);
        addView(dataNotFindView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showDataNotFindView(boolean b) {
        dataNotFindView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 设置完成需要封装的View
     *
     * @param adapterView
     */
    public void setAdapterView(AbsListView adapterView) {
        mAdapterView = adapterView;
        // setOnScrollListener keeps a single listener, so this replaces any the list already had;
        // onScrollStateChanged relies on mAdapterView set here.
        mAdapterView.setOnScrollListener(this);
    }

    public AbsListView getAdapterView() {
        return mAdapterView;
    }

    /**
     * 设置是否允许拦截触摸事件进行刷新
     */
    public void setRefreshAble(boolean b) {
        this.refreshAble = b;
    }

    public void setPullRefreshViewListener(PullRefreshViewListener pullRefreshViewListener) {
        this.pullRefreshViewListener = pullRefreshViewListener;
    }

    /**
     * 设置刷新图标顶部间距
     *
     * @param topMargin
     */
    private void setLogoImageTopMargin(int topMargin) {
        // The cast requires the logo's parent in view_refresh_header to be a RelativeLayout.
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) mLogoImageView
                .getLayoutParams();
        logoLayoutParams.topMargin = topMargin;
        mLogoImageView.setLayoutParams(logoLayoutParams);
    }

    /**
     * 设置logo图片的大小
     *
     * @param topMargin
     * @param dealty
     */
    private boolean setLogoImageRect(int topMargin, int dealty) {
        // Height grows by dealty/2 and width by dealty/2 times mSclae, then both are clamped to
        // the start and end sizes. Returns true when clamped. E.g. a 40x40 logo with dealty 10
        // becomes 45x50 and stays unclamped.
        boolean isReached = false;
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) mLogoImageView
                .getLayoutParams();
        logoLayoutParams.height += dealty / 2;
        logoLayoutParams.width += dealty / 2 * mSclae;

        if (logoLayoutParams.height < logoImageViewEndHeight && logoLayoutParams.width < logoImageViewEndWith) {
            if (logoLayoutParams.height <= logoImageViewStartHeight || logoLayoutParams.width <= logoImageViewStartWidth) {
                logoLayoutParams.height = logoImageViewStartHeight;
                logoLayoutParams.width = logoImageViewStartWidth;
                isReached = true;
            }
        } else {
            logoLayoutParams.height = logoImageViewEndHeight;
            logoLayoutParams.width = logoImageViewEndWith;
            isReached = true;
        }
        mLogoImageView.setLayoutParams(logoLayoutParams);
        return isReached;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshAble) {
            // Raw coordinates keep the reference stable while the header moves under the finger.
            int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 首先拦截down事件,记录y坐标
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaY > 0 是向下运动,< 0是向上运动
                    int deltaY = y - mLastMotionY;
                    // While refreshing, upward drags are left to the list.
                    if (mHeaderState == REFRESHING && deltaY < 0) {
                        break;
                    }
                    // No new pull starts while the logo still animates back, since that thread
                    // writes the margins until it ends.
                    if (isHeaderSmoothScroll) {
                        break;
                    }
                    if (isRefreshViewScroll(deltaY)) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /*
     * 如果在onInterceptTouchEvent()方法中没有拦截(即onInterceptTouchEvent()方法中 return
	 * false)则由PullToRefreshView 的子View来处理; 否则由下面的方法来处理(即由PullToRefreshView自己来处理)
	 */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tempY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // pullRefreshViewListener is called here and below without a null check, so it
                // must be set before the user can drag.
                int deltaY = tempY - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    // The footer fires at most once per load, however many move events follow.
                    if (footerRefreshAable) {
                        footerRefreshAable = false;
                        pullRefreshViewListener.onFooterRefresh(this);
                    }
                }
                mLastMotionY = tempY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullState == PULL_DOWN_STATE) {
                    if (mHeaderState == RELEASE_TO_REFRESH) {
                        // Release past the threshold starts a refresh only if none is running. The
                        // logo shrinks back to start size but keeps its margin, staying visible
                        // until onRefreshComplete animates it away.
                        if (headerRefreshAable) {
                            mHeaderState = REFRESHING;
                            headerRefreshAable = false;
                            pullRefreshViewListener.onHeaderRefresh(this);
                            changeLogoImageViewRes();
                        }
                        resetHeraderRect();
                    } else if (mHeaderState == REFRESHING) {
                        resetHeraderRect();
                    } else if (mHeaderState == PULL_TO_REFRESH) {
                        // A release short of the threshold animates the logo back without a
                        // callback.
                        resetHeaderStatus();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 变化logoimage状态
     */
    private void changeLogoImageViewRes() {
        // Only REFRESHING shows the second drawable; both other states use the first.
        switch (mHeaderState) {
            case PULL_TO_REFRESH:
                mLogoImageView.setBackgroundResource(R.drawable.refresh_logo_img_1);
                break;
            case RELEASE_TO_REFRESH:
                mLogoImageView.setBackgroundResource(R.drawable.refresh_logo_img_1);
                break;
            case REFRESHING:
                mLogoImageView.setBackgroundResource(R.drawable.refresh_logo_img_2);
                break;
            default:
                break;
        }
    }

    /**
     * 判断刷新位置,是否可以刷新
     *
     * @param deltaY
     * @return
     */
    private boolean isRefreshViewScroll(int deltaY) {
        // With no adapter view set, a drag is never intercepted.
        if (mAdapterView != null) {
            // 对于ListView和GridView
            if (deltaY > 0) {
                // 下拉且第一个item滑到了最上面的时候，进行下拉刷新
                View child = mAdapterView.getChildAt(0);
                // An empty list can always be pulled down.
                if (child == null) {
                    // 如果ListView没有子item， 也执行下拉刷新
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                if (mAdapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
                int top = child.getTop();
                int padding = mAdapterView.getPaddingTop();
                // Also accepts a first item within 8 px of the list's top padding, for lists whose
                // first child doesn't sit at exactly 0.
                if ((mAdapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8)) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            } else if (deltaY < 0) {// 如果下拉为负数则表示想往上滑
                View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);// 得到最后一条显示项
                if (lastChild == null) {
                    // 没有子View则不处理
                    return false;
                }
                // 如果最后一个子View完全显示出来了 并且 adapterView的最后一个子View已经是列表的最后一项了
                if ((lastChild.getBottom() <= getHeight()+tempBtoomValue) && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {// 滑到到底部了
                    mPullState = PULL_UP_STATE;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 准备下拉即将刷新 (设置下拉刷新图标正常步骤)
     *
     * @param deltaY
     */
    private void headerPrepareToRefresh(int deltaY) {
        // E.g. from mTopMargin -40, a 100 px downward move adds 50, giving 10, which is at least
        // 0, so the state becomes RELEASE_TO_REFRESH.
        int newTopMargin = changingHeaderViewTopMargin(deltaY);
        if (mHeaderState != REFRESHING) {
            if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
                mHeaderState = RELEASE_TO_REFRESH;
            } else if (newTopMargin < 0
                    && mHeaderState != PULL_TO_REFRESH) {
                mHeaderState = PULL_TO_REFRESH;
            }
        }
    }

    /**
     * 改变headerViewTopMargin距离
     *
     * @param deltaY
     * @return
     */
    private int changingHeaderViewTopMargin(int deltaY) {
        // Integer truncation of half the delta means single-pixel moves add nothing.
        int newTopMargin = (int) (mTopMargin + deltaY * 0.5f);
        // 只移动手指滑动距离的一半
        if (mPullState == PULL_DOWN_STATE) {
            if (newTopMargin <= 0) {
                setLogoImageTopMargin(newTopMargin);
            } else {
                setLogoImageTopMargin(0);
                setLogoImageRect(newTopMargin, deltaY);
            }
        }
        // Updated even when not pulling down, so the next pull starts from wherever this value was
        // left.
        mTopMargin = newTopMargin;
        return mTopMargin;
    }

    // 滑动停止且到达底部时触发加载更多
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling settles, using the same bottom test as isRefreshViewScroll.
        if (scrollState == SCROLL_STATE_IDLE) {
            View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
            if (lastChild != null && (lastChild.getBottom() <= getHeight()+tempBtoomValue) && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {// 滑到到底部了
                // The flag is cleared at once, so a second trigger within the 100 ms posts nothing.
                if (footerRefreshAable) {
                    footerRefreshAable = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshViewListener.onFooterRefresh(RiritaoPullToRefreshView.this);
                        }
                    }, 100);
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * 这里当刷新完成之后调用
     */
    public void onRefreshComplete() {
        // The client calls this when loading finishes. It re-enables both triggers, animates the
        // header back and restores the first logo drawable.
        headerRefreshAable = true;
        footerRefreshAable = true;
        resetHeaderStatus();
        mHeaderState = PULL_TO_REFRESH;
        changeLogoImageViewRes();
    }

    /**
     * 恢复RefreshLogo的大小
     */
    private void resetHeraderRect() {
        // Resets only the size and leaves the top margin untouched.
        android.view.ViewGroup.LayoutParams layoutParams = mLogoImageView
                .getLayoutParams();
        layoutParams.height = logoImageViewStartHeight;
        layoutParams.width = logoImageViewStartWidth;
        mLogoImageView.setLayoutParams(layoutParams);
    }


    /**
     * 重置headerView状态
     */
    public void resetHeaderStatus() {
        // The flag lets only one animation thread run at a time; the thread clears it when it
        // reaches the target.
        if (!isHeaderSmoothScroll) {
            isHeaderSmoothScroll = true;
            smoothScoolHeaderView();
        }
    }


    /**
     * 平稳的把已经刷新完成的headerView移动到顶部
     */
    private void smoothScoolHeaderView() {
        // Animates from the logo's current margin to minus its start height in steps of -2 px
        // every 3 ms, e.g. 0 to -40 takes 20 steps. From the initial -41, the first step passes
        // the target, so it snaps to -40 and ends.
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) mLogoImageView
                .getLayoutParams();
        int currentTopMargin = logoLayoutParams.topMargin;
        int targetTopMargin = -logoImageViewStartHeight;
        int step = -2;
        BoketePullListViewThread boketePullListViewThread = new BoketePullListViewThread(currentTopMargin, targetTopMargin, step);
        boketePullListViewThread.start();
    }

    /**
     * The constructor runs on the calling thread and resets the logo to its start size there.
     * run() only computes margins and posts them through the handler for the view thread to apply.
     */
    class BoketePullListViewThread extends Thread {
        int currentTopMargin;
        int targetTopMargin;
        int step;

        public BoketePullListViewThread(
                int currentTopMargin, int targetTopMargin, int step) {
            this.currentTopMargin = currentTopMargin;
            this.targetTopMargin = targetTopMargin;
            this.step = step;
            RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) mLogoImageView
                    .getLayoutParams();
            logoLayoutParams.width = logoImageViewStartWidth;
            logoLayoutParams.height = logoImageViewStartHeight;
            mLogoImageView.setLayoutParams(logoLayoutParams);
        }

        @Override
        public void run() {
            while (true) {
                currentTopMargin += step;
                // On reaching the target it clears the animation flag and resets mTopMargin, then
                // posts the final margin before leaving the loop.
                if (currentTopMargin <= targetTopMargin) {
                    currentTopMargin = targetTopMargin;
                    isHeaderSmoothScroll = false;
                    mTopMargin = -logoImageViewStartHeight;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLogoImageTopMargin(currentTopMargin);
                    }
                });
                try {
                    sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (currentTopMargin <= targetTopMargin) {
                    break;
                }
            }
        }

    }

    /***
     * 下拉刷新接口
     */
    public interface PullRefreshViewListener {
        /**
         * Called on the view's thread from touch handling; onFooterRefresh comes either from a
         * drag or from the delayed post after scrolling stops.
         */
        public void onHeaderRefresh(RiritaoPullToRefreshView view);

        public void onFooterRefresh(RiritaoPullToRefreshView view);

        void onRefreshComplete(RiritaoPullToRefreshView view);
    }

}
