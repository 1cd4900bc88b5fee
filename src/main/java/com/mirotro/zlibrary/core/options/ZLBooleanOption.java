/*
 * An immutable description of a yes/no setting; it holds no current value and does not read or
 * write any store.
 */
package com.mirotro.zlibrary.core.options;

/**
 * A yes/no setting, named by its group and name, with its default value.
 */
public class ZLBooleanOption {
	public final String group;
	public final String name;
	public final boolean defaultValue;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		this.group = group;
		this.name = name;
		this.defaultValue = defaultValue;
	}
}
