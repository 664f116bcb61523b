/*
 * Gives Gson the full generic type ArrayList<BasicNameValuePair>, which a plain class literal
 * cannot express.
 */
package com.syvetor.ezforum;


import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class SearchParamsTypeToken extends TypeToken<ArrayList<BasicNameValuePair>>
{	
	final ActivitySearch activity;
	
	SearchParamsTypeToken(ActivitySearch activity) 
	{
		this.activity = activity;
	}
}
