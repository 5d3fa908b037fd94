/*
 * Parses a product-catalogue JSON response into a list of Product entries. Each localized value is
 * taken from a per-key object, using the constructor's categoryId argument as the key. The
 * constructor does all the work in one pass: it reads the shared terms text, then builds one
 * Product for each element of "data" and appends it to this list. getCatList then filters the
 * parsed products by the ids taken from each product's category entries. Product moves between
 * Android components through Parcelable, writing and reading its fields in one fixed order.
 */
package com.dralevan.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralevan.utility.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductObject  extends ArrayList<ProductObject.Product>  {
	/**
	 * Element count of the "data" array, set once in the constructor and used as the loop bound;
	 * after a successful parse it equals size().
	 */
	private int length = 0;
	
	/**
	 * Terms text for the constructor's key, copied into every Product; it stays null when the
	 * response has no entry for that key.
	 */
	private String termsAndConditions;
	
	private Boolean status;
	
	/**
	 * categoryId picks which entry is read from every keyed object (terms, productName,
	 * buttonName, content, category). A missing productName, buttonName or content entry for that
	 * key makes getString throw JSONException and aborts the whole parse. Terms and category are
	 * checked with isNull first, so a missing entry there does not.
	 */
	public ProductObject(JSONObject object, String categoryId) throws JSONException {
		if(!object.isNull("status"))
			status = object.getBoolean("status");

		if(!object.isNull("termsAndConditions")) {
			JSONObject termsObject = object.getJSONObject("termsAndConditions");
			if(!termsObject.isNull(categoryId))
				termsAndConditions = termsObject.getString(categoryId);
		}

		// getString returns the array's JSON text (or a string holding JSON), which is parsed
		// again here, so "data" may come either way; a missing "data" key throws.
		JSONArray array = new JSONArray(object.getString("data"));
		
		length = array.length();
		
		for(int i = 0 ; i < getlength() ; i++){
			Product product = new Product();
			JSONObject jsonobject = array.getJSONObject(i);
			
			// Applied to every product, so each one carries the same terms, even when they are
			// null.
			product.setProductTandC(termsAndConditions);
			
			if(!jsonobject.isNull("productId"))
				product.setProductId(jsonobject.getString("productId"));
			
			if(!jsonobject.isNull("productName"))
				product.setProductName(jsonobject.getJSONObject("productName").getString(categoryId));
			
			if(!jsonobject.isNull("currency"))
				product.setcurrency(jsonobject.getString("currency"));
			
			// The price fields also set Mode: markedPrice sets ORIGINAL_PRICE, then sellingPrice
			// overrides it with DISCOUNTED_PRICE. Example: {markedPrice: 20, sellingPrice: 15}
			// ends with Mode 1, markedPrice alone gives 2, and neither leaves NO_PRICE (0).
			// Swapping these two blocks would change Mode.
			if(!jsonobject.isNull("markedPrice"))
				product.setMarkedPrice(jsonobject.getDouble("markedPrice"));
			
			if(!jsonobject.isNull("sellingPrice"))
				product.setSellingPrice(jsonobject.getDouble("sellingPrice"));
			
			if(!jsonobject.isNull("buttonName"))
				product.setButtonName(jsonobject.getJSONObject("buttonName").getString(categoryId));
			
			if(!jsonobject.isNull("paymentMethod")) {
				JSONArray paymentArray = jsonobject.getJSONArray("paymentMethod");
				
				ArrayList<String> paymentMethod = new ArrayList<String>();
				
				for( int x = 0 ; x < paymentArray.length() ; x++) {
					String payment = paymentArray.getString(x);
					paymentMethod.add(payment);
 				}
				
				product.setpaymentMethod(paymentMethod);
			}
			
			if(!jsonobject.isNull("delivery"))
				product.setDelivery(jsonobject.getBoolean("delivery"));

			// Absent delivery amounts become 0 rather than null, so callers can do arithmetic on
			// them without null checks.
			if(!jsonobject.isNull("deliveryCharge"))
				product.setdeliveryCharge(jsonobject.getDouble("deliveryCharge"));
			else
				product.setdeliveryCharge(0d);
			
			if(!jsonobject.isNull("deliveryFreeAbove"))
				product.setdeliveryFreeAbove(jsonobject.getDouble("deliveryFreeAbove"));
			else
				product.setdeliveryFreeAbove(0d);

			
			if(!jsonobject.isNull("inputName"))
				product.setInputName(jsonobject.getBoolean("inputName"));
			
			if(!jsonobject.isNull("inputPhone"))
				product.setInputPhone(jsonobject.getBoolean("inputPhone"));
				
			if(!jsonobject.isNull("inputAddress"))
				product.setInputAddress(jsonobject.getBoolean("inputAddress"));

			if(!jsonobject.isNull("inputRemark"))
				product.setInputRemark(jsonobject.getBoolean("inputRemark"));
			
				
			if(!jsonobject.isNull("content"))	{
				product.setContent(jsonobject.getJSONObject("content").getString(categoryId));
			}
			
			if(!jsonobject.isNull("image")) {
				JSONArray imageArray = jsonobject.getJSONArray("image");
				ArrayList<String> image = new ArrayList<String>();
			
				for( int x = 0 ; x < imageArray.length() ; x++) {
					String images = imageArray.getString(x);
					image.add(images);
 				}
				
				product.setImage(image);
			}
			// category maps each key to an array of {name, id} objects, split into two arrays of
			// the same length, where index x in one matches index x in the other. An element
			// lacking name or id leaves null at that index. Example: [{name:A,id:3},{id:5}] gives
			// category [A,null] and categoryId [3,5].
			if(!jsonobject.isNull("category")) {
				JSONObject categoryObject = jsonobject.getJSONObject("category");
				if(!categoryObject.isNull(categoryId)) {
					JSONArray categoryArray = categoryObject.getJSONArray(categoryId);
					// This local shadows the length field, which is left untouched here.
					int length = categoryArray.length();
					String[] category = new String[categoryArray.length()];
					String[] identifier = new String[categoryArray.length()];
					for( int x = 0 ; x < length ; x++) {

						JSONObject mObject = categoryArray.getJSONObject(x);
						
						if(!mObject.isNull("name"))
							category[x] = mObject.getString("name");
						if(!mObject.isNull("id"))
							identifier[x] = mObject.getString("id");
					}
					product.setCategory(category);
					product.setcategoryId(identifier);
				}
			}
			this.add(product);
		}
	}

	/**
	 * Key "0" returns this list itself, not a copy, so changes to the result change this object.
	 * Any other key returns a new list of the products whose categoryId array contains that
	 * string, in their original order. Products without category data are skipped. categoryId must
	 * be non-null, since equals is called on it.
	 */
	public ArrayList<Product> getCatList(String categoryId){
		if(categoryId.equals("0")){
			Util.Log("ProductFullList", "return ProductFullList");			
			return this;
		}else{	 
			ArrayList<Product> Temp = new ArrayList<Product>();
			Util.Log("Temp", "return Temp");

			for(int i = 0; i < size() ; i++){				   
				if( get(i).getcategoryId() != null && Arrays.asList(get(i).getcategoryId()).contains(categoryId)){
					Temp.add(get(i));
				}
			}
			return Temp;
		} 
	}// end getCatList	
	
	private int getlength() {
		return length;
	}

	public ArrayList<Product> getProductFullList() {
		return  this;
	}	
	
	/**
	 * One parsed product; a boxed field left null means its key was absent or null in the JSON.
	 */
	public static class Product  implements Parcelable{
		
		/**
		 * Which price the product shows; only the two price setters change it, so it reflects
		 * whichever was called last.
		 */
		int Mode = NO_PRICE;
		public static final int NO_PRICE 			= 0;
		public static final int DISCOUNTED_PRICE 	= 1;
		public static final int ORIGINAL_PRICE 		= 2;
		
		String productId , productName , buttonName , currency , productTandC;
		/**
		 * The delivery amounts start at 0, matching the constructor's fallback.
		 */
		Double markedPrice , sellingPrice , deliveryCharge = 0d, deliveryFreeAbove = 0d;
		ArrayList<String> image , paymentMethod;
		Boolean delivery,inputName,inputPhone,inputAddress,inputRemark;
		String content;
		
		String[] category = null, categoryId = null;
		
		public Product() {
		}
		
//[START] implement parcelable ===================================================================
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			 dest.writeValue(markedPrice);
			 dest.writeValue(sellingPrice);
			 dest.writeValue(deliveryCharge);
			 dest.writeValue(deliveryFreeAbove);
			 
			 dest.writeInt(Mode);
			 
			 dest.writeString(productId);
			 dest.writeString(productName);
			 dest.writeString(currency);
			 dest.writeString(buttonName);
			 dest.writeString(content);
			 dest.writeString(productTandC);
			 
			 dest.writeStringList(image);
			 dest.writeStringList(paymentMethod);
			 
			 dest.writeValue(delivery);
			 dest.writeValue(inputName);
			 dest.writeValue(inputPhone);
			 dest.writeValue(inputAddress);
			 dest.writeValue(inputRemark);
			 
			 dest.writeStringArray(category);
			 dest.writeStringArray(categoryId);

		}

		public final static Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
			public Product createFromParcel(Parcel in) {
				return new Product(in);
			}

			public Product[] newArray(int size) {
				return new Product[size];
			}
		};

		/**
		 * Mirrors writeToParcel; any new field must be added to both at the same position.
		 */
		protected Product(Parcel in) {
			
			markedPrice = (Double)in.readValue(Double.class.getClassLoader());
			sellingPrice = (Double)in.readValue(Double.class.getClassLoader());
			deliveryCharge = (Double)in.readValue(Double.class.getClassLoader());
			deliveryFreeAbove = (Double)in.readValue(Double.class.getClassLoader());
			 
			Mode = in.readInt();
			 
			 productId = in.readString();
			 productName = in.readString();
			 currency = in.readString();
			 buttonName = in.readString();
			 content = in.readString();
			 productTandC=in.readString();
			 
			image = in.createStringArrayList();
			paymentMethod = in.createStringArrayList();
			 
			 delivery = (Boolean)in.readValue(Boolean.class.getClassLoader());
			 inputName = (Boolean)in.readValue(Boolean.class.getClassLoader());
			 inputPhone = (Boolean)in.readValue(Boolean.class.getClassLoader());
			 inputAddress = (Boolean)in.readValue(Boolean.class.getClassLoader());
			 inputRemark = (Boolean)in.readValue(Boolean.class.getClassLoader());
			 
			 category = in.createStringArray();
			 categoryId = in.createStringArray();
			
		}
