/*
 * Holds four text values, turned into Strings at construction, and returns each percent-encoded by
 * Uri.encode for a URL query, so "a b" becomes a%20b; ShareRequest puts them in its first four
 * template slots.
 */
package com.welmevan.halloween.collections.api;

import android.net.Uri;

public class EncodedParams {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public EncodedParams(CharSequence first, CharSequence second, CharSequence third, CharSequence fourth) {
        this.first = first.toString();
        this.second = second.toString();
        this.third = third.toString();
        this.fourth = fourth.toString();
    }

    public String encodedFourth() {
        return Uri.encode(fourth);
    }

    public String encodedFirst() {
        return Uri.encode(first);
    }

    public String encodedThird() {
        return Uri.encode(third);
    }

    public String encodedSecond() {
        return Uri.encode(second);
    }
}
