/*
 * Subclass of A adding a private method that prints a fixed string.
 */
package com.galsalia.SDK.utils;

class B extends A {
	private void printlnB() {
		System.out.println("b");
	}
}
