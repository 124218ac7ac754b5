/*
 * Names the two visual themes the one-key share UI offers.
 */
package net.belrirel.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC,
	SKYBLUE
}
