/*
 * Parses a purchase response. After the base result fields it reads a redirect URL, an order
 * number, an integer amount, creation and expiry times, a payment number, and a bank code and
 * account. fromJson_2 returns the concrete type; fromJson returns the same object typed as
 * BaseResultVO, so callers cast to reach these getters.
 */
package com.dornetor.sdk.pgbase.data;

import com.dornetor.sdk.pgbase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResultVO extends BaseResultVO {

    private String redirectURL;
    private String orderNo;

    private int amount;
    /**
     * The times are kept as the strings the response holds; nothing here parses them.
     */
    private String createdTime;
    private String expiryTime;
    private String payNo;
    private String bankCode;
    private String bankAccount;

    public String getRedirectURL() {
        return this.redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getBankCode() {
        return this.bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankAccount() {
        return this.bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }


    public static PurchaseResultVO fromJson_2(String jsonStr) {

        PurchaseResultVO vo = new PurchaseResultVO();
        try {
            JSONObject json = new JSONObject(jsonStr);
            vo.fromJSON(json);
            vo.redirectURL = json.optString("redirectURL");
            vo.orderNo = json.optString("orderNo");
            // optInt truncates a fractional JSON number and falls back to 0 for a missing or
            // non-numeric value. For example, 12.9 becomes 12, and "abc" becomes 0, the same as an
            // absent amount.
            vo.amount = json.optInt("amount");
            vo.createdTime = json.optString("createdTime");
            vo.expiryTime = json.optString("expiryTime");
            vo.payNo = json.optString("payNo");
            vo.bankCode = json.optString("bankCode");
            vo.bankAccount = json.optString("bankAccount");
        } catch (JSONException e) {
            // Only the JSONObject constructor throws JSONException here, since the opt calls and
            // the inherited fromJSON declare no checked exception. So either every field is read
            // or none is.
            LogUtils.e("", "", e);
        }
        return vo;
    }

    public static BaseResultVO fromJson(String s) {
        return fromJson_2(s);
    }
}
