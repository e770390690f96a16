/*
 * Contract through which a paged drag-and-drop grid reads its page, row, column and per-page item
 * counts and item views, and reports swaps, moves across pages and deletions back to the data.
 */
package com.pelrotix.apps.ui.view.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {
	
	static final int AUTOMATIC = -1; 
	
	int pageCount();
	int rowCount();
	int columnCount ();
	int itemCountInPage(int pageIndex);
	View view(int pageIndex,int index);
	
	void swapItems(int pageIndex,int firstPosition,int newPosition);
	
	void moveItemToNextPage(int pageIndex,int itemPosition);
	
	void moveItemToPreviousPage(int pageIndex,int itemPosition);
	
	void deleteItem(int pageIndex,int position);
	
	void printLayout();
}
