/*
 * One trie level: a child map keyed by the next lowercase character, plus the products whose word
 * passes through this node.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTrieNode {

    private HashMap<Character,ProductTrieNode> children;
    private boolean isLeaf;
    private char c;
    private ArrayList<Product> products;

    /**
     * The root uses this constructor and gets no product list, so putProduct and getProducts are
     * meant only for character nodes.
     */
    public ProductTrieNode(){
        children = new HashMap<>();
    }

    public ProductTrieNode(char c, Product p){
        children = new HashMap<>();
        this.c = c;

        products = new ArrayList<>();
        products.add(p);
    }

    public void putProduct(Product p){
        products.add(p);
    }

    public ArrayList<Product> getProducts(){
        return products;
    }

    public HashMap<Character,ProductTrieNode> getChildren(){
        return children;
    }

    public void setLeaf(boolean isLeaf){
        this.isLeaf = isLeaf;
    }
}
