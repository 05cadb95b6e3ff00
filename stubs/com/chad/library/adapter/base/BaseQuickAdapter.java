// Stands in for the base adapter of the RecyclerView adapter library (BRVAH 2.x): one item layout,
// click listeners, and an empty row, footer row and load-more row as extra view types.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the data rows; the other three are the extra rows. */
    public static final int ITEM_VIEW = 0;
    private static final int EMPTY_VIEW = 1;
    private static final int FOOTER_VIEW = 2;
    private static final int LOADING_VIEW = 3;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    private View mEmptyView;
    private LinearLayout mFooterLayout;

    /**
     * This stays null until setLoadMoreView is called, unlike the library, which starts with its
     * own simple load-more view. Here the load-more row can only be created once a view has been
     * set.
     */
    private LoadMoreView mLoadMoreView;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private boolean mLoading;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    /** Shown as the only row, filling the list, while the data is empty. */
    public void setEmptyView(View emptyView) {
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /** Footer views are stacked in one row after the data rows. */
    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeFooterView(View footer) {
        if (mFooterLayout != null) {
            mFooterLayout.removeView(footer);
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    /**
     * Once the load-more row after the data is bound, the listener is called (posted to the list,
     * outside its layout pass), and not again until loadMoreComplete.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        mLoading = false;
        if (getLoadMoreCount() == 1) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /** false drops the load-more row, true brings it back. */
    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreCount();
        mLoadMoreEnable = enable;
        if (getLoadMoreCount() != before) {
            notifyDataSetChanged();
        }
    }

    private boolean isEmptyShown() {
        return mEmptyView != null && mData.isEmpty();
    }

    private int getFooterCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getLoadMoreCount() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return mData.size() + getFooterCount() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position < mData.size()) {
            return ITEM_VIEW;
        }
        if (position == mData.size() && getFooterCount() == 1) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        switch (viewType) {
            case EMPTY_VIEW:
                view = mEmptyView;
                break;
            case FOOTER_VIEW:
                view = mFooterLayout;
                break;
            case LOADING_VIEW:
                view = mLayoutInflater.inflate(mLoadMoreView.getLayoutId(), parent, false);
                break;
            default:
                view = getItemView(mLayoutResId, parent);
        }
        // This is always a plain BaseViewHolder, unlike the library, which builds the adapter's
        // own K subclass by reflection. An adapter declared with a BaseViewHolder subclass never
        // gets an instance of it.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == ITEM_VIEW) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(this, v, position);
                }
            });
            view.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && mOnItemLongClickListener.onItemLongClick(this, v, position);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == ITEM_VIEW) {
            convert(holder, mData.get(position));
        } else if (viewType == LOADING_VIEW && !mLoading) {
            mLoading = true;
            mRecyclerView.post(() -> mRequestLoadMoreListener.onLoadMoreRequested());
        }
    }
}
