/*
 * Stores a web service URL and namespace from the constructor and declares WebServiceData, a
 * non-static inner pair of key and content strings that needs an enclosing instance.
 */
package com.elbefen.mynciclib.helper;

public class ElbefenWebService {
	/**
	 * 该类用于对接webservice
	 */
	
	 public class WebServiceData{
		public String key="";
		public String content="";
		public WebServiceData(String key,String content){
			this.key = key;
			this.content= content;
		}
	}
	 private String serviceUrl="";
	 private String spaceName="";
	 
	 public ElbefenWebService(String url, String spacename){
		 serviceUrl = url;
		 spaceName = spacename;
	 }
}
