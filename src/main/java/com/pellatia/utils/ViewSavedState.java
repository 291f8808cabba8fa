/*
 * Carries the two progress values of a VerticalProgressBar through a Parcel, on top of the view's
 * base saved state.
 */
package com.pellatia.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a VerticalProgressBar: its progress and secondary progress.
 */
final class ViewSavedState extends View.BaseSavedState
{
	int progress;
	int secondaryProgress;

	ViewSavedState(Parcelable superState)
	{
		super(superState);
	}

	ViewSavedState(Parcel in)
	{
		super(in);
		// Reads the values in the order writeToParcel writes them, after the base state.
		progress = in.readInt();
		secondaryProgress = in.readInt();
	}

	@Override
	public final void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		out.writeInt(progress);
		out.writeInt(secondaryProgress);
	}

	/**
	 * The platform looks up this field to rebuild the state.
	 */
	public static final Parcelable.Creator CREATOR = new ParcelCreator();
}
