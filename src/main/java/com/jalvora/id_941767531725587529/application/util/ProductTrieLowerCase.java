/*
 * Indexes products by the lowercase prefixes of their words and answers multi-word searches.
 * insert adds the product to every node on the word's path, so each node holds all products that
 * have a word with that prefix. searchNode walks one prefix, and getChildrenHaving intersects the
 * node lists of all query words.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProductTrieLowerCase {

    private ProductTrieNode root;

    public ProductTrieLowerCase(){
        root = new ProductTrieNode();
    }

    /**
     * Inserting the same word and product twice adds the product twice to each node's list on that
     * path.
     */
    public void insert(String word, Product p){
        String s = word.toLowerCase();
        HashMap<Character, ProductTrieNode> children = root.getChildren();

        for(int i=0; i<s.length(); i++){
            char c = s.charAt(i);

            ProductTrieNode t;
            if(children.containsKey(c)){
                t = children.get(c);
                t.putProduct(p);
            }else{
                t = new ProductTrieNode(c,p);
                children.put(c, t);
            }

            if( i==s.length()-1 ){
                t.setLeaf(true);
            }
            children = t.getChildren();
        }
    }

    /**
     * E.g. " red-shirt" becomes ["red", "shirt"] and returns the products matched by both
     * prefixes, in the order of the first word's node list. An unknown word, or an empty query
     * (whose single empty word finds no node), returns an empty list.
     */
    public ArrayList<Product> getChildrenHaving(String s){
        // /[-\s]+/, leading separators dropped
        String[] words = s.replaceFirst("^[-\\s]+", "").split("[-\\s]+");
        ArrayList<Product> intersection = new ArrayList<>();
        for(int i=0; i< words.length; i++){
           ProductTrieNode t = searchNode(words[i]);
            if( t == null) {
                intersection = new ArrayList<>();
                break;
            }
            ArrayList<Product> prods = t.getProducts();
            if( i == 0 ){
                intersection.addAll(prods);
            }else{
                Iterator<Product> iProd = intersection.iterator();
                while( iProd.hasNext() ){
                    Product pInter = iProd.next();
                    if( !prods.contains(pInter) ){
                        iProd.remove();
                    }
                }
            }
        }
        return intersection;
    }

    /**
     * Returns null for an empty string or a prefix not in the trie, and never returns the root.
     */
    public ProductTrieNode searchNode(String str){
        String s = str.toLowerCase();
        Map<Character, ProductTrieNode> children = root.getChildren();
        ProductTrieNode t = null;

        for(int i=0; i<s.length(); i++){
            char c = s.charAt(i);
            if(children.containsKey(c)){
                t = children.get(c);
                children = t.getChildren();
            }else{
                t = null;
                break;
            }
        }
        return t;
    }
}
