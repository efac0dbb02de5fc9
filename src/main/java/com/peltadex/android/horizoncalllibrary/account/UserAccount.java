/*
 * Turns a semicolon-separated account record into in-memory billing state and a large set of
 * PreferenceStore settings, then stores the record back so that a later instance built without
 * parameters can reload it. The record is either passed in or reloaded from Session storage.
 * parseSettings reads the fixed leading fields into fields and collects the optional trailing ones
 * into locals with defaults. It then calls initDerivedState to compute flags and rules from the
 * parsed numbers, and hands the rest to applySettings, which writes preferences and resolves the
 * caller ID from the DID list. After construction, setBalance, setCredit, decreaseBalance and the
 * chargeCost family move the balance under one shared lock, while calculateCost prices traffic per
 * megabyte with a minimum charge.
 */
package com.peltadex.android.horizoncalllibrary.account;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ChannelType;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SimLinkingState;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.AccountType;
import com.peltadex.android.horizoncalllibrary.DataCoefType;
import com.peltadex.android.horizoncalllibrary.net.TcpSocket;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;
import com.peltadex.android.horizoncalllibrary.transfer.CallMode;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Balance is the only field read and written under LOCK; the other fields are set during
 * construction or by plain setters.
 */
public class UserAccount {

	private static final String TAG = UserAccount.class.getName();

	/**
	 * Static, so one lock guards the balance of every UserAccount instance; every balance write
	 * and both balance getters take it.
	 */
	private static final Object LOCK = new Object();
	
	protected int accountType, accountLevel, cidNumber, extraUnits, extraBonus, rateCode, callRate, dataRate;
	/**
	 * creditLimit starts at -99, so initDerivedState sees no credit limit unless the record
	 * supplies a value above -1. The *Default pair prices non-real-time traffic and
	 * dataCoef/minUnits price real-time traffic in calculateCost.
	 */
	protected float balance, creditLimit, dataCoefDefault, minUnitsDefault, dataCoef, minUnits;
	/**
	 * Three warning levels that initDerivedState copies to Session; thresholdsSet requires all
	 * three to be positive.
	 */
	protected float[] thresholds;
	/**
	 * Starts at Long.MAX_VALUE and is replaced by record field 15 before being handed to
	 * PrefixRules.
	 */
	protected long sizeLimit;
	protected boolean hasCreditLimit, thresholdsSet;
	/**
	 * Record field 14; written as UserCID whenever the DID list is empty or splits into no
	 * entries.
	 */
	private long defaultCid;
	protected PrefixRules prefixRules;
	public Long reportDelay;
	/**
	 * Always eight bytes; initDerivedState converts them to reportDelay through
	 * DateFormatter.toLong.
	 */
	public byte[] tagBytes = new byte[8];
	private String currencyName, currencyCode;
	
	public AccountType mode = AccountType.Default;
	/**
	 * Recomputed in initDerivedState; when it is false, isBalanceDepleted reports false whatever
	 * the balance.
	 */
	public boolean canUse;
	
	/**
	 * Leaves prefixRules null and neither parses nor stores anything, so allowsRoute accepts every
	 * route for such an instance.
	 */
	public UserAccount() {
		creditLimit = -99;
		thresholds = new float[3];
		sizeLimit =  Long.MAX_VALUE;
		hasCreditLimit = thresholdsSet = false;
		currencyName = "";
		currencyCode = "";
		canUse = true;
	}

	/**
	 * Formatters for getBalanceText, used only while holding LOCK; wholeFormat renders the 100000
	 * cap.
	 */
	final DecimalFormat balanceFormat = new DecimalFormat("#,###,##0.00");
	final DecimalFormat wholeFormat = new DecimalFormat("#,###,###");

	/**
	 * Set only by the three-argument constructor; when it is CallMode.Route, a positive parsed
	 * balance does not clear MustTopUpBeforeUsing.
	 */
	private CallMode routeMode;
	
	/**
	 * Passing null makes parseSettings reload the last stored record; routeMode stays null here,
	 * so any positive balance clears the top-up flag.
	 */
	public UserAccount(String[] parameters) {
		super();
		
		creditLimit = -99;
		thresholds = new float[3];
		sizeLimit =  Long.MAX_VALUE;
		hasCreditLimit = thresholdsSet = false;
		currencyName = "";
		currencyCode = "";
		canUse = true;
		
		parseSettings(parameters);
	}
	
	public UserAccount(String[] parameters, CallMode routeMode) {

		// Assigned before parseSettings because the parse reads routeMode while handling the
		// balance field.
		this.routeMode = routeMode;
		
		creditLimit = -99;
		thresholds = new float[3];
		sizeLimit =  Long.MAX_VALUE;
		hasCreditLimit = thresholdsSet = false;
		currencyName = "";
		currencyCode = "";
		canUse = true;
		
		parseSettings(parameters);
	}

