/*
 * Contract for panels that the caller can show and hide.
 */
package net.belrirel.mother.view;

public interface ViewBaseAction {

	public void show();
	
	public void hide();
	
}
