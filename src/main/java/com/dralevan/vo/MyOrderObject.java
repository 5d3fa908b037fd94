/*
 * Holds a list of orders, each a serializable MyOrder of plain strings; nothing here parses data,
 * so entries are filled through setters and added with ArrayList's methods.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The object is itself the list, and it is serializable through ArrayList.
 */
public class MyOrderObject extends ArrayList<MyOrderObject.MyOrder> {


	/**
	 * Static nested class, so each order can be serialized without its enclosing list.
	 */
	public static class MyOrder implements Serializable {

		private String createdDate;
		private String expiryDate;
		private String orderId;

		private String orderProductId;
		private String productDesc;
		private String productImage;

		private String productName;
		/**
		 * Quantities are kept as strings; nothing here converts or compares them, so numeric use
		 * needs parsing by the caller.
		 */
		private String serviceQuantity;
		private String usedQuantity;

		public String getCreatedDate() {
			return createdDate;
		}

		public String getExpiryDate() {
			return expiryDate;
		}

		public String getOrderProductId() {
			return orderProductId;
		}

		public String getProductDesc() {
			return productDesc;
		}

		public String getProductImage() {
			return productImage;
		}

		public String getProductName() {
			return productName;
		}

		public String getServiceQuantity() {
			return serviceQuantity;
		}

		public String getUsedQuantity() {
			return usedQuantity;
		}

		public void setCreatedDate(String date) {
			this.createdDate = date;
		}

		public void setExpiryDate(String date) {
			this.expiryDate = date;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setOrderProductId(String orderProductId) {
			this.orderProductId = orderProductId;
		}

		public void setProductDesc(String desc) {
			this.productDesc = desc;
		}

		public void setProductImage(String image) {
			this.productImage = image;
		}

		public void setProductName(String name) {
			this.productName = name;
		}

		public void setServiceQuantity(String quantity) {
			this.serviceQuantity = quantity;
		}

		public void setUsedQuantity(String quantity) {
			this.usedQuantity = quantity;
		}

	}

}
