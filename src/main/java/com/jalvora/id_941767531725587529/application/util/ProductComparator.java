/*
 * Orders products by title, price or creation date for sorting. compare checks flag 0x10, then
 * 0x20, then 0x40 in sortOrder and passes the full value on. Each helper maps one exact code (18,
 * 34 or 66) to so = -1, which reverses the order, and any other code to so = 1, with m2 or i set
 * to the opposite sign. Returning so places o1 after o2. With no flag set, as before setSortOrder
 * is called, every pair compares as equal.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Date;

public class ProductComparator implements Comparator<Product> {
    private static final String TAG = ProductComparator.class.getSimpleName();


    private int sortOrder;
    private String searchString = "";


    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * With so = 1, titles sort ascending by lowercase char code, with empty titles first and
     * digit-led titles before the rest; code 18 reverses all of this.
     */
    private int sortByName(int so, Product o1, Product o2) {

        if (so == 18) {
            so = -1;
        } else {
            so = 1;
        }
        int m2 = 1;
        if (so == 1) {
            m2 = -1;
        }
        String o1String = o1.getTitle().toLowerCase();
        String o2String = o2.getTitle().toLowerCase();


        if (o1String.length()==0 && o2String.length()==0) {
            return 0;
        }else if( o2String.length() == 0){
            return so;
        }else if( o1String.length() == 0){
            return m2;
        }else {

            // Two digit-led titles compare only by their leading digit run, parsed as a BigInteger
            // so long runs cannot overflow: "10 kg" against "9 kg" gives 10 > 9, so o1 goes after;
            // equal numbers return 0 whatever follows them.
            if(Character.isDigit(o1String.charAt(0))||Character.isDigit(o2String.charAt(0))) {
                // if at least one of them starts with a digit
                if (!Character.isDigit(o2String.charAt(0))) {
                    // if only the first one starts with a digit, the first one always < the second one
                    return m2;
                }else if( Character.isDigit(o1String.charAt(0)) ) {
                    // if both start with a digit
                    String[] o1Parts = o1String.split("\\D+");
                    String[] o2Parts = o2String.split("\\D+");
                    BigInteger o1Number = new BigInteger(o1Parts[0]);
                    BigInteger o2Number = new BigInteger(o2Parts[0]);
                    if( o1Number.equals(o2Number))
                        return 0;
                    else if( o1Number.compareTo(o2Number) <= 0)
                        return m2;
                    return so;
                }
                return so;
            }else{
                char[] o1Chars = o1String.toCharArray();
                char[] o2Chars = o2String.toCharArray();
                // A title that is a prefix of the other sorts first, e.g. "pen" before "pencil",
                // through the length checks below.
                for( int i = 0; i < o1Chars.length; i++){
                    if( o2Chars.length <= i ||  o2Chars[i] < o1Chars[i]){
                        return so;
                    }else if( o2Chars[i] > o1Chars[i]) {
                        return m2;
                    }
                }
                if( o2Chars.length == o1Chars.length )
                    return 0;
                else if( o1Chars.length <= o2Chars.length)
                    return m2;
                else
                    return so;
            }

        }
    }
    /**
     * A null date sorts as the oldest. With so = -1 the result of d2.compareTo(d1) is kept, which
     * puts later dates first; with so = 1 a result equal to so becomes m2 and any other nonzero
     * one becomes so, which puts earlier dates first.
     */
    private int  compareDates(Date d1, Date d2, int so, int m2){
        int result;
            if (d1 == null && d2 == null) {
                result = 0;
            } else if (d1 == null) {
                result = m2;
            } else if (d2 == null) {
                result = so;
            } else {
                result = d2.compareTo(d1);
                if (result == 0) {
                    result = 0;
                } else if (so == -1) {
                    result = result;
                } else {
                    if (result != so) {
                        result = so;
                    } else {
                        result = m2;
                    }
                }
            }
        return result;
    }
    /**
     * Code 66 puts the newest products first and any other code the oldest; both createdAt strings
     * are parsed again on every comparison.
     */
    private int sortByCreatedAt(int so, Product o1, Product o2) {
        int i = -1;
        if (so == 66) {
            so = -1;
        } else {
            so = 1;
        }

        if (so != 1) {
            i = 1;
        }
        Date d1 = Util.isoStringToDateInstance(o1.getCreatedAt());
        Date d2 = Util.isoStringToDateInstance(o2.getCreatedAt());

        return compareDates(d1,d2,so,i);
    }

    /**
     * Code 34 puts the highest price first and any other code the lowest; equal prices give 0.
     */
    private int sortByPrice(int so, Product o1, Product o2) {

        int i = -1;
        if (so == 34) {
            so = -1;
        } else {
            so = 1;
        }
        if (so != 1) {
            i = 1;
        }

        if (o1.getPrice() == o2.getPrice()) {
            return 0;
        } else if (o1.getPrice() <= o2.getPrice()) {
            return i;
        }
        return so;
    }




    @Override
    public int compare(Product o1, Product o2) {
        int so = sortOrder;

        if ((sortOrder & 0x10) > 0) {
            //sort by name
            return sortByName(so, o1, o2);

        } else if ((sortOrder & 0x20) > 0) {
            //Sort by price
            return sortByPrice(so, o1, o2);
        } else if ((sortOrder & 0x40) > 0) {
            //Sort by created_at
            return sortByCreatedAt(so, o1, o2);
        } else {
            // return a 0 in order to not shuffle the items
            return 0;
        }
    }
}
