/*
 * Keeps bitmaps in an access-ordered map beside the size-limited store of LimitedMemoryCache. put
 * goes through the parent first and, on success, evicts the least recently used key from both
 * stores when ten entries are held; get reads only the local map, refreshing that key's recency.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * MemoryCap  保存的图用最少使用
 *
 */
public  class SpecialLimitedMemoryCach extends LimitedMemoryCache {
	private static final int INITIAL_CAPACITY = 10;
	private static final float LOAD_FACTOR = 1.5f;
	/**
	 * The true flag orders iteration by access, eldest first, so getKey and removeNext both pick
	 * the least recently used entry.
	 */
	private final Map<String, Bitmap> lruCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(INITIAL_CAPACITY, LOAD_FACTOR, true));

	public SpecialLimitedMemoryCach(int sizeLimit) {
		super(sizeLimit);
	}
	public boolean isExist(Bitmap item) {
		return false;
	}
	@Override
	public synchronized boolean put(String key, Bitmap value) {
		boolean putSuccessfully = false;
		if (super.put(key, value)) {
			// With ten entries held, one is evicted before the new one goes in, so the map returns
			// to ten.
			if(lruCache.size()>=INITIAL_CAPACITY){
				String removeKey=getKey();
				// getKey returns an empty string only when the map has no keys.
				if (!removeKey.equals("")) {
					lruCache.remove(removeKey);
					super.remove(removeKey);
				}
			}
			lruCache.put(key, value);
			putSuccessfully = true;
		}
		return putSuccessfully;
	}
	@Override
	public synchronized Bitmap get(String key) {
		Bitmap result = null;
		lruCache.get(key); 
		result = lruCache.get(key);
		return result;
	}
	@Override
	public synchronized Bitmap remove(String key) {
		lruCache.remove(key);
		return super.remove(key);
	}
	@Override
	public synchronized void clear(){
		lruCache.clear();
		super.clear();
	}
	@Override
	protected int getSize(Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
	@Override
	protected Bitmap removeNext() {
		Bitmap mostLongUsedValue = null;
		// Iterating a synchronized map's views requires holding its lock by hand.
		synchronized (lruCache) {
			Iterator<Map.Entry<String, Bitmap>> it = lruCache.entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<String, Bitmap> entry = it.next();
				mostLongUsedValue = entry.getValue();
				it.remove();
			}
		}
		return mostLongUsedValue;
	}

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
	private String getKey(){
		String key="";
		Set<String> values =lruCache.keySet();
		Iterator<String> it =values.iterator();
		if(it.hasNext()){
			key=it.next();
		}
		return key;
	}
}
