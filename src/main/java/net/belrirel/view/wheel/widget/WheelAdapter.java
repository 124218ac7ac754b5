package net.belrirel.view.wheel.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * 根据index获取值
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width. 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
