/*
 * Holds three shared numeric constants, two float and one int.
 */
package net.belrirel.mother;

public class MConstant {
	public static final float ROUNDPX = 10f;

	public static final float ROUNDPX1 = 90f;

	public static final int WIDTH = 640;
}
