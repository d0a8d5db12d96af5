/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.welmevan.halloween.collections;

class PlaceholderTwo {
}
