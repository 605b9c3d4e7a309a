/*
 * A first-in first-out list that is unbounded until fixupSize sets a cap of at most 200, after
 * which add silently drops items once the cap is reached; clear removes the cap again.
 */
package com.obbetia.tvpie.util;

import java.util.ArrayList;

/**
 * 简单队列
 */
public final class SimpleQueue {
    private int mCapacity;
    private boolean mInitialized;
    private ArrayList<Object> mList;

    public SimpleQueue() {
        mList = new ArrayList<>();
    }

    /**
     * 调整尺寸上限, 上限最大为200
     * @param maxSize 尺寸上限
     */
    public void fixupSize(int maxSize) {
        // 防止数据过大导致的内存过大
        maxSize = maxSize > 200 ? 200 : maxSize;
        mList.ensureCapacity(maxSize);
        mCapacity = maxSize;
        mInitialized = true;
    }

    /**
     * 队尾添加对象
     * @param info 要添加的对象
     */
    public void add(Object info) {
        if (!mInitialized) {
            mList.add(info);
        } else if (mList.size() < mCapacity) {
            mList.add(info);
        }
    }

    /**
     * 取出并移除队首对象
     * @return 队首对象, 队列为空时返回空字符串
     */
    public Object pop() {
        // An empty queue yields an empty string rather than null.
        Object obj = "";
        if (mList.size() > 0) {
            obj = mList.get(0);
            // Removing index 0 shifts every remaining element, so each pop costs time in
            // proportion to the size.
            mList.remove(0);
        }
        return obj;
    }

    /**
     * 队列的实际逻辑尺寸
     * @return 当前逻辑尺寸
     */
    public int size() {
        return mList.size();
    }

    public int capacity() {
        return mInitialized ? mCapacity : Integer.MAX_VALUE;
    }

    public void clear() {
        mList.clear();
        mList.ensureCapacity(200);
        mInitialized = false;
    }
}
