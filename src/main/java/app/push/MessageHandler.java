package app.push;

import android.content.Context;

import ms.message.PushMessage;

/**
 * Base for push message handlers; priority is stored but never read in this class.
 */
public abstract class MessageHandler
{
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * virtual method to override to process push message
	 * @param msg, push message to process
	 * @param context, context
	 * @return whether the message was processed
	 */
	public abstract boolean process(PushMessage msg, Context context);

	protected int priority;
}
