package com.peltadex.android.horizoncalllibrary.net;

import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.RequestType;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.crypto.CallUtils;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.requests.BalanceRequest;
import com.peltadex.android.horizoncalllibrary.requests.MessageRequest;
import com.peltadex.android.horizoncalllibrary.requests.MessageResponse;
import com.peltadex.android.horizoncalllibrary.requests.ReserveRequest;
import com.peltadex.android.horizoncalllibrary.requests.ReserveResult;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;
import com.peltadex.android.horizoncalllibrary.requests.SendRequest;
import com.peltadex.android.horizoncalllibrary.requests.TaskCallable;
import com.peltadex.android.horizoncalllibrary.requests.TimedTaskCallable;
import com.peltadex.android.horizoncalllibrary.requests.TimesRequest;
import com.peltadex.android.horizoncalllibrary.messaging.Message;
import com.peltadex.android.horizoncalllibrary.messaging.MessagePart;
import com.peltadex.android.horizoncalllibrary.messaging.PushTokenType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Static entry points for network requests. Reservation state (reserving, reserveRequest,
 * reserveResponse) lives in static fields, so every caller in the process shares it.
 */
public class ClientRouting {
	protected static boolean  reserving = false;
	private static final String logTag = ClientRouting.class.getName();

	/**
	 * The reserveResponse object is used to communicate to the calling method what happened with a reservation request.
	 * @return Result of last reservation request
	 */
	public static ReserveResult getReserveResponse()
	{
		// Holds the outcome of the last call reservation that polled its response queue. Message
		// reservations never update it, and it is null until a call reservation has polled.
		return reserveResponse;
	}

	/**
	 * The reserveResponse object is used to communicate to the calling method what happened with a reservation request.
	 */
	private static ReserveResult reserveResponse;
	/**
	* A static reference to the current reserve request in order to be able to cancel it to interrupt the
	* latest reservation requests due to user interaction
	*/
	public static ReserveRequest reserveRequest; 

	/// <summary>
	///   Sends a text message to the specified phone number.
	/// </summary>
	/// <param name="sessionID">Session ID</param>
	/// <param name="msg">Message object </param>
	/// <param name="retryDelay">Delay between message retries</param>
	/// <param name="timeout">Time out value</param>
	/// <returns>Status of the send message operation</returns>
	public static MessageResponse sendMessage(long sessionID, Message msg, int retryDelay, long timeout)
	{
		MessageRequest theMessageRequest;
		theMessageRequest = new MessageRequest(sessionID, msg, retryDelay, timeout);
		theMessageRequest.execute();

		return theMessageRequest.getResponse();
	}

