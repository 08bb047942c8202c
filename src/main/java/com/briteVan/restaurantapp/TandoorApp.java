/*
 * Holds application-wide state shared by the activities: public connection settings used to build
 * server queries, and private properties reached through plain getters and setters. SplashActivity
 * reaches it by casting getApplicationContext(), which works only when this class is the app's
 * Application. SplashActivity fills most properties from the appSettings reply before the main
 * screen starts. No setter validates its argument, and list arguments are stored by reference.
 */
package com.briteVan.restaurantapp;

import android.app.Application;

import java.util.ArrayList;

public class TandoorApp extends Application{

	/**
	 * Base query URL ending in a question mark, so SplashActivity appends name=value pairs
	 * directly, starting with method=appSettings.
	 */
	public String rootpath = "http://www.restaurant-host.example/secure_json/getJson.php?";
	/**
	 * restaurantId, uniqueId and appName are sent as res_id, app_id and app in the settings
	 * request; restaurantId is converted with Integer.toString.
	 */
	public int restaurantId = 1;
	public int recentOrderListLimit = 10;
	public String appName = "android";
	public String uniqueId = "YOUR_APP_ID";

	private String category;
	/**
	 * total is kept as a formatted string; SplashActivity resets it to 0.00 and itemNo to 0 on
	 * each connected launch.
	 */
	private String total;
	private int itemNo;
	private String orderCnfrmMsg;
	private String currencySym;
	/**
	 * taxtypeid and taxvalue are filled through JSONObject.getInt from the settings reply, so they
	 * hold whatever integer that call yields for those keys.
	 */
	private int taxtypeid;
	private int taxvalue;
	private String orderId;
	private String recentOrderFileName;
	private String latitude;
	private String longitude;
	private Float calcualtedTax;
	private String reOrderStatus;
	/**
	 * SplashActivity compares serverStatus with inactive, ignoring case, and shows serverStatusMsg
	 * as the dialog text in that case.
	 */
	private String serverStatus;
	private String serverStatusMsg;
	private String orderNo;
	private String orderDate;
	private String orderStatus;
	private String restaurantPhno;
	private String restaurantName;
	private String restaurantWeburl;
	private String pickupTime;
	private String pickupDate;
	private String orderTotal;
	private String maxOrderAmount;
	/**
	 * maxOrderMessage arrives as HTML and is stored as plain text after Html.fromHtml.
	 */
	private String maxOrderMessage;
	private String pickupOffset;
	private String futureOrderOfset;
	private String storeTiming;
	private String storeTimingMsg;
	private String pickupOffsetMsg;
	private String furtherOrderoffsetmsg;
	private String isHoliday;
	private String holidayReasonmsg;
	private String pickupStartoption;
	/**
	 * Parallel lists of opening and closing times in the form 11:30 AM. Entry j of each list
	 * describes the same window, and SplashActivity replaces both together.
	 */
	private ArrayList<String> fromTimeArray;
	private ArrayList<String> toTimeArray;
	/**
	 * SplashActivity sets this to Y once per element of the settings reply.
	 */
	private String isAppStart; 
	/**
	 * The wildcard element type accepts any list, so readers must cast its elements themselves.
	 */
	private ArrayList<?> listArray;
	private int listPosition;
	
	public int getListPosition() {
		return listPosition;
	}
	
	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
	
	
	public ArrayList<?> getListArray() {
		return listArray;
	}
	
