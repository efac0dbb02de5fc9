/*
 * Final class with no members, so only its default constructor exists.
 */
package com.peltadex.android.horizoncalllibrary;

public final class EmptyHolder {
}
