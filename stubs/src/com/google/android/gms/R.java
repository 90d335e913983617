// Plain stand-in for the play-services resource class: only the one constant the game reads
// (Motion negates it into its half-transparent red burn tint, 0x80FF0000).
package com.google.android.gms;

public final class R
{
	public static final class attr
	{
		public static final int adSize = 0x7F010000;
	}
}