	/**
	 * Record layout by index: 0 accountType, 1 balance, 2 accountLevel, 3-6 the four cost
	 * coefficients, 7 rate code, 8 creditLimit, 9 callRate, 10 dataRate, 11-13 thresholds, 14
	 * defaultCid, 15 sizeLimit, 16 ignored, 17-23 credit, upload, tracking and call-quality
	 * settings. These 24 fields are read without bounds checks, so a shorter array throws
	 * ArrayIndexOutOfBoundsException and a non-numeric value throws NumberFormatException out of
	 * the constructor.
	 */
	private void parseSettings(String[] settingsStrings) {
		
		byte useGlobalPhoneCredit = 0, trackingAllowed = 0;
		boolean echoCancel = false;
		
		int maxUploadMessageSize = 0, trackingUpdateInterval = 0, callQuality1 = 0, callQuality2 = 0, 
				callQuality3 = 0, echoTailLength = 0, echoDelayBufferSize = 0, audioProfile = 0, 
				controlPacketFrequency = 0, reportDelayDelta = 0, rejoinPause = 0,	masterNodeId = 0, plivoStatsInterval = 0, minimumBalance = -1, videoRecordingTimeLimit = 0, notarisationCost = 0,
				vmbViberBackgroundMediaID = 0;
		AccountType accountMode = AccountType.Default;
		float qualityThreshold = 0;
		long features = 0, nodeID = 1;
		String didList = "", freeCallNumbers = "", mainCreditExpiryDate = "", giftCreditBalance = "",
				giftCreditExpiryDate = "", GPSRestrictedZones = "", transientSegments = "", smsBundleRemaining = "",
				smsBundleExpiryDate = "", currentCentralGeCode = "", freeSMSCountryCodes = "";
		SimLinkingState simLinkingState = SimLinkingState.None;
		
		// With no array passed, the stored record is reloaded. A failed or empty read marks
		// accountType as -99 and returns before any derived state or preference is touched.
		if (settingsStrings == null) {
			
			String settingsString = "";
			try {
				settingsString = Session.getStoredUserInfo();
			} catch (Exception ex) {
				Session.log(TAG, "No user info stored at the moment");
			}
			
			if (settingsString == null || settingsString.equals("")) {
				this.accountType = -99;
				return;
			}
			settingsStrings = settingsString.split(";");
		}
		
		if (settingsStrings != null) {
	
			int parameterIndex = 0;
			
			this.accountType = Integer.parseInt(settingsStrings[parameterIndex++]);
			balance = Float.parseFloat(settingsStrings[parameterIndex++]);
			
			// Tests the raw parsed value, not the divided-by-100 form that setBalance applies.
			if (balance > 0 && routeMode != CallMode.Route) {
				PreferenceStore.setBoolean(SettingKey.MustTopUpBeforeUsing, false);
			}
			
			accountLevel = Integer.parseInt(settingsStrings[parameterIndex++]);
			dataCoefDefault = Float.parseFloat(settingsStrings[parameterIndex++]);
			minUnitsDefault = Float.parseFloat(settingsStrings[parameterIndex++]);
			dataCoef = Float.parseFloat(settingsStrings[parameterIndex++]);
			minUnits = Float.parseFloat(settingsStrings[parameterIndex++]);
			
			// The exact string "0.0" in field 7 leaves rateCode untouched; any other value must
			// parse as an int.
			if (settingsStrings[parameterIndex].equals("0.0")) {
				dataRate = 0;
			} else {
				rateCode = Integer.parseInt(settingsStrings[parameterIndex]);
			}
			// The index advances here for both branches, so field 8 is always creditLimit.
			parameterIndex++;
			
			creditLimit = Float.parseFloat(settingsStrings[parameterIndex++]);
			callRate = Integer.parseInt(settingsStrings[parameterIndex++]);
			dataRate = Integer.parseInt(settingsStrings[parameterIndex++]);
	
			thresholds[0] = Float.parseFloat(settingsStrings[parameterIndex++]);
			thresholds[1] = Float.parseFloat(settingsStrings[parameterIndex++]);
			thresholds[2] = Float.parseFloat(settingsStrings[parameterIndex++]);
	
			defaultCid = Long.parseLong(settingsStrings[parameterIndex++]);
	
			sizeLimit = Long.parseLong(settingsStrings[parameterIndex++]);
			// parsed but not used
			Integer.parseInt(settingsStrings[parameterIndex++]);
			useGlobalPhoneCredit = Byte.parseByte(settingsStrings[parameterIndex++]);
			maxUploadMessageSize = Integer.parseInt(settingsStrings[parameterIndex++]);
			trackingAllowed = Byte.parseByte(settingsStrings[parameterIndex++]);
			trackingUpdateInterval = Integer.parseInt(settingsStrings[parameterIndex++]);
			callQuality1 = Integer.parseInt(settingsStrings[parameterIndex++]);
			callQuality2 = Integer.parseInt(settingsStrings[parameterIndex++]);
			callQuality3 = Integer.parseInt(settingsStrings[parameterIndex++]);
	
			// The echo block ends at index 28, so 29 fields are needed to read it; shorter records
			// take the else branch.
			boolean settingsContainsEchoCancellationSettings = settingsStrings.length >= 29;
			
			if (settingsContainsEchoCancellationSettings) {
				didList = settingsStrings[parameterIndex++];
				echoCancel = Byte.valueOf(settingsStrings[parameterIndex++]) != 0;
				echoTailLength = Integer.valueOf(settingsStrings[parameterIndex++]);
				echoDelayBufferSize = Integer.valueOf(settingsStrings[parameterIndex++]);
				audioProfile = Integer.valueOf(settingsStrings[parameterIndex++]);
				// From here on each field is optional: once the array runs out, every remaining
				// value falls back to the default in its branch, so a record may stop after any
				// field.
				if (parameterIndex >= settingsStrings.length) {
					freeCallNumbers = "";
				} else {
					freeCallNumbers = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					// The default 2 sets only bit 1, so applySettings enables call rejoining and
					// turns every other feature flag off.
					features = 2l;
				} else {
					features = Long.parseLong(settingsStrings[parameterIndex++]);
				}
				// the field after the feature flags is skipped
				parameterIndex++;
				// If the skip above moves past the end, this read and all later ones take their
				// defaults.
				if (parameterIndex >= settingsStrings.length) {
					rejoinPause = 2;
				} else {
					rejoinPause = Integer.parseInt(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					reportDelayDelta = 60000;
				} else {
					reportDelayDelta = Integer.parseInt(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					masterNodeId = 2;
				} else {
					masterNodeId = Integer.parseInt(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					accountMode = AccountType.Default;
				} else {
					accountMode = AccountType.fromString(settingsStrings[parameterIndex++]);
				}
				// Product IDs have no default: when they are absent, the three product preferences
				// keep their earlier values.
				if (parameterIndex < settingsStrings.length) {
					storeProductIds(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					plivoStatsInterval = 3600000;
				} else {
					plivoStatsInterval = Integer.parseInt(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					minimumBalance = -1;
				} else {
					minimumBalance = Integer.parseInt(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					mainCreditExpiryDate = "";
				} else {
					mainCreditExpiryDate = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					giftCreditBalance = "";
				} else {
					giftCreditBalance = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					giftCreditExpiryDate = "";
				} else {
					giftCreditExpiryDate = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					GPSRestrictedZones = "";
				} else {
					GPSRestrictedZones = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					nodeID = 1;
				} else {
					// An unparsable node ID is logged and replaced by 1 instead of failing the
					// whole parse, unlike the other numeric fields.
					String nodeIDString = settingsStrings[parameterIndex++];
					try {
						nodeID = Long.parseLong(nodeIDString);
					} catch (Exception ex) {
						Session.log(TAG, "Could not parse node id " + nodeIDString + ", setting to 1");
						nodeID = 1;
					}
				}
				if (parameterIndex >= settingsStrings.length) {
					transientSegments = "";
				} else {
					transientSegments = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					smsBundleRemaining = "";
				} else {
					smsBundleRemaining = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					smsBundleExpiryDate = "";
				} else {
					smsBundleExpiryDate = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					controlPacketFrequency = 0;
				} else {
					controlPacketFrequency = Integer.valueOf(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					qualityThreshold = 0;
				} else {
					qualityThreshold = Float.valueOf(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					vmbViberBackgroundMediaID = 0;
				} else {
					vmbViberBackgroundMediaID = Integer.valueOf(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					currentCentralGeCode = "";
				} else {
					currentCentralGeCode = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					videoRecordingTimeLimit = 0;
				} else {
					videoRecordingTimeLimit = Integer.valueOf(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					freeSMSCountryCodes = "";
				} else {
					freeSMSCountryCodes = settingsStrings[parameterIndex++];
				}
				if (parameterIndex >= settingsStrings.length) {
					notarisationCost = 0;
				} else {
					notarisationCost = Integer.valueOf(settingsStrings[parameterIndex++]);
				}
				if (parameterIndex >= settingsStrings.length) {
					simLinkingState = SimLinkingState.None;
				} else {
					simLinkingState = SimLinkingState.fromString(settingsStrings[parameterIndex++]);
				}
			} else {
				
				// Short records carry no echo settings, so the stored echo preferences are read
				// and applySettings writes them back. didList stays empty, which sets UserCID to
				// defaultCid.
				echoCancel = PreferenceStore.getBoolean(SettingKey.EchoCancel);
				echoTailLength = PreferenceStore.getInt(SettingKey.EchoTailLength);
				echoDelayBufferSize = PreferenceStore.getInt(SettingKey.EchoDelayBufferSize);
				audioProfile = 0;
				features = 2;
				rejoinPause = 2;
				reportDelayDelta = 60000;
				masterNodeId = 2;
				accountMode = AccountType.Default;
				plivoStatsInterval = 3600000;
				minimumBalance = -1;
				mainCreditExpiryDate = "";
				giftCreditBalance = "";
				giftCreditExpiryDate = "";
				GPSRestrictedZones = "";
				nodeID = 1;
				transientSegments = "";
				smsBundleRemaining = "";
				smsBundleExpiryDate = "";
				controlPacketFrequency = 0;
				qualityThreshold = 0;
				vmbViberBackgroundMediaID = 0;
				currentCentralGeCode = "";
				videoRecordingTimeLimit = 0;
				freeSMSCountryCodes = "";
				notarisationCost = 0;
				simLinkingState = SimLinkingState.None;
			}
			
		}
		
		this.mode = accountMode;
		
		// Must run after parsing, since it reads creditLimit, thresholds, sizeLimit, accountType
		// and accountLevel set above.
		initDerivedState();
		
		applySettings(
				useGlobalPhoneCredit,
				maxUploadMessageSize,
				trackingAllowed,
				trackingUpdateInterval,
				callQuality1,
				callQuality2,
				callQuality3,
				didList,
				echoCancel,
				echoTailLength,
				echoDelayBufferSize,
				audioProfile,
				freeCallNumbers,
				features,
				rejoinPause,
				reportDelayDelta,
				masterNodeId,
				plivoStatsInterval,
				minimumBalance,
				mainCreditExpiryDate,
				giftCreditBalance,
				giftCreditExpiryDate,
				GPSRestrictedZones,
				nodeID,
				transientSegments,
				smsBundleRemaining,
				smsBundleExpiryDate,
				controlPacketFrequency,
				qualityThreshold, 
				vmbViberBackgroundMediaID,
				currentCentralGeCode,
				videoRecordingTimeLimit,
				freeSMSCountryCodes,
				notarisationCost,
				simLinkingState
				);
		
		// Rejoins the fields with ";" and stores the result, which the null-argument path later
		// splits back into fields.
		StringBuilder userDetails = new StringBuilder();
		for (int i = 0; i < settingsStrings.length; i++) {
			userDetails.append(settingsStrings[i]);
			if (i != settingsStrings.length - 1) {
				userDetails.append(";");
			}
		}
		Session.storeUserInfo(userDetails.toString());
		
	}

	/**
	 * Sorts comma-separated IDs by prefix: "EcoCash" and "CashU" entries go to their own lists and
	 * everything else to the Google list. For "EcoCash5,CashU1,gold" the three preferences become
	 * "EcoCash5", "CashU1" and "gold", with each trailing comma cut off. A string made only of
	 * commas splits into no entries and stores nothing.
	 */
	private void storeProductIds(String productIdsString) {
		
		String[] productIds = productIdsString.split(",");
		String ecoIds = "";
		String cashuIds = "";
		String googleIDs = "";
		if (!(productIds.length == 0)) {
			for (int index = 0; index < productIds.length; index++) {
				if (productIds[index].startsWith("EcoCash")) {
					ecoIds += productIds[index] + ",";
				} else if (productIds[index].startsWith("CashU")) {
					cashuIds += productIds[index] + ",";
				} else {
					googleIDs += productIds[index] + ",";
				}
			}
			if (ecoIds.length() > 0) {
				ecoIds = ecoIds.substring(0, ecoIds.length() - 1);
			}
			if (cashuIds.length() > 0) {
				cashuIds = cashuIds.substring(0, cashuIds.length() - 1);
			}
			if (googleIDs.length() > 0) {
				googleIDs = googleIDs.substring(0, googleIDs.length() - 1);
			}
			PreferenceStore.setString(SettingKey.EcoCashProducts, ecoIds);
			PreferenceStore.setString(SettingKey.CashuProducts, cashuIds);
			PreferenceStore.setString(SettingKey.GoogleItemIDs, googleIDs);
		}
	}
	
	/**
	 * Stores the single did list, if it exists, in preferences. 
	 * If the user DID has changed in the list, the new DID 
	 * is copied to the CID in preferences. 
	 * If the preferences CID does not yet exist, it too is created
	 * (as is the case when a user is first registered).
	 * 
	 * @return  True if the Did list exists, false otherwise. 
	 */
	private boolean storeDidList(String didList) {
		boolean didListExists = false;
		
		if (didList.length() > 0) {
			// store dids 

			String[] didsArray = didList.split(",");
			// A list made only of commas, such as ",", splits into zero entries and falls to the
			// defaultCid branch.
			if (didsArray.length > 0) {
				// The current CID as decimal text, so a DID matches only when it is written
				// exactly as that number.
				String currentCidString = String.valueOf(PreferenceStore.getLong(SettingKey.UserCID));
				boolean didHasChanged = true;
				
				JSONArray jsonArray = new JSONArray();
				for (String did : didsArray) {
					if (currentCidString.equalsIgnoreCase(did)) {
						didHasChanged = false;
					}
					// Empty entries are kept out of the stored JSON array but still take part in
					// the CID match above.
					if (!did.equalsIgnoreCase("")) {
						jsonArray.put(did);
					}
				}
				PreferenceStore.setString(SettingKey.UserDIDList, jsonArray.toString());
								
				// Sets the cid from the first did if it changed or has not yet been set. 
				if (didHasChanged || (PreferenceStore.getLong(SettingKey.UserCID) == 0)) {
					try {
						// Always the first entry, even if blank. A value that is not a long is
						// only logged, leaving UserCID as it was, and the method still returns
						// true.
						long cidToSet = Long.valueOf(didsArray[0]);
						PreferenceStore.setLong(SettingKey.UserCID, cidToSet);
					} catch (NumberFormatException ex) {
						Session.log(TAG, "Invalid long in DID list.");
					}
				}
				
				didListExists = true;
			} else {
				PreferenceStore.setLong(SettingKey.UserCID, defaultCid);
			}
		} else {
			PreferenceStore.setLong(SettingKey.UserCID, defaultCid);
		}
		return didListExists;
	}
	
	/**
	 * Reads the JSON array written by storeDidList and returns an empty list when nothing is
	 * stored. On a parse error the failure is logged and whatever entries were read before it are
	 * returned.
	 */
	public static List<String> getDidList() {
		List<String> didList = new ArrayList<String>();
		try {
			String currentDidList = PreferenceStore.getString(SettingKey.UserDIDList);
			if (currentDidList != null && !currentDidList.equalsIgnoreCase("")) {
				JSONArray prefixesArray = new JSONArray(currentDidList);
				for (int i = 0; i < prefixesArray.length(); i++) {
					String prefix = prefixesArray.getString(i);
					didList.add(prefix);
				}
			} 
		} catch (Exception ex) {
			Session.log(TAG, "Invalid Virtual SIM Prefixes.");
		}
		
		return didList;
	}
	
	/**
	 * Parses the stored JSON again on every call.
	 */
	public static int getDidCount() {
		return getDidList().size();
	}
	
	public float getDataCoefDefault() {
		return this.dataCoefDefault;
	}
	
	/**
	 * Prices the bytes with calculateCost, then deducts that amount from the balance and returns
	 * it.
	 */
	protected float chargeCost(long dataBytes, ChannelType minUnitsType, DataCoefType dataCoefType) {
		
		float dataCost = calculateCost(dataBytes, minUnitsType, dataCoefType);
		
		decreaseBalance(dataCost);
		
		return dataCost;
	}

	/**
	 * Bills the socket's padded size.
	 */
	public float chargeCost(TcpSocket tcpSocket, ChannelType minUnitsType, DataCoefType dataCoefType) {
		return chargeCost(tcpSocket.getTotalPaddedSize(), minUnitsType, dataCoefType);
	}
	
	/**
	 * Expects "key:value" pairs separated by "|"; for "3:10|7:25" and byteKey 7 it returns 25.
	 * Returns -1 for an empty string or when no key matches, and the first match wins. Each pair
	 * must contain a colon with ints on both sides, otherwise split index 1 or parseInt throws.
	 * byteKey is a signed byte, so keys above 127 never match.
	 */
	public int lookupPairValue(String fromString, byte byteKey) {
		
		int userMatch = -1;
		
		if (StringUtils.isNotEmpty(fromString)) {
			// The bar is escaped because split takes a regular expression.
			String[] pair = fromString.split("\\|");
			
			if (StringUtils.isNotEmpty(fromString)) {
				String _pair, sKey, sVal;
				int key, val;
				for (int i = 0; i < pair.length; i++) {
					_pair = pair[i];
					sKey = _pair.split(":")[0];
					sVal = _pair.split(":")[1];
					
					key = Integer.parseInt(sKey);
					val = Integer.parseInt(sVal);
					if (key == byteKey) {
						userMatch = val;
						break;
					}
				}
			}
		}
		
		return userMatch;
	}
	
	/**
	 * Writes each parsed value to PreferenceStore. Some non-positive values are replaced by
	 * defaults, and some zero values are skipped, so those keys keep their previous stored value.
	 */
	protected void applySettings(
			byte useGlobalPhoneCredit,
			int maxUploadMessageSize,
			byte trackingAllowed,
			int trackingUpdateInterval,
			int callQuality1,
			int callQuality2,
			int callQuality3,
			String didList,
			boolean echoCancel,
			int echoTailLength,
			int echoDelayBufferSize,
			int audioProfile,
			String freeCallNumbers,
			long features,
			int rejoinPause,
			int reportDelayDelta,
			long masterNodeId,
			int plivoStatsInterval,
			int minimumBalance,
			String mainCreditExpiryDate,
			String giftCreditBalance,
			String giftCreditExpiryDate,
			String GPSRestrictedZones,
			long nodeID,
			String transientSegments,
			String smsBundleRemaining,
			String smsBundleExpiryDate,
			int controlPacketFrequency,
			float qualityThreshold,
			int vmbViberBackgroundMediaID,
			String currentCentralGeCode,
			int videoRecordingTimeLimit,
			String freeSMSCountryCodes,
			int notarisationCost,
			SimLinkingState simLinkingState
			) {
		PreferenceStore.setBoolean(SettingKey.UsesGlobalPhoneCredit, useGlobalPhoneCredit != 0);
		
		// A non-positive size becomes 512 * 1024 = 524288 bytes.
		if (maxUploadMessageSize <= 0) {
			maxUploadMessageSize = 512 * 1024;
		}
		
		PreferenceStore.setInt(SettingKey.MaxUploadMessageBytes, maxUploadMessageSize);
		
		boolean isTrackingAllowed = trackingAllowed != 0;
		
		// Denied tracking forces the user's EnableTracking off; allowed tracking leaves that
		// choice as stored.
		if (!isTrackingAllowed) {
			PreferenceStore.setBoolean(SettingKey.EnableTracking, false);
		}

		PreferenceStore.setBoolean(SettingKey.TrackingAllowed, isTrackingAllowed);
		
		// A non-positive interval becomes 100.
		if (trackingUpdateInterval <= 0) {
			trackingUpdateInterval = 100;
		}
		
		PreferenceStore.setInt(SettingKey.TrackingUpdateInterval, trackingUpdateInterval);
		PreferenceStore.setInt(SettingKey.CallQuality1, callQuality1);
		PreferenceStore.setInt(SettingKey.CallQuality2, callQuality2);
		PreferenceStore.setInt(SettingKey.CallQuality3, callQuality3);
		
		/**
		 * Might get a list of single dids from the server for the did. See which
		 * one is in it. If the list is empty the default cid is kept; if the
		 * cid cannot be taken from the list, the userExt is used.
		 */
		try {
			// storeDidList returns false only for an empty or all-comma list, after writing
			// defaultCid as UserCID; the later branches run when it accepted the list.
			if (!storeDidList(didList)) {
				PreferenceStore.setLong(SettingKey.UserCID, PreferenceStore.getLong(SettingKey.UserCID));
			} else if (StringUtils.isBlank(didList)) {
				// A list that StringUtils.isBlank accepts has passed storeDidList but yields no
				// usable DID, so the CID falls back to UserExt.
				PreferenceStore.setLong(SettingKey.UserCID, PreferenceStore.getLong(SettingKey.UserExt));
	        } else if ((didList.length() > 0) && (PreferenceStore.getLong(SettingKey.UserCID) == 0)) {
	        	String[] didArray = didList.split(",");
	        	boolean resetCidToExtNumber = true;
	        	for (int i = 0; i < didArray.length; i++) {
	                if (StringUtils.isNumeric(didArray[i])) {
	                	PreferenceStore.setLong(SettingKey.UserCID, Long.parseLong(didArray[i]));
	                	resetCidToExtNumber = false;
	                	break;
			        }
	        	}	
	                
	        	if (resetCidToExtNumber) {	
	            	PreferenceStore.setLong(SettingKey.UserCID, PreferenceStore.getLong(SettingKey.UserExt));
	            }
	        }
		} catch (Exception ex) {
			Session.log(TAG, "Error while parsing did list: " + didList);
			// Just set the cid from the ext number.
			PreferenceStore.setLong(SettingKey.UserCID, PreferenceStore.getLong(SettingKey.UserExt));
		}
		PreferenceStore.setBoolean(SettingKey.EchoCancel, echoCancel);
		PreferenceStore.setInt(SettingKey.EchoTailLength, echoTailLength);
		PreferenceStore.setInt(SettingKey.EchoDelayBufferSize, echoDelayBufferSize);
		PreferenceStore.setInt(SettingKey.AudioProfile, audioProfile);
		if (StringUtils.isNullOrEmpty(freeCallNumbers)) {
			PreferenceStore.setString(SettingKey.FreeCallNumbers, "");
		} else {
			PreferenceStore.setString(SettingKey.FreeCallNumbers, freeCallNumbers);
		}
		// feature flags, one bit of the features value each
		PreferenceStore.setBoolean(SettingKey.AllowSurfing, (features & powerOfTwo(0)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCallRejoining, (features & powerOfTwo(1)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowInAppPurchases, (features & powerOfTwo(2)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowVoicemailBoxFeature, (features & powerOfTwo(3)) > 0);
		PreferenceStore.setBoolean(SettingKey.VoicemailBoxFeatureEnabled, (features & powerOfTwo(4)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCustomProgressMedia, (features & powerOfTwo(5)) > 0);
		PreferenceStore.setBoolean(SettingKey.AppSupportsCustomProgressMedia, (features & powerOfTwo(6)) > 0);
		PreferenceStore.setBoolean(SettingKey.GatherStatistics, (features & powerOfTwo(7)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowVoucherTopUp, (features & powerOfTwo(8)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowDailyAdvert, (features & powerOfTwo(9)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowFailover, (features & powerOfTwo(10)) > 0);
		PreferenceStore.setBoolean(SettingKey.PushNotificationsEnabled, (features & powerOfTwo(11)) > 0);
		PreferenceStore.setBoolean(SettingKey.ConferencingEnabled, (features & powerOfTwo(12)) > 0);
		PreferenceStore.setBoolean(SettingKey.RecordingEnabled, (features & powerOfTwo(13)) > 0);
		PreferenceStore.setBoolean(SettingKey.InvitesAllowed, (features & powerOfTwo(14)) > 0);
		PreferenceStore.setBoolean(SettingKey.MemberGetMemberEnabled, (features & powerOfTwo(15)) > 0);
		PreferenceStore.setBoolean(SettingKey.SupressDisplayOfSponsoredCalls, (features & powerOfTwo(16)) > 0);
		PreferenceStore.setBoolean(SettingKey.ShowBundles, (features & powerOfTwo(17)) > 0); 
		PreferenceStore.setBoolean(SettingKey.AllowClientJoinConference, (features & powerOfTwo(18)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowTransientMessaging, (features & powerOfTwo(19)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowSecureMessaging, (features & powerOfTwo(20)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowAutomaticQualitySwitching, (features & powerOfTwo(21)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowSelfDestructMessaging, (features & powerOfTwo(22)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowSecureCalls, (features & powerOfTwo(23)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowVideoCalls, (features & powerOfTwo(24)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowHdVideoCalls, (features & powerOfTwo(25)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowEcoCashTopUp, (features & powerOfTwo(26)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCashUTopUp, (features & powerOfTwo(27)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowHighBandwidthContent, (features & powerOfTwo(28)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowMidCallSecurity, (features & powerOfTwo(29)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCallTransfer, (features & powerOfTwo(30)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCallTransferLine, (features & powerOfTwo(31)) > 0);
		PreferenceStore.setBoolean(SettingKey.ShowGoogleAds, (features & powerOfTwo(32)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCustomerTopUp, (features & powerOfTwo(33)) > 0);
		PreferenceStore.setBoolean(SettingKey.IsLocalModeMessaging, (features & powerOfTwo(34)) > 0);
		PreferenceStore.setBoolean(SettingKey.IsWebClientEnabled, (features & powerOfTwo(35)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowCtcTopups, (features & powerOfTwo(36)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowGSMTransfers, (features & powerOfTwo(37)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowNotarisation, (features & powerOfTwo(38)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowSimLinking, (features & powerOfTwo(39)) > 0);
		PreferenceStore.setBoolean(SettingKey.AllowMynerPayout, (features & powerOfTwo(40)) > 0);
		// A non-positive rejoin pause keeps the stored value.
		if (rejoinPause > 0) {
			PreferenceStore.setInt(SettingKey.RejoinPause, rejoinPause);
		}
		PreferenceStore.setInt(SettingKey.SendReceivedDelta, reportDelayDelta);
		PreferenceStore.setLong(SettingKey.MasterNode, masterNodeId);
		PreferenceStore.setInt(SettingKey.StatisticsPublishingInterval, plivoStatsInterval);
		PreferenceStore.setInt(SettingKey.MinimumCreditBalance, minimumBalance);
		PreferenceStore.setString(SettingKey.MainCreditExpiryDate, mainCreditExpiryDate);
		PreferenceStore.setString(SettingKey.GiftCreditBalance, giftCreditBalance);
		PreferenceStore.setString(SettingKey.GiftCreditExpiryDate, giftCreditExpiryDate);
		PreferenceStore.setString(SettingKey.RestrictedGPSZones, GPSRestrictedZones);
		PreferenceStore.setLong(SettingKey.NodeID, nodeID);
		PreferenceStore.setString(SettingKey.TransientSegments, transientSegments);
		PreferenceStore.setString(SettingKey.SMSBundleRemaining, smsBundleRemaining);
		PreferenceStore.setString(SettingKey.SMSBundleExpiryDate, smsBundleExpiryDate);
		PreferenceStore.setInt(SettingKey.Control_Packet_Frequency, controlPacketFrequency);
		// The float threshold is truncated, so 2.7 is stored as 2.
		PreferenceStore.setInt(SettingKey.Quality_Switch_Threshold, (int) qualityThreshold);
		PreferenceStore.setString(SettingKey.CurrentCentralGeDate, currentCentralGeCode);
		// Zero keeps whatever limit was stored before.
		if (videoRecordingTimeLimit != 0) {
			PreferenceStore.setInt(SettingKey.VideoRecordingTimeLimit, videoRecordingTimeLimit);
		}
		PreferenceStore.setInt(SettingKey.NotarisationCost, notarisationCost);
		// Stored as the enum's int value.
		PreferenceStore.setInt(SettingKey.SimLinkingState, simLinkingState.getValue());
	}

	public void setDataCoef(float dataCoef) {
		this.dataCoef = dataCoef;
		
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;		
	}
	
	public void setCurrencyName(final String currencyName) {
		this.currencyName = currencyName;
	}
	
	public float getMinUnitsDefault() {
		return minUnitsDefault;
	}
	
	/**
	 * RealTime traffic uses minUnits and dataCoef, and every other type uses the *Default pair.
	 * Cost is bytes times coefficient per MiB, raised to the minimum: 2,097,152 bytes at
	 * coefficient 0.5 give 1.0, and with minUnits 1.5 the result is 1.5.
	 */
	protected float calculateCost(long dataBytes, ChannelType minUnitsType, DataCoefType dataCoefType) {
		
		float minUnits = dataCoefType == DataCoefType.RealTime ? this.minUnits : minUnitsDefault;
		float dataCoef = dataCoefType == DataCoefType.RealTime ? this.dataCoef : dataCoefDefault;
		
		// TCP traffic with a zero minimum and a positive coefficient costs nothing, whatever its
		// size.
		if (minUnits == 0 && (dataCoef > 0 && minUnitsType == ChannelType.Tcp)) {
			
			Session.log(TAG, "GetDataCost: minUnits==0 && dataCoef>0 && minUnitsType==MinUnitsType.Tcp --- Cost 0.0");
			
			return 0.0f;
		}

		Session.log(TAG, "GetDataCost: bytes:" + dataBytes + ", dataCoef: " + dataCoef + ", minUnits: " + minUnits + ", minUnitsType:" + minUnitsType + ", dataCoefType:" + dataCoefType);
		
		float dataCost = dataBytes * dataCoef / 1024f / 1024f;
		
		// never charge less than the minimum units
		return dataCost < minUnits ? minUnits : dataCost;
		
	}
	
	/**
	 * When charging is disabled in CallStateHolder, returns 0 without touching the balance;
	 * otherwise it charges the balance and returns the amount.
	 */
	public float getCost(TcpSocket tcpSocket, ChannelType minUnitsType, DataCoefType dataCoefType) {
		return !CallStateHolder.instance.chargingEnabled ? 0.0f : chargeCost(tcpSocket, minUnitsType, dataCoefType);
	}

	/**
	 * Returns 2 to the given power by doubling from 2 once per step: for 3 the loop runs twice, 2
	 * to 4 to 8. Powers 0 and 1 return 1 and 2 directly.
	 */
	public long powerOfTwo(int power) {
        long result = 1;
        if (power != 0) {
            if (power == 1) {
                result = 2;
            } else {
                long i = 2;
                for (result = 2; i <= power; result *= 2) {
                    i++;
                }
            }
        }

        return result;
    }

	public void setMinUnits(float minUnits) {
		this.minUnits = minUnits;
	}
	
	public void setCurrencyCode(final String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	public float getMinUnits() {
		return minUnits;
	}

	/**
	 * True when subtracting creditToCheck would leave the balance below 0.00000001, e.g. balance 5
	 * and credit 5. Always false when canUse is false or creditToCheck is 0.
	 */
	public boolean isBalanceDepleted(float creditToCheck) {
		return canUse && creditToCheck != 0 && ((balance - creditToCheck) < 0.00000001f);
	}
	
	/**
	 * prefixRules is null until initDerivedState runs, and in that state every route is allowed.
	 */
	public boolean allowsRoute(int route) {
		return prefixRules == null ? true : prefixRules.allowsRoute(route);
	}

	public String getCurrencyName() {
		return currencyName;
	}
	
	 /**
	  * Takes the balance in hundredths: 1250 stores 12.5, and zero or a negative value stores 0.
	  * When Session forbids increases, a value whose divided form exceeds the current balance is
	  * dropped, so only equal or lower balances are accepted.
	  */
	 public void setBalance(float newBalance)
	    {
		 
		 	Session.log("Current balance: ", "" + this.balance);
			Session.log("New Balance", "" + newBalance);
			
			if (!Session.isBalanceIncreaseAllowed() && newBalance / 100.0f > this.balance) {
				Session.log("SetBalance", "Received balance ignored!");
				return;
			}
			
			synchronized (LOCK) {
				this.balance = newBalance <= 0.0f ? 0.0f : newBalance / 100.0f;
			}
	    }
	
	/**
	 * Stores the credit as given, already in whole units.
	 */
	public void setCredit(float credit) {
		// Skips the increase check and the division by 100 that setBalance applies.
		synchronized (LOCK) {
			this.balance = credit;
		}
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Deducts diff minus the real-time minUnits, e.g. diff 3 with minUnits 1 charges 2. A diff
	 * below minUnits gives a negative amount, which decreaseBalance adds to the balance.
	 */
	public void chargeDifference(float diff) {
		decreaseBalance(diff - getMinUnits());
	}

	/**
	 * Rebuilds prefixRules on each call and publishes the thresholds to Session's static fields.
	 * canUse becomes false only when accountType is 1 and accountLevel is 0 or less.
	 */
	protected void initDerivedState() {
		hasCreditLimit = creditLimit > -1;
		
		Session.threshold1 = thresholds[0];
		Session.threshold2 = thresholds[1];
		Session.threshold3 = thresholds[2];
		
		thresholdsSet = thresholds[0] > 0 && thresholds[1] > 0 && thresholds[2] > 0;
		prefixRules = new PrefixRules(this, sizeLimit);
		reportDelay = DateFormatter.toLong(tagBytes);
		canUse = accountType != 1 || accountLevel > 0;
	}
	
	
	/**
	 * Fires Session.onCreditCharged only for positive amounts, then subtracts under LOCK and
	 * clamps at 0, so balance 2 minus 3 leaves 0. A negative amount raises the balance without the
	 * callback.
	 */
	public void decreaseBalance(float creditToDecrease) {
		if (creditToDecrease > 0.0f) {
			Session.onCreditCharged();
		}
		
        synchronized (LOCK) {
        	this.balance -= creditToDecrease;
	        if (this.balance <= 0.0f) {
	            this.balance = 0.0f;
	        }
        }
        
        Session.log("DecreaseCredit", "Amount: " + creditToDecrease);
        Session.log("DecreaseCredit", "Balance: " + this.balance);
    }
	
	public int getAccountType() {
		return accountType;
	}

	public long getUserExt() {
		return PreferenceStore.getLong(SettingKey.UserExt);
	}

	public int getTotal() {
		return cidNumber + extraUnits + extraBonus;
	}

	public boolean isFree() {
		return false;
	}

	/**
	 * Balances over 100000 show as "100,000>"; others use two decimals with grouping, e.g. 1234.5
	 * gives "1,234.50".
	 */
	public String getBalanceText() {
		String balanceText;
        synchronized(LOCK) {
			balanceText = balance > 100000 ? (wholeFormat.format(100000) + ">") : balanceFormat.format(balance);
		}
		
		return balanceText;
	}

	public float getBalance() {
        synchronized(LOCK) {
			return this.balance;
		}
	}

	public int getCallRate() {
		return callRate;
	}

	public int getDataRate() {
		return dataRate;
	}
	
	public boolean isThresholdsSet() {
		return thresholdsSet;
	}
	
	/**
	 * True only when all three Session limits are zero.
	 */
	public boolean hasNoSessionLimits() {
		return Session.sessionLimit1 == 0 && Session.sessionLimit2 == 0 && Session.sessionLimit3 == 0;
	}
	
}
