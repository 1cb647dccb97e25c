package com.jalvora.id_941767531725587529.modules.mProductList;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * DiffUtil callback to animate the product list between two product lists
 * (after sorting or filtering): same id means same item, same id and version means same content.
 */
public class DiffProductCallback extends DiffUtil.Callback {

    private final List<Product> oldList;
    private final List<Product> newList;

    public DiffProductCallback(List<Product> oldList, List<Product> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
