/*
 * Subclass of `ConversationActivity` that adds no members and inherits all its behaviour
 * unchanged.
 */
package com.cymetro.wankasportwristlet.activity.circle;

public class ActivityConversationActivity extends ConversationActivity {
}
