package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTrieNode {

    private HashMap<Character,ProductTrieNode> children;
    private boolean isLeaf;
    private char c;
    private ArrayList<Product> ps;

    public ProductTrieNode(){
        children = new HashMap<>();
    }

    public ProductTrieNode(char c, Product p){
        children = new HashMap<>();
        this.c = c;

        ps = new ArrayList<>();
        ps.add(p);
    }

    public void putProduct(Product p){
        ps.add(p);
    }

    public ArrayList<Product> getProducts(){
        return ps;
    }

    public HashMap<Character,ProductTrieNode> getChildren(){
        return children;
    }

    public void setLeaf(boolean isL){
        isLeaf = isL;
    }
}
