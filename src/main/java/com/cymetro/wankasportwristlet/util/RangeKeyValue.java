/*
 * Maps ascending threshold keys to one value per band between them, and builds HashMaps from
 * parallel arrays; main runs a small demo.
 */
package com.cymetro.wankasportwristlet.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存多段值存在的class
 * @param <K>
 * @param <V>
 */
public class RangeKeyValue<K extends Comparable<K>, V> {
	private K[] keys;
	private V[] values;
	public static  void main(String...args){
		RangeKeyValue<Float,String> rangeKeyValue=new RangeKeyValue<Float, String>(
				new Float[]{3.5f,5.0f,8.5f},new String[]{"差","中","良","ok"});
		TestL.p(5,rangeKeyValue.getValue(5.0f));//良
		TestL.p(6, rangeKeyValue.getValue(6.0f));
		TestL.p(7, rangeKeyValue.getValue(7.0f));
		TestL.p(8, rangeKeyValue.getValue(8.0f));
        TestL.p(9, rangeKeyValue.getValue(9.0f));//ok
		Map map=generateMap(new Integer[]{1},
				new RangeKeyValue[]{new RangeKeyValue<Float, String>(new Float[]{1f}, new String[]{"dd","ss"})});
		TestL.p(map,((RangeKeyValue<Float,String>)map.get(1)).getValue(1f));

		TestL.p("dd");
	}

	/**
	 * Pairs keys[i] with values[i]; on duplicate keys the later value wins, and unequal lengths
	 * throw.
	 */
	public static <K,V>Map<K,V> generateMap(K[] keys,V...values){
		if(keys.length!=values.length){
			throw new RuntimeException("长度错误："+keys.length+", "+values.length);
		}
		Map<K,V> map=new HashMap<K, V>();
		for(int i=0;i<keys.length;i++){
			map.put(keys[i],values[i]);
		}
		return map;
	}

	/**
	 * Unlike the constructor, the setters neither sort nor check that values has one more entry
	 * than keys; getValue relies on both.
	 */
	public void setKeys(K...keys){
		this.keys=keys;
	}
	public void setValues(V...values){
		this.values=values;
	}
	/**
	 * @param keys
	 * 例如：new float[]{3.5,5,8.5};构造时会从小到大排序
	 * @param values
	 * 长度须为keys.length+1，values[i]对应小于keys[i]且不小于keys[i-1]的区间,最后一个对应不小于最大key的区间
	 */
	public RangeKeyValue(K[] keys, V[] values) {
		if(keys.length+1!=values.length){
			throw new RuntimeException("长度错误："+keys.length+", "+values.length);
		}
		// Sorts the caller's array in place while values keep their given order, so values must
		// already match ascending keys.
		Arrays.sort(keys);
		this.keys = keys;
		this.values = values;
	}

	public V getValue(K key) {
		int i=0;
		// Linear scan for the first key greater than the argument. With keys {3.5, 5.0, 8.5}, 5.0
		// is not below 5.0 and stops at 8.5, index 2; 9.0 passes all, index 3, the last value.
		for (; i < keys.length; i++) {
			if(key.compareTo(keys[i])<0){//key<keys[i]
				break;
			}
		}
		return values[i];
	}
}
