/*
 * Package-private callback contract for passing on a caught Throwable.
 */
package com.meituan.android.common.utils;

interface IMTGuardReporter {
	
	public void report(Throwable stack);
	
}
