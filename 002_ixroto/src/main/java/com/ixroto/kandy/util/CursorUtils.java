/*
 * Reads typed column values from an Android Cursor by column name, returning 0, 0.0 or null
 * instead of throwing when the column is absent. It also joins two arrays into one new array of
 * the first array's element type.
 */
package com.ixroto.kandy.util;

import android.database.Cursor;

import java.lang.reflect.Array;

public class CursorUtils {

	private static final String logTag = null;

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; all four
	 * getters catch and log it, so a missing column cannot be told apart from a stored 0 or null.
	 */
	public static long getLong(Cursor cursor, String columnName) {
		long toReturn = 0l;
		try {
			toReturn = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e) {
			KandyLog.error(logTag, "getLong:  "+e.getLocalizedMessage());
		}
		return toReturn;
	}

	public static String getString(Cursor cursor, String columnName) {
		String toReturn = null;
		try {
			toReturn = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e) {
			KandyLog.error(logTag, "getString:  "+e.getLocalizedMessage());
		}
		return toReturn;
	}

	public static double getDouble(Cursor cursor, String columnName) {
		double toReturn = 0.0;
		try {
			toReturn = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e) {
			KandyLog.error(logTag, "getDouble:  "+e.getLocalizedMessage());
		}
		return toReturn;
	}

	public static int getInt(Cursor cursor, String columnName) {
		int toReturn = 0;
		try {
			toReturn = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
		} catch (IllegalArgumentException e) {
			KandyLog.error(logTag, "getInt:  "+e.getLocalizedMessage());
		}
		return toReturn;
	}

    /**
     * Returns null if either array is null. For example, lengths 2 and 3 give a new array of 5,
     * with first's elements at indexes 0 to 1 and second's at 2 to 4.
     */
    public static <T> T[] concatArrays(T[] first, T[] second) {
        if (first == null || second == null) {
            return null;
        }

        int firstLen = first.length;
        int secondLen = second.length;

        // The component type comes from first's runtime class, so elements of second that do not
        // fit it make System.arraycopy throw ArrayStoreException.
        @SuppressWarnings("unchecked")
        T[] concatArrays = (T[]) Array.newInstance(first.getClass().getComponentType(), firstLen + secondLen);

        System.arraycopy(first, 0, concatArrays, 0, firstLen);
        System.arraycopy(second, 0, concatArrays, firstLen, secondLen);
        return concatArrays;
	}

}
