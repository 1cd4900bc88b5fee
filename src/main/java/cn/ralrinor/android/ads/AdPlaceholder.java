/*
 * Empty public class with no fields or methods of its own.
 */
package cn.ralrinor.android.ads;

public class AdPlaceholder {
}
