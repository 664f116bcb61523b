package com.syvetor.ezforum;

import com.google.b.c.a;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The generic argument fixes the element type to lists of BasicNameValuePair.
 */
class SearchParamsTypeToken extends a<ArrayList<BasicNameValuePair>>
{	
	final ActivitySearch activity;
	
	SearchParamsTypeToken(ActivitySearch activity) 
	{
		this.activity = activity;
	}
}
