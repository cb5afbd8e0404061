package app.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.wasp.sdk.push.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import ms.callback.RegisterCallback;
import ms.callback.RegisterListener;
import ms.callback.ServerSelection;
import ms.error.PushException;
import ms.executor.TaskExecutor;
import ms.message.PushMessage;
import ms.property.PushProperties;
import ms.task.RegisterTask;

public class PushMessageStore
{
	/**
	 * load active messages from local cache.
	 * @param ctx
	 * @return a list of active push message
	 */
	public static List<PushMessage> loadMessages(@NonNull Context ctx)
	{
		// Selects unsent messages (status -1) whose local expiry, in epoch seconds, is still in
		// the future.
		String selection = "msg_status=-1" +
				" AND " +
				"msg_localexpire > " + System.currentTimeMillis()/1000L;

		// Newest server time first, so callers see the most recent message at index 0.
		Cursor c = DatabaseHelper.getReadableDb(ctx).query("push_messages"  , null,
				selection, null, null, null, "msg_servertime" +
				" desc");

		List<PushMessage> messages = new ArrayList<PushMessage>();

		if(c != null)
		{
			if(c.moveToFirst())
			{
				do
				{
					PushMessage msg = PushMessage.fromCursor(c);
					// Rows that fromCursor cannot turn into a message are dropped rather than
					// failing the whole load.
					if (msg != null)
					{
						messages.add(msg);
					}
				} while(c.moveToNext());
			}

			// The cursor is closed only after every row is read; a null cursor yields an empty
			// list.
			c.close();
		}

		return messages;
	}
	
	/**
	 * register client with message center
	 * @param ctx
	 * @param clientId
	 * @param regId: registration id, must be non-empty and shorter than 512 characters
	 * @param listener is notified when the registration id is invalid
	 */
	public static void register(@NonNull Context ctx, String clientId, String regId, RegisterCallback listener)
	{
		// An empty id or one of 512 or more characters is rejected without scheduling any task;
		// with a null listener the failure is silent.
		if(TextUtils.isEmpty(regId) || regId.length() >= 512){
			if(listener != null)
			{
				listener.onFailure(new PushException("Registration id is invalid : " + regId));
			}
		} else {
			RegisterListener regListener = (listener != null ? listener.getRegisterListener() : null);
			ServerSelection.Selector selector = (listener != null ? listener.getSelector() : null);

			// An empty client id leaves any previously saved "_client_id" in place.
			if(!TextUtils.isEmpty(clientId)){
				PushProperties.set(ctx, "_client_id", clientId);
			}

			// Registration runs asynchronously on the task executor, so this method returns before
			// any result.
			TaskExecutor.execute(new RegisterTask(ctx, clientId, regId,
					regListener, selector));
		}
	}
	
	/**
	 * mark a list of the push messages as sent
	 * @param ctx
	 * @param msgs
	 * @return false if the list is null, otherwise true
	 */
	public static boolean markAsSent(@NonNull Context ctx, List<PushMessage> msgs)
	{
		if (msgs == null) {
			return false;
		}
		for (PushMessage msg : msgs)
		{
			// Messages with a negative _id have no stored row and are skipped.
			if (msg._id < 0) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("msg_status", Integer.valueOf(1));
			// The status -1 condition makes the update idempotent: a row already marked as sent is
			// left untouched.
			DatabaseHelper.getWritableDb(ctx).update("push_messages",
					values, "_id" + "=" + msg._id + " and " +
					"msg_status" + "=" + -1 , null);

		}

		return true;
	}

	/**
	 * mark one active push message as message sent
	 * @param ctx
	 * @param msg
	 * @return false if the message is null, otherwise true
	 */
	public static boolean markOneAsSent(@NonNull Context ctx, PushMessage msg){
		if(msg == null){
			return false;
		}

		List<PushMessage> list = new ArrayList<PushMessage>(1);
		list.add(msg);
		return markAsSent(ctx, list);
	}
}
