/*
 * Defines the numeric result codes a device can report, and turns a raw code into display data.
 * Each enum constant pairs a name with its integer code. The two static methods work on plain ints
 * rather than on the enum. parseCode maps a code to an Android string resource id, falling back to
 * R.string.UNKNOW. parseCodeColor returns false for a fixed set of codes and true for everything
 * else. Both switches are kept in step with the constant list by hand, so a new code must be added
 * in all three places.
 */
package com.prirotor.mdvr.direct.common;

import com.herocms.mdvr.direct.R;

/**
 * Each constant's code differs from its ordinal because EXECUTING is declared first, so callers
 * must compare codes with getCode() and never with ordinal().
 */
public enum ErrorCode {

	/**
	 * EXECUTING sits well above the 0 to 96 range of the other codes, and parseCode matches it
	 * through the same hex literal.
	 */
	EXECUTING(0X00FFFFFF),

	/**
	 * Codes run without gaps from 0 to 89, and the switch from hex to decimal literals at 10 does
	 * not break the sequence.
	 */
	SUCCESS(0x00000000), GET_FAILED(0x00000001), IDENTIFICANTION_FAILURE(0x00000002), AUTHENTICATION_TIMEOUT(0x00000003), VALIDATION_FAILURE(0x00000004), NAME_OR_PASSWORD_FAILED(
			0x00000005), EXECUTION_FAILED(0X00000006), ANALYZE_PROTOCOL_FAILED(0x00000007), CONNECT_MEDIA_SERVER_FAILED(
			0x00000008), REGISTER_MEDIA_LINK_FAILED(0x00000009), CREATE_MEDIA_TRANSFERTHREAD_FAILED(10), NOT_SUPPORT_FUNCTION(
			11), ALLOCATE_MEMORY_FAILED(12), NOT_MATCH_RESULTS(13), UNSTABLE_NET(14), CONNECT_EMAIL_SERVER_FAILED(
			15), TIME_FAILED(16), FORCE_OFFLINE_FAILED(17), NO_RIGHT(18), FORCED_OFFLINE_BY_LOW_RIGHT(
			19), ADD_NEW_USER_FAILED(20), THE_SAME_USER_NAME(21), EDIT_USER_FAILED(22), DELETE_USER_FAILED(
			23), TOO_MANY_USERS_ONLINE(24), TASK_EXIST(25), LACK_OF_RESOURCE_OR_TASK_FULL(26), CHANNEL_ILLEGAL(
			27), UNCODED(28), NOT_SUPPORT_THE_MAIN_STREAM(29), NOT_SUPPORT_THE_SUB_STREAM(30), NOT_SUPPORT_THE_MOBLIE_STREAM(
			31), START_REALTIME_PREVIEW_FAILED(32), FILE_IS_NOT_EXIST(33), GET_THE_UPGRADE_FILE_PATH_FAILED(34), RECEIVE_THE_UPGRADE_FILE_FAILED(
			35), CHECK_UPGRADE_FILE_FAILED(36), OPEN_UPGRADE_FILE_FAILED(37), CATCH_PICTURE_FAILED(38), SEND_DATA_FAILED(
			39), NO_TASK(40), UNKNOW(41), PARAM_ERROR(42), TIME_ERROR(43), LINK_TIME_OUT(44), SOME_ONE_OPERTAING(
			45), OPERATE_SO_MUCH(46), TESTING(47), SENDER_ADDR_ERROR(48), RECVER_ADDR_ERROR(49), SERVER_PARAM_ERROR(
			50), GET_DATA_FAILED(51), START_PLAYBACK_FAILED(52), STOP_PLAKBACK_FAILEB(53), SEEK_FAILED(54),

