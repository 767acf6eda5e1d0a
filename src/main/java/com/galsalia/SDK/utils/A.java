/*
 * Package-private class whose one private method prints its argument to standard output.
 */
package com.galsalia.SDK.utils;

class A {
	private void printlnA(String str) {
		System.out.println(str);
	}
}
