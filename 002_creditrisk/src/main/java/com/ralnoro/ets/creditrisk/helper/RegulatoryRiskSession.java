/*
 * Wraps an HttpSession so attributes are read and written through one object; get returns an
 * attribute's toString value or null, while getAttribute returns the raw object.
 */
package com.ralnoro.ets.creditrisk.helper;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Scope;

/**
 * This is the Session.
 * Here all beans specific to this session goes.
 * 
 */
@Scope("session")
public class RegulatoryRiskSession {
	
	HashMap<String, Object> riskMap = new HashMap<String,Object>();
	HttpSession session;
	private Locale locale;

	public HttpSession getSession() {
		return session;
	}

	/**
	 * Must be called before any accessor or setLocale, since each of them calls through this
	 * field.
	 */
	public void setSession(HttpSession session) {
		
		this.session = session;
	}
		
	public String get(String key){
		
		return getAttributeString(key);
	}
	
	public void put(String key,Object value){
		
		session.setAttribute(key, value);
	}
	
	public Object getAttribute(String key){
		
		return session.getAttribute(key);
	}
	
	public String getAttributeString(String key){
		
		Object attribute = session.getAttribute(key);
		if (attribute != null) return attribute.toString();
		return null;
	}
	
	public void setAttribute(String key,Object value){
		
		session.setAttribute(key, value);
	}
	
	/**
	 * Writes the locale to the session under locale and to the field; getLocale reads only the
	 * field, so a locale put into the session another way is not returned.
	 */
	public void setLocale(Locale locale){
		session.setAttribute("locale",locale);
		this.locale = locale;
	}
	
	public Locale getLocale(){
		return locale;		
	}

	public void remove(String string) {
		
		session.removeAttribute(string);
		
	}

}
