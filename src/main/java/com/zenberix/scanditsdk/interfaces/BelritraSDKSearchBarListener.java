package com.zenberix.scanditsdk.interfaces;

/**
 * Called with the text the user entered in the search bar.
 */
public interface BelritraSDKSearchBarListener {
	
	/**
     * Will be called after the user has entered a search term.
     * 
     * @param searchTerm the current search term.
     */
	void didEnter(String searchTerm);
	
}
