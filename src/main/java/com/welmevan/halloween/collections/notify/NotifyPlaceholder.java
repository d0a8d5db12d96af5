/*
 * Declares an empty package-private class with no members.
 */
package com.welmevan.halloween.collections.notify;

class NotifyPlaceholder {
}