	/**
	 * After 89 the list jumps to 96 for EXPORT_CANCEL, so codes 90 to 95 have no constant;
	 * parseCode gives them the UNKNOW text and parseCodeColor returns true for them.
	 */
	TOO_MUCH_USER_UPGRADE(55), NO_ROGHT(56), VISION_IS_SAME(57), IS_UPGRADING(58), PORT_IS_ERROR(59), WIFI_MODE_IS_NOT_EXIST(
			60), WIFI_IS_CLOSE(61), LINKING(62), USER_MAC_ILLEGAL(63), PERMISSION_DENIED(64), MEDIA_LINK_EXIST(
			65), DEV_IS_NOT_EXIST(66), AUDIO_ENCODE_FAILED(67), AUDIO_DECODE_FAILED(68), START_TALK_FAILED(
			69), DOWN_LOG_FAILED(70), TESTING2(71), TEST_FAILED(72), TEST_SUCCESS(73), GET_VALID_IP(
			74), EXPORT_PARAM_FAILED(75), IMPORT_PARAM_FAILED(76), CHECK_PARAM_FAILED(
			77), CONFIGUE_NET_FAILED(78), RESUBMITTED(79), CONNECT_CENTER_SERVER_FAILED(80), ANALYSING_CMD(
			81), NO_EXIST_REMOUTE_DEV(82), LOGIN_FTP_SERVER_FAILED(83), DOWN_UPGRADE_FILE_SUCCESS(84), NO_ENOUGH_HDD(85), HDD_PROTECT(86), EXPORTING(87), TASK_COMPLETE(88), TASK_REFUSED(89), EXPORT_CANCEL(96);

	/**
	 * Runs once per constant when the enum class loads, storing the integer passed in that
	 * constant's declaration.
	 */
	private ErrorCode(int value) {

		this.value = value;
	}

	/**
	 * Assigned only in the constructor here, so each constant keeps the code it was declared with.
	 */
	private int value;

	/**
	 * For example, SUCCESS has ordinal 1 but returns 0 here, which is the value a device sends for
	 * success.
	 */
	public int getCode() {

		return value;
	}

