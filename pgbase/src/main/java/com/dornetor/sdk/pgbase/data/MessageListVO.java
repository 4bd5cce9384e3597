/*
 * Parses a message list response into the base result fields, an unread count, and one entry per
 * message spread across parallel lists. The lists and message strings are static, so every
 * instance shares them. Each fromJson call replaces the lists, and a setter called on any instance
 * changes what every instance returns. Only unreadNumber belongs to the instance.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListVO extends BaseResultVO {

    private static final long serialVersionUID = 1L;
    private static ArrayList<String> messageId = new ArrayList<String>();
    /**
     * Like messageText and messageTime, this is written only by its setter. fromJson leaves it
     * unchanged across parses.
     */
    private static String messageList;
    private static ArrayList<String> messageUrl = new ArrayList<String>();
    private static ArrayList<String> messageDeeplink = new ArrayList<String>();
    private static String messageText;
    private static String messageTime;
    private static ArrayList<Boolean> isMessageRead = new ArrayList<Boolean>();
    private int unreadNumber;
    /**
     * Each entry maps "food" to a message's text and "places" to its timestamp. Index i here lines
     * up with index i of messageId, messageDeeplink, messageUrl and isMessageRead.
     */
    private static ArrayList<HashMap<String, String>> list;

	
	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		MessageListVO.list = list;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		MessageListVO.messageText = messageText;
	}

	public ArrayList<String> getMessageId() {
		return messageId;
	}

	public void setMessageId(ArrayList<String> messageId) {
		MessageListVO.messageId = messageId;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		MessageListVO.messageTime = messageTime;
	}

	public ArrayList<String> getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(ArrayList<String> messageUrl) {
		MessageListVO.messageUrl = messageUrl;
	}

	public ArrayList<Boolean> getIsMessageRead() {
		return isMessageRead;
	}

	public void setisMessageRead(ArrayList<Boolean> isMessageRead) {
		MessageListVO.isMessageRead = isMessageRead;
	}

	public int getUnreadNumber() {
		return unreadNumber;
	}

	public void setUnreadNumber(int unreadNumber) {
		this.unreadNumber = unreadNumber;
	}

	public String getMessageList() {
		return messageList;
	}

	public void setMessageList(String messageList) {
		MessageListVO.messageList = messageList;
	}

	public ArrayList<String> getMessageDeeplink() {
		return messageDeeplink;
	}

	public void setMessageDeeplink(ArrayList<String> messageDeeplink) {
		MessageListVO.messageDeeplink = messageDeeplink;
	}

    public static MessageListVO fromJson(String jsonStr) {

        // list and the per-message lists are replaced with fresh empty lists on each parse, before
        // the instance is built.
        list = new ArrayList<HashMap<String, String>>();
        messageId = new ArrayList<String>();
        messageDeeplink = new ArrayList<String>();
        messageUrl = new ArrayList<String>();
        isMessageRead = new ArrayList<Boolean>();
        MessageListVO vo = new MessageListVO();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            vo.fromJSON(jsonObj);
            // unreadNumber and the base fields are set before messageList is read, so they survive
            // when that read throws.
            vo.unreadNumber = jsonObj.optInt("unread");
            // get throws JSONException when messageList is absent; the catch then returns the
            // object with every list empty.
            JSONArray jsonArray = (JSONArray) jsonObj.get("messageList");
            // An element that isn't a JSON object makes getJSONObject throw on its first use for
            // that index, before anything is appended, so the five lists keep equal length.
            // Example: objects at 0 and 1 and a number at 2 leave two entries in each list.
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("food", jsonArray.getJSONObject(i).optString("message_text"));
                item.put("places", jsonArray.getJSONObject(i).optString("timestamp"));
                list.add(item);
                messageId.add(jsonArray.getJSONObject(i).optString("_id"));
                messageDeeplink.add(jsonArray.getJSONObject(i).optString("deeplinkURL"));
                messageUrl.add(jsonArray.getJSONObject(i).optString("url"));
                // Stores each message's "unread" value as parsed, and false when it is absent.
                isMessageRead.add(jsonArray.getJSONObject(i).optBoolean("unread"));
            }

        } catch (JSONException e) {
            LogUtils.e("", "", e);
        }
        return vo;
    }
}
