/*
 * Two constants naming where an update is made from.
 */
package com.peltadex.android.horizoncalllibrary;

public enum UpdateSource 
{
	Updating_From_Conversation_List,
	Updating_From_Within_Conversation
}