	/**
	 * Each case sets the id and breaks, so case order does not matter and a code matches at most
	 * one case; the input need not have an enum constant, as shown by -1.
	 */
	public static int parseCode(int code) {

		// Stays the result for any code without a case: 41, 90 to 95, and any other value such as
		// -2 or 1000.
		int resourcesId = R.string.UNKNOW;

		switch (code) {

			case 0x00FFFFFF:
				resourcesId = R.string.EXECUTING;
				break;

			// -1 has no enum constant, yet it gets its own SEND_FAILED text here and counts as a
			// failure in parseCodeColor.
			case -1:
				resourcesId = R.string.SEND_FAILED;
				break;

			case 1:
				resourcesId = R.string.GET_FAILED;
				break;

			case 2:
				resourcesId = R.string.IDENTIFICANTION_FAILURE;
				break;

			case 3:
				resourcesId = R.string.AUTHENTICATION_TIMEOUT;
				break;

			case 4:
				resourcesId = R.string.VALIDATION_FAILURE;
				break;

			case 5:
				resourcesId = R.string.NAME_OR_PASSWORD_FAILED;
				break;

			// Code 0 maps to the EXECUTION_SUCCESS resource rather than to a resource named after
			// the SUCCESS constant.
			case 0:
				resourcesId = R.string.EXECUTION_SUCCESS;
				break;

			case 6:
				resourcesId = R.string.EXECUTION_FAILED;
				break;

			case 7:
				resourcesId = R.string.ANALYZE_PROTOCOL_FAILED;
				break;

			case 8:
				resourcesId = R.string.CONNECT_MEDIA_SERVER_FAILED;
				break;

			case 9:
				resourcesId = R.string.REGISTER_MEDIA_LINK_FAILED;
				break;

			case 10:
				resourcesId = R.string.CREATE_MEDIA_TRANSFERTHREAD_FAILED;
				break;

			case 11:
				resourcesId = R.string.NOT_SUPPORT_FUNCTION;
				break;

			case 12:
				resourcesId = R.string.ALLOCATE_MEMORY_FAILED;
				break;

			case 13:
				resourcesId = R.string.NOT_MATCH_RESULTS;
				break;

			case 14:
				resourcesId = R.string.UNSTABLE_NET;
				break;

			case 15:
				resourcesId = R.string.CONNECT_EMAIL_SERVER_FAILED;
				break;

			case 16:
				resourcesId = R.string.TIME_FAILED;
				break;

			case 17:
				resourcesId = R.string.FORCE_OFFLINE_FAILED;
				break;

			case 18:
				resourcesId = R.string.NO_RIGHT;
				break;

			case 19:
				resourcesId = R.string.FORCED_OFFLINE_BY_LOW_RIGHT;
				break;

			case 20:
				resourcesId = R.string.ADD_NEW_USER_FAILED;
				break;

			case 21:
				resourcesId = R.string.THE_SAME_USER_NAME;
				break;

			case 22:
				resourcesId = R.string.EDIT_USER_FAILED;
				break;

			case 23:
				resourcesId = R.string.DELETE_USER_FAILED;
				break;

			case 24:
				resourcesId = R.string.TOO_MANY_USERS_ONLINE;
				break;

			case 25:
				resourcesId = R.string.TASK_EXIST;
				break;

			case 26:
				resourcesId = R.string.LACK_OF_RESOURCE_OR_TASK_FULL;
				break;

			case 27:
				resourcesId = R.string.CHANNEL_ILLEGAL;
				break;

			case 28:
				resourcesId = R.string.UNCODED;
				break;

			case 29:
				resourcesId = R.string.NOT_SUPPORT_THE_MAIN_STREAM;
				break;

			case 30:
				resourcesId = R.string.NOT_SUPPORT_THE_SUB_STREAM;
				break;

			case 31:
				resourcesId = R.string.NOT_SUPPORT_THE_MOBLIE_STREAM;
				break;

			case 32:
				resourcesId = R.string.START_REALTIME_PREVIEW_FAILED;
				break;

			case 33:
				resourcesId = R.string.FILE_IS_NOT_EXIST;
				break;

			case 34:
				resourcesId = R.string.GET_THE_UPGRADE_FILE_PATH_FAILED;
				break;

			case 35:
				resourcesId = R.string.RECEIVE_THE_UPGRADE_FILE_FAILED;
				break;

			case 36:
				resourcesId = R.string.CHECK_UPGRADE_FILE_FAILED;
				break;

			case 37:
				resourcesId = R.string.OPEN_UPGRADE_FILE_FAILED;
				break;

			case 38:
				resourcesId = R.string.CATCH_PICTURE_FAILED;
				break;

			case 39:
				resourcesId = R.string.SEND_DATA_FAILED;
				break;

			case 40:
				resourcesId = R.string.NO_TASK;
				break;

			// Code 41 has no case, so the default R.string.UNKNOW is returned for it, which is the
			// same resource its name suggests.
			case 42:
				resourcesId = R.string.PARAM_ERROR;
				break;

			case 43:
				resourcesId = R.string.TIME_ERROR;
				break;

			case 44:
				resourcesId = R.string.LINK_TIME_OUT;
				break;

			case 45:
				resourcesId = R.string.SOME_ONE_OPERTAING;
				break;

			case 46:
				resourcesId = R.string.OPERATE_SO_MUCH;
				break;

			case 47:
				resourcesId = R.string.TESTING;
				break;

			case 48:
				resourcesId = R.string.SENDER_ADDR_ERROR;
				break;

			case 49:
				resourcesId = R.string.RECVER_ADDR_ERROR;
				break;

			case 50:
				resourcesId = R.string.SERVER_PARAM_ERROR;
				break;

			case 51:
				resourcesId = R.string.GET_DATA_FAILED;
				break;

			case 52:
				resourcesId = R.string.START_PLAYBACK_FAILED;
				break;

			case 53:
				resourcesId = R.string.STOP_PLAKBACK_FAILEB;
				break;

			case 54:
				resourcesId = R.string.SEEK_FAILED;
				break;

			case 55:
				resourcesId = R.string.TOO_MUCH_USER_UPGRADE;
				break;

			case 56:
				resourcesId = R.string.NO_ROGHT;
				break;

			case 57:
				resourcesId = R.string.VISION_IS_SAME;
				break;

			case 58:
				resourcesId = R.string.IS_UPGRADING;
				break;

			case 59:
				resourcesId = R.string.PORT_IS_ERROR;
				break;

			case 60:
				resourcesId = R.string.WIFI_MODE_IS_NOT_EXIST;
				break;

			case 61:
				resourcesId = R.string.WIFI_IS_CLOSE;
				break;

			case 62:
				resourcesId = R.string.LINKING;
				break;

			case 63:
				resourcesId = R.string.USER_MAC_ILLEGAL;
				break;

			case 64:
				resourcesId = R.string.PERMISSION_DENIED;
				break;

			case 65:
				resourcesId = R.string.MEDIA_LINK_EXIST;
				break;

			case 66:
				resourcesId = R.string.DEV_IS_NOT_EXIST;
				break;

			case 67:
				resourcesId = R.string.AUDIO_ENCODE_FAILED;
				break;

			case 68:
				resourcesId = R.string.AUDIO_DECODE_FAILED;
				break;

			case 69:
				resourcesId = R.string.START_TALK_FAILED;
				break;

			case 70:
				resourcesId = R.string.DOWN_LOG_FAILED;
				break;

			case 71:
				resourcesId = R.string.TESTING2;
				break;

			case 72:
				resourcesId = R.string.TEST_FAILED;
				break;

			case 73:
				resourcesId = R.string.TEST_SUCCESS;
				break;

			case 74:
				resourcesId = R.string.GET_VALID_IP;
				break;

			case 75:
				resourcesId = R.string.EXPORT_PARAM_FAILED;
				break;

			case 76:
				resourcesId = R.string.IMPORT_PARAM_FAILED;
				break;

			case 77:
				resourcesId = R.string.CHECK_PARAM_FAILED;
				break;

			case 78:
				resourcesId = R.string.CONFIGUE_NET_FAILED;
				break;

			case 79:
				resourcesId = R.string.RESUBMITTED;
				break;

			case 80:
				resourcesId = R.string.CONNECT_CENTER_SERVER_FAILED;
				break;

			case 81:
				resourcesId = R.string.ANALYSING_CMD;
				break;

			case 82:
				resourcesId = R.string.NO_EXIST_REMOUTE_DEV;
				break;

			case 83:
				resourcesId = R.string.LOGIN_FTP_SERVER_FAILED;
				break;

			case 84:
				resourcesId = R.string.DOWN_UPGRADE_FILE_SUCCESS;
				break;

			case 85:
				resourcesId = R.string.NO_ENOUGH_HDD;
				break;

			case 86:
				resourcesId = R.string.HDD_PROTECT;
				break;

			case 87:
				resourcesId = R.string.EXPORTING;
				break;

			case 88:
				resourcesId = R.string.TASK_COMPLETE;
				break;

			case 89:
				resourcesId = R.string.TASK_REFUSED;
				break;

			case 96:
				resourcesId = R.string.EXPORT_CANCEL;
				break;

		}

		// The result is a resource id, not text, so the caller still has to resolve it through
		// Android resources.
		return resourcesId;

	}

	/**
	 * Returns false for each listed code and true otherwise, which includes 0, EXECUTING, 58, 62,
	 * 65, 71, 73, 74, 81, 84, 87, 88 and any unlisted value. For example, parseCodeColor(5) falls
	 * into the shared branch and returns false, while parseCodeColor(73) matches no case and keeps
	 * the default true.
	 */
	public static boolean parseCodeColor(int code) {

		// Default for any code that matches no case below.
		boolean parseCodeColor = true;

		switch (code) {

			case -1:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			// 58 is left out of the run, so it keeps the value true.
			case 59:
			case 60:
			case 61:
			// 62 is left out, so it returns true.
			case 63:
			case 64:
			// 65 is left out, so it returns true.
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			// 71, 73 and 74 are left out, so they return true.
			case 72:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			// 81 is left out, so it returns true.
			case 82:
			case 83:
			// 84 is left out, so it returns true.
			case 85:
			case 86:
			// 87 and 88 are left out, so they return true.
			case 89:
			case 96:
				// Every label above falls through to this single assignment, so adding a code to
				// the false group only takes one more case label.
				parseCodeColor = false;
				break;
		}

		// Only the shared branch above changes the flag, so the method never throws and returns a
		// value for any int.
		return parseCodeColor;
	}

}
