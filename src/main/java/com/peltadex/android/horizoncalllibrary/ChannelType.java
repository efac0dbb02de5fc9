/*
 * Eight channel kinds; ordinal() follows this order, so reordering changes it.
 */
package com.peltadex.android.horizoncalllibrary;

public enum ChannelType {
	Tcp,
	
	Udp,
	
	Text,
	
	Voice,
	
	Email,
	
	Surf,

	Sms,
	
	NotTcp;
}
