/*
 * Non-instantiable holder for PickerListener, a callback with one method that receives a
 * BookCollection.
 */
package app.versions.picker;

import app.model.BookCollection;

/**
 * The Bible picker's callbacks to its activity.
 */
public final class LayoutPicker
{
	private LayoutPicker()
	{
	}

	public interface PickerListener
	{
		/** A Bible was downloaded; collection holds its books. */
		void onBibleAdded(BookCollection collection);
	}
}