	/**
	 * Encrypts the content with the key's UTF-8 bytes and sends it as a new message with a single
	 * Encrypted part, addressed by the session ID as a string. Throws IllegalArgumentException
	 * when msg, its content or key is null.
	 */
	public static MessageResponse sendEncryptedMessage(long sessionID, Message msg, long timeout, String key)
	{
		MessageRequest theMessageRequestEncr;
		if (msg == null || msg.getContent() == null)
		{
			throw new IllegalArgumentException("Message cannot be null or empty");
		}

		List<MessagePart> parts = new ArrayList<MessagePart>(1);
		byte[] encrypted = null;
		if (key == null || key.getBytes() == null)
		{
			throw new IllegalArgumentException("Key cannot be null or empty");
		}
		try
		{
			encrypted = CallUtils.encrypt(msg.getContent(), key.getBytes("UTF8"));
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		if (encrypted == null)
		{
			// nothing is sent when the content could not be encrypted
			return new MessageResponse(ResultCode.Error, new ArrayList<String>());
		}
		MessagePart part = new MessagePart(CommunicationType.Encrypted.getValue(), encrypted);
		parts.add(part);
		Message newMsg = new Message(String.valueOf(sessionID), parts, true);

		theMessageRequestEncr = new MessageRequest(sessionID, newMsg, CommunicationType.Encrypted.getValue(), timeout);
		theMessageRequestEncr.execute();

		return theMessageRequestEncr.getResponse();
	}

	/// <summary>
	///   Sends a credit balance request.
	/// </summary>
	/// <param name="sessionID">Session ID</param>
	/// <returns>Status of the balance request</returns>
	public static ResultCode checkCredit(long sessionID, String userAccountGuid)
	{
		ResultCode code;
		String toParseCredit;

		// Send balance request then retrieve results
		BalanceRequest theBalanceRequest = new BalanceRequest(sessionID, userAccountGuid);
		// The code from execute is returned unchanged unless the first response line carries one
		// of the credit error prefixes below.
		code = theBalanceRequest.execute();
		List<String> result = theBalanceRequest.getResponse().getLines();

		if (null != result && result.size() > 0)
		{
			toParseCredit = result.get(0);
			// Only the first ;-separated field of the first line is read, so "1250;..." gives
			// 1250.
			String[] creditFields = toParseCredit.split(";");
			if (creditFields.length > 0)
			{
				toParseCredit = creditFields[0];
				long lCredit = 0;
				try
				{
					// Text that does not parse leaves lCredit at 0, so it falls through to the
					// error-prefix checks below.
					lCredit = Long.valueOf(toParseCredit);
				}
				catch (Exception e)
				{
				}

				if (lCredit > 0)
				{
					// The value is in hundredths: 1250 becomes a credit of 12.50. The stored
					// credit is updated only when the value is positive.
					CallStateHolder.account.setCredit(lCredit / 100f);
				}
				else
				{
					// -11 No credit
					if (toParseCredit.startsWith("-11")) {
						code = ResultCode.NoCredit;
					}
					// -24 Post paid credit expired
					else if (toParseCredit.startsWith("-24")) {
						code = ResultCode.InsufficientCreditExpired;
					}
					// -25 Post paid credit daily exceeded
					else if (toParseCredit.startsWith("-25")) {
						code = ResultCode.DailyLimitExceeded;
					}
				}
			}
		}
		return code;
	}


	/**
	 * Sends a session request for the user to the network.
	 * @param sessionID the sessionID of the user
	 */
	public static ResultCode sendRequest(long sessionID, boolean persistent, boolean declineMessage, PushTokenType pushTokenType)
	{

		SendRequest theSendRequest = new SendRequest(sessionID, persistent, declineMessage, pushTokenType);
		ResultCode code = theSendRequest.execute();
		return code;

	}

	/**
	 * Runs a task request on a separate thread and waits for it.
	 * @param request the request to send
	 * @return the result of running the task
	 */

	public static ResultCode runTask(NodeRequest request) {
		ResultCode result = null;

        TaskCallable task = new TaskCallable(request);
        ExecutorService executor = Executors.newSingleThreadExecutor(); 
        Future<ResultCode> future = executor.submit(task);
        executor.shutdown();
        try {
            result = future.get(); 
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt(); 
        } catch (ExecutionException ee){
        	Session.logError(logTag, "Task at " + request, ee.getCause());
        	result = ResultCode.Error;
        }
        
        return result;
    }

	/**
	 * Runs a task request together with a message on a separate thread and waits for it.
	 * @param request the request to send
	 * @return the result of running the task
	 */

	public static ResultCode runTaskWithMessage(NodeRequest request, Message message, int retryDelay,
			long timeout) {
		ResultCode result = null;

        TimedTaskCallable task = new TimedTaskCallable(request, message, timeout);
        ExecutorService executor = Executors.newSingleThreadExecutor(); 
        Future<ResultCode> future = executor.submit(task);
        executor.shutdown();
        try {
            result = future.get(); 
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt(); 
        } catch (ExecutionException ee){
        	Session.logError(logTag, "Task at " + request, ee.getCause());
        	result = ResultCode.Error;
        }
        
        return result;
    }

	/**
	 * reserves a call request to the network
	 * @param destinationAddress the destination address to reserve a call to
	 * @param encrypt true if we want the call encrypted
	 * @param fault the queue on which to put faults
	 * @return the status of the reserve run.
	 */
	public static ResultCode reserve(String destinationAddress, boolean encrypt, BlockingQueue<Integer> fault, boolean persistModified,String guidFolderPath,boolean silent,boolean IsMessage, String message) {
		reserving = false;

		try {
			long sessionID = CallStateHolder.getSessionId(destinationAddress);

			boolean useLocal = PreferenceStore.getBoolean(SettingKey.IsLocalModeMessaging);
			// This code is used to send messages
			if (!IsMessage)
			{
				if (useLocal)
				{
					// get local settings
					CallSettings.getInstance();

					// For a call in local messaging mode, a contact without a stored key first
					// gets a message reservation. That nested call passes IsMessage = true, so it
					// skips this branch and cannot recurse again. Its result is discarded.
					if (StringUtils.isEmpty(Session.getContactKey(Session.getContactId(sessionID))))
					{
						ClientRouting.reserve(String.valueOf(sessionID), false, new LinkedBlockingQueue<Integer>(), false,"-1", false, true, message);
					}
				}
			}

			// Kept in the static field so release() can stop this request from another thread when
			// the user cancels. This call keeps its own reference, since release() clears the static one.
			ReserveRequest request = reserveRequest = new ReserveRequest(sessionID, encrypt, fault,
					persistModified,guidFolderPath, (IsMessage ? RequestType.Message : RequestType.Call), silent,message);
			ResultCode status = request.execute();

			Session.logDebug(logTag, "Send Reserve Request");

			if (status == ResultCode.OK) {
				Session.logDebug(logTag, "Node OK received.");
				if (!IsMessage)	// if not a text-messages, we need to wait for 
					// the reservation announced to be received
				{
					// Blocks for up to RingingTimeout seconds. A timeout leaves null, which is
					// reported as Cancel below.
					reserveResponse = request.getResponseQueue().poll(
							PreferenceStore.getInt(SettingKey.RingingTimeout),
							TimeUnit.SECONDS);
				}

				// Check if the user has cancelled this operation
				if (!IsMessage && (reserveResponse == null || reserveResponse == ReserveResult.Cancelled)) {
					status = ResultCode.Cancel;
				}

				// If we get a no answer from the far side, report
				else if (!IsMessage && reserveResponse == ReserveResult.NoAnswer) {
					status = ResultCode.NoAnswer;
				}

				// if the phone is not available anymore, break down the reserve
				else if (!IsMessage && reserveResponse == ReserveResult.NotAvailable) {
					status = ResultCode.NotAvailable;
				}

				// if the far side is busy, break down the reserve
				else if (!IsMessage && reserveResponse == ReserveResult.Busy) {
					status = ResultCode.ReserveBusy;
				}

				else {
					request.stop();
					status = ResultCode.Reserved;
				}
				Session.logDebug(logTag, "Status=" + status);
			}

			return status;
		} catch (Exception ex) {
			Session.logError(logTag, "ClientRouting", ex);
			return ResultCode.Error;
		}
	}

	public static long[] fetchValues(Long[] rList) {
		long[] responseValues = null;

		// create request object
		TimesRequest theTimesRequest = new TimesRequest(0, rList);
		// send it
		ResultCode response = theTimesRequest.execute();
		if (response == ResultCode.OK) {
			// extract result
			responseValues = theTimesRequest.getValues();
		}

		return responseValues;
	}



	/**
	 * Stops the current reservation and closes it only once it reports no active work. The static
	 * reference is always cleared, so the next reserve starts a new request.
	 */
	public static void release()
	{
		if (reserveRequest != null)
		{
			reserveRequest.stop();
			if (reserveRequest != null && reserveRequest.getActiveCount() == 0)
			{
				reserveRequest.close();
			}
			reserveRequest = null;
		}
	}
}
