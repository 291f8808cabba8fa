/*
 * Parcelable creator that rebuilds ViewSavedState objects from a Parcel and makes typed
 * ViewSavedState arrays for unparcelling.
 */
package com.pellatia.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator 
{
	@Override
	public final Object createFromParcel(Parcel source) 
	{
		return new ViewSavedState(source);
	}
	@Override
	public final Object[] newArray(int size) 
	{
		return new ViewSavedState[size];
	}
}