//[END] implement parcelable ===================================================================

		public ArrayList<String> getImage() {
			return image;
		}

		public int getMode() {
			return Mode;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}
		
		public String getProductTandC() {
			return productTandC;
		}

		public String getbuttonName() {
			return buttonName;
		}

		public String[] getcategoryId() {
			return categoryId;
		}

		public String getcontent() {
			return content;
		}

		public String getcurrency() {
			return currency;
		}

		public Boolean getdelivery() {
			return delivery;
		}

		public Double getdeliveryCharge() {
			return deliveryCharge;
		}
		
		public Double getdeliveryFreeAbove() {
			return deliveryFreeAbove;
		}

		public Boolean getinputAddress() {
			return inputAddress;
		}

		public Boolean getinputName() {
			return inputName;
		}

		public Boolean getinputPhone() {
			return inputPhone;
		}

		/**
		 * Unboxes markedPrice, so it throws NullPointerException when no marked price was set.
		 */
		public double getmarkedPrice() {
			return markedPrice;
		}

		public ArrayList<String> getpaymentMethod() {
			return paymentMethod;
		}

		public Double getsellingPrice() {
			return sellingPrice;
		}

		public void setButtonName(String name) {
			buttonName =  name;
		}
		
		public void setCategory(String[] cat){
			category = cat;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setDelivery(Boolean deliverys) {
			delivery = deliverys;
		}

		public void setImage(ArrayList<String> images) {
			image = images;
		}

		/**
		 * These input setters take a primitive boolean, so they never store null; a null input
		 * field only means its key was absent.
		 */
		public void setInputAddress(boolean inAdd) {
			inputAddress = inAdd;
		}

		public void setInputName(boolean inName) {
			inputName = inName;
		}

		public void setInputPhone(boolean inPhone) {
			inputPhone = inPhone;
		}

		public void setInputRemark(boolean inRemark) {
			inputRemark = inRemark;
		}

		/**
		 * Also switches Mode to ORIGINAL_PRICE, even when price is null.
		 */
		public void setMarkedPrice(Double price) {
			markedPrice =  price;
			Mode = ORIGINAL_PRICE;
		}

		public void setProductId(String productIds) {
			productId = productIds;
		}

		public void setProductName(String name) {
			productName = name;
		}
		
		public void setProductTandC(String tc){
			productTandC = tc;
		}		
		/**
		 * Also switches Mode to DISCOUNTED_PRICE; the constructor calls it after setMarkedPrice,
		 * so it wins when both are present.
		 */
		public void setSellingPrice(Double price) {
			sellingPrice = price;
			Mode = DISCOUNTED_PRICE ;
		}
		public void setcategoryId( String[] identifier) {
			categoryId = identifier;
		}

		public void setcurrency(String currencys) {
			currency=currencys;

		}

		public void setdeliveryCharge(Double deliveryCharges) {
			deliveryCharge = deliveryCharges ;
		}
		
		public void setdeliveryFreeAbove(Double deliveryFreeAboves) {
			deliveryFreeAbove = deliveryFreeAboves ;
		}

		public void setpaymentMethod(ArrayList<String> paymentMethods) {
			paymentMethod = paymentMethods ;

		}

	}


	/**
	 * The same text that was copied into each Product; null when the response had no terms for the
	 * constructor's key.
	 */
	public String gettermsAndConditions() {
		return termsAndConditions;
	}
	
}
