/*
 * Wraps a caller's list by reference: count, firstObject and clear act on that list itself.
 */
package com.ixroto.mobile.api.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImmutableList {
    private List mutableList;
    
    public ImmutableList(List list) {   // constructor
        mutableList = list;
    }
    
    public int count( ) {
        return mutableList.size( );
    }

    @SuppressWarnings("unchecked")
    public Iterator listIterator() {
        // Iterates a copy taken at call time, so later list changes don't affect it.
        return (new ArrayList(mutableList)).iterator( );
    }
    
    public Object firstObject(){
        return  mutableList.get(0);
    }
    
    public void clear(){
        mutableList.clear();
    }
}
