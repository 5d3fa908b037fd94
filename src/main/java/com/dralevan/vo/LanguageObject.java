/*
 * Builds an ordered list of languages from a flat JSON object, pairing each key (langtype) with
 * its string value (langname); containsLang and the indexed getters read the list back.
 */
package com.dralevan.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageObject extends ArrayList<LanguageObject.language>  {
	private int length;

	public LanguageObject() { 
		super();
		length = 0;
	}

	public LanguageObject( JSONObject obj) throws JSONException {

		super();
		length = 0;
		// The count comes from the source object; later add calls leave it unchanged, and it
		// serves only as the loop bound.
		length = obj.length();

		for (int i = 0; i < this.getlength(); i++) {
			
			language f = new language();
			
			f.setlangtype((String) obj.names().get(i));
			// The cast throws ClassCastException when a value is not a string, for example a
			// number.
			f.setlangname((String) obj.get(f.getlangtype()));
 
			this.add(f);
		}
	}  

	/**
	 * Exact, case-sensitive match on langtype; a null argument gives false because langtype is
	 * never null here.
	 */
	public boolean containsLang(String lang) {
		for(language x : this){
			if(x.getlangtype().equals(lang))
				return true;
		}
		return false;
	}

	public class language implements Serializable {

		String langname;
		String langtype;

		public String getlangname() {
			return langname;
		}

		public String getlangtype() {
			return langtype;
		}

		public void setlangname(String languageName) {
			this.langname = languageName;
		}

		public void setlangtype(String languageType) {
			this.langtype = languageType;
		}
	}

	// -----------Value Methods

	private int getlength() {
		return length;
	}

	/**
	 * Indexes follow the insertion order above, which is the order of obj.names().
	 */
	public String getlanguage(int i) {
		return this.get(i).getlangname();
	}

	public String getlanguageType(int i) {
		return this.get(i).getlangtype();
	}

}
