package com.melsatra.insta360.community.ui.community.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A section with one row for each value of a list (feeds, comments, users, notifications, posts).
 */
public abstract class ValuesData<T> extends ItemsData<ValuesData.Item<T>> {

    ValuesData(int type, boolean isVisible) {
        super(type, isVisible, -1);
    }

    public void setValues(List<T> values) {
        mItems.clear();
        addValues(values);
    }

    public void addValues(List<T> values) {
        for (T value : values) {
            mItems.add(new Item<>(value));
        }
    }

    public void addValue(int index, T value) {
        mItems.add(index, new Item<>(value));
    }

    public List<T> getValues() {
        List<T> values = new ArrayList<>();
        for (Item<T> item : mItems) {
            values.add(item.getValue());
        }
        return values;
    }

    public static class Item<T> implements ICommunityDataInfo {
        private final T mValue;

        Item(T value) {
            mValue = value;
        }

        public T getValue() {
            return mValue;
        }
    }
}