	public void setListArray(ArrayList<?> listArray) {
		this.listArray = listArray;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	public int getItemno() {
		return itemNo;
	}
	public void setItemno(int itemNo) {
		this.itemNo = itemNo;
	}
	
	public String getOrdercnfrmMsg() {
		return orderCnfrmMsg;
	}
	public void setOrdercnfrmMsg(String orderCnfrmMsg) {
		this.orderCnfrmMsg = orderCnfrmMsg;
	}
	
	public String getCurrencySym() {
		return currencySym;
	}
	public void setCurrencySym(String currencySym) {
		this.currencySym = currencySym;
	}
	
	public int getTaxTypeId() {
		return taxtypeid;
	}
	public void setTaxTypeId(int taxtypeid) {
		this.taxtypeid = taxtypeid;
	}
	
	public int getTaxValue() {
		return taxvalue;
	}
	public void setTaxValue(int taxvalue) {
		this.taxvalue = taxvalue;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getRecentOrderFileName() {
		return recentOrderFileName;
	}
	public void setRecentOrderFileName(String recentOrderFileName) {
		this.recentOrderFileName = recentOrderFileName;
	}
	
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public Float getCalcualtedTax() {
		return calcualtedTax;
	}
	public void setCalcualtedTax(Float calcualtedTax) {
		this.calcualtedTax = calcualtedTax;
	}
	
	public String getReorderStatus() {
		return reOrderStatus;
	}
	public void setReorderStatus(String reOrderStatus) {
		this.reOrderStatus = reOrderStatus;
	}

	public String getServerStatus() {
		return serverStatus;
	}
	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}
	
	public String getServerStatusMsg() {
		return serverStatusMsg;
	}
	public void setServerStatusMsg(String serverStatusMsg) {
		this.serverStatusMsg = serverStatusMsg;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public String getRestaurantPhno() {
		return restaurantPhno;
	}
	public void setRestaurantPhno(String restaurantPhno) {
		this.restaurantPhno = restaurantPhno;
	}
	
	public String getRestaurantName() {
		return restaurantName;
	}
	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}
	
	public String getRestaurantWeburl() {
		return restaurantWeburl;
	}
	public void setRestaurantWeburl(String restaurantWeburl) {
		this.restaurantWeburl = restaurantWeburl;
	}
	
	public String getPickupTime() {
		return pickupTime;
	}
	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}
	
	public String getPickupDate() {
		return pickupDate;
	}
	public void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}
	
	public String getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}
	
	public String getMaxOrderAmount() {
		return maxOrderAmount;
	}
	public void setMaxOrderAmount(String maxOrderAmount) {
		this.maxOrderAmount = maxOrderAmount;
	}
	
	public String getMaxOrderMessage() {
		return maxOrderMessage;
	}
	public void setMaxOrderMessage(String maxOrderMessage) {
		this.maxOrderMessage = maxOrderMessage;
	}
	
	public String getPickupOffset() {
		return pickupOffset;
	}
	public void setPickupOffset(String pickupOffset) {
		this.pickupOffset = pickupOffset;
	}
	
	public String getfutureOrderOfset() {
		return futureOrderOfset;
	}
	public void setfutureOrderOfset(String futureOrderOfset) {
		this.futureOrderOfset = futureOrderOfset;
	}
	
	public String getStoreTimingMsg() {
		return storeTimingMsg;
	}
	public void setStoreTimingMsg(String storeTimingMsg) {
		this.storeTimingMsg = storeTimingMsg;
	}
	
	public String getPickupOffsetMsg() {
		return pickupOffsetMsg;
	}
	public void setPickupOffsetMsg(String pickupOffsetMsg) {
		this.pickupOffsetMsg = pickupOffsetMsg;
	}
	
	public String getpickupStartoption() {
		return pickupStartoption;
	}
	public void setpickupStartoption(String pickupStartoption) {
		this.pickupStartoption = pickupStartoption;
	}
	
	public String getFurtherOrderoffsetMsg() {
		return furtherOrderoffsetmsg;
	}
	public void setFurtherOrderoffsetMsg(String furtherOrderoffsetmsg) {
		this.furtherOrderoffsetmsg = furtherOrderoffsetmsg;
	}
	
	public String getIsholiday() {
		return isHoliday;
	}
	public void setIsholiday(String isHoliday) {
		this.isHoliday = isHoliday;
	}
	
	public String getHolidayReasonMsg() {
		return holidayReasonmsg;
	}
	public void setHolidayReasonMsg(String holidayReasonmsg) {
		this.holidayReasonmsg = holidayReasonmsg;
	}
	
	public String getStoreTiming() {
		return storeTiming;
	}
	public void setStoreTiming(String storeTiming) {
		this.storeTiming = storeTiming;
	}
	
	/**
	 * Returns the stored list itself rather than a copy, so changes made through it are seen by
	 * every later reader.
	 */
	public ArrayList<String> getfromTimeArray() {
		return fromTimeArray;
	}
	/**
	 * Stores the reference as given. SplashActivity passes a fresh list per settings reply, or
	 * null when the reply parsed as an empty array.
	 */
	public void setfromTimeArray(ArrayList<String> fromTimeArray) {
		this.fromTimeArray = fromTimeArray;
	}
	
	public ArrayList<String> getToTimeArray() {
		return toTimeArray;
	}
	public void setToTimeArray(ArrayList<String> toTimeArray) {
		this.toTimeArray = toTimeArray;
	}
	
	/**
	 * Holds Y after SplashActivity has parsed at least one settings element.
	 */
	public String getIsAppStart() {
		return isAppStart;
	}
	public void setIsAppStart(String isAppStart) {
		this.isAppStart = isAppStart;
	}
	
}
