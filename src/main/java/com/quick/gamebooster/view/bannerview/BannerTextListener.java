/*
 * Callback that receives the text of each banner page as it becomes selected.
 */
package com.quick.gamebooster.view.bannerview;

public interface BannerTextListener {
	public void displayTextContent(String str);

}
