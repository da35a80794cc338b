/*
 * Item-request callback for one AudioItem. onResult forwards the result, together with that item,
 * to handleItemResult. onStatus keeps the debug string in the activity's debugInfo for flags -3
 * and -1 only.
 */
package com.ixlerel.dev6716.app167948;

/**
 * An anonymous implementation of {@link ItemRequest.ResultListener}.
 */
final class Audioplayer_1581484383_51305df1dd_ResultListener implements ItemRequest.ResultListener {

	/**
	 * Item captured at construction; a late result is still reported against it.
	 */
	final AudioItem item;
	final Audioplayer_1581484383_51305df1dd outer;
	
	Audioplayer_1581484383_51305df1dd_ResultListener(
			Audioplayer_1581484383_51305df1dd outer, 
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}


	/**
	 * Only flags -3 and -1 store the debug info. Any other value leaves debugInfo unchanged.
	 */
	@Override
	public final void onStatus(String dbgInfo, int flags) {
		if (flags == -3 || 
				flags == -1) {
			this.outer.debugInfo = dbgInfo;
		}
	}


	/**
	 * Passes on the item captured at construction together with the result.
	 */
	@Override
	public final void onResult(ItemResult result) {
		this.outer.handleItemResult(this.item, result);
	}
	
}
