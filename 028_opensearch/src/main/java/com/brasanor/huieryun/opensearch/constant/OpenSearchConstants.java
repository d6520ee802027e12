/*
 * Holds the property prefix shared by the auto-configuration conditions and the properties
 * binding.
 */
package com.brasanor.huieryun.opensearch.constant;

public interface OpenSearchConstants 
{
	String OPEN_SEARCH_VO="huieryun.opensearchvo";
}
