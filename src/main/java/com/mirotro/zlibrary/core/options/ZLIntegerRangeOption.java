/*
 * An immutable description of a bounded integer setting. The constructor checks nothing, so
 * defaultValue may lie outside minValue to maxValue, and minValue may exceed maxValue.
 */
package com.mirotro.zlibrary.core.options;

/**
 * A whole-number setting between minValue and maxValue, named by its group and name, with its
 * default value.
 */
public class ZLIntegerRangeOption {
	public final String group;
	public final String name;
	public final int minValue;
	public final int maxValue;
	public final int defaultValue;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue,
			int defaultValue) {
		this.group = group;
		this.name = name;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
	}
}
